/*
 * Hosts the mixed text-and-picture editor for writing a topic: a title, rich-text blocks with
 * pictures, games, linked topics and mentioned users, a category tag and, when shown, a captcha.
 * onCreate reads arguments or saved state into fields, and onCreateView binds the views, fills
 * contentEditor from the initial draft and sizes the tool area against the soft keyboard. Toolbar
 * taps go through mOnClickListener to pickers whose results return in onActivityResult and are
 * inserted into contentEditor. getDraft snapshots the editor for saving through
 * SaveTopicDraftHandler or publishing through PublishTopicHandler. Save and other results arrive
 * later on callbackHandler, which is registered in onCreate, removed in onDestroy, and shares
 * draftId, lastDraftMd5 and remindUsers with the rest of the fragment.
 */
package com.welvavan.ui.bbs.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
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
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.SaveTopicDraftHandler;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.RemindUserAdapter;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.SoftKeyboardObserver;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photoView.preview.span.StyledText.SpanBuilder;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.spannable.SpEditText;

import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 图文混排编辑器
 */

public class PublishTopicHybridFragment extends BaseThemeFragment implements PublishDraftProvider, FacePanelView.FaceSelectListener {

    /**
     * Returned by getPagerTag.
     */
    public static final String TAG = PublishTopicHybridFragment.class.getSimpleName();
    /**
     * Passed to the game search screen by addGameTag and matched again in onActivityResult to
     * insert the chosen game.
     */
    private static final int gameSearchRequestCode = 4;

    /**
     * These keys are written both by newInstance into the arguments and by onSaveInstanceState
     * into the saved bundle, so onCreate can read the same keys from either source.
     */
    public static final String KEY_TOPIC_DRAFT = "PARAM_TOPIC_DRAFT";
    public static final String KEY_TAG_INFO = "PARAM_TAG_INFO";
    public static final String KEY_CAT_ID = "PARAM_CAT_ID";
    public static final String KEY_GAME_POWER = "PARAM_GAME_POWER";
    public static final String KEY_SHOW_SOFT_KEYBOARD = "PARAM_SHOW_SOFT_KEYBOARD";


    /**
     * Computed once when the class loads, from the current time plus the class name, and shared by
     * every instance in the process; it is sent with each save request, and onPostCreate ignores
     * save results carrying any other tag.
     */
    private static final String sessionTag = System.currentTimeMillis()+ PublishTopicHybridFragment.class.getSimpleName();
    /**
     * Set in onCreate to the host activity and used for toasts, adapters and resources.
     */
    private Context mContext;

