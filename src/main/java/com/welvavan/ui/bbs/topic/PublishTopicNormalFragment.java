/*
 * Runs the plain topic composer: a title and rich-text body with emoji, @-mentions, linked topics
 * and games, plus either photos or, with video permission, one video with a cover, a tag picker
 * and an optional captcha image. Arguments or saved state supply the draft, the permission info,
 * the tag list and the category, and onCreateView binds the views, wires the listeners and
 * rebuilds the editor from that draft. getDraft takes a snapshot of the current editor state, and
 * that snapshot feeds instance saving, draft saving through SaveTopicDraftHandler and, after
 * validation, publishing through PublishTopicHandler. Picker results arrive in onActivityResult,
 * while draft-save results and link limits arrive as TopicEvents messages on callbackHandler,
 * which is registered from onCreate until onDestroy. The bottom panels share one LayoutParams
 * object whose height switches between 0, WRAP_CONTENT and a value derived from the keyboard
 * height.
 */
package com.welvavan.ui.bbs.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.PublishTopicDraft;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.data.topic.TopicDraftCallbackItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.image.drawee.drawable.RoundedBitmapDrawable;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.SaveTopicDraftHandler;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.RemindUserAdapter;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.SoftKeyboardObserver;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.video.VideoLibLoader;
import com.welvavan.video.utils.VideoLibChecker;
import com.welvavan.widget.dialog.message.SingleButtonDialog;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photoView.preview.span.StyledText.SpanBuilder;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * 普通发帖页面
 */
public class PublishTopicNormalFragment extends BaseThemeFragment implements PublishDraftProvider, FacePanelView.FaceSelectListener
{
    /**
     * Also returned by getPagerTag, used as the log tag, and appended to draftSaveTag.
     */
    public static final String TAG = "PublishTopicNormalFragment";
    /**
     * These keys serve both the arguments written by newInstance and the bundle written by
     * onSaveInstanceState, so onCreate reads the same keys whether the fragment is new or
     * recreated.
     */
    public static final String CAT_ID_PARAM = "PARAM_CAT_ID";
    public static final String TAG_INFO_PARAM = "PARAM_TAG_INFO";
    public static final String TOPIC_DRAFT_PARAM = "PARAM_TOPIC_DRAFT";
    public static final String SHOW_KEYBOARD_PARAM = "PARAM_SHOW_SOFT_KEYBOARD";
    public static final String POWER_INFO_PARAM = "PARAM_POWER_INFO";
    /**
     * Computed once, when the class is initialised, from the current time plus TAG, and static, so
     * every instance in the process shares it. Each draft save passes it along, and onPostSave
     * ignores any save result whose tag differs.
     */
    private static final String draftSaveTag =
            System.currentTimeMillis() + TAG;
    /**
     * The game search screen is opened with this code, and onActivityResult matches the same value
     * to insert the chosen game.
     */
    private static final int gameSearchRequestCode = 4;

    protected long catId;
    /**
     * -1 means no tag is chosen, and checkTagSelected treats any value of 0 or less as unselected.
     * The tag adapter listener sets it, and so does restoreDraft when the draft's tag is still
     * among tagInfos.
     */
    protected long tagId = -1;
    /**
     * 0 means no draft id is held. It is set from a restored draft or by a successful save in
     * onPostSave, cleared when a delete result for the same id arrives, and isDraftChanged reports
     * whether it is non-zero.
     */
    protected long draftId = 0;
    protected ThemedFacePanelView facePanel;
    protected ImageView photoButton;
    protected ImageView emotionButton;
    protected ImageView remindButton;
    protected GridViewNotScroll tagGrid;
    protected TagAdapter tagAdapter;
    protected RelativeLayout tagContainer;
    protected ImageView videoButton;
    protected ImageView gameButton;
    protected ImageView topicButton;
    private TextView postIssueButton;
    private TextView draftSaveButton;
    private TextView draftStatusText;
    private View plateSelectArea;
    protected boolean showKeyboard = false;
    private View selectorLayout;
    private View bottomTab;
    private View mediaLayout;
    private ImageView packUpButton;
    /**
     * Holds the permission flags (game, video) and the video plugin address and checksum fields.
     * checkVideoPluginAndRun may write default plugin fields into this object.
     */
    private CreatePowerInfo powerInfo;
    protected ArrayList<TagInfo> tagInfos;
    private PublishTopicDraft draft;
    /**
     * This is the very object returned by mediaLayout.getLayoutParams() in setupEditors. A height
     * of 0 collapses the media area, WRAP_CONTENT lets an open panel size itself, and the keyboard
     * listener can set an explicit pixel height.
     */
    private ViewGroup.LayoutParams mediaLayoutParams;
    /**
     * Holds the MD5 of the JSON of the last draft sent for saving. isDraftValid refuses to save
     * again while the hash is unchanged, and onPostSave clears it on failure so that the same
     * content can be retried.
     */
    private String lastDraftMd5;

    // 富文本编辑区
    protected PhotoWall2 photoWall;
    protected RichTextEditor richTextEditor;
    protected TextView hintText;

    // 底部面板
    protected LinearLayout photoContainer;
    private HListView remindList;

    // 视频
    protected RelativeLayout videoLayout;
    protected PaintView videoPreview;
    protected ImageView videoDeleteButton;
    protected TextView videoText;
    protected PaintView videoCoverPreview;
    protected ImageView videoCoverDeleteButton;
    protected TextView videoCoverText;
    protected VideoUnit selectedVideo;
    protected PictureUnit coverUnit;

    protected RemindUserAdapter remindAdapter;
    /**
     * Users mentioned in the body. Removing a mention span removes the user, a friend-list result
     * replaces the whole list, and getDraft hands out this same list object rather than a copy.
     */
    protected ArrayList<UserBaseInfo> remindUsers = new ArrayList<>();

    //patch
    protected RelativeLayout patchLayout;
    protected EditText patchEdit;
    protected PaintView patchImage;
    /**
     * Fetches a fresh captcha image each time patchImage is tapped; see uploadPatch.
     */
    protected CaptchaRequest patchUploader = new CaptchaRequest();

    /**
     * The limit shown in the length counter. The content checks in checkAndPublish and
     * isDraftValid compare against the literal 10000, which has the same value.
     */
    protected final int maxContentLength = 10000;
    private Context mContext;

