/*
 * Sends analytics events for download-button actions: start, click, pause and continue. Each click
 * method maps the game's tongjiPage and gamePage strings to fixed event names by exact string
 * match, checking the two fields independently, so one call can send two page events or none.
 * recordDownloadStart is the fullest path: it reports to several trackers, reuses
 * recordDownloadClick for the page events, then adds origin, smart-download, search-keyword and
 * virtual-game events when the game info calls for them.
 */
package com.welvavan.resource.statistics;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.GameDownloadTracker;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadStatistics {
    /**
     * 游戏下载按钮点击统计行为
     */
    public static void recordDownloadClick(GameInfo info) {
        //游戏所属页面位置的统计行为
        if (!StringUtils.isEmpty(info.tongjiPage)) {
            // Only exact matches send an event; a tongjiPage outside these four values sends
            // nothing from this block, and favorite_0 is handled here but not by the pause or
            // continue methods.
            if (info.tongjiPage.equals("favorite_0")) {
                StatisticsManager.getInstance().sendEvent("click_personal_favor_tab_game_download");
            } else if (info.tongjiPage.equals(StatisticsKeys.homeVariant)) {
                // The home page key comes from StatisticsKeys.homeVariant rather than a literal,
                // so changing that constant changes which page matches.
                StatisticsManager.getInstance().sendEvent("click_home_page_app_download");
            } else if (info.tongjiPage.equals("news_detail")) {
                StatisticsManager.getInstance().sendEvent("click_news_detail_game_download");
            } else if (info.tongjiPage.equals("tool_0_newest")) {
                StatisticsManager.getInstance().sendEvent("click_resource_page_tab_tool_item_download");
            }
        }
        //游戏所属页面具体位置的统计行为
        if (!StringUtils.isEmpty(info.gamePage)) {
            // gamePage is tested after tongjiPage and independently of it, so a game with
            // tongjiPage set to the home key and gamePage search_result would send both a home
            // event and a search event.
            if (info.gamePage.equals("search_result")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_item_download");

            } else if (info.gamePage.equals("search_recommend")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_no_result_recommend_app_item_download");

            } else if (info.gamePage.equals("search_key_word")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_key_word_result_item_download");

            } else if (info.gamePage.equals("special_detail")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_special_item_game_item_download");
            } else if (info.gamePage.equals("game_cate")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_game_item_download");
            } else if (info.gamePage.equals("emulator_cate")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_emulator_item_download");
            }
        }

        // Gift stats are sent only on download clicks; pause and continue do not send them, but
        // recordDownloadStart does because it calls this method.
        if (info.aboutGameGiftStat != null) {
            StatisticsManager.getInstance().sendGameGiftStat(info.aboutGameGiftStat);
        }
    }

    /**
     * Mirrors the download click mapping with _pause event names, except that tongjiPage
     * favorite_0 has no pause event.
     */
    public static void recordPauseClick(GameInfo info) {
        if (!StringUtils.isEmpty(info.tongjiPage)) {
            if (info.tongjiPage.equals(StatisticsKeys.homeVariant)) {
                StatisticsManager.getInstance().sendEvent("click_home_page_app_pause");
            } else if (info.tongjiPage.equals("news_detail")) {
                StatisticsManager.getInstance().sendEvent("click_news_detail_game_pause");
            } else if (info.tongjiPage.equals("tool_0_newest")) {
                StatisticsManager.getInstance().sendEvent("click_resource_page_tab_tool_item_pause");
            }
        }
        //游戏所属页面具体位置的统计行为
        if (!StringUtils.isEmpty(info.gamePage)) {
            if (info.gamePage.equals("search_result")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_item_pause");

            } else if (info.gamePage.equals("search_recommend")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_no_result_recommend_app_item_pause");

            } else if (info.gamePage.equals("search_key_word")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_key_word_result_item_pause");

            } else if (info.gamePage.equals("special_detail")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_special_item_game_item_pause");
            } else if (info.gamePage.equals("game_cate")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_game_item_pause");
            } else if (info.gamePage.equals("emulator_cate")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_emulator_item_pause");
            }
        }
    }

    /**
     * Tells GameDownloadTracker the download resumed, keyed by the order's initial link URL, then
     * sends _continue events using the same page mapping as pause.
     */
    public static void recordContinueClick(@NonNull GameInfo info, @NonNull Order order) {
        List<String> urls = new ArrayList<String>();
        for (Link link : order.getLinks()) {
            urls.add(link.getUrl());
        }
        // getInitialLink() is dereferenced directly, so the order must have an initial link.
        GameDownloadTracker.getInstance().trackContinue(order.getInitialLink().getUrl(), info);

        if (!StringUtils.isEmpty(info.tongjiPage)) {
            if (info.tongjiPage.equals(StatisticsKeys.homeVariant)) {
                StatisticsManager.getInstance().sendEvent("click_home_page_app_continue");
            } else if (info.tongjiPage.equals("news_detail")) {
                StatisticsManager.getInstance().sendEvent("click_news_detail_game_continue");
            } else if (info.tongjiPage.equals("tool_0_newest")) {
                StatisticsManager.getInstance().sendEvent("click_resource_page_tab_tool_item_continue");
            }
        }
        //游戏所属页面具体位置的统计行为
        if (!StringUtils.isEmpty(info.gamePage)) {
            if (info.gamePage.equals("search_result")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_item_continue");

            } else if (info.gamePage.equals("search_recommend")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_no_result_recommend_app_item_continue");

            } else if (info.gamePage.equals("search_key_word")) {
                StatisticsManager.getInstance().sendEvent("click_app_search_key_word_result_item_continue");

            } else if (info.gamePage.equals("special_detail")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_special_item_game_item_continue");
            } else if (info.gamePage.equals("game_cate")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_game_item_continue");
            } else if (info.gamePage.equals("emulator_cate")) {
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_emulator_item_continue");
            }
        }
    }

    public static void recordDownloadStart(@NonNull GameInfo info, @NonNull Order order, boolean isStatSmartDownload) {
        // Steps run in this order: report the app click, count the download by app id, pass the
        // game to the tencentgame DownloadStatistics, then start and download tracking on the
        // initial link URL.
        ResourceRequester.getInstance().reportAppClick(info.appid);
        StatisticsManager.getInstance().recordAppDownload(String.valueOf(info.appid));

        List<String> urls = new ArrayList<String>();
        for (Link link : order.getLinks()) {
            urls.add(link.getUrl());
        }
        com.welvavan.tencentgame.statistics.DownloadStatistics.getInstance().trackGame(info);
        // trackStart and trackDownload use the same initial link URL that recordContinueClick
        // later passes to trackContinue.
        GameDownloadTracker.getInstance().trackStart(order.getInitialLink().getUrl(), info);
        GameDownloadTracker.getInstance().trackDownload(order.getInitialLink().getUrl(), info);

        // Page click events and any gift stat are sent here, so also calling recordDownloadClick
        // for the same start would send those events twice.
        recordDownloadClick(info);//资源位统计行为

        // Origin stats go out twice: once as a plain origin event and once tied to the app id as a
        // download.
        if (info.originSta != null) {
            StatisticsManager.getInstance().sendOriginStat(info.originSta);
            StatisticsManager.getInstance().sendOriginStatDownload(info.originSta, info.appid);
        }
        // The smart download report goes out only when the caller sets the flag, and always with
        // the fixed value wifi.
        if (isStatSmartDownload) {
            SmartDownloadHandler.getInstance().reportBizStatistics("wifi");
        }
        //搜索词统计
        if (!StringUtils.isEmpty(info.searchGameKey)) {
            // The non-empty search keyword is broadcast through EventNotifyCenter on TopicEvents
            // rather than sent straight to StatisticsManager.
            EventNotifyCenter.notifyEvent(TopicEvents.class,
                    1795, info.searchGameKey);
        }

        //虚拟游戏统计，打开方式标记为1是虚拟游戏
        if (info.openMode == 1) {
            StatisticsManager.getInstance().sendAppEvent("click_download_virtual_game", info.appid);
        }
    }
}
