/*
 * Shows an exchange center. A two-page ViewPager holds a product list and a medal list, with a tab
 * indicator in the header, an overflow popup for rules and exchange records, and a top bar with
 * the logged-in user's avatar, name and balances. onCreate registers a broadcast receiver and an
 * EventNotifyCenter handler, builds the popup, indicator and pages, then asks ProfileManager for
 * both lists. The answers arrive asynchronously in callbackHandler, which moves each page from
 * loading to content or error. Retry taps, the refresh broadcast and a successful login return
 * issue the requests again, and onDestroy removes the handler and receiver.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.profile.MedalItemInfo;
import com.welvavan.data.profile.MedalListInfo;
import com.welvavan.data.profile.ProductListInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.service.DownloadService;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.magicindicator.ClipPagerTitleView;
import com.welvavan.widget.magicindicator.LinePagerIndicator;
import com.welvavan.widget.magicindicator.MagicIndicator;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileExchangeCenterActivity extends HTBaseActivity {
    private Context mContext;
    /**
     * Page shown first, read from the "curIdx" extra in onCreate and applied in initContent once
     * the adapter is set; ViewPager clamps out-of-range values to the valid pages.
     */
    private int initialIndex = 0;
    /**
     * Only a result carrying this request code together with RESULT_OK makes onActivityResult
     * reload the top bar and the product list.
     */
    public static int loginRequestCode = 1;
    /** Request code of the exchange submit screen started from the product pages. */
    public static final int REQUEST_CODE_EXCHANGE = 2;
    /**
     * Both balance views are written only by the product-list handler, and only while a user is
     * logged in.
     */
    private TextView creditsText;
    private TextView integralText;
    private ViewPager viewPager;
    private PopupWindow popupWindow;
    private List<String> tabTitles = new ArrayList<>();
    private MagicIndicator magicIndicator;
    private ProductLayout productLayout;
    private MedalLayout medalLayout;
    /**
     * Last successful medal list, null until the first one arrives; onRecvSetMedalChange edits its
     * items in place.
     */
    private MedalListInfo medalInfo;
    protected BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_profile_exchange_center);
        initialIndex = getIntent().getIntExtra("curIdx", 0);
        // The receiver and the event handler are registered before requestData so that no response
        // or refresh can arrive unheard.
        this.refreshReceiver = new RefreshReceiver();
        DownloadService.registerReceiver(refreshReceiver);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        initPopupWindow();
        // Must run before initContent, which calls magicIndicator.setViewPager and would otherwise
        // hit a null field.
        initMagicIndicator();
        initContent();
        requestData();
    }

    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_exchange, null, false);
        contentView.findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ruleUrl = String.format(Locale.US, ApiEndpoints.exchangeRuleUrl, ThemeUtils.getThemeMode());
                ActivityLauncher.openBrowserFull(mContext, ruleUrl, "返回", true, true, true, true);
                StatisticsManager.getInstance().sendEvent("click_exchange_center_tab_rule");
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openExchangeRecord(mContext);
                StatisticsManager.getInstance().sendEvent("click_exchange_center_exchage_record");
                popupWindow.dismiss();
            }
        });
        // The popup is created once and reused; both menu entries dismiss it after acting.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A fully transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
    }

    private void initMagicIndicator() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_magic_indicator, null);
        headerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The stock back area and title body are hidden so the indicator fills the header.
        backLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        backButton.setText("");
        rightImageButton.setImageResource(ThemeUtils.getAttrResourceId(this, R.attr.ic_more_option));
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int yOffset = DensityUtils.dipToPx(mContext, 12);
                // Shift the popup left so its right edge lines up with the button
                int xOffset = DensityUtils.dipToPx(mContext, 132) - rightImageButton.getWidth();
                // Worked example: at density 1 with a 48 px wide button, xOffset is 132 - 48 = 84,
                // so the popup is anchored 84 px left of the button's left edge and 12 px below
                // it.
                popupWindow.showAsDropDown(rightImageButton, -xOffset, yOffset);
            }
        });
        // The order of titles must match the order of pages in initContent, because the pager
        // adapter reads its page titles from this same list.
        tabTitles.add(ActivityLauncher.isCreditsEdition() ? "积分" : "商品");
        tabTitles.add("勋章");
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundResource(R.drawable.round_indicator_bg);
        magicIndicator.setAdapter(new MagicIndicator.Adapter() {
            @Override
            public int getCount() {
                return StringUtils.getSize(tabTitles);
            }

            @Override
            public ClipPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(tabTitles.get(index));
                clipPagerTitleView.setTextColor(0xFFFFFFFF);
                int horizontalPadding = DensityUtils.dipToPx(mContext, 27);
                int verticalPadding = DensityUtils.dipToPx(mContext, 8);
                clipPagerTitleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                clipPagerTitleView.setClipColor(getResources().getColor(R.color.color_text_green));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager; the indicator follows through
                        // setViewPager.
                        viewPager.setCurrentItem(index);
                    }
                });

                return clipPagerTitleView;
            }

            @Override
            public LinePagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line is as tall as a title, and the radius is half its height, which gives
                // pill-shaped ends: at density 2 it is 60 px high with a 30 px radius.
                indicator.setLineHeight(DensityUtils.dipToPx(context, 30));
                indicator.setRoundRadius(indicator.getLineHeight() / 2f);
                indicator.setColor(0xFFFFFFFF);
                return indicator;
            }
        });
    }

    /**
     * Both requests are fire-and-forget; their results come back only through callbackHandler.
     */
    private void requestData() {
        ProfileManager.getInstance().requestProductList();
        ProfileManager.getInstance().requestMedalList();
    }

    private void initContent() {
        creditsText = (TextView) findViewById(R.id.tv_hulu);
        integralText = (TextView) findViewById(R.id.tv_integral);
        viewPager = (ViewPager) findViewById(R.id.vpListView);
        List<View> viewList = new ArrayList<>();
        productLayout = new ProductLayout(this);
        productLayout.setActivity(this);
        // Each page starts in its loading state, which the handlers later replace with content or,
        // on failure, with an error view.
        productLayout.showLoading();
        medalLayout = new MedalLayout(this);
        medalLayout.setVisibilityListener(new MedalLayout.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int guid, boolean isVisible) {
                // Showing or hiding a medal is forwarded straight to ProfileManager; this activity
                // does not change the medal item here.
                ProfileManager.getInstance().setMedalView(guid, isVisible);
            }
        });
        medalLayout.showLoading();
        productLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                // A retry issues the request again and goes back to the loading state until the
                // handler answers.
                ProfileManager.getInstance().requestProductList();
                productLayout.showLoading();
            }
        });
        medalLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                ProfileManager.getInstance().requestMedalList();
                medalLayout.showLoading();
            }
        });
        viewList.add(productLayout);
        viewList.add(medalLayout);
        viewPager.setAdapter(new ViewPagerAdapter(viewList));
        magicIndicator.setViewPager(viewPager);
        // Set after the adapter and indicator are wired, so the indicator starts on the same page
        // as the pager.
        viewPager.setCurrentItem(initialIndex);
        initTopLayout();
        // The listener is added after the initial setCurrentItem, so the opening page sends no tab
        // statistics event.
        addPageChangeListener();
    }

    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the product page and 1 the medal page; any other position sends
                // nothing.
                if (position == 0) {
                    StatisticsManager.getInstance().sendEvent("click_exchange_center_tab_hulu");
                } else if (position == 1) {
                    StatisticsManager.getInstance().sendEvent("click_exchange_center_tab_credit");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logging in can change what the user sees, so the top bar is rebuilt and the product
        // list, which carries the balances, is fetched again.
        if ((requestCode == loginRequestCode) && (resultCode == Activity.RESULT_OK)) {
            initTopLayout();
            ProfileManager.getInstance().requestProductList();
        }
    }

    /**
     * Called from initContent and again after login; the bar stays hidden while no user is logged
     * in.
     */
    private void initTopLayout() {
        ViewGroup topLayout = (ViewGroup) findViewById(R.id.ll_my_credit);
        if (UserManager.getInstance().isLogin()) {
            LoginUserInfo userInfo = UserManager.getInstance().getLoginUserInfo();
            topLayout.setVisibility(View.VISIBLE);
            PaintView userAvatar = (PaintView) findViewById(R.id.pv_user_avatar);
            TextView userName = (TextView) findViewById(R.id.tv_user_name);
            // The avatar is drawn as a 21 dp rounded image with a placeholder that matches day or
            // night mode.
            userAvatar.setUriWithFormat(ImageUtils.toUri(userInfo.avatar), Config.NetFormat.FORMAT_160)
                    .setRadius(DensityUtils.dipToPx(mContext, 21))
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_credit_normal : R.drawable.place_holder_night_normal)
                    .loadImage();
            userName.setText(userInfo.nick);
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the two page views for the activity's lifetime. destroyItem only detaches a view from
     * the container, so instantiateItem can add that same object back with its state kept.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> pages;

        private ViewPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so identity comparison is enough.
            return view == object;
        }
    }

    private void showProductList(ProductListInfo info) {
        productLayout.bindProductInfo(info);
    }

    private void showMedalList(MedalListInfo info) {
        medalLayout.setMedalData(info);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 564)
        public void onRecvProductList(boolean success, ProductListInfo result) {
            // A response counts as usable only if the flag is true and the payload is non-null;
            // anything else takes the failure path.
            if (success && result != null) {
                productLayout.showContent();
                showProductList(result);
                UserCredits userCredits = result.getUser();
                // Balances stay unchanged when the response has no user block or no one is logged
                // in.
                if (userCredits != null && UserManager.getInstance().isLogin()) {
                    creditsText.setText(String.valueOf(userCredits.getCredits()));
                    integralText.setText(String.valueOf(userCredits.getIntegral()));
                }
            } else {
                // The error view replaces the page only when getState returns 0. In every other
                // state the page is kept and only the tip is shown.
                if (productLayout.getState() == 0) {
                    productLayout.showError();
                }
                // The server message is used when a result exists, otherwise a generic network
                // message.
                ActivityLauncher.showTip(mContext,
                        (result != null) ? result.msg : getString(R.string.str_network_not_capable));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1542)
        public void onRecvMedalList(boolean success, MedalListInfo result) {
            if (success && result != null) {
                medalLayout.showContent();
                // Cached so later show or hide results can update these same item objects.
                medalInfo = result;
                showMedalList(result);
            } else {
                if (medalLayout.getState() == 0) {
                    medalLayout.showError();
                }
                ActivityLauncher.showTip(mContext,
                        (result != null) ? result.msg : getString(R.string.str_network_not_capable));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1551)
        public void onRecvSetMedalChange(boolean success, int medalId, SimpleBaseInfo info) {
            if (success) {
                if (medalInfo != null) {
                    // Only the first item whose GUID matches is changed, because of the break;
                    // with no match, nothing changes.
                    for (MedalItemInfo medalItem : medalInfo.getMedal()) {
                        if (medalItem.getGUID() == medalId) {
                            // Toggle isView between 1 and 2
                            medalItem.isView = medalItem.isView % 2 + 1;
                            break;
                        }
                    }
                }
            } else {
                String defTip = getString(R.string.apply_space_style_failed);
                // The mapped error text is shown only when the response has a non-empty message;
                // otherwise the fixed failure string is shown.
                ToastUtil.show(((info != null) && StringUtils.isNotEmpty(info.msg)) ? ErrorMessageUtils.getErrorMessage(info.code, info.msg) : defTip);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops list responses from reaching views of a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
        if (refreshReceiver != null) {
            DownloadService.unregisterReceiver(refreshReceiver);
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered to this receiver reloads both lists, without changing the
            // pages' loading state.
            requestData();
        }
    }
}