    /**
     * One listener serves the toolbar icons, the plate area, the video and cover previews, the
     * delete icons and the two bottom buttons, and it dispatches on the clicked view's id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.img_photo) {
                onPhotoClick();
            } else if (id == R.id.img_emotion) {
                onEmotionClick();
            } else if (id == R.id.img_video) {
                onVideoButtonClick();
            } else if (id == R.id.img_remind) {
                onRemindClick();
            } else if (id == R.id.img_topic) {
                onTopicClick();
            } else if (id == R.id.img_game) {
                onGameClick();
            } else if (id == R.id.ll_plate_subarea_container) {
                togglePlateSelect();
            } else if (id == R.id.iv_video) {
                onVideoClick();
            } else if (id == R.id.iv_video_delete) {
                deleteVideo();
            } else if (id == R.id.iv_video_cover) {
                onVideoCoverClick();
            } else if (id == R.id.iv_video_cover_delete) {
                deleteVideoCover();
            } else if (id == R.id.tv_draft_save) {
                // The save button runs the whole validation chain in isDraftValid, which also
                // starts the save when the content passes and differs from the last save.
                isDraftValid();
            } else if (id == R.id.tv_post_issue) {
                // Only when validation passes and the draft has been handed to the publisher is
                // the locally stored draft under PUBLISH_TOPIC_DRAFT_KEY removed and the activity
                // closed. When validation fails, the page stays open and a toast gives the reason.
                if (checkAndPublish()) {
                    DraftPrefs.getInstance().remove("PUBLISH_TOPIC_DRAFT_KEY");
                    getActivity().finish();
                }
            } else if (id == R.id.img_pack_up) {
                onPackUp();
            }
        }
    };
    
    /**
     * draft may be null, in which case restoreDraft returns at once and nothing is restored.
     * powerInfo and the tag list are checked up front because refreshMediaButtons,
     * checkTagSelected and restoreDraft dereference them without further checks. seShow is stored
     * under SHOW_KEYBOARD_PARAM.
     */
    public static PublishTopicNormalFragment newInstance(@Nullable PublishTopicDraft draft,
            @NonNull CreatePowerInfo powerInfo, @NonNull ArrayList<TagInfo> tagInfoList, long catId, boolean seShow)
    {
        Preconditions.checkNotNull(powerInfo);
        Preconditions.checkNotNull(tagInfoList);
        PublishTopicNormalFragment f = new PublishTopicNormalFragment();
        Bundle b = new Bundle();
        b.putParcelable(TOPIC_DRAFT_PARAM, draft);
        b.putParcelable(POWER_INFO_PARAM, powerInfo);
        b.putParcelableArrayList(TAG_INFO_PARAM, tagInfoList);
        b.putLong(CAT_ID_PARAM, catId);
        b.putBoolean(SHOW_KEYBOARD_PARAM, seShow);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // A fresh start reads the arguments. A recreation reads what onSaveInstanceState wrote,
        // where the draft is the live snapshot from getDraft, so text the user typed survives
        // recreation through restoreDraft in onCreateView.
        if (savedInstanceState == null) {
            draft = getArguments().getParcelable(TOPIC_DRAFT_PARAM);
            powerInfo = getArguments().getParcelable(POWER_INFO_PARAM);
            tagInfos = getArguments().getParcelableArrayList(TAG_INFO_PARAM);
            catId = getArguments().getLong(CAT_ID_PARAM);
            showKeyboard = getArguments().getBoolean(SHOW_KEYBOARD_PARAM, false);
        } else {
            draft = savedInstanceState.getParcelable(TOPIC_DRAFT_PARAM);
            powerInfo = savedInstanceState.getParcelable(POWER_INFO_PARAM);
            tagInfos = savedInstanceState.getParcelableArrayList(TAG_INFO_PARAM);
            catId = savedInstanceState.getLong(CAT_ID_PARAM);
            showKeyboard = savedInstanceState.getBoolean(SHOW_KEYBOARD_PARAM, false);
        }

        // Registered here and removed in onDestroy, so the handlers below receive TopicEvents
        // messages for the whole fragment lifetime.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // getDraft builds a new snapshot of the title, body, photos, video, cover, mentions and
        // tag, so the next onCreate restores the current edits rather than the draft first passed
        // in.
        outState.putParcelable(TOPIC_DRAFT_PARAM, getDraft());
        outState.putParcelable(POWER_INFO_PARAM, powerInfo);
        outState.putParcelableArrayList(TAG_INFO_PARAM, tagInfos);
        outState.putLong(CAT_ID_PARAM, catId);
        outState.putBoolean(SHOW_KEYBOARD_PARAM, showKeyboard);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPagerTag()
    {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_publish_topic_normal, null);
        bindViews(view);

        // The order matters. initAdapters must run before bindListeners, which attaches a listener
        // to tagAdapter. setupEditors captures mediaLayoutParams, which the keyboard listener and
        // the panel code use. refreshMediaButtons runs after restoreDraft because button
        // visibility depends on the restored photos or video.
        initAdapters();
        bindListeners();
        setupEditors();
        restoreDraft(draft);
        refreshMediaButtons();
        setupSoftInputListener(view);

        return view;
    }

