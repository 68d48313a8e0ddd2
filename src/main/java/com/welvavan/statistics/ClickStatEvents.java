/*
 * Holds the click event names used for statistics as public String constants, each value being the
 * snake_case form of its field name. As static final compile-time constants, their values are
 * copied into any class that reads them when that class is compiled, so changing a value also
 * needs those classes rebuilt.
 */
package com.welvavan.statistics;

public class ClickStatEvents {
	public static final String onlinePageTab = "online_page_tab";                //发现页切换应用,游戏
    public static final String rankPageTab = "rank_page_tab";                    //关键字"rank_page_tab"
    public static final String toolRankPageTab = "tool_rank_page_tab";           //关键字"tool_rank_page_tab"
	
	public static final String homeLabelMoreClick = "home_label_more_click";     //标签页列表点击
	
	public static final String homeTopicMore = "home_topic_more";                //首页专题更多
	public static final String homeDigestMore = "home_digest_more";              //首页社区精选更多
	public static final String clickNewsDetailPage = "click_news_detail_page";   //点击进入咨询详情页
	public static final String resourceToolPageAmwayWall = "resource_tool_page_amway_wall";      //资源工具页专题安利墙
	public static final String resourceToolPageYesterdayHot = "resource_tool_page_yesterday_hot";//资源工具页精选新鲜
	public static final String resourceToolPageToolTopic = "resource_tool_page_tool_topic";      //资源工具页工具专题
	public static final String resourceToolPagePopular = "resource_tool_page_popular";           //资源工具页专题热门
	public static final String newGameDetailShare = "new_game_detail_share";     //游戏详情进入分享按钮
    public static final String newTopicDetailShare = "new_topic_detail_share";   //专题详情进入分享按钮
    
    public static final String linkedmeOpenGameDetail = "linkedme_open_game_detail";    //linkedMe启动游戏详情页
    public static final String linkedmeOpenTopicDetail = "linkedme_open_topic_detail";  //linkedMe启动资源专题详情页
    
    public static final String appHistoryVersionPage = "app_history_version_page"; //历史版本页
    
    public static final String clickResourceTopicDetail = "click_resource_topic_detail"; //点击资源专题详情
    public static final String clickHomeEverydayRecommend = "click_home_everyday_recommend"; //点击每日推荐

    /**
     * The home_*_click events follow one naming pattern, one event per section of the home page.
     */
    public static final String homeGameClick = "home_game_click"; //点击游戏
    public static final String homeToolClick = "home_tool_click"; //点击工具
    public static final String homeRankClick = "home_rank_click"; //点击排行榜
    public static final String homeOnlineClick = "home_online_click"; //点击在线

}
