package com.welvavan.ui.profile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.service.MessageNotification;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.utils.PromptState;
import com.welvavan.widget.slidingindicator.RedDotPagerAdapter;
import com.welvavan.widget.slidingindicator.RedDotPagerSlidingIndicator;

public class MessageHistoryActivity extends HTBaseActivity implements View.OnClickListener {
    private BroadcastReceiver refreshReceiver;
    private RedDotPagerSlidingIndicator tabIndicator;
    private ViewPager viewPager;
    private MessageHistoryActivity activity;

    private String titleTopic = "帖子";
    private String titleGame = "游评";
    private String titleGamePraise = "获赞";
    private String titleSystem = "系统";
    private TextView openNotifyGuideText;



    public static final int MSG_TYPE_TOPIC = 8;
    public static final int MSG_TYPE_GAME = 3;
    public static final int MSG_TYPE_GAME_PRAISE = 5;
    public static final int MSG_TYPE_SYSTEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_profile_exchange);
        setTitleText("消息");
        // the right button opens the message settings (onClick)
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("设置");
        rightButton.setOnClickListener(this);
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        initTabs();

        StatisticsManager.getInstance().recordEvent("enter_message_center_page");

        refreshReceiver = new RefreshReceiver();
        PushBroadcasts.registerMsgTipReceiver(this.refreshReceiver);

        EventNotifyCenter.add(TopicEvents.class, clearTipHandler);

        initNotifyGuide();

        //更新账户的信息
        UserDataManager.getInstance().fetchAccountSecurityInfo();

        startMessageService();
    }

    private void initNotifyGuide() {
        openNotifyGuideText = (TextView) findViewById(R.id.tv_open_notify_guide);
        OpenNotifyGuide guid = PromptState.getInstance().getOpenNotifyGuide();
        if (!MiuiUtils.isNotificationEnabled(activity)) {
            boolean needTips = guid != null && guid.openMainSwitch() && guid.openMsgSwitch();
            if (needTips) {
                openNotifyGuideText.setVisibility(View.VISIBLE);
                openNotifyGuideText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiuiUtils.openNotificationSettings(activity);
                        StatisticsManager.getInstance().recordEvent("click_notify_guide_banner_go_setting");
                    }
                });
            } else {
                openNotifyGuideText.setVisibility(View.GONE);
            }
        }
    }

    private CallbackHandler clearTipHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 770)
        public void onRecvClearMsgTip() {
            refreshRedDots();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            PushBroadcasts.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

        EventNotifyCenter.remove(this.clearTipHandler);
    }

    private void initTabs() {
        this.bodyView.setOnClickListener(null);

        tabIndicator = (RedDotPagerSlidingIndicator) findViewById(R.id.homeTabs);
        tabIndicator.setTabPadding(DensityUtils.dipToPx(this, 15));
        tabIndicator.setShouldExpand(true);
        tabIndicator.setAllCaps(true);
        tabIndicator.setShowUnderline(true);
        tabIndicator.setTabBackground(getResources().getColor(R.color.transparent));
        tabIndicator.setTextColor(ThemeUtils.getThemeColor(this, R.attr.textColorSecondaryNew));
        tabIndicator.setSelectedTextColorResource(R.color.color_text_green);
        tabIndicator.setIndicatorStyle(1);
        tabIndicator.setDividerColor(ThemeUtils.getThemeColor(this, R.attr.splitColorDimNew));
        int indicatorHeight = DensityUtils.dipToPx(this, 3);
        tabIndicator.setIndicatorHeight(indicatorHeight);
        tabIndicator.setIndicatorRadius(indicatorHeight / 2);
        initViewPager();
        viewPager.setCurrentItem(getCurrentTabIndex());
    }

    private int getCurrentTabIndex() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();

        if (msgCounts == null) {
            return 0;
        }

        if (msgCounts.getTopic() > 0) {
            return 0;
        }

        if (msgCounts.getGame() > 0) {
            return 1;
        }

        if (msgCounts.getGamePraise() > 0) {
            return 2;
        }

        if (msgCounts.getSys() > 0) {
            return 3;
        }

        return 0;
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vpListView);
        viewPager.setAdapter(new RedDotPagerAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                switch (position) {
                    case 0:
                        return UserMsgFragment.newInstance(MSG_TYPE_TOPIC);
                    case 1:
                        return UserMsgFragment.newInstance(MSG_TYPE_GAME);
                    case 2:
                        return UserMsgFragment.newInstance(MSG_TYPE_GAME_PRAISE);
                    case 3:
                        return SysMsgFragment.newInstance(MSG_TYPE_SYSTEM);
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return titleTopic;
                    case 1:
                        return titleGame;
                    case 2:
                        return titleGamePraise;
                    case 3:
                        return titleSystem;
                    default:
                        return super.getPageTitle(position);
                }
            }

            @Override
            public int getRedDotCount(int index) {
                MsgCounts msgCounts = HTApplication.getMsgCounts();
                switch (index) {
                    case 0:
                        return msgCounts == null ? 0 : (int) msgCounts.getTopic();
                    case 1:
                        return msgCounts == null ? 0 : (int) msgCounts.getGame();
                    case 2:
                        return msgCounts == null ? 0 : (int) msgCounts.getGamePraise();
                    case 3:
                        return msgCounts == null ? 0 : (int) msgCounts.getSys();
                }

                return 0;
            }
        });
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 3) {
                    StatisticsManager.getInstance().recordEvent("click_message_center_tab_system_msg");
                } else {
                    StatisticsManager.getInstance().recordEvent("click_message_center_tab_user_msg");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabIndicator.setViewPager(viewPager);
    }

    public void showMessageDialog(String msg) {
        if (isCurrentActivity()) {
            final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.include_dialog_one, null);
            TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            if (!this.isFinishing()) {
                dialog.show();
            }
            layout.findViewById(R.id.tv_confirm).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            activity.finish();
                            ActivityLauncher.openLoginGate(activity);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sys_header_right) {// 消息设置
            ActivityLauncher.openMsgSettings(activity);
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.setBackgroundAttr(android.R.id.content,
                R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int oldSkinId) {
        if (tabIndicator != null) {
            tabIndicator.refreshTheme();
        }
        super.onThemeApplied(oldSkinId);
    }

    private void startMessageService() {
        HTApplication.requestMsgCounts();
        MessageNotification.getInstance().resetMessageNotification();
    }

    private void refreshRedDots() {
        MsgCounts temp = HTApplication.getMsgCounts();
        this.tabIndicator.setBadgeCount(0, temp == null ? 0 : (int) temp.getTopic());
        this.tabIndicator.setBadgeCount(1, temp == null ? 0 : (int) temp.getGame());
        this.tabIndicator.setBadgeCount(2, temp == null ? 0 : (int) temp.getGamePraise());
        this.tabIndicator.setBadgeCount(3, temp == null ? 0 : (int) temp.getSys());
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRedDots();
        }
    }
}
