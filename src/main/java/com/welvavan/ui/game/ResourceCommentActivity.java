/*
 * Screen where the user writes a new comment on an app, or edits an existing one, with an emoji
 * panel and an option to attach the device name. On create it reads the app id, the title and any
 * existing comment from the intent or from saved state, fills the editor, and requests a display
 * name for the device, showing loading until the reply arrives. Replies come through a callback
 * handler that is registered in onCreate and removed in onDestroy, and each reply is matched
 * against requestTag. Submitting checks the length, locks the send button and asks
 * GameDetailModule to create or update the comment. A successful reply shows a check image, then
 * finishes the screen with RESULT_OK 500 ms later.
 */
package com.welvavan.ui.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.PhoneName;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.res.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.textview.spannable.SpEditText;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;

import java.util.Locale;

public class ResourceCommentActivity extends HTBaseLoadingActivity implements FacePanelView.FaceSelectListener {
    private static final String TAG = "CommentGameActivity";

    public static final String APP_ID = "app_id";
    public static final String APP_TITLE_KEY = "app_title";
    public static final String GAME_COMMENT_INFO_KEY = "game_comment_info";

    private static final int MAX_CONTENT_LENGTH = 500;
    private static final int MIN_COUNT_HINT_THRESHOLD = 10;

    private ResourceCommentActivity activity;

    private View contentContainer;
    private SpEditText contentEdit;
    private TextView leftWordCountText;
    private TextView phoneNameText;
    private ImageView emotionButton;
    private CheckBox phoneChoiceBox;
    private ThemedFacePanelView facePanel;

    private ImageView commentSuccessView;

    private long appID;
    private String appTitle;
    private GameCommentItem commentItem;

    private String phoneManufacturer;
    private String phoneModel;

