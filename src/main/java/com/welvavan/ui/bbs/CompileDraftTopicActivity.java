/*
 * Loads a saved post draft, shows it in one of two editing layouts, and lets the user save it
 * again or publish it. If no draft came back from saved state, onCreate requests the draft detail
 * by id. The reply handler binds the draft into the views and then requests posting power; a
 * successful power reply reveals the content. Builder methods read the views back into a
 * PublishTopicDraft for the save and publish handlers, while collectDraftFromViews writes them
 * into the draft bean for instance-state saving. The draft's postType selects the app form (2),
 * the hybrid editor with games and linked posts (1 or 4), or the normal text, picture and video
 * post. The emoji, photo, video, tag and language panels share mediaLayoutParams and the bottom
 * toolbar, and opening one panel hides the others.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.PostDraftDetailBean;
import com.welvavan.data.topic.PostDraftDetailInfo;
import com.welvavan.data.topic.PublishTopicDraft;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichItem;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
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
import com.welvavan.framework.base.widget.roundedImageView.RoundedDrawable;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.SaveTopicDraftHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.AppScreenshotAdapter;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.SoftKeyboardObserver;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.video.VideoLibLoader;
import com.welvavan.video.utils.VideoLibChecker;
import com.welvavan.widget.SingleChoiceGroup;
import com.welvavan.widget.dialog.message.SingleButtonDialog;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photoView.preview.span.StyledText.SpanBuilder;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑帖子草稿
 */
