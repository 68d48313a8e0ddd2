/*
 * Builds the header of a user profile screen as a two-child switcher: child 0 is the logged-out
 * layout and child 1 is the logged-in layout, with both inflated once in init. setProfileInfo or
 * setUserBaseInfo fills the logged-in views, and the profile's model picks a banner, a slice or a
 * translucent wallpaper. The translucent flag is state shared by several methods: it sets the
 * wallpaper height, the cover's minimum height and the theme colours, and each change runs through
 * setTranslucent so that applyThemeColors runs again. A one-shot global layout listener measures
 * the info area after layout so the cover height can use real sizes.
 */
package com.welvavan.ui.bbs;

import com.skin.theme.ThemeDelegate;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.welvavan.bbs.R;
import com.welvavan.data.Medal;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.ActivityLauncher;
import com.welvavan.ui.profile.ProfileScoreActivity;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.NetImageView;
import com.welvavan.widget.RoundedNetImageView;
import com.welvavan.widget.SliceWallpaper;
import com.welvavan.widget.arcprogressbar.ArcProgressBar;
import com.welvavan.widget.banner.BannerGallery;
import com.welvavan.widget.banner.BannerItem;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

// 用户个人资料页的头部
public class ProfileHeaderLayout extends ViewSwitcher implements ThemeAware {

    /**
     * True when the header shows another user's profile; must be set before init runs, because
     * init uses it to show or hide the follow and complaint controls.
     */
    private boolean isOther = false;
    /**
     * Only set through setTranslucent, so every change also re-applies heights and colours.
     */
    private boolean translucent = false;

    private ImageView complaintIcon; //举报按钮
    private CheckedTextView followButton;//关注取注的按钮
    private ImageView coverView;
    private RoundedNetImageView avatarView;
    private ArcProgressBar expProgressBar;
    private TextView expText;
    private EmojiTextView nickText;
    private TextView levelText;
    private TextView genderText;
    private TextView identityTitleText;
    private TextView integralTitleText;
    private TextView huluText;
    private List<NetworkImageView> medalViews;
    private NetworkImageView notLoginWallpaper;

    private ViewAnimator wallpaperSwitcher;
    private View notLoginTextButton;
    private View notLoginIconButton;
    private View notLoginSplit;
    private View loggedInSplit;

    private NetworkImageView wallpaperImage;
    private ImageView headerIconImage;
    private BannerGallery bannerGallery;
    private SliceWallpaper sliceWallpaper;
    private View wallpaperEmpty;

    /**
     * Height for child 1 while translucent; it starts equal to the profile_header_height dimension
     * and setWallpaperHeight can override it.
     */
    private int translucentHeaderHeight;
    /**
     * Height for child 1 while not translucent; set only once, in init.
     */
    private int headerHeight;
    /**
     * Stays 0 until the global layout listener or updateCoverMinHeight reads a real height;
     * restoreLayoutListener checks for this 0.
     */
    private int profileInfoHeight;//个人信息区域的高度
    private ProfileInfo profileInfo;
    private boolean fromHome;

