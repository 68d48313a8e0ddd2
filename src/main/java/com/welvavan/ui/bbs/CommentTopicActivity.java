/*
 * Screen for writing a reply to a topic, or to one comment in it, with text, emoji, @-mentions of
 * friends, photos and an optional captcha. onCreate reads the topic, comment and author from the
 * intent. When a topic is present, it binds views and listeners, the quoted text, the author
 * header, a captcha request and any saved draft. Submitting runs a chain: text and captcha checks,
 * then uploadPhoto sends un-uploaded photos one at a time, each upload success re-entering it
 * through onSuccess, and finally submitToServer posts the reply. The server's answer arrives as
 * event 659 in commentCallback, which decides whether the screen finishes and whether the draft
 * survives.
 */
package com.welvavan.ui.bbs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.FilePaths;
import com.welvavan.res.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.Medal;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicPostContent;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.dialog.MessageDialog;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.emoInput.FacePanelData;
import com.welvavan.widget.emoInput.FacePanelItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Besides the face panel and photo-wall callbacks, the activity is passed as the callback of
 * uploadRequest, so onStart, onError and onSuccess below report on photo uploads.
 */
public class CommentTopicActivity extends HTBaseActivity implements OnClickListener,
		FacePanelView.FaceSelectListener,
		PhotoWall.AddPhotoClickListener {
	/**
	 * Intent extra read in onCreate; when true the photo area is shown on resume and the keyboard
	 * is not raised automatically.
	 */
	public static final String PARAMS_IS_SHOW_PHOTO_KEY = "PARAMS_IS_SHOW_PHOTO";
	/**
	 * Used as the draft key in DraftPrefs and as the request tag given to submitComment;
	 * commentCallback compares the tag against the same literal, so the two must stay equal or
	 * results are ignored.
	 */
	private final String TAG = "CommentTopicActivity";
    /**
     * Set to this in onCreate so anonymous callbacks and dialogs can reach the activity.
     */
    private CommentTopicActivity hostActivity;
	/**
	 * The text watcher checks this against text with the directional marks U+202D and U+202C
	 * removed, while onFaceSelected checks it against the raw text.
	 */
	protected final int maxContentLength = 2000;//回帖字数限制
	protected final int minPhotoCount = 10;
	protected LinearLayout titleLayout;
	private EmojiTextView quoteText;
	private TextView mediaTip;
	protected SpEditText contentEdit;
	protected LinearLayout tipContainer;
	protected TextView hintText;
	protected PaintView patchImage;
	protected EditText patchEdit;
	private TopicItem topicItem;
	private CommentItem commentItem;
    private UserBaseInfo userInfo;
	protected LinearLayout photoContainer;
	protected RelativeLayout contentLayout;
	protected RelativeLayout patchLayout;
	protected ThemedFacePanelView facePanel;
	protected ImageView photoButton;
	protected ImageView emotionButton;
	protected ImageView remindButton;
	protected PhotoWall2 photoWall;
	/**
	 * Time of the last accepted tap on the mention button, used to ignore taps within 1000 ms of
	 * it.
	 */
	private long lastRemindClickTime;

	/**
	 * Users to @-mention, filled from the friend picker and the restored draft, trimmed when a
	 * mention span is deleted and pruned by collectRemindUsers before submitting or saving a
	 * draft.
	 */
	private ArrayList<UserBaseInfo> remindUsers = new ArrayList<>();

	/**
	 * Set to false when the server accepts the reply, or flags it without keeping the editor, so
	 * onDestroy clears the draft instead of saving it.
	 */
	private boolean saveDraftOnExit = true;

	protected CaptchaRequest captchaRequest = new CaptchaRequest();
	/**
	 * One request object is reused for every photo; the index stored on it tells onSuccess which
	 * photo just finished uploading.
	 */
	protected UploadImageRequest uploadRequest = new UploadImageRequest(2);
	private boolean showPhotoFlag = false;

	/**
	 * Whether onResume still has to raise the keyboard; it starts false when the photo area was
	 * requested.
	 */
	private boolean firstResume = true;
	/**
	 * The keyboard starts hidden, and onResume raises it after a delay. The event callback is
	 * registered before the topic check so onDestroy can remove it in every case. Without a topic
	 * the activity finishes before any view is bound, and onDestroy then skips the draft.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(TopicEvents.class, commentCallback);

		hostActivity = this;
		// get Intent
		topicItem = (TopicItem) getIntent().getSerializableExtra("topic");
		commentItem = (CommentItem) getIntent()
				.getParcelableExtra("comment");
        userInfo = (UserBaseInfo) getIntent().getParcelableExtra("user");
		showPhotoFlag = getIntent().getBooleanExtra(PARAMS_IS_SHOW_PHOTO_KEY, false);
		if (showPhotoFlag) {
			firstResume = false;
		}
		setContentView(R.layout.activity_comment_topic);

		if (topicItem == null) {
			Logger.e(TAG, "topicItem is null");
			ActivityLauncher.showNotice(this, "帖子信息异常");
			finish();
		} else {
			initTopBar();
			bindViews();
			initListeners();
			initContent();
		}
	}

	/**
	 * The title depends on whether a comment is being replied to. The right button becomes the
	 * submit button, which loadCaptcha and submitComment later disable.
	 */
	private void initTopBar() {
		setFilterVisible(false);
		if (commentItem == null) {
			setTitleText("评论话题");
		} else {
			setTitleText("回复评论");
		}
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("提交");
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
	}

	/**
	 * Only validates and starts the chain; the actual post happens at the end of uploadPhoto(0).
	 * The directional marks are stripped before counting, so "  abc " trims to 3 characters and is
	 * rejected with a statistics event. The button is disabled before uploading so a second tap
	 * cannot start a parallel chain.
	 */
	protected void submitComment() {
		String detail = contentEdit.getText().toString().replace("\u202d","").replace("\u202c","");
		if (detail.trim().length() < 5) {
			ActivityLauncher.showMessage(this, "内容不能少于5个字符");
			StatisticsManager.getInstance().reportEvent(
					"click_reply_topic_submit_failed_word_not_enough");
		}
		// 验证码不能为空
		else if (!isCaptchaInvalid()) {
			rightButton.setEnabled(false);
			DensityUtils.hideSoftInput(contentEdit);
			uploadPhoto(0);
		}
	}

	/**
	 * Walks the photo list from index and uploads the first photo without an fid; that upload's
	 * success re-enters here with index + 1 through onSuccess. Photos that already have an fid
	 * from an earlier attempt are skipped. Example: for [A with fid, B without], A is skipped, B
	 * is uploaded, and then the call for index 2 submits. With no photos it submits at once.
	 */
	protected void uploadPhoto(int index) {
		List<PictureUnit> photos = photoWall.getPhotos();
		int len = StringUtils.size(photos);
		boolean isUploadFinished = false;
		if (index < len) {
			PictureUnit unit = photos.get(index);
			if (StringUtils.isEmpty(unit.fid)) {
				File file;

				// An edited copy is preferred over the original when it exists on disk.
				if (FileUtils.exists(unit.editedLocalPath)) {
					file = new File(unit.editedLocalPath);
				} else {
					file = new File(unit.localPath);
				}

				// Each upload sends a freshly compressed temporary file; a null or missing result
				// ends the chain at this photo and submits with the fids gathered so far.
				file = ImageUtils.compressImage(file,
						new File(FilePaths.newTempFilePath()));
				if (file != null && file.exists()) {
					uploadRequest.setIndex(index);
					uploadRequest.setFilePath(file.getAbsolutePath());
					uploadRequest.setCallback(this);
					uploadRequest.upload();
				} else {
					isUploadFinished = true;
				}
			} else
				uploadPhoto(index + 1);
		} else {
			isUploadFinished = true;
		}
		// When a photo was skipped, the recursive call handles submission itself, so this frame
		// keeps isUploadFinished false and submits only when it ended the chain.
		if (isUploadFinished) {
			submitToServer();
		}
	}

	/**
	 * Stores the server ids on the photo at the uploaded index. The fid is what submitToServer
	 * sends and what lets a retry skip this photo.
	 */
	protected void setUploadResult(int index, HTUploadInfo info) {
		List<PictureUnit> photos = photoWall.getPhotos();
		photos.get(index).url = info.getUrl();
		photos.get(index).fid = info.getFid();
		photos.get(index).gifUrl = info.getGifUrl();
		photos.get(index).gifFid = info.getGifFid();
	}

	/**
	 * Returns true, after showing a message, only when the captcha row is visible and holds at
	 * most one character. A hidden row, left hidden when no captcha URL came back, always passes.
	 */
	private boolean isCaptchaInvalid() {
		if (patchLayout.getVisibility() == View.VISIBLE
				&& patchEdit.getText().toString().length() <= 1) {
			ActivityLauncher.showMessage(this, "验证码不能为空");
			return true;
		}

		return false;
	}

	/**
	 * Must run before initListeners and initContent, which use these fields.
	 */
	private void bindViews() {
		titleLayout = (LinearLayout) findViewById(R.id.ly_title);
		quoteText = (EmojiTextView)findViewById(R.id.quote_text);
		mediaTip = (TextView) findViewById(R.id.tip_media);
		contentEdit = (SpEditText) findViewById(R.id.content_text);
		tipContainer = (LinearLayout) findViewById(R.id.ll_tip_container);
		hintText = (TextView) findViewById(R.id.hint_text);
		patchImage = (PaintView)findViewById(R.id.iv_patch);
		patchEdit = (EditText) findViewById(R.id.tv_patch);
		photoContainer = (LinearLayout) findViewById(R.id.ly_photo_ctx);
		contentLayout = (RelativeLayout) findViewById(R.id.rly_content);
		patchLayout = (RelativeLayout) findViewById(R.id.rly_patch);
		facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
		photoButton = (ImageView) findViewById(R.id.img_photo);
		emotionButton = (ImageView) findViewById(R.id.img_emotion);
		remindButton = (ImageView) findViewById(R.id.img_remind);
		photoWall =(PhotoWall2)findViewById(R.id.photowall2);
	}

	private void initListeners() {
		initTextWatcher();
		patchEdit.setOnClickListener(this);
		patchLayout.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		remindButton.setOnClickListener(this);
		facePanel.setFaceSelectListener(this);
		contentEdit.setOnSpanDeleteListener(new SpEditText.OnSpanDeleteListener() {
			@Override
			public void onSpanDeleted(SpEditText.SpEditTextSpan spData) {
				// Type 1 is the mention span type inserted by onActivityResult and restoreDraft.
				// The user is matched by remark when one is set, otherwise by nick, which is the
				// same text the span was built from.
				if( spData.getType() == 1 ) {
                    final String content = SpEditText.parseSpanContent(spData.getContent(), spData.getType());
                    // only the first matching reminded user is dropped
                    for (Iterator<UserBaseInfo> iterator = remindUsers.iterator(); iterator.hasNext();) {
						UserBaseInfo next = iterator.next();
						String compareText = StringUtils.isNotEmpty(next.userRemark)? next.userRemark : next.nick;
						if (compareText.equals(content)) {
							iterator.remove();
							break;
						}
					}
				}
			}
		});
		patchImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});

		photoWall.setActionListener(new PhotoWall2.PhotoActionListener() {
			@Override
			public void onPhotoClick(PictureUnit picture, int position) {
				// Photo taps are ignored while the submit button is disabled, that is, while a
				// captcha loads or a submission and its uploads are running.
				if (rightButton.isEnabled()) {
					photoWall.updatePhoto(picture, position);
				}
			}

			@Override
			public void onAddClick() {
				if (rightButton.isEnabled()) {
					photoWall.launchPicker(2);
					StatisticsManager.getInstance().reportEvent("click_reply_topic_enter_select_image");
				}
			}
		});
	}

	/**
	 * Taps on the title, content area and editor also go to onClick, which closes the emoji and
	 * photo panels.
	 */
	private void initTextWatcher() {
		titleLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			private int remainingCount;

            @Override
			public void afterTextChanged(Editable s) {
                // Counts are taken without the directional marks U+202D and U+202C.
                String temp = s.toString().replace("\u202d","").replace("\u202c","");
				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();
				if (temp.length() > maxContentLength) {
					remainingCount = 0;//剩余字数
				} else {
					remainingCount = maxContentLength - temp.length();
				}

				// The remaining-count hint appears only past 10 characters. The tip container
				// stays visible while the captcha row, which lives in it, is shown.
				if (temp.length() > 10) {
					hintText.setText("还可以输入" + String.valueOf(remainingCount) + "个字符");
					hintText.setVisibility(View.VISIBLE);
					tipContainer.setVisibility(View.VISIBLE);
				} else {
					hintText.setVisibility(View.GONE);
					if (patchLayout.getVisibility() != View.VISIBLE)
						tipContainer.setVisibility(View.GONE);
				}

				// Over the limit, the character just before the cursor is removed and the cursor
				// moves back one. For example, typing a 2001st character at the end with the
				// cursor at 2001 deletes the range 2000 to 2001.
				if (temp.length() > maxContentLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					contentEdit.setTextKeepState(s);
					contentEdit.setText(s);
					contentEdit.setSelection(tempSelection);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

		});
	}

	/**
	 * Submit stays disabled until a captcha response with status 1 arrives. Any error or other
	 * status shows a network notice and finishes the screen. Called at start, on tapping the
	 * captcha image and after error code 106.
	 */
	protected void loadCaptcha() {
		rightButton.setEnabled(false);
		captchaRequest.setCallback(new LoadingCallback() {

			@Override
			public void onStart(ResponseData response) {
			}

			@Override
			public void onError(ResponseData response) {
				showNetworkError();
			}

			@Override
			public void onSuccess(ResponseData response) {
				if (response.getStatus() == 1) {
					showCaptcha((String) response.getData());
					rightButton.setEnabled(true);
				} else {
					showNetworkError();
				}
			}
		});
		captchaRequest.execute();
	}

	/**
	 * An empty URL leaves the captcha row hidden, so isCaptchaInvalid lets the reply through
	 * without a captcha. The placeholder follows day or night mode.
	 */
	private void showCaptcha(String url) {
		if (url.length() > 0) {
			patchLayout.setVisibility(View.VISIBLE);
			tipContainer.setVisibility(View.VISIBLE);
			patchImage.setUri(UriUtils.parseUrl(url))
					.setPlaceHolderResId(ThemeUtils.isDayMode()
							? R.drawable.place_holder_normal
							: R.drawable.place_holder_night_normal)
					.loadImage();
		}
	}

	private void showNetworkError() {
		ActivityLauncher.showNotice(this, "网络异常，请重试");
		finish();
	}

	/**
	 * setRequestType(1) matches the type onSuccess checks to continue the upload chain. The draft
	 * is restored last, after the photo wall is configured.
	 */
	private void initContent() {
		bindTopicDetail();
		uploadRequest.setRequestType(1);
		loadCaptcha();
		photoWall.setShowText(true);
		photoWall.setAllowPictureEdit(true);
		bindHeader(findViewById(R.id.root_view), topicItem, commentItem);
		KeyboardResizeWorkaround.assistActivity(this);
		restoreDraft();
	}

	/**
	 * Called through uploadRequest's callback when a photo upload begins, showing the submitting
	 * progress.
	 */
	@Override
	public void onStart(ResponseData response) {
		setProgressText("提交中..");
		setLoadingVisible(true);
	}

	/**
	 * The upload failure message is the mapped error if there is one, else the server message,
	 * else a fixed network text. Submit is re-enabled so the user can retry, and photos already
	 * uploaded keep their fid and are skipped next time.
	 */
	@Override
	public void onError(ResponseData response) {
		setLoadingVisible(false);
		String msg = ErrorMessageUtils.getErrorMessage(response.getErrorCode(),
				response.getErrorMsg());
		if (!StringUtils.isEmpty(msg))
			ActivityLauncher.showNotice(this, msg);
		else if (!StringUtils.isEmpty(response.getMsg()))
			ActivityLauncher.showNotice(this, response.getMsg());
		else
			ActivityLauncher.showNotice(this, "提交失败，网络错误");
		rightButton.setEnabled(true);
	}

	/**
	 * Only request type 1, the photo uploads, continues the chain. The result is stored at the
	 * request's index, and the next photo is tried.
	 */
	@Override
	public void onSuccess(ResponseData response) {
		super.onSuccess(response);
		if (response.getRequestType() == 1) {
			setUploadResult(uploadRequest.getIndex(),
					(HTUploadInfo) response.getData());
			uploadPhoto(uploadRequest.getIndex() + 1);
		}
	}

	/**
	 * Emoji history is saved and the event callback from onCreate removed. The draft is saved
	 * unless a submission succeeded or the screen never bound its views.
	 */
	@Override
	protected void onDestroy() {
		FacePanelData.getInstance().saveRecentEmotionToSharedPref();
		EventNotifyCenter.remove(commentCallback);
		StatisticsManager.getInstance().reportEvent("click_reply_topic_back");
		if (topicItem == null) {
			// Views were never bound, so there is no draft to save or clear.
		} else if (saveDraftOnExit){
			saveDraft();
		} else {
			clearDraft();
		}
		super.onDestroy();
	}

	/**
	 * The photo area shows only when the intent asked for it or the photo picker returned. The
	 * keyboard is raised 300 ms after the first resume only.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!showPhotoFlag) {
			photoContainer.setVisibility(View.GONE);
			showPhotoFlag = false;
		} else {
			photoContainer.setVisibility(View.VISIBLE);
		}
		if (firstResume) {
			DensityUtils.showSoftInputDelayed(contentEdit, 300L);
			firstResume = false;
		}
	}

	/**
	 * Quotes up to 100 characters of what is being replied to. For a topic, postType 2 gives a
	 * version, size and system summary, 0 the raw detail, and any other value the text extracted
	 * from the rich detail. The media tip checks voice first, then images, images inside the rich
	 * detail, then screenshots, and hides when none are present. For a comment only its text is
	 * quoted.
	 */
	private void bindTopicDetail() {
		if (commentItem == null) {
			if (topicItem.getDetail() != null) {
				String detail;
				if(topicItem.postType == 2){
					detail = "版本：" + topicItem.getAppVersion() + "\n大小：" + topicItem.getAppSize() + "\n系统：" + topicItem.getAppSystem();
				}else if(topicItem.postType == 0) {
					detail = topicItem.getDetail();
				}else {
					detail = RichTextUtils.extractTextFromDetail(topicItem.getDetail());
				}
				quoteText
						.setText(FormatUtils.truncate(detail,
								100));
				if ((topicItem.getVoice() != null)
						&& (topicItem.getVoice().length() > 0)) {
					mediaTip.setVisibility(View.VISIBLE);
					mediaTip.setText("【视频】");
				}
				else if (!StringUtils.isEmptyList(topicItem.getImages())) {
					mediaTip.setVisibility(View.VISIBLE);
					mediaTip.setText("【图片】");
				} else if (!StringUtils.isEmptyList(RichTextUtils.getImageInfosFromDetail(topicItem.getDetail()))) {
					mediaTip.setVisibility(View.VISIBLE);
					mediaTip.setText("【图片】");
				}
				else if (!StringUtils.isEmptyList(topicItem.getScreenshots())) {
					mediaTip.setVisibility(View.VISIBLE);
					mediaTip.setText("【图片】");
				} 
				else {
					mediaTip.setVisibility(View.GONE);
				}
			}
		} else {
			quoteText.setText(FormatUtils.truncate(commentItem.getText(), 100));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 点击@选人
		if (requestCode == 532
				&& resultCode == 533 && data != null
				&& data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED") != null) {
			ArrayList<UserBaseInfo> selectedUsers = data.<UserBaseInfo>getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
			if (!StringUtils.isEmptyList(selectedUsers)) {
				// removeAll drops users already mentioned, compared with equals, so each is added
				// and inserted once. For example, remindUsers [A] and selection [A, B] add only B
				// and insert one span.
				selectedUsers.removeAll(remindUsers);
				remindUsers.addAll(selectedUsers);
				for (UserBaseInfo userBaseInfo : selectedUsers) {
					String showContent = SpEditText.buildSpanText(StringUtils.isNotEmpty(userBaseInfo.userRemark)? userBaseInfo.userRemark : userBaseInfo.nick, 1);
					// The span shows the remark if set, else the nick, in the same opaque blue
					// restoreDraft uses.
					contentEdit.insertSpan(showContent, false, 1, new ForegroundColorSpan(0xFF0083CD));
				}
			}
		}
		// When the photo wall consumed the result, the photo area is shown and kept visible on
		// later resumes.
		if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
			photoContainer.setVisibility(View.VISIBLE);
			showPhotoFlag = true;
			if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
				photoButton.setVisibility(View.VISIBLE);
			} else {
				photoButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends the reply with the fids of uploaded photos, the comment id (0 when replying to the
	 * topic itself), the captcha text and the mention list as JSON, or an empty string when nobody
	 * is mentioned. The answer comes back through commentCallback.
	 */
	public void submitToServer() {
		String detail = contentEdit.getText().toString();
		String patcha = patchEdit.getText().toString();
		rightButton.setEnabled(false);

		List<String> images = new ArrayList<>();

		List<PictureUnit> photos = photoWall.getPhotos();
		for (PictureUnit unit : photos) {
			if (unit.fid != null) {
				images.add(unit.fid);
				Logger.logFormat(TAG, "fid(%s)", unit.fid);
			}
		}

		long comment_id = 0;
		if (commentItem != null) {
			comment_id = commentItem.getCommentID();
		}
		// Prunes remindUsers to users whose mention span is still in the text before the list is
		// built.
		collectRemindUsers();
		List<CommentItem.RemindUser> remindUserList = new ArrayList<>();
		for (Iterator<UserBaseInfo> iterator = remindUsers.iterator(); iterator.hasNext();) {
			UserBaseInfo next = iterator.next();
			CommentItem.RemindUser remindUser = new CommentItem.RemindUser();
			remindUser.userID = next.userID;
			remindUser.nick = next.nick;
			remindUserList.add(remindUser);

			// Mention spans show the remark when one exists, so each occurrence of the remark in
			// the body is replaced with the nick before sending.
			if( StringUtils.isNotEmpty(next.userRemark) ){
				detail = detail.replace(next.userRemark, next.nick);
			}
		}
		String remindStr = "";
		if( !StringUtils.isEmptyList(remindUserList) ){
			remindStr = JsonUtils.toJson(remindUserList);
		}
		setLoadingVisible(true);
		TopicRequestManager.getInstance().submitComment(TAG,
				topicItem.getPostID(), comment_id, detail, patcha, images, remindStr);
	}

	//过滤无效的@人
	private void collectRemindUsers() {
		// Rebuilds remindUsers from the mention spans still in the editor, in span order, and
		// drops users whose spans were all deleted. Example: remindUsers [A, B] with two spans for
		// B keeps only [B].
		List<UserBaseInfo> keptUsers = new ArrayList<>();
		List<SpEditText.SpEditTextSpan> spDatas = contentEdit.getSpDataByType(1);
		if (!StringUtils.isEmptyList(spDatas)) {
			for (SpEditText.SpEditTextSpan spanData : spDatas) {
				final String content = SpEditText.parseSpanContent(spanData.getContent(), 1);
				Iterator<UserBaseInfo> iterator = remindUsers.iterator();
				while (iterator.hasNext()) {
					UserBaseInfo next = iterator.next();
					String userToFind = StringUtils.isNotEmpty(next.userRemark)? next.userRemark : next.nick;
					if (userToFind.equals(content)) {
						keptUsers.add(next);
						iterator.remove();// 同一个人@了好几次,先移除掉，避免出现多次
					}
				}
			}
		}

		remindUsers.clear();
		remindUsers.addAll(keptUsers);
	}

	/**
	 * One draft slot under TAG is shared by all topics, and restoreDraft uses it only when the
	 * post id matches. collectRemindUsers runs first, so the stored list holds only users still
	 * mentioned.
	 */
	protected void saveDraft() {
		TopicPostContent draft = new TopicPostContent();
		draft.content = contentEdit.getText().toString();
		draft.postId = topicItem.getPostID();
		draft.photos = photoWall.getPhotoList();
		draft.spans = contentEdit.getSpDataByType(1);

		collectRemindUsers();
		draft.remindUsers = remindUsers;

		DraftPrefs.getInstance().putString(TAG, JsonUtils.toJson(draft));
	}

	protected void clearDraft() {
		if (DraftPrefs.getInstance().contains(TAG)) {
			DraftPrefs.getInstance().remove(TAG);
		}
	}

	/**
	 * Unparsable JSON is logged and ignored. Only the post id is compared, so the comment being
	 * replied to plays no part. Emoji are re-rendered at 22 dp. Each saved user re-applies the
	 * first saved span whose text equals the user's span text, at its saved range, and that span
	 * is then removed from the list. Only matched users return to remindUsers.
	 */
	protected void restoreDraft() {
		if (DraftPrefs.getInstance().contains(TAG)) {
			TopicPostContent draft = null;

			try {
				String draftString = DraftPrefs.getInstance()
						.getString(TAG, "");
				draft = JsonUtils.fromJson(draftString, TopicPostContent.class);
			} catch (Exception e) {
				Logger.e(TAG, "parseJsonObject err " + e);
			}

			if (draft != null && draft.postId == topicItem.getPostID()) {
				String details = draft.content;
				if (!StringUtils.isEmpty(details)) {
					contentEdit.setText(EmojiParser.getInstance().parse(contentEdit.getContext(), details, DensityUtils.dipToPx(this, 22), 0));
					if( !StringUtils.isEmptyList(draft.remindUsers) && !StringUtils.isEmptyList(draft.spans)){
						for (Iterator<UserBaseInfo> iterator = draft.remindUsers.iterator(); iterator.hasNext();) {
							UserBaseInfo cur = iterator.next();
							Iterator<SpEditText.SpEditTextSpan> iteratorPostions = draft.spans.iterator();
							String showContent = SpEditText.buildSpanText(StringUtils.isNotEmpty(cur.userRemark)?cur.userRemark:cur.nick,1);
							while(iteratorPostions.hasNext()){
								SpEditText.SpEditTextSpan dataCur = iteratorPostions.next();
								if (showContent.equals(dataCur.getContent())) {
									contentEdit.applySpan(dataCur.getContent(), dataCur.getStart(), dataCur.getEnd(), 1, new ForegroundColorSpan(0xFF0083CD));
                                    iteratorPostions.remove();
                                    remindUsers.add(cur);
                                    break;
                                }
					        }
					    }
					}
					// The cursor goes to the end of the saved text.
					contentEdit.setSelection(details.length());
				}
				contentEdit.requestFocus();
				if (!StringUtils.isEmptyList(draft.photos)) {
					photoWall.replacePhotos(draft.photos, true);
				}
			}
		}
	}

	/**
	 * The quote text follows the theme's secondary text color.
	 */
	@Override
	protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
		super.configureTheme(builder);
		builder.setTextColorAttr( quoteText, android.R.attr.textColorSecondary );
	}

	/**
	 * If the photo area is hidden, the photo button opens the picker directly when there are no
	 * photos and submit is enabled, and otherwise shows the area; a visible area is hidden. The
	 * emoji, photo and text-area taps leave at most one of the two panels open.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.img_photo) {
			if (photoContainer.getVisibility() == View.GONE) {
				if (photoWall.getPhotoCount() <= 0 && rightButton.isEnabled()){
					photoWall.launchPicker(2);
					StatisticsManager.getInstance().reportEvent("click_reply_topic_enter_select_image");
				} else {
					photoContainer.setVisibility(View.VISIBLE);
				}
			} else {
				photoContainer.setVisibility(View.GONE);
			}
			facePanel.setVisibility(View.GONE);
			hideKeyboard();
		} else if (vId == R.id.img_emotion) {
			if (facePanel.getVisibility() == View.VISIBLE) {
				facePanel.setVisibility(View.GONE);
			} else {
				// The panel appears 150 ms later, after the keyboard hide below has been
				// requested.
				facePanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (facePanel != null) {
							facePanel.setVisibility(View.VISIBLE);
						}
					}
				}, 150L);
			}
			photoContainer.setVisibility(View.GONE);
			hideKeyboard();
			StatisticsManager.getInstance().reportEvent("click_reply_topic_emotion");
		} else if (vId == R.id.img_remind) {
			// The current mentions are passed to the friend list in both list parameters.
			if (System.currentTimeMillis() - lastRemindClickTime > 1000) {
				lastRemindClickTime = System.currentTimeMillis();
				ActivityLauncher.openFriendList(this, UserManager.getInstance()
						.getUserid(), remindUsers, remindUsers);
				StatisticsManager.getInstance().reportEvent("click_publish_topic_select_contact");
			}
		} else if (vId == R.id.content_text
				|| vId == R.id.tv_patch || vId == R.id.rly_content
				|| vId == R.id.rly_patch || vId == R.id.ly_title) {
			facePanel.setVisibility(View.GONE);
			photoContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard for both the reply editor and the captcha field.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(patchEdit.getWindowToken(), 0);
	}

	/**
	 * The delete item first tries contentEdit.deleteSpData and sends a backspace key only when
	 * that returns false. Other items are inserted only if the text would then hold at most 15
	 * emoji and 2000 characters. For example, with 15 emoji already, one more makes 16 and is
	 * refused with a message.
	 */
	@Override
	public void onFaceSelected(FacePanelItem faceItem) {
		if ("[删除]".equals(faceItem.text)) {
			KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			boolean success = contentEdit.deleteSpData();
			if(!success) {
				contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, evt);
			}
		} else {
			String text;
			text = contentEdit.getText().toString() + faceItem.text;
			int exCnt = EmojiParser.getInstance().countEmoji(text);
			Logger.d("[Emoji Click]",faceItem.text);
			if( exCnt <= 15) {
				StatisticsManager.getInstance().reportEvent("click_reply_topic_select_emoji");
				if (text.length() <= maxContentLength) {
					contentEdit.insertSpan(faceItem.text, false, 0, null);
				}
				else
					ActivityLauncher.showMessage(this,"输入该表情将超出字数范围");
			}
			else{
				ActivityLauncher.showMessage(this, "一次最多发送15个表情噢～");
			}
		}
	}

	/**
	 * Handles the submit result, event 659, for this screen's tag only, hiding loading and
	 * re-enabling submit in every case. Status 1 sets RESULT_OK. Code 201 means a keyword check
	 * fired: with keepEditor 202 a dialog keeps the screen and draft, otherwise the dialog
	 * finishes the screen and the draft is cleared. Other success codes show the message, clear
	 * the draft and finish.
	 */
	private CallbackHandler commentCallback = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 659)
		public void onComment(String tag, boolean succ, SimpleBaseInfo info) {
			if ("CommentTopicActivity".equals(tag)) {
				setLoadingVisible(false);
				rightButton.setEnabled(true);
				if (info == null) {
					ActivityLauncher.showNotice(hostActivity, "请求失败, 网络问题");
				} else if (info.status == 1) {
					hostActivity.setResult(Activity.RESULT_OK);
					StatisticsManager.getInstance().reportEvent(
							"click_reply_topic_submit_success");
					if (info.code == 201) {
						if (info.keepEditor == 202) {
							showOneButtonDialog(info.msg, false);
						} else {
							showOneButtonDialog(info.msg, true);
							saveDraftOnExit = false;
						}

						StatisticsManager
								.getInstance()
								.reportEvent("click_reply_topic_submit_failed_trigger_key_word");
					} else {
						ActivityLauncher.showError(hostActivity, info.msg);
						//回帖成功后清除草稿
						saveDraftOnExit = false;
						hostActivity.finish();
					}
				} else {
					// For failures, 9001 offers real-name verification, and 104 shows a message
					// dialog whose confirm finishes the screen. Any other code shows a two-button
					// dialog that leaves the screen open, and 106 also fetches a new captcha.
					if (info.code == 9001){
						final TitleDialog dialog = new TitleDialog(hostActivity);
						dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
						dialog.centerMessage();
						dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
						dialog.setConfirmText("实名认证");
						dialog.showDialog();
						dialog.setCallback(new TitleDialog.ConfirmCallback() {
							@Override
							public void onConfirm() {
								ActivityLauncher.openAuthentication(hostActivity, false);
								dialog.cancel();
							}
						});
					} else if (info.code == 104) {
						StatisticsManager.getInstance().reportEvent("click_reply_topic_submit_failed");
						StatisticsManager.getInstance().reportEvent("click_reply_topic_submit_failed_trigger_filter_word");
						String title = "启禀陛下";
						// A null title, or the literal text null, keeps the default title.
						if (info.title != null && !info.title.equals("null")) {
							title = info.title;
						}
						String infoTxt = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
						MessageDialog dia = new MessageDialog(hostActivity, new DialogCallback());
						dia.setTitleAndMessage(title, infoTxt);
						dia.setButtonText("朕知道了");
						dia.showDialog();
					} else {
						StatisticsManager.getInstance().reportEvent("click_reply_topic_submit_failed");
						showTwoButtonDialog(ErrorMessageUtils.getErrorMessage(info.code, info.msg), false);
						if (info.code == 106) {
							loadCaptcha();
						}
					}
				}
			}
		}
	};

	/**
	 * Used by the code-104 dialog: confirming finishes the screen, and cancelling does nothing.
	 */
	private class DialogCallback implements MessageDialog.MessageCallback {

		@Override
		public void onCancel() {

		}

		@Override
		public void onConfirm() {
			hostActivity.finish();
		}
	}

	@Override
	public void onAddClick() {
	}

    /**
     * Fills the author header. A user passed in the intent wins over the comment's or topic's
     * author, and the moderator check uses the comment's or topic's category. With no user the
     * header is left as laid out; otherwise floor and publish time are hidden.
     */
    private void bindHeader(View view, TopicItem topic, CommentItem comment) {
        UserBaseInfo userInfo;
        TopicCategory topicCategory;
        if (comment != null) {
            if (this.userInfo != null) {
                userInfo = this.userInfo;
            }else {
                userInfo = comment.getUserInfo();
            }
            topicCategory = comment.getTopicCategory();
        } else {
            if (this.userInfo != null) {
                userInfo = this.userInfo;
            } else {
                userInfo = topic.getUserInfo();
            }
            topicCategory = topic.getCategory();
        }

        if (userInfo != null) {
			PaintView avatar = (PaintView) view.findViewById(R.id.avatar);
			ActivityLauncher.loadImageRadius(avatar, userInfo.getAvatar(), DensityUtils.dipToPx(hostActivity, 18));

			bindNickname(view, userInfo);
			bindAgeGender(view, userInfo);
			bindHonor(view, userInfo);
			bindMedals(view, userInfo);
			UserDisplayHelper.setRoleIconByUser(hostActivity,
					(ImageView) view.findViewById(R.id.iv_role), userInfo);
			bindModeratorFlag(view, userInfo, topicCategory);
			view.findViewById(R.id.floor).setVisibility(View.GONE);
			view.findViewById(R.id.publish_time).setVisibility(View.GONE);
		}
	}

	/**
	 * The remark is shown instead of the nick when set. With medals it is cut to 10 characters,
	 * otherwise truncateNick applies.
	 */
	private void bindNickname(View view, UserBaseInfo userInfo) {
		EmojiTextView nick = (EmojiTextView) view.findViewById(R.id.nick);
		String nickname;
		if (userInfo.getMedalList() != null && userInfo.getMedalList().size() > 0) {
			nickname = FormatUtils.truncate(StringUtils.isNotEmpty(userInfo.getUserRemark())? userInfo.getUserRemark():userInfo.getNick(), 10);
		} else {
			nickname = FormatUtils.truncateNick(StringUtils.isNotEmpty(userInfo.getUserRemark())? userInfo.getUserRemark():userInfo.getNick());
		}
		nick.setText(nickname);
		nick.setTextColor(UserDisplayHelper.getNickColor(view.getContext(), userInfo));
	}

	/**
	 * The flag is colored and hidden first, then shown only when the user is among the category's
	 * moderators. No category means no flag.
	 */
	private void bindModeratorFlag(View view, UserBaseInfo userInfo, TopicCategory topicCategory) {
		View flag = view.findViewById(R.id.moderator_flag);
		GradientDrawable shape = (GradientDrawable) flag.getBackground();
		shape.setColor(Color.argb(0xff, 0x33, 0xb5, 0xe5));
		flag.setVisibility(View.GONE);

		if (topicCategory != null) {
			boolean isModerator = UserDisplayHelper.containsUser(userInfo.getUserID(), topicCategory.getModerator());
			if (isModerator) {
				flag.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Gender 1 gets the female style; every other value, including 0, gets the male style.
	 */
	private void bindAgeGender(View view, UserBaseInfo userInfo) {
		TextView user_age = (TextView) view.findViewById(R.id.user_age);
		user_age.setText(Integer.toString(userInfo.getAge()));
		if (userInfo.getGender() == 1) {
			user_age.setBackgroundResource(R.drawable.bg_gender_female);
			user_age.setCompoundDrawablesWithIntrinsicBounds(
					hostActivity.getResources().getDrawable(R.drawable.user_female), null, null, null);
		} else {
			user_age.setBackgroundResource(R.drawable.bg_gender_male);
			user_age.setCompoundDrawablesWithIntrinsicBounds(
					hostActivity.getResources().getDrawable(R.drawable.user_male), null, null, null);
		}
	}

	/**
	 * An identity color of 0 means no honor tag; otherwise the title is shown on a background
	 * tinted with that color.
	 */
	@TargetApi(16)
	private void bindHonor(View view, UserBaseInfo userInfo) {
		TextView tv_honor = (TextView) view.findViewById(R.id.tv_honor);

		if (userInfo.getIdentityColor() != 0) {
			tv_honor.setText(userInfo.getIdentityTitle());
			tv_honor.setVisibility(View.VISIBLE);
			GradientDrawable background = (GradientDrawable) tv_honor.getBackground();
			background.setColor(userInfo.getIdentityColor());
		} else {
			tv_honor.setVisibility(View.GONE);
		}
	}

	/**
	 * There are six medal slots. All are hidden first, then slot i shows medal i. For example,
	 * eight medals fill slots 0 to 5, and the last two hit the default case and are ignored.
	 * Without medals the whole row is hidden.
	 */
	private void bindMedals(View view, UserBaseInfo userInfo) {
		if (userInfo.getMedalList() != null && userInfo.getMedalList().size() > 0) {
			view.findViewById(R.id.ly_medal).setVisibility(View.VISIBLE);

			PaintView iv_medal = (PaintView) view.findViewById(R.id.iv_medal0);
			iv_medal.setVisibility(View.GONE);
			iv_medal = (PaintView) view.findViewById(R.id.iv_medal1);
			iv_medal.setVisibility(View.GONE);
			iv_medal = (PaintView) view.findViewById(R.id.iv_medal2);
			iv_medal.setVisibility(View.GONE);
			iv_medal = (PaintView) view.findViewById(R.id.iv_medal3);
			iv_medal.setVisibility(View.GONE);
			iv_medal = (PaintView) view.findViewById(R.id.iv_medal4);
			iv_medal.setVisibility(View.GONE);
			iv_medal = (PaintView) view.findViewById(R.id.iv_medal5);
			iv_medal.setVisibility(View.GONE);

			for (int i = 0; i < userInfo.getMedalList().size(); i++) {
				switch (i) {
					case 0:
						iv_medal = (PaintView) view.findViewById(R.id.iv_medal0);
						iv_medal.setVisibility(View.VISIBLE);
						ActivityLauncher.loadImageRadius(iv_medal, ((Medal) userInfo.getMedalList().get(i)).getUrl(), 0);
						break;
					case 1:
						iv_medal = (PaintView) view.findViewById(R.id.iv_medal1);
						iv_medal.setVisibility(View.VISIBLE);
						ActivityLauncher.loadImageRadius(iv_medal, ((Medal) userInfo.getMedalList().get(i)).getUrl(), 0);
						break;
					case 2:
						iv_medal = (PaintView) view.findViewById(R.id.iv_medal2);
						iv_medal.setVisibility(View.VISIBLE);
						ActivityLauncher.loadImageRadius(iv_medal, ((Medal) userInfo.getMedalList().get(i)).getUrl(), 0);
						break;
					case 3:
						iv_medal = (PaintView) view.findViewById(R.id.iv_medal3);
						iv_medal.setVisibility(View.VISIBLE);
						ActivityLauncher.loadImageRadius(iv_medal, ((Medal) userInfo.getMedalList().get(i)).getUrl(), 0);
						break;
					case 4:
						iv_medal = (PaintView) view.findViewById(R.id.iv_medal4);
						iv_medal.setVisibility(View.VISIBLE);
						ActivityLauncher.loadImageRadius(iv_medal, ((Medal) userInfo.getMedalList().get(i)).getUrl(), 0);
						break;
					case 5:
						iv_medal = (PaintView) view.findViewById(R.id.iv_medal5);
						iv_medal.setVisibility(View.VISIBLE);
						ActivityLauncher.loadImageRadius(iv_medal, ((Medal) userInfo.getMedalList().get(i)).getUrl(), 0);
						break;
					default:
						break;
				}
			}
		} else {
			view.findViewById(R.id.ly_medal).setVisibility(View.GONE);
		}
	}

	/**
	 * Non-cancelable dialog, not shown if the activity is already finishing. Its button dismisses
	 * it and finishes the activity when finish is true.
	 */
	protected void showOneButtonDialog(String szMessage, final boolean finish) {
		final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_one, null);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		tv_msg.setText(szMessage);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		if (!isFinishing())
			dialog.show();
		layout.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (finish) {
					hostActivity.finish();
				}
			}
		});
	}

	/**
	 * Like showOneButtonDialog, with an extra cancel button that only dismisses; only confirm can
	 * finish the activity.
	 */
	protected void showTwoButtonDialog(String szMessage, final boolean finish) {
		final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_two, null);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		tv_msg.setText(szMessage);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		if (!isFinishing())
			dialog.show();
		layout.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (finish) {
					hostActivity.finish();
				}
			}
		});
	}
}
