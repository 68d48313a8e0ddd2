/*
 * Drives a form for posting an app resource topic: name, version, size, minimum system, link,
 * logo, 4-8 screenshots, an introduction with linked-topic spans, a language and a tag. Input
 * arrives in onCreate from the arguments bundle or from saved state. restoreDraft pushes it into
 * the widgets, and getDraft reads the widgets back into a fresh PublishTopicDraft whenever state
 * is saved, a draft is hashed or sent, or the topic is published. isDraftValid and
 * validateAndPublish run the same field checks, mark failing fields red and toast the first error,
 * then hand the draft to the save or publish handler. Results return through callbackHandler,
 * which is registered in onCreate and removed in onDestroy; it updates draftId and disables input
 * while a save is in progress.
 */
package com.welvavan.ui.bbs.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welvavan.bbs.R;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.PublishTopicDraft;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.data.topic.TopicDraftCallbackItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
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
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.SaveTopicDraftHandler;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.AppScreenshotAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.SoftKeyboardObserver;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.SingleChoiceGroup;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.welvavan.widget.textview.spannable.ScrollSpEditText;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发布 App资源帖
 */
public class PublishTopicAppFragment extends BaseThemeFragment implements PublishDraftProvider {

    /**
     * Also returned by getPagerTag and appended into sessionTag.
     */
    public static final String TAG = "PublishTopicAppFragment";
    /**
     * Keys shared by newInstance, onCreate and onSaveInstanceState, so arguments and saved state
     * are written and read back under the same names.
     */
    public static final String CAT_ID_KEY = "PARAM_CAT_ID";
    public static final String TAG_INFO_KEY = "PARAM_TAG_INFO";
    public static final String TOPIC_DRAFT_KEY = "PARAM_TOPIC_DRAFT";
    public static final String SHOW_SOFT_KEYBOARD_KEY = "PARAM_SHOW_SOFT_KEYBOARD";

    /**
     * Cap used only for the remaining-count display, measured in countChars units: 1800 means 1800
     * CJK characters or 3600 Latin letters. Validation repeats the literal 1800 rather than
     * reading this field.
     */
    protected final int maxIntroLength = 1800;
    /* 长度达到 introWarnThreadhold 开始提示 */
    protected final int introWarnThreshold = 10;

    protected EditText titleEdit;
    protected EditText versionEdit;
    protected EditText sizeEdit;
    protected EditText systemEdit;
    protected EditText linkEdit;
    protected PipelineView logoView;
    protected HListView screenshotList;
    protected ScrollSpEditText introEdit;
    protected TextView hintText;

    //媒体部分
    protected View mediaLayout;
    protected View tagSelectorLayout;
    protected View draftSaveLayout;

    /**
     * Shows maxIntroLength minus the introduction's countChars, and only once more than
     * introWarnThreshold units have been typed.
     */
    protected PreOrPostfixTextView introLeftCountView;

    protected View introSplitView;
    /**
     * Selected tag id. It stays -1 until a tag is picked or restored, and any value of 0 or below
     * fails validation whenever tagInfoList has entries.
     */
    protected long tagId = -1;

    /**
     * Logo picture. Its width and height feed the 124-pixel check: loadImageSize fills them on
     * pick, and a restored draft keeps its stored values.
     */
    protected PictureUnit logo;
    /**
     * Tags offered for this category. When the list has no entries, choosing a tag is not
     * required.
     */
    protected ArrayList<TagInfo> tagInfoList;
    protected TagAdapter tagAdapter;

    protected long draftId = 0; // 草稿id，保存草稿成功后就不是0了

    protected AppScreenshotAdapter screenshotAdapter;
    protected View scrollView;
    protected LinearLayout selectorLayout;
    protected ImageView resourceImage;
    protected Button languageButton;
    protected Button selectButton;
    protected RelativeLayout tagContainer;
    protected GridViewNotScroll tagGrid;
    protected LinearLayout languageChoiceLayout;
    protected RadioButton chineseRadio;
    protected RadioButton englishRadio;
    protected RadioButton otherRadio;
    protected SingleChoiceGroup languageSelector;
    protected TextView draftSaveView;
    protected TextView postIssueView;

    protected TextView draftStatusView;

    /**
     * MD5 of the JSON of the last draft sent for saving. It is null before the first save and is
     * cleared again by a failed save.
     */
    protected String lastDraftMd5;

    private Context mContext;
    private PublishTopicDraft draft;

    protected long catId;
    protected boolean showSoftKeyboard = false;

    /**
     * Linked topics inserted into the introduction. getDraft maps each span to its topic here by
     * postID and drops any span without a match. This class only adds to the list, and
     * pickTopicLink compares its size with maxRecommendTopicNum.
     */
    protected List<RecommendTopic> recommendTopics = new ArrayList<>();
    /**
     * Changed by onRecRecommendTopicMaxNum, and only when that result reports success.
     */
    private int maxRecommendTopicNum = 5; // 默认时五，通过请求后给予新值

    protected TextView pictureSizeTip;
    /**
     * The mediaLayout's own params object, kept so the keyboard listener and the panel toggles can
     * resize the area below the form. A height of 1 is collapsed; WRAP_CONTENT shows an open
     * panel.
     */
    private ViewGroup.LayoutParams mediaLayoutParams;

    /**
     * Static, so every instance in the process shares one value fixed at class load. onPostCreate
     * ignores save results whose tag differs from it.
     */
    private static final String sessionTag = System.currentTimeMillis() + TAG;