    /**
     * Runs after a layout pass, when getHeight returns a real value. It reads the info area
     * height, resizes the cover, then removes itself, so it runs once per registration.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            profileInfoHeight = findViewById(R.id.rl_profile_info).getHeight();
            updateCoverMinHeight();
            removeLayoutListener();
        }
    };

    /**
     * Shared by the login buttons, the wallpaper views, the avatar, the score texts and the
     * medals, and dispatches on view id. The wallpaper and avatar branches act only on the user's
     * own loaded profile. The hulu and integral branches open the same score screen with different
     * flags.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_login || id == R.id.iv_login) {
                ActivityLauncher.startLogin(getContext());
            } else if (id == R.id.wallpaper_empty || id == R.id.iv_wallpaper_default) {
                if (profileInfo != null && !isOther) {
                    ActivityLauncher.openSpaceRecommend(getContext(), profileInfo);
                }
            } else if (id == R.id.avatar) {
                if (!isOther && profileInfo != null) {
                    ActivityLauncher.openProfileEdit(getContext());
                }
            } else if (id == R.id.profile_hulu) {
                ActivityLauncher.openProfileScore(getContext(), profileInfo, ProfileScoreActivity.FLAG_HULU);
            } else if (id == R.id.profile_integral_title) {
                ActivityLauncher.openProfileScore(getContext(), profileInfo, ProfileScoreActivity.FLAG_INTEGRAL);
            } else if (R.id.iv_medal1 == id || R.id.iv_medal2 == id || R.id.iv_medal3 == id ||
                    R.id.iv_medal4 == id || R.id.iv_medal5 == id || R.id.iv_medal6 == id) {
                // Every medal opens the same exchange centre with the fixed argument 1, whichever
                // medal was tapped.
                ActivityLauncher.openExchangeCenter(getContext(), 1);
            }
        }
    };

    /**
     * isOther is assigned before init because init reads it. fromHome is assigned after init
     * returns.
     */
    public ProfileHeaderLayout(Context context, AttributeSet attrs, boolean other,
                               boolean fromHome) {
        super(context, attrs);
        this.isOther = other;
        init(context);
        this.fromHome = fromHome;
    }

    public ProfileHeaderLayout(Context context, boolean other, boolean fromHome) {
        this(context, null, other, fromHome);
    }