    /**
     * UI Fields
     */
    protected PaintView patchImage;
    protected ImageView photoButton;
    protected ImageView topicButton;
    protected ImageView remindButton;
    protected ImageView gameButton;
    protected ImageView packUpButton;
    protected ImageView emotionButton;
    protected TextView saveDraftButton;
    protected TextView postButton;
    protected TextView selectButton;
    protected TextView hintText;
    protected GridViewNotScroll tagGrid;
    protected RelativeLayout patchLayout;
    protected RelativeLayout tagContainer;
    protected EditText patchInput;
    protected RichTextEditor contentEditor;
    /**
     * The same params object that mediaLayout holds, so toggleEmotionPanel, packUp and the
     * keyboard listener all change one height; it is pushed back to mediaLayout through
     * setLayoutParams in the keyboard listener.
     */
    private ViewGroup.LayoutParams editorLayoutParams;
    private HListView remindList;
    protected TagAdapter tagAdapter;
    protected RemindUserAdapter remindAdapter;
    protected ThemedFacePanelView facePanel;
    private ImageView platePickIcon; // 板块选择按钮图标
    private View plateContainer; // 板块选择按钮整体
    private View selectorLayout; // 选择区域
    private View mediaLayout; // 包含工具按钮和编辑框
    private View bottomTab; // 底部栏，包含草稿发布按钮
    private TextView draftStatusText; //草稿已保存提示文字
    /**
     * Data Fields
     */
    protected long tagId = -1; //文章分类ID
    protected long catId;  //版块ID
    /**
     * 0 means no saved draft; set from a restored draft or a successful save callback, and reset
     * to 0 when that draft is deleted.
     */
    protected long draftId = 0; //草稿ID
    /**
     * Shows or hides gameButton in refreshViews and is passed along with every save and publish
     * request.
     */
    protected boolean gamePower; //游戏选择权限
    protected boolean showSoftKeyboard = false;  //是否显示键盘
    /**
     * Read from arguments or saved state in onCreate and applied once by fillFromDraft in
     * onCreateView.
     */
    private PublishTopicDraft initialDraft;  // 初始草稿
    private String lastDraftMd5;  // 最近保存草稿的md5 key
    /**
     * One request object is reused for every tap on the captcha image; each tap replaces its
     * callback before executing.
     */
    protected CaptchaRequest patchTask = new CaptchaRequest();
    protected ArrayList<TagInfo> tagInfoList;
    /**
     * Mentioned users, replaced as a whole by friend-picker results, pruned when a type-1 span is
     * deleted, and handed by reference into each draft built by getDraft.
     */
    protected ArrayList<UserBaseInfo> remindUsers = new ArrayList<>();
    /**
     * Drives the character counter; the validation in isDraftValid and postTopic uses its own
     * literal 10000.
     */
    protected final int maxContentLength = 10000; //限制内容字数
    /**
     * Shared by every toolbar and bottom-bar button, dispatching on the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.img_photo){   //图片选择

                selectPhotos();

            } else if (id == R.id.img_emotion) {  //表情选择

                toggleEmotionPanel();

            } else if (id == R.id.img_remind) {  //联系人选择

                selectContacts();

            } else if (id == R.id.img_topic) {  //话题选择

                addTopicLink();

            } else if (id == R.id.img_game) {  //游戏选择

                addGameTag();

            } else if (id == R.id.ll_plate_subarea_container) {  //板块选择

                togglePlateSelector();

            } else if (id == R.id.tv_draft_save) { // 保存草稿

                // Runs the full validation and, when it passes, starts the save; the returned flag
                // is not needed here.
                isDraftValid();

            } else if (id == R.id.tv_post_issue) { // 发布帖子

                // Only when validation passed and the publish request was handed off, the locally
                // stored draft under the fixed key is removed and the activity closes at once,
                // without waiting for the publish result.
                if (postTopic()) {
                    DraftPrefs.getInstance().remove("PUBLISH_TOPIC_DRAFT_KEY");
                    getActivity().finish();
                }

            } else if (id == R.id.img_pack_up) { // 收起

                packUp();
            }
        }
    };

    /**
     * On first creation the values come from newInstance's arguments; after recreation they come
     * from onSaveInstanceState, whose draft is a snapshot of the edited content, so unsaved edits
     * and draftId survive the restart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if(savedInstanceState == null){
            initialDraft = getArguments().getParcelable(KEY_TOPIC_DRAFT);
            tagInfoList = getArguments().getParcelableArrayList(KEY_TAG_INFO);
            catId = getArguments().getLong(KEY_CAT_ID);
            gamePower = getArguments().getBoolean(KEY_GAME_POWER,false);
            showSoftKeyboard = getArguments().getBoolean(KEY_SHOW_SOFT_KEYBOARD,false);
        }else{
            initialDraft = savedInstanceState.getParcelable(KEY_TOPIC_DRAFT);
            tagInfoList = savedInstanceState.getParcelableArrayList(KEY_TAG_INFO);
            catId = savedInstanceState.getLong(KEY_CAT_ID);
            gamePower = savedInstanceState.getBoolean(KEY_GAME_POWER, false);
            showSoftKeyboard = savedInstanceState.getBoolean(KEY_SHOW_SOFT_KEYBOARD,false);
        }
        // Paired with EventNotifyCenter.remove in onDestroy so the handler lives exactly as long
        // as the fragment instance.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    /**
     * tagInfoList must be non-null and is checked; draft may be null, which leaves the editor
     * empty, and an empty tag list hides the category selector in refreshViews.
     */
    public static PublishTopicHybridFragment newInstance(@Nullable PublishTopicDraft draft,
                                                         @NonNull ArrayList<TagInfo> tagInfoList,
                                                         long catId,
                                                         boolean isGamePower,
                                                         boolean showKeyboard){
        Preconditions.checkNotNull(tagInfoList);
        PublishTopicHybridFragment fragment = new PublishTopicHybridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_TOPIC_DRAFT,draft);
        bundle.putParcelableArrayList(KEY_TAG_INFO, tagInfoList);
        bundle.putLong(KEY_CAT_ID,catId);
        bundle.putBoolean(KEY_GAME_POWER,isGamePower);
        bundle.putBoolean(KEY_SHOW_SOFT_KEYBOARD,showKeyboard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves a fresh getDraft snapshot rather than initialDraft, so a recreated fragment
        // reopens with what the user had typed.
        outState.putParcelable(KEY_TOPIC_DRAFT, getDraft());
        outState.putParcelableArrayList(KEY_TAG_INFO, tagInfoList);
        outState.putLong(KEY_CAT_ID, catId);
        outState.putBoolean(KEY_GAME_POWER, gamePower);
        outState.putBoolean(KEY_SHOW_SOFT_KEYBOARD,showSoftKeyboard);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPagerTag() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_topic_hybrid,null);
        // Order matters: views must be bound before listeners use them, initAdapters must run
        // before bindListeners sets tagAdapter's listener, and fillFromDraft needs tagAdapter to
        // mark a restored tag as selected.
        bindViews(view);
        initAdapters();
        bindListeners();
        setupEditor();

        fillFromDraft(initialDraft);
        refreshViews();

