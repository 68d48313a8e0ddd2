/*
 * Profile header view that inflates its own layout and shows either a logged-in info block or a
 * login prompt. The constructor picks between them from the ownProfile flag and the login state.
 * bindProfile then fills the block from a ProfileInfo: a photo banner or default image, avatar,
 * nickname, age with a gender icon, level and experience, integral, credits, an honor flag and up
 * to four medals. One shared click listener routes taps by view id to the exchange center, login,
 * photo wall or profile edit. logout returns the view to the login prompt, and the theme hooks
 * style the texts and forward theme changes to the banner.
 */
package com.welvavan.ui.bbs;

import com.skin.theme.ThemeDelegate;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.Medal;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.widget.roundedImageView.RoundedImageView;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.NetImageView;
import com.welvavan.widget.banner.BannerGallery;
import com.welvavan.widget.banner.BannerItem;
import com.welvavan.widget.progressbar.NumProgressBar;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class ProfileHeaderxAnimationLayout extends LinearLayout implements com.skin.theme.ThemeAware {

    /**
     * Avatar image, loaded in bindProfile and faded in by playAnimation.
     */
    private NetImageView avatarView;

    /**
     * Fixed at construction; it selects which block is shown and how the wallpaper and nickname
     * taps behave.
     */
    boolean ownProfile = false;
    private BannerGallery bannerGallery = null;
    private ImageView defaultImage = null;
    private FrameLayout wallpaperContainer = null;
    private PullToRefreshListView listView = null;
    /**
     * Photo list of the last bound profile, replaced on each bindProfile call.
     */
    private List<PhotoInfo> photos;

    /**
     * Only stored and returned here; nothing in this class calls it.
     */
    private ProfileHeaderListener listener;
    private ProfileHeaderxAnimationLayout self;

    /**
     * Each branch returns after its action, so one tap triggers at most one branch.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (R.id.iv_medal0 == resId || R.id.iv_medal1 == resId || R.id.iv_medal2 == resId || R.id.iv_medal3 == resId) {
                ActivityLauncher.openExchangeCenter(context, 1);
                return;
            }
            if (R.id.iv_login_avatar == resId || R.id.tv_login_for_more == resId) {
                openUploadPage();
                return;
            }

            if (R.id.fl_wallpaper == resId) {
                // The tag is the ProfileInfo stored by bindProfile. A null tag, as when
                // bindProfile has not run, falls through to opening the photo wall.
                ProfileInfo info = (ProfileInfo) v.getTag();
                if (ownProfile && info != null && info.getPhotos().isEmpty()) {
                    ActivityLauncher.showToast(getContext(), "该用户还没有上传照片");
                } else {
                    ActivityLauncher.openPhotoWall(getContext());
                }
                return;
            }

            if (R.id.tvNick == resId) {
                ProfileInfo info = (ProfileInfo) v.getTag();
                if (!ownProfile && info != null) {
                    ActivityLauncher.openProfileEdit(getContext());
                }
                if (ownProfile && info != null) {
                    ActivityLauncher.openPhotoWall(getContext());
                }
            }
        }
    };
    /**
     * The constructor's context, used by the medal branch and openUploadPage.
     */
    Context context;

    public ProfileHeaderxAnimationLayout(Context context, boolean ownProfile) {
        super(context);
        this.context = context;
        self = this;
        // Inflating with this layout as the root makes the layout's views children of this view,
        // so the findViewById calls that follow resolve.
        LayoutInflater.from(context).inflate(R.layout.profile_headerx, this);
        this.ownProfile = ownProfile;
        wallpaperContainer = (FrameLayout) findViewById(R.id.fl_wallpaper);
        bannerGallery = (BannerGallery) findViewById(R.id.iv_wallpaper);
        defaultImage = (ImageView) findViewById(R.id.iv_default);
        avatarView = (NetImageView)findViewById(R.id.avatar);

        // The info block shows if this is the own profile or anyone is logged in; otherwise the
        // login prompt shows.
        if (ownProfile || UserManager.getInstance().isLogin()) {
            findViewById(R.id.rl_unlogin).setVisibility(View.GONE);
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.rl_unlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.info).setVisibility(View.GONE);
            NetImageView iv_unlogin = (NetImageView) findViewById(R.id.iv_unlogin);
            if (ActivityLauncher.isIccgameApp()) {
                // In that app the prompt's avatar is replaced with the app icon.
                RoundedImageView civ = (RoundedImageView) findViewById(R.id.iv_login_avatar);
                civ.setImageResource(R.drawable.icc_app_icon);
            }
        }
        // Both the prompt text and its avatar lead to the login screen through openUploadPage.
        findViewById(R.id.tv_login_for_more).setOnClickListener(clickListener);
        findViewById(R.id.iv_login_avatar).setOnClickListener(clickListener);
    }


    /**
     * info must be non-null and must return a non-null photo list, since both are dereferenced at
     * once. Calling this again rebinds every field.
     */
    public void bindProfile(final ProfileInfo info) {

        wallpaperContainer.setTag(info);
        wallpaperContainer.setOnClickListener(clickListener);

        List<BannerItem> bannerItems = new ArrayList<>();
        photos = info.getPhotos();

        // An empty photo list shows the static default image instead of the banner.
        if (photos.isEmpty()) {
            defaultImage.setVisibility(View.VISIBLE);
            bannerGallery.setVisibility(View.GONE);
        } else {
            defaultImage.setVisibility(View.GONE);
            bannerGallery.setVisibility(View.VISIBLE);
            // Adding PhotoInfo elements to a BannerItem list compiles only because PhotoInfo is a
            // BannerItem.
            bannerItems.addAll(info.getPhotos());
            NetImageView imageView = new NetImageView(getContext());
            bannerGallery.setIndicatorVisible(false);
            bannerGallery.getBannerAdapter().setItemView(imageView);
            bannerGallery.getBannerAdapter().setInterval(3000);
            // Data is handed over last, after the item view, interval and indicator are
            // configured.
            bannerGallery.setData(bannerItems);
            bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityLauncher.openPhotoWall(getContext());
                }
            });
        }
        avatarView.setDefaultImage(R.drawable.discover_pic);
        avatarView.loadImage(info.getAvatar());
        EmojiTextView nickView = (EmojiTextView) findViewById(R.id.tvNick);
        // Nickname is shortened through StringUtils.ellipsize with a limit of 8.
        nickView.setText(StringUtils.ellipsize(info.getNick(), 8));
        nickView.setTag(info);
        nickView.setOnClickListener(clickListener);
        TextView sexView = (TextView) findViewById(R.id.sex);
        // The age goes in the "sex" view, and the gender icon is drawn at its left.
        sexView.setText(Integer.toString(info.getAge()));
        Drawable drawable = UserDisplayHelper.getGenderDrawable(getContext(), info.getGender());
        // setCompoundDrawables uses the drawable's current bounds, unlike the intrinsic-bounds
        // variant, so the icon appears only if its bounds are set.
        sexView.setCompoundDrawables(drawable, null, null, null);

        TextView tv_lv = (TextView) findViewById(R.id.tv_level);
        // Example: level 5 shows "LV5".
        tv_lv.setText("LV" + info.getLevel());
        NumProgressBar experience = (NumProgressBar) findViewById(R.id.experience);
        experience.setMax(info.getNextExp());
        experience.setProgress(info.getExp());
        ((TextView) findViewById(R.id.tv_integral)).setText(" " + String.valueOf(info.getIntegral()));
        ((TextView) findViewById(R.id.tv_credits)).setText(" " + String.valueOf(info.getCredits()));
        bindHonor(this, info);

        // A header built while logged out switches to the info block once a login exists; it is
        // never switched back here.
        if (UserManager.getInstance().isLogin()) {
            findViewById(R.id.rl_unlogin).setVisibility(View.GONE);
            findViewById(R.id.info).setVisibility(View.VISIBLE);
        }

        if (!ownProfile) {
            findViewById(R.id.iv_nickname_change).setVisibility(VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindHonor (View view, ProfileInfo info) {

        View honorLayout = view.findViewById(R.id.ly_honor);
        View honorflag = view.findViewById(R.id.honor_flag);
        // An identity color of 0 means no honor flag. The flag's background must be a
        // GradientDrawable.
        if (info.getIdentityColor() != 0) {
            ((GradientDrawable) honorflag.getBackground()).setColor(info.getIdentityColor());
            TextView tvHonor = (TextView) view.findViewById(R.id.tv_honor);
            tvHonor.setText(info.getIdentityTitle());
            tvHonor.setTextColor(getResources().getColor(R.color.white));
            honorflag.setVisibility(View.VISIBLE);
            honorLayout.setVisibility(View.VISIBLE);
        }else {
            honorflag.setVisibility(View.GONE);
        }
        // A null or empty medal list returns early, leaving the medal views and the honor layout
        // as they were.
        if (info.getMedalList() == null || info.getMedalList().size() <= 0) {
            return;
        }
        // All four slots are hidden first, so a shorter list than last time leaves no stale
        // medals.
        NetImageView iv_medal0 = (NetImageView) view.findViewById(R.id.iv_medal0);
        iv_medal0.setVisibility(View.GONE);
        NetImageView iv_medal1 = (NetImageView) view.findViewById(R.id.iv_medal1);
        iv_medal1.setVisibility(View.GONE);
        NetImageView iv_medal2 = (NetImageView) view.findViewById(R.id.iv_medal2);
        iv_medal2.setVisibility(View.GONE);
        NetImageView iv_medal3 = (NetImageView) view.findViewById(R.id.iv_medal3);
        iv_medal3.setVisibility(View.GONE);

        // Example: two medals show slots 0 and 1 and keep 2 and 3 gone. Entries past index 3 match
        // no case and are ignored. Each entry must be a Medal or the cast fails.
        for (int i = 0; i < info.getMedalList().size();i++) {
            switch (i) {
                case 0:
                    iv_medal0.setVisibility(View.VISIBLE);
                    iv_medal0.loadImage(((Medal) info.getMedalList().get(i)).getUrl());
                    break;
                case 1:
                    iv_medal1.setVisibility(View.VISIBLE);
                    iv_medal1.loadImage(((Medal) info.getMedalList().get(i)).getUrl());
                    break;
                case 2:
                    iv_medal2.setVisibility(View.VISIBLE);
                    iv_medal2.loadImage(((Medal) info.getMedalList().get(i)).getUrl());
                    break;
                case 3:
                    iv_medal3.setVisibility(View.VISIBLE);
                    iv_medal3.loadImage(((Medal) info.getMedalList().get(i)).getUrl());
                    break;
            }
        }

        iv_medal0.setOnClickListener(clickListener);
        iv_medal1.setOnClickListener(clickListener);
        iv_medal2.setOnClickListener(clickListener);
        iv_medal3.setOnClickListener(clickListener);

        // The honor layout shows when there are medals, and also when an honor flag was shown
        // above.
        honorLayout.setVisibility(View.VISIBLE);
    }
    /** Fades the avatar in again, e.g. when the profile tab is selected. */
    public void playAnimation() {
        // Alpha is reset to 0 first so the fade always starts from invisible; the duration is 300
        // ms.
        avatarView.setAlpha(0f);
        avatarView.animate().alpha(1f).setDuration(300).start();
    }

    public void logout() {
        // Only visibility and banner data are reset. Avatar, nickname and counters keep their old
        // values until the next bindProfile.
        findViewById(R.id.rl_unlogin).setVisibility(View.VISIBLE);
        findViewById(R.id.info).setVisibility(View.GONE);
        defaultImage.setVisibility(View.VISIBLE);
        bannerGallery.setVisibility(View.GONE);
        bannerGallery.setData(null);
    }

    public ProfileHeaderListener getListener() {
        return listener;
    }

    public void setListener(ProfileHeaderListener listener) {
        this.listener = listener;
    }

    public void openUploadPage() {
        if (MiuiUtils.getMiuiVersion() != Constants.MiVer.nomi && HTApplication.getMarketId().equals(
                "tool_xiaomi")) {
            ActivityLauncher.startLogin(context);
        } else {
            ActivityLauncher.startLogin(getContext());
        }
    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        // Registers themed attributes: brightness for the default image and avatar, the logged-out
        // avatar drawable, and the inverse primary text color for the nickname, age, integral,
        // credits and level texts. It returns the same builder so calls can chain.
        builder.brightness(defaultImage, R.attr.valBrightness)
                .imageDrawable(R.id.iv_login_avatar, R.attr.drawableProfileAvatarUnLogin)
                .textColor(R.id.tv_login_for_more, android.R.attr.textColorPrimaryInverse)
                .brightness(avatarView, R.attr.valBrightness)
                .textColor(R.id.tvNick, android.R.attr.textColorPrimaryInverse)
                .textColor(R.id.sex, android.R.attr.textColorPrimaryInverse)
                .textColor(R.id.tv_integral, android.R.attr.textColorPrimaryInverse)
                .textColor(R.id.tv_credits, android.R.attr.textColorPrimaryInverse)
                .textColor(R.id.tv_level, android.R.attr.textColorPrimaryInverse);

        return builder;
    }

    @Override
    public void onThemeChanged() {
        // The banner's pages have no builder entries above, so the theme change is forwarded to
        // the banner itself.
        bannerGallery.onThemeChanged();
    }
}