public class CompileDraftTopicActivity extends HTBaseLoadingActivity
        implements View.OnClickListener, View.OnTouchListener, TagAdapter.TagSelectListener,
        FacePanelView.FaceSelectListener {

    /**
     * Log tag for the logger calls in this activity, which covers URL parsing errors and plugin
     * state.
     */
    private static final String TAG = "CompileDraftTopicActivity";

    /**
     * 当前选择结果
     */
    public static final String EXTRA_CURRENT_SELECTED_KEY = "EXTRA_CURRENT_SELECTED";
    /**
     * 发帖权限信息
     */
    private static final String CREATE_POWER_INFO_KEY = "PARAM_CREATE_POWER_INFO";
    /**
     * 要编辑的草稿
     */
    public static final String TOPIC_KEY = "PARA_TOPIC";

    /**
     * 草稿id
     */
    public static final String DRAFT_DETAIL_ID_KEY = "DRAFT_DETAIL_ID";

    /**
     * 最后获得焦点的 edit index
     */
    public static final String FOCUS_INDEX_KEY = "EDIT_MODE_LAST_FOCUS_INDEX";

    /**
     * 最后获得焦点的光标位置
     */
    public static final String FOCUS_POSITION_KEY = "EDIT_MODE_LAST_FOCUS_POSITION";

    /**
     * 链接匹配
     */
    private static final String LINK_PATTERN =
            "(http://|ftp://|https://|www|bbs)[^一-龥\\s]*?[^一-龥\\s\\[\uD83C\uDC00-\uD83C\uDFFF\uD83D\uDC00-\uD83D\uDFFF\u2600-\u27FF]*";

    /**
     * 提交成功
     */
    public static final int RESULT_PUBLISHED = 4625;

    /**
     * 编辑成功
     */
    public static final int RESULT_EDITED = 290;

    /**
     * 最小截图数量
     */
    private static final int MIN_SCREENSHOTS = 4;

    /**
     * 提示区域
     */
    protected LinearLayout tipContainer;

    /**
     * Shows the running content length as "count / 10000". The text length listener rebuilds it,
     * colouring the count red once the wrapped length passes MAX_CONTENT_LENGTH.
     */
    protected TextView hintText;

    /**
     * 图片添加区域
     */
    protected LinearLayout photoContainer; // 选择照片面板
    /**
     * Reports each tapped emoji to onFaceSelected. Hidden whenever another panel opens or the
     * editor is touched.
     */
    protected ThemedFacePanelView facePanel; // 表情面板
    /**
     * Toolbar toggles. While its panel is open, photoIcon, emotionIcon or videoIcon shows a
     * keyboard image, and resetMediaIcons restores the themed images.
     */
    protected ImageView photoIcon, emotionIcon, remindIcon;
    /**
     * Picture grid for normal posts. Its photos go into normalData.photos, and it is rebuilt from
     * draftInfo.getImages() when the draft has no video.
     */
    protected PhotoWall2 photoWall;

    /**
     * 标签选择
     */
    protected TextView tagSelectText;
    /**
     * Tag grid inside tagContext. Its adapter is refilled with tags each time the tag or plate
     * panel is toggled.
     */
    protected GridViewNotScroll tagGrid;
    /**
     * Calls onTagSelected when a tag is tapped, and is preselected with the draft's tagId in
     * populateViews.
     */
    protected TagAdapter tagAdapter;
    /**
     * Linked posts in the draft. Entries are added from the topic chooser result (request 549) and
     * removed when their type-2 span is deleted. Its size is compared with recommendTopicLimit
     * before another chooser opens.
     */
    private List<RecommendTopic> recommendTopics;
    /**
     * Users to notify. The friend-list result (532/533) replaces the whole list, and deleting a
     * type-1 span removes the matching user.
     */
    private List<UserBaseInfo> remindUsers;

    /**
     * 帖子类型
     */
    protected View appTopicView; // 应用帖子
    /**
     * Shown for every postType except 2; appTopicView is shown for 2. applyPostTypeLayout switches
     * between them.
     */
    protected View normalTopicView; // 普通帖子
    /**
     * Toolbar rows: normalSelector for text posts, appSelector for the app form. The normal row is
     * made INVISIBLE rather than GONE, so it keeps its space.
     */
    protected LinearLayout normalSelector;
    protected LinearLayout appSelector;
    /**
     * App form fields. Each one gets an EditTextColorWatcher, a click listener and a touch
     * listener that closes the tag and language panels.
     */
    protected EditText appTitleEdit, appVersionEdit, appSizeEdit, appSystemEdit, appLinkEdit;
    /**
     * App introduction. Besides text it holds type-2 spans for linked posts; buildAppDraft turns
     * their start and end offsets into recommendTopicLocations.
     */
    protected SpEditText introEdit;
    /**
     * Shows the app logo, or a themed add-picture image when appLogoUnit is null. Tapping it opens
     * a one-picture chooser with request 536.
     */
    protected PipelineView appLogoView;
    /**
     * Horizontal list backed by screenshotAdapter.
     */
    protected HListView screenshotList;
    protected TextView pictureSizeTip;
    /**
     * Shows how many measured characters of the introduction are left, but only once more than
     * TIP_THRESHOLD have been typed.
     */
    protected PreOrPostfixTextView introWordCount;
    /**
     * Toggles languageChoice and shows the chosen language text after a pick.
     */
    protected Button languageButton;
    /**
     * Shows the selected tag name for app posts. It is visible only when the draft's category has
     * tags.
     */
    protected Button appSelectButton;
    /**
     * Panel holding the three language radio buttons.
     */
    protected LinearLayout languageChoice;
    /**
     * Title plus rich content editor used for every post type except 2. It holds text blocks,
     * pictures, games, and linked-post and remind spans.
     */
    protected RichTextEditor hybridEditor;
    protected LinearLayout remindContainer;
    /**
     * Panel that hosts tagGrid. Several actions hide it so that it never stays open over another
     * panel.
     */
    protected RelativeLayout tagContext;
    /**
     * Extra toolbar icons. topicResourceIcon is enabled only while introEdit has focus, and
     * packUpIcon closes every panel.
     */
    protected ImageView videoIcon, gameIcon, topicIcon, topicResourceIcon, packUpIcon; // 收起
    /**
     * MD5 of the JSON of the last draft sent for saving. saveDraft refuses a save whose hash
     * matches. It starts null, so the first save is never refused this way.
     */
    private String lastSubmitMd5;
    /**
     * Posting power from the 648 reply or from saved state. Content is shown only once it is set.
     * submitPost and saveDraft for text posts read isGamePower from it, and the video plugin code
     * reads plugin addresses from it.
     */
    private CreatePowerInfo powerInfo; // 发帖权限信息

    /**
     * 语言
     */
    protected RadioButton chineseRadio, englishRadio, otherRadio;
    /**
     * Keeps one of chinese, english and other checked. getCheckedButton stays null until the user
     * picks one or selectByText finds the draft's language.
     */
    protected SingleChoiceGroup languageGroup;
    /**
     * Holds the app screenshots, capped at 8 in initEditorAndScreenshots. validateAppForm requires
     * 4 to 8 of them.
     */
    protected AppScreenshotAdapter screenshotAdapter;

    /**
     * Tapping it toggles the tag panel for text posts. It is visible only when tags is non-empty.
     */
    protected View plateContainer; // 版块
    /**
     * mediaContainer is the area under the toolbar whose height mediaLayoutParams controls.
     * selectorContainer's height feeds the keyboard-height calculation.
     */
    protected View mediaContainer, selectorContainer; // 输入区域容器
    /**
     * Bottom bar with save and publish. Panels hide it while open, and packUpPanels shows it
     * again.
     */
    protected View bottomTab; // 底部工具栏
    /**
     * Save and publish buttons. They are disabled while a draft save reports progress.
     */
    protected TextView saveDraftText, postIssueText; // 保存与发布
    /**
     * Arrow on the plate row. It flips between pull and retract images as the tag panel toggles.
     */
    protected ImageView plateSelectIcon; // 版块选择

    /**
     * 视频相关
     */
    protected RelativeLayout videoContainer;
    protected PaintView videoPreview; // 视频预览图
    protected ImageView videoDeleteIcon; // 删除视频
    protected TextView videoHint;
    protected PaintView coverPreview; // 视频封面预览
    protected ImageView coverDeleteIcon; // 删除封面
    protected TextView coverHint; // 视频封面增加提示
    /**
     * Chosen app logo. Null means no logo, which validateAppForm rejects. A local logo must be at
     * least 124 by 124 pixels, read by loadPictureSize.
     */
    protected PictureUnit appLogoUnit; // logo

    /**
     * 要编辑的草稿
     */
    private PostDraftDetailInfo draftInfo;
    /**
     * 草稿中的视频
     */
    private VideoInfo videoInfo;
    // 当前视频
    private VideoUnit videoUnit;
    // 视频封面
    private PictureUnit coverUnit;

    /**
     * Alias of this for the anonymous listeners and handlers.
     */
    private CompileDraftTopicActivity self;
    /**
     * Layout params of mediaContainer, read once in findViews. A height of 0 collapses the area,
     * WRAP_CONTENT fits an open panel, and the keyboard listener sets a computed height. The
     * keyboard listener applies the object with setLayoutParams.
     */
    private ViewGroup.LayoutParams mediaLayoutParams;

    /**
     * 网路请求标志
     */
    private final String requestTag = System.currentTimeMillis() + "CompileDraftTopicActivity";

    /**
     * 标签与版块
     */
    protected long tagId = 0;
    /**
     * Category of the draft, copied from draftInfo and sent as catId in every built draft.
     */
    private long categoryId = 0;
    /**
     * 草稿id
     */
    private int draftId = 0;

    /**
     * 标签
     */
    protected ArrayList<TagInfo> tags = null;

    /**
     * 内容最多10000个字符
     */
    protected final int MAX_CONTENT_LENGTH = 10000;

    /**
     * 应用介绍最多1800个字
     */
    protected final int MAX_INTRO_LENGTH = 1800;

    /**
     * 提示阈值
     */
    protected final int TIP_THRESHOLD = 10;

    /**
     * 当前已经插入的图片数量
     */
    protected int imageCount = 0;
    /**
     * Picture chooser cursor. It starts at 0 and is passed unchanged to the photo wall and chooser
     * launches.
     */
    protected int pictureCursor = 0;

    /**
     * 图文混排，最多可以添加的微帖数量
     */
    protected int recommendTopicLimit = 5;
    /**
     * Index of the editor block that had focus, restored from saved state. -1 means there is
     * nothing to restore, and populateViews skips refocusing.
     */
    private int lastFocusIndex = -1;
    /**
     * Cursor offset inside that block. It is applied only if the block's text is at least this
     * long, so a shorter text keeps its default cursor.
     */
    private int lastFocusPosition = -1;

    /**
     * Dispatches topic events registered in onCreate. Each annotated method receives the event
     * with the matching message number.
     */
    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Reply to requestPostDraftDetail. On success the draft is bound to the views before
        // posting power is requested for its category. A failed reply or an empty draft shows the
        // error state.
        @EventNotifyCenter.MessageHandler(message = 12868)
        public void onRecDetailResult(boolean succ, PostDraftDetailBean info) {
            if (succ && info.draft != null) {
                draftInfo = info.draft;
                bindDraftFields();
                TopicRequestManager.getInstance()
                        .requestCreatePower(draftInfo.getCategoryID(), requestTag, 1, false, null);
            } else {
                showError();
            }
        }

        // Posting power reply. Replies with a different tag are ignored, so only requests carrying
        // this activity's requestTag count. A failure shows the error state and toasts the server
        // message, or a generic connect error if info is null.
        @EventNotifyCenter.MessageHandler(message = 648)
        public void onRecvConf(CreatePowerInfo info, String tag, boolean next, Object clickitem) {
            if (requestTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    powerInfo = info;
                    showContent();
                } else {
                    showError();
                    String errMsg = getString(R.string.connect_error_line_one);
                    if (info != null) {
                        errMsg = info.msg;
                    }
                    ToastUtil.showShortToastIn(self, errMsg);
                }
            }
        }

        // Reply to a draft update. keepEditor 202 shows the message in a dialog and keeps the
        // editor open. Any other success shows the message and finishes with RESULT_EDITED. A
        // failure only notifies the user.
        @EventNotifyCenter.MessageHandler(message = 12865)
        public void onRecUpdateResult(boolean succ, SimpleBaseInfo info) {
            if (succ && info != null) {
                if (info.keepEditor == 202) {
                    showMessageDialog(info.msg);
                } else {
                    ActivityLauncher.showError(self, info.msg);
                    self.setResult(RESULT_EDITED);
                    self.finish();
                }
            } else {
                ActivityLauncher.showNotice(self, "修改失败，请重试！");
            }
        }

        // Sets the limits for linked posts and linked games. recommendTopicLimit gates the topic
        // choosers, and the editor enforces both counts.
        @EventNotifyCenter.MessageHandler(message = 673)
        public void onRecRecommendTopicMaxNum(boolean succ, RecommendTopicCount info) {
            if (succ) {
                recommendTopicLimit = info.count;
                hybridEditor.setLinkTopicMaxNum(info.count);
                hybridEditor.setGameAllowCount(info.appLinkCount);
            }
        }

        // Save progress. While isShow is true, back, save, publish, the title and the plate row
        // are disabled and the loading overlay shows. false re-enables them all.
        @EventNotifyCenter.MessageHandler(message = 9716)
        public void onRecSavePostDraftProgress(boolean isShow) {
            backButton.setEnabled(!isShow);
            saveDraftText.setEnabled(!isShow);
            postIssueText.setEnabled(!isShow);
            hybridEditor.getTitleEdit().setEnabled(!isShow);
            plateContainer.setEnabled(!isShow);
            self.setProgressText("正在保存草稿中..");
            self.setLoadingVisible(isShow);
        }
    };

    /**
     * The order matters. The handler is registered before any request so replies reach it, views
     * are found before listeners are bound, and initDraftRequests runs last because it may bind
     * draft fields into views that must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        self = this;
        setContentView(R.layout.activity_compile_draft_topic);
        if (savedInstanceState != null) {
            // The draft id is read from the intent in both branches; the value saved under
            // DRAFT_DETAIL_ID_KEY is not read back here.
            draftId = getIntent().getIntExtra(DRAFT_DETAIL_ID_KEY, 0);
            // A restored draft and power info let initDraftRequests skip one or both network
            // requests.
            draftInfo = savedInstanceState.getParcelable(TOPIC_KEY);
            powerInfo = savedInstanceState.getParcelable(CREATE_POWER_INFO_KEY);
            lastFocusIndex = savedInstanceState.getInt(FOCUS_INDEX_KEY, -1);
            lastFocusPosition = savedInstanceState.getInt(FOCUS_POSITION_KEY, -1);
        } else {
            draftId = getIntent().getIntExtra(DRAFT_DETAIL_ID_KEY, 0);
        }

        setupTitleBar();
        findViews();
        // The loading state stays until the power reply calls showContent or a failure calls
        // showError.
        showLoading();
        bindClickListeners();
        initEditorAndScreenshots();
        setupKeyboardListener();
        initDraftRequests();
    }

    /**
     * Copies the views into draftInfo first, so a restored activity rebuilds from the edited
     * content instead of the original draft. Focus is saved only for non-app posts, since the app
     * form does not use hybridEditor.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (draftInfo != null) {
            collectDraftFromViews();
        }
        if (draftInfo != null && draftInfo.postType != 2) {
            outState.putInt(FOCUS_INDEX_KEY, hybridEditor.getFocusedIndex());
            outState.putInt(FOCUS_POSITION_KEY, hybridEditor.getCursorPosition());
        }
        outState.putInt(DRAFT_DETAIL_ID_KEY, draftId);
        outState.putParcelable(CREATE_POWER_INFO_KEY, powerInfo);
        outState.putParcelable(TOPIC_KEY, draftInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves recently used emojis and unregisters the handler, so replies that arrive after
     * destruction are not delivered to this activity.
     */
    @Override
    protected void onDestroy() {
        // 保存最近使用表情
        FacePanelData.getInstance().saveRecentEmotionToSharedPref();
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    /**
     * Checks each result against several independent request code and result code pairs. Only one
     * block below is skipped: the else branch runs whenever the result is not the remind result
     * (532/533).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 录制视频
        if (requestCode == 520 && resultCode == 521) {
            // Video recording result. A valid path becomes videoUnit with its length, size and
            // dimensions. The stored size is later compared with the file on disk by
            // validateTextPost. Picture input is hidden while a video is set.
            String path = data.getStringExtra("path");
            long length = data.getLongExtra("length", 0);
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            long size = data.getLongExtra("size", 0);
            if (FileUtils.isFilePathValid(path)) {
                videoUnit = new VideoUnit(path, length);
                videoUnit.size = size;
                videoUnit.width = width;
                videoUnit.height = height;
                showVideoPreview(videoUnit.localPath);
                photoIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                ActivityLauncher.showNotice(this, "获取视频失败，请重试！");
            }
            // Opens the video panel if it is closed, swaps the video icon for the keyboard image
            // and closes the other panels.
            if (videoContainer.getVisibility() == View.GONE) {
                emotionIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicEmotion));
                photoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicCamera));
                videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard));
                bottomTab.setVisibility(View.GONE);
                mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                photoContainer.setVisibility(View.GONE);
                facePanel.setVisibility(View.GONE);
                tagContext.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
            }
        }

        // 选择视频封面
        if (requestCode == 547 && resultCode == RESULT_OK) {
            // Cover chooser result (request 547, opened from onCoverClick with a maximum of one).
            // The first picture becomes the cover.
            List<PictureUnit> photo = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED_KEY);
            coverUnit = photo.get(0);
            showCoverPreview(coverUnit);
        }

        // 编辑视频封面
        if (requestCode == 548 && resultCode == 546) {
            // Cover editor result (request 548). The edited file replaces the cover image. The
            // cover fid and the video's imgCoverFid are cleared, so no earlier uploaded cover id
            // stays next to the edited file.
            String outputPath = data.getStringExtra("EXTRA_PARAM_PATH");
            if (FileUtils.isFilePathValid(outputPath) && coverUnit != null) {
                if (videoUnit != null && StringUtils.isNotBlank(videoUnit.imgCoverFid)) {
                    videoUnit.imgCoverFid = null;
                }
                coverUnit.fid = null;
                coverUnit.editedLocalPath = outputPath;
                coverPreview.setUri(UriUtils.fileUri(new File(outputPath)))
                        .setRadius(DensityUtils.dpToPx(this, 1))
                        .setPlaceHolderResId(R.drawable.transparent)
                        .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_err_holder_radius_3dp
                                : R.drawable.ic_err_holder_radius_3dp_night)
                        .loadImage();
            }
        }

        // @提醒用户
        if (requestCode == 532 && resultCode == 533) {
            // Friend-list result. remindUsers is replaced with the selection. Remind spans are
            // added only for users the editor does not already hold, so reselecting someone does
            // not duplicate their span.
            if (data != null) {
                if (data.<UserBaseInfo>getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED_KEY) != null) {
                    ArrayList<UserBaseInfo> infos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED_KEY);
                    remindUsers.clear();
                    remindUsers.addAll(infos);
                    for (UserBaseInfo info : infos) {
                        if (hybridEditor.findRemindTopic(info.userID) == null) {
                            String showContent = SpEditText.buildSpanText(info.nick, 1);
                            hybridEditor.addRemindTopic(new RemindTopic(info.userID, showContent));
                        }
                    }
                }
            }
        } else {
            // 选择图片
            if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
                // Any result the photo wall accepts opens the photo panel. When the wall has
                // photos the video icon is hidden, which keeps photos and video apart in normal
                // posts.
                emotionIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicEmotion));
                videoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicVideo));
                photoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard));
                mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomTab.setVisibility(View.GONE);
                photoContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                facePanel.setVisibility(View.GONE);
                tagContext.setVisibility(View.GONE);
                if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                    photoIcon.setVisibility(View.VISIBLE);
                    videoIcon.setVisibility(View.GONE);
                } else {
                    photoIcon.setVisibility(View.VISIBLE);
                }
            }
            // The rich editor also sees every result that reaches this branch, whether or not the
            // photo wall consumed it.
            hybridEditor.handleActivityResult(requestCode, resultCode, data);

            // 多图选择
            if (requestCode == 534 && resultCode == RESULT_OK) {
                // Multi-picture result (request 534 from onPhotoClick). Pictures not yet in the
                // editor are inserted and counted in imageCount, which lowers the next chooser
                // limit of 9 - imageCount. Pictures already present are refreshed only if they
                // have an edited local file.
                List<PictureUnit> photos =
                        data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED_KEY);
                for (int i = 0; i < StringUtils.sizeOf(photos); i++) {
                    PictureUnit unit = photos.get(i);
                    // 新增的图片直接插入
                    if (!hybridEditor.getValidPictures().contains(unit)) {
                        hybridEditor.insertPicture(unit);
                        imageCount++;
                    } else if (FileUtils.isFilePathValid(unit.editedLocalPath)) {// 更新已经有的本地图片
                        hybridEditor.refreshEditedPicture(unit);
                    }
                }
            }

            // app logo
            if (requestCode == 536 && resultCode == RESULT_OK) {
                // Logo result (request 536). A list with more than one picture is ignored. Exactly
                // one sets the logo and reads its size for the 124 pixel check. An empty list
                // clears the logo and restores the add-picture image.
                List<PictureUnit> photos =
                        data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED_KEY);
                if (StringUtils.sizeOf(photos) <= 1) {
                    if (StringUtils.sizeOf(photos) == 1) { // 选择图片
                        appLogoUnit = photos.get(0);
                        loadPictureSize(appLogoUnit);
                        appLogoView.setSource(UriUtils.fileUri(new File(appLogoUnit.localPath)), Config.defaultConfig(),
                                null);
                    } else { // 未选择
                        appLogoUnit = null;
                        appLogoView.setImageDrawable(
                                ThemeUtils.getThemeDrawable(self, R.attr.publish_topic_add_picture));
                    }
                }
            }

            // screenshots
            if (requestCode == 537 && resultCode == RESULT_OK) {
                // Screenshot result (request 537). The returned list replaces the adapter's data
                // outright instead of being appended.
                List<PictureUnit> photos =
                        data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED_KEY);
                screenshotAdapter.setData(photos);
            }

            // 推荐话题
            if (requestCode == 549 && resultCode == RESULT_OK) {
                // Linked-post result (request 549). isVideoTopic is 1 when the topic has a
                // non-blank voice field. The title becomes a type-2 span, placed in introEdit for
                // app posts and in the rich editor otherwise.
                TopicItem topicItem = ((TopicItem) data.getExtras()
                        .getParcelable(EXTRA_CURRENT_SELECTED_KEY));
                int isVideoTopic = StringUtils.isBlank(topicItem.getVoice()) ? 0 : 1;
                String showContent = SpEditText.buildSpanText(topicItem.getTitle(), 2);
                RecommendTopic info = new RecommendTopic(topicItem.getPostID(), isVideoTopic, showContent);
                recommendTopics.add(info);
                if (2 == draftInfo.postType) {
                    introEdit.insertSpan(showContent, true, false, 2,
                            new ForegroundColorSpan(0xFF0083CD), info.postID);
                } else {
                    hybridEditor.addRecommendTopic(info);
                }
            }

            // 添加游戏
            if (requestCode == 4 && resultCode == RESULT_OK) {
                // Game search result (request 4, opened by onGameClick) goes into the editor.
                RecommendGameInfo recommendGameInfo = data
                        .getParcelableExtra("PARAM_RECOMMEND_GAME_SEARCH_RESULT");
                hybridEditor.insertGame(recommendGameInfo);
            }
        }
    }

    /**
     * The delete item acts as backspace. It first tries to remove a whole special span, and sends
     * a DEL key only when no span was removed. Any other emoji is counted together with the
     * editor's plain text and is inserted only if the total stays at 15 or fewer. For example, 15
     * existing emojis plus one more gives 16, which is rejected.
     */
    @Override
    public void onFaceSelected(FacePanelItem faceItem) {
        if ("[删除]".equals(faceItem.text)) { // 删除表情
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            // The last focused edit is cast to SpEditText, so every block the editor hands back
            // here must be one.
            boolean isDeleteSpData = ((SpEditText) hybridEditor.getLastFocusedEdit()).deleteSpData();
            if (!isDeleteSpData) {
                hybridEditor.getLastFocusedEdit().onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
            }
        } else {
            // 获取原字符串
            String text = hybridEditor.getPlainText() + faceItem.text;
            int expressCount = EmojiParser.getInstance().countEmoji(text);

            com.welvavan.logger.Logger.d("[Emoji Click]", faceItem.text);

            if (expressCount <= 15) {
                SpEditText curEditText = (SpEditText) hybridEditor.getLastFocusedEdit();
                // Emojis are not inserted while the title has focus; the tap is dropped without a
                // message.
                if (!hybridEditor.isTitleFocused()) {
                    curEditText.insertSpan(faceItem.text, false, 0, null);
                }
            } else {
                ActivityLauncher.showMessage(this, "一次最多发送15个表情噢～");
            }
        }
    }

    /**
     * Records the picked tag and shows its name on both the plate text and the app button,
     * switching the button to the filled style. setBackground exists from API 16, but it is used
     * only above JELLY_BEAN; older versions use the deprecated setter.
     */
    @Override
    public void onTagSelected(long id, String name) {
        tagSelectText.setText(name);
        appSelectButton.setText(name);
        tagId = id;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            appSelectButton.setBackground(ThemeUtils.getThemeDrawable(self, R.attr.drawableRoundRectButton));
        } else {
            appSelectButton.setBackgroundDrawable(ThemeUtils.getThemeDrawable(self, R.attr.drawableRoundRectButton));
        }
        appSelectButton.setTextColor(ThemeUtils.getColor(this, R.attr.textColorThinWhite));
    }

    /**
     * 初始化标题栏
     */
    private void setupTitleBar() {
        setTitleText("编辑草稿");
        // Hides the base activity's body and download layout, since this screen uses its own
        // layout.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setFilterVisible(false);
    }

    /**
     * 缓存View引用
     */
    private void findViews() {
        hybridEditor = (RichTextEditor) findViewById(R.id.hybrid_edit);
        tipContainer = (LinearLayout) findViewById(R.id.ll_tip_container);
        hintText = (TextView) findViewById(R.id.hint_text);

        photoContainer = (LinearLayout) findViewById(R.id.ly_photo_ctx);
        remindContainer = (LinearLayout) findViewById(R.id.ly_remind);
        facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
        photoIcon = (ImageView) findViewById(R.id.img_photo);
        emotionIcon = (ImageView) findViewById(R.id.img_emotion);
        videoIcon = (ImageView) findViewById(R.id.img_video);
        remindIcon = (ImageView) findViewById(R.id.img_remind);
        gameIcon = (ImageView) findViewById(R.id.img_game);
        topicIcon = (ImageView) findViewById(R.id.img_topic);
        packUpIcon = (ImageView) findViewById(R.id.img_pack_up);
        topicResourceIcon = (ImageView) findViewById(R.id.img_topic_resource);
        photoWall = (PhotoWall2) findViewById(R.id.photowall2);

        tagContext = (RelativeLayout) findViewById(R.id.rl_tag_ctx);
        tagGrid = (GridViewNotScroll) findViewById(R.id.grid_tag);
        tagSelectText = (TextView) findViewById(R.id.btn_select);

        plateContainer = findViewById(R.id.ll_plate_subarea_container);

        normalTopicView = findViewById(R.id.rly_normal_topic_view);
        appTopicView = findViewById(R.id.scroll_app_topic_view);

        normalSelector = (LinearLayout) findViewById(R.id.ll_normal_selector);
        appSelector = (LinearLayout) findViewById(R.id.ly_app_selector);

        appTitleEdit = (EditText) findViewById(R.id.edt_app_title);
        appVersionEdit = (EditText) findViewById(R.id.edt_app_version);
        appSizeEdit = (EditText) findViewById(R.id.edt_app_size);
        appSystemEdit = (EditText) findViewById(R.id.edt_app_system);
        appLinkEdit = (EditText) findViewById(R.id.edt_app_link);
        appLogoView = (PipelineView) findViewById(R.id.img_app_logo);
        screenshotList = (HListView) findViewById(R.id.hlv_screenshot);
        pictureSizeTip = (TextView) findViewById(R.id.tv_picture_size_legality);
        introEdit = (SpEditText) findViewById(R.id.edt_app_introduce);
        introWordCount = (PreOrPostfixTextView) findViewById(R.id.tv_app_introduce_left_word_count);
        languageButton = (Button) findViewById(R.id.btn_app_language);
        appSelectButton = (Button) findViewById(R.id.btn_app_select);
        languageChoice = (LinearLayout) findViewById(R.id.ll_app_language_choice);
        chineseRadio = (RadioButton) findViewById(R.id.rb_language_chines);
        englishRadio = (RadioButton) findViewById(R.id.rb_language_english);
        otherRadio = (RadioButton) findViewById(R.id.rb_language_other);

        mediaContainer = findViewById(R.id.ly_media);
        selectorContainer = findViewById(R.id.rly_selector);
        bottomTab = findViewById(R.id.ll_bottom_tab);
        saveDraftText = (TextView) findViewById(R.id.tv_draft_save);
        postIssueText = (TextView) findViewById(R.id.tv_post_issue);
        plateSelectIcon = (ImageView) findViewById(R.id.iv_plate_select);

        // 视频
        videoContainer = (RelativeLayout) findViewById(R.id.rly_video);
        videoPreview = (PaintView) findViewById(R.id.iv_video);
        videoDeleteIcon = (ImageView) findViewById(R.id.iv_video_delete);
        videoHint = (TextView) findViewById(R.id.tv_video);
        coverPreview = (PaintView) findViewById(R.id.iv_video_cover);
        coverDeleteIcon = (ImageView) findViewById(R.id.iv_video_cover_delete);
        coverHint = (TextView) findViewById(R.id.tv_video_cover);

        // 语言切换
        languageGroup = new SingleChoiceGroup(new SingleChoiceGroup.OnChoiceListener() {
            @Override
            public void onChoiceChanged(View view) {
                // Shows the checked radio's label on the language button and switches the button
                // from its red error style to the filled style.
                languageButton.setText(((RadioButton) languageGroup.getCheckedButton()).getText().toString());
                languageButton.setBackgroundDrawable(
                        ThemeUtils.getThemeDrawable(self, R.attr.drawableRoundRectButton));
                languageButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));
            }
        });

        // Created here so that bindClickListeners can attach its select listener and
        // initPhotoWallAndTags can set it on the grid.
        tagAdapter = new TagAdapter<>(this);

        // Collapses the media area at start. Later changes go through this same params object.
        mediaLayoutParams = mediaContainer.getLayoutParams();
        mediaLayoutParams.height = 0;
    }

    /**
     * 为View绑定点击监听器
     */
    private void bindClickListeners() {

        // Editor listeners are bound first. The listeners below cover the toolbar, the buttons and
        // the app form.
        bindEditorListeners();

        // icon
        photoIcon.setOnClickListener(this);
        emotionIcon.setOnClickListener(this);
        remindIcon.setOnClickListener(this);
        topicIcon.setOnClickListener(this);
        topicResourceIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        gameIcon.setOnClickListener(this);

        // 发布
        saveDraftText.setOnClickListener(this);
        postIssueText.setOnClickListener(this);

        // 版块
        plateContainer.setOnClickListener(this);

        // 视频预览
        videoPreview.setOnClickListener(this);
        videoDeleteIcon.setOnClickListener(this);
        packUpIcon.setOnClickListener(this);

        // 封面
        coverDeleteIcon.setOnClickListener(this);
        coverPreview.setOnClickListener(this);
        facePanel.setFaceSelectListener(this);

        tagAdapter.setSelectListener(this);

        // 图片选择
        photoWall.setActionListener(new PhotoWall2.PhotoActionListener() {
            @Override
            public void onPhotoClick(PictureUnit unit, int position) {
                // 照片编辑
                photoWall.updatePhoto(unit, position);
            }

            @Override
            public void onAddClick() {
                // 照片选择
                photoWall.launchPicker(pictureCursor);
            }
        });

        // box
        appTitleEdit.setOnTouchListener(this);
        appVersionEdit.setOnTouchListener(this);
        appSizeEdit.setOnTouchListener(this);
        appSystemEdit.setOnTouchListener(this);
        appLinkEdit.setOnTouchListener(this);
        introEdit.setOnTouchListener(this);

        // Touch on an app field closes the tag and language panels. onTouch returns false, so
        // focus and cursor handling continue as normal.
        appVersionEdit.setOnClickListener(this);
        appTitleEdit.setOnClickListener(this);
        appSizeEdit.setOnClickListener(this);
        appSystemEdit.setOnClickListener(this);
        appLinkEdit.setOnClickListener(this);
        introEdit.setOnClickListener(this);

        appSelectButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        appLogoView.setOnClickListener(this);

        // appName watcher
        appTitleEdit.addTextChangedListener(new EditTextColorWatcher(appTitleEdit));

        // appVersion watcher
        appVersionEdit.addTextChangedListener(new EditTextColorWatcher(appVersionEdit));

        // appSize watcher
        appSizeEdit.addTextChangedListener(new EditTextColorWatcher(appSizeEdit));

        // appSystem watcher
        appSystemEdit.addTextChangedListener(new EditTextColorWatcher(appSystemEdit));

        // appLink watcher
        appLinkEdit.addTextChangedListener(new EditTextColorWatcher(appLinkEdit));

        // Intro watcher. Any text resets the hint colour. Past 10 measured characters it shows the
        // remaining count; for example, 40 Chinese characters measure 40 and show 1760 left.
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    introEdit.setHintTextColor(
                            ThemeUtils.getColor(self, R.attr.normalTextColorQuartus));
                }
                // leftCount can go negative when the text is over the limit; validateAppForm
                // rejects that case separately.
                int leftCount = MAX_INTRO_LENGTH - measureTextLength(s.toString());
                if (measureTextLength(s.toString()) > TIP_THRESHOLD) {
                    introWordCount.setVisibility(View.VISIBLE);
                    introWordCount.setValueText(String.valueOf(leftCount));
                } else {
                    introWordCount.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets up picture editing in the editor, the photo wall and tags, the language group and the
     * screenshot list.
     */
    private void initEditorAndScreenshots() {
        hybridEditor.setPictureEditAllowed(true);
        // On a fresh start tags is still null here, so the plate row and app button start hidden.
        // applyPostTypeLayout checks tags again after the draft is bound.
        initPhotoWallAndTags();
        languageGroup.setButtons(chineseRadio, englishRadio, otherRadio);
        screenshotAdapter = new AppScreenshotAdapter(self);
        screenshotAdapter.setMaxScreenshots(8);
        screenshotList.setAdapter(screenshotAdapter);
    }

    /**
     * Three paths. With a restored draft and power info the content is shown at once. With a
     * restored draft only, power is requested. With no draft, the detail is requested and its
     * reply drives the rest.
     */
    private void initDraftRequests() {
        if (draftInfo != null) {
            bindDraftFields();
            if (powerInfo != null) {
                showContent();
            } else {
                TopicRequestManager.getInstance()
                        .requestCreatePower(draftInfo.getCategoryID(), requestTag, 1, false, null);
            }
        } else {
            TopicRequestManager.getInstance().requestPostDraftDetail(draftId);
        }
        // The linked-post limit is requested on every path, and its reply updates
        // recommendTopicLimit and the editor's limits.
        TopicRequestManager.getInstance().requestRecommendTopicCount();
    }

    /**
     * 初始化 PhotoWall
     */
    private void initPhotoWallAndTags() {
        // Photo wall shows text and allows picture editing. The tag grid is attached to
        // tagAdapter.
        photoWall.setShowText(true);
        photoWall.setAllowPictureEdit(true);

        if (tags != null && tags.size() > 0) {
            plateContainer.setVisibility(View.VISIBLE);
            appSelectButton.setVisibility(View.VISIBLE);
        } else {
            plateContainer.setVisibility(View.GONE);
            appSelectButton.setVisibility(View.GONE);
        }

        tagGrid.setAdapter(tagAdapter);
    }

    private void bindEditorListeners() {
        // The length shown counts the 13 characters of the wrapping text tags, but only from 5000
        // upward. For example, 4990 shows as 4990 in grey and 9990 shows as 10003 in red, because
        // red starts once counts plus 13 exceeds 10000.
        hybridEditor.setTextLengthListener(new RichTextEditor.TextLengthListener() {
            @Override
            public void onTextLengthChanged(int counts) {
                int contentCounts = "<text>".length() + counts + "</text>".length();
                int postTextTipColor;
                if (contentCounts > MAX_CONTENT_LENGTH) {
                    postTextTipColor = Color.parseColor("#f55238");
                } else {
                    postTextTipColor = Color.parseColor("#BDBDBD");
                }

                int countsThreshold = counts >= 5000 ? contentCounts : counts;
                SpanBuilder.createBuilder()
                        .newSpan(String.valueOf(countsThreshold))
                        .setColor(postTextTipColor)
                        .newSpan(" / " + MAX_CONTENT_LENGTH)
                        .setColor(Color.parseColor("#BDBDBD"))
                        .applyTo(hintText);
            }
        });

        // Touching the editor closes every panel and resets the icons. resetMediaIcons also brings
        // the keyboard back after 100 ms.
        hybridEditor.setEditorTouchListener(new RichTextEditor.EditorTouchListener() {
            @Override
            public void onEditorTouched() {
                facePanel.setVisibility(View.GONE);
                tagContext.setVisibility(View.GONE);
                photoContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                resetMediaIcons();
            }
        });

        // Title focus toggles which toolbar icons are enabled; see setEditorFocusState.
        hybridEditor.setTitleFocusListener(new RichTextEditor.TitleFocusListener() {
            @Override
            public void onTitleFocusChanged(boolean hasFocus) {
                setEditorFocusState(hasFocus);
            }
        });

        // Keeps the lists in step with deleted spans. Type 2 removes the linked post and type 1
        // removes the remind user. Each loop removes one match and breaks at once, so the
        // iteration never continues after the list is modified.
        hybridEditor.setSpDataListener(new RichTextEditor.SpDataListener() {
            @Override
            public void onSpDataRemoved(SpEditText.SpEditTextSpan spData) {
                // 移除推荐微贴
                if (spData.getType() == 2) {
                    for (RecommendTopic recommendTopic : recommendTopics) {
                        if (recommendTopic.postID == spData.getId()) {
                            recommendTopics.remove(recommendTopic);
                            break;
                        }
                    }
                }
                // 删除提醒用户
                if (spData.getType() == 1) {
                    for (UserBaseInfo user : remindUsers) {
                        if (user.userID == spData.getId()) {
                            remindUsers.remove(user);
                            break;
                        }
                    }
                }
            }
        });

        // Same linked-post removal for spans deleted from the app introduction. Remind spans are
        // not handled here.
        introEdit.setOnSpanDeleteListener(new SpEditText.OnSpanDeleteListener() {
            @Override
            public void onSpanDeleted(SpEditText.SpEditTextSpan spData) {
                if (spData.getType() == 2) {
                    for (RecommendTopic recommendTopic : recommendTopics) {
                        if (recommendTopic.postID == spData.getId()) {
                            recommendTopics.remove(recommendTopic);
                            break;
                        }
                    }
                }
            }
        });

        // The linked-post icon for app posts works only while the introduction has focus, since
        // that is where its span is inserted.
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                topicResourceIcon.setEnabled(hasFocus);
            }
        });
    }

    /**
     * Post Type 相关ui设置
     */
    protected void applyPostTypeLayout() {
        // postType 2 shows the app form and hides the normal view. Every other type shows the
        // normal view. The plate row and app button appear only when tags is non-empty.
        if (draftInfo.postType == 2) {
            normalSelector.setVisibility(View.INVISIBLE);
            normalTopicView.setVisibility(View.GONE);
            appSelector.setVisibility(View.VISIBLE);
            appTopicView.setVisibility(View.VISIBLE);
            if (tags != null && tags.size() > 0) {
                appSelectButton.setVisibility(View.VISIBLE);
            } else {
                appSelectButton.setVisibility(View.GONE);
            }
        } else {
            normalSelector.setVisibility(View.VISIBLE);
            normalTopicView.setVisibility(View.VISIBLE);
            appSelector.setVisibility(View.GONE);
            appTopicView.setVisibility(View.GONE);
            appSelectButton.setVisibility(View.GONE);
        }

        if (tags != null && tags.size() > 0) {
            plateContainer.setVisibility(View.VISIBLE);
        } else {
            plateContainer.setVisibility(View.GONE);
        }

        // Save button gets a 1 dp green stroke with 5 dp corners; publish gets a solid green
        // rounded rectangle.
        Drawable tvSaveStrokeBg =
                DrawableUtils.createTransparentStrokeDrawable(Color.parseColor("#0CC85C"),
                        DensityUtils.dpToPx(this, 1), DensityUtils.dpToPx(this, 5));
        saveDraftText.setBackgroundDrawable(tvSaveStrokeBg);

        Drawable tvPostIssueBg = DrawableUtils.createSolidRoundRect(this, Color.parseColor("#0CC85C"), 5);
        postIssueText.setBackgroundDrawable(tvPostIssueBg);

        // Every panel starts closed after a layout switch.
        facePanel.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        tagContext.setVisibility(View.GONE);
        languageChoice.setVisibility(View.GONE);
    }

    /**
     * The order matters. Tags, linked posts and remind users must be set before populateViews,
     * because the layout, tag fill, setEditorText and restoreRichContent all read them.
     */
    private void bindDraftFields() {
        tagId = draftInfo.tagID;
        categoryId = draftInfo.getCategoryID();
        // The cast requires the category's tag list to be an ArrayList, since tags is declared as
        // one.
        tags = (ArrayList<TagInfo>) draftInfo.category.getTags();
        recommendTopics = draftInfo.getRecommendTopics();
        remindUsers = draftInfo.getRemindUsers();
        if (StringUtils.isNotEmptyList(recommendTopics)) {
            hybridEditor.setRecommendTopics(recommendTopics);
        }
        if (StringUtils.isNotEmptyList(draftInfo.getRemindTopics())) {
            // Remind topics are loaded into the editor first, so restoreRichContent can copy them
            // and place each one as a span in the text.
            hybridEditor.setRemindTopics(draftInfo.getRemindTopics());
        }
        populateViews();
    }

    /**
     * 检查应用贴的内容是否合法
     */
    private boolean validateAppForm() {
        // Checks every field, colours each failing one red and collects a message for each. Only
        // the first message is shown, so the user sees the earliest failing field in form order.
        final Pattern linksPattern = Pattern.compile(LINK_PATTERN);
        final Pattern versionPattern = Pattern.compile("^[0-9.]+$");
        List<String> errorTip = new ArrayList<>();
        String appName = appTitleEdit.getText().toString();
        String appVersion = appVersionEdit.getText().toString();
        String appSize = appSizeEdit.getText().toString();
        String appSystem = appSystemEdit.getText().toString();
        String appLink = appLinkEdit.getText().toString();
        String appIntroduce = introEdit.getText().toString();
        int alertColor = getResources().getColor(R.color.alert_red);
        // logo
        if (appLogoUnit == null) {
            errorTip.add("请添加logo");
        }

        // The logo size is checked only for a local file. A logo restored from a URL has no local
        // path and skips this check.
        if (appLogoUnit != null && FileUtils.isFilePathValid(appLogoUnit.localPath)) {
            if (appLogoUnit.width < 124 || appLogoUnit.height < 124) {
                errorTip.add("logo尺寸不符合规则");
            }
        }

        // name
        if (StringUtils.isBlank(appName)) {
            setFieldErrorColor(appTitleEdit, alertColor);
            errorTip.add("请输入应用名称");
        }
        // Names allow up to 16 measured characters. For example, 16 Chinese characters measure 16
        // and pass, while 33 Latin letters measure 17 and fail.
        if (measureTextLength(appName) > 16) {
            setFieldErrorColor(appTitleEdit, alertColor);
            errorTip.add("应用名最多支持16个字");
        }

        // version
        if (StringUtils.isBlank(appVersion)) {
            setFieldErrorColor(appVersionEdit, alertColor);
            errorTip.add("请输入版本号");
        }
        if (measureTextLength(appVersion) > 20) {
            setFieldErrorColor(appVersionEdit, alertColor);
            errorTip.add("版本号最多支持20个字");
        }
        // The version must be digits and dots only: "1.2.3" passes and "v1.2" fails. A blank
        // version fails this check too, but the blank message comes first and is the one shown.
        Matcher versionMatcher = versionPattern.matcher(appVersion);
        if (!versionMatcher.find()) {
            setFieldErrorColor(appVersionEdit, alertColor);
            errorTip.add("请输入正确版本格式");
        }

        // size
        if (StringUtils.isBlank(appSize)) {
            setFieldErrorColor(appSizeEdit, alertColor);
            errorTip.add("请输入软件大小");
        }
        if (measureTextLength(appSize) > 20) {
            setFieldErrorColor(appSizeEdit, alertColor);
            errorTip.add("软件大小最多支持20个字");
        }

        // 系统
        if (StringUtils.isBlank(appSystem)) {
            setFieldErrorColor(appSystemEdit, alertColor);
            errorTip.add("请输入支持的最低系统");
        }
        if (measureTextLength(appSystem) > 20) {
            setFieldErrorColor(appSystemEdit, alertColor);
            errorTip.add("系统最多支持20个字");
        }

        // 下载链接
        if (StringUtils.isBlank(appLink)) {
            setFieldErrorColor(appLinkEdit, alertColor);
            errorTip.add("请输入链接");
        }
        // Uses find, so any substring starting with a known scheme, "www" or "bbs" is enough for
        // the link to pass.
        Matcher linkMatcher = linksPattern.matcher(appLink);
        if (!linkMatcher.find()) {
            setFieldErrorColor(appLinkEdit, alertColor);
            errorTip.add("请输入正确的链接");
        }

        // 截图
        if (StringUtils.isEmptyList(screenshotAdapter.getPhotos())) {
            errorTip.add("请添加截图");
        }
        // Outside the 4 to 8 range the message is added even when the list is empty. The earlier
        // empty-list message still wins because it was added first.
        if (screenshotAdapter.getPhotos().size() < MIN_SCREENSHOTS ||
                screenshotAdapter.getPhotos().size() > 8) {
            errorTip.add("截图支持4-8张");
        }
        if (screenshotAdapter.hasInvalidSize()) {
            errorTip.add("应用截图尺寸不符合规则");
        }

        // 应用程序介绍
        if (StringUtils.isBlank(appIntroduce)) {
            setFieldErrorColor(introEdit, alertColor);
            errorTip.add("请输入应用介绍");
        }
        if (measureTextLength(appIntroduce) > MAX_INTRO_LENGTH) {
            setFieldErrorColor(introEdit, alertColor);
            errorTip.add("介绍不能超过" + MAX_INTRO_LENGTH + "个字");
        }

        // 语言
        if (languageGroup.getCheckedButton() == null) {
            languageButton.setTextColor(alertColor);
            languageButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
            errorTip.add("请选择语言");
        }

        // subArea
        if (tags != null && tags.size() > 0 && tagId == 0) {
            // A category pick is required only when the category has tags. tagId 0 means none was
            // chosen.
            appSelectButton.setTextColor(alertColor);
            appSelectButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
            errorTip.add("请选择分类");
        }

        // Returns true only when no check added a message.
        if (!StringUtils.isEmptyList(errorTip)) {
            ActivityLauncher.showNotice(self, errorTip.get(0));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 校验标题、内容与视频
     */
    private boolean validateTextPost() {
        // Title length counts characters after trimming and must be between 5 and 32. Content is
        // then checked for forbidden flags, for length and for the video file.
        String title = hybridEditor.getTitle();
        final String detail = hybridEditor.getPlainText();
        // 标题检查
        if (title.trim().length() < 5) {
            ActivityLauncher.showMessage(this, "标题不能少于5个字符");
            return false;
        } else if (title.trim().length() > 32) {
            ActivityLauncher.showMessage(this, "标题不能多于32个字符");
            return false;
        }

        // 标签检查
        if (containsForbiddenTags(detail)) {
            return false;
        }

        // The 13 wrapper characters cancel out in the lower bound, which reduces to a trimmed
        // length under 5. The upper bound rejects more than 9987 characters; for example, 10000
        // reports 13 over.
        int textLabelLength = "<text>".length() + "</text>".length();
        // 内容检查
        if (detail.trim().length() + textLabelLength < textLabelLength + 5) {
            ActivityLauncher.showMessage(this, "内容不能少于5个字符");
            return false;
        } else if (detail.trim().length() + textLabelLength > MAX_CONTENT_LENGTH) {
            ActivityLauncher.showMessage(this, String.format("内容已经超出%d个字符",
                    detail.trim().length() + textLabelLength - MAX_CONTENT_LENGTH));
            return false;
        }

        // 视频检查
        if (videoUnit != null && FileUtils.isFilePathValid(videoUnit.localPath)) {
            // A video whose file size on disk differs from the size recorded with it blocks
            // validation. The user is told to pick the video again in a single-button dialog.
            long currentLength = new File(videoUnit.localPath).length();
            if (currentLength != videoUnit.size) {
                final SingleButtonDialog dialog = new SingleButtonDialog(this);
                dialog.setMessage("检测到文件的实际大小与剪辑时不一致，请重新选择视频");
                dialog.setCallback(new SingleButtonDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
                return false;
            }
        }
        return true;
    }

    /**
     * 校验并发布
     */
    private boolean submitPost() {
        // Validates, then hands the draft to PublishTopicHandler and returns true. App posts use
        // the app draft, types 1 and 4 the hybrid draft with game power, and others the normal
        // draft. It returns false when validation fails.
        if (2 == draftInfo.postType) { // 应用帖子
            if (validateAppForm()) {
                PublishTopicHandler.getInstance().publishTopic(buildAppDraft());
                return true;
            }
        } else if (1 == draftInfo.postType || 4 == draftInfo.postType) {
            if (validateTextPost()) {
                // powerInfo must be set here, which holds once content is shown.
                PublishTopicHandler.getInstance().publishWithGamePower(buildHybridDraft(), null, powerInfo.isGamePower());
                return true;
            }
        } else {
            if (validateTextPost()) {
                PublishTopicHandler.getInstance().publishWithPatch(buildNormalDraft(), null, powerInfo.isGamePower());
                return true;
            }
        }
        return false;
    }

    /**
     * 图文
     */
    private PublishTopicDraft buildNormalDraft() {
        // Normal draft. The title and rich text come from the editor, photos from the photo wall,
        // and the video and cover from the current units.
        PublishTopicDraft draft = new PublishTopicDraft();
        draft.normalData = new PublishTopicDraft.Normal();
        draft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
        draft.userId = UserManager.getInstance().getUserid();
        draft.catId = categoryId;
        draft.tagId = tagId;
        draft.draftId = draftId;
        draft.normalData.title = hybridEditor.getTitle();
        draft.normalData.richTextInfoList = hybridEditor.getRichTextInfoList();
        draft.normalData.remindUsers = remindUsers;
        draft.normalData.photos = photoWall.getPhotoList();
        draft.normalData.videoUnit = videoUnit;
        draft.normalData.videoCoverUnit = coverUnit;
        return draft;
    }

    /**
     * 混排 （链接游戏和微帖）
     */
    private PublishTopicDraft buildHybridDraft() {
        // Hybrid draft. It carries no photo wall or video fields; pictures and games travel inside
        // the rich text list.
        PublishTopicDraft draft = new PublishTopicDraft();
        draft.hybridData = new PublishTopicDraft.Hybrid();
        draft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value();
        draft.userId = UserManager.getInstance().getUserid();
        draft.catId = categoryId;
        draft.tagId = tagId;
        draft.draftId = draftId;
        draft.hybridData.title = hybridEditor.getTitle();
        draft.hybridData.richTextInfoList = hybridEditor.getRichTextInfoList();
        draft.hybridData.remindUsers = remindUsers;
        return draft;
    }

    /**
     * 应用贴
     */
    private PublishTopicDraft buildAppDraft() {
        // App draft built from the form. Language is left unset when none is checked.
        PublishTopicDraft draft = new PublishTopicDraft();
        draft.appData = new PublishTopicDraft.App();

        draft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value();
        draft.userId = UserManager.getInstance().getUserid();
        draft.catId = categoryId;
        draft.tagId = tagId;
        draft.draftId = draftId;

        draft.appData.appName = appTitleEdit.getText().toString();
        draft.appData.appVersion = appVersionEdit.getText().toString();
        draft.appData.appSize = appSizeEdit.getText().toString();
        draft.appData.appSystem = appSystemEdit.getText().toString();
        draft.appData.appLink = appLinkEdit.getText().toString();
        draft.appData.appIntroduce = introEdit.getText().toString();
        draft.appData.appLogo = appLogoUnit;
        draft.appData.photos = screenshotAdapter.getPhotos();
        RadioButton language = (RadioButton) languageGroup.getCheckedButton();
        if (language != null) {
            draft.appData.appLanguage = language.getText().toString();
        }
        // Each type-2 span in the introduction becomes a location with its start and end offsets.
        // Spans with no matching linked post are skipped.
        List<SpEditText.SpEditTextSpan> spDataList = introEdit.getSpDataByType(2);
        List<RichTextInfo.RecommendTopicLocation> recommendTopicLocations = new ArrayList<>();
        for (SpEditText.SpEditTextSpan data : spDataList) {
            RecommendTopic recommendTopic = findRecommendTopic(data.getId());
            if (recommendTopic != null) {
                RichTextInfo.RecommendTopicLocation location = new RichTextInfo.RecommendTopicLocation();
                location.startPosition = data.getStart();
                location.endPosition = data.getEnd();
                location.recommendTopic = recommendTopic;
                recommendTopicLocations.add(location);
            }
        }
        draft.appData.recommendTopicLocations = recommendTopicLocations;
        return draft;
    }

    /**
     * 根据类型，保存草稿
     */
    private void saveDraft() {

        // Saves only after validation passes. The draft is serialised to JSON and hashed, and an
        // unchanged hash toasts that the content did not change. The hash is stored before the
        // save request is issued.
        if (2 == draftInfo.postType) { // 应用贴

            if (validateAppForm()) {
                String md5String = Md5Utils.md5(JsonUtils.toJson(buildAppDraft()));
                if (!StringUtils.isNotBlank(lastSubmitMd5) || !lastSubmitMd5.equals(md5String)) {
                    lastSubmitMd5 = md5String;
                    // The app draft is built again here for the save instead of reusing the one
                    // that was hashed.
                    SaveTopicDraftHandler.getInstance().saveDraftContent(buildAppDraft(), requestTag);
                } else {
                    ToastUtil.showShortToastIn(this, "保存失败，内容不变");
                }
            }
        } else if (1 != draftInfo.postType && 4 != draftInfo.postType) { // 图文

            // Normal-post branch, reached for every postType except 1, 2 and 4. The save goes
            // through saveDraft with game power.
            if (validateTextPost()) {
                String md5String;
                if (1 != draftInfo.postType && 4 != draftInfo.postType) {
                    md5String = Md5Utils.md5(JsonUtils.toJson(buildNormalDraft()));
                } else {
                    md5String = Md5Utils.md5(JsonUtils.toJson(buildHybridDraft()));
                }
                if (!StringUtils.isNotBlank(lastSubmitMd5) || !lastSubmitMd5.equals(md5String)) {
                    lastSubmitMd5 = md5String;
                    // The keyboard is hidden before the save starts, and the progress handler then
                    // disables the inputs.
                    DensityUtils.hideKeyboard(hybridEditor.getTitleEdit());
                    SaveTopicDraftHandler.getInstance().saveDraft(buildNormalDraft(), powerInfo.isGamePower(), requestTag);
                } else {
                    ToastUtil.showShortToastIn(this, "保存失败，内容不变");
                }
            }
        } else { // 混排

            // Hybrid branch for postType 1 and 4, saved through saveHybridDraft.
            if (validateTextPost()) {
                String md5String;
                if (1 != draftInfo.postType && 4 != draftInfo.postType) {
                    md5String = Md5Utils.md5(JsonUtils.toJson(buildNormalDraft()));
                } else {
                    md5String = Md5Utils.md5(JsonUtils.toJson(buildHybridDraft()));
                }
                if (!StringUtils.isNotBlank(lastSubmitMd5) || !lastSubmitMd5.equals(md5String)) {
                    lastSubmitMd5 = md5String;
                    DensityUtils.hideKeyboard(hybridEditor.getTitleEdit());
                    SaveTopicDraftHandler.getInstance().saveHybridDraft(buildHybridDraft(), powerInfo.isGamePower(), requestTag);
                } else {
                    ToastUtil.showShortToastIn(this, "保存失败，内容不变");
                }
            }
        }
    }

    /**
     * Linear search that returns the first linked post with this id, or null.
     */
    @Nullable
    private RecommendTopic findRecommendTopic(long postId) {
        for (RecommendTopic topic : recommendTopics) {
            if (topic.postID == postId) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Makes both the hint and the text red. EditTextColorWatcher restores the theme colours once
     * the field has text again.
     */
    private void setFieldErrorColor(EditText editText, @ColorInt int color) {
        editText.setHintTextColor(color);
        editText.setTextColor(color);
    }

    /**
     * 计算文本长度（英文字母按半个字计算）
     */
    private int measureTextLength(String text) {
        // Latin letters count as one half-unit and every other char (digits, spaces, CJK) as two.
        // The sum is then halved, rounding up. For example, "abc中文" gives 3 + 4 = 7, then (7 + 1)
        // / 2 = 4. A blank string gives 0, and a surrogate pair counts as two chars.
        int textLength = 0;
        Pattern pattern = Pattern.compile("[a-zA-Z]");

        if (!StringUtils.isBlank(text)) {
            char[] chars = text.toCharArray();
            for (char item : chars) {
                if (pattern.matcher(String.valueOf(item)).find()) {
                    ++textLength;
                } else {
                    textLength += 2;
                }
            }
            textLength++;
            textLength /= 2;
        }

        return textLength;
    }

    /**
     * 检查是否包含不被允许的标签
     */
    private boolean containsForbiddenTags(final String detail) {
        // Reports every content flag the editor finds in the text. Returns true after toasting
        // them, which stops validation.
        List<String> flagList = RichTextEditor.findContentFlags(detail);
        if (StringUtils.isNotEmptyList(flagList)) {
            ToastUtil.showShortToastIn(this, "输入内容不能包含" + flagList.toString() + "标签");
            return true;
        }
        return false;
    }

    /**
     * 填充加载到的图片的长度和宽度信息
     */
    protected void loadPictureSize(PictureUnit unit) {
        // Decodes only the bounds, so no pixels are loaded. The edited file wins over the
        // original. If decoding fails, the sizes come back as -1 and fail the 124 pixel logo
        // check.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (FileUtils.isFilePathValid(unit.editedLocalPath)) {
            BitmapFactory.decodeFile(unit.editedLocalPath, options);
        } else {
            BitmapFactory.decodeFile(unit.localPath, options);
        }
        unit.width = options.outWidth;
        unit.height = options.outHeight;
    }

    /**
     * 收集界面内容，准备草稿信息
     */
    private void collectDraftFromViews() {
        // Copies the current views into draftInfo for saved state. App posts store the name as the
        // title and the logo and screenshots as URLs or local paths. Other posts store the
        // editor's tagged content and games.
        if (draftInfo.postType == 2) {
            // 应用帖
            draftInfo.setTitle(appTitleEdit.getText().toString());
            draftInfo.setAppVersion(appVersionEdit.getText().toString());
            draftInfo.setAppSize(appSizeEdit.getText().toString());
            draftInfo.setAppSystem(appSystemEdit.getText().toString());
            draftInfo.setAppUrl(appLinkEdit.getText().toString());
            if (appLogoUnit == null) {
                draftInfo.setAppLogo(null);
            } else if (UriUtils.isHttpOrHttps(UriUtils.parseUri(appLogoUnit.url))) { // 网络图片
                draftInfo.setAppLogo(appLogoUnit.url);
            } else {
                draftInfo.setAppLogo(appLogoUnit.localPath);
            }
            List<PictureUnit> screenshots = screenshotAdapter.getPhotos();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < StringUtils.sizeOf(screenshots); i++) {
                PictureUnit unit = screenshots.get(i);
                // Each screenshot is stored as its local path if one is valid, otherwise as its
                // URL.
                if (FileUtils.isFilePathValid(unit.localPath)) {
                    list.add(unit.localPath);
                } else {
                    list.add(unit.url);
                }
            }
            draftInfo.setAppScreenshots(list);
            draftInfo.setAppIntroduce(introEdit.getText().toString());
            RadioButton language = (RadioButton) languageGroup.getCheckedButton();
            if (language != null) {
                draftInfo.setAppLanguage(language.getText().toString());
            }
        } else {
            // 普通帖
            draftInfo.setTitle(hybridEditor.getTitle());
            // Rich content is serialised into the tagged format that restoreRichContent parses.
            String saveInstanceDetailString = hybridEditor.toTaggedContent();
            draftInfo.setDetail(saveInstanceDetailString);
            draftInfo.appLinks = new ArrayList<>(hybridEditor.getGameInfos());
            // populateViews wraps the detail of a type-0 draft in text tags. Once the detail comes
            // from toTaggedContent the type becomes 3, so a restore does not wrap it again.
            if (draftInfo.postType == 0) {
                draftInfo.postType = 3;
            }
        }
        draftInfo.setRecommendTopics(recommendTopics);
        draftInfo.setRemindTopics(hybridEditor.getRemindTopics());
        draftInfo.setRemindUsers(remindUsers);
        draftInfo.setTagID(tagId);
    }

    /**
     * 将帖子相关信息填充至界面
     */
    private void populateViews() {
        // Lays out the post type first, then fills either the app form or the editor. Tags are
        // filled last.
        applyPostTypeLayout();
        if (draftInfo.postType == 2) { // 应用贴

            appTitleEdit.setText(draftInfo.getTitle());
            appVersionEdit.setText(draftInfo.getAppVersion());
            String appSize = draftInfo.getAppSize();
            // The stored size has its "M" unit removed for editing; for example, "35M" shows as
            // "35".
            appSize = appSize.replace("M", "");
            appSizeEdit.setText(appSize);
            appSystemEdit.setText(draftInfo.getAppSystem());
            appLinkEdit.setText(draftInfo.getAppUrl());

            setEditorText(introEdit, draftInfo.getAppIntroduce());

            // Passes the draft's screenshot orientation to the adapter before its data is set.
            screenshotAdapter.setOrientation(draftInfo.getAppOrientation());

            // 填充 logo
            if (!StringUtils.isBlank(draftInfo.getAppLogo())) {
                appLogoUnit = new PictureUnit();
                Uri uri;
                // Network logos keep their URL. The fid is taken from the URL path without its
                // leading slash, so a path of /a/b.png gives fid a/b.png. A malformed URL is
                // logged and leaves fid null.
                if (UriUtils.isHttpOrHttps(UriUtils.parseUri(draftInfo.getAppLogo()))) { // 网络图片
                    appLogoUnit.url = draftInfo.getAppLogo();
                    try {
                        URL url = new URL(draftInfo.getAppLogo());
                        String path = url.getPath();
                        if (path != null && path.length() > 1 && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        com.welvavan.logger.Logger.logFormat(TAG, "initUI fid(%s) szUrl(%s)",
                                new Object[]{path, draftInfo.getAppLogo()});
                        appLogoUnit.fid = path;
                    } catch (MalformedURLException e) {
                        com.welvavan.logger.Logger.e(TAG, "have a MalformedURLException " + e);
                    }
                    uri = UriUtils.parseUri(appLogoUnit.url);
                } else {
                    appLogoUnit.localPath = draftInfo.getAppLogo();
                    uri = UriUtils.fileUri(new File(appLogoUnit.localPath));
                }
                appLogoView.setSource(uri, Config.defaultConfig(), null);
            }

            // 填充应用截图
            ArrayList<PictureUnit> screenshots = new ArrayList<>();
            // Screenshots are rebuilt the same way: network entries get a URL and a path-derived
            // fid, and anything else is treated as a local path.
            if (!StringUtils.isEmptyList(draftInfo.getAppScreenshots())) {
                for (String sUrl : draftInfo.getAppScreenshots()) {
                    PictureUnit unit = new PictureUnit();
                    if (UriUtils.isHttpOrHttps(UriUtils.parseUri(sUrl))) { // 网络图片
                        unit.url = sUrl;
                        try {
                            URL url = new URL(sUrl);
                            String path = url.getPath();
                            if (path != null && path.length() > 1 && path.startsWith("/")) {
                                path = path.substring(1);
                            }
                            unit.fid = path;
                        } catch (MalformedURLException e) {
                            com.welvavan.logger.Logger.e(TAG, "have a MalformedURLException " + e);
                        }
                    } else {
                        unit.localPath = sUrl;
                    }
                    screenshots.add(unit);
                }
            }
            screenshotAdapter.setData(screenshots);
            // The language button is restyled only if a radio matching the stored text was found;
            // otherwise it keeps its unselected look.
            if (languageGroup.selectByText(draftInfo.getAppLanguage())) {
                languageButton.setText(draftInfo.getAppLanguage());
                languageButton.setBackgroundDrawable(
                        ThemeUtils.getThemeDrawable(self, R.attr.drawableRoundRectButton));
                languageButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));
            }
        } else {
            final String detail;
            // A type-0 draft holds bare text, so it is wrapped in text tags before parsing. Other
            // types already store tagged content.
            if (draftInfo.postType == 0) {
                detail = "<text>" + draftInfo.getDetail() + "</text>";
            } else {
                detail = draftInfo.getDetail();
            }
            hybridEditor.setTitle(draftInfo.getTitle());
            restoreRichContent(detail);
            // Restores focus to the saved block. The cursor is set only if the saved offset fits
            // the block's current text length.
            if (lastFocusIndex >= 0) {
                hybridEditor.selectEditAt(lastFocusIndex);
                if (lastFocusPosition >= 0
                        && StringUtils.length(hybridEditor.getLastFocusedEdit().getText()) >= lastFocusPosition) {
                    hybridEditor.getLastFocusedEdit().setSelection(lastFocusPosition);
                }
            }
            // Keeps imageCount in step when the user removes a picture, which raises the next
            // chooser limit.
            hybridEditor.setImageRemovedListener(new RichTextEditor.ImageRemovedListener() {
                @Override
                public void onImageRemoved() {
                    imageCount--;
                }
            });
            // 图文帖还原视频或图片
            if (draftInfo.postType == 0
                    || draftInfo.postType == 3) {
                // Types 0 and 3 restore either a video with its cover or the photo list. A video
                // is detected by a non-null video URL in the parsed voice string.
                videoInfo = VideoInfo.convertFromString(draftInfo.getVoice());
                if (videoInfo != null && videoInfo.videourl != null) {
                    photoIcon.setVisibility(View.GONE);
                    videoIcon.setVisibility(View.VISIBLE);
                    videoUnit = new VideoUnit(videoInfo.videofid, videoInfo.getLength());
                    videoUnit.height = videoInfo.height;
                    videoUnit.width = videoInfo.width;
                    videoUnit.size = videoInfo.videoSize;
                    videoUnit.imgfid = videoInfo.imgfid;
                    videoUnit.imgCoverFid = videoInfo.imgCoverFid;
                    // The cover is shown only when the video has a cover fid, and it is built from
                    // the stored URL and fid.
                    showVideoPreview(videoUnit.localPath);
                    if (videoUnit.imgCoverFid != null) {
                        PictureUnit unit = new PictureUnit();
                        unit.url = videoInfo.imgCoverUrl;
                        unit.fid = videoInfo.imgCoverFid;
                        showCoverPreview(unit);
                    }
                } else {
                    // With no video the wall is cleared and rebuilt from the image URLs. Each fid
                    // is the URL path without its leading slash.
                    photoWall.clear();

                    if (!StringUtils.isEmptyList(draftInfo.getImages())) {
                        for (String szUrl : draftInfo.getImages()) {
                            PictureUnit pn = new PictureUnit();
                            pn.url = szUrl;
                            try {
                                URL url = new URL(szUrl);
                                String path = url.getPath();
                                if (path != null && path.length() > 1 && path.startsWith("/")) {
                                    path = path.substring(1);
                                }
                                com.welvavan.logger.Logger.logFormat(TAG, "initUI fid(%s) szUrl(%s)",
                                        new Object[]{path, szUrl});
                                pn.fid = path;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            photoWall.addPhoto(pn);
                        }
                    }
                    photoIcon.setVisibility(View.VISIBLE);
                    videoIcon.setVisibility(View.GONE);
                }
            }

        }

        // 填充 tag
        if (tags != null && tags.size() > 0) {
            // Removes tags with id 0 from the list and looks up the name of the selected tagId.
            // The labels are updated only when that id is found.
            String tagName = null;
            Iterator<TagInfo> it = tags.iterator();
            while (it.hasNext()) {
                TagInfo tag = it.next();
                if (0 == tag.getID()) {
                    it.remove();
                    continue;
                }
                if (tagId == tag.getID()) {
                    tagName = tag.getName();
                }
            }

            if (tagName != null) {
                tagSelectText.setText(tagName);
                appSelectButton.setText(tagName);
                appSelectButton.setBackgroundDrawable(
                        ThemeUtils.getThemeDrawable(self, R.attr.drawableRoundRectButton));
                appSelectButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));
                tagAdapter.setSelectedId(tagId);
            }
        }
    }

    /**
     * Loads the video thumbnail from the local path with 1 dp rounded corners. If no bitmap comes
     * back it shows the error image. Either way the delete icon and the edit hint appear.
     */
    private void showVideoPreview(String localPath) {
        Bitmap bm = BitmapUtils.getBitmap(localPath);
        if (bm != null) {
            RoundedDrawable drawable = new RoundedDrawable(getResources(), bm);
            drawable.setRadius(DensityUtils.dpToPx(this, 1));
            videoPreview.setImageDrawable(drawable);
        } else {
            videoPreview.setImageResource(ThemeUtils.isDayMode() ? R.drawable.ic_err_holder_radius_3dp
                    : R.drawable.ic_err_holder_radius_3dp_night);
        }
        videoDeleteIcon.setVisibility(View.VISIBLE);
        videoHint.setText(R.string.click_on_edit_video);
    }

    /**
     * Prefers the edited file, then the local file, then the URL. The 80 format is requested only
     * for http(s) URIs. A null unit does nothing.
     */
    private void showCoverPreview(@Nullable PictureUnit unit) {
        if (unit != null) {
            coverUnit = unit;
            Uri uri;
            if (FileUtils.isFilePathValid(unit.editedLocalPath)) {
                uri = UriUtils.fileUri(new File(unit.editedLocalPath));
            } else if (FileUtils.isFilePathValid(unit.localPath)) {
                uri = UriUtils.fileUri(new File(unit.localPath));
            } else {
                uri = UriUtils.parseUri(unit.url);
            }
            coverPreview.setUriWithFormat(uri, UriUtils.isHttpOrHttps(uri) ? Config.NetFormat.FORMAT_80 : null)
                    .setPlaceHolderResId(R.drawable.transparent)
                    .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_err_holder_radius_3dp
                            : R.drawable.ic_err_holder_radius_3dp_night)
                    .setRadius(DensityUtils.dpToPx(this, 1))
                    .loadImage();
            coverDeleteIcon.setVisibility(View.VISIBLE);
            coverHint.setText(R.string.click_on_edit_image);
        }
    }

    /**
     * 创建键盘观察者
     */
    private void setupKeyboardListener() {
        // On API 17 and up, the media area grows by the keyboard height plus the selector height
        // minus the bottom bar, and shrinks to 0 when the keyboard hides. Older versions post the
        // change and toggle the bottom bar instead.
        final View view = findViewById(R.id.root_view);
        new SoftKeyboardObserver(view, new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardChanged(final boolean isSoftInputShow, final int softInputHeight) {
                if (AndroidVersion.isAtLeastApi17()) {
                    if (isSoftInputShow) {
                        bottomTab.setVisibility(View.VISIBLE);
                        mediaLayoutParams.height =
                                selectorContainer.getHeight() + softInputHeight - bottomTab.getHeight();
                    } else {
                        mediaLayoutParams.height = 0;
                    }
                } else {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isSoftInputShow) {
                                bottomTab.setVisibility(View.GONE);
                                mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                mediaLayoutParams.height = 0;
                                bottomTab.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // Reapplies the params object so the height just set takes effect.
                mediaContainer.setLayoutParams(mediaLayoutParams);
            }
        }).addLayoutListener();
    }

    /**
     * Blank text is set as is. Otherwise emojis are parsed at 22 dp and every linked post is
     * handed to the edit as a type-2 span.
     */
    private void setEditorText(SpEditText editText, String detail) {
        if (StringUtils.isNotBlank(detail)) {
            editText.setText(EmojiParser.getInstance()
                    .parse(this, detail, DensityUtils.dpToPx(this, 22), 0));
            if (!StringUtils.isEmptyList(recommendTopics)) {
                List<SpEditText.SpEditTextSpan> spDataList = new ArrayList<>();
                for (RecommendTopic recommendTopic : recommendTopics) {
                    SpEditText.SpEditTextSpan data = new SpEditText.SpEditTextSpan();
                    data.setContent(recommendTopic.title);
                    data.setType(2);
                    data.setId(recommendTopic.postID);
                    data.setSpan(new ForegroundColorSpan(0xFF0083CD));
                    spDataList.add(data);
                }
                editText.setSpDataList(spDataList);
            }
        } else {
            editText.setText(detail);
        }
    }

    /**
     * 解析草稿，并还原至不同的View
     */
    private void restoreRichContent(@NonNull String contentDetail) {
        // Parses the tagged content into items. Pictures and games are added in order, and text
        // blocks are placed into edits. Working copies of the linked-post and remind lists make
        // each entry become a span at most once: once inserted it is dropped, so a later block
        // will not take it.
        Preconditions.checkNotNull(contentDetail);
        List<RichItem> richList = RichTextUtils.parseRichText(contentDetail);
        List<RecommendTopic> copyRecommendTopicList = new ArrayList<>();
        List<RemindTopic> copyRemindTopicList = new ArrayList<>();
        if (StringUtils.isNotEmptyList(recommendTopics)) {
            copyRecommendTopicList.addAll(recommendTopics);
        }
        if (StringUtils.isNotEmptyList(hybridEditor.getRemindTopics())) {
            copyRemindTopicList.addAll(hybridEditor.getRemindTopics());
        }
        for (int i = 0; i < richList.size(); i++) {
            RichItem item = richList.get(i);
            if (item.getCurrentType() == 1) { // 图片
                imageCount++;
                PictureUnit unit = RichTextUtils.toPictureUnit(item.getImageInfo());
                hybridEditor.addPicture(unit);
            } else if (item.getCurrentType() == 2) { // 游戏
                // Games are looked up by id in the draft's app links. An id with no match is
                // skipped.
                RecommendGameInfo gameInfo = findGameInfoById(draftInfo.appLinks, item.getGameId());
                if (gameInfo != null) {
                    hybridEditor.addGame(gameInfo);
                }
            } else if (item.getCurrentType() == 0) { // 文字
                String detail = item.getText();
                SpEditText spEditText;
                // Only an item at index 0 uses the editor's existing content edit. A text block
                // after a picture or game gets a new empty edit.
                if (i == 0) {
                    spEditText = hybridEditor.getContentEdit();
                } else {
                    spEditText = hybridEditor.addEmptyEdit();
                }
                if (StringUtils.isNotBlank(detail)) {
                    spEditText.setText(EmojiParser.getInstance()
                            .parse(this, detail, DensityUtils.dpToPx(this, 22), 0));
                    Iterator<RecommendTopic> iterator = copyRecommendTopicList.iterator();
                    while (iterator.hasNext()) {
                        RecommendTopic next = iterator.next();
                        SpEditText.SpEditTextSpan data = new SpEditText.SpEditTextSpan();
                        data.setContent(next.title);
                        data.setType(2);
                        data.setId(next.postID);
                        data.setSpan(new ForegroundColorSpan(0xFF0083CD));
                        // insertSpData returns true when the span was placed in this block, and
                        // the entry is then removed from the working copy.
                        boolean apply = spEditText.insertSpData(data);
                        if (apply) {
                            iterator.remove();
                        }
                    }
                    Iterator<RemindTopic> remindIterator = copyRemindTopicList.iterator();
                    while (remindIterator.hasNext()) {
                        RemindTopic next = remindIterator.next();
                        SpEditText.SpEditTextSpan data = new SpEditText.SpEditTextSpan();
                        data.setContent(next.userName);
                        data.setType(1);
                        data.setId(next.userId);
                        data.setSpan(new ForegroundColorSpan(0xFF0083CD));
                        boolean apply = spEditText.insertSpData(data);
                        if (apply) {
                            remindIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first game with the given app id, or null for an empty list or no match.
     */
    @Nullable
    private RecommendGameInfo findGameInfoById(List<RecommendGameInfo> list, long appId) {
        if (StringUtils.isNotEmptyList(list)) {
            for (RecommendGameInfo gameInfo : list) {
                if (gameInfo.appID == appId) {
                    return gameInfo;
                }
            }
        }
        return null;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Hides the soft keyboard through the title edit.
        DensityUtils.hideKeyboard(hybridEditor.getTitleEdit());
    }

    /**
     * Closes every panel and the keyboard, shows the bottom bar and collapses the media area.
     */
    private void packUpPanels() {
        hideKeyboard();
        facePanel.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        tagContext.setVisibility(View.GONE);
        languageChoice.setVisibility(View.GONE);
        bottomTab.setVisibility(View.VISIBLE);
        mediaLayoutParams.height = 0;
    }

    /**
     * Schedules the keyboard for the last focused edit after 100 ms and restores the three themed
     * toolbar icons.
     */
    private void resetMediaIcons() {
        DensityUtils.showKeyboardDelayed(hybridEditor.getLastFocusedEdit(), 100);
        emotionIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicEmotion));
        photoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicCamera));
        videoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicVideo));
    }

    /**
     * Single-button dialog that cannot be cancelled. It is shown only while the activity is not
     * finishing, and its confirm button only dismisses it.
     */
    protected void showMessageDialog(final String szMessage) {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogStyle());
        final View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_one, null);

        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(szMessage);

        dialog.setCancelable(false);
        dialog.setContentView(layout);

        if (!isFinishing()) {
            dialog.show();
        }

        // 确认按钮
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Routes each clicked view id to its handler. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.img_photo) { // 图库
            onPhotoClick();
        } else if (vId == R.id.img_emotion) { // 表情
            toggleEmotionPanel();
        } else if (vId == R.id.img_video) { // 视频
            toggleVideoPanel();
        } else if (vId == R.id.img_remind) { // 提醒用户
            onRemindClick();
        } else if (vId == R.id.img_topic) { // 话题
            onTopicClick();
        } else if (vId == R.id.img_game) { // 游戏
            onGameClick();
        } else if (vId == R.id.img_topic_resource) { // 推荐微贴
            onTopicResourceClick();
        } else if (vId == R.id.ll_plate_subarea_container) { // 版块
            togglePlatePanel();
        } else if (vId == R.id.btn_app_select) { // 分类选择
            toggleTagPanel();
        } else if (vId == R.id.btn_app_language) { // 语言切换
            toggleLanguagePanel();
        } else if (vId == R.id.img_app_logo) { // 应用 logo
            onLogoClick();
        } else if (vId == R.id.tv_draft_save) { // 保存草稿
            saveDraft();
        } else if (vId == R.id.tv_post_issue) { // 发送
            onPostIssueClick();
        } else if (vId == R.id.iv_video) { // 视频选择
            onVideoClick();
        } else if (vId == R.id.iv_video_delete) { // 删除视频
            onVideoDeleteClick();
        } else if (vId == R.id.iv_video_cover_delete) { // 取消视频封面
            onCoverDeleteClick();
        } else if (vId == R.id.iv_video_cover) { // 选择视频封面
            onCoverClick();
        } else if (vId == R.id.img_pack_up) { // 收起
            packUpPanels();
        }
    }

    /**
     * On a successful hand-off to the publish handler, the activity finishes with RESULT_PUBLISHED
     * right away, without waiting for the server.
     */
    private void onPostIssueClick() {
        if (submitPost()) {
            self.setResult(RESULT_PUBLISHED);
            self.finish();
        }
    }

    /**
     * Preselects the current logo only when it is a local file. Opens a chooser limited to one
     * picture with request 536.
     */
    private void onLogoClick() {
        ArrayList<PictureUnit> logo = new ArrayList<>();
        if (appLogoUnit != null && FileUtils.isFilePathValid(appLogoUnit.localPath)) {
            logo.add(appLogoUnit);
        }
        ActivityLauncher.openMultiPictureChooser(self, 536, 1, logo,
                pictureCursor);
    }

    /**
     * Closing shows the bottom bar and sets the media height to 1. Opening shows the panel after
     * 150 ms on API 17 and up or 500 ms below, by which time hideKeyboard at the end of this
     * method has already run.
     */
    private void toggleLanguagePanel() {
        if (languageChoice.getVisibility() == View.VISIBLE) {
            bottomTab.setVisibility(View.VISIBLE);
            languageChoice.setVisibility(View.GONE);
            mediaLayoutParams.height = 1;
        } else {
            languageChoice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomTab.setVisibility(View.GONE);
                    languageChoice.setVisibility(View.VISIBLE);
                    mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }
        tagContext.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * The tag panel toggles with the same delay as the language panel. tagAdapter is refilled with
     * tags on every call, whether opening or closing.
     */
    private void toggleTagPanel() {
        if (tagContext.getVisibility() == View.VISIBLE) {
            bottomTab.setVisibility(View.GONE);
            tagContext.setVisibility(View.GONE);
            mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            tagContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomTab.setVisibility(View.VISIBLE);
                    tagContext.setVisibility(View.VISIBLE);
                    mediaLayoutParams.height = 0;
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }
        languageChoice.setVisibility(View.GONE);
        tagAdapter.setData(tags);
        hideKeyboard();
    }

    /**
     * Toggles the tag panel at once and flips the plate arrow. The photo and emoji panels are
     * closed and the adapter is refilled.
     */
    private void togglePlatePanel() {
        if (tagContext.getVisibility() == View.VISIBLE) {
            tagContext.setVisibility(View.GONE);
            plateSelectIcon.setImageResource(R.drawable.ic_plate_select_pull);
        } else {
            plateSelectIcon.setImageResource(R.drawable.ic_plate_select_retract);
            tagContext.setVisibility(View.VISIBLE);
        }
        photoContainer.setVisibility(View.GONE);
        facePanel.setVisibility(View.GONE);
        tagAdapter.setData(tags);
        hideKeyboard();
    }

    /**
     * Refuses with the limit message once the linked-post count reaches recommendTopicLimit;
     * otherwise opens the topic chooser.
     */
    private void onTopicResourceClick() {
        if (StringUtils.sizeOf(recommendTopics) >= recommendTopicLimit) {
            ActivityLauncher.showMessage(this,
                    String.format(Locale.getDefault(), getString(R.string.link_topic_already_max),
                            recommendTopicLimit));
        } else {
            ActivityLauncher
                    .openChooseTopic(CompileDraftTopicActivity.this);
        }
    }

    /**
     * Opens game search with request 4 while the editor still allows another game; otherwise it
     * toasts that the limit is reached.
     */
    private void onGameClick() {
        if (hybridEditor.canAddGame()) {
            ActivityLauncher.openRecommendGameSearch(this, 4);
        } else {
            ToastUtil.showShortToastIn(this, "添加已达上限");
        }
    }

    private void onTopicClick() {
        // Same limit check as onTopicResourceClick before the topic chooser opens.
        if (StringUtils.sizeOf(recommendTopics) >= recommendTopicLimit) {
            ActivityLauncher.showMessage(this,
                    String.format(Locale.getDefault(), getString(R.string.link_topic_already_max),
                            recommendTopicLimit));
        } else {
            ActivityLauncher.openChooseTopic(this);
        }
    }

    /**
     * Passes the current remind users as the preselection. The cast requires the list to be an
     * ArrayList.
     */
    private void onRemindClick() {
        ActivityLauncher.openFriendList(this, UserManager.getInstance().getUserid(),
                (ArrayList<UserBaseInfo>) remindUsers, null);
    }

    /**
     * Closing restores the icons and hides the face panel. Opening shows it after the usual delay
     * with the keyboard image on the emoji icon. The video, photo and tag panels are closed either
     * way.
     */
    private void toggleEmotionPanel() {
        photoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicCamera));
        videoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTopicVideo));
        if (facePanel.getVisibility() == View.VISIBLE) {
            resetMediaIcons();
            facePanel.setVisibility(View.GONE);
        } else {
            facePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks the panel again inside the delayed runnable before using it.
                    if (facePanel != null) {
                        emotionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard));
                        bottomTab.setVisibility(View.GONE);
                        facePanel.setVisibility(View.VISIBLE);
                        mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }
        videoContainer.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        tagContext.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Hybrid posts ignore the tap while the title has focus; otherwise they open a chooser for 9 -
     * imageCount pictures, so 3 inserted images leave room for 6. Normal posts launch the picker
     * at once when the wall is empty, and otherwise toggle the photo panel.
     */
    private void onPhotoClick() {
        if (1 == draftInfo.postType
                || 4 == draftInfo.postType) {
            if (hybridEditor.isTitleFocused()) {
                return;
            }
            ActivityLauncher.openMultiPictureChooserFull(this, 534, 9
                    - imageCount, null, pictureCursor, false, true);
        } else {
            if (photoContainer.getVisibility() == View.GONE) {
                if (photoWall.getPhotoCount() <= 0) {
                    photoWall.launchPicker(pictureCursor);
                } else {
                    photoContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emotionIcon.setImageDrawable(ThemeUtils.getThemeDrawable(self, R.attr.drawableTopicEmotion));
                            videoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(self, R.attr.drawableTopicVideo));
                            photoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard));
                            bottomTab.setVisibility(View.GONE);
                            photoContainer.setVisibility(View.VISIBLE);
                            mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            videoContainer.setVisibility(View.GONE);
                            facePanel.setVisibility(View.GONE);
                            tagContext.setVisibility(View.GONE);
                        }
                    }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
                }
            } else {
                resetMediaIcons();
                photoContainer.setVisibility(View.GONE);
            }
        }
        hideKeyboard();
    }

    /**
     * An existing cover opens the editor with a 16:9 crop from its best source (edited file, local
     * file or URL) with request 548. With no cover, a one-picture chooser opens with request 547.
     */
    private void onCoverClick() {
        if (coverUnit != null) { // 编辑封面
            Uri inputUri;
            if (FileUtils.isFilePathValid(coverUnit.editedLocalPath)) {
                inputUri = UriUtils.fileUri(new File(coverUnit.editedLocalPath));
            } else if (FileUtils.isFilePathValid(coverUnit.localPath)) {
                inputUri = UriUtils.fileUri(new File(coverUnit.localPath));
            } else {
                inputUri = UriUtils.parseUri(coverUnit.url);
            }
            ActivityLauncher.openPictureEditFull(this, 548, inputUri, null, false,
                    16.0f, 9.0f);
        } else { // 选择封面
            ActivityLauncher.openMultiPictureChooserFull(this, 547, 1,
                    null, 1, false, false);
        }
    }

    /**
     * With a video set, its preview opens. With none, the recorder opens. Both need the video
     * plugin, and only the recorder path passes true for the statistics flag.
     */
    private void onVideoClick() {
        if (videoUnit != null) {
            checkVideoPluginAndRun(new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.openVideoPreview(CompileDraftTopicActivity.this, videoUnit.localPath);
                }

            }, false);
        } else {
            checkVideoPluginAndRun(new Runnable() {
                @Override
                public void run() {
                    openVideoPicker();
                }

            }, true);
        }
    }

    /**
     * Clears the cover and the video's uploaded cover id, shows the day or night placeholder, and
     * hides the delete icon.
     */
    private void onCoverDeleteClick() {
        coverUnit = null;
        if (videoUnit != null) { // 清除已上传的封面
            videoUnit.imgCoverFid = null;
        }
        coverPreview.setImageURI(Uri.parse("res:///" + (ThemeUtils.isDayMode() ? R.drawable.ic_video_cover_selete_day
                : R.drawable.ic_video_cover_selete_night)));
        coverDeleteIcon.setVisibility(View.GONE);
        coverHint.setText(R.string.click_on_add_image);
    }

    /**
     * Clears only the video. Any cover stays set and will still be sent with a later video.
     */
    private void onVideoDeleteClick() {
        videoUnit = null;
        videoPreview.setImageResource(ThemeUtils.getThemeResId(this, R.attr.drawablePhotoAdd));
        videoDeleteIcon.setVisibility(View.GONE);
        videoHint.setText(R.string.click_on_add_video);
    }

    /**
     * Opens the recorder; its result arrives as request 520 with result 521.
     */
    private void openVideoPicker() {
        ActivityLauncher.openVideoRecord(this);
    }

    /**
     * Tells the caller that a plugin load finished, so its progress dialog can be closed.
     */
    private interface VideoPluginCallback {
        void onPluginLoaded(boolean succ, boolean update);
    }

    /**
     * 检查视频插件，并根据情况进行下载
     */
    private void checkVideoPluginAndRun(final Runnable runnable, final boolean statis) {
        // Does nothing without a logged-in user or power info. A missing plugin address for this
        // ABI is first filled with a built-in address and checksum. Plugin state 2 loads and runs
        // at once. State 0 without Wi-Fi asks for confirmation first, and any other state loads
        // behind a progress dialog.
        LoginUserInfo userInfo = UserManager.getInstance().getLoginUserInfo();
        if (userInfo != null) {
            if (powerInfo != null) {
                if (VideoLibChecker.is64Bit()) {
                    if (StringUtils.isBlank(powerInfo.video64sourl)) {
                        powerInfo.video64sourl = "https://app.example/video-plugin-64/video-lib-64-20230215.zip";
                        powerInfo.video64somd5 = "e1959d39c3227c4475d55e12aeee4a3f";
                    }
                } else {
                    if (StringUtils.isBlank(powerInfo.videosourl)) {
                        powerInfo.videosourl = "http://cdn.example/file/libs/video-lib-20190606.zip";
                        powerInfo.videosomd5 = "8dc61188b02efd506b99361dd15d5d08";
                    }
                }
            }
            // The address is read again after the defaults, so a blank address only remains if
            // power info is missing.
            if (powerInfo != null && !StringUtils.isBlank(
                    VideoLibChecker.is64Bit() ? powerInfo.video64sourl : powerInfo.videosourl)) {
                int value = VideoLibLoader.getInstance().getPluginState(
                        VideoLibChecker.is64Bit() ? powerInfo.video64sourl : powerInfo.videosourl);
                com.welvavan.logger.Logger.i(TAG, "video so file is valid " + value);
                // 2: 插件可用；0: 未下载
                if (value == 2) {
                    loadVideoPlugin(null, statis, runnable);
                } else if (value == 0
                        && !NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext())) {
                    // Cancelling is recorded in statistics only when statis is true. Confirming
                    // loads the plugin behind a progress dialog that closes when loading ends.
                    DialogHelper.showMessageOkCancelLabels(this,
                            "需要下载视频插件，需要耗费大概9M流量，是否确定下载?",
                            "确定", "取消", new DialogHelper.DialogListener() {
                                @Override
                                public void onCancel() {
                                    if (statis) {
                                        Properties properties = StatisticsManager
                                                .createProperties("cancel-no-wifi");
                                        StatisticsManager.getInstance().track(properties);
                                    }
                                }

                                @Override
                                public void onConfirm() {

                                    final AlertDialog pluginDialog =
                                            DialogHelper.showProgressDialog(CompileDraftTopicActivity.this,
                                                    "加载视频插件中...", true, false, null);
                                    loadVideoPlugin(new VideoPluginCallback() {

                                        @Override
                                        public void onPluginLoaded(boolean succ, boolean update) {
                                            pluginDialog.dismiss();
                                        }
                                    }, statis, runnable);
                                }
                            });
                } else {
                    final AlertDialog pluginDialog =
                            DialogHelper.showProgressDialog(this, "加载视频插件中...", true, false, null);
                    loadVideoPlugin(new VideoPluginCallback() {

                        @Override
                        public void onPluginLoaded(boolean succ, boolean update) {
                            pluginDialog.dismiss();
                        }
                    }, statis, runnable);
                }
            }
        }
    }

    /**
     * Picks the address and checksum for the device ABI. When loading ends it notifies the
     * listener and records the result if statis is true. On success it runs the action and warns
     * when the plugin was updated; on failure it toasts.
     */
    private void loadVideoPlugin(@Nullable final VideoPluginCallback listener, final boolean statis,
            final Runnable runnable) {
        String videosourl, videosomd5;
        if (VideoLibChecker.is64Bit()) {
            videosourl = powerInfo.video64sourl;
            videosomd5 = powerInfo.video64somd5;
        } else {
            videosourl = powerInfo.videosourl;
            videosomd5 = powerInfo.videosomd5;
        }
        VideoLibLoader.getInstance().loadPlugin(videosourl, videosomd5,
                new VideoLibLoader.LoadCallback() {
                    @Override
                    public void onPluginLoaded(boolean succ, boolean update) {
                        com.welvavan.logger.Logger.i(TAG, "2 load video plugin succ " + succ);
                        if (listener != null) {
                            listener.onPluginLoaded(succ, update);
                        }
                        if (statis) {
                            Properties properties = StatisticsManager.createProperties("record-plugin-load-end");
                            properties.put("succ", succ);
                            StatisticsManager.getInstance().track(properties);
                        }
                        if (succ) {
                            // The action runs only after a successful load, so the preview or
                            // recorder never opens without the plugin.
                            runnable.run();
                            if (update) {
                                ToastUtil.showLongToast("视频插件已更新，需重启示例应用方可正常使用");
                            }
                        } else {
                            ToastUtil.showShortToastIn(CompileDraftTopicActivity.this, "加载视频插件失败");
                        }
                    }
                });
    }

    /**
     * Opening shows the video panel after the usual delay and closes the others. Closing restores
     * the icons. The keyboard is hidden in both cases.
     */
    private void toggleVideoPanel() {
        if (videoContainer.getVisibility() == View.GONE) {
            videoContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emotionIcon.setImageDrawable(ThemeUtils.getThemeDrawable(self, R.attr.drawableTopicEmotion));
                    photoIcon.setImageDrawable(ThemeUtils.getThemeDrawable(self, R.attr.drawableTopicCamera));
                    videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard));
                    bottomTab.setVisibility(View.GONE);
                    mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    videoContainer.setVisibility(View.VISIBLE);
                    photoContainer.setVisibility(View.GONE);
                    facePanel.setVisibility(View.GONE);
                    tagContext.setVisibility(View.GONE);
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        } else {
            resetMediaIcons();
            videoContainer.setVisibility(View.GONE);
        }
        hideKeyboard();
    }

    /**
     * Taps on the app form fields close the tag and language panels. Returns false so the edit
     * still handles the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int vId = v.getId();
        if (vId == R.id.edt_app_title || vId == R.id.edt_app_version
                || vId == R.id.edt_app_size || vId == R.id.edt_app_system
                || vId == R.id.edt_app_link || vId == R.id.edt_app_introduce) {
            tagContext.setVisibility(View.GONE);
            languageChoice.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * While the title has focus, emoji, topic and game are disabled, and photo is disabled only
     * for postType 1 and 4. Losing focus re-enables all four.
     */
    private void setEditorFocusState(boolean hasFocus) {
        if (hasFocus) {
            emotionIcon.setEnabled(false);
            topicIcon.setEnabled(false);
            if (1 == draftInfo.postType
                    || 4 == draftInfo.postType) {
                photoIcon.setEnabled(false);
            }

            gameIcon.setEnabled(false);
        } else {
            photoIcon.setEnabled(true);
            emotionIcon.setEnabled(true);
            topicIcon.setEnabled(true);
            gameIcon.setEnabled(true);
        }
    }

    /**
     * Undoes setFieldErrorColor once the field has text again. A field that stays empty keeps its
     * red colours.
     */
    private class EditTextColorWatcher implements TextWatcher {
        private EditText editText;

        public EditTextColorWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                editText.setTextColor(ThemeUtils.getColor(self, R.attr.textColorPrimaryNew));
                editText.setHintTextColor(ThemeUtils.getColor(self, R.attr.textColorFifthNew));
            }
        }
    }

}