        // Attached last, after setupEditor has captured editorLayoutParams, which the keyboard
        // callback resizes.
        setupKeyboardListener(view);
        return view;
    }

    /**
     * Each cast must match the widget type declared for that id in the inflated layout.
     */
    private void bindViews(View view) {
        contentEditor = (RichTextEditor) view.findViewById(R.id.hybrid_edit);
        hintText = (TextView) view.findViewById(R.id.hint_text);
        patchLayout = (RelativeLayout) view.findViewById(R.id.rly_patch);
        patchInput = (EditText) view.findViewById(R.id.tv_patch);
        patchImage = (PaintView) view.findViewById(R.id.iv_patch);
        remindList = (HListView) view.findViewById(R.id.list_reminds);
        photoButton = (ImageView) view.findViewById(R.id.img_photo);
        emotionButton = (ImageView) view.findViewById(R.id.img_emotion);
        remindButton = (ImageView) view.findViewById(R.id.img_remind);
        topicButton = (ImageView) view.findViewById(R.id.img_topic);
        gameButton = (ImageView) view.findViewById(R.id.img_game);
        selectButton = (TextView) view.findViewById(R.id.btn_select);
        facePanel = (ThemedFacePanelView) view.findViewById(R.id.facepanel);
        tagContainer = (RelativeLayout) view.findViewById(R.id.rl_tag_ctx);
        tagGrid = (GridViewNotScroll) view.findViewById(R.id.grid_tag);
        mediaLayout = view.findViewById(R.id.ly_media);
        saveDraftButton = (TextView) view.findViewById(R.id.tv_draft_save);
        postButton = (TextView) view.findViewById(R.id.tv_post_issue);
        bottomTab =  view.findViewById(R.id.ll_bottom_tab);
        platePickIcon = (ImageView) view.findViewById(R.id.iv_plate_select);
        plateContainer = view.findViewById(R.id.ll_plate_subarea_container);
        selectorLayout = view.findViewById(R.id.rly_selector);
        draftStatusText = (TextView) view.findViewById(R.id.tv_draft_status);
        packUpButton = (ImageView) view.findViewById(R.id.img_pack_up);
    }

    private void bindListeners() {
        setupEditorCallbacks();
        photoButton.setOnClickListener(mOnClickListener);
        emotionButton.setOnClickListener(mOnClickListener);
        remindButton.setOnClickListener(mOnClickListener);
        packUpButton.setOnClickListener(mOnClickListener);
        plateContainer.setOnClickListener(mOnClickListener);
        topicButton.setOnClickListener(mOnClickListener);
        gameButton.setOnClickListener(mOnClickListener);
        saveDraftButton.setOnClickListener(mOnClickListener);
        postButton.setOnClickListener(mOnClickListener);
        facePanel.setFaceSelectListener(this);

        // A tap requests a fresh captcha; only a response with status 1 updates the image, other
        // statuses are dropped silently, and a network error shows a notice.
        patchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patchTask.setCallback(new LoadingCallback() {
                    @Override
                    public void onStart(ResponseData response) {

                    }

                    @Override
                    public void onError(ResponseData response) {
                        ActivityLauncher.showNotice(mContext, mContext.getString(R.string.connect_error_line_one));
                    }

                    @Override
                    public void onSuccess(ResponseData response) {
                        if (response.getStatus() == 1) {
                            showPatch((String) response.getData());
                        }
                    }
                });
                patchTask.execute();
            }
        });

        // Type 1 is the span type used for mentions in fillRichText and onActivityResult; when
        // such a span is deleted, the first remindUsers entry with that user id is removed,
        // keeping the list in step with the text.
        contentEditor.setSpDataListener(new RichTextEditor.SpDataListener() {
            @Override
            public void onSpDataRemoved(SpEditText.SpEditTextSpan spData) {
                if(spData.getType() == 1){
                    Iterator<UserBaseInfo> iterator = remindUsers.iterator();
                    while (iterator.hasNext()) {
                        UserBaseInfo user = iterator.next();
                        if(user.userID == spData.getId()){
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        });

        // The chosen id lands in tagId, which getDraft copies into drafts and tagNotSelected
        // checks.
        tagAdapter.setSelectListener(new TagAdapter.TagSelectListener() {
            @Override
            public void onTagSelected(long id, String name) {
                tagId = id;
            }
        });
    }

    private void initAdapters() {
        remindAdapter = new RemindUserAdapter(mContext);
        tagAdapter = new TagAdapter<>(mContext);
        // The adapter is given tagInfoList itself, so it shows the same tags that fillFromDraft
        // matches against.
        tagAdapter.setData(tagInfoList);
    }

    private void setupEditor() {
        contentEditor.setPictureEditAllowed(true);
        remindList.setAdapter(remindAdapter);
        tagGrid.setAdapter(tagAdapter);
        editorLayoutParams = mediaLayout.getLayoutParams();
        // The tool area starts collapsed; the keyboard listener and the emotion panel grow it
        // later.
        editorLayoutParams.height = 0; //默认让mediaLayout的高度为0
    }

    /**
     * The draft is applied only when it is a hybrid-mode draft with hybrid data and belongs to the
     * logged-in user; any other draft is ignored and the editor keeps its contents. Mentioned
     * users are appended, so loadDraft clears first. The saved tag is restored only if it is in
     * the current list: a draft with tag 7 against list ids 3 and 5 leaves tagId unchanged, -1 on
     * a fresh fragment.
     */
    private void fillFromDraft(@Nullable PublishTopicDraft draft) {
        if(draft != null && draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() //匹配当前编辑模式
            && draft.hybridData != null
            && UserManager.getInstance().getUserid() == draft.userId ){

            contentEditor.setTitle(draft.hybridData.title);
            List<RichTextInfo> infos = draft.hybridData.richTextInfoList;
            if(!StringUtils.isListEmpty(infos)){
                fillRichText(infos);
            }

            if(!StringUtils.isListEmpty(draft.hybridData.remindUsers)){
                remindUsers.addAll(draft.hybridData.remindUsers);
            }

            draftId = draft.draftId;
            long tagId = draft.tagId; //选中的tag
            for (TagInfo tag : tagInfoList) { //只选中当前列表中存在的tag
                if(tag.getID() == tagId){
                    this.tagId = tagId;
                    tagAdapter.setSelectedId(this.tagId);
                }
            }
        }
    }

    /**
     * Rebuilds the editor block by block in list order. Only a text block at index 0 reuses the
     * editor's existing edit; a text block at any later index, even the first text after a
     * picture, gets a new empty edit. Topic links are re-applied as type-2 spans and mentions as
     * type-1 spans at their stored positions, with their ids, and each list is also registered
     * with the editor so its limits and lookups count them.
     */
    private void fillRichText(@NonNull List<RichTextInfo> infos) {
        Preconditions.checkNotNull(infos);
        for (int i = 0; i < infos.size(); i++) {
            RichTextInfo info = infos.get(i);
            if(info.isTextType()){
                SpEditText spEditText;
                if(i == 0){//用已有的edit
                    spEditText = contentEditor.getContentEdit();
                }else {//添加新的edit
                    spEditText = contentEditor.addEmptyEdit();
                }
                // Emoji codes in the saved text are turned back into 22dp images before the spans
                // are placed.
                spEditText.setText(EmojiParser.getInstance().parse(mContext, info.wordageInfo.content, DensityUtils.dipToPx(mContext, 22), 0));

                if(!StringUtils.isListEmpty(info.wordageInfo.recommendTopicList)){
                    List<RecommendTopic> topicList = new ArrayList<>();
                    for (RichTextInfo.RecommendTopicLocation data : info.wordageInfo.recommendTopicList) {
                        topicList.add(data.recommendTopic);
                        spEditText.applySpan(data.recommendTopic.title,
                                data.startPosition, data.endPosition, 2, new ForegroundColorSpan(0xFF0083CD), data.recommendTopic.postID);
                    }
                    contentEditor.addRecommendTopicList(topicList);
                }

                if(!StringUtils.isListEmpty(info.wordageInfo.recommendOthersLocationList)){
                    List<RemindTopic> remindTopics = new ArrayList<>();
                    for (RichTextInfo.RecommendOthersLocation data : info.wordageInfo.recommendOthersLocationList) {
                        remindTopics.add(data.remindTopic);
                        spEditText.applySpan(data.remindTopic.userName,
                                data.startPosition, data.endPosition, 1, new ForegroundColorSpan(0xFF0083CD), data.remindTopic.userId);
                    }
                    contentEditor.addRemindTopicList(remindTopics);
                }



            } else if(info.isImageType()){

                // Pictures and games are appended in their saved order between the text blocks.
                contentEditor.addPicture(info.pictureInfo);

            } else if(info.isGameType()){

                contentEditor.addGame(info.recommendGameInfo);
            }
        }
    }

    /**
     * Called at creation and after loadDraft: hides the category selector when there are no tags,
     * shows the game button only with gamePower, rebuilds the green button backgrounds and closes
     * both panels.
     */
    protected void refreshViews() {
        plateContainer.setVisibility(StringUtils.isListEmpty(tagInfoList) ? View.GONE : View.VISIBLE);
        gameButton.setVisibility(gamePower ? View.VISIBLE : View.GONE);
        hintText.setVisibility(View.VISIBLE);

        // 设置保存草稿按钮背景
        Drawable tvSaveStrokeBg = DrawableUtils.createStrokeDrawable(
                Color.parseColor("#0CC85C"),
                DensityUtils.dipToPx(mContext, 1),
                DensityUtils.dipToPx(mContext, 5));
        saveDraftButton.setBackgroundDrawable(tvSaveStrokeBg);

        // 设置发布按钮背景
        Drawable tvPostIssueBg = DrawableUtils.createRoundDrawable(
               mContext,
               Color.parseColor("#0CC85C"), 5);
        postButton.setBackgroundDrawable(tvPostIssueBg);

        hidePanels();
    }

    /**
     * On API 17 and above, a shown keyboard sets the tool area to keyboard height plus selector
     * height minus bottom bar height, e.g. 800 + 120 - 100 = 820px, and a hidden one collapses it
     * to 0. On older versions the change is posted to the view: the bottom bar hides and the area
     * wraps its content while the keyboard is up, and both revert when it goes down.
     */
    private void setupKeyboardListener(final View view) {
        new SoftKeyboardObserver(view,  new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardChanged(final boolean isSoftInputShow, final int softInputHeight) {
                if(AndroidVersion.isAtLeastApi17()){
                    if(isSoftInputShow){
                        bottomTab.setVisibility(View.VISIBLE);
                        editorLayoutParams.height = softInputHeight + selectorLayout.getHeight() - bottomTab.getHeight();
                    }else{
                        editorLayoutParams.height = 0;
                    }
                }else{
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if(isSoftInputShow){
                                bottomTab.setVisibility(View.GONE);
                                editorLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }else{
                                editorLayoutParams.height = 0;
                                bottomTab.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // Pushes the shared params to mediaLayout, which also applies any height set
                // earlier by toggleEmotionPanel or packUp.
                mediaLayout.setLayoutParams(editorLayoutParams);
            }

        }).addLayoutListener();
    }

    private void setupEditorCallbacks() {
        contentEditor.setTextLengthListener(new RichTextEditor.TextLengthListener() {
            @Override
            public void onTextLengthChanged(int counts) {

                // Adds the lengths of the two wrapper tags, 6 + 7 = 13, to the raw count.
                int contentCounts = "<text>".length() + counts + "</text>".length();

                int postTextTipColor;
                if(contentCounts > maxContentLength){
                    postTextTipColor = Color.parseColor("#f55238");
                }else{
                    postTextTipColor = Color.parseColor("#BDBDBD");
                }

                // Below half the limit (5000) the raw count is shown, and from 5000 on the wrapped
                // count: 4999 shows 4999, 5000 shows 5013. The number turns red once the wrapped
                // count passes 10000, i.e. at a raw count of 9988, and the text reads as "N /
                // 10000".
                int curPublishTextTipLength = maxContentLength / 2;
                int curPublishTextLength =  curPublishTextTipLength <= counts ? contentCounts : counts;
                SpanBuilder
                        .createBuilder()
                        .newSpan(String.valueOf(curPublishTextLength))
                        .setColor(postTextTipColor)
                        .newSpan(" / " + maxContentLength)
                        .setColor(Color.parseColor("#BDBDBD"))
                        .applyTo(hintText);
            }
        });

        // Any touch inside the editor closes the face panel and tag grid and restores the emotion
        // icon.
        contentEditor.setEditorTouchListener(new RichTextEditor.EditorTouchListener() {
            @Override
            public void onEditorTouched() {
                hidePanels();
                resetEmotionIcon();
            }
        });

        contentEditor.setTitleFocusListener(new RichTextEditor.TitleFocusListener() {
            @Override
            public void onTitleFocusChanged(boolean hasFocus) {
                updateToolButtons(hasFocus); //焦点切换时更新状态
            }
        });
    }

    /**
     * While the title is focused the emotion, topic, game and photo buttons are disabled; the
     * mention button stays enabled in both states.
     */
    private void updateToolButtons(boolean hasFocus) {
        if(hasFocus){
            emotionButton.setEnabled(false);
            topicButton.setEnabled(false);
            gameButton.setEnabled(false);
            photoButton.setEnabled(false);
        }else{
            topicButton.setEnabled(true);
            gameButton.setEnabled(true);
            photoButton.setEnabled(true);
            emotionButton.setEnabled(true);
        }
    }

    /**
     * An empty URL is ignored; otherwise the captcha area is shown and the image loads with a day
     * or night placeholder according to the theme.
     */
    public void showPatch(String url) {
        if (url.length() > 0) {
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.setUri(UriUtils.parseUrl(url))
                    .setPlaceHolderResId(ThemeUtils.isDayMode()? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .loadImage();
        }
    }

    /**
     * Clears title, body and mentions only; draftId and tagId are left for fillFromDraft to
     * overwrite when the new draft applies.
     */
    private void clearContent() {
        contentEditor.setTitle("");
        contentEditor.clearContent();
        remindUsers.clear();
    }

    /**
     * Replaces the editor contents with the given draft; the captcha image and its text are
     * restored only when patchUrl is non-empty.
     */
    public void loadDraft(@Nullable PublishTopicDraft draft, @Nullable String patchUrl, @Nullable String patchText) {
        clearContent();
        fillFromDraft(draft);
        if(!StringUtils.isEmpty(patchUrl)){
            showPatch(patchUrl);
            patchInput.setText(patchText);
        }
        refreshViews();
    }

    /**
     * Also set from the count message handled in callbackHandler, and checked by canAddLinkTopic
     * in addTopicLink.
     */
    public void setTopicMaxCount(int count) {
        contentEditor.setLinkTopicMaxNum(count);
    }

    public void setGameAllowCount(int gameAllowCount) {
        contentEditor.setGameAllowCount(gameAllowCount);
    }

    /**
     * 以下是操作监听函数
     */

    private void trackImageSelect() {
        StatisticsManager.getInstance().reportEvent("click_publish_topic_enter_image_select_page");
    }

    private void trackEmotionOpen() {
        StatisticsManager.getInstance().reportEvent("click_publish_topic_emotion");
    }

    private void trackEmojiSelect() {
        StatisticsManager.getInstance().reportEvent("click_publish_topic_select_emoji");
    }

    /**
     * Toggles the tag grid and flips the arrow icon to match; the face panel is always closed, and
     * the click is reported.
     */
    private void togglePlateSelector() {
        if(tagContainer.getVisibility() == View.VISIBLE){
            platePickIcon.setImageResource(R.drawable.ic_plate_select_pull);
            tagContainer.setVisibility(View.GONE);
        }else{
            platePickIcon.setImageResource(R.drawable.ic_plate_select_retract);
            tagContainer.setVisibility(View.VISIBLE);
        }

        facePanel.setVisibility(View.GONE);

        StatisticsManager.getInstance().reportEvent("click_publish_topic_category");
    }

    /**
     * Opens game search only while the editor allows another game; otherwise shows a toast saying
     * the limit is reached.
     */
    private void addGameTag() {
        if(contentEditor.canAddGame()){
            ActivityLauncher.openRecommendGameSearch(getActivity(),gameSearchRequestCode);
        }else{
            ToastUtil.showShortToastIn(mContext,"添加已达上限");
        }
    }

    /**
     * At the limit, the message formats the editor's current maximum into the string resource;
     * otherwise the topic picker opens.
     */
    private void addTopicLink() {
        if(!contentEditor.canAddLinkTopic()){
            ActivityLauncher.showMessage(mContext,
                    String.format(Locale.getDefault(),
                            getString(R.string.link_topic_already_max),
                            contentEditor.getLinkTopicMaxNum()));
        }else {
            ActivityLauncher.openChooseTopic(getActivity());
        }
    }

    private void selectContacts() {
        // Passes the current remindUsers to the friend list, and the result is applied in
        // onActivityResult.
        ActivityLauncher.openFriendList(getActivity(), UserManager.getInstance().getUserid(), remindUsers,null);
        StatisticsManager.getInstance().reportEvent("click_publish_topic_select_contact");
    }

    /**
     * When the panel is open it switches back to the keyboard on the last focused edit and closes
     * the panel. Otherwise the panel, the keyboard icon, the hidden bottom bar and the wrapped
     * tool area are posted after 150ms on API 17 and above or 500ms below, so they come after the
     * synchronous hideKeyboard call further down. In both branches the tag grid is closed and the
     * keyboard hidden.
     */
    private void toggleEmotionPanel() {
        if (facePanel.getVisibility() == View.VISIBLE) { //表情面板显示时切换回键盘
            DensityUtils.showKeyboard(contentEditor.getLastFocusedEdit(),100);
            resetEmotionIcon();
            facePanel.setVisibility(View.GONE);

        } else {
            facePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emotionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_keyboard));
                    bottomTab.setVisibility(View.GONE);
                    facePanel.setVisibility(View.VISIBLE);
                    editorLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }
        tagContainer.setVisibility(View.GONE);
        hideKeyboard();

        trackEmotionOpen();
    }


    /**
     * Does nothing while the title has focus; otherwise opens the picture chooser with request
     * code 534, the value 9 and the editor's current pictures, and the result is handled under 534
     * in onActivityResult.
     */
    private void selectPhotos() {
        if(!contentEditor.isTitleFocused()){
            ActivityLauncher.openMultiPictureChooserFull(getActivity(), 534,9, contentEditor.getValidPictures(),1,false,true);
            hideKeyboard();

            trackImageSelect();
        }
    }

    private void hideKeyboard() {
        // Uses the title edit to reach the input method, whichever edit is focused.
        DensityUtils.hideKeyboard(contentEditor.getTitleEdit());
    }

    private void hidePanels() {
        facePanel.setVisibility(View.GONE);  //隐藏面板
        tagContainer.setVisibility(View.GONE); // 隐藏面板
    }

    /**
     * Collapses the tool area by setting the shared height to 0, which reaches mediaLayout through
     * the keyboard listener's setLayoutParams.
     */
    private void packUp() {
        hideKeyboard();
        hidePanels();
        bottomTab.setVisibility(View.VISIBLE);
        editorLayoutParams.height = 0;
    }

    private void resetEmotionIcon() {
        emotionButton.setImageDrawable(ThemeUtils.getAttrDrawable(mContext,R.attr.drawableTopicEmotion));
    }

    @Override
    public boolean isDraftValid(){
        boolean canSaveDraft = false;
        String title = contentEditor.getTitle();
        String detail = contentEditor.getPlainText();
        if(title.trim().length() < 5 ){
            ToastUtil.showShortToastIn(mContext,"标题不能少于5个字符");
            StatisticsManager.getInstance().reportEvent("click_publish_topic_title_word_not_enough");
        }else if(title.trim().length() > 32){ // 标题
            ToastUtil.showShortToastIn(mContext,"标题不能多于32个字符");
        }else if(!hasForbiddenTags(detail)){

            if(detail.trim().length() < 5){
                ToastUtil.showShortToastIn(mContext,"内容不能少于5个字符");
                StatisticsManager.getInstance().reportEvent("click_publish_topic_content_word_not_enough");
            }else if(detail.trim().length() > 10000){  //限制1W字以内
                ToastUtil.showShortToastIn(mContext,String.format("内容已经超出%d个字符", detail.trim().length() - 10000));
            }else if(!isCaptchaEmpty()){
                if(tagNotSelected()){
                    StatisticsManager.getInstance().reportEvent("click_publish_topic_not_select_tag");
                }else {
                    DensityUtils.hideKeyboard(contentEditor.getTitleEdit());

                    // 计算当前内容的md5
                    PublishTopicDraft draft = getDraft();
                    // The draft is fingerprinted as the MD5 of its JSON form. Saving identical
                    // content again is refused unless the last save failed, and the fingerprint is only set here,
                    // just before the save request is sent.
                    String md5String = Md5Utils.md5(JsonUtils.toJson(draft));
                    if(StringUtils.isNotEmpty(lastDraftMd5) && lastDraftMd5.equals(md5String)){
                        ToastUtil.showShortToastIn(mContext,"保存失败，内容不变");
                    }else{
                        lastDraftMd5 = md5String;

                        canSaveDraft = true;

                        // The result comes back through callbackHandler's onPostCreate, which
                        // accepts it only when the tag equals sessionTag.
                        SaveTopicDraftHandler.getInstance().saveDraftContent(draft, patchInput.getText().toString(), gamePower, sessionTag);
                    }
                }
            }
        }
        return canSaveDraft;
    }

    @Override
    public boolean isDraftChanged(){
        // This is true once a save succeeded, or a restored draft carried its ID, and that draft
        // has not since been deleted.
        return draftId !=0;
    }

    @Override
    public boolean isDraftSaved(){
        // True when either the title or the plain body has any non-whitespace character.
        String title = contentEditor.getTitle();
        String detail = contentEditor.getPlainText();
        return title.trim().length()>0 || detail.trim().length()>0;
    }

    /**
     * Uses the same checks as isDraftValid, then hands a fresh getDraft snapshot and the captcha
     * text to PublishTopicHandler; returns true once the request is handed off, not when
     * publishing succeeds.
     */
    private boolean postTopic() {
        boolean isPostStarted = false;

        String title = contentEditor.getTitle();
        String detail = contentEditor.getPlainText();

        if(title.trim().length() < 5 ){
            ToastUtil.showShortToastIn(mContext,"标题不能少于5个字符");
            StatisticsManager.getInstance().reportEvent("click_publish_topic_title_word_not_enough");
        }else if(title.trim().length() > 32){ // 标题
            ToastUtil.showShortToastIn(mContext,"标题不能多于32个字符");
        }else if(!hasForbiddenTags(detail)){

            if(detail.trim().length() < 5){
                ToastUtil.showShortToastIn(mContext,"内容不能少于5个字符");
                StatisticsManager.getInstance().reportEvent("click_publish_topic_content_word_not_enough");
            }else if(detail.trim().length() > 10000){  //限制1W字以内
                ToastUtil.showShortToastIn(mContext,String.format("内容已经超出%d个字符", detail.trim().length() - 10000));
            }else if(!isCaptchaEmpty()){
                if(tagNotSelected()){
                    StatisticsManager.getInstance().reportEvent("click_publish_topic_not_select_tag");
                }else {
                    DensityUtils.hideKeyboard(contentEditor.getTitleEdit());
                    PublishTopicHandler.getInstance().publishWithGamePower(getDraft(), patchInput.getText().toString(),gamePower);
                    isPostStarted = true;
                }
            }
        }
        return isPostStarted;
    }

    /**
     * Any flags that RichTextEditor.findContentFlags finds in the plain text are listed in one
     * toast and block saving or publishing.
     */
    private boolean hasForbiddenTags(String detail) {
        boolean hasForbiddenTags = false;
        List<String> flagList = RichTextEditor.findContentFlags(detail);
        if(StringUtils.isListNotEmpty(flagList)){
            ToastUtil.showShortToastIn(mContext, "输入内容不能包含" + flagList.toString() + "标签");
            hasForbiddenTags = true;
        }
        return hasForbiddenTags;
    }

    /**
     * Applies only while the captcha area is visible; input of length 0 or 1 counts as empty, so
     * "a" is rejected and "ab" passes.
     */
    private boolean isCaptchaEmpty() {
        boolean captchaEmpty = false;
        if(patchLayout.getVisibility() == View.VISIBLE && patchInput.getText().toString().length() <= 1){
            captchaEmpty = true;
            ToastUtil.showShortToastIn(mContext,"验证码不能为空");
        }
        return captchaEmpty;
    }

    /**
     * A tag is required only when the list is non-empty; on failure performClick runs
     * togglePlateSelector, which opens the tag grid if it is closed and closes it if it is open.
     */
    private boolean tagNotSelected() {
        boolean notSelected = false;
        if(tagInfoList.size() > 0 && tagId <= 0){
            notSelected = true;
            ToastUtil.showShortToastIn(mContext,"请在底部选择帖子标签");
            if(plateContainer!=null)
                plateContainer.performClick();
        }
        return notSelected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 533 for request 532 replaces remindUsers with the returned list, then adds a
        // mention span for each returned user that has none yet.
        if(requestCode == 532 && resultCode == 533){
            if(data != null && data.<UserBaseInfo>getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED") != null){
                ArrayList<UserBaseInfo> infos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                remindUsers.clear();
                remindUsers.addAll(infos);
                if(!StringUtils.isListEmpty(infos)){
                    for (UserBaseInfo info : infos) {
                        if(contentEditor.findRemindTopic(info.userID) == null){
                            String showContent = SpEditText.buildSpanText(info.nick,1);
                            contentEditor.addRemindTopic(new RemindTopic(info.userID,showContent));
                        }
                    }
                }
            }
        }

        // Every result is also forwarded to the editor, before the picture, topic and game
        // handling below.
        contentEditor.onActivityResult(requestCode,resultCode,data);

        // Pictures not yet in the editor are inserted; ones already present are refreshed only
        // when their edited local file exists.
        if (requestCode == 534 && resultCode == Activity.RESULT_OK) {
            List<PictureUnit> photos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
            for (int i = 0; i < photos.size(); i++) {
                PictureUnit unit = photos.get(i);
                if(!contentEditor.getValidPictures().contains(unit)){
                    contentEditor.insertPicture(unit);
                }else{
                    if(FileUtils.exists(unit.editedLocalPath)){
                        contentEditor.refreshEditedPicture(unit);
                    }
                }

            }
        }


        // The voice flag is 1 when the chosen topic has a non-empty voice field, else 0; the title
        // becomes a type-2 span text.
        if (requestCode == 549 && resultCode == Activity.RESULT_OK) {

            TopicItem topicItem = (TopicItem)data.getExtras().getParcelable("EXTRA_CURRENT_SELECTED");
            int voiceFlag = !StringUtils.isEmpty(topicItem.getVoice()) ?1 : 0;
            String showContent = SpEditText.buildSpanText(topicItem.getTitle(), 2);
            RecommendTopic info = new RecommendTopic(topicItem.getPostID(), voiceFlag, showContent);
            contentEditor.addRecommendTopic(info);
        }

        //添加游戏
        if (requestCode == gameSearchRequestCode && resultCode == Activity.RESULT_OK) {
            // The chosen game is inserted into the editor, whose canAddGame limit was checked
            // before the search opened.
            RecommendGameInfo recommendGameInfo = data.getParcelableExtra("PARAM_RECOMMEND_GAME_SEARCH_RESULT");
            contentEditor.insertGame(recommendGameInfo);

        }
    }

    /**
     * Each method runs for the message number in its annotation; the object is registered in
     * onCreate and removed in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 673)
        public void onRecRecommendTopicMaxNum(boolean success, RecommendTopicCount info) {
            // On failure the editor keeps its current topic and game limits.
            if (!success) return;
            setTopicMaxCount(info.count);
            setGameAllowCount(info.appLinkCount);
        }

        @EventNotifyCenter.MessageHandler(message = 9716)
        public void onRecSavePostDraftProgress(boolean isPostStarted) {
            // While the flag is true, saving, publishing, title editing and the category selector
            // are disabled; false enables them again.
            saveDraftButton.setEnabled(!isPostStarted);
            postButton.setEnabled(!isPostStarted);
            contentEditor.getTitleEdit().setEnabled(!isPostStarted);
            plateContainer.setEnabled(!isPostStarted);
        }

        @EventNotifyCenter.MessageHandler(message = 12856)
        public void onPostCreate(int postType,boolean success, String tag, TopicDraftCallbackItem info) {

            // Drops results for any other tag.
            if(!sessionTag.equals(tag)) return;

            if(success && info !=null){
                // A success keeps the new draft id, so isDraftChanged turns true and later saves
                // carry this id; the draft count is broadcast as another event.
                draftId = info.draftId;
                draftStatusText.setText("已保存为草稿");
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12864, info.draftCount);
                ToastUtil.showShortToast("草稿保存成功");
            }else{
                // A failure clears the fingerprint so the same content can be saved again; the
                // server's message is shown when present, else a default text.
                lastDraftMd5 = null;
                String message = "草稿保存失败";
                if(info !=null && StringUtils.isNotEmpty(info.msg)) message = info.msg;
                ToastUtil.showShortToast(message);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12867)
        public void onRecDraftDeleteResult(boolean isSuccess, TopicDraftCallbackItem info) {
            if(!isSuccess || info == null) return;
            // Only the draft this editor holds is forgotten; deleting any other draft leaves
            // draftId unchanged.
            if(draftId == info.draftId){
                draftId = 0; //Note:同步清空当前草稿
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4612)
        public void recvPatchat(String patchatUrl) {
            // A captcha URL pushed by an event is shown the same way as one fetched by tapping the
            // image.
            showPatch(patchatUrl);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard via the title edit once the view is torn down.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    /**
     * PublishDraftProvider 接口实现函数
     */

    @Override
    public PublishTopicDraft getDraft() {
        PublishTopicDraft draft = new PublishTopicDraft();
        draft.hybridData = new PublishTopicDraft.Hybrid();
        draft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value();
        draft.userId = UserManager.getInstance().getUserid();
        draft.catId = catId;
        draft.tagId = tagId;
        draft.draftId = draftId;
        draft.hybridData.title = contentEditor.getTitle();
        draft.hybridData.richTextInfoList = contentEditor.getRichTextInfoList();
        draft.hybridData.remindUsers = remindUsers;
        return draft;
    }

    /**
     * Returns the captcha image URI string and typed text, or a pair of nulls when no image URI is
     * set.
     */
    public Pair<String, String> getPatchInfo() {
        Uri patchUri = patchImage.getUri();
        if(patchUri !=null && !StringUtils.isEmpty(patchUri.toString())){
            return new Pair<>(patchUri.toString(), patchInput.getText().toString());
        }else{
            return new Pair<>(null,null);
        }
    }

    @Override
    public void onFaceSelected(FacePanelItem faceItem) {
        // For the delete face, deleteSpData on the last focused edit is tried first; only when it
        // reports nothing removed is a DEL key press sent to that edit.
        if ("[删除]".equals(faceItem.text)) {

            //本地删除表情
            KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            boolean isDeleteSpData = ((SpEditText)contentEditor.getLastFocusedEdit()).deleteSpData();
            if(!isDeleteSpData){
                contentEditor.getLastFocusedEdit().onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
            }

        } else {
            String plainText = contentEditor.getPlainText();
            String newText = plainText + faceItem.text;
            int expressCount = EmojiParser.getInstance().countEmoji(newText);
            Logger.d("[Emoji Click]",faceItem.text);
            // The count includes the face being added, so the content can hold at most 15.
            if (expressCount <= 15) {
                trackEmojiSelect();

                SpEditText curEditText  = (SpEditText) contentEditor.getLastFocusedEdit();
                // The face is inserted only when the title is not focused, though the selection is
                // still reported to statistics.
                if(!contentEditor.isTitleFocused()){
                    curEditText.insertSpan(faceItem.text, false,0,null);
                }
            } else {
                ToastUtil.showShortToastIn(mContext,"一次最多发送15个表情噢～");
            }
        }
    }
}
