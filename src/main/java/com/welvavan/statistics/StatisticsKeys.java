package com.welvavan.statistics;

import com.welvavan.ActivityLauncher;

/**
 * Has no constructor and no instance members; everything is reached statically, and the only logic
 * is the static block that picks homeVariant.
 */
public class StatisticsKeys
{
	/**
	 * Each final String below is a compile-time constant, so code compiled against this class
	 * keeps the old value until that code is recompiled. Switch statements can use these as case
	 * labels.
	 */
	public static final String pageOnline ="page_online";
	public static final String pageRank ="page_rank"; 
	public static final String newDownload ="new_download"; 
	public static final String downloadHistory ="download_history";
	public static final String exposureStat ="exposure_stat";
	
	/**
	 * The values in this group are single words with no underscore. So a key built by joining two
	 * of them with an underscore could match a snake_case key defined elsewhere in this class.
	 */
	public static final String home ="home"; 
	public static final String recommend ="recommend"; 
	public static final String movie ="movie"; 
	public static final String resource ="resource"; 
	public static final String applySet ="apply_set"; 
	public static final String game ="game"; 
	public static final String emulator ="emulator"; 
	public static final String topic ="topic"; 
	
	/**
	 * searchEmpty and searchKeyNoMatching further down are separate strings. Anything that counts
	 * or filters by key sees them as two different events, even if they look alike.
	 */
	public static final String search ="search";
	public static final String searchEmpty ="search_empty"; 
	public static final String relevant ="relevant";
	public static final String relativeApp ="relative_app"; 
	public static final String newsCenter ="news_center"; 
	/**
	 * The trailing zero is part of the value itself. This key does not contain the plain recommend
	 * key as a separate token.
	 */
	public static final String recommend0 ="recommend_0"; 

	/**
	 * Keys starting with gdetail_ form a family spread over several blocks of this class. A change
	 * to the prefix has to be made on each of them by hand, since nothing builds the prefix in
	 * code.
	 */
	public static final String gdetailResourceTopicDetail ="gdetail_resource_topic_detail"; 
	public static final String gdetailYesterdayHot ="gdetail_yesterday_hot"; 
	public static final String gdetailMyGameVoucher ="gdetail_my_game_voucher"; 
	public static final String giftGame ="gift_game";
	public static final String giftGameRecommendMoveList ="gift_game_recommend_move_list";
	/**
	 * These share keys spell the target out in full, as qq, qqzone, wechat and wechatmoment. The
	 * gdetail share keys near the end use shorter forms such as wx and wxquan, so the two sets of
	 * values do not match each other.
	 */
	public static final String shareNewsToQq = "share_news_to_qq";
	public static final String shareNewsToQqzone = "share_news_to_qqzone";
	public static final String shareNewsToWechat = "share_news_to_wechat";
	public static final String shareNewsToWechatMoment = "share_news_to_wechatmoment";
	public static final String shareTopicToQq = "share_topic_to_qq";
	public static final String shareTopicToQqzone = "share_topic_to_qqzone";
	public static final String shareTopicToWechat = "share_topic_to_wechat";
	public static final String shareTopicToWechatMoment = "share_topic_to_wechatmoment";

	
	/**
	 * These are four separate strings. smartDown is not built from smart, so editing one value
	 * leaves the others as they are.
	 */
	public static final String smartDown = "smart_down";
	public static final String mob = "mob";
	public static final String smart = "smart";
	public static final String wifi = "wifi";
	
	/**
	 * The first key here is the plain prefix of the other two. Anything that matches keys by
	 * prefix would catch all three of them.
	 */
	public static final String bbsRegulation = "bbs_regulation";
	public static final String showBbsRegulation = "show_bbs_regulation"; 
	public static final String readBbsRegulation = "read_bbs_regulation";

	/**
	 * The three search_key keys below share one prefix. Nothing in this class makes their values
	 * exclusive of each other.
	 */
	public static final String gameSearch = "game_search";
	public static final String searchKeyNoMatching = "search_key_no_matching"; 
	public static final String searchKeyNoDownload = "search_key_no_download"; 
	public static final String searchKeyHaveDownload = "search_key_have_download";
	