    /**
     * The creation timestamp is used as a tag: both outgoing requests carry it, and both handlers
     * return early unless the reply's tag matches. It is not written in onSaveInstanceState, so a
     * recreated activity gets a new tag.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * Updated by checkKeyboardVisibility on every global layout pass, and read by toggleFacePanel
     * to decide whether to hide the keyboard.
     */
    private boolean keyboardVisible = false;

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 675)
        public void onRecvGameCommentResult(String tag, SimpleBaseInfo info) {
            if (!requestTag.equals(tag)) {
                return;
            }

            // Loading is cleared and the send button re-enabled for every matched reply, so after
            // a failure the user can press send again.
            activity.setLoadingVisible(false);
            rightButton.setEnabled(true);

            // 9001: real-name verification is required before commenting
            if (info != null && info.code == 9001) {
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
            } else if (info == null || !info.isSucc()) {
                if (info != null) {
                    showMessageDialog(info.msg, false);
                } else {
                    ActivityLauncher.showToast(activity, "提交失败，网络错误");
                    StatisticsManager.getInstance().logEvent("click_app_comment_submit_failed");
                }
                return;
            } else {
                onCommentSubmitted();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 680)
        public void onRecvPhoneChineseName(String tag, PhoneName phoneName) {
            if (!requestTag.equals(tag)) {
                return;
            }
            // On failure the error view is shown, and onRetry repeats the same request.
            if (phoneName == null || !phoneName.isSucc()) {
                showError();
                return;
            }
            // The raw manufacturer and model label is kept when the server succeeds but returns an
            // empty displayName.
            String name = phoneManufacturer + " " + phoneModel;
            if (!StringUtils.isEmpty(phoneName.displayName)) {
                name = phoneName.displayName;
            }
            phoneNameText.setText(name);
            showContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_comment);

        // Kept so the handler and the delayed finish runnable can reach the activity.
        activity = this;

        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // A fresh launch reads the intent extras, and a recreation reads the same keys back from
        // onSaveInstanceState. A missing appID becomes 0, and a null commentItem means a new
        // comment rather than an edit.
        if (savedInstanceState == null) {
            appID = getIntent().getLongExtra(APP_ID, 0);
            appTitle = getIntent().getStringExtra(APP_TITLE_KEY);
            commentItem = getIntent().getParcelableExtra(GAME_COMMENT_INFO_KEY);
        } else {
            appID = savedInstanceState.getLong(APP_ID);
            appTitle = savedInstanceState.getString(APP_TITLE_KEY);
            commentItem = savedInstanceState.getParcelable(GAME_COMMENT_INFO_KEY);
        }

        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        initTitleBar();

        findViews();
        bindListeners();

        initPhoneInfo();

        // On recreation the text is filled in onRestoreInstanceState instead, before the views
        // restore their own state, so the user's restored text is what ends up in the box.
        if (savedInstanceState == null) {
            fillCommentDetail();
        }

        // The loading view stays up until onRecvPhoneChineseName shows either the content or the
        // error view.
        requestPhoneName();
        showLoading();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs before super, so the EditText's own saved state, restored by super, replaces
        // the original text with what the user had typed.
        fillCommentDetail();
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void fillCommentDetail() {
        if (commentItem != null && !StringUtils.isEmpty(commentItem.getDetail())) {
            contentEdit.setText(EmojiParser.getInstance().parse(activity, commentItem.getDetail(),
                    DensityUtils.dipToPx(activity, 22), 0));
            // Puts the cursor after the prefilled text.
            contentEdit.setSelection(contentEdit.length());
        }
    }

    private void initTitleBar() {
        // FormatUtils.truncate is given a limit of 12 for the title.
        setTitleText(FormatUtils.truncate(appTitle, 12));
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        //发送按钮
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发表");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    private void findViews() {
        contentContainer = findViewById(R.id.rly_content_container);
        contentEdit = (SpEditText) findViewById(R.id.edt_content);
        leftWordCountText = (TextView) findViewById(R.id.tv_left_word_count);
        phoneNameText = (TextView) findViewById(R.id.tv_phone_name);
        emotionButton = (ImageView) findViewById(R.id.iv_emotion);
        phoneChoiceBox = (CheckBox) findViewById(R.id.cb_phone_choice);
        facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);

        commentSuccessView = (ImageView) findViewById(R.id.iv_comment_success);
    }

    private void bindListeners() {
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardVisibility();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only appears from 10 characters on. For example, 12 characters shows
                // 488 remaining, while 9 characters hides the counter.
                int leftWordCount = MAX_CONTENT_LENGTH - StringUtils.length(s);
                if (StringUtils.length(s) >= MIN_COUNT_HINT_THRESHOLD) {
                    leftWordCountText.setVisibility(View.VISIBLE);
                    leftWordCountText.setText(String.format(Locale.getDefault(),
                            "还可以输入%s个字符", String.valueOf(leftWordCount)));
                } else {
                    leftWordCountText.setVisibility(View.GONE);
                }
            }
        });
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFacePanel();
            }
        });
        facePanel.setFaceSelectListener(this);
    }

    private void toggleFacePanel() {
        if (facePanel.getVisibility() == View.GONE) {
            // The keyboard is asked to hide at once, and the panel appears 150 ms later; a second
            // tap while it is visible hides it straight away.
            facePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    facePanel.setVisibility(View.VISIBLE);
                }
            }, 150);
            if (keyboardVisible) {
                DensityUtils.hideKeyboard(contentEdit);
            }
        } else {
            facePanel.setVisibility(View.GONE);
        }
    }

    // A large gap below the visible frame means the soft keyboard is shown
    private void checkKeyboardVisibility() {
        Rect r = new Rect();
        contentContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentContainer.getRootView().getHeight();
        // The visible frame's bottom is compared with the root view height. For example, with a
        // root of 1920 px and a frame bottom of 1200 px the gap is 720 > 200, so the keyboard
        // counts as shown; a gap of 200 px or less counts as hidden.
        if (screenHeight - r.bottom > 200) {
            // The face panel is closed only when the keyboard changes from hidden to shown, so the
            // panel and the keyboard are not left open together.
            if (!keyboardVisible) {
                keyboardVisible = true;
                if (facePanel.getVisibility() == View.VISIBLE) {
                    facePanel.setVisibility(View.GONE);
                }
            }
        } else {
            keyboardVisible = false;
        }
    }

    private void initPhoneInfo() {
        phoneManufacturer = ClipboardUtils.getManufacturer();
        // A model string that starts with the manufacturer loses that prefix and is trimmed; for
        // example, manufacturer "Acme" with model "Acme X1" gives phoneModel "X1" and the label
        // "Acme X1". The startsWith check is case-sensitive.
        if (ClipboardUtils.getModel().startsWith(phoneManufacturer)) {
            phoneModel = ClipboardUtils.getModel().substring(phoneManufacturer.length()).trim();
        } else {
            phoneModel = ClipboardUtils.getModel();
        }
        phoneNameText.setText(phoneManufacturer + " " + phoneModel);
        KeyboardResizeWorkaround.attach(this);
    }

    private void requestPhoneName() {
        GameDetailModule.getInstance().requestPhoneChineseName(requestTag, phoneManufacturer, phoneModel);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        GameDetailModule.getInstance().requestPhoneChineseName(requestTag, phoneManufacturer, phoneModel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the launch inputs are saved; the typed text is restored by the EditText itself.
        super.onSaveInstanceState(outState);
        outState.putLong(APP_ID, appID);
        outState.putString(APP_TITLE_KEY, appTitle);
        outState.putParcelable(GAME_COMMENT_INFO_KEY, commentItem);
    }

    private void submitComment() {
        String detail = contentEdit.getText().toString();
        // Length is measured after trimming, so "  ab  " counts as 2 and is rejected.
        if (detail.trim().length() < 5) {
            ActivityLauncher.showToast(this, "内容不能少于5个字符");
            return;
        }
        // When the account check returns false nothing is locked or sent.
        if (AccountSecurityDialogs.checkAccountStatus(activity)) {
            // The button stays disabled until onRecvGameCommentResult re-enables it, so the same
            // comment cannot be sent twice while waiting.
            rightButton.setEnabled(false);
            setProgressText("正在提交");
            setLoadingVisible(true);
            DensityUtils.hideKeyboard(contentEdit);
            sendComment();
            StatisticsManager.getInstance().logEvent("click_app_comment_submit");
        }
    }

    private void sendComment() {
        String detail = contentEdit.getText().toString();
        String manufacturer = "", model = "";
        // Device fields are sent as empty strings unless the checkbox is ticked.
        if (phoneChoiceBox.isChecked()) {
            manufacturer = phoneManufacturer;
            model = phoneModel;
        }

        // With an existing comment the request is an update that carries its id and state; a new
        // comment sends 0 for both.
        boolean isEditOld = (commentItem != null);
        long commentId = (isEditOld ? commentItem.getCommentID() : 0);
        int state = (isEditOld ? commentItem.getState() : 0);
        GameDetailModule.getInstance().requestCommentCreateOrUpdate(requestTag, isEditOld, appID, detail, manufacturer, model, commentId, state);
    }

    /**
     * The dialog cannot be cancelled, so only the confirm button closes it, and it also finishes
     * the activity when finish is true.
     */
    private void showMessageDialog(String szMessage, final boolean finish) {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_one, null);

        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);

        tv_msg.setText(szMessage);
        dialog.setCancelable(false);
        dialog.setContentView(layout);

        // Showing a dialog for an activity that is finishing is skipped.
        if (!isFinishing())
            dialog.show();

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finish) {
                    ResourceCommentActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the success image is visible, during the 500 ms before the
        // automatic finish.
        if (commentSuccessView.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recently used emoji are persisted when the screen is torn down.
        FacePanelData.getInstance().saveRecentEmotionToSharedPref();
        EventNotifyCenter.remove(callbackHandler);
        StatisticsManager.getInstance().logEvent("click_app_comment_back");
    }

    private void onCommentSubmitted() {
        commentSuccessView.setVisibility(View.VISIBLE);
        StatisticsManager.getInstance().logEvent("click_app_comment_submit_success");
        commentSuccessView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may already have finished by the time the 500 ms delay runs out.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }, 500);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        builder.setBackground(android.R.id.content, R.attr.normalBackgroundNew);
    }

    @Override
    public void onFaceSelected(FacePanelItem faceItem) {
        // The delete face first tries to remove a whole span through deleteSpData, and only if
        // that removes nothing does it send a plain DEL key press.
        if ("[删除]".equals(faceItem.text)) {
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            boolean isDeleteSpData = contentEdit.deleteSpData();
            if (!isDeleteSpData) {
                contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
            }
        } else {
            // Limits are checked against the text with the face appended: at most 15 emoji and
            // at most 500 characters in total.
            String text = contentEdit.getText().toString() + faceItem.text;
            // For example, 495 characters plus a 6-character face text gives 501, which is over
            // 500, so the face is refused with a toast even when the emoji count is within the
            // limit.
            if (EmojiParser.getInstance().countEmoji(text) <= 15) {
                if (text.length() <= MAX_CONTENT_LENGTH) {
                    contentEdit.insertSpan(faceItem.text, false, 0, null);
                } else {
                    ToastUtil.show("输入该表情将超出字数范围");
                }

            } else {
                ToastUtil.show("一次最多发送15个表情噢～");
            }
        }
    }

}
