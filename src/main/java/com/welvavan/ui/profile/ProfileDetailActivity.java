/*
 * Shows a user's profile page: the intent supplies the user id, an optional preloaded ProfileInfo
 * and a flag saying whether the page belongs to another user, and bindProfile paints every section
 * from the current profileInfo. bindProfile runs again each time callbackHandler receives a fresh
 * profile from ProfileApi; the handler is registered in onCreate and removed in onDestroy. Follow
 * state comes from two request objects whose results return through onSuccess and onError, which
 * dispatch on request type. The page switches between a custom and a recommend layout model, and
 * the header height of that model drives the title-bar fade on scroll. For another user it also
 * offers follow, blacklist and report actions through menus and dialogs.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.Medal;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.data.profile.edit.School;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.profile.FollowRequest;
import com.welvavan.http.profile.FollowCheckRequest;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.image.drawee.controller.BaseControllerListener;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.PhotoWallGridView;
import com.welvavan.widget.ZoomScrollView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.profile.TagBottomView;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the tabs, header and follow controls wired in findViews, and as
 * the callback target of both follow requests, whose results reach onSuccess and onError.
 */
public class ProfileDetailActivity extends HTBaseLoadingActivity implements View.OnClickListener
{
    /**
     * Tag passed to the ProfileApi profile and report calls. onRecvProfileInfo and onCompliant
     * ignore any event that carries a different tag. The value is shared by every instance of this
     * page, so a tag match alone does not show that an event belongs to this instance.
     */
    private final static String TAG = "ProfileDetailActivity";

    /**
     * Compared against profileInfo.model. A model matching neither value gets no style change and
     * no background load.
     */
    public final static int MODEL_CUSTOM = 0;//自定义
    public final static int MODEL_RECOMMEND = 1;//推荐

    /**
     * Intent extra keys read in onCreate. A missing user id reads as 0, and a missing is-other
     * flag reads as false, which gives the own-profile layout.
     */
    public final static String EXTRA_USER_ID = "USER_ID";
    public final static String EXTRA_PROFILE_INFO = "PROFILE_INFO";
    public final static String EXTRA_PROFILE_IS_OTHER = "PROFILE_IS_OTHER";


    /**
     * Container whose top margin setHeaderHeight sets to minus the title bar height, so the header
     * area extends up under the title bar.
     */
    private ViewGroup childPage;

    //另一种背景图
    private PipelineView ivSpaceBackground;

    private TextView tvTopicCount;
    private TextView tvGameCommentCount;
    private TextView tvCommentCount;
    private TextView tvFavoriteCount;

    private EmojiTextView tvSign;
    private TextView tvHometown;

    private TextView tvSchool;

    private TagBottomView bottomTags;

    private TextView tvFollower;
    private TextView tvFollowing;

    private TextView tvHomeLocation;
    private TextView tvTime;

    private TextView tvLevel;
    private TextView tvGender;

    private TextView tvIdentityTitle;
    private TextView tvIntegralTitle;

    private TextView tvHulu;

    private LinearLayout llIntegral;
    private LinearLayout llHulu;

    private EmojiTextView tvNick;
    private PaintView pvAvatar;

    /**
     * Id taken from the intent. It is the id sent to ProfileApi and to both follow requests, and
     * incoming profile events for any other id are dropped.
     */
    private long userId;

    private PipelineView ivPhotoWallBg;

    private LinearLayout llOtherFollow;

    private View bottomSplit;

    //tab
    private View llFollowing;
    private View llFollower;
    private View llTopic;
    private View llGameComment;
    private View llComment;
    private View llFavorite;

    private TextView tvPhotoTip;
    private TextView tvMedalTip;
    private RelativeLayout rlyMedal;
    private GridViewNotScroll gvMedal;

    private ZoomScrollView scrollView;
    private RelativeLayout rlyZoomContent;
    private RelativeLayout rlyPhoto;
    private RelativeLayout rlyWallpaper;
    private RelativeLayout rlyRootNick;

    private LinearLayout llProfile;

    private RelativeLayout rlyFollow;
    private TextView tvFollow;

    private RelativeLayout rlyMoreAction;

    private PhotoWallGridView photoWallView;

    private View block1;
    private View block2;
    private View block3;
    private View block4;

    private View topicSplit1;
    private View topicSplit2;
    private View topicSplit3;
    private View topicSplit4;

    /**
     * requestUserData gives profileRequest request type 1 and followRequest request type 2, and
     * onSuccess and onError branch on those types. Both requests are configured only on another
     * user's page.
     */
    private FollowCheckRequest profileRequest = new FollowCheckRequest();
    private FollowRequest followRequest = new FollowRequest();
    /**
     * isFollowing flips on every successful type-2 response. followRelation starts at 3, which
     * updateFollowButton renders with the by_followed label until the type-1 check replaces it.
     */
    private boolean isFollowing = false;
    private int followRelation = 3;

    /**
     * Set when the intent already carried a profile, so the first onResume does not request it
     * again. Every later resume, such as returning from the edit screen, refreshes the profile.
     */
    private boolean skipFirstResume;
    private ProfileInfo profileInfo;
    private boolean isOtherUser = true;

    private MenuDialog followMenuDialog;
    private MenuDialog moreMenuDialog;

    private Context mContext;

    //最后一次显示页数
    private int lastPageCount = 0;
    /**
     * Starts at -1, which matches neither model, so the first applyModelStyle call always applies
     * a style.
     */
    private int mModel = -1;

