/*
 * Shows a member's profile card and a menu of membership entries. The data starts as a VipUserInfo
 * passed in the launching intent and is then refreshed from the network. onCreate registers
 * UserInfoCallback with EventNotifyCenter, reads the extra and binds the views. Each onResume
 * calls VipModuleApi.fetchVipUserInfo, and its result comes back through the callback to
 * onUserInfoLoaded, which swaps in the new VipUserInfo and reruns initViews. vipUserInfo is the
 * state shared by the binding methods and the click listeners, so a tap acts on the most recently
 * loaded data, and the callback added in onCreate is removed in onDestroy.
 */
package com.welvavan.ui.profile.vip;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.vip.VipModuleApi;
import com.welvavan.module.profile.vip.VipUserInfo;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class VipActivity extends HTBaseActivity {

    /**
     * Intent extra key under which the caller must put a Parcelable VipUserInfo; init reads it
     * before any view is bound.
     */
    public static final String USER_INFO_EXTRA = "user_info";
    /**
     * Avatar edge in dp, converted to pixels with DensityUtils.dipToPx and used for both width and
     * height of the image resize request.
     */
    private static final int avatarSize = 50;

    /**
     * Current data for the screen, set from the intent in init and replaced on each successful
     * fetch; bindUserInfo, the two state updaters and the bind-phone click listener all
     * dereference it, so it must be non-null before initViews runs.
     */
    private VipUserInfo vipUserInfo;

    /**
     * Built in the field initializer so it exists before onCreate registers it; it holds this
     * activity only through a weak reference.
     */
    private VipActivity.UserInfoCallback userInfoCallback = new UserInfoCallback(this);

    private TextView userNameView;
    private TextView growthValueView;

    private PaintView avatarView;
    private TextView levelView;

    private TextView idAuthStateView;
    private ImageView idAuthArrowView;

    private TextView bindPhoneStateView;
    private ImageView bindPhoneArrowView;
    private TextView phoneView;

    // 列表项视图
    private ConstraintLayout privilegeLayout;
    private ConstraintLayout growthLayout;
    private ConstraintLayout couponLayout;
    /**
     * Its enabled flag is switched by updateIdAuthState, which decides whether taps reach its
     * click listener.
     */
    private ConstraintLayout idAuthLayout;
    private ConstraintLayout bindPhoneLayout;
    private ConstraintLayout aboutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because bindViews looks up its views by id in it.
        setContentView(R.layout.activity_vip);

        // Registered before init and therefore before onResume triggers the first fetch, so the
        // first result has a receiver; removed again in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, userInfoCallback);

        init();
    }

    private void init() {
        // Callers must supply this extra, since bindUserInfo dereferences the value right away
        // during initViews.
        vipUserInfo = (VipUserInfo) getIntent().getParcelableExtra(USER_INFO_EXTRA);

        // Order matters: views are looked up first, then initViews writes to them, then listeners
        // are attached to the same fields.
        bindViews();
        initViews();
        setClickListeners();
    }

    private void bindViews() {
        userNameView = (TextView) findViewById(R.id.vip_tv_user_name);
        growthValueView = (TextView) findViewById(R.id.vip_tv_user_growth_value);

        avatarView = (PaintView) findViewById(R.id.vip_pv_user_avatar);
        levelView = (TextView) findViewById(R.id.vip_tv_user_level);

        idAuthStateView = (TextView) findViewById(R.id.vip_tv_id_auth_state);
        idAuthArrowView = (ImageView) findViewById(R.id.vip_iv_id_auth_arrow);

        bindPhoneStateView = (TextView) findViewById(R.id.vip_tv_bind_phone_state);
        phoneView = (TextView) findViewById(R.id.vip_tv_phone);
        bindPhoneArrowView = (ImageView) findViewById(R.id.vip_iv_bind_phone_arrow);

        privilegeLayout = (ConstraintLayout) findViewById(R.id.vip_cl_privilege);
        growthLayout = (ConstraintLayout) findViewById(R.id.vip_cl_growth);
        couponLayout = (ConstraintLayout) findViewById(R.id.vip_cl_coupon);
        idAuthLayout = (ConstraintLayout) findViewById(R.id.vip_cl_id_auth);
        bindPhoneLayout = (ConstraintLayout) findViewById(R.id.vip_cl_bind_phone);
        aboutLayout = (ConstraintLayout) findViewById(R.id.vip_cl_about);
    }

    /**
     * Rebinds all user-dependent content and runs both from init and after every successful fetch,
     * so each step has to be repeatable; each only sets text, visibility, enabled flags or fixed
     * night resources.
     */
    private void initViews() {
        setTitleOptions(getString(R.string.vip_title), false, false);
        bindUserInfo();
        updateIdAuthState();
        updateBindPhoneState();
        applyNightMode();
    }

    private void bindUserInfo() {
        userNameView.setText(vipUserInfo.nickName);
        // Formats the level with the device locale, so level 3 shows as "LV3".
        levelView.setText(String.format(Locale.getDefault(), "LV%d", vipUserInfo.level));
        growthValueView.setText(String.valueOf(vipUserInfo.growth));

        // Parses the avatar URL into a Uri and loads it resized to 50dp square in pixels,
        // center-cropped and clipped to a circle; the error image follows night mode, while the
        // placeholder is the same in both themes.
        avatarView.setUri(Uri.parse(vipUserInfo.avatar))
                .setPlaceHolderResId(R.drawable.ic_avatar_place_holder)
                .setErrorResId(ThemeUtils.isNightMode() ? R.drawable.ic_avatar_err_holder_night : R.drawable.ic_avatar_err_holder)
                .setResizeOptions(DensityUtils.dipToPx(avatarSize), DensityUtils.dipToPx(avatarSize))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircle()
                .loadImage();
    }

    /**
     * Verified users see the state label and no arrow, and the row is disabled so its click
     * listener does not fire; otherwise the arrow shows and the row stays tappable to open
     * identity verification.
     */
    private void updateIdAuthState() {
        if (vipUserInfo.hasRealName) {
            idAuthStateView.setVisibility(View.VISIBLE);
            idAuthArrowView.setVisibility(View.GONE);
            idAuthLayout.setEnabled(false);
        } else {
            idAuthStateView.setVisibility(View.GONE);
            idAuthArrowView.setVisibility(View.VISIBLE);
            idAuthLayout.setEnabled(true);
        }
    }

    /**
     * The bind-phone row stays enabled in both branches; its click listener picks the target
     * screen from the same hasBindPhone check.
     */
    private void updateBindPhoneState() {
        if (vipUserInfo.hasBindPhone()) {
            phoneView.setVisibility(View.VISIBLE);
            bindPhoneStateView.setVisibility(View.VISIBLE);
            bindPhoneArrowView.setVisibility(View.GONE);
            // Only the masked form of the number is put on screen.
            phoneView.setText(maskPhone(vipUserInfo.phone));
        } else {
            bindPhoneArrowView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.GONE);
            bindPhoneStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first three characters and everything from index 7 on, and replaces indices 3 to 6
     * with four asterisks, so "13812345678" becomes "138****5678". The input needs at least 7
     * characters, or substring throws StringIndexOutOfBoundsException.
     */
    private String maskPhone(String content) {
        return content.substring(0, 3) + "****" + content.substring(7, content.length());
    }

    /**
     * Applies night colors and drawables only when the theme is not day mode; in day mode nothing
     * is touched and the layout defaults stay. Because initViews reruns, the same fixed values are
     * simply set again.
     */
    private void applyNightMode() {
        if (!ThemeUtils.isDayMode()) {
            // 背景颜色
            findViewById(R.id.vip_sv_root).setBackgroundColor(Color.parseColor("#3E3E3E"));

            // 背景资源
            applyNightBackgrounds();

            // 图标资源
            applyNightIcons();

            // 箭头资源
            applyNightArrows();

            // 文字颜色
            applyNightTextColors();
        }
    }

    private void applyNightBackgrounds() {
        // One pressed-state night background drawable is shared by the user card and all six menu
        // rows.
        int nightBg = R.drawable.sl_press_block_night;

        findViewById(R.id.vip_cl_user_info).setBackgroundResource(nightBg);
        findViewById(R.id.vip_cl_privilege).setBackgroundResource(nightBg);
        findViewById(R.id.vip_cl_growth).setBackgroundResource(nightBg);
        findViewById(R.id.vip_cl_coupon).setBackgroundResource(nightBg);
        findViewById(R.id.vip_cl_id_auth).setBackgroundResource(nightBg);
        findViewById(R.id.vip_cl_bind_phone).setBackgroundResource(nightBg);
        findViewById(R.id.vip_cl_about).setBackgroundResource(nightBg);
    }

    /**
     * Swaps each menu row's leading icon for its night drawable.
     */
    private void applyNightIcons() {
        ((ImageView) findViewById(R.id.vip_iv_privilege)).setImageResource(R.drawable.vip_ic_privilege_night);
        ((ImageView) findViewById(R.id.vip_iv_growth)).setImageResource(R.drawable.vip_ic_growth_night);
        ((ImageView) findViewById(R.id.vip_iv_coupon)).setImageResource(R.drawable.vip_ic_coupon_night);
        ((ImageView) findViewById(R.id.vip_iv_id_auth)).setImageResource(R.drawable.vip_ic_id_auth_night);
        ((ImageView) findViewById(R.id.vip_iv_bind_phone)).setImageResource(R.drawable.vip_ic_phone_night);
        ((ImageView) findViewById(R.id.vip_iv_about)).setImageResource(R.drawable.vip_ic_about_night);
    }

    /**
     * All six trailing arrows get the same night arrow, including the id-auth and bind-phone
     * arrows, whose visibility the state updaters manage separately.
     */
    private void applyNightArrows() {
        int nightArrow = R.drawable.ic_arrow_right_night;

        ((ImageView) findViewById(R.id.vip_iv_privilege_arrow)).setImageResource(nightArrow);
        ((ImageView) findViewById(R.id.vip_iv_growth_arrow)).setImageResource(nightArrow);
        ((ImageView) findViewById(R.id.vip_iv_coupon_arrow)).setImageResource(nightArrow);
        ((ImageView) findViewById(R.id.vip_iv_id_auth_arrow)).setImageResource(nightArrow);
        ((ImageView) findViewById(R.id.vip_iv_bind_phone_arrow)).setImageResource(nightArrow);
        ((ImageView) findViewById(R.id.vip_iv_about_arrow)).setImageResource(nightArrow);
    }

    /**
     * Primary labels share one color, the secondary state labels share another, and the growth
     * value and level badge get their own colors plus a night badge background.
     */
    private void applyNightTextColors() {
        int nightTextColor = Color.parseColor("#DBDBDB");

        ((TextView) findViewById(R.id.vip_tv_user_name)).setTextColor(nightTextColor);
        ((TextView) findViewById(R.id.vip_tv_privilege)).setTextColor(nightTextColor);
        ((TextView) findViewById(R.id.vip_tv_growth)).setTextColor(nightTextColor);
        ((TextView) findViewById(R.id.vip_tv_coupon)).setTextColor(nightTextColor);
        ((TextView) findViewById(R.id.vip_tv_verify)).setTextColor(nightTextColor);
        ((TextView) findViewById(R.id.vip_tv_bind_phone)).setTextColor(nightTextColor);
        ((TextView) findViewById(R.id.vip_tv_about)).setTextColor(nightTextColor);

        // phoneView and the two state views are already bound fields, so they are set directly
        // instead of looked up again.
        phoneView.setTextColor(Color.parseColor("#DBDBDB"));
        idAuthStateView.setTextColor(Color.parseColor("#646464"));
        bindPhoneStateView.setTextColor(Color.parseColor("#646464"));

        ((TextView) findViewById(R.id.vip_tv_user_growth)).setTextColor(Color.parseColor("#646464"));
        growthValueView.setTextColor(Color.parseColor("#11B657"));
        levelView.setTextColor(Color.parseColor("#F0F0F0"));
        levelView.setBackgroundResource(R.drawable.vip_shape_user_level_night);
    }

    /**
     * Listeners are attached once from init, not on each reload, so each one reads vipUserInfo at
     * tap time rather than capturing an old copy.
     */
    private void setClickListeners() {
        privilegeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rule page URL from VipModuleApi in the in-app browser with a fixed
                // title.
                ActivityLauncher.openBrowser(VipActivity.this, VipModuleApi.getVipRuleUrl(), "我的权益");
            }
        });

        growthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openVipGrowth(VipActivity.this);
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openVipCoupon(VipActivity.this);
            }
        });

        idAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openIdentityAuth(VipActivity.this);
            }
        });

        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound user goes to the verification screen for changing the number, which gets
                // the current phone and an empty string; an unbound user goes to the binding
                // screen with the argument 6.
                if (vipUserInfo.hasBindPhone()) {
                    ActivityLauncher.openExchangeBindingPhoneVerify(VipActivity.this, vipUserInfo.phone, "");
                } else {
                    ActivityLauncher.openBindingPhone(VipActivity.this, 6);
                }
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBrowser(VipActivity.this, ApiEndpoints.xyLevelAboutUrl, "关于我们");
            }
        });
    }

    /**
     * Refreshes the user info each time the screen comes to the front, including right after
     * onCreate, so state changed on the verification or phone screens shows up on return; the
     * result arrives asynchronously through UserInfoCallback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        VipModuleApi.fetchVipUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the callback added in onCreate so no further results are delivered to this
        // instance.
        EventNotifyCenter.remove(userInfoCallback);
    }

    /**
     * On success replaces vipUserInfo and rebinds the whole screen through initViews; on failure
     * it keeps the current data and only shows the message as a short toast.
     */
    private void onUserInfoLoaded(boolean succeed, String msg, VipUserInfo userInfo) {
        if (succeed) {
            vipUserInfo = userInfo;
            initViews();
        } else {
            ToastUtil.showShortToast(msg);
        }
    }

    /**
     * Event receiver that holds the activity through a WeakReference, so its registration with
     * EventNotifyCenter does not keep a destroyed activity alive.
     */
    private static class UserInfoCallback extends CallbackHandler {

        private WeakReference<VipActivity> activityRef;

        private UserInfoCallback(VipActivity activity) {
            this.activityRef = new WeakReference<VipActivity>(activity);
        }

        /**
         * Annotated as the handler for message 4354; it forwards the result only while the
         * referenced activity has not been collected, and drops it otherwise.
         */
        @EventNotifyCenter.MessageHandler(message = 4354)
        public void onVipUserInfo(boolean succeed, String msg, VipUserInfo userInfo) {
            if (activityRef.get() != null) {
                activityRef.get().onUserInfoLoaded(succeed, msg, userInfo);
            }
        }
    }
}
