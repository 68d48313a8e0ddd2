package com.welvavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** The intent extras each activity's starters pass, for the tests that open activities. */
public final class ActivityExtras
{
	private static final Map<String, Bundle> EXTRAS = new HashMap<>();

	static {
		// put("com.welvavan.ui.x.SomeActivity", bundle("key", value, "key2", value2));
		// start: jobs 1-6
		put("com.welvavan.WaitingActivity", bundle("TAEGET", "com.welvavan.ui.home.HomeActivity"));
		// forum: jobs 26-40
		put("com.welvavan.ui.bbs.TopicListDrawerActivity", bundle("EXTRA_CAT_ID", 7L));
		put("com.welvavan.ui.bbs.SoftwareCategoryActivity", bundle("EXTRA_CATEGORY_ID", 7L));
		put("com.welvavan.ui.bbs.TopicDetailActivity", bundle("postID", 1001L, "para_video_topic", false));
		put("com.welvavan.ui.bbs.CommentTopicActivity", bundle("topic", (java.io.Serializable) new com.google.gson.Gson().fromJson("{\"postID\":1001,\"title\":\"t\",\"detail\":\"d\",\"user\":{\"userID\":9,\"nick\":\"n\"},\"category\":{\"categoryID\":7,\"title\":\"c\"}}", com.welvavan.data.topic.TopicItem.class), "user", new com.google.gson.Gson().fromJson("{\"userID\":9,\"nick\":\"n\"}", com.welvavan.data.UserBaseInfo.class), "PARAMS_IS_SHOW_PHOTO", true));
		put("com.welvavan.ui.bbs.PublishTopicActivity", bundle("cat_id", 7L));
		put("com.welvavan.ui.bbs.CompileDraftTopicActivity", bundle("DRAFT_DETAIL_ID", 1));
		put("com.welvavan.ui.bbs.ModifyTopicActivity", bundle("PARA_TOPIC", new com.google.gson.Gson().fromJson("{\"postID\":1001,\"title\":\"t\",\"detail\":\"d\",\"user\":{\"userID\":9,\"nick\":\"n\"},\"category\":{\"categoryID\":7,\"title\":\"c\"}}", com.welvavan.data.topic.TopicItem.class), "EXTRA_CURRENT_SELECTED", new java.util.ArrayList<com.welvavan.data.UserBaseInfo>(), "EXTRA_RESERVED_SELECTED", new java.util.ArrayList<com.welvavan.data.UserBaseInfo>(), "PUBLISH_POST_AUTHOR", new com.google.gson.Gson().fromJson("{\"userID\":9,\"nick\":\"n\"}", com.welvavan.data.UserBaseInfo.class)));
		put("com.welvavan.ui.bbs.MoveTopicActivity", bundle("topic", (java.io.Serializable) new com.google.gson.Gson().fromJson("{\"postID\":1001,\"title\":\"t\",\"detail\":\"d\",\"user\":{\"userID\":9,\"nick\":\"n\"},\"category\":{\"categoryID\":7,\"title\":\"c\"}}", com.welvavan.data.topic.TopicItem.class)));
		put("com.welvavan.ui.bbs.TopicDetailOnAuditActivity", bundle("POST_ID", 1001L, "TOPIC_AUDIT_STATUS", 1));
		put("com.welvavan.ui.bbs.BbsReportActivity", bundle("REPORT_ID", 1001L, "REPORT_TYPE", 1));
		put("com.welvavan.ui.bbs.CategoryDetailActivity", bundle("cat_id", 7L));
		put("com.welvavan.ui.bbs.CategoryDarenActivity", bundle("cat_id", 7L));
		put("com.welvavan.ui.bbs.CreditListActivity", bundle("post_id", 1001L, "isTopic", true));
		put("com.welvavan.ui.bbs.SignInRuleActivity", bundle("CONTINUE_DAY", 3));
		put("com.welvavan.ui.action.ActionDetailActivity", bundle("PARAMETER_ALL", com.welvavan.data.action.ActionDetailParameter.ActionDetailParameterBuilder.create().setActionId(5).build()));
		put("com.welvavan.ui.profile.ProfileFavorActivity", bundle("userid", 9L));
		put("com.welvavan.ui.picture.PictureCropActivity", bundle("EXTRA_PHOTOS", new java.util.ArrayList<>(java.util.List.of(new com.google.gson.Gson().fromJson("{\"id\":1,\"localPath\":\"/sdcard/DCIM/a.jpg\"}", com.welvavan.module.picture.PictureUnit.class)))));
		put("com.welvavan.ui.profile.FriendListActivity", bundle("userid", 9L));
		put("com.welvavan.ui.profile.ChooseTopicFavorActivity", bundle("CHOOSE_POST_GROUP_ID", 4L, "CHOOSE_POST_GROUP_TITLE", "g"));
		// profile and settings: jobs 54-65
		put("com.welvavan.ui.profile.edit.PersonalSignatureActivity", bundle("title", "编辑个性签名", "content", "签名", "hint", "h", "MAX_LENGTH", 50));
		put("com.welvavan.ui.profile.vip.VipActivity", bundle("user_info", new com.google.gson.Gson().fromJson("{\"id\":9,\"phone\":\"\",\"avatar\":\"\",\"nickName\":\"n\",\"level\":1,\"growth\":5}", com.welvavan.module.profile.vip.VipUserInfo.class)));
		put("com.welvavan.ui.profile.ProfileScoreActivity", bundle("info", new com.google.gson.Gson().fromJson("{\"status\":1,\"userID\":9,\"nick\":\"n\",\"integral\":12,\"credits\":3}", com.welvavan.data.profile.ProfileInfo.class), "flag", 0));
		put("com.welvavan.ui.settings.FolderSelectActivity", bundle("current_path", android.os.Environment.getExternalStorageDirectory() + "/Android/data/com.briveno/downloads"));
		// games: jobs 7-25
		put("com.welvavan.ui.game.ResourceCuzAcitivity", bundle("PARAMETER_ALL", com.welvavan.data.game.ResourceActivityParameter.ResourceActivityParameterBuilder.create().setGameId(11).setTongjiPage("home").build()));
		put("com.welvavan.ui.area.news.NewsDetailActivity", bundle("PARAMETER_ALL", com.welvavan.data.news.NewsDetailParameter.Builder.create().setNewsId(41).build()));
		put("com.welvavan.ui.area.news.NewsCommentListActivity", bundle("NEWS_ID", 41L));
		put("com.welvavan.ui.area.news.NewsReportActivity", bundle("news_id", 41L, "app_version", "4.3.0.5"));
		put("com.welvavan.ui.game.ResourceTopicDetailActivity", bundle("topic_id", 8L, "topic_title", "t", "topic_type", 1, "param_topic_enter_from", "topic"));
		put("com.welvavan.ui.game.ResourceTopicCommentActivity", bundle("topic_id", 8L, "topic_title", "t"));
		put("com.welvavan.ui.game.ResourceCommentActivity", bundle("app_id", 11L, "app_title", "g"));
		put("com.welvavan.ui.game.ResourceReportActivity", bundle("app_id", 11L, "app_icon", "", "app_name", "g", "app_version", "1.0", "system_version", "15", "item_subscript", 0));
		put("com.welvavan.ui.game.ResourceHelpAndFeedbackActivity", bundle("app_id", 11L, "app_icon", "", "app_name", "g", "app_version", "1.0", "system_version", "15"));
		put("com.welvavan.ui.game.ResourceUseHelpListActivity", bundle("PARAM_APP_ID", 11L, "PARAM_CATEGORY_ID", 2, "PARAM_CATEGORY_TITLE", "c"));
		put("com.welvavan.ui.game.history.ResourceHistoryVersionActivity", bundle("PARAM_APP_ID", 11L));
		put("com.welvavan.ui.game.ResourceGameVoucherActivity", bundle("PARAM_APP_ID", 11L));
		put("com.welvavan.ui.game.ResourceLabelActivity", bundle("PARAM_TAG_ID", 4, "PARAM_BACK_TITLE", "t"));
		put("com.welvavan.ui.game.CategoryListActivity", bundle("cat_id", 3L, "type_id", 1L, "title", "t"));
		put("com.welvavan.ui.area.category.GameCategoryListActivity", bundle("EXTRA_CATEGORY_ID", 3, "EXTRA_TITLE", "t"));
		put("com.welvavan.ui.area.detail.GameStrategyActivity", bundle("game_spec", new com.google.gson.Gson().fromJson("{\"id\":6,\"areaName\":\"攻略\"}", com.welvavan.module.area.GameSpecInfo.GameSpecItemInfo.class)));
		put("com.welvavan.ui.area.photo.PhotoActivity", bundle("photo_wall_info", new java.util.ArrayList<>(java.util.List.of(new com.google.gson.Gson().fromJson("{\"folderId\":2,\"name\":\"f\"}", com.welvavan.module.area.photo.PhotoWallInfo.PhotoWallItemInfo.class))), "photo_folder_id", 0));
		put("com.welvavan.ui.game.GameCommentDetailActivity", bundle("PARAMETER_ALL", com.welvavan.data.game.CommentDetailActivityParameter.Builder.newBuilder().setAppId(11).setCommentId(21).setCommentState(1).setEnterFrom(0).build()));
		put("com.welvavan.ui.game.GameGiftDetailActivity", bundle("EXTRA_GAME_DETAIL", new com.google.gson.Gson().fromJson("{\"gameinfo\":{\"appid\":11,\"apptitle\":\"g\"}}", com.welvavan.module.area.GameDetail.class), "EXTRA_GIFT_PKG_INFO", new com.google.gson.Gson().fromJson("{\"id\":31,\"appId\":11,\"giftName\":\"p\"}", com.welvavan.module.area.GiftPkgInfo.class), "EXTRA_TONGJI_PAGE", "game_detail", "EXTRA_APP_BOOK_CHANNEL", 3));
		put("com.welvavan.ui.game.ResourceGiftPkgActivity", bundle("GAME_DETAIL", new com.google.gson.Gson().fromJson("{\"gameinfo\":{\"appid\":11,\"apptitle\":\"g\"}}", com.welvavan.module.area.GameDetail.class), "TONGJI_PAGE", "game_detail", "APP_BOOK_CHANNEL", 3));
		put("com.welvavan.ui.game.ResourceToolActivity", bundle("PARAM_CATEGORY_LIST", new java.util.ArrayList<>(java.util.List.of(new com.google.gson.Gson().fromJson("{\"cateid\":5,\"catename\":\"c\"}", com.welvavan.module.game.GameFilterConditionInfo.CateInfo.class)))));
		put("com.welvavan.ui.game.h5.H5BaseGameActivity", bundle("INTENT_GAME_DATA", new com.google.gson.Gson().fromJson("{\"appid\":12,\"apptitle\":\"h\",\"gameType\":2,\"pageUrl\":\"about:blank\"}", com.welvavan.module.GameInfo.class)));
		put("com.welvavan.ui.game.h5.container.H5GameContainerActivityOne", bundle("INTENT_GAME_DATA", new com.google.gson.Gson().fromJson("{\"appid\":12,\"apptitle\":\"h\",\"gameType\":2,\"pageUrl\":\"about:blank\"}", com.welvavan.module.GameInfo.class)));
		put("com.welvavan.ui.game.h5.container.H5GameContainerActivityTwo", bundle("INTENT_GAME_DATA", new com.google.gson.Gson().fromJson("{\"appid\":12,\"apptitle\":\"h\",\"gameType\":2,\"pageUrl\":\"about:blank\"}", com.welvavan.module.GameInfo.class)));
		put("com.welvavan.ui.game.h5.container.H5GameContainerActivityThree", bundle("INTENT_GAME_DATA", new com.google.gson.Gson().fromJson("{\"appid\":12,\"apptitle\":\"h\",\"gameType\":2,\"pageUrl\":\"about:blank\"}", com.welvavan.module.GameInfo.class)));
		// legacy: old screens (jobs 66-76, com.briveno)
		put("com.briveno.ui.Topic.TopicListActivity", bundle("category", new com.welvavan.data.category.TopicCategory(7)));
		put("com.briveno.ui.Special.SpecialListActivity", bundle("category", new com.welvavan.data.category.TopicCategory(7)));
		put("com.briveno.ui.Topic.PublishTopicActivity", bundle("cat_id", 7L));
		put("com.briveno.ui.Topic.ModifyTopicActivity", bundle("topic", new com.google.gson.Gson().fromJson("{\"postID\":5,\"title\":\"t\",\"detail\":\"d\"}", com.welvavan.data.topic.TopicItem.class)));
		put("com.briveno.ui.Topic.CommentTopicActivity", bundle("topic", new com.google.gson.Gson().fromJson("{\"postID\":5,\"title\":\"t\",\"user\":{\"userID\":9,\"nick\":\"n\"}}", com.welvavan.data.topic.TopicItem.class)));
		put("com.briveno.ui.Profile.ProfileActivity", bundle("userid", 9L));
		put("com.briveno.ui.Profile.ProfileCommentListActivity", bundle("userid", 9L));
		put("com.briveno.ui.Profile.ProfileFavoriteArticleActivity", bundle("userid", 9L));
		put("com.briveno.ui.article.ArticlelListActivity", bundle("articleCategory", new com.google.gson.Gson().fromJson("{\"ID\":3,\"Title\":\"t\"}", com.briveno.api.data.article.ArticleCategory.class)));
		put("com.briveno.ui.article.ArticlelDetailActivity", bundle("article", new com.google.gson.Gson().fromJson("{\"ID\":4,\"Title\":\"t\",\"Url\":\"about:blank\"}", com.briveno.api.data.article.Article.class)));
		put("com.briveno.ui.Video.VideoListActivity", bundle("videoCategory", new com.google.gson.Gson().fromJson("{\"ID\":2,\"Title\":\"t\"}", com.briveno.api.data.video.VideoCategory.class)));
		put("com.briveno.ui.Video.VideoDetailActivity", bundle("video", new com.google.gson.Gson().fromJson("{\"ID\":6,\"Name\":\"v\",\"Url\":\"http://localhost/v.mp4\"}", com.briveno.api.data.video.VideoBrief.class)));
		put("com.welvavan.cooperationproducer.DSPGameDetailActivity", bundle("param_dsp_game_info", new com.google.gson.Gson().fromJson("{\"icon\":\"\",\"click_url\":\"\",\"app_info\":{\"app_id\":11,\"name\":\"g\",\"package_name\":\"com.example.g\"}}", com.welvavan.cooperationproducer.data.DSPGameListInfo.DSPGameInfo.class)));
		put("com.welvavan.ui.area.nest.NestActivity", bundle("OPEN_ID", 1, "NEST_TITLE", "t", "OPEN_STYLE", 8, "NEST_DESC", "d", "NEST_URI", "http://tools.service.example/nest"));
		put("com.welvavan.ui.area.ring.RingContactsActivity", bundle("path", "/sdcard/r.mp3", "info", new com.google.gson.Gson().fromJson("{\"id\":1,\"name\":\"r\"}", com.welvavan.module.area.ring.RingInfo.class)));
		put("com.welvavan.ui.bbs.TopicListActivity", bundle("category", new com.welvavan.data.category.TopicCategory(7)));
		put("com.welvavan.ui.game.PlayVideoActivity", bundle("path", "http://localhost/v.mp4", "type", "mp4"));
		put("com.welvavan.ui.game.ResourceCommentListActivity", bundle("PARAMS_GAME_DETAIL", new com.google.gson.Gson().fromJson("{\"gameinfo\":{\"appid\":11,\"apptitle\":\"g\"}}", com.welvavan.module.area.GameDetail.class), "PARAMS_PARAM_BUILD", com.welvavan.data.game.ResourceActivityParameter.ResourceActivityParameterBuilder.create().setGameId(11).build()));
		put("com.welvavan.ui.magicplanet.H5ChatBotActivity", bundle("key_chat_bot_data", new com.google.gson.Gson().fromJson("{\"botId\":\"1\",\"name\":\"b\"}", com.welvavan.module.magicplanet.ChatBotBean.class)));
		put("com.welvavan.ui.PayActivity", bundle("order_info", new com.google.gson.Gson().fromJson("{\"subject\":\"s\",\"amount\":\"6\"}", com.welvavan.ipaynow.OrderInfo.class), "token", "appid", "token_len", 1));
		put("com.welvavan.ui.game.SubscribeDetailActivity", bundle("GAME_ID", 11L));
		put("com.welvavan.ui.game.ResourceAcitivity", bundle("GAME_ID", 11L, "TONGJI_PAGE", "t"));
		put("com.welvavan.ui.game.ResourceMovieActivity", bundle("BACK_TITLE", "t"));
		put("com.welvavan.ui.game.TipNetPanActivity", bundle("EXTRA_IMAGES", com.welvavan.ActivityLauncher.weiyunTipImages));
		put("com.welvavan.ui.game.NetPanNewActivity", bundle("game_info", new com.google.gson.Gson().fromJson("{\"appid\":11,\"apptitle\":\"g\"}", com.welvavan.module.GameInfo.class), "open_url", "http://pan.service.example/s/1", "pan_name", "网盘"));
		put("com.welvavan.ui.area.ring.RingCatListActivity", bundle("typeId", 1));
		put("com.welvavan.ui.area.ring.RingSelectionActivity", bundle("ringType", "来电铃声", "ringTag", "ring_call"));
		put("com.welvavan.btpage.quicknav.BtDiamondSpecialActivity", bundle("bt_diamond_id", 1, "bt_diamond_title", "t"));
		put("com.welvavan.cooperationproducer.DSPGameListActivity", bundle("key_dsp_title", "t"));
		put("com.welvavan.ui.h5game.WebActivity", bundle("url", "http://tools.service.example/h5"));
		put("com.welvavan.ui.profile.ProfilexActivity", bundle("userid", 9L));
		put("com.welvavan.ui.bbs.CategorySubscribeActivity", bundle("fum_id", 1L));
		put("com.welvavan.wechatgame.WechatGamePageActivity", bundle("PARAM_TAB_NAVIGATOR", new java.util.ArrayList<>(java.util.List.of(new com.google.gson.Gson().fromJson("{\"title\":\"t\",\"type\":1}", com.welvavan.wechatgame.WechatGameNavTabEntry.class)))));
		// account (jobs 41-53)
		put("com.welvavan.ui.authentication.authlimitpage.AuthenticationLimitTipActivity", bundle("ENUM_PAGE_TIP_INFO", com.welvavan.ui.authentication.authlimitpage.AuthenticationLimitTipActivity.PageTipInfo.AUTHENTICATION_LIMIT_TIP_FRAGMENT, "AUTHENTICATION_LIMIT_DATA", new com.google.gson.Gson().fromJson("{\"cateName\":\"板块\",\"cateLimitConditionTitle\":\"需要实名\",\"cateLimitConditionDetail\":\"d\",\"isNeedAuthentication\":1,\"isNeedButton\":1}", com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo.class)));
		put("com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileModelLimitTipActivity", bundle("ENUM_PAGE_TIP_INFO", com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileModelLimitTipActivity.PageTipInfo.REST_TIME_PAGE_FRAGMENT));
		put("com.welvavan.ui.profile.ExchangeSubmitActivity", bundle("EXTRA_PRODUCT_INFO", new com.google.gson.Gson().fromJson("{\"GUID\":1,\"name\":\"Q币\",\"credits\":100,\"cashType\":1,\"exchange\":[{\"type\":\"10\",\"total\":100}]}", com.welvavan.data.profile.ProductItmInfo.class), "EXTRA_USER_CREDITS", 500L));
		put("com.welvavan.ui.profile.giftconversion.ExchangeSubmitActivity", bundle("EXTRA_PRODUCT_INFO", new com.google.gson.Gson().fromJson("{\"productId\":1,\"name\":\"Q币\",\"credits\":100,\"cashType\":1,\"reserveTitle\":\"库存充足\",\"reserveTitleColor\":\"#19D469\",\"subProductList\":[{\"productId\":11,\"convert\":\"10\",\"credits\":100,\"reserveTitle\":\"库存充足\",\"reserveTitleColor\":\"#19D469\",\"isUse\":\"1\"}]}", com.welvavan.data.profile.giftconversion.ProductInfoList.class), "EXTRA_USER_CREDITS", 500L));
		put("com.welvavan.ui.profile.giftconversion.ConversionGameGiftDetailActivity", bundle("CONVERSION_USER_INFO", new com.google.gson.Gson().fromJson("{\"userID\":9,\"credits\":500}", com.welvavan.data.profile.giftconversion.UserCredits.class), "GAME_GIFT_CONVERSION_DETAIL_DATA", new com.google.gson.Gson().fromJson("{\"giftId\":3,\"giftName\":\"礼包\",\"credits\":100,\"isCash\":1,\"reserveTitle\":\"库存充足\",\"reserveTitleColor\":\"#19D469\",\"giftContent\":\"c\",\"cashRule\":\"r\"}", com.welvavan.data.profile.giftconversion.GameGiftInfo.class)));
		put("com.welvavan.ui.theme.ThemeDetailActivity", bundle("theme_style", new com.google.gson.Gson().fromJson("{\"id\":2,\"title\":\"主题\",\"imgList\":[],\"downUrl\":\"\",\"model\":1,\"price\":50}", com.welvavan.data.theme.ThemeStyle.class), "IS_CURRENT_THEME", false));
		put("com.welvavan.ui.profile.safecenter.PersonalAccountActivity", bundle("PARAM_ACCOUNT_SECURITY_INFO", new com.google.gson.Gson().fromJson("{\"hasBindPhone\":1,\"phone\":\"13800138000\"}", com.welvavan.data.profile.safecenter.AccountSecurityInfo.class), "PARAM_USER_NICK", "nick"));
		put("com.welvavan.ui.profile.safecenter.ExchangeBindingPhoneVerifyActivity", bundle("PARAM_BINDING_PHONE", "13800138000"));
		put("com.welvavan.ui.profile.safecenter.VerifyAccountOptionActivity", bundle("PARAM_BACK_TITLE", "修改密码", "PARAM_VERIFY_PHONE", "13800138000", "PARAM_HAS_SQ", false, "PARAM_VERIFICATION_ORDER", 1));
		put("com.welvavan.ui.profile.safecenter.PhoneEmailVerifyAccountActivity", bundle("PARAM_PHONE_EMAIL", "13800138000", "PARAM_BUSINESS_TYPE", 2, "PARAM_VERIFY_FROM", 0, "PARAM_EXIT_ANIM", 0));
		put("com.welvavan.ui.profile.safecenter.UnbindingQQWechatActivity", bundle("PARAM_BINDING_PHONE", "13800138000", "PARAM_VERIFICATION_ORDER", 2));
	}

	private ActivityExtras()
	{
	}

	public static Intent intentFor(Context context, String activity)
	{
		Intent intent = new Intent().setClassName(context, activity);
		Bundle extras = EXTRAS.get(activity);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	private static void put(String activity, Bundle extras)
	{
		EXTRAS.put(activity, extras);
	}

	private static Bundle bundle(Object... keyValues)
	{
		Bundle b = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			String key = (String) keyValues[i];
			Object v = keyValues[i + 1];
			if (v instanceof Integer) {
				b.putInt(key, (Integer) v);
			} else if (v instanceof Long) {
				b.putLong(key, (Long) v);
			} else if (v instanceof Boolean) {
				b.putBoolean(key, (Boolean) v);
			} else if (v instanceof android.os.Parcelable) {
				b.putParcelable(key, (android.os.Parcelable) v);
			} else if (v instanceof java.io.Serializable && !(v instanceof String)) {
				b.putSerializable(key, (java.io.Serializable) v);
			} else {
				b.putString(key, (String) v);
			}
		}
		return b;
	}
}