    /**
     * Tag unique to this instance, built from toString(). It is sent with the blacklist calls, so
     * only this page reacts to their results.
     */
    private final String tagName = toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);

        // Registered before any ProfileApi request goes out from onResume or onRetry, so the
        // results can reach callbackHandler.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        mContext = this;

        // The extras are read only when an intent exists. Without one, userId stays 0 and
        // isOtherUser keeps its field default of true.
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra(EXTRA_USER_ID, 0);
            profileInfo = (ProfileInfo) intent.getParcelableExtra(EXTRA_PROFILE_INFO);
            isOtherUser = intent.getBooleanExtra(EXTRA_PROFILE_IS_OTHER, false);
        }

        // With a preloaded profile the page binds at once and skips the first network fetch.
        // Otherwise the loading state stays up until the first matching profile event arrives.
        if (profileInfo != null) {
            skipFirstResume = true;
        } else {
            showLoading();
        }

        // The follow check is sent only for another user. On the own profile neither follow
        // request is ever configured.
        if (isOtherUser) {
            //查询关注状态
            requestUserData();
        }

        // initTitleBar hides bodyView and shows the edit button based on isOtherUser. findViews
        // must run before bindProfile because bindProfile writes to the views. bindProfile does
        // nothing while profileInfo is still null.
        initTitleBar();
        findViews();
        bindProfile();

        UserDataManager.getInstance().fetchAccountSecurityInfo();
    }

    private void requestLocationPermission() {
        if (AndroidVersion.isAtLeastApi23()) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                AppStorageUtils.requestPermissions(this, getString(R.string.location_each_permission_tip),
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                        1);
            }
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        ProfileApi.getInstance().requestProfileInfo(TAG, userId, false);
        if (isOtherUser) {
            profileRequest.execute();
        }
    }

    private void requestUserData() {
        // followRequest is only configured here and is not sent. onFollowClick and the unfollow
        // menu send it later with the chosen follow flag.
        followRequest.setUserId(userId);
        followRequest.setRequestType(2);
        followRequest.setCallback(this);

        profileRequest.setUserId(userId);
        profileRequest.setRequestType(1);
        profileRequest.setCallback(this);

        profileRequest.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the skip flag only once, so every resume after the first refreshes the profile.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            ProfileApi.getInstance().requestProfileInfo(TAG, userId, false);
        }
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean success, ProfileInfo info, long userId) {
            // The tag, the login state, an equal userId and isCurrentActivity must all hold.
            // Because TAG is shared by every instance, the userId check is what keeps results
            // meant for another open profile page from being bound here.
            if (!TAG.equals(tag) || !UserManager.getInstance().isLogin() || ProfileDetailActivity.this.userId != userId ||
                    !isCurrentActivity()) {
                return;
            }

            // On success the content view replaces the loading state and the whole page rebinds
            // from the new profile. On failure a server message is shown when info exists, and the
            // error view appears only when getState() returns 0.
            if (success && info != null) {
                showContent();
                profileInfo = info;
                bindProfile();
            } else {
                if (info != null){
                    ActivityLauncher.showNotice(mContext, info.msg);
                }
                if (getState() == 0) {
                    showError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String tag, boolean succ,
                String msg) {
            // Complaint results are filtered by the shared TAG. Either outcome clears the loading
            // indicator and shows the message.
            if (!TAG.equals(tag)) {
                return;
            }

            setLoadingVisible(false);
            if (succ) {
                ActivityLauncher.showError(mContext, msg);
            } else {
                ActivityLauncher.showNotice(mContext, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4661)
        public void onAddToBlacklist(String tag, boolean succ, String msg) {
            // On success the black flag on profileInfo is updated. The next more-menu is built
            // from profileInfo.isBlack(), so it then offers the opposite blacklist action.
            if (!tagName.equals(tag)) {
                return;
            }

            setLoadingVisible(false);
            if (succ) {
                profileInfo.updateIsBlack(true);
                ActivityLauncher.showError(mContext, msg);
            } else {
                ActivityLauncher.showNotice(mContext, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4662)
        public void onRemoveFromBlacklist(String tag, boolean succ, String msg) {
            if (!tagName.equals(tag)) {
                return;
            }

            setLoadingVisible(false);
            // Mirrors onAddToBlacklist, with the flag cleared so the menu offers add-to-blacklist
            // again.
            if (succ) {
                profileInfo.updateIsBlack(false);
                ActivityLauncher.showError(mContext, msg);
            } else {
                ActivityLauncher.showNotice(mContext, msg);
            }
        }
    };

    /**
     * The order matters. applyModelStyle first decides which of the two background views is
     * visible and sets the header height. Only then does the matching loader fill the visible
     * background. Only the background for the current model is loaded.
     */
    private void bindProfile() {
        if (profileInfo != null) {
            //按模式设置样式
            applyModelStyle();

            //是否为其他用户有些控件需要显示
            updateOtherUserVisibility();

            //绑定图片
            bindPhotos();

            //TitleBar样式
            updateTitleBarStyle();

            //模式一：及自定义模式，需要背景
            if (profileInfo.model == MODEL_CUSTOM) {
                //背景
                loadPhotoWallBackground();
            }

            //模式二：推荐模式
            if (profileInfo.model == MODEL_RECOMMEND) {
                //背景
                loadSpaceBackground();
            }

            //昵称等
            bindUserInfo();

            //话题、评论等数量
            bindCounters();

            //绑定奖章显示
            bindMedals();

            //签名、家乡、学校
            bindHometownSchool();

            //绑定标签
            bindBottomTags();

        }
    }

    private void updateTitleBarStyle(){
        // Theme attributes are used only when dress-up themes are off and the model is not
        // recommend. In every other case fixed drawables are filtered by ThemeDressUp. For
        // example, the custom model with themes off takes the attribute path, while the recommend
        // model always takes the fixed-drawable path.
        if (!ThemeDressUp.isThemeEnabled() && profileInfo.model != MODEL_RECOMMEND) {
            rightImageButton.setImageDrawable(ThemeUtils
                    .getDrawable(ProfileDetailActivity.this, R.attr.drawableTitlePost));
            rightImageButton.setBackgroundResource(ThemeUtils
                    .getResourceId(ProfileDetailActivity.this, R.attr.backgroundTitleBarButton));
            backButton.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getDrawable(ProfileDetailActivity.this, R.attr.drawableTitleBack), null, null,
                    null);
            backButton.setBackgroundResource(
                    ThemeUtils.getResourceId(ProfileDetailActivity.this, R.attr.backgroundTitleBarButton));
        } else {
            rightImageButton.setImageDrawable(ThemeUtils.getDrawable(ProfileDetailActivity.this, R.attr.drawableTitlePost));
            rightImageButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, rightImageButton, R.drawable.ic_post);
            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            backButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_nav_back),
                    null, null, null);
            // The brightness filter acts on the back button's left compound drawable, index 0,
            // which the call just above has set.
            ThemeDressUp.applyBrightnessFilter(this, backButton.getCompoundDrawables()[0]);
        }

    }

    private void bindBottomTags(){
        bottomTags.setProfileInfo(profileInfo);
    }

    private void updateOtherUserVisibility() {
        // The own profile hides the follow bar, its split line and bodyView, which initTitleBar
        // also hid at the start. Another user's page shows all three.
        if (!isOtherUser) {
            bottomSplit.setVisibility(View.GONE);
            llOtherFollow.setVisibility(View.GONE);
            bodyView.setVisibility(View.GONE);
        } else {
            bottomSplit.setVisibility(View.VISIBLE);
            llOtherFollow.setVisibility(View.VISIBLE);
            llOtherFollow.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载推荐模式的背景图
     */
    private void loadSpaceBackground() {
        // When there is no space data the static bg_profile image is shown. Otherwise space.imgurl
        // is loaded, with bg_profile as the placeholder and white as the error holder.
        if (profileInfo.space == null) {
            ivSpaceBackground.setImageResource(R.drawable.bg_profile);
        } else {
            Config config = Config.defaultConfig();
            config.placeHolder = R.drawable.bg_profile;
            config.errorHolder = R.color.white;
            ivSpaceBackground.setSource(UriUtils.parseUri(profileInfo.space.imgurl), config, null);
        }
    }

    /**
     * 话题、游戏评论、评论、收藏数量
     */
    private void bindCounters() {
        // The raw counts are shown unformatted, unlike the follower and following counts, which go
        // through FormatUtils.formatCount.
        tvTopicCount.setText(String.valueOf(profileInfo.postCount));
        tvGameCommentCount.setText(String.valueOf(profileInfo.gameCommentCount));
        tvCommentCount.setText(String.valueOf(profileInfo.commentCount));
        tvFavoriteCount.setText(String.valueOf(profileInfo.favoriteCount));
    }

    private void bindUserInfo() {
        // Another user with gender 1 gets the her_ labels, and any other gender value gets the
        // his_ labels. The own profile always uses the my_ labels.
        if (isOtherUser) {
            if (profileInfo.getGender() == 1) {
                tvMedalTip.setText(R.string.her_medal);
                tvPhotoTip.setText(R.string.her_photo);
            } else {
                tvMedalTip.setText(R.string.his_medal);
                tvPhotoTip.setText(R.string.his_photo);
            }
        } else {
            tvMedalTip.setText(R.string.my_medal);
            tvPhotoTip.setText(R.string.my_photo);
        }

        //用户备注与用户名，用户备注优先显示
        String nick = StringUtils.isNotEmpty(profileInfo.getUserRemark()) ? profileInfo
                .getUserRemark() : profileInfo.getNick();
        // A non-empty user remark takes precedence over the nick. The chosen text then passes
        // through FormatUtils.ellipsize with a limit of 8.
        tvNick.setText(FormatUtils.ellipsize(nick, 8));
        pvAvatar.setUri(ImageUtils.toUri(profileInfo.getAvatar()))
                .setPlaceHolderResId(R.drawable.place_holder_profile_detail_avatar)
                .setRadius(DensityUtils.dipToPx(mContext, 3))
                .loadImage();

        if (profileInfo.lastLoginTime != 0 && isOtherUser) {
            tvTime.setText(DateUtils.formatTime(profileInfo.lastLoginTime));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(profileInfo.ipAddr) && isOtherUser) {
            tvHomeLocation.setVisibility(View.VISIBLE);
            tvHomeLocation.setText(String.format("IP:%s", profileInfo.ipAddr));
        } else {
            tvHomeLocation.setVisibility(View.GONE);
        }

        tvLevel.setText(getString(R.string.profile_level, profileInfo.getLevel()));
        // The gender badge shows the age as its text, with the gender icon and the gender
        // background beside it.
        tvGender.setText(String.valueOf(profileInfo.getAge()));
        tvGender.setCompoundDrawablesWithIntrinsicBounds(
                UserDisplayHelper.getGenderAvatar(mContext, profileInfo.getGender()), null, null,
                null);
        tvGender.setBackgroundDrawable(
                UserDisplayHelper.getGenderBackground(this, profileInfo.getGender()));

        // integralNick is preferred. When it is empty the numeric integral is shown, clamped at
        // zero, so -5 displays as "0".
        String integralStr;
        integralStr = profileInfo.integralNick;
        if (StringUtils.isEmpty(integralStr)) {
            long integral = profileInfo.getIntegral();
            integralStr = String.valueOf(integral < 0 ? 0 : integral);
        }

        // An empty identity title hides the badge. Otherwise the title gets a solid rounded
        // background in the identity color, and the view keeps its existing padding.
        if(StringUtils.isEmpty(profileInfo.getIdentityTitle())){
            tvIdentityTitle.setVisibility(View.GONE);
        } else {
            tvIdentityTitle.setVisibility(View.VISIBLE);
            tvIdentityTitle.setText(profileInfo.getIdentityTitle());
            Drawable drawable = DrawableUtils.createSolidRoundRect(mContext, profileInfo.getIdentityColor(), 2);
            DrawableUtils.setBackgroundKeepPadding(tvIdentityTitle,drawable);
        }

        tvIntegralTitle.setText(integralStr);

        tvHulu.setText(String.valueOf(profileInfo.getCredits()));

        tvFollowing.setText(FormatUtils.formatCount(profileInfo.getFollowingCount()));
        tvFollower.setText(FormatUtils.formatCount(profileInfo.getFollowerCount()));
    }

    /**
     * 根据资料模式切换页面样式
     */
    private void applyModelStyle() {

        // Styling runs only when the model differs from the last applied one, so rebinding with
        // the same model leaves the views untouched. A model matching neither constant is still
        // recorded here and still triggers adjustBlockHeight.
        if (mModel != profileInfo.model) {
            mModel = profileInfo.model;

            //模式一：及自定义模式，需要背景
            if (profileInfo.model == MODEL_CUSTOM) {
                // Custom model: the custom header height is set, zoom is enabled, the photo-wall
                // background is shown, the space background is hidden, and the blocks, splits and
                // tabs use themed colors and selectors.
                setHeaderHeight(R.dimen.profile_header_custom_height);
                scrollView.setZoomEnabled(true);
                ivPhotoWallBg.setVisibility(View.VISIBLE);
                ThemeDressUp.applyBrightnessFilter(this, ivPhotoWallBg.getDrawable());
                ivSpaceBackground.setVisibility(View.INVISIBLE);//这时候推荐模式下的背景设为隐藏

                block1.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));
                block2.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));
                block3.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));
                block4.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));

                topicSplit1.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitCustomize));
                topicSplit2.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitCustomize));
                topicSplit3.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitCustomize));
                topicSplit4.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitCustomize));

                tvFollowing.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvFollower.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));

                llFollowing.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelector));
                llFollower.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelector));
                llTopic.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelector));
                llGameComment.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelector));
                llComment.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelector));
                llFavorite.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelector));

                tvTopicCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvGameCommentCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvCommentCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvFavoriteCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));

                rlyRootNick.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.bgColorProfileDetail));

                rlyMedal.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.bgColorProfileDetail));

                rlyPhoto.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.bgColorProfileDetail));

                llProfile.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.bgColorProfileDetail));

                bottomTags.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.bgColorProfileDetail));
            }

            //模式二：推荐模式
            else if (profileInfo.model == MODEL_RECOMMEND) {
                // Recommend model: the recommend header height is set, zoom is off, the space
                // background is shown instead, and the blocks are made transparent with color 0.
                // Section backgrounds become translucent selectors, and the signature, hometown
                // and school text switch colors.
                setHeaderHeight(R.dimen.profile_header_recommend_height);
                scrollView.setZoomEnabled(false);
                ivPhotoWallBg.setVisibility(View.INVISIBLE);//这时候自定义模式下的背景设为隐藏
                ivSpaceBackground.setVisibility(View.VISIBLE);
                ThemeDressUp.applyBrightnessFilter(this, ivSpaceBackground.getDrawable());
                block1.setBackgroundColor(0);
                block2.setBackgroundColor(0);
                block3.setBackgroundColor(0);
                block4.setBackgroundColor(0);

                topicSplit1
                        .setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitSpace));
                topicSplit2
                        .setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitSpace));
                topicSplit3
                        .setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitSpace));
                topicSplit4
                        .setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bgProfileDetailTopicSplitSpace));

                tvTopicCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvGameCommentCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvCommentCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));
                tvFavoriteCount.setTextColor(
                        ThemeUtils.getColor(mContext, R.attr.textColorProfileDetailCommunityTitle));

                rlyRootNick.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.listSelectorProfileTranslucent));

                rlyMedal.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.listSelectorProfileTranslucent));

                rlyPhoto.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.listSelectorProfileTranslucent));

                llProfile.setBackgroundDrawable(
                        ThemeUtils.getDrawable(mContext, R.attr.listSelectorProfileTranslucent));

                bottomTags.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, R.attr.listSelectorProfileTranslucent));

                tvSign.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorNinthNew));
                tvHometown.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorNinthNew));
                tvSchool.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorNinthNew));
            }

            // The header height has just changed, so the bottom filler block is recomputed after
            // the next layout pass.
            adjustBlockHeight();
        }
    }

    private void setHeaderHeight(@DimenRes int id) {
        //父容器上移标题的高度
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) childPage
                .getLayoutParams();
        // Pulls the page up by the title bar height so the header starts behind the title bar.
        layoutParams.topMargin = -(int) getResources()
                .getDimension(R.dimen.title_bar_height);

        //头部高度的调整
        ViewGroup.LayoutParams lp = rlyWallpaper.getLayoutParams();
        lp.height = (int) getResources().getDimension(id);
        rlyWallpaper.setLayoutParams(lp);

        // mutate() gives this header background its own state, so the alpha changes below do not
        // reach other users of the same drawable. Alpha starts at 0, which makes the title bar
        // fully transparent at the top.
        final Drawable mutate = headerLayout.getBackground().mutate();
        mutate.setAlpha(0);
        // The fade distance is the header height minus the title bar height. For example, a 200px
        // header with a 50px title bar gives 150. Scrolling to y=75 sets alpha to
        // (int)(255*0.5)=127, and any y of 150 or more sets 255. A distance of 0 or less means y
        // is never below it, so alpha is always 255.
        final int rootHeight = (int) ((int) getResources().getDimension(id)
                - getResources().getDimension(R.dimen.title_bar_height));
        //改变标题栏渐变
        scrollView.setScrollListener(new ZoomScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(View view, int x, int y, int oldx, int oldy) {
                if (y < rootHeight) {
                    float percent = (float) y / rootHeight;
                    mutate.setAlpha((int) (255 * percent));
                } else {
                    mutate.setAlpha(255);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the handler stops getting events after the
        // page is destroyed.
        EventNotifyCenter.remove(callbackHandler);
    }

    private void bindHometownSchool() {
        //家乡信息
        Hometown hometown = profileInfo.hometown;
        // A null hometown or school counts as empty strings and a time of 0, so the fallback texts
        // below apply.
        String city = hometown == null ? "" : hometown.getCity();
        String province = hometown == null ? "" : hometown.getProvince();

        School schoolInfo = profileInfo.schoolInfo;
        String schoolName = schoolInfo == null ? "" : schoolInfo.getName();
        int schoolTime = schoolInfo == null ? 0 : schoolInfo.getTime();

        tvSign.setText(!StringUtils.isEmpty(profileInfo.signature) ? profileInfo.signature : "因为个性所以没签名");
        // When city and province are both empty, a fixed default text is shown. An empty city
        // shows the province alone, and otherwise the text is "province - city".
        if (StringUtils.isEmpty(city) && StringUtils.isEmpty(province)) {
            tvHometown.setText("葫芦山");
        } else {
            tvHometown.setText(StringUtils.isEmpty(city) ? province : province + " - " + city);
        }
        // The prompt text appears only when the name is empty and the time is 0. Otherwise the
        // last two digits of the time are zero-padded: 2009 becomes "09" and 2015 becomes "15". A
        // time with no name still shows the year after an empty name.
        if (StringUtils.isEmpty(schoolName) && schoolTime == 0) {
            tvSchool.setText("填写学校，发现校友");
        } else {
            int year = schoolTime % 100;
            tvSchool.setText(String.format("%s - %s" + "级", schoolName, year >= 10 ? year : "0" + year));
        }
    }

    private void bindPhotos() {
        //真正展示的图片数据
        ArrayList<String> urls = new ArrayList<>();
        //全部的图片对象
        for (PhotoInfo photos : profileInfo.getPhotos()) {
            urls.add(photos.getUrl());
        }

        // More than 4 photos sets a multiple of 2, and 4 or fewer sets 1. findViews starts the
        // grid at 2 until this first bind.
        int showHighMultiple = profileInfo.getPhotos().size() > 4 ? 2 : 1;
        photoWallView.setShowHighMultiple(showHighMultiple);

        //图片真正分页的页数
        int currentPageCount = (int) Math.ceil(urls.size() * 1.0 / 8);
        // Pages are added or removed only for the difference from the previous bind. lastPageCount
        // therefore has to track the page count the grid currently holds.
        if (currentPageCount > lastPageCount) {
            photoWallView.addPages(currentPageCount, lastPageCount);
        } else if (currentPageCount < lastPageCount) {
            photoWallView.removePages(currentPageCount, lastPageCount);
        }
        //调整页数
        lastPageCount = currentPageCount;
        photoWallView.setImageUrls(urls);
    }

    private void loadPhotoWallBackground() {
        // Same source rules as loadSpaceBackground, applied to the photo-wall background used by
        // the custom model.
        if (profileInfo.space == null) {
            ivPhotoWallBg.setImageResource(R.drawable.bg_profile);
        } else {
            Config config = Config.defaultConfig();
            config.placeHolder = R.drawable.bg_profile;
            config.errorHolder = R.color.white;
            ivPhotoWallBg.setSource(UriUtils.parseUri(profileInfo.space.imgurl), config, null);
        }
    }

    private void findViews() {
        // Every lookup casts to a fixed widget type, so a layout whose ids do not match these
        // types fails here. The listeners attached at the end route taps to onClick.
        childPage = (ViewGroup) findViewById(R.id.childPage);
        ivSpaceBackground = (PipelineView) findViewById(R.id.iv_space_background);

        tvTopicCount = (TextView) findViewById(R.id.tv_topic_count);
        tvGameCommentCount = (TextView) findViewById(R.id.tv_game_comment_count);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);

        tvSign = (EmojiTextView) findViewById(R.id.tv_sign);
        tvHometown = (TextView) findViewById(R.id.tv_hometown);

        tvSchool = (TextView) findViewById(R.id.tv_school);

        bottomTags = (TagBottomView) findViewById(R.id.bottom_tags);

        tvFollower = (TextView) findViewById(R.id.tv_follower);
        tvFollowing = (TextView) findViewById(R.id.tv_following);

        tvHomeLocation = (TextView) findViewById(R.id.tv_home_location);
        tvTime = (TextView) findViewById(R.id.tv_time);

        tvLevel = (TextView) findViewById(R.id.tv_lv);
        tvGender = (TextView) findViewById(R.id.tv_gender);

        tvIdentityTitle = (TextView) findViewById(R.id.tv_identity_title);
        tvIntegralTitle = (TextView) findViewById(R.id.tv_integral_title);

        tvHulu = (TextView) findViewById(R.id.tv_hulu);

        llIntegral = (LinearLayout) findViewById(R.id.ll_integral);
        llHulu = (LinearLayout) findViewById(R.id.ll_hulu);

        tvNick = (EmojiTextView) findViewById(R.id.tv_profile_nick);

        pvAvatar = (PaintView) findViewById(R.id.pv_avatar);

        ivPhotoWallBg = (PipelineView) findViewById(R.id.iv_photo_wall_bg);

        rlyPhoto = (RelativeLayout) findViewById(R.id.rly_photo);
        photoWallView = (PhotoWallGridView) findViewById(R.id.photo_wall_grid_view);

        llOtherFollow = (LinearLayout) findViewById(R.id.ll_other_follow);

        bottomSplit = findViewById(R.id.bottom_split);

        llFollowing = findViewById(R.id.ll_following);
        llFollower = findViewById(R.id.ll_follower);
        llTopic = findViewById(R.id.ll_topic);
        llGameComment = findViewById(R.id.ll_game_comment);
        llComment = findViewById(R.id.ll_comment);
        llFavorite = findViewById(R.id.ll_favorite);

        rlyMedal = (RelativeLayout) findViewById(R.id.rly_medal);
        tvMedalTip = (TextView) findViewById(R.id.tv_medal_tip);
        gvMedal = (GridViewNotScroll) findViewById(R.id.gv_medal);

        tvPhotoTip = (TextView) findViewById(R.id.tv_photo_tip);

        rlyWallpaper = (RelativeLayout) findViewById(R.id.rly_wallpaer);
        scrollView = (ZoomScrollView) findViewById(R.id.scroll_view);

        rlyZoomContent = (RelativeLayout) findViewById(R.id.rly_zoom_content);
        rlyRootNick = (RelativeLayout) findViewById(R.id.rly_root_nick);

        llProfile = (LinearLayout) findViewById(R.id.ll_profile);

        rlyFollow = (RelativeLayout) findViewById(R.id.rly_follow);
        rlyMoreAction = (RelativeLayout) findViewById(R.id.rly_more_action);

        block1 = findViewById(R.id.block_1);
        block2 = findViewById(R.id.block_2);
        block3 = findViewById(R.id.block_3);
        block4 = findViewById(R.id.block_4);

        topicSplit1 = findViewById(R.id.view_profile_topic_split_1);
        topicSplit2 = findViewById(R.id.view_profile_topic_split_2);
        topicSplit3 = findViewById(R.id.view_profile_topic_split_3);
        topicSplit4 = findViewById(R.id.view_profile_topic_split_4);

        tvFollow = (TextView) findViewById(R.id.tv_follow);

        llFollowing.setOnClickListener(this);
        llFollower.setOnClickListener(this);
        llTopic.setOnClickListener(this);
        llGameComment.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llFavorite.setOnClickListener(this);
        llIntegral.setOnClickListener(this);
        llHulu.setOnClickListener(this);
        ivPhotoWallBg.setOnClickListener(this);
        rlyWallpaper.setOnClickListener(this);
        rlyFollow.setOnClickListener(this);
        rlyMoreAction.setOnClickListener(this);

        tvLevel.setOnClickListener(this);

        photoWallView.setShowHighMultiple(2);
        // Tapping a photo opens the space recommend screen, but only on the own profile and only
        // after a profile is loaded.
        photoWallView.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileInfo != null && !isOtherUser) {
                    ActivityLauncher.openSpaceRecommend(mContext, profileInfo);
                }
            }
        });

        // Any medal tap opens the exchange center with argument 1 and logs the event, whatever
        // medal was tapped.
        gvMedal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityLauncher.openExchangeCenter(mContext, 1);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_identity");
            }
        });

        // The zoom base height always uses the custom header dimension, whichever model is later
        // applied.
        scrollView.setZoomView(rlyWallpaper, (int) getResources().getDimension(R.dimen.profile_header_custom_height));
    }

    private void initTitleBar() {
        // bodyView stays hidden until updateOtherUserVisibility shows it for another user. The
        // right button appears only on the own profile, and its clicks reach onClick as
        // sys_header_right_img.
        bodyView.setVisibility(View.GONE);
        setTitleText(getString(R.string.personal_information));
        if (!isOtherUser) {
            rightImageButton.setVisibility(View.VISIBLE);
            rightImageButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onTitleBarThemeApplied() {
        super.onTitleBarThemeApplied();
    }

    private void bindMedals() {
        // With no medals, the medal section and its block are hidden and the photo section is
        // anchored below block_1. Otherwise the photo section goes below block_2, and a new
        // adapter is set on every bind.
        if (profileInfo == null || StringUtils.isEmptyList(profileInfo.getMedalList())) {
            rlyMedal.setVisibility(View.GONE);
            block2.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlyPhoto
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.block_1);
        } else {
            rlyMedal.setVisibility(View.VISIBLE);
            block2.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlyPhoto
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.block_2);
            gvMedal.setVisibility(View.VISIBLE);
            List<Medal> medals = profileInfo.getMedalList();
            MedalAdapter adapter = new MedalAdapter(mContext);
            adapter.setMedals(medals);
            gvMedal.setAdapter(adapter);
        }
    }

    //调整下方空白高度
    private void adjustBlockHeight() {
        // Adds a one-shot layout listener that removes itself after running. The API 16 check
        // selects the newer removal method, since removeOnGlobalLayoutListener exists only from
        // that level on.
        if (block4 != null && rlyZoomContent != null) {
            rlyZoomContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams layoutParams = block4.getLayoutParams();
                            int freeHeight = 0;
                            int defaultHeight = DensityUtils
                                    .dipToPx(mContext, 10);
                            int followHeight = isOtherUser ? llOtherFollow
                                    .getHeight() : 0;
                            // The content height without block4's current height, plus the 10dp
                            // default and the follow bar height (0 on the own profile). For
                            // example, a screen of 1920, content of 1500, block4 at 30, a default
                            // of 30 and a follow bar of 150 give 1650. That is below 1920, so
                            // block4 grows by 1920-1500-150=270, to 300.
                            int rootHeight = rlyZoomContent.getHeight() - layoutParams.height +
                                    defaultHeight +
                                    followHeight;
                            if (rootHeight < DensityUtils.getScreenHeight(mContext)) {
                                freeHeight = DensityUtils
                                        .getScreenHeight(mContext) - rlyZoomContent.getHeight() -
                                        followHeight;
                                layoutParams.height += freeHeight;
                                block4.setLayoutParams(layoutParams);
                            } else {
                                // When the content already fills the screen, block4 is reset to
                                // the 10dp default.
                                layoutParams.height = defaultHeight;
                                block4.setLayoutParams(layoutParams);
                            }
                            if (Build.VERSION.SDK_INT >= 16) {
                                rlyZoomContent.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                rlyZoomContent.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap is ignored until a profile is loaded. The tab targets use the user id from
        // profileInfo rather than the id from the intent.
        if (profileInfo != null) {
            long userID = profileInfo.getUserID();
            if (id == R.id.sys_header_right_img) {
                ActivityLauncher.openProfileEdit(this);
                // The filler block is recomputed when the edit screen opens, in addition to the
                // recompute after each model change.
                adjustBlockHeight();
                StatisticsManager.getInstance().sendEvent("click_profile_detail_edit_button");
            } else if (id == R.id.ll_topic) {
                ActivityLauncher.openProfileTopicList(mContext, userID);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_topic");
            } else if (id == R.id.ll_game_comment) {
                ActivityLauncher.openProfileGameCommentList(mContext, userID, profileInfo.gameCommentCount);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_game_comment");
            } else if (id == R.id.ll_comment) {
                ActivityLauncher.openProfileCommentList(mContext, userID);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_comment");
            } else if (id == R.id.ll_favorite) {
                ActivityLauncher.openProfileFavor(mContext, userID);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_favorite");
            } else if (id == R.id.ll_following) {
                ActivityLauncher.openFollowingList(mContext, userID);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_following");
            } else if (id == R.id.ll_follower) {
                ActivityLauncher.openFollowerList(mContext, userID);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_follower");
            } else if (id == R.id.tv_lv) {
                ActivityLauncher.openLevel(mContext, userID);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_level");
            } else if (id == R.id.ll_integral) {
                ActivityLauncher.openProfileScore(mContext, profileInfo, ProfileScoreActivity.FLAG_INTEGRAL);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_integral");
            } else if (id == R.id.ll_hulu) {
                // When the intent user id equals the logged-in user, the bill detail screen opens.
                // Otherwise the score screen opens with the hulu flag, and only that branch logs
                // an event.
                if (userId == UserManager.getInstance().getUserid()) {
                    ActivityLauncher.openHuluBillDetail(mContext, profileInfo);
                } else {
                    ActivityLauncher.openProfileScore(mContext, profileInfo, ProfileScoreActivity.FLAG_HULU);
                    StatisticsManager.getInstance().sendEvent("click_profile_detail_hulu");
                }
            } else if (id == R.id.iv_photo_wall_bg || id == R.id.rly_wallpaer) {
                // Background taps do nothing on another user's page.
                if (!isOtherUser) {
                    ActivityLauncher.openSpaceRecommend(mContext, profileInfo);
                    StatisticsManager.getInstance().sendEvent("click_profile_detail_background");
                }
            } else if (id == R.id.rly_follow) {
                onFollowClick();
                StatisticsManager.getInstance().sendEvent("click_profile_detail_follow");
            } else if (id == R.id.rly_more_action) {
                showMoreMenu();
            }
        }
    }

    private void onFollowClick() {
        // Following sends the request directly once the account status check passes. Unfollowing
        // first asks for confirmation through a menu.
        if (followRequest == null) {
            return;
        }

        boolean newFollow = !isFollowing;
        if (newFollow) {
            if (AccountSecurityDialogs.checkAccountStatus(mContext)) {
                followRequest.setFollow(newFollow);
                followRequest.sendRequest();
            }
        } else {
            showUnfollowMenu();
        }
    }

    private void showUnfollowMenu() {
        // The menu has a single item at index 0, colored red for day or night mode. Any other
        // selected index is logged as a cancel.
        ArrayList<Object> mMenuItemArrayList = new ArrayList<>();
        MenuDialog.MenuItem item = new MenuDialog.MenuItem("取消关注", 0,
                ThemeUtils.isDayMode() ? R.color.locmgr_menu_res_red_color_day :
                        R.color.locmgr_menu_res_red_color_night);
        mMenuItemArrayList.add(item);

        MenuDialog.OnItemSelectedListener mMapMenuListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int inIndex) {
                switch (inIndex) {
                case 0:
                    if (!AccountSecurityDialogs.checkAccountStatus(mContext)) {
                        followMenuDialog.dismiss();
                        return;
                    }

                    StatisticsManager.getInstance().sendEvent("click_profile_detail_follow_dialog_cancel_following");
                    //取消关注
                    rlyFollow.setEnabled(false);
                    followRequest.setFollow(!isFollowing);
                    followRequest.sendRequest();
                    setLoadingVisible(true);

                    followMenuDialog.dismiss();
                    break;
                default:
                    StatisticsManager.getInstance().sendEvent("click_profile_detail_follow_dialog_cancel");
                    break;
                }
            }
        };

        // A new dialog is built on every call and kept in followMenuDialog, so the listener can
        // dismiss it.
        followMenuDialog = new MenuDialog(mContext, mMenuItemArrayList, mMapMenuListener,
                ThemeUtils.isNightMode());
        followMenuDialog.createDialog(null);
    }

    @Override
    public void onError(ResponseData response) {
        switch (response.getRequestType()) {
        // isFollowing has not flipped yet at this point, so the message matches the action that
        // failed. Type 3 shows a report failure, and all other types, including 1, are ignored.
        case 2:
            setLoadingVisible(false);
            rlyFollow.setEnabled(true);
            if (!isFollowing) {
                ActivityLauncher.showNotice(mContext, "关注失败，请稍后重试");
            } else {
                ActivityLauncher.showNotice(mContext, "取消关注失败，请稍后重试");
            }
            break;

        case 3:
            setLoadingVisible(false);
            ActivityLauncher.showNotice(mContext, "举报失败，请稍后重试");
            break;
        }
    }

    @Override
    public void onSuccess(ResponseData response) {
        // Only status 1 counts as success. Any other status, for any request type, re-enables the
        // follow button and shows the server's error message.
        if (response.getStatus() == 1) {
            switch (response.getRequestType()) {
            case 1:
                // Copies the server's follow state and relation, then redraws the button.
                isFollowing = profileRequest.isFollowing();
                followRelation = profileRequest.getRelation();
                updateFollowButton();
                break;

            case 2:
                setLoadingVisible(false);
                isFollowing = !isFollowing;
                // Each relation moves to a fixed next value: 0 to 2, 3 to 1, 1 to 3, and any other
                // value, 2 included, to 0. For example, relation 3 shows the by_followed label,
                // and after a successful follow it becomes 1, which shows the followed label.
                if (followRelation == 0) {
                    followRelation = 2;
                } else if (3 == followRelation) {
                    followRelation = 1;
                } else if (1 == followRelation) {
                    followRelation = 3;
                } else {
                    followRelation = 0;
                }
                rlyFollow.setEnabled(true);
                if (isFollowing) {
                    ActivityLauncher.showError(mContext, "关注成功");
                    // Other TopicEvents listeners receive this user id under one message id for
                    // follow and another for unfollow.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 636, userId);
                } else {
                    ActivityLauncher.showError(mContext, "取消关注成功");
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 637, userId);
                }
                updateFollowButton();
                break;

            case 3:
                setLoadingVisible(false);
                ActivityLauncher.showError(mContext, "举报成功，等待处理");
                break;
            }
        } else {
            setLoadingVisible(false);
            rlyFollow.setEnabled(true);
            ActivityLauncher.showNotice(mContext, response.getErrorMsg());
        }
    }

    private void updateFollowButton() {
        int textId;
        int colorId;
        int drawableId;
        // 1 selects the followed style and 2 the mutual-follow style. Every other value, including
        // the initial 3, selects the by_followed style.
        if (1 == followRelation) {
            textId = R.string.followed;
            colorId = R.color.followed_text_color;
            drawableId = R.drawable.ic_followed;
        } else if (2 == followRelation) {
            textId = R.string.mutual_follow;
            colorId = R.color.mutual_follow_text_color;
            drawableId = R.drawable.ic_mutual_follow;
        } else {
            textId = R.string.by_followed;
            colorId = R.color.by_follow_text_color;
            drawableId = R.drawable.iv_follow;
        }

        tvFollow.setText(textId);
        tvFollow.setTextColor(getResources().getColor(colorId));
        tvFollow.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(drawableId), null, null, null);
    }

    private void showMoreMenu() {
        // A new menu is built only when none is currently showing, so repeated taps do not stack
        // dialogs. The blacklist item offered depends on profileInfo.isBlack().
        if (moreMenuDialog == null || !moreMenuDialog.isShowing()) {
            MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {

                @Override
                public void onItemSelected(int index) {
                    moreMenuDialog.dismiss();
                    // The index is matched against the UtilsMenu enum values. Any index that
                    // matches neither blacklist value is treated as a report.
                    if (index == UtilsMenu.MENU_PROFILE_DETAIL_MORE_ACTION.ADD_TO_BLACKLIST.Value()) {
                        showBlacklistDialog(userId);
                    } else if (index == UtilsMenu.MENU_PROFILE_DETAIL_MORE_ACTION.REMOVE_FROM_BLACKLIST.Value()) {
                        ProfileApi.getInstance().removeFromBlacklist(tagName, userId);
                        setLoadingVisible(true);
                    } else {
                        showReportDialog(userId);
                        StatisticsManager.getInstance().sendEvent("click_profile_detail_report");
                    }
                }
            };

            moreMenuDialog = UtilsMenu.createProfileMoreActionMenu(this, profileInfo.isBlack(), menuListener);
            moreMenuDialog.createDialog(null);
        }
    }

    // 举报对话框
    private void showReportDialog(final long userId) {
        String msg = "是否举报用户资料";
        final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogStyle());
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.include_dialog_two, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // The dialog is shown only while the hosting activity is not finishing. It is not
        // cancelable, so only its two buttons close it.
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatisticsManager.getInstance().sendEvent("click_profile_detail_report_dialog_cancel");
            }
        });

        TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The report is sent with the shared TAG, and the loading indicator stays visible
                // until a result callback clears it.
                ProfileApi.getInstance().reportUser(TAG, userId);
                setLoadingVisible(true);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_report_dialog_confirm");
            }
        });
    }

    private void showBlacklistDialog(final long userId) {
        final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogStyle());
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_add_to_blacklist_tip, null);
        TextView tvAttentionHint = (TextView) layout.findViewById(R.id.tv_attention_hint);
        TextView tvInteractionHint = (TextView) layout.findViewById(R.id.tv_interaction_hint);
        TextView tvAddToBlacklist = (TextView) layout.findViewById(R.id.tv_add_to_blacklist);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);

        tvAttentionHint.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getDrawable(this,
                R.attr.drawableProfileProhibitAction), null, null, null);
        tvInteractionHint.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getDrawable(this,
                R.attr.drawableProfileProhibitAction), null, null, null);

        tvAddToBlacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sent with the per-instance tagName, so onAddToBlacklist on this page handles the
                // result and updates the black flag.
                ProfileApi.getInstance().addToBlacklist(tagName, userId);
                setLoadingVisible(true);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Feeds the medal grid from the list passed to setMedals. A null list yields zero items, and
     * every item id is 0.
     */
    public class MedalAdapter extends BaseAdapter implements GameItemListener {

        private Context mContext;
        private List<Medal> medals;
        private LayoutInflater mInflater;

        public MedalAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setMedals(List<Medal> data) {
            this.medals = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return medals == null ? 0 : medals.size();
        }

        @Override
        public Object getItem(int i) {
            return getMedal(i);
        }

        public Medal getMedal(int position) {
            return medals == null ? null : medals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the image view cached in its ViewHolder tag. Only a new row
            // inflates the layout.
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.include_photos_item, parent, false);
                holder = new ViewHolder();
                holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Medal data = getMedal(position);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.avatarView
                    .getLayoutParams();
            // The image is forced to a 35dp square centered in its row on every bind, whatever
            // size the layout declares.
            layoutParams.width = DensityUtils.dipToPx(mContext, 35);
            layoutParams.height = DensityUtils.dipToPx(mContext, 35);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

            final ViewHolder finalHolder = holder;
            holder.avatarView.setUri(UriUtils.parseUrl(data.getUrl()))
                    .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setFadeDuration(0)
                    .setControllerListener(new BaseControllerListener() {
                        // Brightness is applied only once the final image is set, using the
                        // theme's valBrightness attribute, so it follows day and night themes.
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            finalHolder.avatarView
                                    .setBrightness(ThemeUtils.getAttrInt(MedalAdapter.this.mContext, R.attr.valBrightness));
                        }
                    })
                    .loadImage();

            return convertView;
        }

        @Override
        public void applySkin(ListViewSkinSetter setter) {
            // Skin changes are pushed to child views through their ids: brightness on avatar, a
            // background on ll_other_follow and the secondary text color on nick.
            setter.setChildBrightness(R.id.avatar, R.attr.valBrightness)
                    .setChildBackground(R.id.ll_other_follow, R.attr.profile_other_follow)
                    .setChildTextColor(R.id.nick, android.R.attr.textColorSecondary);
        }

        class ViewHolder {
            PaintView avatarView;
        }
    }
}
