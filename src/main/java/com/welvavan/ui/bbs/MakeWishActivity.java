/*
 * Runs a screen for composing a "wish" topic from free text, a required resource-type radio
 * choice, an optional cropped picture and a captcha that appears only when the server supplies
 * one. Edits and radio changes recompute whether submit is enabled and then repaint the day or
 * night colours, which depend on that state. Submitting validates the input and disables the
 * button. It then uploads the picture first when one is chosen and builds a TopicPost for
 * TopicRequestManager. The post result comes back asynchronously through PostResponseHandler,
 * which is registered with EventNotifyCenter in init and removed in onDestroy; on success the
 * screen finishes, otherwise the button is re-enabled and the captcha may be reloaded.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicPost;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.post.CaptchaRequest;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.FilePaths;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.service.LocationInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.textview.ScrollEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MakeWishActivity extends HTBaseActivity {
    /**
     * Minimum trimmed content length, checked both by updateSubmitState and again in submit; for
     * example "  abcd " trims to 4 characters, which is below 5, so the button stays disabled.
     */
    private static final int CONTENT_LENGTH_LIMIT = 5;

    /**
     * Category id passed to setCatId for every post built here.
     */
    public static final int TOPIC_TYPE_WISH = 64;
    /**
     * Value of resourceType while no radio is checked; updateSubmitState refuses to enable submit
     * while it holds.
     */
    public static final int TYPE_NONE = 0;
    // Resource type tags sent with the wish topic
    public static final int RES_TYPE_MOVIE = 6401;
    public static final int RES_TYPE_CRACK = 6402;
    public static final int RES_TYPE_ANIME = 6403;

    /**
     * Request codes for the chooser and the cropper; onActivityResult switches on them, and a pick
     * result starts the crop step.
     */
    private static final int REQUEST_PICK_PICTURE = 1;
    private static final int REQUEST_CROP_PICTURE = 2;

    /**
     * Tags compared with response.getRequestType() inside the upload callback to decide how a
     * success is handled; init sets the upload tag on uploadTask.
     */
    private static final int REQUEST_TYPE_UPLOAD = 1;
    private static final int REQUEST_TYPE_POST = 2;

    /**
     * On a status-1 response, 201 still counts as a completed post; on failure, 106 triggers a
     * fresh captcha load.
     */
    public static final int ERROR_CODE_ALREADY_EXISTS = 201;
    public static final int ERROR_CODE_VERI_REQUIRED = 106;

    private ScrollEditText contentEdit;
    private TextView resTypeLabel;
    private RadioGroup resTypeGroup;
    private RadioButton movieRadio;
    private RadioButton animeRadio;
    private RadioButton crackRadio;
    private TextView addPictureLabel;
    private PaintView pictureView;
    private LinearLayout veriCodeLayout;
    private EditText veriCodeEdit;
    private PaintView veriCodeImage;
    private Button submitButton;

    /**
     * One upload request is reused for every submit, and uploadPictureThenSubmit installs a new
     * callback on it each time.
     */
    private UploadImageRequest uploadTask = new UploadImageRequest(1);
    /**
     * One captcha request serves the initial load, taps on the captcha image and reloads after
     * code 106.
     */
    private CaptchaRequest veriCodeRequest = new CaptchaRequest();
    /**
     * Path of the cropped picture; null means no picture, so submit posts directly without
     * uploading.
     */
    private String picturePath;
    private int resourceType = TYPE_NONE;
    /**
     * Id returned by the upload, attached as the post's only image and cleared together with the
     * picture.
     */
    private String uploadedFid;
    /**
     * Set only when the server reports success; onDestroy logs a cancel event while it is still
     * false.
     */
    private boolean posted = false;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private CallbackHandler callbackHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_wish);

        init();
    }

    private void setupTitle() {
        setTitleText("许愿");

        // downloadLayout and bodyView come from the base activity and are hidden on this screen.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
    }

    private void init() {
        // Registration happens before any post can be sent, so no result is missed.
        callbackHandler = new PostResponseHandler(this);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        setupTitle();
        bindViews();
        applyTheme();
        bindListeners();
        // The captcha is fetched at once, but its layout stays hidden until the server returns a
        // non-empty image URL.
        loadVeriCode();
        // Tags every upload response so its onSuccess branch can recognise it.
        uploadTask.setRequestType(REQUEST_TYPE_UPLOAD);
    }

    private void bindViews() {
        contentEdit = (ScrollEditText) findViewById(R.id.wish_et_content);
        resTypeLabel = (TextView) findViewById(R.id.wish_tv_res_type);
        resTypeGroup = (RadioGroup) findViewById(R.id.wish_rg_res_type);
        movieRadio = (RadioButton) findViewById(R.id.wish_rb_movie);
        animeRadio = (RadioButton) findViewById(R.id.wish_rb_anime);
        crackRadio = (RadioButton) findViewById(R.id.wish_rb_crack);
        addPictureLabel = (TextView) findViewById(R.id.wish_tv_add_picture);
        pictureView = (PaintView) findViewById(R.id.wish_pv_picture);
        veriCodeLayout = (LinearLayout) findViewById(R.id.wish_ll_veri_code);
        veriCodeEdit = (EditText) findViewById(R.id.wish_et_veri_code);
        veriCodeImage = (PaintView) findViewById(R.id.wish_pv_veri_code);
        submitButton = (Button) findViewById(R.id.wish_btn_submit);
    }

    private void applyTheme() {
        // Both theme methods recolour every themed view from the current resourceType, picturePath
        // and button state, so callers re-run this after any of those change.
        if (ThemeUtils.isDayMode()) {
            applyDayTheme();
        } else {
            applyNightTheme();
        }
    }

    private void applyDayTheme() {
        contentEdit.setTextColor(Color.parseColor("#323232"));
        contentEdit.setHintTextColor(Color.parseColor("#969696"));
        contentEdit.setBackgroundResource(R.drawable.wish_et_content);
        resTypeLabel.setTextColor(Color.parseColor("#646464"));
        addPictureLabel.setTextColor(Color.parseColor("#646464"));

        int rbNormalColor = Color.parseColor("#bdbdbd");
        int rbCheckedColor = Color.parseColor("#ffffff");
        // Only the radio matching resourceType gets the checked colour; for example 6403 makes the
        // anime radio white and leaves the other two grey.
        movieRadio.setTextColor(resourceType == RES_TYPE_MOVIE ? rbCheckedColor : rbNormalColor);
        animeRadio.setTextColor(resourceType == RES_TYPE_ANIME ? rbCheckedColor : rbNormalColor);
        crackRadio.setTextColor(resourceType == RES_TYPE_CRACK ? rbCheckedColor : rbNormalColor);
        movieRadio.setBackgroundResource(R.drawable.wish_rb_res_type);
        animeRadio.setBackgroundResource(R.drawable.wish_rb_res_type);
        crackRadio.setBackgroundResource(R.drawable.wish_rb_res_type);

        veriCodeEdit.setTextColor(Color.parseColor("#646464"));
        veriCodeEdit.setHintTextColor(Color.parseColor("#bdbdbd"));
        veriCodeEdit.setBackgroundResource(R.drawable.wish_et_veri_code);

        // A chosen picture is left on screen; the add-picture image is set only when none is
        // chosen.
        if (picturePath == null) {
            pictureView.setImageResource(R.drawable.wish_img_add_picture);
        }

        // Text colour follows the enabled flag, which is why listeners call updateSubmitState
        // before applyTheme.
        if (submitButton.isEnabled()) {
            submitButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            submitButton.setTextColor(Color.parseColor("#f0f0f0"));
        }
        submitButton.setBackgroundResource(R.drawable.wish_btn_submit);
    }

    private void applyNightTheme() {
        contentEdit.setTextColor(Color.parseColor("#dbdbdb"));
        contentEdit.setHintTextColor(Color.parseColor("#646464"));
        contentEdit.setBackgroundResource(R.drawable.wish_et_content_night);
        resTypeLabel.setTextColor(Color.parseColor("#969696"));
        addPictureLabel.setTextColor(Color.parseColor("#969696"));

        int rbNormalColor = Color.parseColor("#646464");
        int rbCheckedColor = Color.parseColor("#cdecda");
        movieRadio.setTextColor(resourceType == RES_TYPE_MOVIE ? rbCheckedColor : rbNormalColor);
        animeRadio.setTextColor(resourceType == RES_TYPE_ANIME ? rbCheckedColor : rbNormalColor);
        crackRadio.setTextColor(resourceType == RES_TYPE_CRACK ? rbCheckedColor : rbNormalColor);
        movieRadio.setBackgroundResource(R.drawable.wish_rb_res_type_night);
        animeRadio.setBackgroundResource(R.drawable.wish_rb_res_type_night);
        crackRadio.setBackgroundResource(R.drawable.wish_rb_res_type_night);

        veriCodeEdit.setTextColor(Color.parseColor("#646464"));
        veriCodeEdit.setHintTextColor(Color.parseColor("#dbdbdb"));
        veriCodeEdit.setBackgroundResource(R.drawable.wish_et_veri_code_night);

        if (picturePath == null) {
            pictureView.setImageResource(R.drawable.wish_img_add_picture_night);
        }

        if (submitButton.isEnabled()) {
            submitButton.setTextColor(Color.parseColor("#d9ffe9"));
        } else {
            submitButton.setTextColor(Color.parseColor("#969696"));
        }
        submitButton.setBackgroundResource(R.drawable.wish_btn_submit_night);
    }

    private void loadVeriCode() {
        // The callback is replaced on every call, so later reloads reuse the same request object
        // with a fresh callback.
        veriCodeRequest.setLoadingCallback(new LoadingCallback() {
            @Override
            public void onStart(ResponseData response) {
            }

            @Override
            public void onError(ResponseData response) {
                ToastUtil.showShortToast("网络异常，请重试");
            }

            @Override
            public void onSuccess(ResponseData response) {
                // Status 1 means the data is the captcha image URL; any other status shows the
                // same network toast as onError.
                if (response.getStatus() == 1) {
                    showVeriCode((String) response.getData());
                } else {
                    ToastUtil.showShortToast("网络异常，请重试");
                }
            }
        });

        veriCodeRequest.execute();
    }

    private void showVeriCode(String code) {
        // An empty string leaves the captcha layout hidden, and updateSubmitState then ignores the
        // captcha field.
        if (code.length() > 0) {
            veriCodeLayout.setVisibility(View.VISIBLE);
            veriCodeImage
                    .setUri(UriUtils.parseUrl(code))
                    .setPlaceHolderResId(
                            ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                                    : R.drawable.place_holder_night_normal)
                    .loadImage();
        }
    }

    private void bindListeners() {
        // Content and captcha fields share the watcher type, so editing either one recomputes the
        // submit state.
        contentEdit.addTextChangedListener(new InputWatcher());
        resTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // resourceType must be updated first because updateSubmitState and applyTheme both
                // read it.
                selectResourceType(checkedId);
                updateSubmitState();
                applyTheme();
            }
        });
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
        // Returning true consumes the long press, so the click that would open the chooser does
        // not also fire.
        pictureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearPicture();
                return true;
            }
        });
        veriCodeEdit.addTextChangedListener(new InputWatcher());
        veriCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches the captcha using the callback installed by loadVeriCode during init.
                veriCodeRequest.execute();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Maps the checked radio id to its type tag; any other id, including the -1 a cleared
     * RadioGroup reports, gives TYPE_NONE.
     */
    private void selectResourceType(int checkedId) {
        if (checkedId == R.id.wish_rb_movie) {
            resourceType = RES_TYPE_MOVIE;
        } else if (checkedId == R.id.wish_rb_anime) {
            resourceType = RES_TYPE_ANIME;
        } else if (checkedId == R.id.wish_rb_crack) {
            resourceType = RES_TYPE_CRACK;
        } else {
            resourceType = TYPE_NONE;
        }
    }

    private void updateSubmitState() {
        // All three conditions must hold; for example "hello" (5 characters) with movie checked
        // and the captcha hidden enables the button, but a visible, empty captcha disables it.
        boolean contentLength = contentEdit.getText().toString().trim().length() >= CONTENT_LENGTH_LIMIT;
        boolean hasResourceType = resourceType != TYPE_NONE;
        // The captcha counts only while its layout is visible.
        boolean veriCode = !(veriCodeLayout.getVisibility() == View.VISIBLE && veriCodeEdit.getText().length() <= 0);

        if (contentLength && hasResourceType && veriCode) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void pickPicture() {
        ActivityLauncher.openPictureChooser(this, REQUEST_PICK_PICTURE, true);

        StatisticsManager.getInstance().trackEvent("click_wish_dialog_edit_picture");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored and the current picture is kept.
        if (data == null) {
            return;
        }

        switch (requestCode) {
        case REQUEST_PICK_PICTURE:
            ArrayList<PictureUnit> units = data
                    .getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
            // Only the first selected picture is used.
            if (!StringUtils.isEmpty(units)) {
                String path = units.get(0).localPath;
                // The picked file is cropped into a new temp file, and that result returns under
                // REQUEST_CROP_PICTURE.
                ActivityLauncher.openCropFull(this, REQUEST_CROP_PICTURE, true, Uri.fromFile(new File(path)),
                        Uri.fromFile(new File(FilePaths.newTempFilePath())), 0.0F, 0.0F);
            }
            break;

        case REQUEST_CROP_PICTURE:
            String cropse = data.getStringExtra("EXTRA_OUTPUT_PATH");
            // The crop output is accepted only if the file exists; otherwise the previous picture
            // stays.
            if (FileUtils.exists(cropse)) {
                picturePath = cropse;
                pictureView.setUri(Uri.fromFile(new File(picturePath))).loadImage();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a successful post is logged as a cancel.
        if (!posted) {
            StatisticsManager.getInstance().trackEvent("click_wish_dialog_edit_cancel");
        }
        // Unregistering stops post results from reaching this handler after the activity is
        // destroyed.
        if (callbackHandler != null) {
            EventNotifyCenter.remove(callbackHandler);
        }
    }

    private void clearPicture() {
        pictureView
                .setImageResource(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal);
        picturePath = null;
        // The fid is cleared too, so a later post cannot attach an image that was uploaded
        // earlier.
        uploadedFid = null;
    }

    private void submit() {
        // Submitting stops here when the account check fails.
        if (!AccountSecurityDialogs.checkAccountStatus(this)) {
            return;
        }

        String content = contentEdit.getText().toString();
        String veriCode = veriCodeEdit.getText().toString();

        // The length and captcha rules are checked again at submit time so the user gets a message
        // explaining the failure.
        if (content.trim().length() < CONTENT_LENGTH_LIMIT) {
            ToastUtil.showShortToast("填写内容不能少于" + CONTENT_LENGTH_LIMIT + "个字符");
            return;
        }
        if (veriCodeLayout.getVisibility() == View.VISIBLE && veriCode.trim().length() <= 0) {
            ActivityLauncher.showNotice(this, "验证码不能为空");
            return;
        }

        DensityUtils.hideSoftInput(contentEdit);
        // Disabled for the whole request to prevent duplicate posts; the upload onError handler or
        // PostResponseHandler enables it again.
        submitButton.setEnabled(false);
        uploadPictureThenSubmit();
    }

    private void uploadPictureThenSubmit() {
        if (picturePath == null) {
            submitWish();
        } else {
            uploadTask.setLoadingCallback(new LoadingCallback() {
                @Override
                public void onStart(ResponseData response) {
                    // Loading is shown during the upload and hidden on error or success;
                    // submitWish then shows it again for the post itself.
                    setLoadingVisible(true);
                }

                @Override
                public void onError(ResponseData response) {
                    ToastUtil.showShortToast("提交失败，网络错误");
                    setLoadingVisible(false);
                    submitButton.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseData response) {
                    setLoadingVisible(false);
                    if (response.getRequestType() == REQUEST_TYPE_UPLOAD) {
                        HTUploadInfo info = (HTUploadInfo) response.getData();
                        // Stored so submitWish adds the uploaded image to the post.
                        uploadedFid = info.getFid();
                        submitWish();
                    } else if (response.getRequestType() == REQUEST_TYPE_POST) {
                        submitButton.setEnabled(true);
                        handleSubmitError(response);
                    }
                }
            });
            uploadTask.setFilePath(picturePath);
            uploadTask.upload();
        }
    }

    private void submitWish() {
        String content = contentEdit.getText().toString();
        String veriCode = veriCodeEdit.getText().toString();
        // The title is the content with a wish prefix, limited to 32 as FormatUtils.truncate
        // defines; the full content goes into the detail.
        String title = FormatUtils.truncate("【许愿】" + content, 32);
        List<String> images = new ArrayList<String>();
        // The image list holds zero or one fid.
        if (uploadedFid != null) {
            images.add(uploadedFid);
        }

        setLoadingVisible(true);

        // One statistic per attempt, recorded before the request is sent.
        recordResourceStat();

        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();
        // The selected resourceType becomes the tag id, and the typed captcha text is sent with
        // the post.
        TopicPost info = TopicPost.TopicPostBuilder.create().setTitle(title).setDetail(content)
                .setCatId(TOPIC_TYPE_WISH).setTagId(resourceType).setPostType(5)
                .setPatcha(veriCode).setImages(images).setLongitude(longitude).setLatitude(latitude).build();
        // The result is delivered through EventNotifyCenter to PostResponseHandler, not to a
        // callback here.
        TopicRequestManager.getInstance().requestPostCreate(info);
    }

    private void recordResourceStat() {
        // Logs one event for each of the three types; TYPE_NONE logs nothing.
        if (resourceType == RES_TYPE_MOVIE) {
            StatisticsManager.getInstance().trackEvent("click_wish_dialog_movie");
        } else if (resourceType == RES_TYPE_CRACK) {
            StatisticsManager.getInstance().trackEvent("click_wish_dialog_crack");
        } else if (resourceType == RES_TYPE_ANIME) {
            StatisticsManager.getInstance().trackEvent("click_wish_dialog_cartoon");
        }
    }

    private void handleSubmitError(ResponseData response) {
        // With status 1 the response data is shown as the message; otherwise the error message is
        // shown and code 106 reloads the captcha.
        if (response.getStatus() == 1) {
            if (response.getCode() == ERROR_CODE_ALREADY_EXISTS) {
                ToastUtil.showShortToast((String) response.getData());
            } else {
                ToastUtil.showShortToast((String) response.getData());
            }
        } else {
            ToastUtil.showShortToast(response.getErrorMsg());
            if (response.getErrorCode() == ERROR_CODE_VERI_REQUIRED) {
                loadVeriCode();
            }
        }
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // A theme switch repaints every themed view with the current state.
        applyTheme();
    }

    // Receives the post-create result; holds the activity weakly to avoid leaking it
    private static class PostResponseHandler extends CallbackHandler {
        private WeakReference<MakeWishActivity> activityRef;

        private PostResponseHandler(MakeWishActivity activity) {
            activityRef = new WeakReference<MakeWishActivity>(activity);
        }

        /**
         * EventNotifyCenter dispatches this message number to this method.
         */
        @EventNotifyCenter.MessageHandler(message = 660)
        public void onReceivePostResponse(int postType, boolean succ, TopicCallbackItem info) {
            MakeWishActivity activity = activityRef.get();
            // If the activity has already been collected, the result is dropped.
            if (activity != null) {
                activity.setLoadingVisible(false);
                // Re-enabled whatever the outcome; on success the activity finishes right after.
                activity.submitButton.setEnabled(true);
                // A null item is treated as a network failure and the activity stays open.
                if (info == null) {
                    ToastUtil.showShortToast("请求失败, 网络问题");
                } else if (info.status == 1) {
                    // Marked as posted before finishing, so onDestroy skips the cancel event.
                    activity.posted = true;
                    if (info.code == ERROR_CODE_ALREADY_EXISTS) {
                        ToastUtil.showShortToast(info.msg);
                        activity.finish();
                    } else {
                        ToastUtil.showShortToast(info.msg);
                        activity.finish();
                    }
                } else {
                    ToastUtil.showShortToast(info.msg);
                    // A captcha-required failure fetches a new captcha, which shows the captcha
                    // layout when a URL comes back.
                    if (info.code == ERROR_CODE_VERI_REQUIRED) {
                        activity.loadVeriCode();
                    }
                }
            }
        }
    }

    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // State is computed before the theme because the button's text colour depends on its
            // enabled flag.
            updateSubmitState();
            applyTheme();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
