/*
 * Collects page names for statistics as string constants of two kinds: page_* identifiers in
 * snake_case, and pageTextNN labels whose values are Chinese display text. The NN numbers are not
 * in file order, since 01 to 06 sit after 32, and several labels share a value with another label.
 * Equal compile-time string constants are the same interned object, so neither equals nor == can
 * tell such pairs apart, and any lookup from a value back to a constant finds only one of them.
 */
package com.welvavan.statistics;

public class PageNames {
	/**
	 * Each page_* value is its field name in snake_case, so the id can be read straight from the
	 * constant name.
	 */
	public final static String pageLabel = "page_label";                                      //标签页内容列表页面
	public final static String pageHome = "page_home";                                        //整个首页
	public final static String pageRecommendDialog = "page_recommend_dialog";                 //首页弹窗推荐
	public final static String pageDownloadCenter = "page_download_center";                   //下载中心页面
	public final static String pageTopicDetail = "page_topic_detail";                         //专题详情页
	public final static String pageActionDetail = "page_action_detail";                       //社区活动详情
	public final static String pageActionList = "page_action_list";                           //社区活动列表
	public final static String pageGdetailSubarea = "page_gdetail_subarea";                   //游戏详情页
	public final static String pageLinkedme = "page_linkedme";                                //LinkedMe跳转
	public final static String pageMessage = "page_message";                                  //我的消息页面
	/**
	 * Labels 07 to 32; the rest of the labels come after the second run of page ids.
	 */
	public final static String pageText07 = "列表";
	public final static String pageText08 = "预约列表";
	public final static String pageText09 = "下载列表";
	public final static String pageText10 = "更新列表";
	public final static String pageText11 = "系统消息";
	public final static String pageText12 = "用户消息";
	public final static String pageText13 = "安利墙";
	public final static String pageText14 = "猜你喜欢";
	public final static String pageText15 = "相关应用";
	public final static String pageText16 = "首页-列表";
	public final static String pageText17 = "首页-列表-更多";
	public final static String pageText18 = "首页-专题tab";
	public final static String pageText19 = "首页-游戏tab";
	public final static String pageText20 = "游戏详情";
	public final static String pageText21 = "LinkedMe跳转";
	public final static String pageText22 = "游戏详情_更多专题";
	public final static String pageText23 = "首页-工具-工具专题";
	public final static String pageText24 = "首页-工具-列表";
	public final static String pageText25 = "空间(个人详情)-(我的)回复-游戏";
	public final static String pageText26 = "Ta个人详情-回复-游戏";
	public final static String pageText27 = "消息列表";
	public final static String pageText28 = "启动修改器-Root专题";
	public final static String pageText29 = "空间-我的收藏-专题";
	public final static String pageText30 = "资源工具页";
	public final static String pageText31 = "新鲜出炉页";
	public final static String pageText32 = "模拟器";
	/**
	 * These three ids carry no trailing description; their meaning rests on the value alone.
	 */
	public final static String pageSplash = "page_splash";
	public final static String pageResourceTool = "page_resource_tool";
	public final static String pagePush = "page_push";
	public final static String pageBbsActionRecommend = "page_bbs_action_recommend";          //论坛活动推荐页面
	public final static String pageNews = "page_news";                                        //资讯页面
	public final static String pageGameDetail = "page_game_detail";                           //游戏详情页
	public final static String pageResourceTopicDetail = "page_resource_topic_detail";        //资源专题
	public final static String pagePopularTool = "page_popular_tool";                         //热门工具
	public final static String pageRanking = "page_ranking";                                  //游戏排行榜
	public final static String pageToolRanking = "page_tool_ranking";                         //工具排行榜
	public final static String pageGame = "page_game";                                        //游戏分类
	public final static String pageOnline = "page_online";                                    //资源在线
	public final static String pageResourceSearch = "page_resource_search";                   //搜索结果页
	public final static String pageYesterdayHot = "page_yesterday_hot";                       //昨日热门页面
	public final static String pageGameFavorite = "page_game_favorite";                       //游戏收藏页
	public final static String pageNewsDetail = "page_news_detail";                           //资讯详情页
	public final static String pageGameCommentDetail = "page_game_comment_detail";            //游戏评论详情
	public final static String pageBbs = "page_bbs";                                          //社区首页
	public final static String pageResourceGameLabel = "page_resource_game_label";            //游戏分类资源分类页
	public final static String pageTencentZone = "page_tencent_zone";                         //首页-腾讯专区
	public final static String pageMyGameVoucher = "page_my_game_voucher";                    //游戏抵值券点击进入页面
	/**
	 * Labels 01 to 06 and then 33 to 73 continue the numbering begun above.
	 */
	public final static String pageText01 = "首页";
	public final static String pageText02 = "标签页列表";
	public final static String pageText03 = "礼包推荐游戏页更多列表";
	public final static String pageText04 = "礼包页游戏卷推荐游戏列表";
	public final static String pageText05 = "每日推荐";
	/**
	 * Same value as pageText17.
	 */
	public final static String pageText06 = "首页-列表-更多";
	public final static String pageText33 = "首页-精品tab";
	public final static String pageText34 = "消息";
	public final static String pageText35 = "我的回复";
	public final static String pageText36 = "TA回复";	
	public final static String pageText37 = "我的游评";
	public final static String pageText38 = "TA的游评";
	public final static String pageText39 = "轮播图推荐";
	public final static String pageText40 = "单机";
	public final static String pageText41 = "网游";
	public final static String pageText42 = "单机分类id";
	public final static String pageText43 = "网游分类id";
	public final static String pageText44 = "首页-腾讯专区";
	public final static String pageText45 = "首页-腾讯专区-大卡片";
	public final static String pageText46 = "首页-腾讯专区-礼包精选";
	public final static String pageText47 = "首页-腾讯专区-新游抢鲜";
	public final static String pageText48 = "首页-腾讯专区-小编力荐";
	public final static String pageText49 = "首页-腾讯专区-热门游戏";
	public final static String pageText50 = "游戏";
	public final static String pageText51 = "影视";
	/**
	 * Same value as pageText50.
	 */
	public final static String pageText52 = "游戏";
	public final static String pageText53 = "模糊搜索";
	public final static String pageText54 = "搜索列表";
	public final static String pageText55 = "空结果推荐";
	/**
	 * Same value as pageText30.
	 */
	public final static String pageText56 = "资源工具页";
	public final static String pageText57 = "昨日热门页";
	public final static String pageText58 = "个人收藏页";
	public final static String pageText59 = "Ta收藏页";
	public final static String pageText60 = "推送";
	public final static String pageText61 = "深度连接";
	/**
	 * Same value as pageText27.
	 */
	public final static String pageText62 = "消息列表";
	public final static String pageText63 = "发现页活动列表";
	public final static String pageText64 = "启动页推荐";
	public final static String pageText65 = "首页弹窗推荐";
	/**
	 * pageText66 and pageText67 repeat the values of pageText58 and pageText59.
	 */
	public final static String pageText66 = "个人收藏页";
	public final static String pageText67 = "Ta收藏页";
	public final static String pageText68 = "资讯";
	public final static String pageText69 = "空间(个人详情)-(我的)回复-资讯";
	public final static String pageText70 = "Ta个人详情-回复-资讯";
	public final static String pageText71 = "社区页-活动";
	public final static String pageText72 = "社区页-轮播图";
	/**
	 * Same value as pageText16.
	 */
	public final static String pageText73 = "首页-列表";
}