	public static final String collection = "collection";
	
	/**
	 * homeRecommend and pageHomeRecommend further down are different values. They are not aliases
	 * for the same key.
	 */
	public static final String mlRecommend = "ml_recommend";
	public static final String homeRecommend = "home_recommend";
	public static final String gameOnline = "game_online";
	public static final String gameRank = "game_rank";
	
	public static final String downloadGameLabel = "download_game_label";
	public static final String pageHomeRecommend = "page_home_recommend";
	
	/**
	 * These three values are Chinese text rather than snake_case. Any storage or transport that
	 * handles them has to keep non-ASCII characters intact, or the values will not match when
	 * compared.
	 */
	public static final String newArrivals = "新鲜出炉";
	public static final String appCollection = "应用集";
	public static final String recommendWall = "安利墙";

	/**
	 * gameRanking and gameRank (game_rank) above differ only by the suffix "ing". They are still
	 * separate keys.
	 */
	public static final String tool = "tool";
	public static final String gameRanking = "game_ranking";
	public static final String applySetMore = "apply_set_more";
	
	public static final String gdetailLabel = "gdetail_label";
	public static final String gdetailDownloadCenter = "gdetail_download_center";
	public static final String gdetailTopicDetail = "gdetail_topic_detail";
	public static final String gdetailActionDetail = "gdetail_action_detail";
	public static final String gdetailActionList = "gdetail_action_list";
	public static final String gdetailSubarea = "gdetail_subarea";
	public static final String gdetailLinkedMe = "gdetail_linkedme";
	public static final String gdetailMessage = "gdetail_message";
	public static final String gdetailSplash = "gdetail_splash";
	public static final String gdetailResourceTool = "gdetail_resource_tool";
	
	public static final String gameRecommendPush = "game_recommend_push";
	public static final String gdetailBbsActionRecommend = "gdetail_bbs_action_recommend";
	
	/**
	 * The four keys below carry their own trailing notes. obtainGameGift further down is a
	 * separate key with no location part.
	 */
	public static final String obtainGameGiftInList = "obtain_game_gift_in_list";		//在游戏礼包列表中领取礼包
	public static final String obtainGameGiftInDetail = "obtain_game_gift_in_detail";	//在游戏礼包详情中领取礼包
	public static final String resourceAppDownloadInGameGiftDetail = "resource_app_download_in_game_gift_detail"; 			//在游戏礼包详情中下载资源
	public static final String resourceAppDownloadInBackFromGameGiftList = "resource_app_download_in_back_from_game_gift_list";	//在从游戏礼包列表返回中下载
	public static final String gameArea = "game_area";
	
	//CMS
	public static final String cmsTheme = "cms_theme";
	/**
	 * All the CMS keys share the cms_ prefix. cmsPictureDownload starts with the full value of
	 * cmsPicture, so a match on a prefix alone would catch both.
	 */
	public static final String cmsHotKey = "cms_hot_key";
	public static final String cmsInfo = "cms_info";
	public static final String cmsVideo = "cms_video";
	public static final String cmsPicture = "cms_picture";
	public static final String cmsExchange = "cms_exchange";
	public static final String cmsPictureDownload = "cms_picture_download";
	public static final String cmsTopicPraise = "cms_topic_praise";
	public static final String cmsTopicComment = "cms_topic_comment";
	public static final String cmsTopicRecommend = "cms_topic_recommend";
	public static final String cmsEnterGameArea = "cms_enter_game_area";
	//update
	public static final String versionUpdateInData = "version_update_in_data";
	/**
	 * The three update keys here name the network type as part of the value, data or wifi. So one
	 * event recorded on two different networks produces two different keys.
	 */
	public static final String versionAutoUpdateInWifi = "version_auto_update_in_wifi";
	public static final String versionInstallInWifi = "version_install_in_wifi";
	//game gift
	public static final String itemGameGiftList = "item_game_gift_list";
	public static final String obtainGameGift = "obtain_game_gift";
	/**
	 * The value spells vericode exactly as written here. Any comparison against this key must use
	 * the same spelling.
	 */
	public static final String copyGameGiftVericode = "copy_game_gift_vericode";
	
