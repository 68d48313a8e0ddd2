package com.welvavan.ui.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.base.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's detail: the detail, comment and gift package pages, with the download footer. The game
 * comes from the "PARAMETER_ALL" extra; the pages are built once the game detail (532) arrives.
 */
public class ResourceCuzAcitivity extends HTBaseLoadingActivity implements ResourceDetailCuzFragment.ContainerProvider {

    /**
     * The game's own colour set, used by the pages when the game asks for a customized view;
     * otherwise the current theme's colours. Both naming sets of the pages are filled.
     */
    public static class ThemeColors {
        private final Context context;
        public boolean customizeEnabled;
        public boolean hasCustomColor;
        public int colorBackground;
        public int colorBackgroundQuote;
        public int colorPrimary;
        public int colorSecondary;
        public int colorSplit;
        public int colorButton;
        public int backgroundColor;
        public int quoteColor;
        public int primaryColor;
        public int secondaryColor;
        public int splitColor;
        public int customColor;

        public ThemeColors(Context context) {
            this.context = context;
            applyGameInfo(null);
        }

        public void applyGameInfo(GameInfo info) {
            customizeEnabled = info != null && info.isViewCustomized()
                    && ColorUtils.isValidColor(info.backgroundColor)
                    && ColorUtils.isValidColor(info.fontColor1st);
            colorBackground = color(customizeEnabled ? info.backgroundColor : null, R.attr.backgroundDefault);
            colorBackgroundQuote = color(customizeEnabled ? info.backgroundColorQuote : null, R.attr.backgroundTopicDetail);
            colorPrimary = color(customizeEnabled ? info.fontColor1st : null, R.attr.textColorPrimaryNew);
            colorSecondary = color(customizeEnabled ? info.fontColor2nd : null, R.attr.textColorSecondaryNew);
            colorSplit = color(customizeEnabled ? info.separatorColor : null, R.attr.splitColor);
            colorButton = color(customizeEnabled ? info.categoryColor : null, R.attr.textColorGreen);
            hasCustomColor = customizeEnabled;
            backgroundColor = colorBackground;
            quoteColor = colorBackgroundQuote;
            primaryColor = colorPrimary;
            secondaryColor = colorSecondary;
            splitColor = colorSplit;
            customColor = colorButton;
        }

        private int color(String value, int attr) {
            return ColorUtils.isValidColor(value) ? Color.parseColor(value) : ThemeUtils.getColor(context, attr);
        }
    }

    private ResourceActivityParameter parameter;
    private long gameId;
    private GameDetail gameDetail;
    private ViewPager viewPager;
    private TextView[] tabViews;
    private FrameLayout fullscreenContainer;
    private ResourceDetailCuzFragment detailFragment;
    private DownloadFooterView footerView;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 532)
        public void onRecvGameDetail(boolean succ, GameDetail detail) {
            // Detail replies are broadcast for any game; only this game's counts.
            if (detail != null && detail.gameinfo != null && detail.gameinfo.appid != gameId) {
                return;
            }
            if (gameDetail != null) {
                return;
            }
            if (!succ || detail == null || detail.gameinfo == null) {
                showError();
                if (detail != null && detail.msg != null) {
                    showErrorMessage(detail.msg);
                }
                return;
            }
            bindDetail(detail);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameter = getIntent().getParcelableExtra("PARAMETER_ALL");
        gameId = parameter == null ? 0 : parameter.getGameId();
        if (gameId <= 0) {
            Toast.makeText(this, "资源不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_resource_cuz);
        setTitleText("游戏详情");
        viewPager = (ViewPager) findViewById(R.id.resource_cuz_pager);
        fullscreenContainer = (FrameLayout) findViewById(R.id.resource_cuz_fullscreen);
        tabViews = new TextView[] {(TextView) findViewById(R.id.resource_cuz_tab0),
                (TextView) findViewById(R.id.resource_cuz_tab1), (TextView) findViewById(R.id.resource_cuz_tab2)};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        footerView = new DownloadFooterView(this, getLayoutInflater(), findViewById(R.id.rly_footer),
                parameter.getZoneStatisticsInfo(), gameId, parameter.getBookChannel(),
                parameter.isAutoStartDownload(), new GameResourceHelper());

        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        GameDetailModule.getInstance().requestGameDetail(gameId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        GameDetailModule.getInstance().requestGameDetail(gameId);
    }

    private void bindDetail(GameDetail detail) {
        gameDetail = detail;
        setTitleText(detail.gameinfo.getAppTitle());
        String tongjiPage = parameter.getTongjiPage();
        detailFragment = ResourceDetailCuzFragment.newInstance(gameId, tongjiPage);
        detailFragment.bindGameDetail(detail);
        List<ScrollableFragment> pages = new ArrayList<>();
        pages.add(detailFragment);
        pages.add(ResourceCommentCuzFragment.newInstance(gameId, 0, detail));
        ResourceGiftPkgCuzFragment giftFragment = ResourceGiftPkgCuzFragment.newInstance(gameId, tongjiPage,
                parameter.getResourceSearchStatisticKey(), parameter.getBookChannel());
        // The gift page is made after the detail (532) came, so it is handed the detail here.
        giftFragment.setGameDetail(detail);
        pages.add(giftFragment);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), pages);
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(adapter);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(adapter.getPageTitle(i));
        }
        int tab = parameter.getTabId();
        tab = (tab >= 0 && tab < pages.size()) ? tab : 0;
        viewPager.setCurrentItem(tab);
        selectTab(tab);

        footerView.bindGame(detail, tongjiPage);
        footerView.setResourceSearchKey(parameter.getResourceSearchStatisticKey());
        showContent();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == position);
            tabViews[i].setTextColor(ThemeUtils.getColor(this, i == position ? R.attr.textColorGreen : R.attr.textColorSecondaryNew));
        }
    }

    @Override
    public void addToContainer(View container, ViewGroup.LayoutParams params) {
        fullscreenContainer.addView(container, params);
    }

    @Override
    public void onBackPressed() {
        // A fullscreen video is left first.
        if (detailFragment != null && detailFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (footerView != null) {
            footerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
        if (footerView != null) {
            footerView.onDestroy();
        }
    }
}
