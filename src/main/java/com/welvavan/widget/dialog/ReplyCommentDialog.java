/*
 * Provides a reply dialog for commenting on a topic or on one comment, with an emoji panel,
 * @-mentions of friends and a hand-off to the full comment screen once photos are picked. Editor
 * text, mention spans and the remindUsers list are kept in step: spans are added after friend
 * selection or draft restore, a deleted span drops its user, and syncRemindUsers rebuilds the list
 * from the spans still present before saving or sending. Sending may first pass a captcha step and
 * then goes to TopicRequestManager; the result comes back as message 659 through
 * EventNotifyCenter, which is registered only while the dialog is attached and is filtered by
 * requestTag. Back, an outside tap and the photo hand-off save a draft, while a completed submit
 * clears it.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicPostContent;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.ResizeRelativeLayout;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReplyCommentDialog extends Dialog implements FacePanelView.FaceSelectListener {

    /**
     * Checked only when a face is inserted from the panel, in onFaceSelected.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    private Activity activity;
    private TopicItem topic;
    private CommentItem comment;
    private boolean isReplyTopic;
    /**
     * Derived from container size changes in handleResize rather than queried from the input
     * method; it decides whether back closes the dialog and whether opening the emoji panel hides
     * the keyboard.
     */
    private boolean isKeyboardShown = false;
    private int screenHeight;
    /**
     * Mentioned users; each is meant to match a type-1 span in the editor by its remark when
     * non-empty, otherwise by its nick, and the list is passed to the friend list as both
     * arguments.
     */
    private ArrayList<UserBaseInfo> remindUsers = new ArrayList<>();
    /**
     * Set by loadCaptcha from the server reply; a non-empty value makes submitComment ask for a
     * captcha before sending.
     */
    private String captchaUrl;
    /**
     * Sent with every comment and stays empty until the user confirms a captcha code.
     */
    private String captchaCode = "";

    private ReplyListener replyListener;

    private ResizeRelativeLayout contentContainer;
    private View shadowPart;
    private SpEditText contentEditText;
    private ImageView emotionButton;
    private ImageView photoButton;
    private ImageView remindButton;
    private TextView sendButton;
    private ThemedFacePanelView facePanel;

    /**
     * Timestamp of the last accepted mention-button tap, used to debounce selectRemindUsers.
     */
    private long lastClickTime;

    /**
     * Tags this dialog's submit requests so that comment events caused by other senders are
     * ignored in callbackHandler.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * Reused by every loadCaptcha call, which replaces its callback before executing it.
     */
    protected CaptchaRequest requestTask = new CaptchaRequest();

    /**
     * One listener for all clickable views, dispatched by view id; tapping the shaded part saves
     * the draft and closes, which is needed because outside touches do not cancel this dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.shadow_part) {
                saveDraftAndDismiss(null);
            } else if (id == R.id.img_emotion) {
                toggleEmotionPanel();
            } else if (id == R.id.edt_comment_content) {
                hideEmotionPanel();
            } else if (id == R.id.tv_send_comment) {
                submitComment();
            } else if (id == R.id.img_remind) {
                selectRemindUsers();
            } else if (id == R.id.img_photo) {
                selectPhotos();
            }
        }
    };

    public interface ReplyListener {
        void onSubmitSuccess();
    }

    /**
     * A null comment makes sendComment send comment id 0; isReplyTopic picks which comment screen
     * opens after photos are chosen; a draft with content is restored into the editor.
     */
    public ReplyCommentDialog(@NonNull Activity context, TopicItem topic, CommentItem comment,
            boolean isReplyTopic, TopicPostContent draft) {
        super(context, ThemeUtils.getDialogTheme());
        this.activity = context;
        this.topic = topic;
        this.comment = comment;
        this.isReplyTopic = isReplyTopic;
        initDialog(draft);
    }

    /**
     * Order matters: views must be found after setContentView before listeners bind, and
     * setupWindow restores the draft into the editor found here.
     */
    private void initDialog(TopicPostContent draft) {
        screenHeight = DensityUtils.getScreenHeight(activity);
        setContentView(R.layout.dialog_topic_comment_reply);
        findViews();
        bindListeners();
        setupWindow(draft);
    }

    /**
     * Handles the submit result. Status 1 counts as success; on failure, code 9001 offers the
     * authentication screen, 104 shows a message dialog, and any other code toasts the mapped
     * error message.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 659)
        public void onComment(String tag, boolean succ, SimpleBaseInfo info) {
            // Every submit from any sender raises the same message, so only replies carrying this
            // dialog's tag continue.
            if (!requestTag.equals(tag)) {
                return;
            }
            // Undoes the disable made in sendComment for any reply with this tag, whatever its
            // outcome.
            sendButton.setEnabled(true);
            if (info == null) {
                ToastUtil.showShortToastIn(activity, "请求失败, 网络问题");
            } else if (info.status == 1) {
                StatisticsManager.getInstance().trackEvent("click_reply_topic_submit_success");
                // Code 201 is still a success; when keepEditor is 202 only the message is shown
                // and the dialog and draft stay open for editing, otherwise it behaves like a
                // plain success.
                if (info.code == 201) {
                    if (info.keepEditor == 202) {
                        ToastUtil.showShortToastIn(activity, info.msg);
                    } else {
                        ToastUtil.showShortToastIn(activity, info.msg);
                        if (replyListener != null) {
                            replyListener.onSubmitSuccess();
                        }
                        clearDraftAndDismiss();
                    }
                    StatisticsManager.getInstance().trackEvent("click_reply_topic_submit_failed_trigger_key_word");
                } else {
                    ToastUtil.showShortToastIn(activity, info.msg);
                    if (replyListener != null) {
                        replyListener.onSubmitSuccess();
                    }
                    clearDraftAndDismiss();
                }
            } else if (info.code == 9001) {
                final TitleDialog dialog = new TitleDialog(activity);
                dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                dialog.centerMessage();
                dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
                dialog.setConfirmText("实名认证");
                dialog.showDialog();
                dialog.setCallback(new TitleDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        ActivityLauncher.openAuthentication(activity, false);
                        dialog.cancel();
                    }
                });
            } else if (info.code == 104) {
                StatisticsManager.getInstance().trackEvent("click_reply_topic_submit_failed");
                StatisticsManager.getInstance().trackEvent("click_reply_topic_submit_failed_trigger_filter_word");

                String title = "启禀陛下";
                // The literal string "null" is treated like a missing title, keeping the default
                // title.
                if (info.title != null && !info.title.equals("null")) {
                    title = info.title;
                }
                String msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);

                // Confirming closes this reply dialog but leaves the saved draft untouched.
                MessageDialog dia = new MessageDialog(activity, new MessageDialog.MessageCallback() {
                    @Override
                    public void onConfirm() {
                        dismissDialog();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dia.setTitleAndMessage(title, msg);
                dia.setButtonText("朕知道了");
                dia.showDialog();
            } else {
                StatisticsManager.getInstance().trackEvent("click_reply_topic_submit_failed");
                ToastUtil.showShortToastIn(activity, ErrorMessageUtils.getErrorMessage(info.code, info.msg));
                // Code 106 also fetches a fresh captcha, so the next submit asks for it.
                if (info.code == 106) {
                    loadCaptcha();
                }
            }
        }
    };

    /**
     * Registering on attach and removing on detach keeps the handler receiving events only while
     * the dialog is in a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        contentEditText.requestFocus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void findViews() {
        contentContainer = (ResizeRelativeLayout) findViewById(R.id.content_container);
        shadowPart = findViewById(R.id.shadow_part);
        contentEditText = (SpEditText) findViewById(R.id.edt_comment_content);
        emotionButton = (ImageView) findViewById(R.id.img_emotion);
        photoButton = (ImageView) findViewById(R.id.img_photo);
        remindButton = (ImageView) findViewById(R.id.img_remind);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Must be forwarded by the host Activity, because the friend list and picture chooser are
     * started on the Activity. Request 532 with result 533 appends newly picked friends as mention
     * spans; request 551 with RESULT_OK saves a draft holding the chosen photos, opens the full
     * comment screen for the topic or the comment, and closes this dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 532) {
            if (resultCode == 533) {
                if (data != null) {
                    ArrayList<UserBaseInfo> infos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                    if (infos != null && !StringUtils.isListEmpty(infos)) {
                        // Dropping users already mentioned keeps a re-picked friend from getting a
                        // second span; removeAll relies on UserBaseInfo.equals.
                        infos.removeAll(remindUsers);
                        remindUsers.addAll(infos);
                        for (UserBaseInfo info : infos) {
                            // Span text uses the remark when set, else the nick, the same key
                            // later used to match spans back to users.
                            String showContent = SpEditText.buildSpanText(
                                    StringUtils.isNotEmpty(info.userRemark) ? info.userRemark : info.nick,
                                    1);
                            contentEditText.insertSpan(showContent, false, 1,
                                    new ForegroundColorSpan(0xff0083cd));
                        }
                    }
                }
            }
        }

        if (requestCode == 551) {
            if (resultCode == Activity.RESULT_OK) {
                List<PictureUnit> photo = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                saveDraft(photo);

                if (isReplyTopic) {
                    ActivityLauncher.openCommentTopic(activity, topic, topic != null ? topic.getUserInfo() : null,
                            true);
                } else {
                    ActivityLauncher.openCommentTopicWithComment(activity, topic, comment, true, true);
                }
                dismissDialog();
            }
        }
    }

    /**
     * With the keyboard hidden, back saves the draft and closes; while the keyboard is shown the
     * default Dialog back handling runs instead.
     */
    @Override
    public void onBackPressed() {
        if (!isKeyboardShown) {
            saveDraftAndDismiss(null);
        } else {
            super.onBackPressed();
        }
    }

    private void bindListeners() {
        shadowPart.setOnClickListener(clickListener);
        emotionButton.setOnClickListener(clickListener);
        remindButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        contentEditText.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        // Size changes of the container are the only signal used to track whether the keyboard is
        // up.
        contentContainer.setOnSizeChangedListener(new ResizeRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                handleResize(w, h, oldw, oldh);
            }
        });
        // Returning false lets the edit text still handle the touch after the emoji panel is
        // hidden.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hideEmotionPanel();
                        break;
                }
                return false;
            }
        });

        // Removes only the first user whose remark-or-nick equals the deleted span's parsed text,
        // so two users with the same display name lose one entry per deleted span.
        contentEditText.setOnSpanDeleteListener(new SpEditText.OnSpanDeleteListener() {
            @Override
            public void onSpanDeleted(SpEditText.SpEditTextSpan spData) {
                if (spData.getType() == 1) {
                    String content = SpEditText.parseSpanContent(spData.getContent(), spData.getType());
                    Iterator<UserBaseInfo> iterator = remindUsers.iterator();
                    while (iterator.hasNext()) {
                        UserBaseInfo next = iterator.next();
                        if ((StringUtils.isNotEmpty(next.userRemark) ? next.userRemark : next.nick).equals(content)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });
        facePanel.setFaceSelectListener(this);
    }

    /**
     * Not cancelable and not closed by outside touches, so closing goes through the dialog's own
     * paths. On API 30 and above the window wraps its content at the bottom and resizes for the
     * keyboard; below that it takes the full height.
     */
    private void setupWindow(TopicPostContent draft) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (AndroidVersion.isAtLeastApi30()) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setGravity(Gravity.BOTTOM);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // The captcha is fetched as soon as the dialog is built; a failed fetch shows a
        // network-error toast and closes the dialog.
        loadCaptcha();

        restoreDraft(draft);
    }

    private void loadCaptcha() {
        requestTask.setCallback(new LoadingCallback() {

            @Override
            public void onStart(ResponseData data) {
            }

            @Override
            public void onError(ResponseData data) {
                onNetworkError();
            }

            @Override
            public void onSuccess(ResponseData data) {
                // Status 1 stores the returned URL; any other status is handled like a network
                // error and closes the dialog.
                if (data.getStatus() == 1) {
                    captchaUrl = (String) data.getData();
                } else {
                    onNetworkError();
                }
            }
        });
        requestTask.execute();
    }

    private void onNetworkError() {
        ToastUtil.showShortToastIn(activity, activity.getString(R.string.network_error_and_try));
        dismissDialog();
    }

    /**
     * Parses emoji codes into images sized 22dp, then for each saved user reapplies the first
     * saved span whose text matches that user's span text. A matched span is removed from the
     * draft's list so two users with the same display name claim different spans, and only matched
     * users are added back to remindUsers.
     */
    private void restoreDraft(TopicPostContent draft) {
        if (draft == null || StringUtils.isEmpty(draft.content)) {
            return;
        }
        String details = draft.content;
        contentEditText.setText(EmojiParser.getInstance().parse(activity, details,
                DensityUtils.dpToPx(activity, 22), 0));
        if (!StringUtils.isListEmpty(draft.remindUsers) && !StringUtils.isListEmpty(draft.spans)) {
            Iterator<UserBaseInfo> userIterator = draft.remindUsers.iterator();
            while (userIterator.hasNext()) {
                Iterator<SpEditText.SpEditTextSpan> iterator = draft.spans.iterator();
                UserBaseInfo info = userIterator.next();
                String showContent = SpEditText.buildSpanText(
                        StringUtils.isNotEmpty(info.userRemark) ? info.userRemark : info.nick,
                        1);
                while (iterator.hasNext()) {
                    SpEditText.SpEditTextSpan spData = iterator.next();
                    if (showContent.equals(spData.getContent())) {
                        contentEditText
                                .applySpan(spData.getContent(), spData.getStart(), spData.getEnd(),
                                        1, new ForegroundColorSpan(0xff0083cd));
                        iterator.remove();
                        remindUsers.add(info);
                        break;
                    }
                }
            }
        }
        contentEditText.setSelection(details.length());
    }

    /**
     * Captures text, post id, photos and type-1 spans, trims remindUsers to users still shown as
     * spans, and stores everything as JSON under the fixed key that clearDraft removes. Needs a
     * non-null topic for the post id.
     */
    private void saveDraft(@Nullable List<PictureUnit> photos) {
        TopicPostContent draft = new TopicPostContent();
        draft.content = contentEditText.getText().toString();
        draft.postId = this.topic.getPostID();
        draft.photos = photos;
        draft.spans = contentEditText.getSpDataByType(1);
        syncRemindUsers();
        draft.remindUsers = remindUsers;
        DraftPrefs.getInstance().putString("CommentTopicActivity", JsonUtils.toJson(draft));
    }

    private void clearDraft() {
        if (DraftPrefs.getInstance().contains("CommentTopicActivity")) {
            DraftPrefs.getInstance().remove("CommentTopicActivity");
        }
    }

    private void saveDraftAndDismiss(@Nullable List<PictureUnit> photos) {
        saveDraft(photos);
        dismissDialog();
    }

    private void clearDraftAndDismiss() {
        clearDraft();
        dismissDialog();
    }

    private void syncRemindUsers() {
        List<UserBaseInfo> tp = new ArrayList<>();
        List<SpEditText.SpEditTextSpan> atPositions = contentEditText.getSpDataByType(1);
        if (!StringUtils.isListEmpty(atPositions)) {
            for (SpEditText.SpEditTextSpan data : atPositions) {
                String content = SpEditText.parseSpanContent(data.getContent(), 1);
                Iterator<UserBaseInfo> iterator = remindUsers.iterator();
                while (iterator.hasNext()) {
                    UserBaseInfo next = iterator.next();
                    if ((StringUtils.isNotEmpty(next.userRemark) ? next.userRemark : next.nick).equals(content)) {
                        tp.add(next);
                        iterator.remove();
                    }
                }
            }
        }
        remindUsers.clear();
        remindUsers.addAll(tp);
    }

    /**
     * Skips the first layout, where a height is 0, and unchanged heights. The keyboard counts as
     * shown when screenHeight minus the new height exceeds 320; for example 1920 minus 1200 is
     * 720, so shown. The emoji panel is hidden, posted to run later, only on the change from
     * hidden to shown.
     */
    private void handleResize(int w, int h, int oldw, int oldh) {
        if (h != 0 && oldh != 0 && h != oldh) {
            // For sure, current layout size is smaller than before, so use (screenHeight - h) means keyboard really visible
            if ((screenHeight - h) > 320) {
                if (!isKeyboardShown) {
                    isKeyboardShown = true;
                    facePanel.post(new Runnable() {
                        @Override
                        public void run() {
                            hideEmotionPanel();
                        }
                    });
                }
            } else {
                isKeyboardShown = false;
            }
        }
    }

    /**
     * The marks are removed only for the length check; sendComment reads the editor text again.
     * With a captcha URL, sending waits for the captcha dialog's confirm, while onRetry just
     * stores the new URL and closes it, so the user presses send again.
     */
    private void submitComment() {
        // strip left-to-right override and pop directional formatting marks
        String detail = contentEditText.getText().toString().replace("\u202d", "").replace("\u202c", "");
        // Example: "  ab  " trims to 2 characters and is rejected with a toast.
        if (detail.trim().length() < 5) {
            ToastUtil.showShortToastIn(activity, "内容不能少于5个字符");
            StatisticsManager.getInstance().trackEvent("click_reply_topic_submit_failed_word_not_enough");
            return;
        }
        if (StringUtils.isEmpty(captchaUrl)) {
            sendComment();
        } else {
            final PatchatDialog dialog = new PatchatDialog(activity, captchaUrl);
            dialog.setListener(new PatchatDialog.PatchatListener() {
                @Override
                public void onRetry(String patchatUrl) {
                    captchaUrl = patchatUrl;
                    dialog.dismissSafely();
                }

                @Override
                public void confirm(String patchatCode) {
                    if (StringUtils.isEmpty(patchatCode)) {
                        ToastUtil.showShortToastIn(activity, "验证码不能为空");
                    } else {
                        captchaCode = patchatCode;
                        sendComment();
                        dialog.dismissSafely();
                    }
                }
            });
            dialog.showDialog();
        }
    }

    private void sendComment() {
        sendButton.setEnabled(false);
        String detail = contentEditText.getText().toString();
        List<String> images = new ArrayList<>();
        long comment_id = 0;
        if (comment != null) {
            comment_id = comment.getCommentID();
        }
        syncRemindUsers();
        List<CommentItem.RemindUser> remindUsers = new ArrayList<>();
        for (UserBaseInfo user : this.remindUsers) {
            CommentItem.RemindUser remindUser = new CommentItem.RemindUser();
            remindUser.userID = user.userID;
            remindUser.nick = user.nick;
            remindUsers.add(remindUser);
            if (StringUtils.isNotEmpty(user.userRemark)) {
                detail = detail.replace("@" + user.userRemark, "@" + user.nick);
            }
        }
        String remindUsersStr = "";
        if (!StringUtils.isListEmpty(remindUsers)) {
            remindUsersStr = JsonUtils.toJson(remindUsers);
        }
        TopicRequestManager.getInstance()
                .submitComment(requestTag, topic.getPostID(), comment_id, detail, captchaCode, images, remindUsersStr);
    }

    /**
     * Showing is delayed by 150 ms while a shown keyboard is hidden right away; hiding the panel
     * takes effect immediately.
     */
    private void toggleEmotionPanel() {
        if (facePanel.getVisibility() == View.GONE) {
            facePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    facePanel.setVisibility(View.VISIBLE);
                }
            }, 150);
            if (isKeyboardShown) {
                DensityUtils.hideKeyboard(contentEditText);
            }
        } else {
            facePanel.setVisibility(View.GONE);
        }
        StatisticsManager.getInstance().trackEvent("click_reply_topic_emotion");
    }

    /**
     * Ignores taps within 1000 ms of the last accepted one, so a double tap opens the friend list
     * once; the picked users return through onActivityResult.
     */
    private void selectRemindUsers() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000L) {
            lastClickTime = currentTime;
            ActivityLauncher
                    .openFriendList(activity, UserManager.getInstance().getUserid(), remindUsers, remindUsers);
            StatisticsManager.getInstance().trackEvent("click_publish_topic_select_contact");
        }
    }

    /**
     * Opens the chooser with request code 551, which onActivityResult handles.
     */
    private void selectPhotos() {
        ActivityLauncher
                .openMultiPictureChooser(activity, 551, 9,
                        null, 2);
        StatisticsManager.getInstance().trackEvent("click_reply_topic_enter_select_image");
    }

    private void hideEmotionPanel() {
        if (facePanel.getVisibility() == View.VISIBLE) {
            facePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Skips showing on a finishing Activity, then requests the keyboard for the editor after 300
     * ms.
     */
    public void showDialog() {
        if (!activity.isFinishing()) {
            super.show();
        }
        DensityUtils.showKeyboardDelayed(contentEditText, 300);
    }

    /**
     * Recent emotions are saved before the finishing check, so they are stored even when dismiss
     * is skipped.
     */
    public void dismissDialog() {
        FacePanelData.getInstance().saveRecentEmotionToSharedPref();
        if (!activity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * The delete face first tries deleteSpData and sends a plain DEL key to the editor only when
     * it reports nothing deleted. Any other face is inserted as a type-0 span only if the face
     * count and the resulting length stay within the limits, otherwise a toast explains which
     * limit was hit.
     */
    @Override
    public void onFaceSelected(FacePanelItem faceItem) {
        if ("[删除]".equals(faceItem.text)) {
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            boolean isDeleteSpData = contentEditText.deleteSpData();
            if (!isDeleteSpData) {
                contentEditText.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
            }
        } else {
            String text = contentEditText.getText().toString() + faceItem.text;
            // The face count including the new one must be at most 15. Total length must stay at
            // or under MAX_COMMENT_LENGTH. Example: 498 characters plus a 3-character face code
            // gives 501, which is rejected.
            if (EmojiParser.getInstance().countEmoji(text) <= 15) {
                if (text.length() <= MAX_COMMENT_LENGTH) {
                    contentEditText.insertSpan(faceItem.text, false, 0, null);
                } else {
                    ToastUtil.showShortToast("输入该表情将超出字数范围");
                }
            } else {
                ToastUtil.showShortToast("一次最多发送15个表情噢～");
            }
        }
    }
}