	public static final String clickRecommendGiftGameMoveItem = "click_recommend_gift_game_move_item";
	
	//juvenile 
	public static final String clickJuvenileModelItemEntrance = "click_juvenile_model_item_entrance";
	/**
	 * Item and dialog entrance clicks are kept as two keys. This lets the two entry points be
	 * counted apart.
	 */
	public static final String clickJuvenileModelDialogEntrance = "click_juvenile_model_dialog_entrance";
	public static final String clickOpenJuvenileModelFunction = "click_open_juvenile_model_function";
	
	//use help
	public static final String useHelpCategory = "use_help_category";
	/**
	 * The two use_help keys form a pair, one for a category and one for an item, and share the
	 * use_help prefix.
	 */
	public static final String useHelpItem = "use_help_item";
	
	public static final String resourceGameVoucher = "resource_game_voucher";
	public static final String resourceGameGiftPkg = "resource_game_gift_pkg";
	
	
	/**
	 * From here on no field is final. Each one is therefore read at run time and could be
	 * reassigned from anywhere, and reading any of them loads this class and runs the homeVariant
	 * block.
	 */
	public static String toolStart = "tool_start";
	public static String testOpenFollowing = "test_open_following";
	public static String rootStart = "root_start";
	public static String rootRun = "root_run";
	public static String rootError = "root_error";
	public static String qzoneSet = "qzone_set";
	public static String qzongRec = "qzong_rec";
	public static String screenCap = "screen_cap";
	public static String screenShd = "screen_shd";
	public static String locationSet = "location_set";
	public static String timeSpeed = "time_speed";
	public static String searchValue = "search_value";
	public static String pluginBbattack = "plugin_bbattack";
	public static String pluginBbartifact = "plugin_bbartifact";
	/**
	 * The numeric suffixes are part of each value. They are kept here exactly as given and carry
	 * no meaning that this class checks.
	 */
	public static String appComp2300 = "app_comp_2300";
	public static String appComp2304 = "app_comp_2304";
	public static String appComp2317 = "app_comp_2317";
	public static String scriptRecord = "script_record";
	public static String scriptPlayback = "script_playback";
	
	/**
	 * Unlike most keys, these join the words after modifier_ with no underscore between them, as
	 * in backtohome. A key built with underscores between those words would not match.
	 */
	public static String modifierBackToHome = "modifier_backtohome";
	public static String modifierChangeModel = "modifier_changemodel";
	public static String modifierScriptRecord = "modifier_scriptrecord";
	public static String modifierDownloadManager = "modifier_downloadmanager";
	public static String modifierScreenshotBrowser = "modifier_screenshotbrowser";
	public static String modifierFeedback = "modifier_feedback";
	public static String modifierExit = "modifier_exit";
	
	/**
	 * This is the only value that ends in an underscore. Text appended by concatenation follows
	 * straight after it, giving banner_click_ followed by that text.
	 */
	public static String bannerClick = "banner_click_";
	public static String tagClick = "tag_click";
	public static String resourceFine = "resource_fine";
	public static String resourceNew = "resource_new";
	public static String resourceCate = "resource_cate";
	public static String resourceTopic = "resource_topic";
	public static String resourceRank = "resource_rank";
	public static String bbsEnterClass = "bbs_enterclass";
	public static String bbsHtml5 = "bbs_html5";
	public static String bbsOpenTopic = "bbs_opentopic";
	public static String bbsRecommend = "bbs_recommend";
	
	/**
	 * errAppZero is written as appzero with no separator. errChecksumInconsistent does use
	 * underscores between its words.
	 */
	public static String errAppZero = "err_appzero";
	public static String errChecksumInconsistent = "err_checksum_inconsistent";
	public static String bootTool = "boot_tool";
	public static String bootFloor = "boot_floor";
	