    /**
     * Resizes the media area as the soft keyboard appears or disappears, by observing layout
     * changes on the root view.
     */
    private void setupSoftInputListener(final View view)
    {
        SoftKeyboardObserver observer = new SoftKeyboardObserver(view,
                new SoftKeyboardObserver.KeyboardListener()
                {
                    @Override
                    public void onKeyboardChanged(final boolean isSoftInputShow, final int softInputHeight)
                    {
                        // On API 17 and later the height is set at once. For example, with the
                        // selector at 600px, the keyboard at 800px and the bottom tab at 100px,
                        // the media area gets 600 + 800 - 100 = 1300px and the bottom tab stays
                        // visible.
                        if (AndroidVersion.isAtLeastApi17()) {
                            // 立即调整
                            if (isSoftInputShow) { // 软键盘出现
                                bottomTab.setVisibility(View.VISIBLE);
                                mediaLayoutParams.height = selectorLayout.getHeight() + softInputHeight - bottomTab.getHeight();
                            } else { // 软键盘消失
                                mediaLayoutParams.height = 0;
                            }
                        } else {
                            // 异步调整
                            view.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isSoftInputShow) { // 软键盘出现
                                        bottomTab.setVisibility(View.GONE);
                                        mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    } else { // 软键盘消失
                                        mediaLayoutParams.height = 0;
                                        bottomTab.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                        // Applies the shared params object in both branches. This line runs
                        // synchronously, so on older versions it runs before the posted runnable.
                        mediaLayout.setLayoutParams(mediaLayoutParams);
                    }
                });
        observer.addLayoutListener();
    }

    /**
     * Only looks up views and stores them in fields; visibility and listeners are set later by
     * setupEditors, bindListeners and refreshMediaButtons.
     */
    private void bindViews(View view)
    {
        // Rich text edit
        richTextEditor = (RichTextEditor) view.findViewById(R.id.hybrid_edit);
        hintText = (TextView) view.findViewById(R.id.hint_text);
        //patch
        patchLayout = (RelativeLayout) view.findViewById(R.id.rly_patch);
        patchEdit = (EditText) view.findViewById(R.id.tv_patch);
        patchImage = (PaintView) view.findViewById(R.id.iv_patch);

        remindList = (HListView) view.findViewById(R.id.list_reminds);

        // Controls
        photoButton = (ImageView) view.findViewById(R.id.img_photo);
        emotionButton = (ImageView) view.findViewById(R.id.img_emotion);
        videoButton = (ImageView) view.findViewById(R.id.img_video);
        remindButton = (ImageView) view.findViewById(R.id.img_remind);
        topicButton = (ImageView) view.findViewById(R.id.img_topic);

        gameButton = (ImageView) view.findViewById(R.id.img_game);
        selectButton = (TextView) view.findViewById(R.id.btn_select);
        // Photo
        photoContainer = (LinearLayout) view.findViewById(R.id.ly_photo_ctx);
        photoWall = (PhotoWall2) view.findViewById(R.id.photowall2);
        // Face
        facePanel = (ThemedFacePanelView) view.findViewById(R.id.facepanel);

        // Video
        videoLayout = (RelativeLayout) view.findViewById(R.id.rly_video);
        videoPreview = (PaintView) view.findViewById(R.id.iv_video);
        videoDeleteButton = (ImageView) view.findViewById(R.id.iv_video_delete);
        videoText = (TextView) view.findViewById(R.id.tv_video);
        videoCoverPreview = (PaintView) view.findViewById(R.id.iv_video_cover);
        videoCoverDeleteButton = (ImageView) view.findViewById(R.id.iv_video_cover_delete);
        videoCoverText = (TextView) view.findViewById(R.id.tv_video_cover);

        // Tag
        tagContainer = (RelativeLayout) view.findViewById(R.id.rl_tag_ctx);
        tagGrid = (GridViewNotScroll) view.findViewById(R.id.grid_tag);

        mediaLayout = view.findViewById(R.id.ly_media);

        draftSaveButton = (TextView) view.findViewById(R.id.tv_draft_save);
        postIssueButton = (TextView) view.findViewById(R.id.tv_post_issue);
        bottomTab = view.findViewById(R.id.ll_bottom_tab);

        plateSelectIcon = (ImageView) view.findViewById(R.id.iv_plate_select);
        plateSelectArea = view.findViewById(R.id.ll_plate_subarea_container);
        selectorLayout = view.findViewById(R.id.rly_selector);
        draftStatusText = (TextView) view.findViewById(R.id.tv_draft_status);
        packUpButton = (ImageView) view.findViewById(R.id.img_pack_up);
    }

    private void bindListeners()
    {
        bindEditorCallbacks();

        photoButton.setOnClickListener(mOnClickListener);
        emotionButton.setOnClickListener(mOnClickListener);
        remindButton.setOnClickListener(mOnClickListener);
        videoButton.setOnClickListener(mOnClickListener);
        plateSelectArea.setOnClickListener(mOnClickListener);

        topicButton.setOnClickListener(mOnClickListener);
        gameButton.setOnClickListener(mOnClickListener);
        videoPreview.setOnClickListener(mOnClickListener);
        videoDeleteButton.setOnClickListener(mOnClickListener);
        videoCoverPreview.setOnClickListener(mOnClickListener);
        videoCoverDeleteButton.setOnClickListener(mOnClickListener);

        draftSaveButton.setOnClickListener(mOnClickListener);
        postIssueButton.setOnClickListener(mOnClickListener);
        packUpButton.setOnClickListener(mOnClickListener);

        facePanel.setFaceSelectListener(this);

        // Tapping the captcha image requests a new one.
        patchImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                uploadPatch();
            }
        });

        // Tapping a photo lets the wall update it in place, and the add tile opens the picker with
        // 1 and records the image-selection event.
        photoWall.setActionListener(new PhotoWall2.PhotoActionListener()
        {
            @Override
            public void onPhotoClick(PictureUnit unit, int position)
            {
                photoWall.updatePhoto(unit, position);
            }

            @Override
            public void onAddClick()
            {
                photoWall.launchPicker(1);
                trackImageSelect();
            }
        });
        // When video is permitted and the wall drops to zero photos, the video button is shown
        // again. This listener never hides the button; refreshMediaButtons and onActivityResult do
        // that.
        photoWall.setSelectionListener(new PhotoWall2.SelectionCountListener()
        {
            @Override
            public void onSelectionCountChanged(int count)
            {
                if (powerInfo.isVideoPower() && count <= 0) {
                    videoButton.setVisibility(View.VISIBLE);
                }
            }
        });
        richTextEditor.setSpDataListener(new RichTextEditor.SpDataListener()
        {
            @Override
            public void onSpDataRemoved(SpEditText.SpEditTextSpan spData)
            {
                // Span type 1 marks a mention, since restoreRichText applies type 1 to users and
                // type 2 to topics. Only the first user whose id matches is removed.
                if (spData.getType() == 1) {
                    //用户删除了@，同时也就删除了标签数据
                    Iterator<UserBaseInfo> iterator = remindUsers.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().userID == spData.getId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });

        // Selecting a tag only records its id; whether one is required is checked later by
        // checkTagSelected.
        tagAdapter.setSelectListener(new TagAdapter.TagSelectListener()
        {
            @Override
            public void onTagSelected(long id, String name)
            {
                tagId = id;
            }
        });
    }

    /**
     * Each call installs a fresh callback and runs the request. When the status is 1, the data is
     * taken as the image URL string for showPatch, and a request error shows the connection
     * notice.
     */
    private void uploadPatch()
    {
        patchUploader.setCallback(new LoadingCallback()
        {

            @Override
            public void onStart(ResponseData res)
            {

            }

            @Override
            public void onError(ResponseData res)
            {
                ActivityLauncher.showNotice(mContext, mContext.getString(R.string.connect_error_line_one));
            }

            @Override
            public void onSuccess(ResponseData res)
            {
                if (res.getStatus() == 1) {
                    showPatch((String) res.getData());
                }
            }

        });
        patchUploader.execute();
    }

    private void initAdapters()
    {
        // Both adapters need mContext, so this runs after onCreate has set it. The tag adapter is
        // filled from tagInfos as received.
        remindAdapter = new RemindUserAdapter(mContext);
        tagAdapter = new TagAdapter<>(mContext);
        tagAdapter.setData(tagInfos);
    }

    /**
     * Without game permission the content editor is told to fill its parent. The media area starts
     * collapsed at height 0 until a panel or the keyboard opens it.
     */
    private void setupEditors()
    {
        richTextEditor.setPictureEditAllowed(true);
        if (!powerInfo.isGamePower()) {
            richTextEditor.setContentFillParent();
        }

        photoWall.setShowText(true);
        photoWall.setAllowPictureEdit(true);
        remindList.setAdapter(remindAdapter);
        tagGrid.setAdapter(tagAdapter);
        mediaLayoutParams = mediaLayout.getLayoutParams();
        mediaLayoutParams.height = 0;
    }

    /**
     * Returns without touching the editor when the draft is null, is of another topic type, lacks
     * normal data, or belongs to a different user id than the one logged in.
     */
    private void restoreDraft(@Nullable PublishTopicDraft draft)
    {
        if (draft == null
                || draft.topicType != UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value()
                || draft.normalData == null) {
            return;
        }

        if (UserManager.getInstance().getUserid() != draft.userId) {
            return;
        }

        draftId = draft.draftId;
        // 标题
        richTextEditor.setTitle(draft.normalData.title);
        // 内容
        List<RichTextInfo> infos = draft.normalData.richTextInfoList;
        if (!StringUtils.isEmptyList(infos)) {
            restoreRichText(infos, draft.normalData.remindUsers);
        }
        // 图片
        if (!StringUtils.isEmptyList(draft.normalData.photos)) {
            photoWall.replacePhotos(draft.normalData.photos, true);
        } else if (powerInfo.isVideoPower() && draft.normalData.videoUnit != null) {
            // 视频,视频必须存在才添加
            VideoUnit video = draft.normalData.videoUnit;
            if (FileUtils.exists(video.localPath)) {
                if (video.size == FileUtils.getFileLength(video.localPath)) {
                    selectedVideo = video;
                    showVideoPreview(selectedVideo.localPath);
                    showCoverPreview(draft.normalData.videoCoverUnit);
                }
            }
        }

        // addAll appends to the existing list. reloadFromDraft calls clearContent first, so the
        // list does not still hold the previous users.
        if (!StringUtils.isEmptyList(draft.normalData.remindUsers)) {
            remindUsers.addAll(draft.normalData.remindUsers);
        }

        // 选中标签
        long draftTagId = draft.tagId;
        for (TagInfo tagInfo : tagInfos) {
            if (tagInfo.getID() == draftTagId) {
                tagId = draftTagId;
                tagAdapter.setSelectedId(tagId);
            }
        }
    }

    /**
     * 布局富文本地编辑
     *
     * @param infos    内容
     * @param userInfo 所@的用户
     */
    private void restoreRichText(@NonNull List<RichTextInfo> infos, List<UserBaseInfo> userInfo)
    {
        Preconditions.checkNotNull(infos);

        for (int i = 0; i < infos.size(); ++i) {
            RichTextInfo info = infos.get(i);
            if (info.isTextType()) {
                SpEditText spEditText;
                if (i == 0) {
                    spEditText = richTextEditor.getContentEdit();
                } else {
                    spEditText = richTextEditor.addEmptyEdit();
                }
                spEditText.setText(
                        EmojiParser.getInstance().parse(mContext, info.wordageInfo.content, DensityUtils.dipToPx(mContext, 22), 0));

                //加入已有的话题
                if (!StringUtils.isEmptyList(info.wordageInfo.recommendTopicList)) {
                    List<RecommendTopic> topicList = new ArrayList<>();

                    // Each saved topic is re-applied as a type 2 span over its saved start and end
                    // offsets. The topics are then registered with the editor in one batch.
                    for (RichTextInfo.RecommendTopicLocation data : info.wordageInfo.recommendTopicList) {
                        topicList.add(data.recommendTopic);
                        spEditText.applySpan(data.recommendTopic.title,
                                data.startPosition,
                                data.endPosition,
                                2,
                                new ForegroundColorSpan(-16743475)
                                , data.recommendTopic.postID
                        );
                    }

                    if (topicList.size() > 0) {
                        richTextEditor.addRecommendTopicList(topicList);
                    }
                }

                //加入已有的@他人
                if (!StringUtils.isEmptyList(info.wordageInfo.recommendOthersLocationList)) {
                    List<RemindTopic> remindTopics = new ArrayList<>();
                    // Mentions are handled the same way with span type 1, keyed by user id.
                    // Deleting such a span later reaches onSpDataRemoved, which drops the user
                    // from remindUsers.
                    for (RichTextInfo.RecommendOthersLocation data : info.wordageInfo.recommendOthersLocationList) {
                        remindTopics.add(data.remindTopic);

                        spEditText.applySpan(data.remindTopic.userName,
                                data.startPosition,
                                data.endPosition,
                                1,
                                new ForegroundColorSpan(-16743475)
                                , data.remindTopic.userId);
                    }
                    if (remindTopics.size() > 0) {
                        richTextEditor.addRemindTopicList(remindTopics);
                    }
                }
            } else if (info.isGameType()) {
                // 游戏
                richTextEditor.addGame(info.recommendGameInfo);
            }
        }
    }

    /**
     * 恢复草稿
     * @param draft 草稿
     */
    public void reloadFromDraft(@Nullable PublishTopicDraft draft, @Nullable String patchurl, @Nullable String patchText)
    {
        clearContent();
        restoreDraft(draft);
        if (!StringUtils.isEmpty(patchurl)) {
            showPatch(patchurl);
            patchEdit.setText(patchText);
        }

        refreshMediaButtons();
    }

    /**
     * Called by the message-673 handler with the count the event carries; the editor itself
     * enforces the limit in canAddLinkTopic.
     */
    public void setRecommendTopicMaxNum(int maxNum)
    {
        richTextEditor.setLinkTopicMaxNum(maxNum);
    }

    /**
     * Also fed from the message-673 event; onGameClick relies on the editor's canAddGame, which
     * this count bounds.
     */
    public void setGameAllowCount(int count)
    {
        richTextEditor.setGameAllowCount(count);
    }

    /**
     * Resets the title, body, photos, mentions, video and cover previews. draftId and tagId are
     * left as they are.
     */
    private void clearContent()
    {
        richTextEditor.setTitle("");
        richTextEditor.clearContent();
        photoWall.clear();
        remindUsers.clear();

        // Video 重置
        selectedVideo = null;
        videoPreview.setImageResource(ThemeUtils.getAttrResId(mContext, R.attr.drawablePhotoAdd));
        videoDeleteButton.setVisibility(View.GONE);
        videoText.setText(R.string.click_on_add_video);
        // 封面重置
        coverUnit = null;
        videoCoverPreview.setImageResource(ThemeUtils.getAttrResId(mContext, R.attr.drawablePhotoAdd));
        videoCoverDeleteButton.setVisibility(View.GONE);
        videoCoverText.setText(R.string.click_on_add_image);
    }

    /**
     * 根据权限来配置media区域
     */
    protected void refreshMediaButtons()
    {
        plateSelectArea.setVisibility(StringUtils.isEmptyList(tagInfos) ? View.GONE : View.VISIBLE);
        gameButton.setVisibility(powerInfo.isGamePower() ? View.VISIBLE : View.GONE);

        if (powerInfo.isVideoPower()) {
            photoButton.setVisibility(selectedVideo != null ?  View.GONE : View.VISIBLE);
            videoButton.setVisibility(!StringUtils.isEmptyList(photoWall.getPhotos()) ? View.GONE : View.VISIBLE);
        } else {
            photoButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.GONE);
        }

        // Both button backgrounds are rebuilt on every call, using a 1dp stroke with 5dp corners
        // for the save button.
        Drawable tvSaveStrokeBg = DrawableUtils.createTransparentStrokeDrawable(
                Color.parseColor("#0CC85C"),
                DensityUtils.dipToPx(mContext, 1),
                DensityUtils.dipToPx(mContext, 5));
        draftSaveButton.setBackgroundDrawable(tvSaveStrokeBg);
        Drawable tvPostIssueBg = DrawableUtils.createSolidRoundRect(mContext, Color.parseColor("#0CC85C"), 5);
        postIssueButton.setBackgroundDrawable(tvPostIssueBg);

        hideAllPanels();
    }

    /**
     * 视频预览
     *
     * @param path 视频的路径
     */
    private void showVideoPreview(String path)
    {
        Bitmap bm = BitmapUtils.getBitmap(path);
        if (bm != null) {
            RoundedBitmapDrawable d = new RoundedBitmapDrawable(getResources(), bm);
            d.setRadius(DensityUtils.dipToPx(mContext, 1));
            videoPreview.setImageDrawable(d);
        } else {
            videoPreview.setImageResource(ThemeUtils.isDayMode() ?
                    R.drawable.ic_err_holder_radius_3dp : R.drawable.ic_err_holder_radius_3dp_night);
        }

        videoDeleteButton.setVisibility(View.VISIBLE);
        videoText.setText(R.string.click_on_edit_video);
    }

    /**
     * 预览封面
     *
     * @param unit 图片单元
     */
    private void showCoverPreview(@Nullable PictureUnit unit)
    {
        if (unit != null) {
            // 封面
            coverUnit = unit;
            Uri uri;
            if (FileUtils.exists(unit.editedLocalPath)) {
                uri = UriUtils.fileUri(new File(unit.editedLocalPath));
            } else {
                uri = UriUtils.fileUri(new File (unit.localPath));
            }

            videoCoverPreview.setUri(uri)
                    .setPlaceHolderResId(R.drawable.transparent)
                    .setErrorResId(ThemeUtils.isDayMode()
                            ? R.drawable.ic_err_holder_radius_3dp : R.drawable.ic_err_holder_radius_3dp_night)
                    .setRadius(DensityUtils.dipToPx(mContext, 1))
                    .loadImage();

            videoCoverDeleteButton.setVisibility(View.VISIBLE);
            videoCoverText.setText(R.string.click_on_edit_image);
        }
    }

    private void bindEditorCallbacks()
    {
        richTextEditor.setTextLengthListener(new RichTextEditor.TextLengthListener()
        {
            @Override
            public void onTextLengthChanged(int counts)
            {
                // Counts as if the text were wrapped in <text> and </text>, which adds 6 + 7 = 13
                // characters. For example, 9990 typed characters give 10003, which exceeds 10000
                // and turns the number red.
                int contentCounts = "<text>".length() + counts + "</text>".length();
                int postTextTipColor;

                if (contentCounts > maxContentLength) {
                    postTextTipColor = Color.parseColor("#f55238");
                } else {
                    postTextTipColor = Color.parseColor("#BDBDBD");
                }

                // The displayed number adds the 13 only from 5000 characters up. So 4990 shows
                // 4990 in grey, and 9990 shows 10003 in red.
                int countsThreshold = counts + ((5000 <= counts) ? "<text>".length() + "</text>".length() : 0);

                SpanBuilder.createBuilder()
                        .newSpan(String.valueOf(countsThreshold))
                        .setColor(postTextTipColor)
                        .newSpan(" / " + maxContentLength)
                        .setColor(Color.parseColor("#BDBDBD"))
                        .applyTo(hintText);
            }
        });

        richTextEditor.setEditorTouchListener(new RichTextEditor.EditorTouchListener()
        {
            @Override
            public void onEditorTouched()
            {
                // Touching the editor closes every bottom panel and restores the toolbar icons, so
                // none of them keeps the keyboard icon.
                hideAllPanels();
                resetToolIcons();
            }
        });
        richTextEditor.setTitleFocusListener(new RichTextEditor.TitleFocusListener()
        {
            @Override
            public void onTitleFocusChanged(boolean hasFocus)
            {
                onEditFocusChanged(hasFocus);
            }
        });
    }

    /**
     * While the title has focus, the emoji, topic and game buttons are disabled, because those
     * items go into the body. onFaceSelected also never inserts into the title.
     */
    private void onEditFocusChanged(boolean hasFocus)
    {
        if (hasFocus) {
            emotionButton.setEnabled(false);
            topicButton.setEnabled(false);
            gameButton.setEnabled(false);
        } else {
            topicButton.setEnabled(true);
            gameButton.setEnabled(true);
            emotionButton.setEnabled(true);
        }
    }

    /**
     * An empty URL is ignored. Once the layout is visible, checkCaptchaEmpty starts requiring an
     * answer before saving or publishing.
     */
    public void showPatch(String url)
    {
        if (url.length() > 0) {
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.setUri(UriUtils.parseUrl(url))
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal :
                            R.drawable.place_holder_night_normal)
                    .loadImage();
        }
    }

    // 验证帖子正误再发
    private boolean checkAndPublish()
    {
        // Checks run in order and stop at the first failure with a toast: a trimmed title of 5 to
        // 32 characters, no reserved flags in the body, a trimmed body of 5 to 9987 characters, a
        // captcha answer when one is shown, a tag when tags exist, and an unchanged video file
        // size.
        boolean success = false;

        String title = richTextEditor.getTitle();
        String detail = richTextEditor.getPlainText();
        if (title.trim().length() < 5) {
            ToastUtil.showShortToastIn(mContext, "标题不能少于5个字符");
            StatisticsManager.getInstance().sendEvent("click_publish_topic_title_word_not_enough");
        } else if (title.trim().length() > 32) {
            ToastUtil.showShortToastIn(mContext, "标题不能多于32个字符");
        } else if (!containsTagFlags(detail)) {
            int textLabelLength = "<text>".length() + "</text>".length();
            // Adding 13 to both sides leaves a plain test of a trimmed body shorter than 5
            // characters.
            if (detail.trim().length() + textLabelLength < (5 + textLabelLength)) {
                ToastUtil.showShortToastIn(mContext, "内容不能少于5个字符");
                StatisticsManager.getInstance().sendEvent("click_publish_topic_content_word_not_enough");
            } else if (detail.trim().length() + textLabelLength > 10000) {
                ToastUtil.showShortToastIn(mContext, String.format("内容已经超出%d个字符", detail.trim().length() + textLabelLength - 10000));
            } else if (!checkCaptchaEmpty()) {  // 验证码为空时的检查
                if (checkTagSelected()) {
                    StatisticsManager.getInstance().sendEvent("click_publish_topic_not_select_tag");
                } else {
                    // The video file length is read again and compared with the size recorded when
                    // it was chosen. On a mismatch a dialog is shown and false is returned, so
                    // nothing is published.
                    if (selectedVideo != null) {
                        long currentLength = new File(selectedVideo.localPath).length();
                        if (currentLength != selectedVideo.size) {
                            final SingleButtonDialog dialog = new SingleButtonDialog(mContext);
                            dialog.setMessage("检测到文件的实际大小与剪辑时不一致，请重新选择视频");
                            dialog.setCallback(new SingleButtonDialog.ConfirmCallback()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    dialog.dismiss();
                                }
                            });
                            dialog.showDialog();

                            return false;
                        }
                    }

                    DensityUtils.hideSoftInput(richTextEditor.getTitleEdit());
                    // The draft snapshot, the captcha answer and the game permission flag go to
                    // PublishTopicHandler. success reflects only that validation passed and this
                    // call returned.
                    PublishTopicHandler.getInstance().publishWithPatch(getDraft(), patchEdit.getText().toString(), powerInfo.isGamePower());
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Runs the same validation chain as checkAndPublish, with the same toasts and statistics. When
     * every check passes it also starts a draft save, so the return value means a save request was
     * sent.
     */
    @Override
    public boolean isDraftValid()
    {
        boolean draftOK = false;

        String title = richTextEditor.getTitle();
        String detail = richTextEditor.getPlainText();

        if (title.trim().length() < 5) {
            ToastUtil.showShortToastIn(mContext, "标题不能少于5个字符");
            StatisticsManager.getInstance().sendEvent("click_publish_topic_title_word_not_enough");
        } else if (title.trim().length() > 32) {
            ToastUtil.showShortToastIn(mContext, "标题不能多于32个字符");
        } else if (!containsTagFlags(detail)) {
            int textLabelLength = "<text>".length() + "</text>".length();
            if (detail.trim().length() + textLabelLength < (5 + textLabelLength)) {
                ToastUtil.showShortToastIn(mContext, "内容不能少于5个字符");
                StatisticsManager.getInstance().sendEvent("click_publish_topic_content_word_not_enough");
            } else if (detail.trim().length() + textLabelLength > 10000) {
                ToastUtil.showShortToastIn(mContext, String.format("内容已经超出%d个字符", detail.trim().length() + textLabelLength - 10000));
            } else if (!checkCaptchaEmpty()) {  // 验证码为空时的检查
                if (checkTagSelected()) {
                    StatisticsManager.getInstance().sendEvent("click_publish_topic_not_select_tag");
                } else {
                    if (selectedVideo != null) {
                        long currentLength = new File(selectedVideo.localPath).length();
                        if (currentLength != selectedVideo.size) {
                            final SingleButtonDialog dialog = new SingleButtonDialog(mContext);
                            dialog.setMessage("检测到文件的实际大小与剪辑时不一致，请重新选择视频");
                            dialog.setCallback(new SingleButtonDialog.ConfirmCallback()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    dialog.dismiss();
                                }
                            });
                            dialog.showDialog();

                            return false;
                        }
                    }

                    DensityUtils.hideSoftInput(richTextEditor.getTitleEdit());
                    // The first save always goes through while lastDraftMd5 is empty. For example,
                    // pressing save twice without edits gives the same hash, so the second press
                    // only shows the "content unchanged" toast and sends nothing.
                    String md5String = Md5Utils.md5(JsonUtils.toJson(getDraft()));
                    if (!StringUtils.isNotEmpty(lastDraftMd5) || !lastDraftMd5.equals(md5String)) {
                        lastDraftMd5 = md5String;
                        // getDraft is called again, building a second snapshot. draftSaveTag marks
                        // the request so that onPostSave reacts only to its result.
                        SaveTopicDraftHandler.getInstance().saveDraft(getDraft(), patchEdit.getText().toString(), powerInfo.isGamePower(),
                                draftSaveTag);
                        draftOK = true;
                    } else {
                        ToastUtil.showShortToastIn(mContext, "保存失败，内容不变");
                    }

                }
            }
        }

        return draftOK;
    }

    @Override
    public boolean isDraftChanged()
    {
        // True once a draft id is held, whether from a restored draft or a successful save, until
        // a delete result for that id arrives.
        return draftId != 0;
    }

    /**
     * 帖子编辑了没有
     */
    @Override
    public boolean isDraftSaved()
    {
        // Returns true when the title or the plain body holds any non-whitespace character;
        // nothing is compared with a saved draft.
        boolean draftSaved = false;

        String title = richTextEditor.getTitle();
        String detail = richTextEditor.getPlainText();
        if (title.trim().length() > 0 || detail.trim().length() > 0) {
            draftSaved = true;
        }

        return draftSaved;
    }

    /**
     * Returns true and shows a toast listing every flag RichTextEditor.findContentFlags found in
     * the text; both validation chains stop on true.
     */
    private boolean containsTagFlags(String detail) {
        boolean flagged = false;

        List<String> flagList = RichTextEditor.findContentFlags(detail);
        if (StringUtils.isNotEmptyList(flagList)) {
            ToastUtil.showShortToastIn(mContext, "输入内容不能包含" + flagList.toString() + "标签");
            flagged = true;
        }

        return flagged;
    }

    /**
     * Applies only while the captcha layout is visible, and 0 or 1 characters count as empty. For
     * example, "a" blocks and "ab" passes.
     */
    private boolean checkCaptchaEmpty()
    {
        boolean e = false;

        if (patchLayout.getVisibility() == View.VISIBLE && patchEdit.getText().toString().length() <= 1) {
            e = true;
            ToastUtil.showShortToastIn(mContext, "验证码不能为空");
        }

        return e;
    }

    /**
     * Returns true to block when tags exist and none is chosen. An empty tag list never blocks.
     * performClick runs togglePlateSelect, which opens the tag panel if it is closed but closes it
     * if it is already open.
     */
    private boolean checkTagSelected()
    {
        boolean checked = false;

        if (tagInfos.size() > 0 && tagId <= 0) {
            checked = true;
            ToastUtil.showShortToastIn(mContext, "请在底部选择帖子标签");
            if (plateSelectArea != null) {
                plateSelectArea.performClick();
            }
        }

        return checked;
    }

    /**
     * Each method is bound to a TopicEvents message number by its annotation. Registration happens
     * in onCreate and removal in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 673)
        public void onRecRecommendTopicMaxNum(boolean success, RecommendTopicCount info)
        {
            if (success) {
                setRecommendTopicMaxNum(info.count);
                setGameAllowCount(info.appLinkCount);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9716)
        public void onRecSavePostDraftProgress(boolean progress)
        {
            // While a save is in progress, the save and publish buttons, the title field and the
            // tag area are disabled, so no second request or tag change can start.
            draftSaveButton.setEnabled(!progress);
            postIssueButton.setEnabled(!progress);
            richTextEditor.getTitleEdit().setEnabled(!progress);
            plateSelectArea.setEnabled(!progress);
        }

        @EventNotifyCenter.MessageHandler(message = 12856)
        public void onPostSave(int requestType, boolean success, String tag, TopicDraftCallbackItem info)
        {
            // Only results carrying this class's tag are handled. On success the draft id is
            // stored, the status text is set, and message 12864 is posted with the draft count. On
            // failure lastDraftMd5 is cleared so the same content can be saved again, and the
            // server message is shown when present.
            if (draftSaveTag.equals(tag)) {
                if (success && info != null) {
                    draftId = info.draftId;
                    // 保存成功后显示
                    draftStatusText.setText("已保存为草稿");
                    // 通知列表刷新
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12864, info.draftCount);
                    ToastUtil.showShortToast("草稿保存成功");
                } else {
                    lastDraftMd5 = null;
                    String msg = "草稿保存失败";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ToastUtil.showShortToast(msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12867)
        public void onRecDraftDeleteResult(boolean success, TopicDraftCallbackItem info)
        {
            // Clears draftId only when the deleted draft is the one this page holds.
            if (success && info != null) {
                if (draftId == info.draftId) {
                    draftId = 0;
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4612)
        public void recvPatchat(String patchurl)
        {
            // A captcha URL pushed by message 4612 is shown the same way as one fetched by
            // uploadPatch.
            showPatch(patchurl);
        }
    };

    private void trackImageSelect()
    {
        StatisticsManager.getInstance().sendEvent("click_publish_topic_enter_image_select_page");
    }

    private void trackEmotionClick()
    {
        StatisticsManager.getInstance().sendEvent("click_publish_topic_emotion");
    }

    private void trackEmojiSelect()
    {
        StatisticsManager.getInstance().sendEvent("click_publish_topic_select_emoji");
    }

    /**
     * With a video already chosen, it is previewed after the plugin check without statistics.
     * Otherwise the recorder opens after the check, with statistics.
     */
    private void onVideoClick()
    {
        if (selectedVideo != null) {
            checkVideoPluginAndRun(new Runnable()
            {
                @Override
                public void run()
                {
                    ActivityLauncher.openVideoPreview(getActivity(), selectedVideo.localPath);
                }
            }, false);
        } else {
            checkVideoPluginAndRun(new Runnable()
            {
                @Override
                public void run()
                {
                    openVideoRecorder();
                }
            }, true);
        }
    }


    /**
     * Resets only the video. The cover is kept, and the photo button comes back because photos and
     * video exclude each other.
     */
    private void deleteVideo()
    {
        selectedVideo = null;
        videoPreview.setImageResource(ThemeUtils.getAttrResId(mContext, R.attr.drawablePhotoAdd));
        videoDeleteButton.setVisibility(View.GONE);
        videoText.setText(R.string.click_on_add_video);

        // 添加照片按钮
        photoButton.setVisibility(View.VISIBLE);
    }

    /**
     * An existing cover opens the editor with request 548 on the edited copy if that file exists,
     * or on the original otherwise; the result later updates editedLocalPath. Without a cover, the
     * chooser opens with request 547 for a single picture.
     */
    private void onVideoCoverClick()
    {
        if (coverUnit != null) {
            // 封面编辑
            Uri inputUri;
            if (FileUtils.exists(coverUnit.editedLocalPath)) {
                inputUri = UriUtils.fileUri(new File(coverUnit.editedLocalPath));
            } else {
                inputUri = UriUtils.fileUri(new File (coverUnit.localPath));
            }

            ActivityLauncher.openPictureEditFull(getActivity(), 548, inputUri, null, false, 16f, 9f);
        } else {
            // 封面裁剪
            ActivityLauncher.openMultiPictureChooserFull(getActivity(), 547, 1, null, 1, false, false);
            trackImageSelect();
        }
    }

    private void deleteVideoCover()
    {
        coverUnit = null;
        videoCoverPreview.setImageURI(Uri.parse("res:///" + (ThemeUtils.isDayMode()
                ? R.drawable.ic_video_cover_selete_day : R.drawable.ic_video_cover_selete_night)));
        videoCoverDeleteButton.setVisibility(View.GONE);
        videoCoverText.setText(R.string.click_on_add_image);
    }

    /**
     * Flips the tag panel and its arrow icon together, so the icon always matches the panel state.
     */
    private void togglePlateSelect()
    {
        if (tagContainer.getVisibility() == View.VISIBLE) {
            plateSelectIcon.setImageResource(R.drawable.ic_plate_select_pull);
            tagContainer.setVisibility(View.GONE);
       } else {
            plateSelectIcon.setImageResource(R.drawable.ic_plate_select_retract);
            tagContainer.setVisibility(View.VISIBLE);
        }

        StatisticsManager.getInstance().sendEvent("click_publish_topic_category");
    }

    /**
     * The editor decides capacity through canAddGame, which setGameAllowCount bounds.
     */
    private void onGameClick()
    {
        if (richTextEditor.canAddGame()) {
            ActivityLauncher.openRecommendGameSearch(getActivity(), gameSearchRequestCode);
        } else {
            ToastUtil.showShortToastIn(mContext, "添加已达上限");
        }
    }

    /**
     * When the limit is reached, the toast shows the editor's current maximum formatted into the
     * string resource.
     */
    private void onTopicClick()
    {
        if (!richTextEditor.canAddLinkTopic()) {
            ToastUtil.showShortToastIn(mContext,
                    String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), richTextEditor.getLinkTopicMaxNum()));
        } else {
            ActivityLauncher.openChooseTopic(getActivity());
        }
    }

    private void onRemindClick()
    {
        // The current mention list is passed to the friend list; its selection comes back through
        // the 532 and 533 branch of onActivityResult.
        ActivityLauncher.openFriendList(getActivity(), UserManager.getInstance().getUserid(), remindUsers, null);
        StatisticsManager.getInstance().sendEvent("click_publish_topic_select_contact");
    }

    /**
     * Toggles the video panel. When the panel is closed and neither a video nor a cover exists,
     * nothing is shown; the recorder opens after the plugin check instead. The activity is checked
     * because the runnable can run later from a loader callback.
     */
    private void onVideoButtonClick()
    {
        if (videoLayout.getVisibility() == View.GONE) {
            // 已经选择视频或封面
            if (selectedVideo != null || coverUnit != null) {
                // 延时展示
                videoLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        emotionButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicEmotion));
                        photoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicCamera));
                        videoButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard));
                        bottomTab.setVisibility(View.GONE);
                        mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        videoLayout.setVisibility(View.VISIBLE);
                        photoContainer.setVisibility(View.GONE);
                        facePanel.setVisibility(View.GONE);
                        tagContainer.setVisibility(View.GONE);
                    }
                }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
            } else {
                Properties p = StatisticsManager.createProperties("record-video-entry");
                StatisticsManager.getInstance().sendProperties(p);
                checkVideoPluginAndRun(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Properties p = StatisticsManager.createProperties("local-video");
                        StatisticsManager.getInstance().sendProperties(p);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            openVideoRecorder();
                        }
                    }
                }, true);
            }
        } else {
            // When the panel closes, the keyboard is reopened 100ms later on the last focused
            // edit. The immediate hideKeyboard below runs before that reopen.
            DensityUtils.showSoftInputDelayed(richTextEditor.getLastFocusedEdit(), 100);
            resetToolIcons();
            videoLayout.setVisibility(View.GONE);
        }

        hideKeyboard();
    }

    /**
     * Toggles the emoji panel. Opening it is delayed like the other panels, and closing it brings
     * the keyboard back after 100ms.
     */
    private void onEmotionClick()
    {
        photoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicCamera));
        videoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicVideo));
        if (facePanel.getVisibility() == View.VISIBLE) {
            facePanel.setVisibility(View.GONE);
            DensityUtils.showSoftInputDelayed(richTextEditor.getLastFocusedEdit(), 100);
            resetToolIcons();
        } else { // 显示表情
            // 延时展示
            facePanel.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    bottomTab.setVisibility(View.GONE);
                    facePanel.setVisibility(View.VISIBLE);
                    emotionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard));
                    mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }

        // The other panels close immediately in both branches, so at most the emoji panel stays
        // open.
        photoContainer.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);

        hideKeyboard();
        trackEmotionClick();
    }

    private void hideKeyboard()
    {
        DensityUtils.hideSoftInput(richTextEditor.getTitleEdit());
    }

    private void onPhotoClick()
    {
        // With no photos yet, the picker opens directly instead of an empty panel. With photos,
        // the panel opens after a delay so the picked set can be edited.
        if (photoContainer.getVisibility() == View.GONE) {
            if (photoWall.getPhotoCount() <= 0) {
                photoWall.launchPicker(1);
                trackImageSelect();
            } else { // 修改已经选择的图片
                // 延时展示
                photoContainer.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        emotionButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicEmotion));
                        videoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicVideo));
                        photoButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard));
                        bottomTab.setVisibility(View.GONE);
                        mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        photoContainer.setVisibility(View.VISIBLE);
                        facePanel.setVisibility(View.GONE);
                        videoLayout.setVisibility(View.GONE);
                        tagContainer.setVisibility(View.GONE);
                    }
                }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
            }
        } else {
            DensityUtils.showSoftInputDelayed(richTextEditor.getLastFocusedEdit(), 100);
            resetToolIcons();
            photoContainer.setVisibility(View.GONE);
        }

        hideKeyboard();
    }

    /**
     * Changes visibility only. mediaLayoutParams and the toolbar icons are left as they are.
     */
    private void hideAllPanels()
    {
        photoContainer.setVisibility(View.GONE);
        facePanel.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
    }

    /**
     * Collapses everything: the keyboard, all panels and the media area, and shows the bottom tab
     * again.
     */
    private void onPackUp()
    {
        hideKeyboard();
        hideAllPanels();
        bottomTab.setVisibility(View.VISIBLE);
        mediaLayoutParams.height = 0;
    }


    private void resetToolIcons()
    {
        emotionButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicEmotion));
        photoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicCamera));
        videoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicVideo));
    }

    /**
     * Does nothing without a logged-in user. The statis flag decides whether statistics events are
     * sent.
     */
    private void checkVideoPluginAndRun(final Runnable r, final boolean statis)
    {
        LoginUserInfo userInfo = UserManager.getInstance().getLoginUserInfo();
        if (userInfo == null) {
            return;
        }
        // When the plugin address for this device's 64-bit or 32-bit ABI is empty, a built-in
        // address and checksum are written into powerInfo. If the address is still empty after
        // that, the method gives up.
        if (powerInfo != null) {
            if (VideoLibChecker.is64Bit()) {
                if (StringUtils.isEmpty(powerInfo.video64sourl)) {
                    powerInfo.video64sourl = "https://plugins.example/video-plugin-64/video-lib-64-20230215.zip";
                    powerInfo.video64somd5 = "e1959d39c3227c4475d55e12aeee4a3f";
                }
            } else {
                if (StringUtils.isEmpty(powerInfo.videosourl)) {
                    powerInfo.videosourl = "http://cdn.example/file/libs/video-lib-20190606.zip";
                    powerInfo.videosomd5 = "8dc61188b02efd506b99361dd15d5d08";
                }
            }
        }
        if (powerInfo == null || StringUtils.isEmpty(VideoLibChecker.is64Bit() ? powerInfo.video64sourl : powerInfo.videosourl)) {
            return;
        }

        int state = VideoLibLoader.getInstance().getPluginState(VideoLibChecker.is64Bit() ? powerInfo.video64sourl : powerInfo.videosourl);
        Logger.i(TAG, "video so file is valid " + state);
        VideoPluginCallback pluginListener = null;
        // When the loader reports state 2, the plugin is loaded with no dialog and no listener.
        if (state == 2) {
            loadVideoPlugin(pluginListener, statis, r);
        } else {
            // State 0 without Wi-Fi asks for confirmation about the download size first, and the
            // progress dialog appears only after the user confirms. Any other case shows the
            // progress dialog at once and then loads.
            if (state == 0 && !NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext())) {
                DialogHelper.showMessageOkCancelLabels(mContext,
                        "需要下载视频插件，需要耗费大概9M流量，是否确定下载?",
                        "确定", "取消", new DialogHelper.DialogListener()
                {
                    @Override
                    public void onCancel()
                    {
                        if (statis) {
                            Properties p = StatisticsManager.createProperties("cancel-no-wifi");
                            StatisticsManager.getInstance().sendProperties(p);
                        }
                    }

                    @Override
                    public void onConfirm()
                    {
                        final AlertDialog pluginDialog = DialogHelper.showProgressDialog(mContext, "加载视频插件中...", true, false, null);
                        loadVideoPlugin(new VideoPluginCallback()
                        {
                            @Override
                            public void onPluginLoaded(boolean succ, boolean update)
                            {
                                pluginDialog.dismiss();
                            }
                        }, statis, r);
                    }
                });
                return;
            } else {
                final AlertDialog pluginDialog = DialogHelper.showProgressDialog(mContext, "加载视频插件中...", true, false, null);
                pluginListener = new VideoPluginCallback()
                {
                    @Override
                    public void onPluginLoaded(boolean succ, boolean update)
                    {
                        pluginDialog.dismiss();
                    }
                };
            }

            loadVideoPlugin(pluginListener, statis, r);

        }
    }

    /**
     * Picks the address and checksum matching the ABI and starts the load. listener may be null
     * and is used only to dismiss the caller's dialog.
     */
    private void loadVideoPlugin(@Nullable final VideoPluginCallback listener, final boolean statis, final Runnable r)
    {
        String videosourl;
        String videosomd5;
        if (VideoLibChecker.is64Bit()) {
            videosourl = powerInfo.video64sourl;
            videosomd5 = powerInfo.video64somd5;
        } else {
            videosourl = powerInfo.videosourl;
            videosomd5 = powerInfo.videosomd5;
        }

        VideoLibLoader.getInstance().loadPlugin(videosourl, videosomd5, new VideoLibLoader.LoadCallback()
        {
            @Override
            public void onPluginLoaded(boolean succ, boolean update)
            {
                Logger.i(TAG, "2 load video plugin succ " + succ);
                if (listener != null) {
                    listener.onPluginLoaded(succ, update);
                }

                if (statis) {
                    Properties p = StatisticsManager.createProperties("record-plugin-load-end");
                    p.put("succ", succ);
                    StatisticsManager.getInstance().sendProperties(p);
                }
                // r runs only on success, followed by a restart notice when the loader reports an
                // update. On failure only a toast is shown.
                if (succ) {
                    r.run();
                    // 有更新的话，给提示
                    if (update) {
                        ToastUtil.showLongToast("视频插件已更新，需重启示例应用方可正常使用");
                    }
                } else {
                    ToastUtil.showShortToastIn(mContext, "加载视频插件失败");
                }
            }
        });
    }

    private void openVideoRecorder()
    {
        ActivityLauncher.openVideoRecord(getActivity());
    }

    /**
     * Each result block is an independent if, so a result is tested against every branch.
     * photoWall.handleActivityResult is consulted for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 520 && resultCode == 521) {
            // 接收视频
            String videoPath = data.getStringExtra("path");
            long length = data.getLongExtra("length", 0);
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            long size = data.getLongExtra("size", 0);

            // The video is adopted only if its file exists. The panel-opening block below runs
            // whenever the panel was closed, even when the file was missing.
            if (FileUtils.exists(videoPath)) {
                VideoUnit vu = new VideoUnit(videoPath, length);
                vu.size = size;
                vu.width = width;
                vu.height = height;
                selectedVideo = vu;
                showVideoPreview(selectedVideo.localPath);
                // 隐藏图片按钮
                photoButton.setVisibility(View.GONE);
                videoButton.setVisibility(View.VISIBLE);
            } else {
                ActivityLauncher.showNotice(mContext, "获取视频失败，请重试！");
            }

            if (videoLayout.getVisibility() == View.GONE) {
                emotionButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicEmotion));
                photoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicCamera));
                videoButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard));
                bottomTab.setVisibility(View.GONE);
                mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                videoLayout.setVisibility(View.VISIBLE);
                photoContainer.setVisibility(View.GONE);
                facePanel.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            }
        }

        // 图片选择结果
        if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
            emotionButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicEmotion));
            videoButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.drawableTopicVideo));
            photoButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard));
            bottomTab.setVisibility(View.GONE);
            mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            photoContainer.setVisibility(View.VISIBLE);
            facePanel.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);

            if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                photoButton.setVisibility(View.VISIBLE);

                // 已选择图片时不能选择视频
                videoButton.setVisibility(View.GONE);
            } else {
                photoButton.setVisibility(View.VISIBLE);
                if (powerInfo.isvideo == 1) {
                    videoButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // 封面选择
        if (requestCode == 547 && resultCode == Activity.RESULT_OK) {
            List<PictureUnit> photo = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
            coverUnit = photo.get(0);
            showCoverPreview(coverUnit);
        }

        // The edited cover path is kept on coverUnit only when the file exists and a cover is set,
        // so an edit result without a cover is ignored.
        if (requestCode == 548 && resultCode == 546) {
            String outputPath = data.getStringExtra("EXTRA_PARAM_PATH");
            if (FileUtils.exists(outputPath) && coverUnit != null) {
                coverUnit.editedLocalPath = outputPath;
                videoCoverPreview.setUri(UriUtils.fileUri(new File(outputPath)))
                        .setRadius(DensityUtils.dipToPx(mContext, 1))
                        .setPlaceHolderResId(R.drawable.transparent)
                        .setErrorResId(ThemeUtils.isDayMode()
                        ? R.drawable.ic_err_holder_radius_3dp : R.drawable.ic_err_holder_radius_3dp_night)
                        .loadImage();
            }
        }

        // 话题
        if (requestCode == 549 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            TopicItem topicItem = (TopicItem)bundle.getParcelable("EXTRA_CURRENT_SELECTED");
            // The voice flag is 1 when the topic has a non-empty voice value and 0 otherwise. The
            // title is wrapped by buildSpanText as span type 2, matching restored topics.
            int voiceFlag = !StringUtils.isEmpty(topicItem.getVoice()) ? 1 : 0;
            String showContent = SpEditText.buildSpanText(topicItem.getTitle(), 2);

            RecommendTopic info = new RecommendTopic(topicItem.getPostID(), voiceFlag, showContent);
            richTextEditor.addRecommendTopic(info);
        }

        // The returned users replace remindUsers entirely. A mention is added only for users the
        // editor has no mention for yet, so picking the same user again adds no duplicate.
        if (requestCode == 532 && resultCode == 533 && data != null) {
            ArrayList<UserBaseInfo> infos = data.getParcelableArrayListExtra(
                    "EXTRA_CURRENT_SELECTED");
            if (infos != null) {
                remindUsers.clear();
                remindUsers.addAll(infos);

                if (!StringUtils.isEmptyList(infos)) {
                    for (UserBaseInfo info : infos) {
                        if (richTextEditor.findRemindTopic(info.userID) == null) {
                            String showContent = SpEditText.buildSpanText(info.nick, 1);

                            richTextEditor.addRemindTopic(new RemindTopic(info.userID, showContent));
                        }
                    }
                }
            }
        }

        if (requestCode == gameSearchRequestCode && resultCode == Activity.RESULT_OK) {
            RecommendGameInfo recommendGameInfo = data.getParcelableExtra("PARAM_RECOMMEND_GAME_SEARCH_RESULT");
            richTextEditor.insertGame(recommendGameInfo);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Hides the keyboard once the view goes, so it does not linger over the next screen.
        hideKeyboard();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the add in onCreate; after this no TopicEvents message reaches the handler.
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    @Override
    public PublishTopicDraft getDraft()
    {
        // Each call builds a new draft. remindUsers, selectedVideo and coverUnit are assigned by
        // reference, so later changes to them show through any draft still held.
        PublishTopicDraft draft = new PublishTopicDraft();
        draft.draftId = draftId;
        draft.normalData = new PublishTopicDraft.Normal();
        draft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
        draft.userId = UserManager.getInstance().getUserid();
        draft.catId = catId;
        draft.tagId = tagId;
        draft.normalData.title = richTextEditor.getTitle();
        draft.normalData.richTextInfoList = richTextEditor.getRichTextInfoList();
        draft.normalData.remindUsers = remindUsers;
        draft.normalData.photos = photoWall.getPhotoList();
        draft.normalData.videoUnit = selectedVideo;
        draft.normalData.videoCoverUnit = coverUnit;

        return draft;
    }


    protected TextView selectButton;
    /**
     * Set in bindViews; togglePlateSelect swaps its image between the pull and retract drawables.
     */
    private ImageView plateSelectIcon;

    public Pair<String, String> getPatchInfo()
    {
        // With no captcha image loaded it returns a pair of nulls. Otherwise it returns the image
        // URI string and the typed answer.
        Uri uri = patchImage.getUri();
        if (uri == null || StringUtils.isEmpty(uri.toString())) {
            return new Pair<>(null, null);
        } else {
            return new Pair<>(uri.toString(), patchEdit.getText().toString());
        }
    }

    @Override
    public void onFaceSelected(FacePanelItem faceItem)
    {
        if ("[删除]".equals(faceItem.text)) {
            // 点击删除表情图标
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            SpEditText lastEdit = (SpEditText) richTextEditor.getLastFocusedEdit();
            // The delete face first tries to remove a whole special span. Only when there is none
            // does a synthetic DEL key remove a single character.
            boolean isDeleteSpData = lastEdit.deleteSpData();
            if (!isDeleteSpData) {
                richTextEditor.getLastFocusedEdit().onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
            }
        } else {
            // The limit counts emoji across the whole plain text plus the new face. For example,
            // with 15 already present the count becomes 16, so a toast is shown and nothing is
            // inserted.
            String text = richTextEditor.getPlainText() + faceItem.text;
            int expressCount = EmojiParser.getInstance().countEmoji(text);
            Logger.d("[Emoji Click]", faceItem.text);

            if (expressCount <= 15) {
                trackEmojiSelect();

                SpEditText curEditText = (SpEditText) richTextEditor.getLastFocusedEdit();
                // The face is inserted only when the body has focus. When the title is focused,
                // nothing is inserted even though the selection event was already sent.
                if (!richTextEditor.isTitleFocused()) {
                    curEditText.insertSpan(faceItem.text, false, 0, null);
                }
            } else {
                ToastUtil.showShortToastIn(mContext, "一次最多发送15个表情噢～");
            }
        }
    }

    /**
     * 视频插件是否已加载完成的回调
     */
    private interface VideoPluginCallback
    {
        void onPluginLoaded(boolean succ, boolean update);
    }
}