    /**
     * Inflates both layouts with attachToRoot false and adds them in order, so that index 0 is the
     * logged-out layout and index 1 is the logged-in layout, matching updateDisplayedChild and
     * updateWallpaperHeight. The wallpaper container is found only after addView, since
     * findViewById searches this view's children.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View notLoginLayout = layoutInflater.inflate(R.layout.include_profile_header_not_login, this, false);
        View loggedInLayout = layoutInflater.inflate(R.layout.include_profile_header_logined, this, false);
        addView(notLoginLayout);
        addView(loggedInLayout);
        // Registered here because the info area has no height until the first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        notLoginWallpaper = (NetworkImageView) notLoginLayout.findViewById(R.id.iv_wallpaper_not_login);
        wallpaperSwitcher = (ViewAnimator) findViewById(R.id.container_wallpaper);
        // The wallpaper switcher's children are taken by position: 0 is the network image, 1 is
        // the banner, 2 is the slice wallpaper and 3 is the empty view. showByModel,
        // applyThemeColors and startAnimation rely on this order.
        wallpaperImage = (NetworkImageView) wallpaperSwitcher.getChildAt(0);
        wallpaperImage.setOnClickListener(clickListener);
        bannerGallery = (BannerGallery) wallpaperSwitcher.getChildAt(1);
        bannerGallery.setIndicatorVisible(false);
        NetImageView img = new NetImageView(getContext());
        bannerGallery.getBannerAdapter().setItemView(img);
        // The banner adapter gets one NetImageView as its item view and an interval of 3000.
        bannerGallery.getBannerAdapter().setInterval(3000);
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reduced modulo the photo count, so with 3 photos a position of 7
                // maps to photo index 1.
                int i = position % profileInfo.getPhotos().size();
                openPhotoViewer(i);
            }
        });

        sliceWallpaper = (SliceWallpaper) wallpaperSwitcher.getChildAt(2);
        sliceWallpaper.setOnImageClickListener(new SliceWallpaper.OnImageClickListener() {
            @Override
            public void onImageClick(int position, List<String> strings) {
                openPhotoViewer(position);
            }
        });

        wallpaperEmpty = wallpaperSwitcher.getChildAt(3);
        wallpaperEmpty.setOnClickListener(clickListener);

        notLoginTextButton = notLoginLayout.findViewById(R.id.tv_login);
        notLoginIconButton = notLoginLayout.findViewById(R.id.iv_login);
        notLoginTextButton.setOnClickListener(clickListener);
        notLoginIconButton.setOnClickListener(clickListener);
        notLoginSplit = notLoginLayout.findViewById(R.id.split_header);
        loggedInSplit = loggedInLayout.findViewById(R.id.split_header);

        avatarView = (RoundedNetImageView) loggedInLayout.findViewById(R.id.avatar);
        expProgressBar = (ArcProgressBar) loggedInLayout.findViewById(R.id.progress_lv);
        expText = (TextView) loggedInLayout.findViewById(R.id.profile_exp);
        levelText = (TextView) loggedInLayout.findViewById(R.id.tv_lv);
        nickText = (EmojiTextView) loggedInLayout.findViewById(R.id.profile_nick);
        genderText = (TextView) loggedInLayout.findViewById(R.id.profile_gender);
        identityTitleText = (TextView) loggedInLayout.findViewById(R.id.profile_title);
        integralTitleText = (TextView) loggedInLayout.findViewById(R.id.profile_integral_title);
        huluText = (TextView) loggedInLayout.findViewById(R.id.profile_hulu);
        coverView = (ImageView) loggedInLayout.findViewById(R.id.iv_cover);

        medalViews = new ArrayList<>();
        medalViews.add((NetworkImageView) loggedInLayout.findViewById(R.id.iv_medal1));
        medalViews.add((NetworkImageView) loggedInLayout.findViewById(R.id.iv_medal2));
        medalViews.add((NetworkImageView) loggedInLayout.findViewById(R.id.iv_medal3));
        medalViews.add((NetworkImageView) loggedInLayout.findViewById(R.id.iv_medal4));
        medalViews.add((NetworkImageView) loggedInLayout.findViewById(R.id.iv_medal5));
        medalViews.add((NetworkImageView) loggedInLayout.findViewById(R.id.iv_medal6));

        followButton = (CheckedTextView) loggedInLayout.findViewById(R.id.tv_follow);
        complaintIcon = (ImageView) loggedInLayout.findViewById(R.id.iv_complaint);
        // The follow and complaint controls only appear when viewing another user.
        if (isOther) {
            followButton.setVisibility(VISIBLE);
            complaintIcon.setVisibility(VISIBLE);
        } else {
            followButton.setVisibility(GONE);
            complaintIcon.setVisibility(GONE);
        }

        avatarView.setOnClickListener(clickListener);
        huluText.setOnClickListener(clickListener);
        integralTitleText.setOnClickListener(clickListener);

        // The default avatar depends on the app variant. setProfileInfo later replaces it with the
        // normal placeholder.
        if (ActivityLauncher.isHuatiApp()) {
            avatarView.setDefaultImage(R.drawable.floor_app_icon);
        } else {
            avatarView.setDefaultImage(R.drawable.tool_app_icon);
        }

        // Both heights must be set before applyThemeColors, because updateWallpaperHeight reads
        // them.
        headerHeight = translucentHeaderHeight = getResources().getDimensionPixelOffset(R.dimen
                .profile_header_height);
        updateDisplayedChild();
        applyThemeColors();
    }

    /**
     * Also called from the listener itself, so the layout callback fires only once per
     * registration.
     */
    public void removeLayoutListener() {
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    /**
     * For another user, every photo URL is collected and the viewer opens at index i. For the
     * user's own profile, any photo tap goes to the space recommendation screen instead.
     */
    private void openPhotoViewer(int i) {
        if (isOther) {
            ArrayList<String> urls = new ArrayList<String>();
            for (PhotoInfo info : profileInfo.getPhotos()) {
                urls.add(info.url);
            }
            ActivityLauncher.openPhotoViewer(getContext(), urls, i, null);
        } else {
            ActivityLauncher.openSpaceRecommend(getContext(), profileInfo);
        }
    }

    /**
     * Does nothing when the value is unchanged, so calling it again with the same value is cheap.
     */
    private void setTranslucent(boolean translucent) {
        if (this.translucent != translucent) {
            this.translucent = translucent;
            applyThemeColors();
        }
    }

    /**
     * Sets the layout sizes first, then the colours. While translucent it forces the empty
     * wallpaper child (index 3). The colours of the cover, the two experience arcs and both split
     * lines come from translucent or normal theme attributes, but the current-progress arc colour
     * is the same in both modes.
     */
    private void applyThemeColors() {
        updateWallpaperHeight();
        updateCoverMinHeight();
        if (translucent) {
            wallpaperSwitcher.setDisplayedChild(3);
        }

        coverView.setBackgroundColor(ThemeUtils.getColor(getContext(), translucent ?
                R.attr.backgroundProfileHeaderTranslucent : R.attr.backgroundProfileHeader));
        expProgressBar.setBackgroundArcColor(ThemeUtils.getColor(getContext(), translucent ? R.attr
                .backgroundColorProfileExpTranslucent : R.attr.backgroundColorProfileExp));
        expProgressBar.setNextArcColor(ThemeUtils.getColor(getContext(), translucent ? R.attr
                .backgroundColorProfileExpNextTranslucent : R.attr.backgroundColorProfileExpNext));
        expProgressBar.setCurrentArcColor(ThemeUtils.getColor(getContext(), R.attr.backgroundColorProfileExpNow));
        int splitColor = ThemeUtils.getColor(getContext(), translucent ? R.attr.splitColorProfileTranslucent
                : R.attr.splitColor);
        notLoginSplit.setBackgroundColor(splitColor);
        loggedInSplit.setBackgroundColor(splitColor);
    }

    /**
     * Resizes child 1, the logged-in layout, by replacing its layout params with full width and
     * the height for the current mode. Any other params it had are dropped.
     */
    private void updateWallpaperHeight() {
        int height = translucent ? translucentHeaderHeight : headerHeight;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, height);
        getChildAt(1).setLayoutParams(layoutParams);
    }