	/**
	 * The push keys form a grid of four channels by four content kinds: game, topic, update and
	 * news. Each value follows push_<channel>_<kind>, so adding a channel means adding four keys.
	 */
	public static String pushBaiduGame = "push_baidu_game";
	public static String pushXiaomiGame = "push_xiaomi_game";
	public static String pushHuaweiGame = "push_huawei_game";
	public static String pushTencentGame = "push_tencent_game";
	public static String pushBaiduTopic = "push_baidu_topic";
	public static String pushXiaomiTopic = "push_xiaomi_topic";
	public static String pushHuaweiTopic = "push_huawei_topic";
	public static String pushTencentTopic = "push_tencent_topic";
	public static String pushBaiduUpdate = "push_baidu_update";
	public static String pushXiaomiUpdate = "push_xiaomi_update";
	public static String pushHuaweiUpdate = "push_huawei_update";
	public static String pushTencentUpdate = "push_tencent_update";
	public static String pushBaiduNews = "push_baidu_news";
	public static String pushXiaomiNews = "push_xiaomi_news";
	public static String pushHuaweiNews = "push_huawei_news";
	public static String pushTencentNews = "push_tencent_news";

	/**
	 * This grid mirrors the push keys above, with click_ in place of push_. Each push key has a
	 * click key with the same channel and kind.
	 */
	public static String clickBaiduGame = "click_baidu_game";
	public static String clickXiaomiGame = "click_xiaomi_game";
	public static String clickHuaweiGame = "click_huawei_game";
	public static String clickTencentGame = "click_tencent_game";
	public static String clickBaiduTopic = "click_baidu_topic";
	public static String clickXiaomiTopic = "click_xiaomi_topic";
	public static String clickHuaweiTopic = "click_huawei_topic";
	public static String clickTencentTopic = "click_tencent_topic";
	public static String clickBaiduUpdate = "click_baidu_update";
	public static String clickXiaomiUpdate = "click_xiaomi_update";
	public static String clickHuaweiUpdate = "click_huawei_update";
	public static String clickTencentUpdate = "click_tencent_update";
	public static String clickBaiduNews = "click_baidu_news";
	public static String clickXiaomiNews = "click_xiaomi_news";
	public static String clickHuaweiNews = "click_huawei_news";
	public static String clickTencentNews = "click_tencent_news";

	/**
	 * Each open key follows open_<system>_game. rebootDownload and discoveryH5Game sit in the same
	 * block but do not follow that pattern.
	 */
	public static String openPspGame = "open_psp_game";
	public static String openGbaGame = "open_gba_game";
	public static String openGbcGame = "open_gbc_game";
	public static String openNdsGame = "open_nds_game";
	public static String openNesGame = "open_nes_game";
	public static String openSfcGame = "open_sfc_game";
	public static String openJjiGame = "open_jji_game";
	public static String openSmdGame = "open_smd_game";
	public static String openN64Game = "open_n64_game";
	public static String openNgpGame = "open_ngp_game";
	public static String openPsGame = "open_ps_game";
	public static String openMameGame = "open_mame_game";
	public static String rebootDownload = "reboot_download";
	public static String discoveryH5Game = "discovery_h5_game";
	
	/**
	 * The receive keys below follow receive_<type>_<outcome> for the file, apk, video and picture
	 * types. Each type has three outcomes: succ, fail when the client cancels, and fail when the
	 * server cancels.
	 */
	public static String transferFile = "transfer_file";
	public static String transferMain = "transfer_main";
	public static String transferApk = "transfer_apk";
	public static String transferVideo = "transfer_video";
	public static String transferPicture = "transfer_picture";
	public static String receiveFileSucc = "receive_file_succ";
	public static String receiveFileFailWhenClientCancel = "receive_file_fail_when_client_cancel";
	public static String receiveFileFailWhenServerCancel = "receive_file_fail_when_server_cancel";
	public static String receiveApkSucc = "receive_apk_succ";
	public static String receiveApkFailWhenClientCancel = "receive_apk_fail_when_client_cancel";
	public static String receiveApkFailWhenServerCancel = "receive_apk_fail_when_server_cancel";
	public static String receiveVideoSucc = "receive_video_succ";
	public static String receiveVideoFailWhenClientCancel = "receive_video_fail_when_client_cancel";
	public static String receiveVideoFailWhenServerCancel = "receive_video_fail_when_server_cancel";
	public static String receivePictureSucc = "receive_picture_succ";
	public static String receivePictureFailWhenClientCancel = "receive_picture_fail_when_client_cancel";
	public static String receivePictureFailWhenServerCancel = "receive_picture_fail_when_server_cancel";
	
