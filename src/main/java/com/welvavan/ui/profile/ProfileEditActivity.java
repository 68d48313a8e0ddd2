/*
 * Lets the logged-in user edit their own profile: a reorderable photo wall of up to eight
 * pictures, plus nickname, gender, birthday, school, hometown, signature, tags and visited places.
 * The profile comes from the saved-state bundle or from ProfileApi, whose reply arrives through
 * callbackHandler and fills the views; edits come back through onActivityResult or further
 * callbackHandler events. Saving runs saveProfile, then an optional nickname dialog and a
 * changeNick round trip, then submitProfileInfo. That fills editRequest and calls uploadPhotos,
 * which uploads local photos one at a time, each onSuccess moving to the next index. Once every
 * photo is handled, the edit request itself is sent.
 */
package com.welvavan.ui.profile;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.res.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.edit.BornTime;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.data.profile.edit.School;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.http.profile.ProfileEditRequest;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.NickChangeNumInfo;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.profile.DraggableGridView;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.wheelpicker.WheelPicker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback for both its requests: photoUploader uses request type 1 and editRequest
 * type 2, and onStart, onError and onSuccess branch on that type. The shared photos list and the
 * edited-field members are read by both hasUnsavedChanges and submitProfileInfo.
 */
public class ProfileEditActivity extends HTBaseActivity implements View.OnClickListener, LoadingCallback
{
    /**
     * Used as the log tag, and also as the request tag that onRecvProfileInfo compares, so only
     * replies to this screen's own reload are handled.
     */
    private static final String TAG = "ProfileEditActivity";

    // 个人信息KEY
    public static final String PROFILE_INFO_KEY = "PROFILE_INFO";

    /**
     * Intent extra key read in onActivityResult for the plain-string results of the nickname,
     * signature and tag editors.
     */
    public static final String RESULT_STRING_KEY = "RESULT_STRING";

    //控件
    private BaseLoadingLayout loadingLayout;
    /**
     * Grid of PaintView cells that mirrors the photos list by index; the last cell is the
     * add-photo button whenever fewer than eight photos are shown.
     */
    private DraggableGridView photoWall;
    /**
     * Shows the count as "图片 n/8", where eight is the limit also checked in refreshPhotoWall and
     * addAddPhotoButton.
     */
    private TextView photoCountText;

    /**
     * Its visibility doubles as a busy flag: the add-photo button opens the chooser only while it
     * is not VISIBLE.
     */
    private View loadingView;
    /**
     * Shows the nickname; fillViews sets a form shortened by FormatUtils.ellipsize, so
     * hasUnsavedChanges and saveProfile ignore text ending in "..".
     */
    private EmojiTextView nickText;
    /**
     * May hold the personalized_signature placeholder instead of a real signature;
     * hasUnsavedChanges and submitProfileInfo both skip that text.
     */
    private EmojiTextView signatureText;

    /**
     * The female button maps to gender 1 and the male button to 2, both when filling the form and
     * when submitting.
     */
    private RadioGroup genderGroup;

    /**
     * Holds the birthday as yyyy-MM-dd text, which submitProfileInfo and hasUnsavedChanges parse
     * back into milliseconds with dateFormat.
     */
    private TextView birthdayText;

    private TextView schoolText;

    private TextView hometownText;

    private TextView labelText;

    private TextView beenPlacesText;

    //数据
    private String capturePath;//个人中心头像路径

    /**
     * Profile as last loaded or restored; null until then, and most fill and compare methods
     * return early while it is null.
     */
    private ProfileInfo profileInfo;
    /**
     * Set by any reorder, delete or added photo; hasUnsavedChanges reports a change as soon as it
     * is true.
     */
    private boolean photosChanged;

    /**
     * Current hometown choice, taken from profileInfo in fillViews and replaced by the chooser
     * result; its city id is what submitProfileInfo sends.
     */
    private Hometown hometown;
    /**
     * Current school choice, taken from profileInfo and replaced by the school editor result; its
     * getTime() is expected to be a four-digit year for the "NN级" label.
     */
    private School school;
    /**
     * Year, month and day edited by the wheel picker; month and day are 1-based, and
     * showBirthdayPicker creates it on first use if fillViews did not.
     */
    private BornTime birthDate;
    /**
     * Visited places in display order; joined with two spaces for display and with commas for the
     * request.
     */
    private ArrayList<String> beenLocations; // 个人足迹数据

    /**
     * Set to this activity in onCreate; used as the context for inflating the dialogs.
     */
    private Context mContext;

    //请求数据
    private UploadImageRequest photoUploader = new UploadImageRequest();//上传图片

    /**
     * Edit request of type 2, sent only by uploadPhotos after every photo has been handled.
     */
    private ProfileEditRequest editRequest = new ProfileEditRequest(); //上传个人中心请求
    /**
     * Canonical zero-padded birthday format used for display, parsing on submit and change
     * detection.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Accepts the unpadded year-month-day string that updateBirthdayText builds from birthDate, so
     * it can be reformatted to the padded form.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());

    /**
     * Filled in by onRecvFreeNickChangeNum; lets the nickname be edited without the credit check
     * and picks the wording of the nickname dialog.
     */
    private boolean nickFree;

    /**
     * True only while fillViews checks a radio button, so the gender listener does not log a user
     * click for that change.
     */
    private boolean fillingForm;

    /**
     * The working photo list that the wall, the reorder handler, delete and upload all index into;
     * refreshPhotoWall makes it the same list object as profileInfo's photos whenever that list is
     * not empty.
     */
    private List<PhotoInfo> photos = new ArrayList<>();

    /**
     * 0 when the user saves without a nickname change and 1 when changeNick was requested;
     * onSuccess uses it to choose the success message.
     */
    private int updateType = 0;

    private MenuDialog photoOptionsDialog = null;