    /**
     * Packs every input into the arguments bundle so it survives recreation. A null draft is
     * allowed and simply restores nothing, but a null tag list fails the precondition check.
     */
    public static PublishTopicAppFragment newInstance(
            @Nullable PublishTopicDraft draft,
            @NonNull ArrayList<TagInfo> tagInfoList, long catId, boolean showKeyboard) {
        Preconditions.checkNotNull(tagInfoList);
        PublishTopicAppFragment fragment = new PublishTopicAppFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(TOPIC_DRAFT_KEY, draft);
        bundle.putParcelableArrayList(TAG_INFO_KEY, tagInfoList);
        bundle.putLong(CAT_ID_KEY, catId);
        bundle.putBoolean(SHOW_SOFT_KEYBOARD_KEY, showKeyboard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Arguments are read only on first creation. After recreation, saved state takes over; it
        // holds the live form as a draft, so the user's edits are not replaced by the draft first
        // passed in.
        if (savedInstanceState == null) {
            draft = getArguments().getParcelable(TOPIC_DRAFT_KEY);
            tagInfoList = getArguments().getParcelableArrayList(TAG_INFO_KEY);
            catId = getArguments().getLong(CAT_ID_KEY);
            showSoftKeyboard = getArguments().getBoolean(SHOW_SOFT_KEYBOARD_KEY, false);
        } else {
            draft = savedInstanceState.getParcelable(TOPIC_DRAFT_KEY);
            tagInfoList = savedInstanceState.getParcelableArrayList(TAG_INFO_KEY);
            catId = savedInstanceState.getLong(CAT_ID_KEY);
            showSoftKeyboard = savedInstanceState.getBoolean(SHOW_SOFT_KEYBOARD_KEY, false);
        }
        // Paired with EventNotifyCenter.remove in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // getDraft snapshots the current widgets, so the next onCreate restores what was on
        // screen.
        outState.putParcelable(TOPIC_DRAFT_KEY, getDraft());
        outState.putParcelableArrayList(TAG_INFO_KEY, tagInfoList);
        outState.putLong(CAT_ID_KEY, catId);
        outState.putBoolean(SHOW_SOFT_KEYBOARD_KEY, showSoftKeyboard);
        super.onSaveInstanceState(outState);
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_topic_app, null);
        // Order matters here. bindListeners attaches to the adapters that initAdapters creates.
        // setupViews sets mediaLayoutParams and registers the language buttons that restoreDraft
        // selects from. The keyboard listener reads mediaLayoutParams, so it is attached last.
        bindViews(view);
        initAdapters();
        bindListeners();
        setupViews();
        restoreDraft(draft);
        setupSoftInputListener(view);
        return view;
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_app_topic_view);
        selectorLayout = view.findViewById(R.id.ly_app_selector);
        resourceImage = view.findViewById(R.id.img_topic_resource);
        titleEdit = view.findViewById(R.id.edt_app_title);
        versionEdit = view.findViewById(R.id.edt_app_version);
        sizeEdit = view.findViewById(R.id.edt_app_size);
        systemEdit = view.findViewById(R.id.edt_app_system);
        linkEdit = view.findViewById(R.id.edt_app_link);
        logoView = view.findViewById(R.id.img_app_logo);
        screenshotList = view.findViewById(R.id.hlv_screenshot);
        pictureSizeTip = view.findViewById(R.id.tv_picture_size_legality);
        introEdit = view.findViewById(R.id.edt_app_introduce);
        hintText = view.findViewById(R.id.hint_text);
        introSplitView = view.findViewById(R.id.view_app_introduce_remain_word_count_split);
        introLeftCountView = view.findViewById(R.id.tv_app_introduce_left_word_count);
        languageButton = view.findViewById(R.id.btn_app_language);
        selectButton = view.findViewById(R.id.btn_app_select);
        tagGrid = view.findViewById(R.id.grid_tag);
        languageChoiceLayout = view.findViewById(R.id.ll_app_language_choice);
        chineseRadio = view.findViewById(R.id.rb_language_chines);
        englishRadio = view.findViewById(R.id.rb_language_english);
        otherRadio = view.findViewById(R.id.rb_language_other);
        tagContainer = (RelativeLayout) view.findViewById(R.id.rl_tag_ctx);
        mediaLayout = view.findViewById(R.id.ly_media);
        tagSelectorLayout = view.findViewById(R.id.rly_selector);
        draftSaveLayout = view.findViewById(R.id.rl_draft_save_layout);
        draftSaveView = (TextView) view.findViewById(R.id.tv_draft_save);
        postIssueView = (TextView) view.findViewById(R.id.tv_post_issue);
        draftStatusView = (TextView) view.findViewById(R.id.tv_draft_status);
        // The listener reads languageSelector itself; the field is assigned before any choice can
        // fire. It shows the chosen label and switches the button from the red alert look to the
        // selected look.
        languageSelector = new SingleChoiceGroup(new SingleChoiceGroup.OnChoiceListener() {
            @Override
            public void onChoiceChanged(View src) {
                languageButton.setText(((RadioButton) languageSelector.getCheckedButton()).getText().toString());
                languageButton.setBackgroundDrawable(ThemeUtils
                        .getDrawable(mContext, R.attr.drawableRoundRectButton));
                languageButton.setTextColor(ThemeUtils
                        .getColor(mContext, R.attr.textColorThinWhite));
            }
        });
    }

    private void initAdapters() {
        tagAdapter = new TagAdapter(mContext);
        screenshotAdapter = new AppScreenshotAdapter(getActivity());
    }

    private void setupViews() {
        tagAdapter.setData(tagInfoList);
        tagGrid.setAdapter(tagAdapter);
        // Eight matches the upper bound of the 4-8 screenshot rule in validation.
        screenshotAdapter.setMaxCount(8);
        screenshotList.setAdapter(screenshotAdapter);
        // Linking a topic is possible only while the introduction has focus; the focus listener in
        // bindListeners switches this on and off.
        resourceImage.setEnabled(false);

        languageSelector.setButtons(chineseRadio, englishRadio, otherRadio);

        // Starts collapsed at 1 pixel; the keyboard listener and both panel toggles change this
        // same params object.
        mediaLayoutParams = mediaLayout.getLayoutParams();
        mediaLayoutParams.height = 1;
        // The outlined save button and the filled publish button share one color, with stroke and
        // corner sizes converted from dp to pixels.
        Drawable tvSaveStrokeBg = DrawableUtils.createTransparentStrokeDrawable(
                Color.parseColor("#0CC85C"),
                DensityUtils.dipToPx(mContext, 1),
                DensityUtils.dipToPx(mContext, 5));
        draftSaveView.setBackgroundDrawable(tvSaveStrokeBg);
        Drawable tvPostIssueBg = DrawableUtils.createSolidRoundRect(
                mContext,
                Color.parseColor("#0CC85C"),
                5);
        postIssueView.setBackgroundDrawable(tvPostIssueBg);
    }

    private void bindListeners() {
        resourceImage.setOnClickListener(mOnClickListener);
        // Touching any text field closes the tag and language panels.
        titleEdit.setOnTouchListener(touchListener);
        versionEdit.setOnTouchListener(touchListener);
        sizeEdit.setOnTouchListener(touchListener);
        systemEdit.setOnTouchListener(touchListener);
        linkEdit.setOnTouchListener(touchListener);
        introEdit.setOnTouchListener(touchListener);
        draftSaveView.setOnClickListener(mOnClickListener);
        postIssueView.setOnClickListener(mOnClickListener);
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                resourceImage.setEnabled(hasFocus);
            }
        });
        // Shows the size tip while the adapter reports any screenshot with illegal dimensions, and
        // hides it otherwise.
        screenshotAdapter.setSizeLegalityListener(new AppScreenshotAdapter.OnSizeLegalityListener() {
            @Override
            public void onSizeLegalityChanged(boolean illegal) {
                if (illegal) {
                    pictureSizeTip.setVisibility(View.VISIBLE);
                } else {
                    pictureSizeTip.setVisibility(View.GONE);
                }
            }
        });
        // These watchers only undo the red alert color once text is entered; they do not
        // re-validate.
        titleEdit.addTextChangedListener(new TextColorWatcher(titleEdit));
        versionEdit.addTextChangedListener(new TextColorWatcher(versionEdit));
        sizeEdit.addTextChangedListener(new TextColorWatcher(sizeEdit));
        systemEdit.addTextChangedListener(new TextColorWatcher(systemEdit));
        linkEdit.addTextChangedListener(new TextColorWatcher(linkEdit));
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
                    introEdit.setTextColor(ThemeUtils
                            .getColor(mContext, R.attr.textColorPrimaryNew));
                    introEdit.setHintTextColor(ThemeUtils
                            .getColor(mContext, R.attr.textColorFifthNew));

                }
                // Example: 11 CJK characters give countChars 11, which is above the threshold of
                // 10, so the view shows 1789 remaining. Ten CJK characters or 20 Latin letters
                // give 10, and the view stays hidden.
                int leftCount = maxIntroLength - countChars(s.toString());
                if (countChars(s.toString()) > introWarnThreshold) {
                    introLeftCountView.setVisibility(View.VISIBLE);
                    introLeftCountView.setValueText(leftCount + "");
                } else {
                    introLeftCountView.setVisibility(View.GONE);
                }
            }
        });
        // Stores the id that getDraft and validation use, and switches the button from the red
        // alert look back to the selected look.
        tagAdapter.setSelectListener(new TagAdapter.TagSelectListener() {
            @Override
            public void onTagSelected(long id, String name) {
                selectButton.setText(name);
                tagId = id;
                if (Build.VERSION.SDK_INT > 16) {
                    selectButton.setBackground(ThemeUtils.getDrawable(mContext, R.attr.drawableRoundRectButton));
                } else {
                    selectButton.setBackgroundDrawable(ThemeUtils
                            .getDrawable(mContext, R.attr.drawableRoundRectButton));
                }
                selectButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorThinWhite));
            }
        });
        selectButton.setOnClickListener(mOnClickListener);
        languageButton.setOnClickListener(mOnClickListener);
        logoView.setOnClickListener(mOnClickListener);
    }

    private void setupSoftInputListener(View view) {
        new SoftKeyboardObserver(view, new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardChanged(final boolean isSoftInputShow, final int softInputHeight) {
                // On API 17 and later the media area grows to cover the keyboard. For example, a
                // 48 px selector row, a 600 px keyboard and a 40 px save bar give 48 + 600 - 40 =
                // 608; hiding the keyboard sets 0. Older versions post the change instead and hide
                // the save bar while the keyboard is up.
                if (AndroidVersion.isAtLeastApi17()) {
                    if (isSoftInputShow) {
                        draftSaveLayout.setVisibility(View.VISIBLE);
                        mediaLayoutParams.height = tagSelectorLayout.getHeight()
                                + softInputHeight
                                - draftSaveLayout.getHeight();
                    } else {
                        mediaLayoutParams.height = 0;
                    }
                    mediaLayout.setLayoutParams(mediaLayoutParams);
                } else {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isSoftInputShow) {
                                draftSaveLayout.setVisibility(View.GONE);
                                mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                mediaLayoutParams.height = 0;
                                draftSaveLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }).addLayoutListener();

    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.edt_app_introduce) {
                resourceImage.setEnabled(hasFocus);
            }
            if (hasFocus) {
                hideTagPanels();
            }
        }
    };

    /**
     * Returns false so the touch still reaches the EditText for focus and cursor placement.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideTagPanels();
            return false;
        }
    };

    @Override
    public String getPagerTag() {
        return TAG;
    }

    /**
     * Applies a draft only when it is an app-topic draft that has app data and whose userId equals
     * the id UserManager reports. Otherwise the form stays empty and draftId stays 0.
     */
    private void restoreDraft(@Nullable PublishTopicDraft draft) {
        if (draft == null ||
                draft.topicType != UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() ||
                draft.appData == null || UserManager.getInstance().getUserid() != draft.userId) {
            return;
        }
        draftId = draft.draftId;
        titleEdit.setText(draft.appData.appName);
        versionEdit.setText(draft.appData.appVersion);
        sizeEdit.setText(draft.appData.appSize);
        systemEdit.setText(draft.appData.appSystem);
        linkEdit.setText(draft.appData.appLink);

        // The restored logo keeps the width and height stored in the draft, and is shown from
        // localPath only, whereas onActivityResult prefers editedLocalPath.
        logo = draft.appData.appLogo;
        if (logo != null) {
            logoView.setSource(UriUtils.fileUri(new File(logo.localPath)), Config.defaultConfig(),
                    null);
        }
        if (!StringUtils.isEmptyList(draft.appData.photos)) {
            screenshotAdapter.setData(draft.appData.photos);
        }
        if (StringUtils.isNotEmpty(draft.appData.appIntroduce)) {
            introEdit.setText(EmojiParser.getInstance().parse(
                    mContext,
                    draft.appData.appIntroduce, DensityUtils.dipToPx(mContext, 22), 0));
            // Spans are reapplied at the saved start and end offsets with type 2, the type
            // getDraft reads back. Their topics are added to recommendTopics so findRecommendTopic
            // can match them by postID. Spans are restored only when introduction text exists.
            if (!StringUtils.isEmptyList(draft.appData.recommendTopicLocations)) {
                List<RecommendTopic> topicList = new ArrayList<>();
                for (RichTextInfo.RecommendTopicLocation data : draft.appData.recommendTopicLocations) {
                    topicList.add(data.recommendTopic);
                    introEdit.applySpan(data.recommendTopic.title, data.startPosition, data.endPosition,
                            2, new ForegroundColorSpan(-16743475), data.recommendTopic.postID);
                }
                recommendTopics.addAll(topicList);
            }
        }

        if (!StringUtils.isEmpty(draft.appData.appLanguage)) {
            // selectByText returns false when no radio button carries that label; the button then
            // keeps its unselected look and validation asks for a language.
            boolean succ = languageSelector.selectByText(draft.appData.appLanguage);
            if (succ) {
                languageButton.setText(draft.appData.appLanguage);
                languageButton
                        .setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.drawableRoundRectButton));
                languageButton.setTextColor(ThemeUtils
                        .getColor(mContext, R.attr.textColorThinWhite));
            }
        }

        // The local tagId shadows the field, hence this.tagId below. A draft tag missing from
        // tagInfoList leaves the field at -1, so validation asks for a tag again.
        long tagId = draft.tagId;
        for (TagInfo tag : tagInfoList) {
            if (tag.getID() == tagId) {
                this.tagId = tagId;
                selectButton.setText(tag.getName());
                selectButton
                        .setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.drawableRoundRectButton));
                selectButton.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorThinWhite));
                tagAdapter.setSelectedId(this.tagId);
            }
        }
    }

    /**
     * 让标题获取焦点，方便用户输入
     */
    public void focusTitleInput() {
        // Places the cursor after any existing text, for example at 5 for a five-character title,
        // before focusing. The keyboard opens after 500 ms.
        int i = StringUtils.length(titleEdit.getText());
        if (0 != i) {
            titleEdit.setSelection(i);
        }
        titleEdit.requestFocus();

        DensityUtils.showKeyboardDelayed(titleEdit, 500);
    }

    @Override
    public boolean isDraftValid() {
        // find is unanchored, so text containing any of the five prefixes anywhere passes, even
        // "www" alone, while text with none of them fails. The match stops at whitespace and at
        // CJK ideographs.
        Pattern linksPattern = Pattern.compile(
                "(http://|ftp://|https://|www|bbs)[^\u4e00-\u9fa5\\s]*?[^\u4e00-\u9fa5\\s\\[\ud83c\udc00-\ud83c\udfff\ud83d\udc00-\ud83d\udfff\u2600-\u27ff]*");
        // The whole string must be digits and dots: "1.2.3" passes, while "v1.2" or "1.2 beta"
        // fails. An empty version fails here as well as in the empty check.
        Pattern versionPattern = Pattern.compile("^[0-9.]+$");
        boolean isPass = true;
        List<String> errorTip = new ArrayList<>();
        String appName = titleEdit.getText().toString();
        String appVersion = versionEdit.getText().toString();
        String appSize = sizeEdit.getText().toString();
        String appSystem = systemEdit.getText().toString();
        String appLink = linkEdit.getText().toString();
        String appIntroduce = introEdit.getText().toString();
        // Checks do not stop at the first failure. Every failing field is marked red, and errorTip
        // keeps messages in check order, so the toast shows the earliest.
        int alertColor = getResources().getColor(R.color.alert_red);

        if (logo == null || !FileUtils.fileExists(logo.localPath)) {
            isPass = false;
            errorTip.add("请添加logo");
        }

        // A logo whose bounds could not be decoded has -1 sizes from loadImageSize and fails here.
        if (logo != null && (logo.width < 124 || logo.height < 124)) {
            isPass = false;
            errorTip.add("logo尺寸不符合规则");
        }

        if (StringUtils.isEmpty(appName)) {
            isPass = false;
            setEditTextColor(titleEdit, alertColor);
            errorTip.add("请输入应用名称");
        }

        // Limits are in countChars units, where two Latin letters count as one. A 32-letter name
        // gives 16 and passes; 33 letters or 17 CJK characters give 17 and fail.
        if (countChars(appName) > 16) {
            isPass = false;
            setEditTextColor(titleEdit, alertColor);
            errorTip.add("应用名最多支持16个字");
        }

        if (StringUtils.isEmpty(appVersion)) {
            isPass = false;
            setEditTextColor(versionEdit, alertColor);
            errorTip.add("请输入版本号");
        }

        if (countChars(appVersion) > 20) {
            isPass = false;
            setEditTextColor(versionEdit, alertColor);
            errorTip.add("版本号最多支持20个字");
        }

        Matcher versionMatcher = versionPattern.matcher(appVersion);
        if (!versionMatcher.find()) {
            isPass = false;
            setEditTextColor(versionEdit, alertColor);
            errorTip.add("请输入正确版本格式");
        }

        if (StringUtils.isEmpty(appSize)) {
            isPass = false;
            setEditTextColor(sizeEdit, alertColor);
            errorTip.add("请输入软件大小");
        }

        if (countChars(appSize) > 20) {
            isPass = false;
            setEditTextColor(sizeEdit, alertColor);
            errorTip.add("软件大小最多支持20个字");
        }

        if (StringUtils.isEmpty(appSystem)) {
            isPass = false;
            setEditTextColor(systemEdit, alertColor);
            errorTip.add("请输入支持的最低系统");
        }

        if (countChars(appSystem) > 20) {
            isPass = false;
            setEditTextColor(systemEdit, alertColor);
            errorTip.add("系统最多支持20个字");
        }

        if (StringUtils.isEmpty(appLink)) {
            isPass = false;
            setEditTextColor(linkEdit, alertColor);
            errorTip.add("请输入链接");
        }

        Matcher matcher = linksPattern.matcher(appLink);
        if (!matcher.find()) {
            isPass = false;
            setEditTextColor(linkEdit, alertColor);
            errorTip.add("请输入正确的链接");
        }

        // An empty list fails both this check and the 4-8 count check, and only this first message
        // is shown.
        if (StringUtils.isEmptyList(screenshotAdapter.getPhotos())) {
            isPass = false;
            errorTip.add("请添加截图");
        }
        if (screenshotAdapter.getPhotos().size() < 4 || screenshotAdapter.getPhotos().size() > 8) {
            isPass = false;
            errorTip.add("截图支持4-8张");
        }
        if (screenshotAdapter.hasIllegalSize())
        {
            isPass = false;
            errorTip.add("应用截图尺寸不符合规则");
        }

        if (StringUtils.isEmpty(appIntroduce)) {
            isPass = false;
            setEditTextColor(introEdit, alertColor);
            errorTip.add("请输入应用介绍");
        }
        if (countChars(appIntroduce) > 1800) {
            isPass = false;
            setEditTextColor(introEdit, alertColor);
            errorTip.add("介绍不能超过1800个字");
        }

        // Unlike validateAndPublish, this method also closes the keyboard when the language or the
        // tag is missing.
        if (languageSelector.getCheckedButton() == null) {
            isPass = false;
            languageButton.setTextColor(alertColor);
            languageButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
            DensityUtils.hideSoftInput(introEdit);
            errorTip.add("请选择语言");
        }

        // A tag is required only when the category offers some.
        int size = StringUtils.listSize(tagInfoList);
        if (size > 0 && tagId <= 0) {
            isPass = false;
            selectButton.setTextColor(alertColor);
            selectButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
            DensityUtils.hideSoftInput(introEdit);
            errorTip.add("请选择分类");
        }

        if (!isPass) {
            if (!errorTip.isEmpty()) {
                ToastUtil.showShortToastIn(mContext, errorTip.get(0));
            }
            return false;
        } else {
            // The hash covers the whole draft built by getDraft, not just the text fields. It is
            // stored as soon as the save request is sent, before onPostCreate reports the result,
            // and an identical draft is refused here unless that save failed.
            String md5String = Md5Utils.md5(JsonUtils.toJson(getDraft()));
            // An empty lastDraftMd5 skips the comparison, so the first passing save is always
            // sent.
            if (StringUtils.isNotEmpty(lastDraftMd5) && lastDraftMd5.equals(md5String)) {
                ToastUtil.showShortToastIn(mContext, "保存失败，内容不变");
                return false;
            }
            lastDraftMd5 = md5String;
            SaveTopicDraftHandler.getInstance().saveDraft(getDraft(), sessionTag);
            return true;
        }
    }

    @Override
    public boolean isDraftChanged() {
        return draftId != 0;
    }

    @Override
    public boolean isDraftSaved() {
        String appName = titleEdit.getText().toString();
        String appVersion = versionEdit.getText().toString();
        String appSize = sizeEdit.getText().toString();
        String appSystem = systemEdit.getText().toString();
        String appLink = linkEdit.getText().toString();
        String appIntroduce = introEdit.getText().toString();

        return appName.trim().length() > 0 && appVersion.trim().length() > 0
                && appSize.trim().length() > 0
                && appSystem.trim().length() > 0 && appLink.trim().length() > 0
                && appIntroduce.trim().length() > 0;
    }

    /**
     * Same checks and messages as isDraftValid. On success the draft from getDraft goes to
     * PublishTopicHandler with no hash comparison, and the click handler finishes the activity.
     */
    private boolean validateAndPublish() {
        Pattern linksPattern = Pattern.compile(
                "(http://|ftp://|https://|www|bbs)[^\u4e00-\u9fa5\\s]*?[^\u4e00-\u9fa5\\s\\[\ud83c\udc00-\ud83c\udfff\ud83d\udc00-\ud83d\udfff\u2600-\u27ff]*");
        Pattern versionPattern = Pattern.compile("^[0-9.]+$");
        boolean isPass = true;
        List<String> errorTip = new ArrayList<>();
        String appName = titleEdit.getText().toString();
        String appVersion = versionEdit.getText().toString();
        String appSize = sizeEdit.getText().toString();
        String appSystem = systemEdit.getText().toString();
        String appLink = linkEdit.getText().toString();
        String appIntroduce = introEdit.getText().toString();
        int alertColor = getResources().getColor(R.color.alert_red);
        if (logo == null || !FileUtils.fileExists(logo.localPath)) {
            isPass = false;
            errorTip.add("请添加logo");
        }

        if (logo != null && (logo.width < 124 || logo.height < 124)) {
            isPass = false;
            errorTip.add("logo尺寸不符合规则");
        }

        if (StringUtils.isEmpty(appName)) {
            isPass = false;
            setEditTextColor(titleEdit, alertColor);
            errorTip.add("请输入应用名称");
        }
        if (countChars(appName) > 16) {
            isPass = false;
            setEditTextColor(titleEdit, alertColor);
            errorTip.add("应用名最多支持16个字");
        }
        if (StringUtils.isEmpty(appVersion)) {
            isPass = false;
            setEditTextColor(versionEdit, alertColor);
            errorTip.add("请输入版本号");
        }
        if (countChars(appVersion) > 20) {
            isPass = false;
            setEditTextColor(versionEdit, alertColor);
            errorTip.add("版本号最多支持20个字");
        }

        Matcher versionMatcher = versionPattern.matcher(appVersion);
        if (!versionMatcher.find()) {
            isPass = false;
            setEditTextColor(versionEdit, alertColor);
            errorTip.add("请输入正确版本格式");
        }

        if (StringUtils.isEmpty(appSize)) {
            isPass = false;
            setEditTextColor(sizeEdit, alertColor);
            errorTip.add("请输入软件大小");
        }
        if (countChars(appSize) > 20) {
            isPass = false;
            setEditTextColor(sizeEdit, alertColor);
            errorTip.add("软件大小最多支持20个字");
        }

        if (StringUtils.isEmpty(appSystem)) {
            isPass = false;
            setEditTextColor(systemEdit, alertColor);
            errorTip.add("请输入支持的最低系统");
        }
        if (countChars(appSystem) > 20) {
            isPass = false;
            setEditTextColor(systemEdit, alertColor);
            errorTip.add("系统最多支持20个字");
        }

        if (StringUtils.isEmpty(appLink)) {
            isPass = false;
            setEditTextColor(linkEdit, alertColor);
            errorTip.add("请输入链接");
        }

        Matcher matcher = linksPattern.matcher(appLink);
        if (!matcher.find()) {
            isPass = false;
            setEditTextColor(linkEdit, alertColor);
            errorTip.add("请输入正确的链接");
        }

        if (StringUtils.isEmptyList(screenshotAdapter.getPhotos())) {
            isPass = false;
            errorTip.add("请添加截图");
        }
        if (screenshotAdapter.getPhotos().size() < 4 || screenshotAdapter.getPhotos().size() > 8) {
            isPass = false;
            errorTip.add("截图支持4-8张");
        }
        if (screenshotAdapter.hasIllegalSize()) {
            isPass = false;
            errorTip.add("应用截图尺寸不符合规则");
        }

        if (StringUtils.isEmpty(appIntroduce)) {
            isPass = false;
            setEditTextColor(introEdit, alertColor);
            errorTip.add("请输入应用介绍");
        }
        if (countChars(appIntroduce) > 1800) {
            isPass = false;
            setEditTextColor(introEdit, alertColor);
            errorTip.add("介绍不能超过1800个字");
        }

        if (languageSelector.getCheckedButton() == null) {
            isPass = false;
            languageButton.setTextColor(alertColor);
            languageButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
            errorTip.add("请选择语言");
        }

        int size = StringUtils.listSize(tagInfoList);
        if (size > 0 && tagId <= 0) {
            isPass = false;
            selectButton.setTextColor(alertColor);
            selectButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
            errorTip.add("请选择分类");
        }

        if (!isPass) {
            if (!errorTip.isEmpty()) {
                ToastUtil.showShortToastIn(mContext, errorTip.get(0));
            }
            return false;
        } else {
            PublishTopicHandler.getInstance().publishTopic(getDraft());
            return true;
        }
    }

    /**
     * Called from onRecRecommendTopicMaxNum. The new cap applies at the next pickTopicLink; topics
     * already inserted are kept even if the cap drops below their count.
     */
    public void setRecommendTopicMaxNum(int count) {
        maxRecommendTopicNum = count;
    }

    /**
     * Colors both the hint and the text, so an empty field shows its hint in red. TextColorWatcher
     * reverts both once text appears.
     */
    private void setEditTextColor(EditText editText, @ColorInt int color) {
        editText.setHintTextColor(color);
        editText.setTextColor(color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 536: logo picked
        if (requestCode == 536 && resultCode == Activity.RESULT_OK) {
            List<PictureUnit> selectedList = data
                    .getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
            if (selectedList.size() > 1) {
                // a logo takes a single picture; larger selections are ignored
            } else if (selectedList.size() == 1) {
                // Bounds are read before display so the 124-pixel check has real sizes. Display
                // prefers the edited copy, the same preference loadImageSize uses.
                logo = selectedList.get(0);
                loadImageSize(logo);
                Uri uri;
                if (FileUtils.fileExists(logo.editedLocalPath)) {
                    uri = UriUtils.fileUri(new File(logo.editedLocalPath));
                } else {
                    uri = UriUtils.fileUri(new File(logo.localPath));
                }
                logoView.setSource(uri, Config.defaultConfig(), null);
            } else {
                // An empty selection clears the logo and shows the add-picture placeholder again.
                logo = null;
                logoView.setImageDrawable(ThemeUtils
                        .getDrawable(mContext, R.attr.publish_topic_add_picture));
            }
        }
        // 537: screenshots picked
        if (requestCode == 537 && resultCode == Activity.RESULT_OK) {
            List<PictureUnit> selectedList = data
                    .getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
            // Replaces the whole screenshot list with the picker result rather than appending to
            // it.
            screenshotAdapter.setData(selectedList);
        }
        // 549: linked topic chosen
        if (requestCode == 549 && resultCode == Activity.RESULT_OK) {
            TopicItem topicItem = (TopicItem) data.getExtras()
                    .getParcelable("EXTRA_CURRENT_SELECTED");
            // voiceFlag is 1 when the topic has voice content and 0 otherwise. The text from
            // buildSpanText becomes both the span text and the RecommendTopic title, and the span
            // carries postID so getDraft can map it back.
            int voiceFlag = !StringUtils.isEmpty(topicItem.getVoice()) ? 1 : 0;
            String showContent = SpEditText.buildSpanText(topicItem.getTitle(), 2);
            RecommendTopic info = new RecommendTopic(topicItem.getPostID(), voiceFlag,
                    showContent);
            recommendTopics.add(info);
            introEdit.insertSpan(showContent, true, false, 2,
                    new ForegroundColorSpan(-16743475), info.postID);
        }
    }

    /**
     * With inJustDecodeBounds only the image header is read, so no bitmap is allocated. The size
     * is written into the unit, and a file that cannot be decoded yields -1 for both.
     */
    protected void loadImageSize(PictureUnit unit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (FileUtils.fileExists(unit.editedLocalPath)) {
            BitmapFactory.decodeFile(unit.editedLocalPath, options);
        } else {
            BitmapFactory.decodeFile(unit.localPath, options);
        }
        unit.width = options.outWidth;
        unit.height = options.outHeight;
    }

    /**
     * One watcher per plain field. Once the field has text, it restores the theme colors, undoing
     * setEditTextColor. Clearing the field does not bring the red back.
     */
    private class TextColorWatcher implements TextWatcher {

        private EditText target;

        public TextColorWatcher(EditText editText) {
            target = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                target.setTextColor(ThemeUtils
                        .getColor(mContext, R.attr.textColorPrimaryNew));
                target.setHintTextColor(ThemeUtils
                        .getColor(mContext, R.attr.textColorFifthNew));
            }
        }
    }

    /**
     * Routes every click registered in bindListeners by view id. Publishing finishes the host
     * activity only when validation passes; saving keeps the screen open whatever the result.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_topic_resource) {
                pickTopicLink();
            } else if (id == R.id.btn_app_select) {
                toggleTagPanel();
            } else if (id == R.id.btn_app_language) {
                toggleLanguagePanel();
            }  else if (id == R.id.img_app_logo) {
                pickLogo();
            } else if (id == R.id.tv_draft_save) {
                isDraftValid();
            } else if (id == R.id.tv_post_issue) {
                if (validateAndPublish()) {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Only the two panels are hidden; mediaLayoutParams and draftSaveLayout keep their current
     * state.
     */
    private void hideTagPanels() {
        tagContainer.setVisibility(View.GONE);
        languageChoiceLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the current logo, if any, as the preselected picture; the result comes back in
     * onActivityResult under 536.
     */
    private void pickLogo() {
        ArrayList<PictureUnit> logoList = new ArrayList<>();
        if (logo != null) {
            logoList.add(logo);
        }
        ActivityLauncher.openMultiPictureChooser(getActivity(), 536, 1, logoList, 1);
    }

    /**
     * A visible panel closes at once and the media area collapses to 1. Otherwise the panel opens
     * after 150 ms on API 17 and later, or 500 ms before, while hideKeyboard runs immediately. The
     * tag panel is always closed, so at most one panel shows.
     */
    private void toggleLanguagePanel() {
        if (languageChoiceLayout.getVisibility() == View.VISIBLE) {
            draftSaveLayout.setVisibility(View.VISIBLE);
            languageChoiceLayout.setVisibility(View.GONE);
            mediaLayoutParams.height = 1;
        } else {
            languageChoiceLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    draftSaveLayout.setVisibility(View.GONE);
                    languageChoiceLayout.setVisibility(View.VISIBLE);
                    mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }
        tagContainer.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Mirrors toggleLanguagePanel with the roles swapped, and also sends a click statistics event
     * on every toggle, whether it opens or closes the panel.
     */
    private void toggleTagPanel() {
        if (tagContainer.getVisibility() == View.VISIBLE) {
            draftSaveLayout.setVisibility(View.VISIBLE);
            tagContainer.setVisibility(View.GONE);
            mediaLayoutParams.height = 1;
        } else {
            tagContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    draftSaveLayout.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.VISIBLE);
                    mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }, AndroidVersion.isAtLeastApi17() ? 150 : 500);
        }
        languageChoiceLayout.setVisibility(View.GONE);
        StatisticsManager.getInstance().sendEvent("click_publish_topic_category");
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Called from both panel toggles and from onDestroyView, always through titleEdit
        // whichever field has focus.
        DensityUtils.hideKeyboard(titleEdit);
    }

    private void pickTopicLink() {
        // With the default cap of 5, trying a sixth link shows the limit message with 5 formatted
        // in. Otherwise the topic chooser opens and its result is handled in onActivityResult.
        if (recommendTopics.size() >= maxRecommendTopicNum) {
            ActivityLauncher.showMessage(mContext, String.format(Locale.getDefault(),
                    getString(R.string.link_topic_already_max), maxRecommendTopicNum));
        } else {
            ActivityLauncher.openChooseTopic(getActivity());
        }
    }

    @Override
    public PublishTopicDraft getDraft() {
        PublishTopicDraft draft = new PublishTopicDraft();
        draft.appData = new PublishTopicDraft.App();
        draft.topicType = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value();
        draft.userId = UserManager.getInstance().getUserid();
        draft.catId = catId;
        draft.tagId = tagId;
        draft.draftId = draftId;
        draft.appData.appName = titleEdit.getText().toString();
        draft.appData.appVersion = versionEdit.getText().toString();
        draft.appData.appSize = sizeEdit.getText().toString();
        draft.appData.appSystem = systemEdit.getText().toString();
        draft.appData.appLink = linkEdit.getText().toString();
        draft.appData.appIntroduce = introEdit.getText().toString();
        draft.appData.appLogo = logo;
        draft.appData.photos = screenshotAdapter.getPhotoList();
        RadioButton language = (RadioButton) languageSelector.getCheckedButton();
        if (language != null)
            draft.appData.appLanguage = language.getText().toString();

        // recommended topic spans
        List<SpEditText.SpEditTextSpan> spDataList = introEdit.getSpDataByType(2);
        List<RichTextInfo.RecommendTopicLocation> recommendTopicLocations = new ArrayList<>();
        for (SpEditText.SpEditTextSpan data : spDataList) {
            RecommendTopic recommendTopic = findRecommendTopic(data.getId());
            if (recommendTopic != null) {
                RichTextInfo.
                        RecommendTopicLocation location = new RichTextInfo.RecommendTopicLocation();
                location.startPosition = data.getStart();
                location.endPosition = data.getEnd();
                location.recommendTopic = recommendTopic;
                recommendTopicLocations.add(location);
            }
        }
        draft.appData.recommendTopicLocations = recommendTopicLocations;
        return draft;
    }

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
     * Counts each ASCII letter as half a unit and every other char, digits and spaces included, as
     * one, rounding up. "ab1" gives 1 + 1 + 2 = 4 half-units, so 2. An emoji stored as two UTF-16
     * chars counts as 2. Empty input gives 0.
     */
    private int countChars(String s) {
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("[a-zA-Z]");
        int count = 0;
        if (StringUtils.isEmpty(s)) {
            return 0;
        }
        char[] content = s.toCharArray();
        for (char item : content) {
            java.util.regex.Matcher m = p.matcher(String.valueOf(item));
            if (m.find()) {
                count++;
            } else {
                count += 2;
            }
        }
        // Adding one before halving rounds an odd half-unit total up: "abc" gives 3 half-units and
        // returns 2.
        return ++count / 2;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the keyboard as the view goes away, so it does not outlive the form.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // Unregisters the handler added in onCreate before the parent teardown.
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 12856)
        public void onPostCreate(int postType, boolean succ, String tag,
                TopicDraftCallbackItem info) {
            if (PublishTopicAppFragment.sessionTag.equals(tag)) {
                if (succ && info != null) {
                    draftId = info.draftId;
                    draftStatusView.setText("已保存为草稿");
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12864, info.draftCount);
                    ToastUtil.showShortToast("草稿保存成功");
                } else {
                    lastDraftMd5 = null;
                    String message = "草稿保存失败";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        message = info.msg;
                    }
                    ToastUtil.showShortToast(message);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12867)
        public void onRecDraftDeleteResult(boolean succ, TopicDraftCallbackItem info) {
            if (succ && info != null && draftId == info.draftId) {
                draftId = 0;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9716)
        public void onRecSavePostDraftProgress(boolean isShow) {
            draftSaveView.setEnabled(!isShow);
            postIssueView.setEnabled(!isShow);

            titleEdit.setEnabled(!isShow);
            versionEdit.setEnabled(!isShow);
            sizeEdit.setEnabled(!isShow);
            systemEdit.setEnabled(!isShow);
            linkEdit.setEnabled(!isShow);
            introEdit.setEnabled(!isShow);
            logoView.setEnabled(!isShow);
            screenshotList.setEnabled(!isShow);
        }

        @EventNotifyCenter.MessageHandler(message = 673)
        public void onRecRecommendTopicMaxNum(boolean succ, RecommendTopicCount info) {
            if (succ) {
                setRecommendTopicMaxNum(info.count);
            }
        }

    };
}