	/**
	 * The two space_style keys differ only in their first word, use or buy. updateSpaceModel uses
	 * model rather than style.
	 */
	public static String useSpaceStyle = "use_space_style";
	public static String buySpaceStyle = "buy_space_style";
	public static String updateSpaceModel = "update_space_model";
	
	/**
	 * The three push failure keys share the push_fail_ prefix and name the stage or subject that
	 * failed: init, device or user.
	 */
	public static String pushFailInit = "push_fail_init";
	public static String pushFailDevice = "push_fail_device";
	public static String pushFailUser = "push_fail_user";
	
	/**
	 * Both keys end in _count. Each is one fixed key per list kind, and no count value is stored
	 * in this class.
	 */
	public static String requestResourceListCount = "request_resource_list_count";
	public static String requestBbsListCount = "request_bbs_list_count";
	
	/**
	 * The two report keys share the report_ prefix and end in _error, one for server data and one
	 * for a network node.
	 */
	public static String reportServerDataError = "report_server_data_error";
	public static String reportNetworkNodeError = "report_network_node_error";
	
	/**
	 * The two pay keys share the pay_ prefix: result and perform.
	 */
	public static String payResult = "pay_result";
	public static String payPerform = "pay_perform";
	
	/**
	 * clickPage and isUseUpdate run their words together as clickpage and isuse_update. They
	 * differ from the underscore style of their neighbours.
	 */
	public static String clickPage = "clickpage";
	public static String updateCenter = "update_center";
	public static String isUseUpdate = "isuse_update";
	public static String signStat = "sign_stat";
	public static String download = "download";
	public static String version = "version";
	public static String praiseStat = "praise_stat";
	public static String shareStat = "share_stat";
	public static String appStat = "app_stat";





	/**
	 * This key has no initializer on its own line, so it stays null until the static block below
	 * assigns it. The block runs once, when the class is first initialized.
	 */
	public static String homeVariant;

	/**
	 * Static initializers and field initializers run in the order they appear in the source. While
	 * this block runs, every field above it is already set, but homeResTab and everything after it
	 * are still null.
	 */
	static
	{
		// The app-type check is asked first. If both checks were true, the result would be home_2,
		// and the game-tools check would not be reached.
		if (ActivityLauncher.isIccgameApp())
		{
			homeVariant = "home_2";
		}
		else if(ActivityLauncher.isGameToolsApp())
		{
			// This branch is reached only when isIccgameApp returned false and isGameToolsApp
			// returned true.
			homeVariant = "home_1";
		}
		else
		{
			// This is the fallback when both checks return false, so homeVariant is never left
			// null once the block completes.
			homeVariant = "home_0";
		}
	}
	/**
	 * The home_ keys here are fixed strings. They do not include homeVariant, so they read the
	 * same in every app variant.
	 */
	public static String homeResTab = "home_res_tab";
	public static String homeBbsTab = "home_bbs_tab";
	public static String homeDiscoverTab = "home_discover_tab";
	public static String homeSpaceTab = "home_space_tab";
	public static String homeSearchBtn = "home_search_btn";
	public static String homeDownloadBtn = "home_download_btn";
	public static String homeMsgBtn = "home_msg_btn";
	public static String homeFilmBtn = "home_film_btn";
	public static String homeGameBtn = "home_game_btn";
	public static String homeResBtn = "home_res_btn";

	public static String searchRes = "search_res";
	public static String clearSearchRes = "clear_search_res";
	public static String searchWord = "search_word";