    /**
     * In translucent mode the cover stops 4dp above the nickname's bottom; otherwise it reaches
     * 4dp past the nickname's top. For example, with an info area of 300px, a nickname top of 100,
     * a bottom of 140 and 4dp equal to 8px, the minimum height is 300-140-8=152 when translucent
     * and 300-100+8=208 otherwise. Before the first layout, all of these sizes read as 0.
     */
    private void updateCoverMinHeight() {
        profileInfoHeight = findViewById(R.id.rl_profile_info).getHeight();
        int px4 = DensityUtils.dipToPx(getContext(), 4);
        if (translucent) {
            coverView.setMinimumHeight(profileInfoHeight - nickText.getBottom() - px4);
        } else {
            coverView.setMinimumHeight(profileInfoHeight - nickText.getTop() + px4);
        }
    }

    /**
     * The logged-out layout shows only for the user's own profile when nobody is logged in.
     * Another user's profile always shows the logged-in layout.
     */
    public void updateDisplayedChild() {
        if (!isOther && !UserManager.getInstance().isLogin()) {
            setDisplayedChild(0);
        } else {
            setDisplayedChild(1);
        }
    }

    /**
     * Fills the avatar, nickname, age, gender, level, identity tag and hulu count from basic user
     * data. It does not store profileInfo, so clicks that need profileInfo still do nothing after
     * this call. A null user leaves every view unchanged.
     */
    public void setUserBaseInfo(UserBaseInfo user) {
        if (user != null) {
            avatarView.loadImage(user.getAvatar());
            // Passes 8 as the limit to FormatUtils.ellipsize.
            nickText.setText(FormatUtils.ellipsize(user.getNick(), 8));
            genderText.setText(String.valueOf(user.getAge()));
            genderText.setTextColor(UserDisplayHelper.getGenderColor(getContext(), user.getGender()));
            genderText.setCompoundDrawablesWithIntrinsicBounds(UserDisplayHelper.getGenderDrawable(getContext(), user.getGender()),
                    null, null, null);
            levelText.setText(getContext().getResources().getString(R.string.profile_level, user
                    .getLevel()));
            // An empty identity title hides the tag. Otherwise the tag gets a rounded background
            // in the identity colour, built with the size argument 2, and its padding is kept.
            if (StringUtils.isEmpty(user.getIdentityTitle())) {
                identityTitleText.setVisibility(View.GONE);
            } else {
                int identityTitleSize = 2;
                identityTitleText.setVisibility(View.VISIBLE);
                identityTitleText.setText(user.getIdentityTitle());
                Drawable identityBackground = DrawableUtils.createRoundedDrawable(getContext(), user.getIdentityColor(), identityTitleSize);
                DrawableUtils.setBackgroundKeepPadding(identityTitleText, identityBackground);
            }
            huluText.setText(getResources().getString(R.string.format_hulu_count, user.getCredits()));
        }
    }

