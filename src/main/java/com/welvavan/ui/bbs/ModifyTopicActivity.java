/*
 * Edits an existing topic in one of two forms: an app-post form when postType is 2, or a rich-text
 * title and body for every other post type. The topic arrives from the intent or, after
 * recreation, from saved state, and onCreate fills the form from it. Submitting validates the form
 * and then runs an upload chain. uploadPhotos starts one upload, onSuccess stores the returned fid
 * and url and calls uploadPhotos for the next index, and publishTopic sends the update once the
 * index passes the last picture. UI callbacks edit the shared recommendTopics, currentReminds,
 * tagId and appLogoUnit, which publishTopic reads. The result comes back through callbackHandler,
 * which is registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.res.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.AppScreenshotAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.SingleChoiceGroup;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photoView.preview.span.StyledText;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Also acts as the upload callback: both uploaders pass this activity, and onSuccess and onError
 * receive their responses.
 */
public class ModifyTopicActivity extends HTBaseActivity implements
		View.OnClickListener,
		View.OnTouchListener,
		TagAdapter.TagSelectListener,
		FacePanelView.FaceSelectListener {
	private static final String TAG = "ModifyTopicActivity";

	/**
	 * Key for the selected reminder list in the launching intent and in saved state; several
	 * picker results in onActivityResult also read their payload under this key.
	 */
	public static final String EXTRA_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";
	public static final String PARA_TOPIC = "PARA_TOPIC";
	public static final String EDIT_MODE_LAST_FOCUS_INDEX = "EDIT_MODE_LAST_FOCUS_INDEX";
	public static final String EDIT_MODE_LAST_FOCUS_POSITION = "EDIT_MODE_LAST_FOCUS_POSITION";
	/**
	 * A request code for the game search screen, checked again in onActivityResult; it is
	 * unrelated to the postType values.
	 */
	private static final int pendingRequestType = 4;

	public static final String EXTRA_RESERVED_SELECTED = "EXTRA_RESERVED_SELECTED";
	public static final String PUBLISH_POST_AUTHOR = "PUBLISH_POST_AUTHOR";
	public static final String PARA_IS_FIRST_ENTER = "PARA_IS_FIRST_ENTER";
	
	/**
	 * Topic being edited; initData dereferences it without a null check, so the intent or saved
	 * state must supply it, and its postType picks the form and upload list.
	 */
	private TopicItem topicItem;
	protected LinearLayout tipContainer;
	protected TextView hintText;
	protected LinearLayout photoContainer;
	protected ThemedFacePanelView facePanel;
	protected ImageView photoButton;
	protected ImageView emotionButton;
	protected ImageView remindButton;
	protected PhotoWall2 photoWall;
	protected GridViewNotScroll tagGrid;
	protected TagAdapter tagAdapter;
	/**
	 * Zero means no category is chosen; validateAppTopic rejects zero only when the category list
	 * is non-empty.
	 */
	protected long tagId = 0;
	/**
	 * Linked topics taken from topicItem in initData; chooser results append to it, span deletions
	 * remove from it, its size is checked against maxLinkTopics, and publishTopic serializes it to
	 * JSON.
	 */
	private List<RecommendTopic> recommendTopics;
	protected ArrayList<TagInfo> tags = null;
	
	protected View appTopicView;
	protected View normalTopicView;
	protected LinearLayout normalSelector;
	protected LinearLayout appSelector;
	protected EditText appTitleEdit;
	protected EditText appVersionEdit;
	protected EditText appSizeEdit;
	protected EditText appSystemEdit;
	protected EditText appLinkEdit;
	protected SpEditText appIntroduceEdit;
	protected PipelineView appLogoView;
	protected HListView screenshotList;
	protected TextView pictureSizeTip;
	protected PreOrPostfixTextView introLeftCount;
	protected Button languageButton;
	protected Button appTagButton;
	protected LinearLayout languageChoice;
	protected RichTextEditor richEditor;
	protected LinearLayout remindContainer;
	protected RelativeLayout tagContainer;
	protected ImageView videoButton;
	protected ImageView gameButton;
	protected ImageView topicButton;
	protected ImageView topicResourceButton;

	protected RadioButton chineseRadio;
	protected RadioButton englishRadio;
	protected RadioButton otherRadio;
	
	protected SingleChoiceGroup languageGroup;
	protected AppScreenshotAdapter screenshotAdapter;
	protected PictureUnit appLogoUnit;
	private VideoInfo videoInfo;

	/**
	 * Counts include the "<text>" and "</text>" wrapper, 13 characters in all, in both the live
	 * counter and validateAndSubmit.
	 */
	protected final int maxContentLength = 10000;
	/**
	 * Measured with countChars, where a Latin letter counts as half a unit, not in raw string
	 * length.
	 */
	protected final int maxIntroLength = 1800;
	/* 当App介绍字数大于tipThreshold字符才显示剩余字数统计条 */
	protected final int tipThreshold = 10;
	
	/**
	 * Users reminded before this edit; tapping them in the remind list cannot remove them, and
	 * initData copies their ids into remindedUserIds so their avatars are masked.
	 */
	protected ArrayList<UserBaseInfo> reservedReminds;

	protected Button tagButton;

	/**
	 * Users reminded now; PicturePreviewAdapter reads this list directly, and publishTopic sends
	 * their ids.
	 */
	protected ArrayList<UserBaseInfo> currentReminds;
	protected PicturePreviewAdapter remindAdapter;
	private HListView remindList;
	/**
	 * Stays null unless reservedReminds was non-empty in initData.
	 */
	private Set<Long> remindedUserIds;
	/**
	 * Same object as this, stored in onCreate so the anonymous listeners can use it as a Context.
	 */
	private ModifyTopicActivity self;
	private UserBaseInfo postAuthor;
	/**
	 * Set when the photo wall accepts a result; onActivityResult runs before onResume, so onResume
	 * uses the flag to keep the photo container open once and then clears it.
	 */
	private boolean photoAdded;
	/**
	 * The two uploaders get request types 1 and 13 in initData, and onSuccess tells their
	 * responses apart by those types.
	 */
	protected UploadImageRequest imageUploader;
	protected UploadImageRequest logoUploader;
	/**
	 * Server fids of photo-wall pictures, rebuilt on each publish.
	 */
	private List<String> images;
	/** 提醒ids */
	private List<String> remindUserIds;

	/**
	 * Number of pictures in the rich editor; the picker gets 9 minus this as its remaining slots,
	 * and removing an image decrements it.
	 */
	protected int uploadedPhotoCount;
	/**
	 * Passed to every picker launch; it starts at 0 and this class does not change it.
	 */
	protected int photoIndex;
	
	protected View introCountSplit;

	/**
	 * Defaults to 5 until event 673 supplies the server limit.
	 */
	protected int maxLinkTopics;
	/**
	 * Editor block index and cursor offset restored from saved state; -1 means none was saved.
	 */
	private int lastFocusIndex;
	private int lastFocusPosition;

	/**
	 * True until the first onResume has focused the editor; it is saved so a recreated activity
	 * does not focus again.
	 */
	private boolean firstEnter;

	/**
	 * Defaults set here hold until onCreate; onCreate replaces currentReminds with the list from
	 * the intent or saved state.
	 */
	public ModifyTopicActivity() {
		currentReminds = new ArrayList<>();

		imageUploader = new UploadImageRequest(1);
		logoUploader = new UploadImageRequest(1);
		photoAdded = false;
		images = new ArrayList<>();
		remindUserIds = new ArrayList<>();
		uploadedPhotoCount = 0;
		photoIndex = 0;
		maxLinkTopics = 5;
		lastFocusIndex = -1;
		lastFocusPosition = -1;

		firstEnter = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
		self = this;
		setContentView(R.layout.activity_modify_topic);

		// Saved state wins over the intent because onSaveInstanceState first writes the
		// in-progress form into topicItem.
		if (savedInstanceState != null) {
			currentReminds = savedInstanceState.getParcelableArrayList(EXTRA_CURRENT_SELECTED);
			reservedReminds = savedInstanceState.getParcelableArrayList(EXTRA_RESERVED_SELECTED);
			topicItem = savedInstanceState.getParcelable(PARA_TOPIC);
			postAuthor = savedInstanceState.getParcelable(PUBLISH_POST_AUTHOR);
			// A missing flag reads as false, so a restore without it does not refocus the editor.
			firstEnter = savedInstanceState.getBoolean(PARA_IS_FIRST_ENTER, false);
			lastFocusIndex = savedInstanceState.getInt(EDIT_MODE_LAST_FOCUS_INDEX, -1);
			lastFocusPosition = savedInstanceState.getInt(EDIT_MODE_LAST_FOCUS_POSITION, -1);
		} else {
			currentReminds = getIntent().getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
			reservedReminds = getIntent().getParcelableArrayListExtra(EXTRA_RESERVED_SELECTED);
			topicItem = getIntent().getParcelableExtra(PARA_TOPIC);
			postAuthor = getIntent().getParcelableExtra(PUBLISH_POST_AUTHOR);
		}

		setupTitleBar();
		findViews();
		bindListeners();
		initData();
		fillFormFromTopic();
		loadRecommendConfig();
	}

	/**
	 * The right title-bar button is the submit action; its enabled state also tells the photo wall
	 * whether a submission is in progress.
	 */
	private void setupTitleBar() {
		setTitleText("修改话题");
		
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("提交");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});

		setFilterVisible(false);
	}

	/**
	 * Looks up the views of both forms; updateModeVisibility later shows one form and hides the
	 * other.
	 */
	private void findViews() {
		// 通用
		richEditor = (RichTextEditor) findViewById(R.id.hybrid_edit);
		tipContainer = (LinearLayout) findViewById(R.id.ll_tip_container);
		hintText = (TextView) findViewById(R.id.hint_text);
		remindList = (HListView) findViewById(R.id.list_reminds);
		photoContainer = (LinearLayout) findViewById(R.id.ly_photo_ctx);
		remindContainer = (LinearLayout) findViewById(R.id.ly_remind);
		facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
		photoButton = (ImageView) findViewById(R.id.img_photo);
		emotionButton = (ImageView) findViewById(R.id.img_emotion);
		videoButton = (ImageView) findViewById(R.id.img_video);
		remindButton = (ImageView) findViewById(R.id.img_remind);
		gameButton = (ImageView) findViewById(R.id.img_game);
		topicButton = (ImageView) findViewById(R.id.img_topic);
		topicResourceButton = (ImageView) findViewById(R.id.img_topic_resource);
		photoWall = (PhotoWall2) findViewById(R.id.photowall2);
		tagContainer = (RelativeLayout) findViewById(R.id.rl_tag_ctx);
		tagGrid = (GridViewNotScroll) findViewById(R.id.grid_tag);
		tagButton = (Button) findViewById(R.id.btn_select);
		// 普通
		normalTopicView = findViewById(R.id.rly_normal_topic_view);
		// app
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
		appIntroduceEdit = (SpEditText) findViewById(R.id.edt_app_introduce);
		introCountSplit = findViewById(R.id.view_app_introduce_remain_word_count_split);
		introLeftCount = (PreOrPostfixTextView) findViewById(R.id.tv_app_introduce_left_word_count);
		languageButton = (Button) findViewById(R.id.btn_app_language);
		appTagButton = (Button) findViewById(R.id.btn_app_select);
		languageChoice = (LinearLayout) findViewById(R.id.ll_app_language_choice);
		chineseRadio = (RadioButton) findViewById(R.id.rb_language_chines);
		englishRadio = (RadioButton) findViewById(R.id.rb_language_english);
		otherRadio = (RadioButton) findViewById(R.id.rb_language_other);
		// When a language radio is checked, the button shows that radio's label and takes its
		// normal style, clearing the red error style set by validateAppTopic.
		languageGroup = new SingleChoiceGroup(new SingleChoiceGroup.OnChoiceListener() {
			@Override
			public void onChoiceChanged(View selectedView) {

				languageButton.setText(((RadioButton) languageGroup.getCheckedButton()).getText().toString());
				languageButton.setBackgroundDrawable(
					ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
				languageButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));

			}
		});

		// init adapter
		remindAdapter = new PicturePreviewAdapter(this);
		tagAdapter = new TagAdapter<>(this);
	}

	/**
	 * Wires the toolbar buttons, the remind list, the photo wall, the tag grid and the app-form
	 * fields to this activity or to small inner listeners.
	 */
	private void bindListeners() {
		// 通用
		bindEditorCallbacks();
		photoButton.setOnClickListener(this);

		emotionButton.setOnClickListener(this);

		remindButton.setOnClickListener(this);
		topicButton.setOnClickListener(this);
		topicResourceButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		gameButton.setOnClickListener(this);

		tagButton.setOnClickListener(this);
		
		facePanel.setFaceSelectListener(this);
		// Tapping an avatar removes that user only if no user with the same userID is in
		// reservedReminds; for earlier reminders a message is shown instead.
		remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserBaseInfo removingInfo = currentReminds.get(position);
				UserBaseInfo oriInfo = findUserInList(reservedReminds, removingInfo);
				if (oriInfo == null) {
					currentReminds.remove(position);
					remindAdapter.notifyDataSetChanged();

					// The container stays visible while either list still has a user.
					if (StringUtils.isEmpty(currentReminds) && 
						StringUtils.isEmpty(reservedReminds)) {
						remindContainer.setVisibility(View.GONE);
					} else {
						remindContainer.setVisibility(View.VISIBLE);
					}
				} else {
					ActivityLauncher.showMessage(self,
						self.getResources().getString(R.string.reminds_cannont_remove));
				}
			}
		});
		// Both photo actions are ignored while the submit button is disabled, so pictures cannot
		// change during an upload.
		photoWall.setActionListener(new PhotoWall2.PhotoActionListener() {
			@Override
			public void onPhotoClick(PictureUnit unit, int index) {
				if (rightButton.isEnabled()) {
					photoWall.updatePhoto(unit, index);
				}
			}

			@Override
			public void onAddClick() {
				if (rightButton.isEnabled()) {
					photoWall.launchPicker(photoIndex);
				}
			}
		});
		tagAdapter.setSelectListener(this);

		// The shared onTouch hides the tag and language panels when any app field is touched.
		appTitleEdit.setOnTouchListener(this);
		appVersionEdit.setOnTouchListener(this);
		appSizeEdit.setOnTouchListener(this);
		appSystemEdit.setOnTouchListener(this);
		appLinkEdit.setOnTouchListener(this);
		appIntroduceEdit.setOnTouchListener(this);

		appVersionEdit.setOnClickListener(this);
		appTitleEdit.setOnClickListener(this);
		appSizeEdit.setOnClickListener(this);
		appSystemEdit.setOnClickListener(this);
		appLinkEdit.setOnClickListener(this);
		appIntroduceEdit.setOnClickListener(this);
		
		// Each watcher restores the normal colors once its field has text, undoing setErrorColor.
		appTitleEdit.addTextChangedListener(new TextColorWatcher(appTitleEdit));
		appVersionEdit.addTextChangedListener(new TextColorWatcher(appVersionEdit));
		appSizeEdit.addTextChangedListener(new TextColorWatcher(appSizeEdit));
		appSystemEdit.addTextChangedListener(new TextColorWatcher(appSystemEdit));
		appLinkEdit.addTextChangedListener(new TextColorWatcher(appLinkEdit));
		appIntroduceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					appIntroduceEdit.setHintTextColor(ThemeUtils.getColor(self,
							R.attr.normalTextColorQuartus));
				}
				int leftCount= maxIntroLength - countChars(s.toString());
				if (countChars(s.toString()) > tipThreshold) {
					introCountSplit.setVisibility(View.VISIBLE);
					introLeftCount.setVisibility(View.VISIBLE);
					introLeftCount.setValueText(String.valueOf(leftCount));
				} else {
					introCountSplit.setVisibility(View.GONE);
					introLeftCount.setVisibility(View.GONE);
				}
			}
		});

		appTagButton.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		appLogoView.setOnClickListener(this);

	}

	/**
	 * Sets up uploaders, tag and topic data, the remind list and the screenshot list; it must run
	 * after findViews and before fillFormFromTopic.
	 */
	private void initData() {
		richEditor.setPictureEditAllowed(true);
		// 初始化参数
		imageUploader.setRequestType(1);
		logoUploader.setRequestType(13);

		tagId = topicItem.getTagID();
		tags = (ArrayList<TagInfo>) topicItem.getCategory().getTags();
		recommendTopics = topicItem.getRecommendTopics();
		richEditor.setRemindTopics(topicItem.getRemindTopics());

		// Only earlier reminders go into this set, and the avatar adapter masks exactly those
		// users.
		if (!StringUtils.isEmpty(reservedReminds)) {
			remindedUserIds = new HashSet<>();
			for (UserBaseInfo info : reservedReminds) {
				remindedUserIds.add(info.userID);
			}
		}
		showRemindList();
		showTagGrid();

		languageGroup.setButtons(chineseRadio, englishRadio, otherRadio);
		
		// app
		screenshotAdapter = new AppScreenshotAdapter(self);
		// The cap of 8 matches the upper bound of the 4 to 8 screenshot check in validateAppTopic.
		screenshotAdapter.setMaxCount(8);
		screenshotList.setAdapter(screenshotAdapter);

		KeyboardResizeWorkaround.assistActivity(this);
	}

	/**
	 * The answer arrives as event 673 in callbackHandler, which updates maxLinkTopics and the
	 * editor's topic and game limits.
	 */
	private void loadRecommendConfig() {
		TopicRequestManager.getInstance().requestRecommendTopicCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!photoAdded) {
			photoContainer.setVisibility(View.GONE);
		}
		facePanel.setVisibility(View.GONE);
		photoAdded = false;

		if (firstEnter) {
			focusEditorOnEnter();
			firstEnter = false;
		}
	}

	/**
	 * Focuses the app title for postType 2 and the rich-editor title otherwise, puts the cursor
	 * after any existing text, and shows the keyboard after 500 ms.
	 */
	private void focusEditorOnEnter() {
		EditText editText;
		if (2 == topicItem.postType) {
			editText = appTitleEdit;
		} else {
			editText = richEditor.getTitleEdit();
		}
		int length = StringUtils.length(editText.getText());
		if (length != 0) {
			editText.setSelection(length);
		}
		editText.requestFocus();
		DensityUtils.showKeyboardDelayed(editText, 500);
	}

	private void showRemindList() {
		remindList.setVisibility(View.VISIBLE);
		remindList.setAdapter(remindAdapter);
	}

	/**
	 * Both category buttons show only when at least one tag exists; updateModeVisibility later
	 * hides the one for the inactive form.
	 */
	private void showTagGrid() {
		photoWall.setShowText(true);
		photoWall.setAllowPictureEdit(true);

		if (tags != null && tags.size() > 0) {
			tagButton.setVisibility(View.VISIBLE);
			appTagButton.setVisibility(View.VISIBLE);
		} else {
			tagButton.setVisibility(View.GONE);
			appTagButton.setVisibility(View.GONE);
		}

		tagGrid.setAdapter(tagAdapter);

	}

	/**
	 * Matches by userID, not by object identity, and returns null when either argument is null or
	 * nothing matches.
	 */
	private UserBaseInfo findUserInList(ArrayList<UserBaseInfo> list, UserBaseInfo info) {
		if (list == null || info == null)
			return null;
		for (UserBaseInfo userBaseInfo : list) {
			if (userBaseInfo.userID == info.userID) {
				return userBaseInfo;
			}
		}
		return null;
	}

	/**
	 * Hooks the rich editor's length, touch, title-focus and span-removal events, plus the app
	 * introduction's span deletion and focus events.
	 */
	private void bindEditorCallbacks() {
		richEditor.setTextLengthListener(new RichTextEditor.TextLengthListener() {
			@Override
			public void onTextLengthChanged(int counts) {
				// Example: counts 9990 gives contentCounts 10003, over 10000, so the number turns
				// to the warning color; from counts 5000 upward the shown number includes the 13
				// wrapper characters, and below it the raw count shows.
				int contentCounts = "<text>".length() + counts + "</text>".length();
				int postTextTipColor;
				if (contentCounts > maxContentLength) {
					postTextTipColor = Color.parseColor("#f55238");
				} else {
					postTextTipColor = Color.parseColor("#BDBDBD");
				}
				int shownCount = maxContentLength / 2 <= counts ? contentCounts : counts;
				StyledText.SpanBuilder.createBuilder().newSpan(String.valueOf(shownCount))
						.setColor(postTextTipColor)
						.newSpan(" / " + maxContentLength).setColor(Color.parseColor("#BDBDBD"))
						.applyTo(hintText);

			}
		});
		richEditor.setEditorTouchListener(new RichTextEditor.EditorTouchListener() {
			@Override
			public void onEditorTouched() {
				// Touching the editor closes every bottom panel so the keyboard can take their
				// place.
				facePanel.setVisibility(View.GONE);
				tagContainer.setVisibility(View.GONE);
				photoContainer.setVisibility(View.GONE);
			}

		});
		richEditor.setTitleFocusListener(new RichTextEditor.TitleFocusListener() {
			@Override
			public void onTitleFocusChanged(boolean hasFocus) {
				onEditorFocusChanged(hasFocus);
			}
		});
		// Keeps the data lists in step with the text: deleting a type-2 span drops the first
		// linked topic with that postID, and a type-1 span drops the first current reminder with
		// that userID.
		richEditor.setSpDataListener(new RichTextEditor.SpDataListener() {
			@Override
			public void onSpDataRemoved(SpEditText.SpEditTextSpan spData) {
				if (spData.getType() == 2) {
					Iterator<RecommendTopic> iterator = recommendTopics.iterator();
					while (iterator.hasNext()) {
						RecommendTopic topic = iterator.next();
						if (topic.postID == spData.getId()) {
							iterator.remove();
							break;
						}
					}
				}
				if (spData.getType() == 1) {
					Iterator<UserBaseInfo> iterator = currentReminds.iterator();
					while (iterator.hasNext()) {
						UserBaseInfo userBaseInfo = iterator.next();
						if (userBaseInfo.userID == spData.getId()) {
							iterator.remove();
							break;
						}
					}
				}
			}
		});

		// The app introduction holds only topic links (type 2), so only recommendTopics is updated
		// here.
		appIntroduceEdit.setOnSpanDeleteListener(new SpEditText.OnSpanDeleteListener() {
			@Override
			public void onSpanDeleted(SpEditText.SpEditTextSpan spData) {
				if (spData.getType() == 2) {
					Iterator<RecommendTopic> iterator = recommendTopics.iterator();
					while (iterator.hasNext()) {
						RecommendTopic topic = iterator.next();
						if (topic.postID == spData.getId()) {
							iterator.remove();
							break;
						}
					}
				}
			}
		});

		appIntroduceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The topic-resource button works only while the app introduction has focus,
				// because that is where the link is inserted.
				topicResourceButton.setEnabled(hasFocus);
			}
		});

	}

	/**
	 * Switches between the two forms by postType and collapses all bottom panels; outside the app
	 * form, the remind container is hidden when isRemindListShow() is true or when no reminders
	 * exist.
	 */
	protected void updateModeVisibility() {
		if (topicItem.postType == 2) {
			normalSelector.setVisibility(View.INVISIBLE);
			tagButton.setVisibility(View.GONE);

			normalTopicView.setVisibility(View.GONE);

			appSelector.setVisibility(View.VISIBLE);
			appTopicView.setVisibility(View.VISIBLE);
			if (tags != null && tags.size() > 0) {
				appTagButton.setVisibility(View.VISIBLE);
			} else {
				appTagButton.setVisibility(View.GONE);
			}
		} else {
			normalSelector.setVisibility(View.VISIBLE);
			normalTopicView.setVisibility(View.VISIBLE);

			appSelector.setVisibility(View.GONE);
			appTopicView.setVisibility(View.GONE);
			appTagButton.setVisibility(View.GONE);

			if(topicItem.isRemindListShow()) {
				remindContainer.setVisibility(View.GONE);
			} else if (StringUtils.isEmpty(currentReminds) &&
				StringUtils.isEmpty(reservedReminds)) {
				remindContainer.setVisibility(View.GONE);
			} else {
				remindContainer.setVisibility(View.VISIBLE);
			}

			if (tags != null && tags.size() > 0) {
				tagButton.setVisibility(View.VISIBLE);
			} else {
				tagButton.setVisibility(View.GONE);
			}
		}
		facePanel.setVisibility(View.GONE);
		photoContainer.setVisibility(View.GONE);
		tagContainer.setVisibility(View.GONE);
		languageChoice.setVisibility(View.GONE);
	}

	/**
	 * The app form goes to validateAppTopic; the rich form checks the trimmed title length (5 to
	 * 32), forbidden content tags and content length before uploading.
	 */
	private void validateAndSubmit() {
		if (2 == topicItem.postType) {
			validateAppTopic();
		} else {
			String title = richEditor.getTitle();
			String detail = richEditor.getPlainText();

			if (title.trim().length() < 5) {
				ActivityLauncher.showMessage(this, "标题不能少于5个字符");
			} else if (title.trim().length() > 32) {
				ActivityLauncher.showMessage(this, "标题不能多于32个字符");
			} else {
				if (hasForbiddenTags(detail)) {
					return;
				}
				// 此处加上content的固定tag的长度
				int textLabelLength = "<text>".length() + "</text>".length();
				// With the 13-character wrapper on both sides, this holds exactly when the trimmed
				// content is under 5 characters.
				if (detail.trim().length() + textLabelLength < (textLabelLength + 5)) {
					ActivityLauncher.showMessage(this, "内容不能少于5个字符");
				} else if (detail.trim().length() + textLabelLength > maxContentLength) {
					// Example: 9990 trimmed characters plus 13 gives 10003, so the message reports
					// 3 characters over.
					ActivityLauncher.showMessage(this,
							String.format("内容已经超出%d个字符",
									detail.trim().length() + textLabelLength - maxContentLength));
				} else {
					// Disabling submit blocks repeat submissions and photo-wall edits; onError or
					// event 10561 enables it again.
					rightButton.setEnabled(false);
					DensityUtils.hideSoftInput(richEditor.getTitleEdit());
					uploadPhotos(0);
				}
			}
		}
	}

	/**
	 * 处理app贴类型的贴子
	 */
	private void validateAppTopic() {
		// Link check: the text must contain one of the listed prefixes, and find() allows the
		// match anywhere in the field.
		String urlReg = "(http://|ftp://|https://|www|bbs)[^\u4e00-\u9fa5\\s]*?[^\u4e00-\u9fa5\\s\\[\uD83C\uDC00-\uD83C\uDFFF\uD83D\uDC00-\uD83D\uDFFF\u2600-\u27FF]*";
		// Version must be digits and dots only: "1.2.3" passes, "v1.2" and an empty field fail.
		String versionReg = "^[0-9.]+$";
		Pattern linksPattern = Pattern.compile(urlReg);
		Pattern versionPattern = Pattern.compile(versionReg);

		// Every failed check is collected and colors its field, but only the first message is
		// shown, so the order of checks sets which message the user sees.
		List<String> errorTip = new ArrayList<>();

		String appName = appTitleEdit.getText().toString();
		String appVersion = appVersionEdit.getText().toString();
		String appSize = appSizeEdit.getText().toString();
		String appSystem = appSystemEdit.getText().toString();
		String appLink = appLinkEdit.getText().toString();
		String appIntroduce = appIntroduceEdit.getText().toString();
		int alertColor = getResources().getColor(R.color.alert_red);
		
		if(appLogoUnit == null){
			errorTip.add("请添加logo");
		}
		// Size is checked only for a logo with an existing local file; a logo loaded from a URL
		// has no localPath and is not measured.
		if (appLogoUnit!=null&&FileUtils.isFileExists(appLogoUnit.localPath) && (appLogoUnit.width < 124 || appLogoUnit.height < 124)) {
			errorTip.add("logo尺寸不符合规则");
		}
		if (StringUtils.isEmpty(appName)) {
			setErrorColor(appTitleEdit, alertColor);
			errorTip.add("请输入应用名称");
		}
		if (countChars(appName) > 16) {
			setErrorColor(appTitleEdit, alertColor);
			errorTip.add("应用名最多支持16个字");
		}
		if (StringUtils.isEmpty(appVersion)) {
			setErrorColor(appVersionEdit, alertColor);
			errorTip.add("请输入版本号");
		}
		if (countChars(appVersion) > 20) {
			setErrorColor(appVersionEdit, alertColor);
			errorTip.add("版本号最多支持20个字");
		}
		if (!versionPattern.matcher(appVersion).find()) {
			setErrorColor(appVersionEdit, alertColor);
			errorTip.add("请输入正确版本格式");
		}
		if (StringUtils.isEmpty(appSize)) {
			setErrorColor(appSizeEdit, alertColor);
			errorTip.add("请输入软件大小");
		}
		if (countChars(appSize) > 20) {
			setErrorColor(appSizeEdit, alertColor);
			errorTip.add("软件大小最多支持20个字");
		}
		if (StringUtils.isEmpty(appSystem)) {
			setErrorColor(appSystemEdit, alertColor);
			errorTip.add("请输入支持的最低系统");
		}
		if (countChars(appSystem) > 20) {
			setErrorColor(appSystemEdit, alertColor);
			errorTip.add("系统最多支持20个字");
		}
		if (StringUtils.isEmpty(appLink)) {
			setErrorColor(appLinkEdit, alertColor);
			errorTip.add("请输入链接");
		}
		if (!linksPattern.matcher(appLink).find()) {
			setErrorColor(appLinkEdit, alertColor);
			errorTip.add("请输入正确的链接");
		}
		
		if(StringUtils.isEmpty(screenshotAdapter.getScreenshots())){
			errorTip.add("请添加截图");
		}
		// An empty list also adds the earlier "add screenshots" message, which is the one shown.
		if (screenshotAdapter.getScreenshots().size() < 4 || screenshotAdapter.getScreenshots().size() > 8) {
			errorTip.add("截图支持4-8张");
		}
		if (screenshotAdapter.hasInvalidScreenshotSize()) {
			errorTip.add("应用截图尺寸不符合规则");
		}
		if (StringUtils.isEmpty(appIntroduce)) {
			setErrorColor(appIntroduceEdit, alertColor);
			errorTip.add("请输入应用介绍");
		}
		if (countChars(appIntroduce) > maxIntroLength) {
			setErrorColor(appIntroduceEdit, alertColor);
			errorTip.add("介绍不能超过" + maxIntroLength + "个字");
		}

		if (languageGroup.getCheckedButton() == null) {
			languageButton.setTextColor(alertColor);
			languageButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
			errorTip.add("请选择语言");
		}
		// 添加分类发布当存在分类时选择分类为必选,如果分类不存在分类则跳过此步
		if (tags != null && tags.size() > 0 && tagId == 0) {
			appTagButton.setTextColor(alertColor);
			appTagButton.setBackgroundResource(R.drawable.sl_publish_topic_tag_red);
			errorTip.add("请选择分类");
		}

		if (!StringUtils.isEmpty(errorTip)) {
			//添加Toast提示
			ActivityLauncher.showNotice(self, errorTip.get(0));
		} else {
			// A local logo is compressed and uploaded first; onSuccess for type 13 then starts
			// uploadPhotos(0). A logo already on the server goes straight to the screenshot chain.
			if (FileUtils.isFileExists(appLogoUnit.localPath)) {
				File imageFile;
				if (FileUtils.isFileExists(appLogoUnit.editedLocalPath)) {
					imageFile = new File(appLogoUnit.editedLocalPath);
				} else {
					imageFile = new File(appLogoUnit.localPath);
				}
				File file = ImageUtils.compressImage(imageFile, new File(FilePaths.newTempFilePath()));
				// If compression fails, submission stops here with a notice and nothing is
				// uploaded.
				if (file == null || !file.exists()) {
					ActivityLauncher.showNotice(self, "logo处理失败，请重新选择");
				} else {
					logoUploader.setIndex(0);
					logoUploader.setFilePath(file.getAbsolutePath());
					logoUploader.setCallback(this);
					logoUploader.upload();
				}
			} else {
				uploadPhotos(0);
			}
		}
	}

	/**
	 * 设置EditText中hint和输入内容的颜色
	 */
	private void setErrorColor(EditText view, @ColorInt int color){
		view.setHintTextColor(color);
		view.setTextColor(color);
	}

	/**
	 * 计算字符数，中文算两个字符
	 */
	private int countChars(String value) {
		Pattern pattern = Pattern.compile("[a-zA-Z]");
		int count = 0;
		if (!StringUtils.isEmpty(value)) {
			for (char c : value.toCharArray()) {
				if (pattern.matcher(String.valueOf(c)).find()) {
					count++;
				} else {
					count = count + 2;
				}
			}
			count++;
			count = count / 2;
		}
		return count;
	}

	/**
	 * Chooses the picture list by the same postType rule as uploadPhotos, so the index from the
	 * uploader points at the same picture; the two rules must stay identical.
	 */
	protected void onPhotoUploaded(int index, HTUploadInfo info) {
		List<PictureUnit> pictures;
		if (2 == topicItem.postType) {
			pictures = screenshotAdapter.getPhotos();
		} else {
			if (1 == topicItem.postType || 4 == topicItem.postType) {
				pictures = richEditor.getValidPictures();
			} else {
				pictures = photoWall.getPhotos();
			}
		}
		pictures.get(index).url = info.getUrl();
		pictures.get(index).fid = info.getFid();

		pictures.get(index).gifUrl = info.getGifUrl();
		pictures.get(index).gifFid = info.getGifFid();
	}

	/**
	 * One step of the upload chain: pictures that already have a fid are skipped, pictures whose
	 * compression fails are logged and skipped, and otherwise one upload starts and the method
	 * returns, with onSuccess resuming at index + 1.
	 */
	protected void uploadPhotos(int index) {
		List<PictureUnit> pictures;
		if (2 == topicItem.postType) {
			pictures = screenshotAdapter.getPhotos();
		} else {
			if (1 == topicItem.postType || 4 == topicItem.postType) {
				pictures = richEditor.getValidPictures();
			} else {
				pictures = photoWall.getPhotos();
			}
		}
		boolean isUploadFinished = false;
		// A null list or an index past the end means every picture is done, so the topic is
		// published.
		if (pictures != null && index < pictures.size()) {
			PictureUnit pictureUnit = pictures.get(index);
			if (StringUtils.isEmpty(pictureUnit.fid)) {
				// 原图地址
				File imageFile;
				if (FileUtils.isFileExists(pictureUnit.editedLocalPath)) {
					imageFile = new File(pictureUnit.editedLocalPath);
				} else {
					imageFile = new File(pictureUnit.localPath);
				}
				// 上传图片
				File file = ImageUtils.compressImage(imageFile, new File(FilePaths.newTempFilePath()));
				Logger.v(TAG, "upload image " + imageFile.getAbsolutePath());
				if (file == null || !file.exists()) {
					Logger.e(TAG, "upload image err, path " + imageFile.getAbsolutePath());
					// Skipped pictures recurse straight to the next index, so a run of skips
					// deepens the call stack by one frame each.
					uploadPhotos(index + 1);
				} else {
					// The index stored on the shared uploader is how onSuccess knows which picture
					// the response belongs to.
					imageUploader.setIndex(index);
					imageUploader.setFilePath(file.getAbsolutePath());
					imageUploader.setCallback(this);
					imageUploader.upload();
				}
			} else {
				uploadPhotos(index + 1);
			}
		} else {
			isUploadFinished = true;
		}

		if (isUploadFinished) {
			publishTopic();
		}
	}

	/**
	 * 检查标签
	 * 
	 * @return 是否存在标签
	 */
	private boolean hasForbiddenTags(String detail) {
		// output the forbidden tags in prompt
		List<String> flagList = RichTextEditor.findContentFlags(detail);

		if (StringUtils.isNotEmpty(flagList)) {
			ToastUtil.showShortToastIn(this, "输入内容不能包含" + flagList.toString() + "标签");
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 532 && resultCode == 533) {
			if (data != null) {
				
				if (data.<UserBaseInfo>getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED) != null) {
					ArrayList<UserBaseInfo> infos = 
							data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
					// The picker's list replaces currentReminds, and each user without a
					// RemindTopic in the editor gets one built from their nick.
					currentReminds.clear();
					currentReminds.addAll(infos);
					for (UserBaseInfo info : infos) {
						RemindTopic remindTopic = richEditor.findRemindTopic(info.userID);
						if (remindTopic == null) {
							String showContent = SpEditText.buildSpanText(info.nick, 1);
							remindTopic = new RemindTopic(info.userID, showContent);
							richEditor.addRemindTopic(remindTopic);
						}
					}
				}
			}
		} else {
			// The photo wall reports whether it used the result; if so the panel is opened and
			// photoAdded keeps onResume from closing it.
			if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
				photoContainer.setVisibility(View.VISIBLE);
				photoAdded = true;
				if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
					photoButton.setVisibility(View.VISIBLE);
					videoButton.setVisibility(View.GONE);
				} else {
					photoButton.setVisibility(View.VISIBLE);
				}
			}
			
			richEditor.handleActivityResult(requestCode, resultCode, data);

			// Results for request 534, launched from the photo button for postTypes 1 and 4.
			if (requestCode == 534 && resultCode == Activity.RESULT_OK) {
				List<PictureUnit> infos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
				for (int i = 0; i < infos.size(); i++) {
					PictureUnit pictureUnit = infos.get(i);
					// 跳过已添加到相册的图片（重复图片）
					if (!richEditor.getValidPictures().contains(pictureUnit)) {
						richEditor.insertPicture(pictureUnit);
						uploadedPhotoCount++;
					} else {
						// 只更新有编辑的图片
						if (FileUtils.isFileExists(pictureUnit.editedLocalPath)) {
							richEditor.refreshEditedPicture(pictureUnit);
						}
					}
				}
			}
			// Logo picker result, launched with a limit of one: one picture becomes the logo and
			// is measured for validation, an empty result clears the logo and shows the add
			// placeholder, and more than one is ignored.
			if (requestCode == 536 && resultCode == Activity.RESULT_OK) {
				List<PictureUnit> infos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
				if(infos.size()<=1){
					if(infos.size() == 1){
						appLogoUnit = infos.get(0);
						readImageSize(appLogoUnit);
						appLogoView.setSource(UriUtils.fileUri(new File(appLogoUnit.localPath)), Config.defaultConfig(), null);
						
					}else{
						appLogoUnit = null;
						appLogoView.setImageDrawable(
							ThemeUtils.getDrawableFromAttr(self, R.attr.publish_topic_add_picture));
					}
				}
				
			}
			// The returned list replaces all screenshots.
			if (requestCode == 537 && resultCode == Activity.RESULT_OK) {
				List<PictureUnit> infos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
				screenshotAdapter.setData(infos);
				
			}

			// A chosen topic becomes a RecommendTopic, marked 1 when the topic has voice data and
			// 0 otherwise, and is inserted as a type-2 span whose id is the postID, so span
			// deletion can find it later.
			if (requestCode == 549 && resultCode == Activity.RESULT_OK) {
				TopicItem chosenTopic = data.getExtras().getParcelable(EXTRA_CURRENT_SELECTED);
				boolean isVideoTopic = !StringUtils.isEmpty(chosenTopic.getVoice());
				String showContent = SpEditText.buildSpanText(chosenTopic.getTitle(), 2);
				RecommendTopic info = new RecommendTopic(
						chosenTopic.getPostID(), isVideoTopic ? 1 : 0, showContent);
				
				recommendTopics.add(info);

				if (2 == topicItem.postType) {
					appIntroduceEdit.insertSpan(showContent, true, false, 2,
							new ForegroundColorSpan(0xFF0083CD), info.postID);
				} else {
					// Outside the app form the link goes into the editor block that last had
					// focus.
					SpEditText spEditText = (SpEditText) richEditor.getLastFocusedEdit();
					spEditText.insertSpan(showContent, true, false, 2,
							new ForegroundColorSpan(0xFF0083CD), info.postID);
				}
			}

			// Game search result, matched by the request code used when the search opened.
			if (requestCode == pendingRequestType && resultCode == Activity.RESULT_OK) {
				RecommendGameInfo recommendGameInfo = data
						.getParcelableExtra("PARAM_RECOMMEND_GAME_SEARCH_RESULT");
				richEditor.insertGame(recommendGameInfo);
			}
		}
	}

	/**
	 * inJustDecodeBounds reads only the dimensions, preferring the edited file; BitmapFactory
	 * reports -1 when the bounds cannot be read, which then fails the 124-pixel logo check.
	 */
	protected void readImageSize(PictureUnit unit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if(FileUtils.isFileExists(unit.editedLocalPath)){
			BitmapFactory.decodeFile(unit.editedLocalPath, options);
		}else{
			BitmapFactory.decodeFile(unit.localPath, options);
		}
		unit.width = options.outWidth;
		unit.height = options.outHeight;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(PARA_IS_FIRST_ENTER, firstEnter);
		outState.putParcelableArrayList(EXTRA_CURRENT_SELECTED, currentReminds);
		outState.putParcelableArrayList(EXTRA_RESERVED_SELECTED, reservedReminds);

		saveFormToTopic();

		// The app form has no rich-editor blocks, so there is no cursor to save.
		if (topicItem.postType != 2) {
			outState.putInt(EDIT_MODE_LAST_FOCUS_INDEX, richEditor.getFocusedIndex());
			outState.putInt(EDIT_MODE_LAST_FOCUS_POSITION, richEditor.getCursorPosition());
		}

		outState.putParcelable(PARA_TOPIC, topicItem);
		outState.putParcelable(PUBLISH_POST_AUTHOR, postAuthor);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Copies the form back into topicItem in the same shapes fillFormFromTopic reads: remote
	 * images as http(s) URLs and local ones as file paths.
	 */
	private void saveFormToTopic() {
		if (topicItem.postType == 2) {
			topicItem.setTitle(appTitleEdit.getText().toString());
			topicItem.setAppVersion(appVersionEdit.getText().toString());
			topicItem.setAppSize(appSizeEdit.getText().toString());
			topicItem.setAppSystem(appSystemEdit.getText().toString());
			topicItem.setAppUrl(appLinkEdit.getText().toString());
			if(appLogoUnit == null){
				topicItem.setAppLogo(null);
			}else if(UriUtils.isHttpOrHttps(UriUtils.parseUri(appLogoUnit.url))){
				topicItem.setAppLogo(appLogoUnit.url);
			}else{
				topicItem.setAppLogo(appLogoUnit.localPath);
			}
			List<PictureUnit> screenshots = screenshotAdapter.getScreenshots();
			List<String> shortcutPath = new ArrayList<>();
			for (int i = 0; i < StringUtils.count(screenshots); i++) {
				PictureUnit pictureUnit = screenshots.get(i);
				// A screenshot with a local file keeps its path; otherwise its server url is
				// saved.
				if (FileUtils.isFileExists(pictureUnit.localPath)) {
					shortcutPath.add(pictureUnit.localPath);
				} else {
					shortcutPath.add(pictureUnit.url);
				}
			}
			topicItem.setScreenshots(shortcutPath);
			topicItem.setAppIntroduce(appIntroduceEdit.getText().toString());
			RadioButton selectedLanguage = (RadioButton) languageGroup.getCheckedButton();
			if (selectedLanguage != null) {
				topicItem.setAppLanguage(selectedLanguage.getText().toString());
			}
		} else {
			topicItem.setTitle(richEditor.getTitle());
			String saveInstanceDetailString = richEditor.toTaggedContent();
			topicItem.setDetail(saveInstanceDetailString);
			topicItem.appLinks = new ArrayList<>(richEditor.getGameInfos());
			// The detail was just saved in tagged form, and fillFormFromTopic wraps postType 0 in
			// "<text>" again, so changing it to 3 stops a second wrap after restore.
			if (topicItem.postType == 0) {
				topicItem.postType = 3;
			}
		}
		topicItem.setRecommendTopics(recommendTopics);
		topicItem.setRemindTopics(richEditor.getRemindTopics());
		topicItem.setTagID(tagId);
	}
	
	/**
	 * Fills whichever form updateModeVisibility shows, then marks the current category and hides
	 * reminders when editing another user's post.
	 */
	private void fillFormFromTopic() {
		updateModeVisibility();

		if (topicItem.postType == 2) {
			appTitleEdit.setText(topicItem.getTitle());
			appVersionEdit.setText(topicItem.getAppVersion());
			String appSize = topicItem.getAppSize();
			// Example: a stored size "35M" shows as "35" in the size field.
			appSize = appSize.replace("M", "");
			appSizeEdit.setText(appSize);
			appSystemEdit.setText(topicItem.getAppSystem());
			appLinkEdit.setText(topicItem.getAppUrl());
			setDetailText(appIntroduceEdit, topicItem.getAppIntroduce());
			screenshotAdapter.setOrientation(topicItem.getAppOrientation());
			if(!StringUtils.isEmpty(topicItem.getAppLogo())){
				appLogoUnit = new PictureUnit();
				Uri uri;
				// For a remote logo the fid is the URL path without its leading slash, so a path
				// "/abc/def.png" gives fid "abc/def.png"; a malformed URL is logged and leaves the
				// fid unset.
				if(UriUtils.isHttpOrHttps(UriUtils.parseUri(topicItem.getAppLogo()))){
					appLogoUnit.url = topicItem.getAppLogo();
					try {
						URL url = new URL(topicItem.getAppLogo());
						String fid = url.getPath();
						if (fid != null && fid.length() > 1 && fid.startsWith("/")) {
							fid = fid.substring(1);
						}

						Logger.info(TAG, "initUI fid(%s) szUrl(%s)", fid, topicItem.getAppLogo());
						appLogoUnit.fid = fid;
					} catch (MalformedURLException e) {
						Logger.e(TAG, "have a MalformedURLException " + e);
					}
					uri = UriUtils.parseUri(appLogoUnit.url);
				}else{
					appLogoUnit.localPath = topicItem.getAppLogo();
					uri = UriUtils.fileUri(new File(appLogoUnit.localPath));
				}
				appLogoView.setSource(uri, Config.defaultConfig(), null);
			}
			ArrayList<PictureUnit> screenshot = new ArrayList<>();
			if (!StringUtils.isEmpty(topicItem.getScreenshots())) {
				for (String szUrl : topicItem.getScreenshots()) {
					PictureUnit pn = new PictureUnit();
					if(UriUtils.isHttpOrHttps(UriUtils.parseUri(szUrl))){
						pn.url = szUrl;
						try {
							URL url = new URL(szUrl);
							String fid = url.getPath();
							if (fid != null && fid.length() > 1 && fid.startsWith("/")) {
								fid = fid.substring(1);
							}
							pn.fid = fid;
						} catch (MalformedURLException e) {
							Logger.e(TAG, "have a MalformedURLException " + e);
						}
					}else{
						pn.localPath = szUrl;
					}
					screenshot.add(pn);
				}
			}
			screenshotAdapter.setData(screenshot);
			// The language is restored only if a radio's text equals the stored value; if not, the
			// button keeps its unselected look.
			if(languageGroup.selectByText(topicItem.getAppLanguage())){
				languageButton.setText(topicItem.getAppLanguage());
				languageButton.setBackgroundDrawable(
					ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
				languageButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));
			}
		} else {
			String detail;
			// postType 0 stores plain text, so it is wrapped to match the tagged format
			// fillRichContent parses.
			if (topicItem.postType == 0) {
				detail = "<text>" + topicItem.getDetail() + "</text>";
			} else {
				detail = topicItem.getDetail();
			}
			richEditor.setTitle(topicItem.getTitle());

			fillRichContent(detail);

			// The cursor is restored only when the saved offset is within the focused block's
			// text.
			if (lastFocusIndex >= 0) {
				richEditor.selectEditAt(lastFocusIndex);
				if (lastFocusPosition >= 0
					&& StringUtils.length(richEditor.getLastFocusedEdit().getText()) >= lastFocusPosition) {
					richEditor.getLastFocusedEdit().setSelection(lastFocusPosition);
				}
			}
			richEditor.setImageRemovedListener(new RichTextEditor.ImageRemovedListener() {
				@Override
				public void onImageRemoved() {
					uploadedPhotoCount--;
				}
			});
			// 初始化图片数据
			if (topicItem.postType == 0 || topicItem.postType == 3) {
				if (!StringUtils.isEmpty(topicItem.getImages())) {
					for (String szUrl : topicItem.getImages()) {
						PictureUnit pn = new PictureUnit();
						pn.url = szUrl;
						try {
							URL url = new URL(szUrl);
							String fid = url.getPath();
							if (fid != null && fid.length() > 1 && fid.startsWith("/")) {
								fid = fid.substring(1);
							}

							Logger.info(TAG, "initUI fid(%s) szUrl(%s)", fid, szUrl);
							pn.fid = fid;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						photoWall.addPhoto(pn);
					}
				}

				// 视频
				photoButton.setVisibility(View.VISIBLE);
				videoButton.setVisibility(View.GONE);
				videoInfo = VideoInfo.convertFromString(topicItem.getVoice());
				if (videoInfo != null && videoInfo.videourl != null) {
					photoButton.setVisibility(View.GONE);
					videoButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Tags with ID 0 are removed from the list, and the name of the tag matching tagId is kept
		// for both buttons; an unmatched tagId leaves the buttons unchanged.
		if (tags != null && tags.size() > 0) {
			String tagName = null;
			Iterator<TagInfo> iterator = tags.iterator();
			while (iterator.hasNext()) {
				TagInfo info = iterator.next();
				if (0 == info.getID()) {
					iterator.remove();
				} else {
					if (tagId == info.getID()) {
						tagName = info.getName();
					}
				}
			}

			// 判断分类标签是否存在
			if (tagName != null) {
				tagButton.setText(tagName);
				tagButton.setBackgroundDrawable(
					ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
				tagButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));
					
				appTagButton.setText(tagName);
				appTagButton.setBackgroundDrawable(
					ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
				appTagButton.setTextColor(ThemeUtils.getColor(self, R.attr.textColorThinWhite));

				tagAdapter.setSelectedId(tagId);
			}
		}
		
		// Reminder controls are hidden when the post's author is not the signed-in user.
		if (postAuthor != null && postAuthor.userID != UserManager.getInstance().getUserid()) {
			remindContainer.setVisibility(View.GONE);
			remindButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows emoji at 22 dp, then turns every linked topic title into a type-2 span with its
	 * postID.
	 */
	private void setDetailText(SpEditText editText, String detail) {
		if (StringUtils.isNotEmpty(detail)) {
			// 表情文字解析
			editText.setText(EmojiParser.getInstance().parse(this, detail, DensityUtils.toPixels(this, 22), 0));
			if (!StringUtils.isEmpty(recommendTopics)) {
				List<SpEditText.SpEditTextSpan> spDataList = new ArrayList<>();
				for (RecommendTopic recommendTopic: recommendTopics) {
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
	 * Rebuilds the editor block by block: pictures are added and counted, games are added only if
	 * topicItem.appLinks has the id, and text becomes edit blocks with their topic and reminder
	 * spans.
	 */
	private void fillRichContent(@NonNull String contentDetail) {
		Preconditions.checkNotNull(contentDetail);
		List<RichItem> richList = RichTextUtils.parseRichText(contentDetail);
		// Working copies let each linked topic or reminder be applied to the first text block that
		// accepts it and then dropped, so later blocks do not apply it again.
		List<RecommendTopic> copyRecommendTopicList = new ArrayList<>();
		List<RemindTopic> copyRemindTopicList = new ArrayList<>();

		if (StringUtils.isNotEmpty(recommendTopics)) {
			copyRecommendTopicList.addAll(recommendTopics);
		}
		if (StringUtils.isNotEmpty(richEditor.getRemindTopics())) {
			copyRemindTopicList.addAll(richEditor.getRemindTopics());
		}
		for (int i = 0; i < richList.size(); i++) {
			RichItem item = richList.get(i);
			if (item.getCurrentType() == 1) {
				uploadedPhotoCount++;

				PictureUnit unit = RichTextUtils.toPictureUnit(item.getImageInfo());
				richEditor.addPicture(unit);
				
			} else if (item.getCurrentType() == 2) {
				// 添加游戏
				RecommendGameInfo gameInfo = findRecommendGame(topicItem.appLinks, item.getGameId());
				if (gameInfo != null) {
					richEditor.addGame(gameInfo);
				}
			} else if (item.getCurrentType() == 0) {
				String detail = item.getText();
				SpEditText spEditText;
				// A text item at index 0 uses the editor's existing content block; every later
				// text item gets a new empty block.
				if (i == 0) {
					spEditText = richEditor.getContentEdit();
				} else {
					spEditText = richEditor.addEmptyEdit();
				}
				if (StringUtils.isNotEmpty(detail)) {
					// 表情文字解析
					spEditText.setText(EmojiParser.getInstance().parse(this, detail, DensityUtils.toPixels(this, 22), 0));
					Iterator<RecommendTopic> iterator = copyRecommendTopicList.iterator();
					while (iterator.hasNext()) {
						RecommendTopic next = iterator.next();
						SpEditText.SpEditTextSpan data = new SpEditText.SpEditTextSpan();
						data.setContent(next.title);
						data.setType(2);
						data.setId(next.postID);
						data.setSpan(new ForegroundColorSpan(0xFF0083CD));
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

	@Nullable
	private RecommendGameInfo findRecommendGame(List<RecommendGameInfo> list, long appId) {
		RecommendGameInfo result = null;
		if (StringUtils.isNotEmpty(list)) {
			for (RecommendGameInfo gameInfo : list) {
				if (gameInfo.appID == appId) {
					result = gameInfo;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		FacePanelData.getInstance().saveRecentEmotionToSharedPref();
		EventNotifyCenter.remove(callbackHandler);
		super.onDestroy();
	}

	public void hideKeyboard() {
		DensityUtils.hideSoftInput(richEditor.getTitleEdit());
	}

	/**
	 * 发帖前拼接图片fid和用户id
	 */
	public void publishTopic() {
		/** 发帖请求 */
		images.clear();
		String recommendTopicStr = "";
		if (StringUtils.isNotEmpty(recommendTopics)) {
			try {
				recommendTopicStr = JsonUtils.toJson(recommendTopics);
			} catch (Exception e) {
				Logger.e(TAG, "recommendTopic convert err , postID " + topicItem.getPostID()+" error "+e.getMessage());
			}
		}
		String remindTopicStr = "";
		if (StringUtils.isNotEmpty(richEditor.getRemindTopics())) {
			try {
				remindTopicStr = JsonUtils.toJson(richEditor.getRemindTopics());
			} catch (Exception e) {
				Logger.e(TAG, "remindTopic convert err , postID " + topicItem.getPostID()+" error "+e.getMessage());
			}
		}
		if (topicItem.postType == 2) {
			
			
			String appTitle = appTitleEdit.getText().toString();
			String appVersion = appVersionEdit.getText().toString();
			String appSize = appSizeEdit.getText().toString();
			String appSystem = appSystemEdit.getText().toString();
			String appLink = appLinkEdit.getText().toString();
			// This fid comes either from the type-13 upload or from the logo's URL path in
			// fillFormFromTopic.
			String appLogo = appLogoUnit.fid;
			int appOrientation = screenshotAdapter.getOrientation();
			String appIntroduce = appIntroduceEdit.getText().toString();
			String appLanguage = ((RadioButton) languageGroup.getCheckedButton()).getText().toString();
			List<String> shots = new ArrayList<>();
			// Screenshots without a fid, such as failed compressions skipped by uploadPhotos, are
			// left out.
			for (PictureUnit unit : screenshotAdapter.getScreenshots()) {
				if(unit.fid != null){
					shots.add(unit.fid);
				}
			}
			
			TopicRequestManager.getInstance().requestAppPostUpdate(topicItem.getPostID(), appTitle,
					appVersion, appSize, appSystem, appLink, appLogo, appOrientation, shots, appIntroduce,
					appLanguage, tagId, topicItem.getAppPost(), recommendTopicStr);
		} else {
			String title = richEditor.getTitle();
			int appLinkType = 0;
			String detail;
			// Plain detail is used only for postType 0 without games; otherwise tagged detail is
			// sent with appLinkType 3 for postType 3 or 0, 4 for postType 4 or 1 with games, and 0
			// otherwise. Example: postType 1 with no games sends tagged detail and 0.
			if (topicItem.postType == 0 &&
				StringUtils.isEmpty(richEditor.getGameInfos())) {
				// 不能包含游戏信息
				detail = PublishTopicHandler.buildPlainDetail(richEditor.getRichTextInfoList());
			} else {
				detail = PublishTopicHandler.buildTaggedDetail(richEditor.getRichTextInfoList());
				if (3 == topicItem.postType ||
					topicItem.postType == 0 &&
					StringUtils.isNotEmpty(richEditor.getGameInfos())) {
					appLinkType = 3;
				} else if (4 == topicItem.postType ||
					1 == topicItem.postType && StringUtils.isNotEmpty(richEditor.getGameInfos())) {
					appLinkType = 4;
				}
			}

			// 图片
			if (topicItem.postType == 0 || 3 == topicItem.postType) {
				// Only postTypes 0 and 3 send photo-wall fids; pictures inside the rich editor
				// travel in the tagged detail.
				List<PictureUnit> photoList = photoWall.getPhotoList();
				for (PictureUnit pictureUnit : photoList) {
					if (pictureUnit.fid != null) {
						images.add(pictureUnit.fid);
						Logger.info(TAG, "fid(%s)", pictureUnit.fid);
					}
				}
			}
			
			remindUserIds.clear();
			if (StringUtils.isNotEmpty(currentReminds)) {
				for (UserBaseInfo info : currentReminds) {
					remindUserIds.add(String.valueOf(info.userID));
				}
			}
			TopicRequestManager.getInstance().requestOtherPostTypeOrDraftUpdate(topicItem.getPostID(), tagId, title,
				detail, recommendTopicStr, remindTopicStr, appLinkType, images, remindUserIds);
		}
	}
	
	@Override
	public void onError(ResponseData res) {
		setLoadingVisible(false);
		String errorTip = ErrorMessageUtils.buildMessage(res.getErrorCode(), res.getErrorMsg());
		if (!StringUtils.isEmpty(errorTip)) {
			ActivityLauncher.showNotice(this, errorTip);
		} else if (!StringUtils.isEmpty(res.getMsg())) {
			ActivityLauncher.showNotice(this, res.getMsg());
		} else {
			ActivityLauncher.showNotice(this, "提交失败，网络错误");
		}
		rightButton.setEnabled(true);
	}
	
	@Override
	public void onSuccess(ResponseData res) {
		super.onSuccess(res);
		if (res.getRequestType() == 1) {
			onPhotoUploaded(imageUploader.getIndex(), (HTUploadInfo) res.getData());
			uploadPhotos(imageUploader.getIndex() + 1);
		} else
			if (res.getRequestType() == 13) {
				HTUploadInfo info = (HTUploadInfo) res.getData();
				appLogoUnit.fid = info.getFid();
				appLogoUnit.url = info.getUrl();
				uploadPhotos(0);
			}
	}

	/**
	 * Modal one-button dialog; it is shown only if the activity is not finishing, and confirm
	 * closes it and finishes the activity when asked.
	 */
	protected void showMessageDialog(String szMessage, final boolean finish) {
		final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
		LayoutInflater inflate = LayoutInflater.from(this);
		View layout = inflate.inflate(R.layout.include_dialog_one, null);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		tv_msg.setText(szMessage);
		dialog.setCancelable(false);
		dialog.setContentView(layout);

		if (!isFinishing())
			dialog.show();

		layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (finish)
					self.finish();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();

		if (id == R.id.img_photo) {
			// For postTypes 1 and 4 pictures go into the editor body, not the title, and the
			// picker gets the remaining slots: 3 pictures already placed leave 9 - 3 = 6.
			if (1 == topicItem.postType || 4 == topicItem.postType) {
				if (richEditor.isTitleFocused()) {
					return;
				}
				ActivityLauncher.openMultiPictureChooserFull(this,
						534,
						9 - uploadedPhotoCount,
						null, photoIndex, false, true);
			} else {
				// For other types, an empty photo wall opens the picker directly while no
				// submission runs; otherwise the button toggles the photo panel.
				if(photoContainer.getVisibility() == View.GONE){
					if(photoWall.getPhotoCount() <= 0 && rightButton.isEnabled()){
						photoWall.launchPicker(photoIndex);
					}else{
						photoContainer.setVisibility(View.VISIBLE);
					}
				}else{
					photoContainer.setVisibility(View.GONE);
				}
			}
			facePanel.setVisibility(View.GONE);
			tagContainer.setVisibility(View.GONE);
			hideKeyboard();
		} else if (id == R.id.img_emotion) {
			if (facePanel.getVisibility() == View.VISIBLE) {
				facePanel.setVisibility(View.GONE);
			} else {
				// The panel appears 150 ms later, after the keyboard starts to close; the null
				// check guards the delayed run.
				facePanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null != facePanel)
							facePanel.setVisibility(View.VISIBLE);
					}
				}, 150);
			}
			photoContainer.setVisibility(View.GONE);
			tagContainer.setVisibility(View.GONE);
			hideKeyboard();
		} else if (id == R.id.img_video) {
			ActivityLauncher.showMessage(self, "视频内容不支持修改");
		} else if (id == R.id.img_remind) {
			// @
			if (topicItem.isRemindListShow()) {
				ActivityLauncher.openFriendList(ModifyTopicActivity.this, 
					UserManager.getInstance().getUserid(), currentReminds, null);
			} else {
				ActivityLauncher.showMessage(this, "旧版本帖子已@过用户不允许修改");
			}
		} else if (id == R.id.img_topic) {
			// Linking stops at maxLinkTopics, 5 by default or the server value from event 673.
			if (recommendTopics.size() >= maxLinkTopics) {
				ActivityLauncher.showMessage(this,
					String.format(Locale.getDefault(), getString(R.string.link_topic_already_max),
						maxLinkTopics));
			} else {
				ActivityLauncher.openChooseTopic(this);
			}
		} else if (id == R.id.img_game) {
			if (richEditor.canAddGame()) {
				ActivityLauncher.openRecommendGameSearch(this, pendingRequestType);
			} else {
				ToastUtil.showShortToastIn(this, "添加已达上限");
			}
		} else if (id == R.id.img_topic_resource) {
			if (recommendTopics.size() >= maxLinkTopics) {
				ActivityLauncher.showMessage(this,
					String.format(Locale.getDefault(), getString(R.string.link_topic_already_max),
						maxLinkTopics));
			} else {
				ActivityLauncher.openChooseTopic(this);
			}
		} else if (id == R.id.btn_select) {
			if (tagContainer.getVisibility() == View.VISIBLE) {
				tagContainer.setVisibility(View.GONE);
			} else {
				tagContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						tagContainer.setVisibility(View.VISIBLE);
					}
				}, 150);
			}
			photoContainer.setVisibility(View.GONE);
			facePanel.setVisibility(View.GONE);
			// The grid is reloaded from tags each time a category button is used.
			tagAdapter.setData(tags);
			hideKeyboard();
		} else if (id == R.id.btn_app_select) {
			if (tagContainer.getVisibility() == View.VISIBLE) {
				tagContainer.setVisibility(View.GONE);
			} else {
				tagContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						tagContainer.setVisibility(View.VISIBLE);
					}
				}, 150);
			}
			languageChoice.setVisibility(View.GONE);
			tagAdapter.setData(tags);
			hideKeyboard();
		} else if (id == R.id.btn_app_language) {
			languageChoice.setVisibility(
					languageChoice.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			tagContainer.setVisibility(View.GONE);
			hideKeyboard();
		} else if (id == R.id.img_app_logo) {
			//app logo添加
			ArrayList<PictureUnit> list = new ArrayList<>();
			// A logo from a local file is preselected in the picker; a remote logo starts with an
			// empty selection, and the result comes back under request 536.
			if(appLogoUnit != null && FileUtils.isFileExists(appLogoUnit.localPath)){
				list.add(appLogoUnit);
			}
			ActivityLauncher.openMultiPictureChooser(self, 
				536, 1, 
				list,photoIndex);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int id = view.getId();

		if (id == R.id.edt_app_title || id == R.id.edt_app_version ||
			id == R.id.edt_app_size || id == R.id.edt_app_system ||
			id == R.id.edt_app_link || id == R.id.edt_app_introduce) {
			tagContainer.setVisibility(View.GONE);
			languageChoice.setVisibility(View.GONE);
		}
		return false;
	}
	
	@Override
	public void onFaceSelected(FacePanelItem faceItem) {
		if ("[删除]".equals(faceItem.text)) {
			KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			boolean isDeleteSpData = ((SpEditText) richEditor.getLastFocusedEdit()).deleteSpData();
			if (!isDeleteSpData) {
				richEditor.getLastFocusedEdit().onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
			}
		} else {
			String text = richEditor.getPlainText() +  faceItem.text;
			int expressCount = EmojiParser.getInstance().countEmoji(text);
			Logger.d("[Emoji Click]", faceItem.text);
			// The count includes the face being added, so it is inserted only while the total
			// is at most 15. Faces are never inserted into the title.
			if (expressCount <= 15) {
				SpEditText curEditText = (SpEditText) richEditor.getLastFocusedEdit();
				if (!richEditor.isTitleFocused()) {
					curEditText.insertSpan(faceItem.text, false, 0, null);
				}
			} else  {
				ActivityLauncher.showMessage(this, "一次最多发送15个表情噢～");
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onTagSelected(long id, String name) {
		tagButton.setText(name);
		appTagButton.setText(name);
		tagId = id;
		if(Build.VERSION.SDK_INT > 16) {
			tagButton.setBackground(ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
			appTagButton.setBackground(ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
		}else {
			tagButton.setBackgroundDrawable(ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
			appTagButton.setBackgroundDrawable(ThemeUtils.getDrawableFromAttr(self, R.attr.drawableRoundRectButton));
		}
		tagButton.setTextColor(ThemeUtils.getColor(this, R.attr.textColorThinWhite));
		appTagButton.setTextColor(ThemeUtils.getColor(this, R.attr.textColorThinWhite));
	}
	/**
	 * Shows currentReminds' avatars straight from the list, so changes to it need
	 * notifyDataSetChanged; earlier reminders get the mask color and the rest the theme
	 * brightness.
	 */
	protected class PicturePreviewAdapter extends BaseAdapter {
		private Context mContext;
		private int brightnessValue = 0;
		private int maskColor = 0;

		public PicturePreviewAdapter(Context context) {
			mContext = context;
			brightnessValue = ThemeUtils.getAttrInt(context, R.attr.valBrightness);
			maskColor = ThemeUtils.getColor(context, R.attr.bgColorMask);
		}

		@Override
		public int getCount() {
			return currentReminds.size();
		}

		@Override
		public Object getItem(int position) {
			return currentReminds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflated item layout's root is used directly as the PaintView.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_preview, parent,
						false);
			}
			PaintView imageView = (PaintView) convertView;
			imageView.setRadius(ActivityLauncher.dipToPx(mContext, 18)).
					setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
							R.drawable.place_holder_night_normal);
			UserBaseInfo info = (UserBaseInfo) getItem(position);
			if (!StringUtils.isEmpty(remindedUserIds) && remindedUserIds.contains(info.userID)) {
				// The uri is cleared and loaded before the new avatar is set, so a reused view
				// drops the picture it showed before.
				imageView.setUri(null).loadImage();
				imageView.setUriWithFormat(UriUtils.parseUrl(info.avatar), Config.NetFormat.FORMAT_160).loadImage();
				imageView.setColorFilter(maskColor);
			} else {
				imageView.setUri(null).loadImage();
				imageView.setUriWithFormat(UriUtils.parseUrl(info.avatar), Config.NetFormat.FORMAT_160).loadImage();
				setImageBrightness(imageView, brightnessValue);
			}
			return convertView;
		}
	}

	/**
	 * Adds the brightness offset to red, green and blue and leaves alpha as is; on the 0 to 255
	 * channel scale a value of -30 darkens each color channel by 30.
	 */
	private void setImageBrightness(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 
			1, 0, 0, 0, brightness, 
			0, 1, 0, 0, brightness,
			0, 0, 1, 0, brightness, 
			0, 0, 0, 1, 0 });

		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
	
	/**
	 * While the title has focus, insert actions that target the body are disabled; the photo
	 * button only for postTypes 1 and 4, where pictures go into the body. All are enabled again
	 * when focus leaves.
	 */
	private void onEditorFocusChanged(boolean isFocus) {
		if (isFocus) {
			emotionButton.setEnabled(false);
			topicButton.setEnabled(false);
			if (1 == topicItem.postType || 4 == topicItem.postType) {
				photoButton.setEnabled(false);
			}
			gameButton.setEnabled(false);
		} else {
			photoButton.setEnabled(true);
			emotionButton.setEnabled(true);
			topicButton.setEnabled(true);
			gameButton.setEnabled(true);
		}
	}

	/**
	 * Reverts only when text is present; clearing a field does not restore the error color.
	 */
	private class TextColorWatcher implements TextWatcher {
		
		private EditText editText;
		
		public TextColorWatcher (EditText editText) {
			this.editText = editText;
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
				editText.setTextColor(ThemeUtils.getColor(self, R.attr.textColorPrimaryNew));
				editText.setHintTextColor(ThemeUtils.getColor(self, R.attr.textColorFifthNew));
			}
		}
	}
	

	// 消息监听
	@SuppressLint("HandlerLeak")
	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 10561)
		public void onRecUpdateResult(boolean succ, SimpleBaseInfo info) {
			// Enabled again on every update result, success or failure, so a rejected edit can be
			// resubmitted.
			rightButton.setEnabled(true);
			if (succ && info != null) {
				// keepEditor 202 shows the server message in a dialog without finishing; any other
				// success reports RESULT_OK and closes.
				if(info.keepEditor == 202){
					showMessageDialog(info.msg, false);
				} else {
					ActivityLauncher.showError(self, info.msg);
					self.setResult(Activity.RESULT_OK);
					self.finish();
				}
			} else {
				if (info != null) {
					// Code 9001 asks for real-name verification in a dialog whose confirm opens
					// the authentication screen.
					if (info.code == 9001) {
						final TitleDialog dialog = new TitleDialog(self);
						dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
						dialog.centerMessage();
						dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
						dialog.setConfirmText("实名认证");
						dialog.showDialog();
						dialog.setCallback(new TitleDialog.ConfirmCallback() {
							@Override
							public void onConfirm() {
								ActivityLauncher.openAuthentication(self, false);
								dialog.cancel();
							}
						});
					} else {
						ActivityLauncher.showNotice(self, info.msg);
					}
				} else {
					ActivityLauncher.showNotice(self, "修改失败，请重试！");
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 673)
		public void onRecRecommendTopicMaxNum(boolean succ, RecommendTopicCount info) {
			// On success, applies the server's topic-link limit and game limit to this activity
			// and the editor.
			if (succ) {
				maxLinkTopics = info.count;
				richEditor.setLinkTopicMaxNum(info.count);
				richEditor.setGameAllowCount(info.appLinkCount);
			}
		}
	};
}