	/**
	 * The film_ block repeats the search, download and msg button pattern of the home_ block. It
	 * adds four tabs: new, classic, hd and rank.
	 */
	public static String filmSearchBtn = "film_search_btn";
	public static String filmDownloadBtn = "film_download_btn";
	public static String filmMsgBtn = "film_msg_btn";
	public static String filmNewTab = "film_new_tab";
	public static String filmClassicTab = "film_classic_tab";
	public static String filmHdTab = "film_hd_tab";
	public static String filmRankTab = "film_rank_tab";

	/**
	 * Each game_ key follows game_<section>_<item>. The game, emulator and subject tabs each have
	 * their own item keys below them.
	 */
	public static String gameSearchBtn = "game_search_btn";
	public static String gameDownloadBtn = "game_download_btn";
	public static String gameMsgBtn = "game_msg_btn";
	public static String gameGameTab = "game_game_tab";
	public static String gameEmulatorTab = "game_emulator_tab";
	public static String gameSubjectTab = "game_subject_tab";
	public static String gameGameClass = "game_game_class";
	public static String gameGameLabel = "game_game_label";
	public static String gameGameNew = "game_game_new";
	public static String gameGameHot = "game_game_hot";
	public static String gameEmulatorNew = "game_emulator_new";
	public static String gameEmulatorHot = "game_emulator_hot";
	public static String gameSubjectDetail = "game_subject_detail";

	/**
	 * The res_ keys split into tool and ring sections. The ring section has a key for each of lib,
	 * call, sms and bell.
	 */
	public static String resSearchBtn = "res_search_btn";
	public static String resDownloadBtn = "res_download_btn";
	public static String resMsgBtn = "res_msg_btn";
	public static String resToolTab =  "res_tool_tab";
	public static String resRingTab = "res_ring_tab";
	public static String resToolNew = "res_tool_new";
	public static String resToolHot = "res_tool_hot";
	public static String resRingLib = "res_ring_lib";
	public static String resRingCall = "res_ring_call";
	public static String resRingSms = "res_ring_sms";
	public static String resRingBell = "res_ring_bell";

	/**
	 * The wish keys come in btn and send pairs for film, crack and cartoon, six keys in total.
	 */
	public static String wishFilmBtn = "wish_film_btn";
	public static String wishFilmSend = "wish_film_send";
	public static String wishCrackBtn = "wish_crack_btn";
	public static String wishCrackSend = "wish_crack_send";
	public static String wishCartoonBtn = "wish_cartoon_btn";
	public static String wishCartoonSend = "wish_cartoon_send";

	/**
	 * The gdetail share keys here use the short forms wx, wxquan, qq and qzone.
	 * gdetailRelativeGame has two spaces before its equals sign, which does not change its value.
	 */
	public static String gdetailDownloadBtn = "gdetail_download_btn";
	public static String gdetailDetailTab = "gdetail_detail_tab";
	public static String gdetailGiftTab = "gdetail_gift_tab";
	public static String gdetailCommentTab = "gdetail_comment_tab";
	public static String gdetailDetailPic = "gdetail_detail_pic";
	public static String gdetailDetailArrow = "gdetail_detail_arrow";
	public static String gdetailFavorBtn = "gdetail_favor_btn";
	public static String gdetailShareBtn = "gdetail_share_btn";
	public static String gdetailShareWx = "gdetail_share_wx";
	public static String gdetailShareWxquan = "gdetail_share_wxquan";
	public static String gdetailShareQq = "gdetail_share_qq";
	public static String gdetailShareQzone = "gdetail_share_qzone";
	public static String gdetailRelativeGame  = "gdetail_relative_game";
	public static String gdetailGiftGet = "gdetail_gift_get";
	public static String gdetailCommentGame = "gdetail_comment_game";
	public static String gdetailCommentOther = "gdetail_comment_other";
	public static String gdetailCommentCommit = "gdetail_comment_commit";
	public static final String GAME_LIBRARY_LOAD_MORE = "game_library_load_more";
	
	
	
	
}