    /**
     * Restores profileInfo before bindViews runs, because bindViews fills the views straight away
     * when a profile exists and starts a network load when it does not. The handler is registered
     * first so the replies to requestNickChangeNum and reload are not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit_new);

        if (savedInstanceState != null) {
            profileInfo = savedInstanceState.getParcelable(PROFILE_INFO_KEY);
        }

        mContext = this;

        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // Marks this as request type 2, which the shared LoadingCallback methods use to tell it
        // apart from photo uploads of type 1.
        editRequest.setRequestType(2);
        editRequest.setCallback(this);

        ProfileApi.getInstance().requestNickChangeNum();

        initTitleBar();
        bindViews();

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                // For edge flag 1, swiping back is disabled so the page stays put while the
                // unsaved-changes dialog is shown, and the back logic then runs as it does for the
                // back button and onBackPressed.
                if (edgeFlag == 1) {
                    setSwipeBackEnable(false);

                    if (hasUnsavedChanges()) {
                        showUnsavedDialog();
                    } else {
                        finish();
                    }

                    StatisticsManager.getInstance().trackEvent("click_profile_edit_back");
                }
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onScrollOverThreshold() {

            }

        });
    }

    /**
     * Hides the base layout's bodyView and downloadLayout and turns the right title button into
     * the save action. The back button only finishes directly when hasUnsavedChanges is false.
     */
    private void initTitleBar() {
        bodyView.setVisibility(View.GONE);

        downloadLayout.setVisibility(View.GONE);

        setTitleText("编辑资料");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasUnsavedChanges()) {
                    showUnsavedDialog();
                } else {
                    finish();
                }