    /**
     * Null input is ignored. The wallpaper mode is chosen before the fields are stored. The steps
     * at the end re-run medals, the displayed child, the wallpaper height and the cover height,
     * because the new texts can change the layout.
     */
    public void setProfileInfo(ProfileInfo profileInfo) {
        if (profileInfo != null) {
            showByModel(profileInfo);
            this.profileInfo = profileInfo;
            avatarView.setDefaultImage(R.drawable.place_holder_normal);
            avatarView.loadImage(profileInfo.getAvatar());
            // The maximum is set before the current value, so the arc fills as exp out of nextExp.
            expProgressBar.setMaxValue(profileInfo.getNextExp());
            expProgressBar.setCurrentValue(profileInfo.getExp());
            expText.setText(getResources().getString(R.string.profile_exp, profileInfo.getExp(),
                    profileInfo.getNextExp()));
            levelText.setText(getContext().getResources().getString(R.string.profile_level, profileInfo
                    .getLevel()));
            nickText.setText(FormatUtils.ellipsize(profileInfo.getNick(), 8));
            // The nickname takes the space colour only in model 2 with a space present; any other
            // case uses the theme's secondary text colour.
            if (this.profileInfo.model == 2 && this.profileInfo.space
                    != null) {
                nickText.setTextColor(parseColorOrDefault(this.profileInfo.space.color));
            } else {
                nickText.setTextColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorSecondary));
            }
            genderText.setText(String.valueOf(profileInfo.getAge()));
            genderText.setTextColor(UserDisplayHelper.getGenderColor(getContext(), profileInfo.getGender()));
            genderText.setCompoundDrawablesWithIntrinsicBounds(UserDisplayHelper.getGenderDrawable(getContext(), profileInfo
                            .getGender()),
                    null, null, null);

            String nick;
            // With no integral nickname, the integral count is shown, clamped at zero, so -5 is
            // shown as "0".
            if (StringUtils.isEmpty(this.profileInfo.integralNick)) {
                long amount = profileInfo.getIntegral();
                if (amount < 0) {
                    amount = 0;
                }
                nick = String.valueOf(amount);
            } else {
                nick = this.profileInfo.integralNick;
            }
            if (StringUtils.isEmpty(profileInfo.getIdentityTitle())) {
                identityTitleText.setVisibility(View.GONE);
            } else {
                int identityTitleSize = 2;
                identityTitleText.setVisibility(View.VISIBLE);
                identityTitleText.setText(profileInfo.getIdentityTitle());
                Drawable identityBackground = DrawableUtils.createRoundedDrawable(getContext(), profileInfo.getIdentityColor(),
                        identityTitleSize);
                DrawableUtils.setBackgroundKeepPadding(identityTitleText, identityBackground);
            }

            integralTitleText.setText(nick);
            huluText.setText(getResources().getString(R.string.format_hulu_count, profileInfo
                    .getCredits()));

