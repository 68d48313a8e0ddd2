/*
 * Runs a manual identity-audit screen where the user enters a name and an ID number, picks photos
 * and accepts an agreement before submitting. On submit, uploadPhoto compresses and uploads the
 * photos one at a time through the shared uploader, and UploadCallback stores each returned fid
 * and starts the next upload. When the list is exhausted, submitAudit sends the name, the ID
 * number and the fids through ResourceRequester. The submission result comes back as an
 * EventNotifyCenter message to callbackHandler, which switches the layout into the auditing state.
 * Photos, the agreement flag and the audit flags are saved in the instance-state bundle and
 * restored after the activity is recreated.
 */
package com.welvavan.ui.authentication;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.app.R;
import com.welvavan.login.IdentityStore;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.FilePaths;
import com.welvavan.logger.Logger;
import com.welvavan.ActivityLauncher;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.textview.IconEditText;
import com.welvavan.widget.textview.SimpleTextWatcher;
import com.welvavan.widget.textview.spannable.SpannableUtils;
import com.skin.theme.ThemeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArtificialAuditCertificateActivity extends HTBaseActivity {

    private static final String TAG = ArtificialAuditCertificateActivity.class.getSimpleName();

    private static final int DEFAULT_MAX_PHOTOS = 8;
    /**
     * These keys name entries in the saved-instance bundle; IS_AUDIT_PASS_KEY is public because
     * loadIntentExtras also reads it as an intent extra from whoever launches the screen.
     */
    private static final String PICTURE_UNIT_KEY = "PICTURE_UNIT";
    private static final String AGREEMENT_CHECK_KEY = "AGREEMENT_CHECK";
    private static final String ALREADY_SWITCH_AUTH_KEY = "ALREADY_SWITCH_AUTH_SUCCESS";
    public static final String IS_AUDIT_PASS_KEY = "IS_AUDIT_PASS";
    /**
     * Character offsets into the agreement text that bound the colour span; the click span in
     * applyViewStyles starts one offset later, at 8, and ends at the same AGREEMENT_SPAN_END.
     */
    private static final int AGREEMENT_SPAN_START = 7;
    public static final int AGREEMENT_SPAN_END = 17;

    private PhotoWall2 photoWall;
    private ViewSwitcher photoSwitcher;
    private ImageView submitPhotoTipView;
    private View photoSelectLayout;
    private IconEditText nameInput;
    private IconEditText identityInput;
    private TextView affirmButton;
    private TextView certificateIntroText;
    private ImageView agreementCheckIcon;
    private TextView agreementText;
    private ConstraintLayout verifyLayout;
    private View alreadyAuthLayout;
    private View userAgreementLayout;
    private View nameLabel;
    private View certificateLabel;

    /**
     * Both fields are cached trimmed by refreshSubmitState, so submitAudit sends the values as of
     * the last text change rather than rereading the inputs.
     */
    private String accountName;
    private String identityNumber;
    private boolean agreementChecked;
    /**
     * Set only by showAuditingState and saved in the bundle, so a recreated activity goes straight
     * back to the auditing layout.
     */
    private boolean alreadySwitchAuthSuccess = false;
    /**
     * Comes from the launching intent and is then overridden by the saved bundle if one exists;
     * when true, applyViewStyles skips the input styling entirely.
     */
    private boolean isAuditPass = false;

    /**
     * One request object serves every upload; its index is read back by UploadCallback. That works
     * because uploadPhoto starts the next upload only after the previous one has succeeded.
     */
    protected UploadImageRequest uploader = new UploadImageRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // Registers the handler that receives the audit-submission result; onDestroy removes it so
        // that events stop reaching a finished activity.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        setContentView(R.layout.other_certificate_activity);
        // Has to run after setContentView, because findViews looks up views in the inflated
        // layout.
        initialize(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current photo list, including any fids already uploaded, so restoreState can
        // put it back into the wall.
        outState.putParcelableArrayList(PICTURE_UNIT_KEY, photoWall.getPhotoList());
        outState.putBoolean(AGREEMENT_CHECK_KEY, agreementChecked);
        outState.putBoolean(ALREADY_SWITCH_AUTH_KEY, alreadySwitchAuthSuccess);
        outState.putBoolean(IS_AUDIT_PASS_KEY, isAuditPass);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the photo wall consumed this result, then flips the switcher to child 1,
        // the same child restoreState shows whenever photos exist.
        if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
            if (StringUtils.listSize(photoWall.getPhotos()) > 0) {
                photoSwitcher.setDisplayedChild(1);
            }
        }
    }

    /**
     * Handles message 4659 with a success flag and an info object. Success needs both a true flag
     * and a non-null info. On success it enters the auditing state and posts events 4101 and 4660.
     * Otherwise it toasts the server's message, or a fallback text when info or its msg is empty.
     */
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4659)
        public void onSubmitArtificialAuditInfo(boolean succ, SimpleBaseInfo info) {
            // Hides the loading indicator that uploadPhoto turned on, whether or not the
            // submission succeeded.
            setLoadingVisible(false);
            if (succ && info != null) {
                showAuditingState();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4101);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4660);
            } else {
                ToastUtil.showShortToast(info != null && StringUtils.isNotEmpty(info.msg) ? info.msg : "人工审核提交失败，请联系管理员");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * The order matters: isAuditPass must come from the intent before restoreState and
     * applyViewStyles read it, and findViews must run before anything touches the views.
     */
    private void initialize(Bundle savedInstanceState) {
        loadIntentExtras();
        findViews();
        restoreState(savedInstanceState);
        applyViewStyles();
        applyNightTheme();
        bindListeners();
    }

    /**
     * On a fresh start the bundle is null and the fields keep their defaults; otherwise the audit
     * flags are restored first, so the auditing layout is shown before the photo views are
     * refilled.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<PictureUnit> recoverPictureData = savedInstanceState.getParcelableArrayList(PICTURE_UNIT_KEY);
            agreementChecked = savedInstanceState.getBoolean(AGREEMENT_CHECK_KEY);
            alreadySwitchAuthSuccess = savedInstanceState.getBoolean(ALREADY_SWITCH_AUTH_KEY);
            isAuditPass = savedInstanceState.getBoolean(IS_AUDIT_PASS_KEY);
            if (alreadySwitchAuthSuccess || isAuditPass) showAuditingState();
            // Redraws the checkbox icon and also writes the value to AppPreferences again.
            setAgreementChecked(agreementChecked);
            // An empty or missing saved list shows switcher child 0, and a non-empty one shows
            // child 1 with the photos put back.
            if (StringUtils.isNotEmptyList(recoverPictureData)) {
                photoSwitcher.setDisplayedChild(1);
                photoWall.replacePhotos(recoverPictureData, true);
            } else {
                photoSwitcher.setDisplayedChild(0);
            }
        }
    }

    /**
     * A missing intent or extra leaves isAuditPass false.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            isAuditPass = intent.getBooleanExtra(IS_AUDIT_PASS_KEY, false);
        }
    }

    private void findViews() {
        photoWall = (PhotoWall2) findViewById(R.id.photowall2);
        submitPhotoTipView = (ImageView) findViewById(R.id.iv_tip_submit_photo);
        photoSwitcher = findViewById(R.id.vs_submit_photo);
        photoSelectLayout = findViewById(R.id.ll_photo_select);
        nameInput = findViewById(R.id.auth_et_name);
        identityInput = findViewById(R.id.auth_et_identity);
        agreementText = findViewById(R.id.tv_agreement);
        affirmButton = findViewById(R.id.tv_affirm_identity);
        certificateIntroText = findViewById(R.id.tv_certificate_introduce);
        agreementCheckIcon = findViewById(R.id.login_iv_agreement_check);
        verifyLayout = findViewById(R.id.cl_auth_verify_layout);
        alreadyAuthLayout = findViewById(R.id.ll_already_auth);
        userAgreementLayout = findViewById(R.id.ll_user_agreement_layout);
        nameLabel = findViewById(R.id.tv_name);
        certificateLabel = findViewById(R.id.tv_certificate);
    }

    /**
     * The rounded background for the already-authenticated block is set in every case, since
     * showAuditingState may reveal that block later.
     */
    private void applyViewStyles() {
        alreadyAuthLayout.setBackgroundDrawable(DrawableUtils.createSolidRoundRect
                (this, getResources().getColor(R.color.background_btn_normal), 10));
        if (isAuditPass) {
            showAuditingState();
        } else {
            photoWall.setShowText(true);
            photoWall.setAllowPictureEdit(false);
            // The border colour follows the day or night theme, and the sizes passed to the stroke
            // drawable are converted from 1 and 5 dp.
            int btnBgColor = ThemeUtils.isDayMode() ? Color.parseColor("#DBDBDB") : Color.parseColor("#646464");
            Drawable selectBg = DrawableUtils.createTransparentStrokeDrawable(btnBgColor,
                    DensityUtils.dipToPx(this, 1), DensityUtils.dipToPx(this, 5));
            photoSelectLayout.setBackgroundDrawable(selectBg);
            int submitPhotoTip = ThemeUtils.isDayMode() ? R.drawable.ic_authentication_camera : R.drawable.ic_authentication_camera_night;
            submitPhotoTipView.setImageResource(submitPhotoTip);
            if (agreementChecked) {
                agreementCheckIcon.setImageResource(ThemeUtils.isNightMode() ? R.drawable.login_ic_check_night : R.drawable.login_ic_check);
            } else {
                agreementCheckIcon.setImageResource(ThemeUtils.isNightMode() ? R.drawable.login_ic_uncheck_night : R.drawable.login_ic_uncheck);
            }
            // Colours characters 7 to 17 of the agreement text and makes 8 to 17 clickable; a
            // click opens the privacy-policy page through LinkClickListener.
            SpannableUtils
                    .create(agreementText, agreementText.getText())
                    .colorSpan(AGREEMENT_SPAN_START, AGREEMENT_SPAN_END, getResources().getColor(R.color.background_btn_normal))
                    .clickSpan(8, AGREEMENT_SPAN_END, new LinkClickListener("https://www.portal.example/protocol/protection_guidelines.html", "用户隐私保护政策"))
                    .done();
        }
    }

    /**
     * Only night mode needs overrides here; in day mode the inputs keep the colours and drawables
     * from the layout.
     */
    private void applyNightTheme() {
        if (!ThemeUtils.isDayMode()) {
            nameInput.setTextColor(getResources().getColor(R.color.login_input_text_night));
            identityInput.setTextColor(getResources().getColor(R.color.login_input_text_night));
            nameInput.setHintTextColor(getResources().getColor(R.color.login_input_hint_night));
            identityInput.setHintTextColor(getResources().getColor(R.color.login_input_hint_night));
            nameInput.setRightIconRes(R.drawable.ic_login_clear_night);
            identityInput.setRightIconRes(R.drawable.ic_login_clear_night);
            nameInput.setBackgroundResource(R.drawable.sl_login_input_night);
            identityInput.setBackgroundResource(R.drawable.sl_login_input_night);
            agreementText.setTextColor(getResources().getColor(R.color.text_color_tertiary_new));
        }
    }

    private void bindListeners() {
        photoSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back through onActivityResult, which the photo wall
                // handles.
                photoWall.launchPicker(1);
            }
        });
        photoWall.setActionListener(new PhotoWall2.PhotoActionListener() {
            @Override
            public void onPhotoClick(PictureUnit pictureUnit, int position) {
                // Tapping an existing photo passes it back to the wall together with its position.
                photoWall.updatePhoto(pictureUnit, position);
            }

            @Override
            public void onAddClick() {
                photoWall.launchPicker(1);
            }
        });
        // A change in photo count can enable or disable the submit button, just as text changes
        // do.
        photoWall.setSelectionListener(new PhotoWall2.SelectionCountListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                refreshSubmitState();
            }
        });
        // Clearing the text fires the shared text watcher, which then hides this clear icon
        // because the field is empty.
        nameInput.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
                nameInput.requestFocus();
            }
        });
        identityInput.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identityInput.setText("");
                identityInput.requestFocus();
            }
        });
        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is only enabled once both fields and at least one photo are present,
                // but the agreement is checked separately here at click time.
                if (!agreementChecked) {
                    ToastUtil.showShortToast("请勾选“已阅读并同意示例应用用户及服务协议、隐私政策”");
                } else {
                    // Starts the upload chain at the first photo; submission happens only after
                    // the chain reaches the end of the list.
                    uploadPhoto(0);
                }
            }
        });
        agreementCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgreementChecked(!agreementChecked);
            }
        });
        findViewById(R.id.bt_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One watcher is shared by both inputs, because each change re-evaluates both fields
        // together.
        TextWatcher mWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        };
        nameInput.addTextChangedListener(mWatcher);
        identityInput.addTextChangedListener(mWatcher);
    }

    /**
     * Updates the field, the icon for the current theme and the stored preference together, so the
     * three stay in step.
     */
    private void setAgreementChecked(boolean isChecked) {
        agreementChecked = isChecked;
        int checkIconRes;
        if (agreementChecked) {
            checkIconRes = ThemeUtils.isNightMode() ? R.drawable.login_ic_check_night : R.drawable.login_ic_check;
        } else {
            checkIconRes = ThemeUtils.isNightMode() ? R.drawable.login_ic_uncheck_night : R.drawable.login_ic_uncheck;
        }
        agreementCheckIcon.setImageResource(checkIconRes);
        AppPreferences.getInstance().setAgreementChecked(isChecked);
    }

    /**
     * Trimming makes whitespace-only input count as empty: a name of "  " becomes "", which hides
     * its clear icon and disables the button.
     */
    private void refreshSubmitState() {
        accountName = nameInput.getText().toString().trim();
        identityNumber = identityInput.getText().toString().trim();
        nameInput.setRightIconVisible(!StringUtils.isEmpty(accountName));
        identityInput.setRightIconVisible(!StringUtils.isEmpty(identityNumber));
        updateSubmitButton(accountName, identityNumber, photoWall.getPhotoList());
    }

    /**
     * The button is disabled if either string is empty or the photo list is null or empty; it is
     * enabled only when all three are present.
     */
    private void updateSubmitButton(String accountIdentit,String accountName, ArrayList<PictureUnit> resultList) {
        if (StringUtils.isEmpty(accountIdentit) || StringUtils.isEmpty(accountName) || StringUtils.isEmptyList(resultList)) {
            affirmButton.setTextColor(getResources().getColor(R.color.login_btn_text_disable));
            affirmButton.setEnabled(false);
        } else {
            affirmButton.setTextColor(getResources().getColor(R.color.login_btn_text_enable));
            affirmButton.setEnabled(true);
        }
    }

    /**
     * Copies the server's identifiers into the photo at index, which must still be valid in the
     * current list. A non-empty fid makes uploadPhoto skip that photo on a later submit, and
     * submitAudit sends it.
     */
    private void applyUploadInfo(int index, HTUploadInfo data) {
        ArrayList<PictureUnit> resultList = photoWall.getPhotoList();
        resultList.get(index).url = data.getUrl();
        resultList.get(index).fid = data.getFid();
        resultList.get(index).gifUrl = data.getGifUrl();
        resultList.get(index).gifFid = data.getGifFid();
    }

    // Uploads the photos one after another, starting at index; submits the audit once all are done.
    private void uploadPhoto(int index) {
        // This runs on every step of the chain, so the indicator stays on until an error, the
        // submission result or the end of the activity hides it.
        setLoadingVisible(true);
        boolean uploadAllPhoto = false;
        ArrayList<PictureUnit> resultList = photoWall.getPhotoList();
        // Reaching index == size ends the chain. Example with three photos where the second
        // already has an fid: 0 uploads, then onSuccess calls 1, which skips to 2, which uploads;
        // onSuccess calls 3, which submits.
        if (resultList != null && index < resultList.size()) {
            PictureUnit picInfo = resultList.get(index);
            // Photos that already carry an fid were uploaded before and are skipped, so
            // resubmitting after an error does not upload them again.
            if (StringUtils.isEmpty(picInfo.fid)) {
                File fileSrc;
                // An edited copy is preferred when its file exists; otherwise the original local
                // file is used.
                if (FileUtils.fileExists(picInfo.editedLocalPath)) {
                    fileSrc = new File(picInfo.editedLocalPath);
                } else {
                    fileSrc = new File(picInfo.localPath);
                }
                // Compression writes into a fresh temp file, so the user's source image is left
                // untouched.
                File tempFile = new File(FilePaths.newTempFilePath());
                File file = ImageUtils.compressImage(fileSrc, tempFile);
                // The request type set here is the value onSuccess checks before it accepts the
                // result; the index is stored so the callback knows which photo to update.
                if (file != null && file.exists()) {
                    uploader.setRequestType(1);
                    uploader.setUseType(7);
                    uploader.setIndex(index);
                    uploader.setFilePath(file.getAbsolutePath());
                    uploader.setCallback(new UploadCallback(this));
                    uploader.upload();
                } else {
                    // A photo that fails compression is logged and skipped, and the chain moves on
                    // without an fid for it.
                    Logger.error(TAG, "upload image err, path " + fileSrc.getAbsolutePath());
                    uploadPhoto(index + 1);
                }
            } else {
                uploadPhoto(index + 1);
            }
        } else {
            uploadAllPhoto = true;
        }
        // Skipped photos recurse synchronously, so only the innermost call reaches the end of the
        // list; the outer frames keep the flag false and submit nothing.
        if (uploadAllPhoto) submitAudit();
    }

    /**
     * Holds the activity weakly so a pending upload does not keep it alive; if it has been
     * collected, the callbacks return early and the chain stops.
     */
    static class UploadCallback implements LoadingCallback {

        private WeakReference<ArtificialAuditCertificateActivity> activityRef;

        public UploadCallback(ArtificialAuditCertificateActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void onStart(ResponseData data) {
        }

        /**
         * An error ends the chain without submitting; photos uploaded earlier keep their fids, so
         * the next tap on the button resumes from the first missing one.
         */
        @Override
        public void onError(ResponseData data) {
            ArtificialAuditCertificateActivity activity = activityRef.get();
            if (activity == null) return;
            activity.setLoadingVisible(false);
            ActivityLauncher.showNotice(activity, !StringUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "上传图片失败\n网络错误");
        }

        @Override
        public void onSuccess(ResponseData data) {
            // Only responses of request type 1 are handled, the type uploadPhoto sets before
            // uploading.
            if (data.getRequestType() == 1) {
                HTUploadInfo uploadInfo = (HTUploadInfo) data.getData();
                Logger.debug(TAG, "url =" + uploadInfo.getFid());
                if (data.getRequestType() == 1) {
                    ArtificialAuditCertificateActivity activity = activityRef.get();
                    if (activity == null) return;
                    // The index is read back from the shared uploader, then the chain continues
                    // with the next photo.
                    activity.applyUploadInfo(activity.uploader.getIndex(), uploadInfo);
                    activity.uploadPhoto(activity.uploader.getIndex() + 1);
                }
            }
        }
    }

    /**
     * Collects the fids in the photo wall's order and sends them with the cached name and ID
     * number. Nothing here hides the loading indicator; onSubmitArtificialAuditInfo does that when
     * the result arrives.
     */
    private void submitAudit() {
        List<String> images = new ArrayList<>();
        ArrayList<PictureUnit> resultList = photoWall.getPhotoList();
        for (PictureUnit picInfo : resultList) {
            images.add(picInfo.fid);
            Logger.info(TAG, "fid(%s)", picInfo.fid);
        }
        ResourceRequester.getInstance().requestSubmitArtificialAuditInfo(accountName, identityNumber, images);
    }

    /**
     * Sets the flag so the state survives recreation, then re-anchors the intro text 23 dp below
     * the already-authenticated block. Transitions exist only from KitKat on, so older devices
     * switch the layout without animation.
     */
    private void showAuditingState() {
        alreadySwitchAuthSuccess = true;
        ConstraintSet updateConstraintSet = new ConstraintSet();
        updateConstraintSet.clone(verifyLayout);
        updateConstraintSet.connect(R.id.tv_certificate_introduce, ConstraintSet.TOP, R.id.ll_already_auth, ConstraintSet.BOTTOM, DensityUtils.dpToPx(23));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(verifyLayout, new AutoTransition());
        }
        updateConstraintSet.applyTo(verifyLayout);
        // Hides every input, label and the photo area, so once this has run the form cannot be
        // submitted again.
        nameInput.setVisibility(View.GONE);
        identityInput.setVisibility(View.GONE);
        affirmButton.setVisibility(View.GONE);
        photoSwitcher.setVisibility(View.GONE);
        userAgreementLayout.setVisibility(View.GONE);
        nameLabel.setVisibility(View.GONE);
        certificateLabel.setVisibility(View.GONE);
        alreadyAuthLayout.setVisibility(View.VISIBLE);
        certificateIntroText.setTextSize(13);
        certificateIntroText.setText("审核中，审核时间大概1~2个工作日，请您耐心等待" +
                "如果您还有其他问题，请 联系客服>>");
        certificateIntroText.setGravity(Gravity.LEFT);
        // Provides the contract URL used for the customer-service link; LinkClickListener ignores
        // the click if that URL is empty.
        AppAuthenticationSwitchInfo info = IdentityStore.getInstance().getAuthenticationSwitchInfo();
        // From offset 36 the text is the "联系客服>>" link
        SpannableUtils.create(certificateIntroText, certificateIntroText.getText())
                .colorSpan(36, certificateIntroText.getText().length(), getResources().getColor(R.color.thin_blue))
                .clickSpan(36, certificateIntroText.getText().length(), new LinkClickListener(info.contractUrl, "联系客服"))
                .done();
    }

    /**
     * Opens the stored URL in the browser with the given title; a null or empty URL makes the
     * click do nothing.
     */
    private static class LinkClickListener implements View.OnClickListener {
        private final String url;
        private final String title;

        private LinkClickListener(String url, String title){
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            if (StringUtils.isNotEmpty(url)) {
                ActivityLauncher.openBrowser(view.getContext(), url, title);
            }
        }
    }

}