                StatisticsManager.getInstance().trackEvent("click_profile_edit_back");
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
                StatisticsManager.getInstance().trackEvent("click_profile_edit_save");
            }
        });
    }

    /**
     * Shows the nickname dialog only if there is a loaded nick and the field holds a different,
     * non-empty text that does not end in "..". Any other case submits at once, so an unchanged or
     * ellipsized nick never goes through changeNick.
     */
    private void saveProfile() {
        if (profileInfo != null && profileInfo.getNick() != null && !StringUtils.isEmpty(nickText.getText()
                .toString()) && !nickText.getText().toString().endsWith("..") && !profileInfo.getNick()
                .equals(nickText.getText().toString())) {
            showNickChangeDialog(nickFree, nickText.getText().toString());
        } else {
            submitProfileInfo();
        }
    }

    /**
     * Looks up every view before deciding between filling the form and loading, because both paths
     * write into these views.
     */
    private void bindViews() {
        photoCountText = (TextView) findViewById(R.id.text_selection);
        nickText = (EmojiTextView) findViewById(R.id.nick);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        birthdayText = (TextView) findViewById(R.id.birthday);
        signatureText = (EmojiTextView) findViewById(R.id.signature);
        hometownText = (TextView) findViewById(R.id.hometown);
        schoolText = (TextView) findViewById(R.id.school);
        beenPlacesText = (TextView) findViewById(R.id.places_have_bean);
        labelText = (TextView) findViewById(R.id.label);

        // 设置TextView监听事件
        findViewById(R.id.rly_nick).setOnClickListener(this);
        findViewById(R.id.rly_birthday).setOnClickListener(this);
        findViewById(R.id.rly_signature).setOnClickListener(this);
        findViewById(R.id.rly_hometown).setOnClickListener(this);
        findViewById(R.id.rly_school).setOnClickListener(this);
        findViewById(R.id.rly_places).setOnClickListener(this);
        findViewById(R.id.rly_label).setOnClickListener(this);

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                reload();
            }
        });

        photoWall = (DraggableGridView) findViewById(R.id.photoWall);
        // Keeps photos in the same order as the dragged grid by moving the element from oldIndex
        // to newIndex. For example, on [a,b,c] with 0→2, removing a gives [b,c] and inserting at 2
        // gives [b,c,a].
        photoWall.setOnRearrangeListener(new DraggableGridView.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                photosChanged = true;
                PhotoInfo info = photos.remove(oldIndex);
                photos.add(newIndex, info);
            }
        });
        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or beyond photos.size() are the add-photo button or stray cells and
                // open no menu.
                if (photos != null && position < photos.size()) {
                    PhotoInfo info = photos.get(position);
                    showPhotoOptions(info, position);
                }
            }
        });
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        TextView tvProgress = (TextView) findViewById(R.id.progressTxt);

        // A restored profile is shown at once, with the gender listener detached during filling;
        // without one the page shows its loading state and asks ProfileApi, whose reply fills the
        // form later in onRecvProfileInfo.
        if (profileInfo != null) {
            refreshPhotoWall();
            genderGroup.setOnCheckedChangeListener(null);
            fillViews();
        } else {
            loadingLayout.showLoading();
            reload();
        }

        // Attached last, so it only sees gender changes made after the initial fill; it just logs
        // the click.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (!fillingForm) {
                    StatisticsManager.getInstance().trackEvent("click_profile_edit_gender");
                }
            }
        });
    }

    /**
     * Does nothing when not logged in; otherwise the reply arrives as event 563 and is accepted
     * only because it carries TAG and the same user id.
     */
    private void reload() {
        if (UserManager.getInstance().isLogin()) {
            ProfileApi.getInstance()
                    .requestProfileInfoCached(TAG, UserManager.getInstance().getUserid());
        }
    }

    /**
     * 填充页面控件
     */
    private void fillViews() {
        // Also sets birthDate, school, hometown and beenLocations from the profile, so later
        // change detection compares against the loaded values.
        if (profileInfo == null) {
            return;
        }

        // 昵称
        nickText.setText(FormatUtils.ellipsize(profileInfo.getNick(), 8));

        // 性别
        fillingForm = true;
        // Any gender other than 1 shows as male.
        genderGroup.check((profileInfo.getGender() == 1) ? R.id.radio_female : R.id.radio_male);
        fillingForm = false;

        // 生日
        if (profileInfo.getBirthday() != 0) {
            // A birthday of 0 is treated as unset, so the text keeps its layout default and
            // birthDate stays null until the picker creates one.
            String birthday = dateFormat.format(profileInfo.getBirthday());
            birthdayText.setText(birthday);

            // Integer.valueOf drops leading zeros, so a month part "03" becomes 3. Fewer than
            // three parts leaves birthDate untouched.
            String[] date = birthday.split("-");
            if (date != null && date.length == 3) {
                if (birthDate == null) {
                    birthDate = new BornTime();
                }

                birthDate.setYear(Integer.valueOf(date[0]));
                birthDate.setMonth(Integer.valueOf(date[1]));
                birthDate.setDay(Integer.valueOf(date[2]));
            }
        }

        // 入学
        school = profileInfo.getSchool();
        // Only a positive time is shown. A four-digit time such as 2015 becomes "15", giving "Name
        // 15级"; any other length leaves an empty year, giving "Name 级".
        if (school != null && school.getTime() > 0) {
            String time = String.valueOf(school.getTime());
            time = (time.length() == 4) ? time.substring(2, time.length()) : "";
            schoolText.setText(String.format("%s %s", school.getName(), String.format("%s级", time)));
        }

        // 家乡
        hometown = profileInfo.hometown;
        // Shown only when both province and city are non-empty; otherwise the layout's default
        // text stays.
        if (hometown != null && !StringUtils.isEmpty(hometown.getProvince()) && !StringUtils.isEmpty(hometown.getCity())) {
            hometownText.setText(String.format("%s %s", hometown.getProvince(), hometown.getCity()));
        }

        // 个性签名
        if (!StringUtils.isEmpty(profileInfo.getSignature())) {
            signatureText.setEmojiText(profileInfo.getSignature());
        }

        // 个人标签
        if (!StringUtils.isEmptyList(profileInfo.getTags())) {
            // Titles are separated by two spaces with no trailing separator. Null entries are
            // skipped, but if the last entry is null the text ends with a separator.
            StringBuilder tagsStr = new StringBuilder();
            for (int i = 0; i < profileInfo.getTags().size(); i++) {
                UserTagItem item = profileInfo.getTags().get(i);
                if (item == null) {
                    continue;
                }

                tagsStr.append(item.title);

                if (i != profileInfo.getTags().size() - 1) {
                    tagsStr.append("  ");
                }
            }

            labelText.setText(tagsStr.toString());
        }

        //个人足迹
        beenLocations = profileInfo.beenLocations;
        // Called even when the profile has no places, so the text falls back to the
        // places_have_bean default.
        updateBeenPlacesText();
    }

    /**
     * Rebuilds the wall from scratch each time: photo cells in list order, then the add button
     * while there is room. Network URLs take priority over local paths, and a photo with neither
     * still gets an empty cell so indexes stay aligned.
     */
    private void refreshPhotoWall() {
        if (profileInfo == null) {
            return;
        }

        photoWall.removeAllViews();
        setupPhotoWallLayout();
        if (!StringUtils.isEmptyList(profileInfo.getPhotos())) {
            photos = profileInfo.getPhotos();
            // Also replaces the working list with the profile's own list, so later edits to photos
            // change the profile's list too.
            photoCountText.setText(String.format("图片 %s/8", String.valueOf(photos.size())));

            for (int i = 0; i < profileInfo.getPhotos().size(); i++) {
                PhotoInfo info = photos.get(i);
                PaintView imageView = new PaintView(this);
                if (!StringUtils.isEmpty(info.getUrl())) {
                    imageView.setUri(UriUtils.parseUrl(info.getUrl()))
                            .setPlaceHolderResId(R.drawable.place_holder_profile_avatar_photo)
                            .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setRadius(DensityUtils.dipToPx(this, 3))
                            .loadImage();
                } else if (!StringUtils.isEmpty(info.getLocalPath())) {
                    imageView.setUri(UriUtils.fileUri(new File(info.getLocalPath())))
                            .setPlaceHolderResId(R.drawable.place_holder_profile_avatar_photo)
                            .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setRadius(DensityUtils.dipToPx(this, 3))
                            .loadImage();
                }
                photoWall.addView(imageView);
            }

            // With 8 photos no add button is appended, so the wall stays at eight cells.
            if (photos.size() <= 7) {
                addAddPhotoButton();
            }
        } else {
            addAddPhotoButton();
        }
    }

    /**
     * Sizes the grid height from the photo count after the next layout pass and then removes the
     * listener so it runs once. With a 1080-px screen and a 15-px margin, 2 photos give 270, 5
     * photos give 540-15=525, and 9 or more give 810-30=780. An empty list keeps the current
     * height.
     */
    private void setupPhotoWallLayout() {
        photoWall.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(16)
                    @Override
                    public void onGlobalLayout() {
                        int margin = DensityUtils.dipToPx(ProfileEditActivity.this, 5);
                        int screenWidth = DensityUtils.getScreenWidth(ProfileEditActivity.this);

                        ViewGroup.LayoutParams para = photoWall.getLayoutParams();

                        if (!StringUtils.isEmptyList(photos)) {
                            if (photos.size() <= 3) {
                                para.height = screenWidth / 4;
                            } else if (photos.size() <= 8) {
                                para.height = screenWidth / 2 - margin;
                            } else {
                                para.height = screenWidth * 3 / 4 - margin * 2;
                            }
                        }

                        photoWall.setLayoutParams(para);

                        // removeOnGlobalLayoutListener exists only from API 16, so older releases
                        // use the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            photoWall.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            photoWall.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Appends the theme's add-picture cell. Its click checks the eight-photo limit again and opens
     * the picture chooser with request code 541, which onActivityResult watches for.
     */
    private void addAddPhotoButton() {
        PaintView moreView = new PaintView(this);
        Drawable drawable = ThemeUtils.getDrawable(this, R.attr.drawableProfileAddPic);
        moreView.setImageDrawable(drawable);
        moreView.setRadius(3.0f);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photos.size() >= 8) {
                    String msg = getResources().getString(R.string.album_photo_count_max, 8);
                    ActivityLauncher.showMessage(ProfileEditActivity.this, msg);
                } else {
                    // Skipped while the loading view is shown, so no new photo is picked during an
                    // upload or save.
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        // 选取相册图片
                        ActivityLauncher.openPictureChooser(ProfileEditActivity.this, 541, true);
                    }
                }
            }
        });
        photoWall.addView(moreView);
    }

    /**
     * 更新个人足迹信息
     */
    private void updateBeenPlacesText() {
        // An empty or null list shows the default prompt instead of an empty line.
        if (StringUtils.isEmptyList(beenLocations)) {
            beenPlacesText.setText(getResources().getString(R.string.places_have_bean));
        } else {
            beenPlacesText.setText(joinLocations(beenLocations, true));
        }
    }

    /**
     * Joins in list order with two spaces for display or a comma for the request. ["A","B"] gives
     * "A  B" or "A,B", and an empty or null list gives "".
     */
    private String joinLocations(ArrayList<String> locations, boolean isSpace) {
        if (StringUtils.isEmptyList(locations)) {
            return "";
        }

        String separator = isSpace ? "  " : ",";
        StringBuilder locationStr = new StringBuilder();
        for (int i = 0; i < locations.size(); i++) {

            if (i == 0) {
                locationStr.append(locations.get(i));
            } else {
                locationStr.append(separator).append(locations.get(i));
            }
        }

        return locationStr.toString();
    }

    /**
     * Offers "view original" (index 0) and "delete" (index 1) for the tapped photo. The dialog is
     * kept in a field so the item listener can dismiss it.
     */
    private void showPhotoOptions(final PhotoInfo info, final int position) {
        ArrayList<Object> menuItemList = new ArrayList<Object>();

        int normalGreen = ThemeUtils.getColorResId(this, R.attr.normalPrimaryGreen);
        MenuDialog.MenuItem viewOrg = new MenuDialog.MenuItem("查看原图", 0, normalGreen);
        menuItemList.add(viewOrg);

        MenuDialog.MenuItem delete = new MenuDialog.MenuItem("删除", 1, normalGreen);
        menuItemList.add(delete);

        photoOptionsDialog = new MenuDialog(this,
                menuItemList,
                new MenuDialog.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int index) {
                        if (index == 0) {
                            // The viewer gets every photo with a URL, or else a local path, and
                            // opens at the tapped position. Photos with neither are left out,
                            // which shifts the later positions.
                            ArrayList<String> urlList = new ArrayList<String>();
                            for (PhotoInfo info : profileInfo.getPhotos()) {
                                if (!StringUtils.isEmpty(info.url)) {
                                    urlList.add(info.url);
                                } else if (!StringUtils.isEmpty(info.localPath)) {
                                    urlList.add(info.localPath);
                                }
                            }
                            ActivityLauncher.openPhotoViewer(ProfileEditActivity.this, urlList, position, "");

                        } else if (index == 1) {
                            // The last remaining photo cannot be deleted. Otherwise the item is
                            // removed by identity, written back to the profile, and the wall is
                            // rebuilt.
                            if (photos != null && photos.size() == 1) {
                                ActivityLauncher.showNotice(ProfileEditActivity.this, "最后一张头像不能删除");
                            } else {
                                photosChanged = true;
                                photos.remove(info);
                                profileInfo.setPhoto(photos);
                                refreshPhotoWall();
                            }
                        }
                        photoOptionsDialog.dismiss();
                    }
                },
                ThemeUtils.isNightMode(),
                1);
        photoOptionsDialog.createDialog(null);
    }

    /**
     * Logs the back event before checking for changes, then either asks about saving or finishes.
     */
    @Override
    public void onBackPressed() {
        StatisticsManager.getInstance().trackEvent("click_profile_edit_back");
        if (hasUnsavedChanges()) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        // Each row opens its own editor with a request code from Constants.ProfileEditType. The
        // result returns to onActivityResult; the places and tag editors report through
        // callbackHandler events or a string result.
        if (vId == R.id.rly_nick) {
            //葫芦不少于100或者可免费改名时才能修改昵称
            if ((profileInfo == null || profileInfo.getCredits() < 100) && !nickFree) {
                // The nickname editor opens only with at least 100 credits or a free change; a
                // missing profile counts as too few credits unless nickFree is set.
                ActivityLauncher.showMessage(this, "您的葫芦不够修改昵称");
                return;
            }

            // Prefers the text currently on screen so a nick already edited but not saved is what
            // the editor receives.
            String tempText = "";
            if (!StringUtils.isEmpty(nickText.getText())) {
                tempText = nickText.getText().toString();
            } else {
                tempText = (profileInfo != null) ? profileInfo.getNick() : "";
            }

            ActivityLauncher.openNickEdit(this, tempText, Constants.ProfileEditType.Nick.Value());

            StatisticsManager.getInstance().trackEvent("click_profile_edit_nickname");

        } else if (vId == R.id.rly_birthday) {
            showBirthdayPicker();

            StatisticsManager.getInstance().trackEvent("click_profile_edit_birthday");

        } else if (vId == R.id.rly_signature) {
            String signature = signatureText.getText().toString();
            ActivityLauncher.openPersonalSignature(this,
                    "编辑个性签名",
                    signature,
                    getResources().getString(R.string.personalized_signature_hint),
                    50,
                    Constants.ProfileEditType.Signature.Value());

            StatisticsManager.getInstance().trackEvent("click_profile_edit_signature");

        } else if (vId == R.id.rly_hometown) {
            ActivityLauncher.openChooseHometown(this, "家乡", hometown, Constants.ProfileEditType.Hometown.Value());

            StatisticsManager.getInstance().trackEvent("click_profile_edit_homtown");

        } else if (vId == R.id.rly_school) {
            ActivityLauncher.openSchoolEdit(this, schoolText.getText().toString(), school, Constants.ProfileEditType.School.Value());

            StatisticsManager.getInstance().trackEvent("click_profile_edit_school");

        } else if (vId == R.id.rly_places) {
            ActivityLauncher.openBeenPlace(this, beenLocations);

            StatisticsManager.getInstance().trackEvent("click_profile_edit_been_places");

        } else if (vId == R.id.rly_label) {
            ActivityLauncher.openLabelEdit(this, Constants.ProfileEditType.Label.Value());

            StatisticsManager.getInstance().trackEvent("click_profile_edit_tags");

        }
    }

    // 重新设置生日布局信息,包括年、月和日
    private void showBirthdayPicker() {

        // Years run from 1970 up to, but not including, the current year minus 6. With a current
        // year of Y the last selectable year is Y-7.
        List<Integer> yearList = new ArrayList<Integer>();
        List<Integer> monthList = new ArrayList<Integer>();

        // 添加年、月
        int ten1970 = 1970;
        // If the list were empty because the current year is too early, yearList.get(0) below
        // would throw.
        int currentYear = DateUtils.getYear(System.currentTimeMillis());

        // A new birthDate defaults to the first year, January 1, so the wheels always have a valid
        // selection.
        for (int i = ten1970; i < currentYear - 6; i++) {
            yearList.add(i);
        }

        for (int j = 1; j <= 12; j++) {
            monthList.add(j);
        }

        if (birthDate == null) {
            birthDate = new BornTime();
            birthDate.setYear(yearList.get(0));
            birthDate.setMonth(monthList.get(0));
            birthDate.setDay(1);
        }

        View dialogRegisterView = LayoutInflater.from(mContext).inflate(R.layout.profile_edit_time_choose, null);

        // 组件定义
        TextView checkComplete = (TextView) dialogRegisterView.findViewById(R.id.tv_confirm);
        // The day wheel is final because the shared listener rebuilds its data whenever the year
        // or month changes.
        WheelPicker wheelPickerYear = (WheelPicker) dialogRegisterView.findViewById(R.id.wheel_picker_year);
        WheelPicker wheelPickerMonth = (WheelPicker) dialogRegisterView.findViewById(R.id.wheel_picker_month);
        final WheelPicker wheelPickerDay = (WheelPicker) dialogRegisterView.findViewById(R.id.wheel_picker_day);

        // A birth year outside the list, such as one before 1970, selects the first row. birthDate
        // keeps its year until the year wheel fires.
        int selectedYearIndex = -1;
        for (int i = 0; i < yearList.size(); i++) {
            int year = yearList.get(i);
            if (birthDate.getYear() == year) {
                selectedYearIndex = i;
                break;
            }
        }
        if (-1 == selectedYearIndex) {
            selectedYearIndex = 0;
        }

        wheelPickerYear.setData(yearList);
        wheelPickerYear.setSelectedItemPosition(selectedYearIndex);
        wheelPickerMonth.setData(monthList);
        // Month and day are 1-based while the wheel positions are 0-based, hence the minus one.
        wheelPickerMonth.setSelectedItemPosition(birthDate.getMonth() - 1);
        wheelPickerDay.setData(buildDayList());
        wheelPickerDay.setSelectedItemPosition(birthDate.getDay() - 1);

        // Writes each wheel's value straight into birthDate; a year or month change rebuilds the
        // day list, which may clamp the day first.
        WheelPicker.OnItemSelectedListener pickerSelectListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                int viewId = picker.getId();
                if (viewId == R.id.wheel_picker_year) {
                    birthDate.setYear((Integer) data);
                    wheelPickerDay.setData(buildDayList());
                } else if (viewId == R.id.wheel_picker_month) {
                    birthDate.setMonth((Integer) data);
                    wheelPickerDay.setData(buildDayList());
                } else if (viewId == R.id.wheel_picker_day) {
                    birthDate.setDay((Integer) data);
                }
            }
        };
        wheelPickerYear.setOnItemSelectedListener(pickerSelectListener);
        wheelPickerMonth.setOnItemSelectedListener(pickerSelectListener);
        wheelPickerDay.setOnItemSelectedListener(pickerSelectListener);

        // Only the confirm button updates the birthday text; closing the dialog any other way
        // leaves the edited birthDate in place without showing it.
        final Dialog dialog = DialogHelper.showCustomView(dialogRegisterView);
        checkComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBirthdayText();
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds 1..N for the selected month, with N from DateUtils.getDaysOfMonth, and first lowers
     * birthDate's day to N if it is past the end. If N is 30 and day 31 is selected, the day
     * becomes 30.
     */
    private List buildDayList() {
        int maxDay = DateUtils.getDaysOfMonth(birthDate.getYear(), birthDate.getMonth());
        if (birthDate.getDay() > maxDay) {
            birthDate.setDay(maxDay);
        }
        List<Integer> dayList = new ArrayList<Integer>();
        for (int i = 1; i <= maxDay; i++) {
            dayList.add(i);
        }
        return dayList;
    }

    private void updateBirthdayText() {
        // Builds the unpadded form, such as year-3-7, parses it with the short pattern and
        // reformats it zero-padded so it matches dateFormat. On a parse failure the unpadded text
        // is shown and logged.
        String resultDate = birthDate.getYear() + "-" + birthDate.getMonth() + "-" + birthDate.getDay();
        try {
            Date parsedDate = shortDateFormat.parse(resultDate);
            resultDate = dateFormat.format(parsedDate);
        } catch (Exception e) {
            Logger.warn(TAG, "parse date error : %s", resultDate);
        }
        birthdayText.setText(resultDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are ignored. Request code 541 is the picture chooser, and only its
        // first picture is cropped to a square into a new temp file, returning under request code
        // 542.
        if (resultCode == RESULT_OK) {
            if (requestCode == 541 && intent != null) {
                //获取选中的图片
                List<PictureUnit> list = intent.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                if (!StringUtils.isEmptyList(list)) {
                    capturePath = FilePaths.newTempFilePath();
                    String imgPath = list.get(0).localPath;
                    ActivityLauncher.openCrop(ProfileEditActivity.this,
                            542,
                            Uri.fromFile(new File(imgPath)),
                            Uri.fromFile(new File(capturePath)),
                            1.0f, 1.0f);
                }
            }

            //正方形裁剪
            if (FileUtils.exists(capturePath)) {
                // A photo is added only when the file at capturePath exists, which is how the crop
                // result is recognised. Clearing capturePath afterwards stops a later result from
                // adding the same file again.
                PhotoInfo info = new PhotoInfo();
                info.setLocalPath(capturePath);
                photos.add(info);
                profileInfo.setPhoto(photos);
                refreshPhotoWall();
                capturePath = null;
                photosChanged = true;

            } else if (intent != null) {
                // The remaining codes come from the ProfileEditType editors, each with its own
                // extra.
                String resultString = intent.getStringExtra(RESULT_STRING_KEY);
                if (requestCode == Constants.ProfileEditType.Nick.Value()) { // 昵称
                    // The returned nick is shown in full, not shortened.
                    nickText.setText(resultString);

                } else if (requestCode == Constants.ProfileEditType.Signature.Value()) { // 个性签名
                    // An empty signature restores the placeholder text, which submit and change
                    // detection both treat as having no signature.
                    if (StringUtils.isEmpty(resultString)) {
                        signatureText.setText(getResources().getString(R.string.personalized_signature));
                    } else {
                        signatureText.setEmojiText(resultString);
                    }

                } else if (requestCode == Constants.ProfileEditType.Hometown.Value()) { // 家乡
                    // A missing extra sets hometown to null and leaves the text as it was; a
                    // hometown missing its province or city shows the choose_hometown default.
                    hometown = intent.getParcelableExtra("USER_HOMETOWN");
                    if (hometown != null) {
                        if (!StringUtils.isEmpty(hometown.getProvince()) && !StringUtils.isEmpty(hometown.getCity())) {
                            resultString = String.format("%s %s", hometown.getProvince(), hometown.getCity());
                            setTextOrDefault(hometownText, getResources().getString(R.string.choose_hometown), resultString);
                        } else {
                            setTextOrDefault(hometownText, getResources().getString(R.string.choose_hometown), "");
                        }
                    }

                } else if (requestCode == Constants.ProfileEditType.School.Value()) { // 入学
                    // The school field is replaced even when the result is incomplete, but the
                    // label changes only for a named school with a positive time, in the same
                    // "NN级" format as fillViews.
                    school = intent.getParcelableExtra("ATTEND_SCHOOL");
                    if (school != null && !StringUtils.isEmpty(school.getName()) && school.getTime() > 0) {
                        String time = String.valueOf(school.getTime());
                        time = (time.length() == 4) ? time.substring(2, time.length()) : "";
                        schoolText.setText(String.format("%s %s", school.getName(), String.format("%s级", time)));
                    }
                } else if (requestCode == Constants.ProfileEditType.Label.Value()) {   //个人标签
                    // The editor returns comma-separated tags; they are shown with two-space
                    // separators, or the choose_label default when empty.
                    if (StringUtils.isNotEmpty(resultString))
                        resultString = resultString.replace(",", "  ");
                    setTextOrDefault(labelText, getResources().getString(R.string.choose_label), resultString);
                }
            }
        }
    }

    /**
     * Only profileInfo goes into the bundle, which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PROFILE_INFO_KEY, profileInfo);
    }

    /**
     * An empty or null result shows the default string instead.
     */
    private void setTextOrDefault(TextView textView, String defaultString, String resultString) {
        if (StringUtils.isEmpty(resultString)) {
            textView.setText(defaultString);
        } else {
            textView.setText(resultString);
        }
    }

    /**
     * Shows the loading view for both request types; only uploads get the "上传图片" progress text.
     */
    @Override
    public void onStart(ResponseData buf) {
        if (buf.getRequestType() == 1) {
            setProgressText("上传图片");
        }

        setLoadingVisible(true);
    }

    @Override
    public void onError(ResponseData buffer) {
        // A failed upload shows its notice and hides loading without starting the next upload, so
        // the edit request is not sent after an upload error.
        if (buffer.getRequestType() == 1) {
            // 上传照片
            String msg = !StringUtils.isEmpty(buffer.getErrorMessage())
                    ? buffer.getErrorMessage()
                    : "上传图片失败\n网络错误";
            ActivityLauncher.showNotice(ProfileEditActivity.this, msg);

        } else if (buffer.getRequestType() == 2) {
            // 修改个人中心
            String msg = !StringUtils.isEmpty(buffer.getErrorMessage())
                    ? buffer.getErrorMessage()
                    : "修改个人信息失败\n网络错误";
            ActivityLauncher.showNotice(ProfileEditActivity.this, msg);
        }

        setLoadingVisible(false);
    }

    /**
     * For type 1 the result is stored on the photo at the uploader's index, and then the next
     * index is tried, so the uploads stay sequential. For type 2 the activity finishes whatever
     * the status, after a message or notice.
     */
    @Override
    public void onSuccess(ResponseData response) {
        if (response.getRequestType() == 1) {
            applyUploadResult(photoUploader.getIndex(), (HTUploadInfo) response.getData());
            uploadPhotos(photoUploader.getIndex() + 1);

        } else if (response.getRequestType() == 2) {
            setLoadingVisible(false);
            // A server message is shown first when present. Otherwise updateType picks between the
            // message saying the nickname was not changed and no credits were deducted, and the
            // plain success message.
            if (response.getStatus() == 1) {
                if (!StringUtils.isEmpty(response.getMsg())) {
                    ActivityLauncher.showMessage(ProfileEditActivity.this, response.getMsg());
                } else if (updateType == 0) {
                    ActivityLauncher.showSuccess(this, "修改个人信息成功，本次修改不涉及昵称，不扣葫芦");
                } else {
                    ActivityLauncher.showSuccess(this, "修改个人信息成功");
                }

                PushBroadcasts.sendProfileBroadcast();
            } else {
                String errorStr = ErrorMessageUtils.getErrorMessage(response.getErrorCode(), response.getErrorMessage());
                if (StringUtils.isEmpty(errorStr)) {
                    errorStr = response.getMsg();
                }
                ActivityLauncher.showNotice(ProfileEditActivity.this, errorStr);
            }

            finish();
        }
    }

    /**
     * Copies the edited fields into editRequest and then starts uploadPhotos(0), which sends the
     * request. Hometown and school are sent only when set, and places always, with an empty string
     * for none. The birthday is sent only when its text parses. The signature is skipped when
     * empty or when it equals the placeholder.
     */
    private boolean submitProfileInfo() {
        // Unchecked counts as male, so gender 2 is sent.
        editRequest.setGender((genderGroup.getCheckedRadioButtonId() == R.id.radio_female) ? 1 : 2);

        if (hometown != null) {
            editRequest.setHometownCityId(hometown.getCityId());
        }

        if (school != null) {
            editRequest.setSchoolName(school.getName());
            editRequest.setSchoolTime(String.valueOf(school.getTime()));
        }

        if (StringUtils.isEmptyList(beenLocations)) {
            editRequest.setBeenLocations("");
        } else {
            editRequest.setBeenLocations(joinLocations(beenLocations, false));
        }

        String birthday = birthdayText.getText().toString();
        try {
            Date date = dateFormat.parse(birthday);
            editRequest.setBirthday(date.getTime());

        } catch (ParseException parseException) {
            Logger.error(TAG, "Couldn't parse date, save birthday error: ", parseException);
        }

        String signature = signatureText.getText().toString();
        if (!StringUtils.isEmpty(signature) &&
                !getResources().getString(R.string.personalized_signature)
                        .equals(signature)) {
            editRequest.setSignature(signature);
        }

        uploadPhotos(0);
        return true;
    }

    /**
     * Sends the fids of all photos in order, comma-separated, so the server receives the current
     * order. An empty list sets no photo ids.
     */
    private void collectPhotoIds() {
        if (!StringUtils.isEmptyList(photos)) {
            StringBuilder photoIds = new StringBuilder();
            for (int i = 0; i < photos.size(); i++) {
                PhotoInfo info = photos.get(i);
                photoIds.append(String.valueOf(info.getFid()));
                if (i != photos.size() - 1) {
                    photoIds.append(",");
                }
            }

            editRequest.setPhotoIds(photoIds.toString());
        }
    }

    /**
     * Walks photos from index onward and uploads the first one that has no URL and no fid, whose
     * id is not -1 and whose local file exists. Photos that need no upload are skipped by
     * recursion. When the index reaches the end, the ids are collected and editRequest is
     * executed. For [remote, local, remote], index 0 is skipped, index 1 uploads, onSuccess
     * resumes at 2, 2 is skipped, and 3 sends the edit.
     */
    protected void uploadPhotos(int index) {
        boolean finishUpload = false;
        // The first call of a save allows 5 retries, and the uploads that follow allow 3.
        if (index == 0) {
            photoUploader.setRetryCount(5);
        } else {
            photoUploader.setRetryCount(3);
        }

        if (index < photos.size()) {
            PhotoInfo photo = photos.get(index);
            if (photo.id != -1 && StringUtils.isEmpty(photo.url) && StringUtils.isEmpty(photo.fid) && FileUtils.exists(photo.localPath)) {
                photoUploader.setRequestType(1);
                photoUploader.setIndex(index);
                photoUploader.setFilePath(photo.localPath);
                photoUploader.setCallback(this);
                photoUploader.execute();
            } else {
                uploadPhotos(index + 1);
            }
        } else {
            finishUpload = true;
        }

        if (finishUpload) {
            collectPhotoIds();

            editRequest.execute();
        }
    }

    /**
     * Gives the photo its server URL and fid, so collectPhotoIds includes it and a later save does
     * not upload it again.
     */
    private void applyUploadResult(int index, HTUploadInfo data) {
        photos.get(index).url = data.getUrl();
        photos.get(index).fid = data.getFid();
    }

    /**
     * Unregisters the handler that onCreate added, so events after destruction do not reach this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoWall.removeCallbacks();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Converts photos into PictureUnit entries carrying the URL and the fid as a string. A null
     * list gives an empty result.
     */
    private List<PictureUnit> buildPictureUnits() {
        List<PictureUnit> pictureUnits = new ArrayList<>();
        if (photos != null) {
            for (PhotoInfo info : photos) {
                PictureUnit unit = new PictureUnit();
                unit.url = info.getUrl();
                unit.fid = String.valueOf(info.getFid());
                pictureUnits.add(unit);
            }
        }

        return pictureUnits;
    }

    /**
     * Receives EventNotifyCenter messages while registered between onCreate and onDestroy, and
     * dispatches them by message number through the annotation on each method.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo info, long userId) {
            // Replies for another tag or user are ignored. On success the loaded profile replaces
            // profileInfo and the photo wall and form are rebuilt from it.
            if (TAG.equals(tag) && UserManager.getInstance().isLogin() &&
                    UserManager.getInstance().getUserid() == userId) {
                setLoadingVisible(false);

                if (succ && info != null) {
                    loadingLayout.showContent();
                    profileInfo = info;
                    refreshPhotoWall();
                    fillViews();
                } else if (loadingLayout.getState() == 0) {
                    loadingLayout.showError();
                } else {
                    String msg = getResources().getString(R.string.refresh_profile_failed);
                    ActivityLauncher.showNotice(ProfileEditActivity.this, msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 561)
        public void onRecvFreeNickChangeNum(boolean succ, NickChangeNumInfo num) {

            if (succ) {
                // Only the free flag is stored; a failed check leaves nickFree false, so the
                // credit rule still applies.
                nickFree = num.isFree();

            } else {
                String msg = "检查改名失败\n网络问题";
                ActivityLauncher.showNotice(ProfileEditActivity.this, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 562)
        public void onRecvUpdateNick(boolean succ, String nick, String errMsg) {
            // Reached after changeNick from the nickname dialog. The other fields are submitted
            // only if the nick change succeeded; otherwise the server's error is shown and nothing
            // else is saved.
            setLoadingVisible(false);
            if (succ) {
                submitProfileInfo();
            } else {
                ActivityLauncher.showNotice(ProfileEditActivity.this, errMsg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1284)
        public void onRecvProfileOption(String selectOption, int requestCode) {
            // Only the gender request code is handled, and any non-empty option other than "女"
            // selects male.
            if (requestCode == Constants.ProfileEditType.Gender.Value() && StringUtils.isNotEmpty(selectOption)) {
                if ("女".equals(selectOption)) {
                    genderGroup.check(R.id.radio_female);
                } else {
                    genderGroup.check(R.id.radio_male);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1293)
        public void onRecvSaveCity(ArrayList<String> citys) {
            // Replaces the places list with the one from the places editor and refreshes its text.
            beenLocations = citys;
            updateBeenPlacesText();
        }
    };

    /**
     * Reports a change when any photo edit happened, or when the nick, gender, birthday,
     * signature, hometown, school or places differ from the loaded profile. Without a loaded
     * profile it always returns false.
     */
    private boolean hasUnsavedChanges() {
        if (profileInfo == null) {
            return false;
        }

        String nick = nickText.getText().toString();
        // The nick counts as changed only when it is non-empty, does not end in "..", and differs
        // from the stored nick, the same rule that saveProfile uses.
        if (photosChanged || !(StringUtils.isEmpty(nick) || nick.endsWith("..") || nick.equals(profileInfo.getNick()))) {
            return true;
        }

        int gender = (genderGroup.getCheckedRadioButtonId() == R.id.radio_female) ? 1 : 2;
        if (gender != profileInfo.getGender()) {
            return true;
        }

        // The birthday is compared as parsed milliseconds against the stored value; unparsable
        // text is logged and not counted as a change.
        String birthday = birthdayText.getText().toString();
        if (!StringUtils.isEmpty(birthday)) {
            try {
                Date date = dateFormat.parse(birthday);
                if (date.getTime() != profileInfo.getBirthday()) {
                    return true;
                }
            } catch (ParseException parseException) {
                Logger.error(TAG, "Couldn't parse date, save birthday error: ", parseException);
            }
        }

        String signature = signatureText.getText().toString();
        // Signature, hometown and school are unchanged only if all three are. A signature that is
        // empty, the placeholder, or equal to the stored one counts as unchanged. A hometown or
        // school with no stored counterpart also counts as unchanged, and an empty province, city
        // or school name is not compared. The school time must match exactly.
        boolean hasChanges = !((StringUtils.isEmpty(signature)
                || signature.equals(getResources().getString(R.string.personalized_signature))
                || signature.equals(profileInfo.getSignature()))
                && (hometown == null || profileInfo.getHometown() == null
                        || (StringUtils.isEmpty(hometown.getProvince()) || hometown.getProvince().equals(profileInfo.getHometown().getProvince()))
                        && (StringUtils.isEmpty(hometown.getCity()) || hometown.getCity().equals(profileInfo.getHometown().getCity())))
                && (school == null || profileInfo.getSchool() == null
                        || (StringUtils.isEmpty(school.getName()) || school.getName().equals(profileInfo.getSchool().getName()))
                        && school.getTime() == profileInfo.getSchool().getTime()));

        // Places are compared through their display text: with none stored, any text other than
        // the default prompt counts as a change; otherwise it must equal the stored list joined
        // with two spaces.
        if (!hasChanges) {
            String originCity = joinLocations(profileInfo.getBeenLocations(), true);
            String alterCity = beenPlacesText.getText().toString();
            if (StringUtils.isEmpty(originCity) && !alterCity.equals(getResources().getString(R.string.places_have_bean)) ||
                    !StringUtils.isEmpty(originCity) && !alterCity.equals(originCity)) {
                hasChanges = true;
            }
        }

        return hasChanges;
    }

    /**
     * Two-choice prompt: the left choice discards and finishes, the right choice runs saveProfile,
     * so a nickname change can still lead to the nickname dialog.
     */
    private void showUnsavedDialog() {
        int color = ThemeUtils.getColor(this, R.attr.textColorDialogTitle);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type_secondary, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("温馨提示");
        tvTitle.setTextColor(color);

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText("你的资料已经修改，退出前要保存吗？");

        TextView tvLeftChoice = (TextView) view.findViewById(R.id.tv_left_choice);
        tvLeftChoice.setText("不保存");
        tvLeftChoice.setTextColor(color);

        final Dialog dialog = DialogHelper.showDefaultCustomView(view);
        tvLeftChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

                StatisticsManager.getInstance().trackEvent("click_profile_edit_quit_dialog_not_save");
            }
        });

        TextView tvRightChoice = (TextView) view.findViewById(R.id.tv_right_choice);
        tvRightChoice.setText("保存");
        tvRightChoice.setTextColor(color);
        tvRightChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                saveProfile();

                StatisticsManager.getInstance().trackEvent("click_profile_edit_quit_dialog_save");
            }
        });
    }

    /**
     * The message depends on whether the change is free. The dialog cannot be cancelled, so the
     * user must pick one of its two active choices.
     */
    private void showNickChangeDialog(boolean free, final String nick) {
        String msg = free ? getResources().getString(R.string.dialog_msg_nick_change_free)
                : getResources().getString(R.string.dialog_msg_nick_change_nofree);

        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(mContext);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setLeftChoiceText("不改昵称");
        dialog.setRightChoiceText("改昵称");
        dialog.setLeftChoiceColor(ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
        dialog.setRightChoiceColor(ThemeUtils.getColor(mContext, R.attr.textColorDialogTitle));
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                // Submits without a nickname change; submitProfileInfo never sets a nick, so the
                // old one stays.
                dialog.dismiss();
                updateType = 0;
                submitProfileInfo();

                StatisticsManager.getInstance().trackEvent("click_profile_edit_nickname_dialog_not_modify");
            }

            @Override
            public void onCenterChoice() {

            }

            @Override
            public void onRightChoice() {
                // Shows loading and asks ProfileApi to change the nick. The rest of the profile is
                // submitted only when onRecvUpdateNick reports success.
                dialog.dismiss();
                setLoadingVisible(true);
                updateType = 1;
                ProfileApi.getInstance().changeNick(nick);

                StatisticsManager.getInstance().trackEvent("click_profile_edit_nickname_dialog_modify");
            }
        });
        dialog.showDialog();
    }
}