            updateMedals();
            updateDisplayedChild();
            updateWallpaperHeight();
            updateCoverMinHeight();
        }
    }

    /**
     * Any exception thrown by Color.parseColor, for example on an unparseable string, falls back
     * to the theme's secondary text colour.
     */
    private int parseColorOrDefault(String colorStr) {
        int color;
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception e) {
            color = ThemeUtils.getColor(getContext(), android.R.attr.textColorSecondary);
        }
        return color;
    }

    /**
     * Model 0 shows the banner and model 1 the slice wallpaper. Model 2 turns translucent only if
     * a space is present. Any other model leaves the wallpaper as it was.
     */
    private void showByModel(ProfileInfo profileInfo) {
        if (profileInfo != null) {
            switch (profileInfo.model) {
                case 0:
                    showBannerWallpaper(profileInfo);
                    break;
                case 1:
                    showSliceWallpaper(profileInfo);
                    break;
                case 2:
                    if (profileInfo.space != null) {
                        setTranslucent(true);
                    }
                    break;
            }
        }
    }

    public boolean isTranslucent() {
        return translucent;
    }

    /**
     * Shows wallpaper child 0 and leaves translucent mode.
     */
    private void showEmptyWallpaper() {
        wallpaperSwitcher.setDisplayedChild(0);
        setTranslucent(false);
    }

    /**
     * The slice wallpaper needs at least 3 photos. With 2 or fewer it falls back to the banner,
     * which in turn falls back to the empty wallpaper when there are no photos.
     */
    private void showSliceWallpaper(ProfileInfo info) {
        if (info == null || info.getPhotos() == null || info.getPhotos().size() <= 2) {
            showBannerWallpaper(info);
        } else {
            setTranslucent(false);
            wallpaperSwitcher.setDisplayedChild(2);
            List<PhotoInfo> photoInfoList = info.getPhotos();
            List<String> urls = new ArrayList<>();
            for (PhotoInfo photoInfo : photoInfoList) {
                urls.add(photoInfo.url);
            }
            sliceWallpaper.setImages(urls, false);
            sliceWallpaper.startAnimation();
        }
    }

    /**
     * An empty or null photo list shows the empty wallpaper. Otherwise the photos are copied into
     * a BannerItem list, which requires PhotoInfo to be a BannerItem, and handed to the banner.
     */
    public void showBannerWallpaper(ProfileInfo info) {
        if (info == null || StringUtils.isEmptyList(info.getPhotos())) {
            showEmptyWallpaper();
        } else {
            setTranslucent(false);
            List<BannerItem> bannerInfo = new ArrayList<>();
            wallpaperSwitcher.setDisplayedChild(1);
            bannerInfo.addAll(info.getPhotos());
            bannerGallery.setData(bannerInfo);
        }
    }

    /**
     * Fills the six medal slots in order and hides the rest with INVISIBLE, so each slot keeps its
     * space. For example, 4 medals show slots 0 to 3 and hide slots 4 and 5, and 9 medals show
     * only the first 6. The click listener is attached only to visible slots.
     */
    private void updateMedals() {
        if (profileInfo == null || StringUtils.isEmptyList(profileInfo.getMedalList())) {
            for (int i = 0; i < medalViews.size(); i++) {
                NetworkImageView imageView = medalViews.get(i);
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            List<Medal> medals = profileInfo.getMedalList();
            for (int i = 0; i < medalViews.size(); i++) {
                NetworkImageView imageView = medalViews.get(i);
                if (i < medals.size()) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageUrl(medals.get(i).getUrl(), HttpConfig.getInstance()
                            .getImageLoader());
                    imageView.setOnClickListener(clickListener);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shows the logged-out layout and clears the stored profile, so the click handlers that check
     * profileInfo stop acting. Leaving translucent mode also restores the normal height and
     * colours.
     */
    public void logout() {
        setDisplayedChild(0);
        profileInfo = null;
        setTranslucent(false);
    }

    /**
     * Changes only the translucent height. While not translucent, the call re-applies the
     * unchanged normal height.
     */
    public void setWallpaperHeight(int wallpaperHeight) {
        this.translucentHeaderHeight = wallpaperHeight;
        updateWallpaperHeight();
    }

    /**
     * Restarts the slice animation only when the slice child is showing and the header is not
     * translucent.
     */
    public void startAnimation() {
        if (wallpaperSwitcher.getDisplayedChild() == 2 && !translucent) {
            sliceWallpaper.startAnimation();
        }
    }

    public void stopSliceAnimation() {
        sliceWallpaper.stopRotation();
    }

    /**
     * Registers views, by reference or by id, with the theme attributes they take so the theme
     * system can restyle them. The follow button is registered with several text, background and
     * drawable attributes for its different states.
     */
    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        builder.brightness(wallpaperImage, R.attr.valBrightness)
                .brightness(R.id.iv_login, R.attr.valBrightness)
                .brightness(R.id.iv_slice_1, R.attr.valBrightness)
                .brightness(R.id.iv_slice_2, R.attr.valBrightness)
                .brightness(R.id.iv_slice_3, R.attr.valBrightness)
                .brightness(notLoginWallpaper, R.attr.valBrightness)
                .brightness(complaintIcon, R.attr.valBrightness)
                .brightness(avatarView, R.attr.valBrightness)
                .textColor(levelText, android.R.attr.textColorPrimaryInverse)
                .backgroundDrawable(levelText, R.attr.backgroundProfileButtonLv)
                .textColor(identityTitleText, android.R.attr.textColorPrimaryInverse)
                .textColor(integralTitleText, R.attr.textColorProfileTitle)
                .compoundDrawable(integralTitleText, R.attr.drawableProfileTitle, 1)
                .textColor(huluText, R.attr.textColorProfileHulu)
                .compoundDrawable(huluText, R.attr.drawableProfileHulu, 1)
                .textColor(followButton, R.attr.attention_text_color_type_1)
                .textColor(followButton, R.attr.attention_text_color_type_2)
                .backgroundDrawable(followButton, R.attr.bg_attention_fans_type_1)
                .backgroundDrawable(followButton, R.attr.bg_attention_fans_type_2)
                .compoundDrawable(followButton, R.attr.space_ic_follow, 1)
                .compoundDrawable(followButton, R.attr.space_ic_followed, 1)
                .compoundDrawable(followButton, R.attr.space_ic_mutual_follow, 1)
                .backgroundDrawable(expText, R.attr.backgroundProfileExp)
                .brightness(R.id.iv_medal1, R.attr.valBrightness)
                .brightness(R.id.iv_medal2, R.attr.valBrightness)
                .brightness(R.id.iv_medal3, R.attr.valBrightness)
                .brightness(R.id.iv_medal4, R.attr.valBrightness)
                .brightness(R.id.iv_triangle_exp, R.attr.valBrightness);

        return builder;
    }

    /**
     * Re-applies the colours that depend on translucency, and the gender colour and icon, which
     * are not in buildTheme. The banner is then told to refresh as well.
     */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
        if (profileInfo != null) {
            genderText.setTextColor(UserDisplayHelper.getGenderColor(getContext(), profileInfo.getGender()));
            genderText.setCompoundDrawablesWithIntrinsicBounds(UserDisplayHelper.getGenderDrawable(getContext(), profileInfo
                            .getGender()),
                    null, null, null);
        }
        bannerGallery.onThemeChanged();
    }

    /**
     * When disabled, the listeners are removed from both login buttons, but only the text button
     * is hidden; the icon button stays visible.
     */
    public void setLoginClickable(boolean login) {
        if (login) {
            notLoginTextButton.setOnClickListener(clickListener);
            notLoginIconButton.setOnClickListener(clickListener);
            notLoginTextButton.setVisibility(View.VISIBLE);
        } else {
            notLoginTextButton.setOnClickListener(null);
            notLoginIconButton.setOnClickListener(null);
            notLoginTextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-registers the layout listener only while no height has been measured yet, so a header
     * that has already been measured is not measured again.
     */
    public void restoreLayoutListener() {
        if (profileInfoHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }
}
