/*
 * Runs the screen for writing a new forum topic. On a fresh start, a RequestGroup sends two
 * requests, category detail and create-power config. Their replies come back as events to
 * callbackHandler, and the group's success listener then builds the content. Building the content
 * reads a locally stored draft, fills a ViewPager with the editor fragments the power info allows,
 * and shows the page for topicType. Picking another type from the filter menu copies content
 * between the normal and hybrid editors through toNormalDraft and toHybridDraft. Every exit path
 * goes through handleExit, which may ask whether to save.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.TagInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.PublishTopicDraft;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.data.topic.TopicDraftCountInfo;
import com.welvavan.data.topic.VideoLimitInfo;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.topic.PublishDraftProvider;
import com.welvavan.ui.bbs.topic.PublishTopicAppFragment;
import com.welvavan.ui.bbs.topic.PublishTopicHybridFragment;
import com.welvavan.ui.bbs.topic.PublishTopicNormalFragment;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.RequestGroup;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.ActivityLauncher;
import com.welvavan.video.RecordConfig;
import com.welvavan.widget.dialog.MessageDialog;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.textview.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class PublishTopicActivity extends HTBaseLoadingActivity
{
    /**
     * KEY_CAT_ID names both the incoming intent extra and a saved-state entry. The other two keys
     * are used only for saved state in this class.
     */
    public static final String KEY_CREATE_POWER_INFO = "PARAM_CREATE_POWER_INFO";
    public static final String KEY_CAT_ID = "cat_id";
    public static final String KEY_TAG_INFO = "PARAM_TAG_INFO";

    public static final String TAG = "PublishTopicActivity";
    /**
     * A RESULT_OK from the draft box closes this screen with RESULT_OK as well (see
     * onActivityResult).
     */
    public static final int REQUEST_CODE_DRAFT_BOX = 0x1211;

    private Context mContext;
    private CreatePowerInfo createPowerInfo;
    private long catId;
    private ArrayList<TagInfo> tagList = new ArrayList<>();
    /**
     * Starts as the normal editor. setupContent replaces it with a stored draft's type, and
     * showTopicPage replaces it on every page change.
     */
    private int topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
    private ViewPager viewPager;
    /**
     * Set by the draft-count events. handleExit treats 10 or more as a reason to close without
     * prompting.
     */
    private int draftCount;

    private RequestGroup.Request confTask;
    /**
     * Taken from the clock when the activity is built and sent with requestCreatePower. onRecvConf
     * compares the reply key with it, so a config reply meant for another requester is ignored.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private RequestGroup.Request categoryTask;
    /**
     * Groups categoryTask and confTask. Its listener, set in initLoadCallbacks, shows the content
     * or the error view once the group's tasks are finished.
     */
    private RequestGroup taskLoader = new RequestGroup();

    /**
     * Registered for TopicEvents in onCreate and removed in onDestroy. Each annotated method
     * receives the event whose id is in its message value.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 9716)
        public void onRecSavePostDraftProgress(boolean isShow)
        {
            // The draft button, the back button and the type filter are disabled while a draft
            // save is shown as running, and enabled again when it ends. The progress text is set
            // in both cases.
            rightButton.setEnabled(!isShow);
            filterBackButton.setEnabled(!isShow);
            filterTextView.setEnabled(!isShow);
            setProgressText("正在保存草稿中..");
            setLoadingVisible(isShow);
        }

        @EventNotifyCenter.MessageHandler(message = 12857)
        public void onRecvPostDraftCountInfo(boolean succ, TopicDraftCountInfo info)
        {
            if (succ && null != info && info.isSucc()) {
                // This updates the label and draftCount, which handleExit uses. The
                // draft-count-change event below updates both as well.
                draftCount = info.draftCount;
                rightButton.setText(String.format("草稿箱(%d)", info.draftCount));
            } else {
                // Uses the generic connection error unless a reply object exists, in which case
                // its own message is shown.
                String err = mContext.getString(R.string.connect_error_line_one);
                if (null != info) {
                    err = info.msg;
                }
                ToastUtil.showShortToastIn(mContext, err);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12864)
        public void onRecChangePostDraftCount(int draft_count)
        {
            draftCount = draft_count;
            rightButton.setText(String.format("草稿箱(%d)", draft_count));
        }

        @EventNotifyCenter.MessageHandler(message = 1808)
        public void onRecvVideoLimitInfo(boolean success, VideoLimitInfo info)
        {
            if (success && null != info && info.isSucc()) {
                // Copies the server limits into the static RecordConfig fields that the video
                // recorder reads. On a failed reply the current values stay.
                RecordConfig.recordStartTime = info.size;
                RecordConfig.MAX_DURATION_MS = info.length;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 622)
        public void onRecvCategoryDetail(int catg_id, TopicCategory category)
        {
            // A reply for a different category is ignored. One without a category finishes
            // categoryTask as failed.
            if (catg_id != catId) {
                return;
            }
            if (null == category) {
                taskLoader.finishRequest(categoryTask, true);
                return;
            }

            // Tags are appended to tagList, the list later handed to every editor fragment.
            if (!StringUtils.isEmpty(category.getTags())) {
                tagList.addAll(category.getTags());
            }

            // Reports success for the category part of the group. The group then finishes once
            // confTask has also reported.
            taskLoader.finishRequest(categoryTask, false);
        }

        @EventNotifyCenter.MessageHandler(message = 648)
        public void onRecvConf(CreatePowerInfo info, String key, boolean fresh, Object tag)
        {
            // The key is the tag passed in loadConfig. A matching reply finishes confTask, as
            // success only when info reports success. A failed reply also shows a toast.
            if (requestTag.equals(key)) {
                if (info != null && info.isSucc()) {
                    createPowerInfo = info;
                    taskLoader.finishRequest(confTask, false);
                } else {
                    String err = mContext.getString(R.string.connect_error_line_one);
                    if (null != info) {
                        err = info.msg;
                    }
                    ToastUtil.showShortToastIn(mContext, err);

                    taskLoader.finishRequest(confTask, true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept as the context for toasts, strings and the no-power dialog.
        mContext = this;
        setContentView(R.layout.activity_publish_topic_temp);
        // Registered before loadConfig sends any request, so the replies can reach the handler.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // A fresh start takes only the category id from the intent, defaulting to 0. A restore
        // also brings back the power info and tags saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            catId = getIntent().getLongExtra(KEY_CAT_ID, 0);
        } else {
            catId = savedInstanceState.getLong(KEY_CAT_ID, 0);
            createPowerInfo = savedInstanceState.getParcelable(KEY_CREATE_POWER_INFO);
            tagList = savedInstanceState.getParcelableArrayList(KEY_TAG_INFO);
        }

        initViews();
        initViewPager();
        initLoadCallbacks();
        // A missing power info means the config was never loaded, so the requests run and the
        // loading view shows. Otherwise the content is built right away. That restore path does
        // not call loadConfig, so the video-limit and draft-count requests are not sent again.
        if (createPowerInfo == null) {
            loadConfig();
            showLoading();
        } else {
            setupContent();
            showContent();
        }
        DraftPrefs.getInstance().putBoolean("show_publish_topic_fail_tip", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putLong(KEY_CAT_ID, catId);
        outState.putParcelable(KEY_CREATE_POWER_INFO, createPowerInfo);
        outState.putParcelableArrayList(KEY_TAG_INFO, tagList);

        super.onSaveInstanceState(outState);
    }

    private void initViews()
    {
        setTitleText("发布新话题");
        // Hides the body and download views of the base layout. The editors live in the ViewPager
        // instead.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        rightButton.setVisibility(View.VISIBLE);
        // Stays disabled until setupContent enables it once the power info is known.
        rightButton.setEnabled(false);
        rightButton.setText("草稿箱(0)");
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Started for a result so that onActivityResult can react to
                // REQUEST_CODE_DRAFT_BOX.
                ActivityLauncher.openDraftBox(PublishTopicActivity.this, REQUEST_CODE_DRAFT_BOX);
            }
        });

        // Both back buttons lead to handleExit, the same path as the system back key.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleExit();
            }
        });
        filterBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleExit();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so handleExit alone decides whether the activity finishes.
        handleExit();
    }

    /**
     * The stored draft key is removed on every exit path. With 10 or more drafts the screen closes
     * directly. Otherwise the prompt appears only when the current editor holds content
     * (isDraftSaved) that no draft save has stored yet (isDraftChanged is false, draftId 0).
     * Every other case, including a missing editor, just finishes.
     */
    private void handleExit()
    {
        DraftPrefs.getInstance().remove("PUBLISH_TOPIC_DRAFT_KEY");
        if (draftCount >= 10) {
            finish();
        } else {
            // The editor is looked up by the tag for the current topicType. The cast requires
            // every editor class to implement PublishDraftProvider, otherwise it throws
            // ClassCastException.
            final PublishDraftProvider draftProvider = (PublishDraftProvider) findEditor(getCurrentFragmentTag());
            if (null != draftProvider) {
                if (draftProvider.isDraftSaved()) {
                    if (!draftProvider.isDraftChanged()) {
                        setKeyboardListener(draftProvider);
                    } else {
                        finish();
                        return;
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Shows the unsaved-content dialog. The left choice closes without saving. The right choice
     * closes only when isDraftValid returns true and otherwise leaves the editor open. The center
     * choice does nothing.
     */
    private void setKeyboardListener(final PublishDraftProvider draftProvider)
    {
        // The theme attribute colors both the title and the save choice, so they follow the
        // current skin.
        int changeTextColor = ThemeUtils
                .getColor(this, R.attr.textColorDialogTitle);
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setTitleColor(changeTextColor);
        dialog.setMessage("您的帖子还未保存，确定要退出吗？");
        dialog.setLeftChoiceText("不保存");
        dialog.setLeftChoiceColor(Color.parseColor("#969696"));
        dialog.setRightChoiceText("保存");
        dialog.setRightChoiceColor(changeTextColor);
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback()
        {
            @Override
            public void onLeftChoice()
            {
                dialog.dismiss();
                PublishTopicActivity.this.finish();
            }

            @Override
            public void onCenterChoice()
            {
            }

            @Override
            public void onRightChoice()
            {
                // When isDraftValid returns false, the dialog is still dismissed but the activity
                // stays open.
                if (draftProvider.isDraftValid()) {
                    PublishTopicActivity.this.finish();
                }
                dialog.dismiss();
            }
        });

        dialog.showDialog();
    }

    /**
     * Turns topicType into the simple class name of its editor, which findEditor compares against.
     * Any value other than the app or hybrid type maps to the normal editor.
     */
    public String getCurrentFragmentTag()
    {
        return topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() ? "PublishTopicAppFragment"
                : (topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() ? "PublishTopicHybridFragment"
                : "PublishTopicNormalFragment");
    }

    private void initViewPager()
    {
        // The adapter is attached later in setupPagerAdapter. showTopicPage reads it, so it can
        // only run after that.
        viewPager = (ViewPager) findViewById(R.id.vp_view_pager);
    }

    private void initLoadCallbacks()
    {
        // On success the content view is shown and then built. On failure the error view is shown,
        // whose retry leads to onRetry.
        taskLoader.setRequestListener(new RequestGroup.RequestGroupListener()
        {
            @Override
            public void onSuccess()
            {
                showContent();
                setupContent();
            }

            @Override
            public void onFailure()
            {
                showError();
            }
        });
    }

    /**
     * Only the category and config tasks belong to the group. The video-limit and draft-count
     * requests are sent outside it, so their replies never hold back or fail the content.
     */
    private void loadConfig()
    {
        confTask = new RequestGroup.Request()
        {

            @Override
            public void execute()
            {
                TopicRequestManager cloader = TopicRequestManager.getInstance();
                // requestTag travels with the request, and onRecvConf uses it to match the reply.
                cloader.requestCreatePower(catId, requestTag, 1, false, null);
            }
        };

        categoryTask = new RequestGroup.Request()
        {

            @Override
            public void execute()
            {
                TopicRequestManager loader = TopicRequestManager.getInstance();
                // The category request takes an int id, so catId is narrowed here.
                loader.requestCategoryDetail((int) catId);
            }
        };

        // Both tasks must be added before runPendingRequests starts them.
        taskLoader.addRequest(categoryTask);
        taskLoader.addRequest(confTask);
        taskLoader.runPendingRequests();
        TopicRequestManager.getInstance().requestVideoLimitInfo();
        TopicRequestManager.getInstance().requestPostDraftCount();
    }

    /**
     * Needs a non-null createPowerInfo, since updatePowerView and setupPagerAdapter read it.
     * readDraft runs first because the draft's type decides which editor is told it starts
     * selected. The adapter must exist before showTopicPage reads its page count.
     */
    private void setupContent()
    {
        rightButton.setEnabled(true);
        PublishTopicDraft topicDraft = readDraft();
        if (topicDraft != null) {
            topicType = topicDraft.topicType;
        }
        updatePowerView();
        setupPagerAdapter(topicDraft);
        showTopicPage(topicType);

        // On status 1 the captcha data is posted as event 4612 on the UI thread. Start and error
        // results are ignored.
        new CaptchaRequest().execute(new LoadingCallback()
        {
            @Override
            public void onStart(ResponseData ret)
            {

            }

            @Override
            public void onError(ResponseData ret)
            {

            }

            @Override
            public void onSuccess(ResponseData ret)
            {
                if (ret.getStatus() == 1) {
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                            4612,
                            (String) ret.getData());
                }
            }
        });

        TopicRequestManager.getInstance().requestRecommendTopicCount();
    }

    private void updatePowerView()
    {
        // Without permission to post, only the no-power dialog is shown, and confirming it closes
        // the screen.
        if (!createPowerInfo.isPower()) {
            showNoPowerDialog(createPowerInfo.title, createPowerInfo.message);
        } else {
            // The type filter appears only when rich or app publishing is allowed. Its label and
            // selected item follow topicType, and its menu lists just the allowed types.
            if (createPowerInfo.isRichPower() || createPowerInfo.isAppPower()) {
                setFilterVisible(true);
                if (topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                    filterTextView.setText("图文混编");
                    filterTextView.setSelectedItem(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value());
                } else if (topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                    filterTextView.setText("发布资源");
                    filterTextView.setSelectedItem(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value());
                } else {
                    filterTextView.setText("发布新话题");
                    filterTextView.setSelectedItem(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
                }

                filterTextView.setItems(UtilsMenu.getPublishTopicMenu(createPowerInfo.isRichPower(), createPowerInfo.isAppPower()));
                filterTextView.setOnItemSelectedListener(new FilterCheckedTextView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(int buttonId)
                    {
                        PublishTopicActivity.this.switchTopicType(buttonId);
                    }
                });
            } else {
                setFilterVisible(false);
            }
        }
    }

    /**
     * 切换话题类型时各个类型之间的草稿转换
     */
    private void switchTopicType(int selectedTopicType)
    {
        // Choosing the type already shown does nothing.
        if (topicType != selectedTopicType) {
            int preTopicType = topicType;
            // The page switch, which also updates topicType, happens before the copy. preTopicType
            // keeps the old type for the checks below.
            showTopicPage(selectedTopicType);
            // Leaving the hybrid editor for the normal or app type loads the hybrid content,
            // reduced by toNormalDraft, into the normal editor, together with the patch pair.
            if ((selectedTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value()
                    && preTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value())
                    || (selectedTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()
                    && preTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value())) {
                PublishTopicHybridFragment hybridFragment = (PublishTopicHybridFragment) findEditor("PublishTopicHybridFragment");
                if (null != hybridFragment) {
                    PublishTopicDraft hybridDraft = hybridFragment.getDraft();
                    Pair<String, String> patchatSet = hybridFragment.getPatchInfo();
                    PublishTopicNormalFragment normalFragment = (PublishTopicNormalFragment) findEditor("PublishTopicNormalFragment");
                    if (null != normalFragment) {
                        normalFragment.reloadFromDraft(toNormalDraft(hybridDraft), patchatSet.first, patchatSet.second);
                    }
                }
            }

            // Leaving the normal editor for the hybrid or app type loads its content into the
            // hybrid editor. Leaving the app editor copies nothing, since both checks need a
            // normal or hybrid previous type.
            if ((selectedTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()
                    && preTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value())
                    || (selectedTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()
                    && preTopicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value())) {
                PublishTopicNormalFragment normalFragment = (PublishTopicNormalFragment) findEditor("PublishTopicNormalFragment");
                if (null != normalFragment) {
                    PublishTopicDraft normalDraft = normalFragment.getDraft();
                    Pair<String, String> patchatSet = normalFragment.getPatchInfo();
                    PublishTopicHybridFragment hybridDraft = (PublishTopicHybridFragment) findEditor("PublishTopicHybridFragment");
                    if (null != hybridDraft) {
                        hybridDraft.loadDraft(toHybridDraft(normalDraft), patchatSet.first, patchatSet.second);
                    }
                }
            }
        }
    }

    /**
     * PublishTopicDraft.Normal转为PublishTopicDraft.Hybrid
     */
    public static PublishTopicDraft toHybridDraft(@NonNull PublishTopicDraft draft)
    {
        Preconditions.checkNotNull(draft);
        PublishTopicDraft hybridDraft = new PublishTopicDraft();
        hybridDraft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value();
        hybridDraft.userId = draft.userId;
        hybridDraft.tagId = draft.tagId;
        hybridDraft.catId = draft.catId;

        hybridDraft.hybridData = new PublishTopicDraft.Hybrid();
        // Without normalData the result is an empty Hybrid carrying only the ids. Only the title,
        // rich-text list and remind users are carried over, not the photos. The copy constructors
        // throw NullPointerException if either list is null, and they copy the lists but share the
        // elements.
        if (draft.normalData != null) {
            hybridDraft.hybridData.title = draft.normalData.title;
            hybridDraft.hybridData.richTextInfoList = new ArrayList<>(draft.normalData.richTextInfoList);
            hybridDraft.hybridData.remindUsers = new ArrayList<>(draft.normalData.remindUsers);
        }
        return hybridDraft;
    }

    /**
     * PublishTopicDraft.Hybrid转为PublishTopicDraft.Normal
     */
    public static PublishTopicDraft toNormalDraft(@NonNull PublishTopicDraft draft)
    {
        Preconditions.checkNotNull(draft);
        PublishTopicDraft normalDraft = new PublishTopicDraft();

        normalDraft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
        normalDraft.userId = draft.userId;
        normalDraft.tagId = draft.tagId;
        normalDraft.catId = draft.catId;

        normalDraft.normalData = new PublishTopicDraft.Normal();
        if (draft.hybridData != null) {
            normalDraft.normalData.title = draft.hybridData.title;
            List<PictureUnit> images = new ArrayList<>();
            List<RichTextInfo> richTextInfoList = new ArrayList<>();
            // Splits the hybrid list. Images go to photos, and text and game entries stay in order
            // in richTextInfoList. For example, [text, image A, game, image B] gives
            // richTextInfoList [text, game] and photos [A, B]. Entries of any other type are
            // dropped.
            for (int i = 0; i < StringUtils.size(draft.hybridData.richTextInfoList); i++) {
                RichTextInfo richTextInfo = draft.hybridData.richTextInfoList.get(i);
                if (richTextInfo.isImageType()) {
                    images.add(richTextInfo.pictureInfo);
                }
                if (richTextInfo.isTextType() || richTextInfo.isGameType()) {
                    richTextInfoList.add(richTextInfo);
                }
            }
            normalDraft.normalData.richTextInfoList = new ArrayList<>(richTextInfoList);
            normalDraft.normalData.photos = images;
            // Throws NullPointerException when hybridData.remindUsers is null, through the
            // ArrayList copy constructor.
            normalDraft.normalData.remindUsers = new ArrayList<>(draft.hybridData.remindUsers);
        }
        return normalDraft;
    }

    private void showTopicPage(int selectedTopicType)
    {
        // topicType is set here, so every page change updates it. The keyboard is hidden before
        // the page changes.
        topicType = selectedTopicType;
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        DensityUtils.hideKeyboard(content);
        // Page positions follow the order used in setupPagerAdapter: normal 0, hybrid 1 and app
        // last. With rich and app power there are 3 pages, so app is at 2. With only app power
        // there are 2, so app is at 1.
        int pagerSize = viewPager.getAdapter().getCount();
        if (topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            if (pagerSize == 3) {
                viewPager.setCurrentItem(2, false);
            } else {
                viewPager.setCurrentItem(1, false);
            }
        } else if (topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * The editor page named tag. The pager adds its pages under tags of their positions, so the
     * page is found by its class name.
     */
    private Fragment findEditor(String tag)
    {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Skips null entries in the fragment manager's list and returns the first fragment
            // whose simple class name equals tag.
            if (fragment != null && fragment.getClass().getSimpleName().equals(tag)) {
                return fragment;
            }
        }
        return null;
    }

    private void setupPagerAdapter(@Nullable PublishTopicDraft topicDraft)
    {
        // The fixed order of normal, then hybrid when rich power is present, then app when app
        // power is present, is the order showTopicPage's indices rely on. Every editor gets the
        // same draft and a flag telling whether its type starts selected.
        final List<BaseFragment> list = new ArrayList<>();
        PublishTopicNormalFragment normalFragment = PublishTopicNormalFragment
                .newInstance(topicDraft,
                        createPowerInfo, tagList, catId, topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
        list.add(normalFragment);
        if (createPowerInfo.isRichPower()) {
            PublishTopicHybridFragment hybridFragment = PublishTopicHybridFragment
                    .newInstance(topicDraft, tagList, catId,
                            createPowerInfo.isGamePower(), topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value());
            list.add(hybridFragment);
        }
        if (createPowerInfo.isAppPower()) {
            PublishTopicAppFragment appFragment = PublishTopicAppFragment
                    .newInstance(topicDraft, tagList, catId, topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value());
            list.add(appFragment);
        }
        PagerSelectedAdapter pagerSelectedAdapter = new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount()
            {
                return list.size();
            }

            @Override
            public PagerFragment getItem(int position)
            {
                // Each editor must extend PagerFragment, or this cast throws.
                return (PagerFragment) list.get(position);
            }
        };

        // A limit of 3 keeps every page of this pager, at most three, alive. That way findEditor
        // can reach editors that are not on screen during switchTopicType and handleExit.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerSelectedAdapter);
    }

    /**
     * 读取本地保存的草稿，没有对应发帖权限的草稿不使用
     */
    @Nullable
    private PublishTopicDraft readDraft()
    {
        PublishTopicDraft draft = null;
        if (DraftPrefs.getInstance().contains("PUBLISH_TOPIC_DRAFT_KEY")) {
            // The stored value is JSON. A parse failure deletes the stored key, logs the error and
            // leaves draft null.
            String value = DraftPrefs.getInstance().getString("PUBLISH_TOPIC_DRAFT_KEY", "");
            try {
                draft = JsonUtils.fromJson(value, PublishTopicDraft.class);
            } catch (Exception e) {
                DraftPrefs.getInstance().remove("PUBLISH_TOPIC_DRAFT_KEY");
                Logger.e(TAG, "getTopicDraft err " + e);
            }
        }

        if (draft != null) {
            // An app draft without app power, or a hybrid draft without rich power, is discarded.
            // A normal draft is always kept.
            if (draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()
                    && !(createPowerInfo.isAppPower())) {
                draft = null;
            }

            if (draft != null
                    && draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()
                    && !(createPowerInfo.isRichPower())) {
                draft = null;
            }
        }

        return draft;
    }

    @Override
    protected void onRetry()
    {
        super.onRetry();
        // Runs the grouped category and config requests again after the error view was shown.
        taskLoader.retryRequests();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed first to the editor for the current type. Editors on other pages
        // do not receive it.
        Fragment fragment = findEditor(getCurrentFragmentTag());
        if (null != fragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // A RESULT_OK from the draft box closes this screen and hands RESULT_OK on to the caller.
        if (requestCode == REQUEST_CODE_DRAFT_BOX && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Recent emoticons are saved and the handler unregistered, so no more events reach this
        // activity.
        FacePanelData.getInstance().saveRecentEmotionToSharedPref();
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    /**
     * 没有发帖权限时弹出提示，确认后关闭页面
     */
    private void showNoPowerDialog(String title, String message)
    {
        // Only the confirm choice finishes the activity. onCancel does nothing, so the screen
        // stays.
        MessageDialog dia = new MessageDialog((Activity) mContext, new MessageDialog.MessageCallback()
        {
            @Override
            public void onCancel()
            {
            }

            @Override
            public void onConfirm()
            {
                PublishTopicActivity.this.finish();
            }
        });
        dia.setTitleAndMessage(title, message);
        dia.setButtonText("朕知道了");
        dia.setCanceledOnTouchOutside(true);
        dia.setCancelable(false);
        dia.showDialog();
    }
}
