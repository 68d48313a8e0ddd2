/*
 * Holds the client's server endpoints as static strings, built by appending versioned paths to six
 * switchable base hosts, and remembers the chosen hosts across runs. Each host has a setter that
 * assigns the field, writes it to ConfigPrefs and rebuilds only the URL group derived from it;
 * restoreSavedHosts reads all six back and rebuilds all six groups. The URL fields without an
 * initializer stay null until their group's init method has run, so restoreSavedHosts or a setter
 * must be called before a request reads them. Rebuilding the bbs group also recomputes the upload
 * host and copies bbsHost into ApiConstants.BASE_URL, and rebuilding the game group copies
 * gameHost into AppVersionProvider.HOST. The get…HostOptions methods return label-to-host maps
 * whose values can be passed straight back into the setters.
 */
package com.welvavan.module;

import com.welvavan.HTApplication;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.AppVersionProvider;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiEndpoints
{
  public static String gameHost = "https://tools.service.example";
  public static String bbsHost = "https://floor.service.example";
  public static String newsBaseHost = "http://server.news.service.example";
  public static String httpsBbsHost = "https://floor.service.example";
  public static String httpsGameHost = "https://tools.service.example";
  public static String searchBaseHost = "http://search.service.example";
  /**
   * No method here reassigns chatHost, so the chat URLs built from it at class initialization
   * never change at run time. It must stay declared above those chat fields, because static
   * initializers run in textual order; declared later, it would still be null there and the chat
   * URLs would begin with "null".
   */
  private static String chatHost = "http://server.chat.service.example";
  /**
   * apiHost has no setter or init method in this class, so it keeps this value unless assigned
   * from outside.
   */
  public static String apiHost = "http://api.g.service.example/get/v1";
  /**
   * This field and the similar uninitialized String fields below are null until an init method
   * assigns them. Most are built from gameHost or bbsHost; which group a field belongs to is
   * decided by the init method that writes it, not by where the field is declared.
   */
  public static String startupImgUrl;
  public static String startupRecordClickUrl;
  public static String areaListUrl;
  public static String areaIndexUrl;
  public static String areaCategoryListUrl;
  public static String areaTopicListUrl;
  public static String gameRecommendListUrl;
  public static String gameRecommendMoreListUrl;
  public static String areaTopicDetailUrl;
  public static String areaTopicArticleUrl;
  public static String areaTopicTagUrl;
  public static String areaCategoryDetailUrl;
  public static String gameDetailUrl;
  public static String startDialogClickUrl;
  public static String appBookUrl;
  public static String appBookStatusUrl;
  public static String startDialogUrl;
  public static String appBookCancelUrl;
  public static String appBookListUrl;
  public static String recommendUrl;
  public static String tencentRegionRecommendUrl;
  public static String tencentRegionGameListUrl;
  public static String tencentRegionGiftListUrl;
  public static String tencentRegionGiftGetUrl;
  /**
   * These final constants are fixed host literals for production, gray, test and loopback servers.
   * Nothing here builds URLs from them; the option maps and the fallbacks in restoreSavedHosts
   * repeat the same literals rather than referring to these constants.
   */
  public static final String BASE_TEST_FLOOR_TOOLS_URL = "http://test.floor.tools.service-test.example";
  public static final String SERVICE_TOOLS_URL = "http://service.tools.service-test.example";
  public static final String GRAY_BBS_URL = "http://gray.bbs.service.example";
  public static final String BASE_TEST_FLOOR_BBS_URL = "http://test.floor.bbs.service-test.example";
  public static final String HTTPS_GRAY_FLOOR_URL = "https://gray.floor.service.example";
  /**
   * Same value as BASE_TEST_FLOOR_BBS_URL; the same holds for the TOOLS_URL2 and FORMAL_URL2 pairs
   * below, so editing one leaves its twin unchanged.
   */
  public static final String BASE_TEST_FLOOR_BBS_URL2 = "http://test.floor.bbs.service-test.example";
  public static final String GRAY_TOOL_URL = "http://gray.tools.service.example";
  public static final String BASE_TEST_FLOOR_TOOLS_URL2 = "http://test.floor.tools.service-test.example";
  public static final String GRAY_NEWS_URL = "http://gray.server.news.service.example";
  public static final String BASE_TEST_NEWS_URL = "http://test.server.news.service-test.example";
  public static final String GRAY_SEARCH_URL = "http://gray.search.service.example";
  public static final String BASE_TEST_SEARCH_URL = "http://test.search.service-test.example";
  /**
   * Despite the BBS in its name, this constant holds the tools host, the same literal as
   * HTTPS_TOOL_BASE_URL and the gameHost default.
   */
  public static final String HTTPS_BBS_BASE_URL = "https://tools.service.example";
  public static final String HTTPS_BBS_FORMAL_URL = "https://floor.service.example";
  public static final String HTTPS_BBS_FORMAL_URL2 = "https://floor.service.example";
  public static final String HTTPS_TOOL_BASE_URL = "https://tools.service.example";
  public static final String BASE_FORMAL_NEWS_URL = "http://server.news.service.example";
  public static final String BASE_FORMAL_SEARCH_URL = "http://search.service.example";
  /**
   * Loopback hosts use a different port per service (8080 for tools, 8061 for bbs).
   * getGameHostOptions and getBbsHostOptions offer these same addresses.
   */
  public static final String LOCALHOST_TOOLS_URL = "http://127.0.0.1:8080";
  public static final String LOCALHOST_BBS_URL = "http://127.0.0.1:8061";
  /**
   * updateUploadHost overwrites this field each time the bbs group is rebuilt, so this initializer
   * only matters before the first rebuild.
   */
  public static String uploadHost = "http://upload.service.example";
  public static String topicFavoriteFlagUrl;
  public static String topicFavoriteAddUrl;
  public static String topicFavoriteCancelUrl;
  public static String gameFavoriteListUrl;
  public static String gameTopicListUrl;
  public static String toolTopicListUrl;
  public static String topicFavoriteListUrl;
  public static String gameDownCountUrl;
  public static String cloudUrlWrongUrl;
  public static String searchRecommendListUrl;
  public static String gameUpdateCheckUrl;
  public static String cdnConfigUrl;
  public static String gameArchiveListUrl;
  public static String gameVirtualSwitchUrl;
  public static String shareCheckUrl;
  public static String automaticUpdateSwitchUrl;
  public static String gameCommentListUrl;
  public static String gameCommentCreateUrl;
  public static String gameCommentUpdateUrl;
  public static String gameCommentDestroyUrl;
  public static String gameCommentPraiseUrl;
  public static String gameCommentReplyListUrl;
  public static String deviceNameQueryUrl;
  public static String gameCommentLocateUrl;
  public static String pageGameUserUrl;
  public static String pageGameHistoryUrl;
  public static String gameRecommendMenuUrl;
  public static String gameNavigatorUrl;
  public static String gameToolNavigatorUrl;
  public static String gameFavoriteCheckUrl;
  public static String gameFavoriteCreateUrl;
  public static String gameFavoriteDestroyUrl;
  public static String gameAddedUrl;
  public static String gameRankUrl;
  public static String adRecommendIndexUrl;
  public static String adRecommendMenuUrl;
  public static String gameCategoryListUrl;
  public static String gameToolListUrl;
  public static String gameToolIndexUrl;
  public static String gameToolCategoryUrl;
  public static String gameToolCreateListUrl;
  public static String gameToolLatestUrl;
  public static String gameToolSetUrl;
  public static String gameToolWallUrl;
  public static String toolSetListUrl;
  public static String gameRankingInfoUrl;
  public static String gameRankingListUrl;
  public static String gameToolRankingInfoUrl;
  public static String gameToolRankingListUrl;
  public static String gameTabCategoryUrl;
  public static String gameTopicDetailUrl;
  public static String toolTopicDetailUrl;
  public static String gameFilterConditionsUrl;
  public static String gameFilterUrl;
  public static String gameCategoryEmulatorUrl;
  public static String gameRecommendEmulatorUrl;
  public static String gameRecommendModifierUrl;
  public static String gameToolPopularUrl;
  public static String gameTagListUrl;
  public static String gameUpdateHistoryUrl;
  public static String helpPageListUrl;
  public static String helpPageUrl;
  public static String copyrightAppealPageUrl;
  /**
   * initNewsUrls builds the news URL fields from newsBaseHost, so setNewsHost changes them without
   * touching the game or bbs groups.
   */
  public static String newsListUrl;
  public static String gameRecommendNewsUrl;
  public static String newsCommentLastUrl;
  public static String newsCommentListUrl;
  public static String newsCommentCreateUrl;
  public static String newsFavoriteCheckUrl;
  public static String newsFavoriteCreateUrl;
  public static String newsFavoriteDestroyUrl;
  public static String newsFavoriteListUrl;
  public static String newsQualityListUrl;
  public static String newsDiscoveryListUrl;
  public static String newsDetailAppUrl;
  public static String newsCommentCreateListUrl;
  public static String newsSummaryUrl;
  public static String gkeyCheckUrl;
  public static String pageGameHistoryDeleteUrl;
  /**
   * The cms list URLs are built from gameHost in initGameUrls, but cmsPageUrl is built from
   * httpsGameHost in initCmsUrls. Switching one of these two hosts therefore moves only part of
   * the cms endpoints.
   */
  public static String cmsPostListUrl;
  public static String cmsPostRecommendUrl;
  public static String cmsImageListUrl;
  public static String cmsTopicListUrl;
  /**
   * cmsPageUrl is the only URL initCmsUrls builds, so setHttpsGameHost affects nothing else in
   * this class.
   */
  public static String cmsPageUrl;
  public static String ringRecommendIndexUrl;
  public static String ringHotListUrl;
  public static String ringNewsListUrl;
  public static String ringFavoriteListUrl;
  public static String ringListUrl;
  public static String ringCountUrl;
  public static String ringFavoriteAddUrl;
  public static String ringFavoriteDelUrl;
  public static String ringSearchUrl;
  public static String giftListUrl;
  public static String giftCodeGetUrl;
  public static String gameCouponListUrl;
  public static String gameCouponAddUrl;
  public static String userGameCouponListUrl;
  public static String gameTabEmulatorUrl;
  public static String gameTabGameUrl;
  public static String gameTabToolUrl;
  public static String gameTabMovieUrl;
  public static String gameTabQualityUrl;
  public static String searchSuggestUrl;
  public static String medalUnsetUrl;
  public static String userCashUrl;
  public static String userCashListUrl;
  public static String userInfoUrl;
  public static String securityInfoUrl;
  public static String kingcardRecordClickUrl;
  public static String userGameCommentListUrl;
  public static String creditsLogDefaultUrl;
  public static String creditsLogDayUrl;
  public static String creditsLogDetailUrl;
  public static String creditsLogDetailPageUrl;
  public static String kingcardOpenCheckUrl;
  public static String kingcardSendCodeUrl;
  public static String kingcardVerifyCodeUrl;
  public static String securitySecretTitleUrl;
  public static String securitySetSecretByPhoneUrl;
  public static String securitySetSecretByEmailUrl;
  public static String securitySetSecretBySecretUrl;
  public static String securityVerifySecretUrl;
  public static String securityResetPasswordUrl;
  public static String securityResetPasswordByMailUrl;
  public static String securityResetPasswordBySecretUrl;
  public static String securityUnbindQQByPhoneUrl;
  public static String securityUnbindQQByMailUrl;
  public static String securityUnbindWeiXinByPhoneUrl;
  public static String securityUnbindWeiXinByMailUrl;
  public static String gameCommentCreateListUrl;
  /**
   * viewLevelUrl and exchangeRuleUrl are format templates containing %d and %s placeholders rather
   * than finished URLs. initViewUrls builds them from httpsBbsHost.
   */
  public static String viewLevelUrl;
  public static String exchangeRuleUrl;
  public static String bookListUrl;
  public static String bookDetailUrl;
  public static String bookCreateUrl;
  public static String bookDestroyUrl;
  public static String bookListMeUrl;
  public static String bookStatusUrl;
  public static String deviceBindUrl;
  public static String picListUrl;
  public static String picDetailListUrl;
  public static String categoryListUrl;
  public static String postSlideUrl;
  public static String signinUrl;
  public static String signinDetailUrl;
  public static String signinRuleHtmlUrl;
  public static String signinCompleteUrl;
  public static String nickNumUrl;
  public static String nickUpdateUrl;
  public static String productListUrl;
  public static String gameGiftListUrl;
  public static String gameGiftCashUrl;
  public static String gameCouponGiftCashUrl;
  public static String productMedalListUrl;
  public static String medalSetUrl;
  public static String postAuditDetailUrl;
  public static String postAuditDestroyUrl;
  public static String openIdCheckUrl;
  public static String postListUrl;
  public static String topicCommentListUrl;
  public static String topicCommentCreateUrl;
  public static String postPraiseUrl;
  public static String postPraiseCheckUrl;
  public static String topicCommentPraiseUrl;
  public static String recommendTopicCountUrl;
  public static String postSearchUrl;
  public static String postFavoriteSearchUrl;
  public static String bigShotListUrl;
  public static String signinListUrl;
  public static String postCreateListUrl;
  public static String postAuditCreateListUrl;
  public static String commentAuditCreateListUrl;
  public static String postFavoriteListUrl;
  public static String postFavoriteUrl;
  public static String bbsRegulationUrl;
  public static String favoriteGroupListUrl;
  public static String favoriteGroupCreateUrl;
  public static String favoriteGroupUpdateUrl;
  public static String favoriteGroupDelUrl;
  public static String favoriteGroupDefaultUrl;
  public static String postFavoriteGroupMoveUrl;
  public static String favoriteGroupInfoUrl;
  public static String favoriteGroupBatchDelUrl;
  public static String securityChangeBindPhoneUrl;
  public static String securityChangeBindPhoneByMailUrl;
  public static String securityBindEmailUrl;
  public static String securityChangeBindEmailByPhoneUrl;
  public static String securityChangeBindEmailUrl;
  public static String securityBindQQUrl;
  public static String securityUnbindQQUrl;
  public static String securityBindWeiXinUrl;
  public static String securityUnbindWeiXinUrl;
  public static String complaintUrl;
  public static String userBlackListUrl;
  public static String userBlackAddUrl;
  public static String userBlackCancelUrl;
  public static String securityBindPhoneUrl;
  public static String sessionLoginUrl;
  public static String tokenCheckUrl;
  public static String loginUrl;
  public static String oneClickLoginUrl;
  public static String oneClickOpenCheckUrl;
  public static String kingcardFreeCheckUrl;
  public static String qqLoginUrl;
  public static String wxLoginUrl;
  public static String tmpLoginUrl;
  public static String tmpKeyLoginUrl;
  public static String exitUrl;
  public static String securitySetPasswordUrl;
  /**
   * xyLevelAboutUrl comes from httpsBbsHost via initViewUrls, while the neighbouring
   * growthRulesUrl comes from bbsHost via initBbsUrls. Related static pages can therefore sit on
   * different hosts after only one of the two setters is called.
   */
  public static String xyLevelAboutUrl;
  public static String growthRulesUrl;
  public static String realNameAuthUrl;
  public static String kingcardIndexUrl;
  public static String sysSetUrl;
  public static String goodGameSetUrl;
  public static String userNoticeUrl;
  public static String userNoticeSetUrl;
  public static String userHarrySetUrl;
  public static String messageNewCountUrl;
  public static String messageNewListUrl;
  public static String creditsTransferUrl;
  public static String createPowerUrl;
  public static String vcodeSendUrl;
  public static String vcodeVerifyUrl;
  public static String commentCreateUrl;
  public static String postCreateUrl;
  public static String postCreateAltUrl;
  public static String postUpdateUrl;
  public static String followerListUrl;
  public static String followingListUrl;
  public static String friendUrl;
  public static String followUserUrl;
  public static String unfollowUrl;
  public static String friendSearchUrl;
  public static String userSearchUrl;
  public static String spaceListUrl;
  public static String spaceTypeUrl;
  public static String spaceUsedUrl;
  public static String spaceCodeUrl;
  public static String spaceBuyUrl;
  public static String spaceModelUrl;
  public static String postAuthentionUrl;
  public static String photoUploadUrl;
  public static String customSpaceUrl;
  public static String emailCheckUrl;
  public static String forumListUrl;
  public static String forumListAllUrl;
  public static String forumSubscribeUrl;
  public static String forumUnsubscribeUrl;
  public static String shareCheckV2Url;
  public static String viewDestroyIndexUrl;
  public static String privacyPolicyUrl;
  public static String userInfoListUrl;
  /**
   * These protocol page URLs are final literals that ignore every host setting, so switching
   * servers does not move them.
   */
  public static final String userProtocolUrl = "https://www.service.example/protocol/protocol_users.html";
  public static final String protectionGuidelinesUrl = "https://www.service.example/protocol/protection_guidelines.html";
  public static final String sdkCatalogUrl = "https://www.service.example/protocol/sdk_catalog.html";
  public static final String licenseUrl = "http://www.service.example/protocol/protocol_license.html";
  public static String sdkAccountProfileUrl;
  public static String sdkUserGrowthUrl;
  public static String sdkUserCouponUrl;
  public static String xyLevelUrl;
  public static String userPositionUrl;
  public static String positionCollectUrl;
  public static String newsShareUrl;
  public static String shareCallbackUrl;
  public static String createPostTipUrl;
  public static String postTopUrl;
  public static String cancelPostTopUrl;
  public static String commentTopUrl;
  public static String cancelCommentTopUrl;
  public static String guidePhoneBrandUrl;
  public static String notifySettingSwitchUrl;
  public static String userAppealUrl;
  public static String postVideoArgsUrl;
  /**
   * uploadTokenUrl is assigned only in updateUploadHost, from uploadHost, so it follows the
   * production-or-test choice made from bbsHost.
   */
  public static String uploadTokenUrl;
  public static String oauthCodeUrl;
  public static String sdkOauthCodeUrl;
  public static String realNamePropertiesUrl;
  public static String userRealNameUrl;
  public static String laborRealNameUrl;
  public static String categoryConfigListUrl;
  public static String categoryLimitConfigUrl;
  public static String accountRemarkAddUrl;
  public static String appStyleUrl;
  public static String draftCreateUrl;
  public static String draftCountUrl;
  public static String draftUpdateUrl;
  public static String postDetailUrl;
  public static String postDetailFloorUrl;
  public static String postFavoriteBatchDestroyUrl;
  public static String postFavoriteDestroyNotContainUrl;
  public static String checkCategoryUrl;
  public static String categoryDetailUrl;
  public static String expressCheckUrl;
  public static String virtualPhoneVerifyAddUrl;
  public static String glorifyTypeUrl;
  public static String glorifyListUrl;
  public static String glorifyUsedUrl;
  public static String glorifyUsedNewUrl;
  public static String glorifyBuyUrl;
  public static String glorifyUserSetUrl;
  public static String activityNewUrl;
  public static String activityListUrl;
  public static String activityRecommendUrl;
  public static String activityRecordClickUrl;
  public static String activityGetDetailUrl;
  public static String newYearShareUrl;
  public static String userTagListUrl;
  public static String userTagSetUrl;
  public static String searchSchoolUrl;
  public static String searchCityUrl;
  public static String userInfoUpdateUrl;
  public static String hometownUrl;
  /**
   * These third-party OAuth and profile endpoints are fixed final literals that no host setter
   * changes.
   */
  public static final String qqUserInfoUrl = "https://graph.qq.com/user/get_user_info";
  public static final String wxAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
  public static final String wxRefreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
  public static String draftListUrl;
  public static String draftDestroyUrl;
  public static String draftDetailUrl;
  public static String changeBindPhoneCheckUrl;
  public static String changeBindPhoneNewUrl;
  public static String changeBindPhoneGetUrl;
  public static String webGameCodeUrl;
  public static String tencentVcodeUrl;
  public static String gameSearchUrl;
  public static String gameSearchSuggestUrl;
  /**
   * The chat URLs are evaluated once, during static initialization, from chatHost. Each carries
   * its own fixed path and version segment.
   */
  public static String chatCategoryListUrl = chatHost + "/chat/category/list/ANDROID/1.0";
  public static String chatListUrl = chatHost + "/chat/list/ANDROID/1.0";
  public static String chatSearchUrl = chatHost + "/chat/search/ANDROID/1.0";
  public static String chatEnterUrl = chatHost + "/chat/in/ANDROID/1.0";
  public static String chatInfoUrl = chatHost + "/chat/info/ANDROID/1.0";
  public static String chatBlackAddUrl = chatHost + "/chat/black/add/ANDROID/1.0";
  public static String chatBlackRemoveUrl = chatHost + "/chat/black/remove/ANDROID/1.0";
  public static String chatManageAddUrl = chatHost + "/chat/manage/add/ANDROID/1.0";
  public static String chatManageRemoveUrl = chatHost + "/chat/manage/remove/ANDROID/1.0";
  public static String chatAddUrl = chatHost + "/chat/add/ANDROID/1.0";
  public static String chatUpdateUrl = chatHost + "/chat/update/ANDROID/1.0";
  public static String chatNoticeAddUrl = chatHost + "/chat/notice/add/ANDROID/1.0";
  public static String chatNoticeUpdateUrl = chatHost + "/chat/notice/update/ANDROID/1.0";
  public static String chatNoticeListUrl = chatHost + "/chat/notice/list/ANDROID/1.0";
  public static String chatDetailUrl = chatHost + "/chat/detail/ANDROID/1.0";
  /**
   * followUrl is final and computed once from bbsHost's initial value during class initialization.
   * Later calls to setBbsHost or restoreSavedHosts do not change it, unlike followUserUrl, which
   * initBbsUrls rebuilds.
   */
  public static final String followUrl = bbsHost + "/friendship/follow";
  /**
   * Holds the same literal as GRAY_TOOL_URL, not a test-server address.
   */
  public static final String BASE_TEST_FLOOR_TOOLS_URL3 = "http://gray.tools.service.example";

  public static void setGameHost(String host)
  {
    gameHost = host;
    saveGameHost(host);
    initGameUrls();
  }

  /**
   * Assigns bbsHost, persists it under "last-bbs-host" and rebuilds the bbs group, which also
   * recomputes uploadHost and uploadTokenUrl and sets ApiConstants.BASE_URL. Passing null saves
   * null and then throws a NullPointerException inside updateUploadHost, because equals is called
   * on the null bbsHost.
   */
  public static void setBbsHost(String host)
  {
    bbsHost = host;
    saveBbsHost(host);
    initBbsUrls();
  }

  /**
   * Assigns newsBaseHost, persists it under "last-news-host" and rebuilds only the news URLs.
   */
  public static void setNewsHost(String host)
  {
    newsBaseHost = host;
    saveNewsHost(host);
    initNewsUrls();
  }

  /**
   * Assigns httpsBbsHost, persists it under "last-https-bbs-host" and rebuilds the view URLs (the
   * level, exchange-rule and xylevel pages). The much larger bbs group stays on bbsHost.
   */
  public static void setHttpsBbsHost(String host)
  {
    httpsBbsHost = host;
    saveHttpsBbsHost(host);
    initViewUrls();
  }

  /**
   * Assigns httpsGameHost, persists it under "last-https-game-host" and rebuilds cmsPageUrl, the
   * only URL that depends on this host.
   */
  public static void setHttpsGameHost(String host)
  {
    httpsGameHost = host;
    saveHttpsGameHost(host);
    initCmsUrls();
  }

  /**
   * Assigns searchBaseHost, persists it under "last-game-search-host" and rebuilds the two
   * game-search URLs. The key differs from the field name, so a new reader must use this exact
   * string.
   */
  public static void setSearchHost(String host)
  {
    searchBaseHost = host;
    saveSearchHost(host);
    initSearchUrls();
  }

  // Restores every host from preferences, falling back to the production host when none was saved.
  public static void restoreSavedHosts()
  {
    // The keys read here must match the keys written by the save methods; a mismatch would
    // silently fall back to production on every start.
    String lastHost = ConfigPrefs.getInstance().getString("last-game-host");
    // A fallback host is only used for this run and is not written back to preferences. Until a
    // setter or save method stores a value, every restore takes the production default again.
    if (StringUtils.isEmpty(lastHost))
      lastHost = "https://tools.service.example";
    // Each host is assigned before its init method runs, because the init methods read the static
    // field rather than taking the host as a parameter.
    gameHost = lastHost;
    initGameUrls();
    // The bbs host is restored second. Its init also recomputes the upload host, so the upload
    // target follows whatever bbs host was saved.
    lastHost = ConfigPrefs.getInstance().getString("last-bbs-host");
    if (StringUtils.isEmpty(lastHost))
      lastHost = "https://floor.service.example";
    bbsHost = lastHost;
    initBbsUrls();
    lastHost = ConfigPrefs.getInstance().getString("last-news-host");
    if (StringUtils.isEmpty(lastHost))
      lastHost = "http://server.news.service.example";
    newsBaseHost = lastHost;
    initNewsUrls();
    // httpsGameHost is restored and rebuilt before httpsBbsHost. The two groups share no fields,
    // so this order does not change the result.
    lastHost = ConfigPrefs.getInstance().getString("last-https-game-host");
    if (StringUtils.isEmpty(lastHost))
      lastHost = "https://tools.service.example";
    httpsGameHost = lastHost;
    initCmsUrls();
    // The view URLs are rebuilt from httpsBbsHost, which is restored independently of bbsHost and
    // may point to a different server.
    lastHost = ConfigPrefs.getInstance().getString("last-https-bbs-host");
    if (StringUtils.isEmpty(lastHost))
      lastHost = "https://floor.service.example";
    httpsBbsHost = lastHost;
    initViewUrls();
    // The search host is read under the "last-game-search-host" key, the same one saveSearchHost
    // writes.
    lastHost = ConfigPrefs.getInstance().getString("last-game-search-host");
    if (StringUtils.isEmpty(lastHost))
      lastHost = "http://search.service.example";
    searchBaseHost = lastHost;
    initSearchUrls();
  }

  // Production and gray bbs hosts upload to the production server, every other bbs host to the test one.
  private static void updateUploadHost()
  {
    if ((bbsHost.equals("https://floor.service.example")) || (bbsHost.equals("http://gray.bbs.service.example")))
      uploadHost = "http://upload.service.example";
    else
      uploadHost = "http://test.bbs.upload.service-test.example";
    // Rebuilt on every call, so uploadTokenUrl always agrees with the uploadHost just chosen.
    uploadTokenUrl = (uploadHost + "/upload/token");
  }

  /**
   * Only writes the preference; the live URLs are unchanged until restoreSavedHosts runs or
   * setGameHost is called. The same holds for the other save methods below.
   */
  public static void saveGameHost(String host)
  {
    ConfigPrefs.getInstance().putString("last-game-host", host);
  }

  /**
   * Persists under "last-bbs-host", the key restoreSavedHosts reads for bbsHost.
   */
  public static void saveBbsHost(String host)
  {
    ConfigPrefs.getInstance().putString("last-bbs-host", host);
  }

  /**
   * Persists under "last-news-host", the key restoreSavedHosts reads for newsBaseHost.
   */
  public static void saveNewsHost(String host)
  {
    ConfigPrefs.getInstance().putString("last-news-host", host);
  }

  /**
   * Persists under "last-https-bbs-host", the key restoreSavedHosts reads for httpsBbsHost.
   */
  public static void saveHttpsBbsHost(String host)
  {
    ConfigPrefs.getInstance().putString("last-https-bbs-host", host);
  }

  /**
   * Persists under "last-https-game-host", the key restoreSavedHosts reads for httpsGameHost.
   */
  public static void saveHttpsGameHost(String host)
  {
    ConfigPrefs.getInstance().putString("last-https-game-host", host);
  }

  /**
   * Persists under "last-game-search-host", the key restoreSavedHosts reads for searchBaseHost.
   */
  public static void saveSearchHost(String host)
  {
    ConfigPrefs.getInstance().putString("last-game-search-host", host);
  }

  /**
   * Rewrites every gameHost-derived URL by plain string concatenation. Each path carries its own
   * version segment, so changing one endpoint's version does not affect the others. Calling it
   * again simply overwrites the previous values; nothing accumulates.
   */
  private static void initGameUrls()
  {
    // Copies gameHost into AppVersionProvider.HOST, so that class follows host switches only when
    // this method runs.
    AppVersionProvider.HOST = gameHost;
    areaListUrl = gameHost + "/area/list";
    areaIndexUrl = gameHost + "/area/index";
    areaCategoryListUrl = gameHost + "/area/category/list";
    areaTopicListUrl = gameHost + "/area/topic/list";
    areaTopicDetailUrl = gameHost + "/area/topic/detail";
    areaTopicArticleUrl = gameHost + "/area/topic/acticle";
    areaTopicTagUrl = gameHost + "/area/topic/tag";
    areaCategoryDetailUrl = gameHost + "/area/category/detail";
    gameDetailUrl = gameHost + "/game/detail/ANDROID/4.1.5";
    startDialogClickUrl = gameHost + "/startDialog/click/ANDROID/4.0.1";
    appBookUrl = gameHost + "/appBook/ANDROID/4.0.1";
    appBookCancelUrl = gameHost + "/appBook/cancel/ANDROID/4.0.1";
    appBookStatusUrl = gameHost + "/appBook/status/ANDROID/4.0.1";
    startDialogUrl = gameHost + "/startDialog/ANDROID/4.0.1";
    appBookListUrl = gameHost + "/appBook/list/ANDROID/4.1.5";
    recommendUrl = gameHost + (HTApplication.getProduct().equals("floor") ? "/bbs/recommend/ANDROID/4.1.6" : "/game/recommend/ANDROID/4.1.6");
    tencentRegionRecommendUrl = gameHost + "/tencent/region/recommend/ANDROID/4.1.6";
    tencentRegionGameListUrl = gameHost + "/tencent/region/game/list/ANDROID/4.1.6";
    tencentRegionGiftListUrl = gameHost + "/tencent/region/gift/list/ANDROID/4.1.6";
    tencentRegionGiftGetUrl = gameHost + "/tencent/region/gift/get/ANDROID/4.1.6";
    gameRecommendMenuUrl = gameHost + "/game/recommend/menu/ANDROID/3.6";
    gameNavigatorUrl = gameHost + "/game/navigator/ANDROID/4.1";
    gameToolNavigatorUrl = gameHost + "/game/tool/navigator/ANDROID/4.2.3";
    gameFavoriteCheckUrl = gameHost + "/game/favorite/check/ANDROID/3.6";
    gameFavoriteCreateUrl = gameHost + "/game/favorite/create/ANDROID/3.6";
    gameFavoriteDestroyUrl = gameHost + "/game/favorite/destroy/ANDROID/3.6";
    gameAddedUrl = gameHost + "/game/added/ANDROID/3.6";
    gameToolIndexUrl = gameHost + "/game/tool/index/ANDROID/4.2.3";
    gameToolCategoryUrl = gameHost + "/game/tool/category/ANDROID/4.1";
    gameToolCreateListUrl = gameHost + "/game/tool/create/list/ANDROID/4.2.3";
    gameToolLatestUrl = gameHost + "/game/tool/latest/ANDROID/3.6";
    gameToolSetUrl = gameHost + "/game/tool/set/ANDROID/3.6";
    gameToolWallUrl = gameHost + "/game/tool/wall/ANDROID/3.6";
    toolSetListUrl = gameHost + "/tool/set/list/ANDROID/4.0";
    gameRankUrl = gameHost + "/game/rank/ANDROID/3.6";
    adRecommendIndexUrl = gameHost + "/ad/recommend/index/ANDROID/3.6";
    adRecommendMenuUrl = gameHost + "/ad/recommend/menu/ANDROID/3.6";
    gameCategoryListUrl = gameHost + "/game/category/list/ANDROID/4.1.5";
    gameToolListUrl = gameHost + "/game/tool/list/ANDROID/4.1.5";
    gameTabCategoryUrl = gameHost + "/game/tab/category/ANDROID/3.6";
    gameRankingInfoUrl = gameHost + "/game/ranking/info/ANDROID/4.1";
    gameRankingListUrl = gameHost + "/game/ranking/list/ANDROID/4.1.5";
    gameToolRankingInfoUrl = gameHost + "/game/tool/ranking/info/ANDROID/4.2.3";
    gameToolRankingListUrl = gameHost + "/game/tool/ranking/list/ANDROID/4.2.3";
    gameTopicDetailUrl = gameHost + "/game/topic/detail/ANDROID/4.1.5";
    toolTopicDetailUrl = gameHost + "/tool/topic/detail/ANDROID/4.1.5";
    topicFavoriteFlagUrl = gameHost + "/topic/favorite/flag/ANDROID/4.1";
    topicFavoriteAddUrl = gameHost + "/topic/favorite/add/ANDROID/4.1";
    topicFavoriteCancelUrl = gameHost + "/topic/favorite/cancel/ANDROID/4.1";
    gameFavoriteListUrl = gameHost + "/game/favorite/list/ANDROID/4.1.5";
    gameTopicListUrl = gameHost + "/game/topic/list/ANDROID/3.6";
    toolTopicListUrl = gameHost + "/tool/topic/list/ANDROID/4.0";
    topicFavoriteListUrl = gameHost + "/topic/favorite/list/ANDROID/4.1";
    gameDownCountUrl = gameHost + "/game/down/count/ANDROID/3.6";
    cloudUrlWrongUrl = gameHost + "/cloud/url/wrong";
    searchRecommendListUrl = gameHost + "/search/recommend/list/ANDROID/4.1.4";
    gameUpdateCheckUrl = gameHost + "/game/update/check/ANDROID/4.1.5";
    cdnConfigUrl = gameHost + "/cdn/config";
    gameArchiveListUrl = gameHost + "/game/archive/list/ANDROID/3.6";
    gameVirtualSwitchUrl = gameHost + "/game/virtual/switch/ANDROID/3.6";
    shareCheckUrl = gameHost + "/share/check/ANDROID/3.6";
    automaticUpdateSwitchUrl = gameHost + "/update/automatic/switch/ANDROID/3.6";
    // These cms list endpoints use gameHost, unlike cmsPageUrl, which initCmsUrls builds from
    // httpsGameHost.
    cmsPostListUrl = gameHost + "/cms/post/list/ANDROID/4.1";
    cmsPostRecommendUrl = gameHost + "/cms/post/recommend/ANDROID/3.6";
    cmsImageListUrl = gameHost + "/cms/image/list/ANDROID/3.6";
    cmsTopicListUrl = gameHost + "/cms/topic/list/ANDROID/4.1";
    gameCommentListUrl = gameHost + "/game/comment/list/ANDROID/4.1.6";
    gameCommentCreateUrl = gameHost + "/game/comment/create/ANDROID/4.1.6";
    gameCommentUpdateUrl = gameHost + "/game/comment/update/ANDROID/4.1.6";
    gameCommentDestroyUrl = gameHost + "/game/comment/destroy/ANDROID/4.0";
    gameCommentPraiseUrl = gameHost + "/game/comment/praise/ANDROID/4.2.4";
    gameCommentReplyListUrl = gameHost + "/game/comment/reply/list/ANDROID/4.1.6";
    deviceNameQueryUrl = gameHost + "/devicename/query/ANDROID/4.0";
    gameCommentLocateUrl = gameHost + "/game/comment/locate/ANDROID/4.1.6";
    pageGameUserUrl = gameHost + "/page/game/user/ANDROID/4.2.3";
    pageGameHistoryUrl = gameHost + "/page/game/history/ANDROID/4.2.3";
    pageGameHistoryDeleteUrl = gameHost + "/page/game/history/delete/ANDROID/4.2.3";
    bookListUrl = gameHost + "/book/list/ANDROID/3.6";
    bookListMeUrl = gameHost + "/book/list/me/ANDROID/3.6";
    bookDetailUrl = gameHost + "/book/detail/ANDROID/3.6";
    bookCreateUrl = gameHost + "/book/create/ANDROID/3.6";
    bookDestroyUrl = gameHost + "/book/destroy/ANDROID/3.6";
    bookStatusUrl = gameHost + "/book/status/ANDROID/3.6";
    ringRecommendIndexUrl = gameHost + "/ring/recommend/index/ANDROID/3.6";
    ringHotListUrl = gameHost + "/ring/hot/list/ANDROID/3.6";
    ringNewsListUrl = gameHost + "/ring/news/list/ANDROID/3.6";
    ringFavoriteListUrl = gameHost + "/ring/favorite/list/ANDROID/3.6";
    ringListUrl = gameHost + "/ring/list/ANDROID/3.6";
    ringCountUrl = gameHost + "/ring/count/ANDROID/3.7";
    ringFavoriteAddUrl = gameHost + "/ring/favorite/add/ANDROID/3.6";
    ringFavoriteDelUrl = gameHost + "/ring/favorite/del/ANDROID/3.6";
    ringSearchUrl = gameHost + "/ring/list/search/ANDROID/3.6";
    giftListUrl = gameHost + "/gift/list/ANDROID/4.2.3";
    giftCodeGetUrl = gameHost + "/gift/code/get/ANDROID/4.2.3";
    gameCouponListUrl = gameHost + "/game/coupon/list/ANDROID/4.2.3";
    gameCouponAddUrl = gameHost + "/game/coupon/add/ANDROID/4.2.3";
    userGameCouponListUrl = gameHost + "/user/game/coupon/list/ANDROID/4.2.3";
    gameTabEmulatorUrl = gameHost + "/game/tab/emulator/ANDROID/3.6";
    gameTabGameUrl = gameHost + "/game/tab/game/ANDROID/3.6";
    gameTabToolUrl = gameHost + "/game/tab/tool/ANDROID/3.6";
    gameTabMovieUrl = gameHost + "/game/tab/movie/ANDROID/3.7";
    gameTabQualityUrl = gameHost + "/game/tab/quality/ANDROID/3.6";
    searchSuggestUrl = gameHost + "/search/suggest/ANDROID/3.6";
    gameFilterConditionsUrl = gameHost + "/game/filter/conditions/ANDROID/4.1.5";
    gkeyCheckUrl = gameHost + "/gkey/check/ANDROID/3.6";
    gameFilterUrl = gameHost + "/game/filter/ANDROID/4.1.5";
    gameCategoryEmulatorUrl = gameHost + "/game/category/emulator/ANDROID/3.6";
    gameRecommendEmulatorUrl = gameHost + "/game/recommend/emulator/ANDROID/4.1.4";
    gameRecommendModifierUrl = gameHost + "/game/recommend/modifier/ANDROID/3.6";
    gameToolPopularUrl = gameHost + "/game/tool/popular/ANDROID/4.1.5";
    gameTagListUrl = gameHost + "/game/tag/list/ANDROID/4.1.5";
    gameUpdateHistoryUrl = gameHost + "/game/update/history/ANDROID/4.1.5";
    helpPageListUrl = gameHost + "/help/page/list/ANDROID/4.2.3";
    helpPageUrl = gameHost + "/help/page/ANDROID/4.2.3";
    copyrightAppealPageUrl = gameHost + "/copyright/appeal/page/ANDROID/4.2.3";
    gameRecommendNewsUrl = gameHost + "/game/recommend/news/ANDROID/3.6";
    gameCommentCreateListUrl = gameHost + "/game/comment/create/list/ANDROID/4.1.6";
    guidePhoneBrandUrl = gameHost + "/guide/phone/brand/ANDROID/3.6";
    userGameCommentListUrl = gameHost + "/user/game/comment/list/ANDROID/4.1.6";
    topicCommentListUrl = gameHost + "/topic/comment/list/ANDROID/4.1.6";
    topicCommentCreateUrl = gameHost + "/topic/comment/create/ANDROID/4.1.6";
    topicCommentPraiseUrl = gameHost + "/topic/comment/praise/ANDROID/4.0";
    privacyPolicyUrl = gameHost + "/user/privacy/policy/ANDROID/4.1.4";
    gameRecommendListUrl = gameHost + "/game/recommend/list/ANDROID/4.2.3";
    // Last assignment of the game group; a new gameHost-based endpoint belongs in this method so
    // that setGameHost and restoreSavedHosts rebuild it.
    gameRecommendMoreListUrl = gameHost + "/game/recommend/more/list/ANDROID/4.2.3";
  }

  /**
   * Rebuilds the news URLs from newsBaseHost. The version segments are mixed (1.0 and 4.1), and
   * each path keeps its own.
   */
  private static void initNewsUrls()
  {
    newsListUrl = newsBaseHost + "/news/list/ANDROID/1.0";
    newsCommentLastUrl = newsBaseHost + "/news/comment/last/ANDROID/4.1";
    newsCommentListUrl = newsBaseHost + "/news/comment/list/ANDROID/4.1";
    newsCommentCreateUrl = newsBaseHost + "/news/comment/create/ANDROID/4.1";
    newsFavoriteCheckUrl = newsBaseHost + "/news/favorite/check/ANDROID/1.0";
    newsFavoriteCreateUrl = newsBaseHost + "/news/favorite/create/ANDROID/1.0";
    newsFavoriteDestroyUrl = newsBaseHost + "/news/favorite/destroy/ANDROID/1.0";
    newsFavoriteListUrl = newsBaseHost + "/news/favorite/list/ANDROID/1.0";
    newsQualityListUrl = newsBaseHost + "/news/quality/list/ANDROID/1.0";
    newsDiscoveryListUrl = newsBaseHost + "/news/discovery/list/ANDROID/1.0";
    newsDetailAppUrl = newsBaseHost + "/news/detail/app/ANDROID/4.1";
    newsCommentCreateListUrl = newsBaseHost + "/news/comment/create/list/ANDROID/4.1";
    newsSummaryUrl = newsBaseHost + "/news/summary/ANDROID/1.0";
  }

  /**
   * Rebuilds the view and static-page URLs from httpsBbsHost. Two of them are format templates
   * whose placeholders callers fill, presumably with String.format.
   */
  private static void initViewUrls()
  {
    // Needs three arguments in order, a number, a string and a number: for example
    // String.format(viewLevelUrl, 42, "k", 1) gives ".../view/level?viewUserID=42&_key=k&theme=1".
    // A non-integral value for a %d slot makes String.format throw an
    // IllegalFormatConversionException.
    viewLevelUrl = httpsBbsHost + "/view/level?viewUserID=%d&_key=%s&theme=%d";
    // Takes a single integral theme argument, for example theme 1 gives
    // ".../static/html/exchange_rule.html?theme=1".
    exchangeRuleUrl = httpsBbsHost + "/static/html/exchange_rule.html?theme=%d";
    xyLevelUrl = httpsBbsHost + "/view/xylevel";
    xyLevelAboutUrl = httpsBbsHost + "/static/xylevel/about_us.html";
  }

  /**
   * Rebuilds the only URL derived from httpsGameHost.
   */
  private static void initCmsUrls()
  {
    cmsPageUrl = httpsGameHost + "/cms/page/ANDROID/4.1";
  }

  /**
   * Rebuilds every bbsHost-derived URL. It starts by recomputing the upload host and also
   * publishes bbsHost as ApiConstants.BASE_URL.
   */
  private static void initBbsUrls()
  {
    // Runs first so that uploadHost and uploadTokenUrl already reflect the new bbsHost before any
    // other bbs URL is assigned.
    updateUploadHost();
    deviceBindUrl = bbsHost + "/device/bind/ANDROID/2.0";
    startupImgUrl = bbsHost + "/startup/img/ANDROID/2.2";
    startupRecordClickUrl = bbsHost + "/startup/record/click/ANDROID/2.2";
    // Makes ApiConstants.BASE_URL follow bbsHost. It is updated only when this method runs, so
    // setting ApiConstants.BASE_URL directly is overwritten by the next bbs rebuild.
    ApiConstants.BASE_URL = bbsHost;
    picListUrl = bbsHost + "/pic/list";
    picDetailListUrl = bbsHost + "/pic/detail/list";
    categoryListUrl = bbsHost + "/category/list/ANDROID/4.2.3";
    postSlideUrl = bbsHost + "/post/slide/ANDROID/4.1";
    signinUrl = bbsHost + "/user/signin/ANDROID/4.2.4";
    signinDetailUrl = bbsHost + "/user/signin/detail/ANDROID/4.0";
    signinRuleHtmlUrl = bbsHost + "/sgin/rule/html/ANDROID/4.0";
    signinCompleteUrl = bbsHost + "/user/signin/complete/ANDROID/4.0";
    nickNumUrl = bbsHost + "/account/nick/num/ANDROID/2.1";
    nickUpdateUrl = bbsHost + "/account/nick/update/ANDROID/2.1";
    productListUrl = bbsHost + "/product/list/ANDROID/4.2.3";
    gameGiftListUrl = bbsHost + "/game/gift/list/ANDROID/4.2.2";
    gameGiftCashUrl = bbsHost + "/game/gift/cash/ANDROID/4.2";
    gameCouponGiftCashUrl = bbsHost + "/game/coupon/gift/cash/ANDROID/4.2.2";
    productMedalListUrl = bbsHost + "/product/medal/list/ANDROID/2.1";
    medalSetUrl = bbsHost + "/user/madal/set/ANDROID/2.2";
    medalUnsetUrl = bbsHost + "/user/madal/unset/ANDROID/2.2";
    userCashUrl = bbsHost + "/user/cash/ANDROID/4.2";
    userCashListUrl = bbsHost + "/user/cash/list/ANDROID/4.2";
    userInfoUrl = bbsHost + "/user/info/ANDROID/4.1.8";
    securityInfoUrl = bbsHost + "/account/security/info/ANDROID/4.2.2";
    kingcardRecordClickUrl = bbsHost + "/kingcard/record/click/ANDROID/4.0.1";
    creditsLogDefaultUrl = bbsHost + "/creditsLog/default/ANDROID/4.1";
    creditsLogDayUrl = bbsHost + "/creditsLog/day/ANDROID/4.1";
    creditsLogDetailUrl = bbsHost + "/creditsLog/detail/ANDROID/4.1";
    creditsLogDetailPageUrl = bbsHost + "/creditsLog/detail/page/ANDROID/4.1";
    kingcardOpenCheckUrl = bbsHost + "/kingcard/open/check/ANDROID/4.1";
    kingcardSendCodeUrl = bbsHost + "/kingcard/send/code/ANDROID/4.1";
    kingcardVerifyCodeUrl = bbsHost + "/kingcard/verify/code/ANDROID/4.1";
    securitySecretTitleUrl = bbsHost + "/account/security/secretTitle/ANDROID/4.0";
    securitySetSecretByPhoneUrl = bbsHost + "/account/security/setSecretByPhone/ANDROID/4.0";
    securitySetSecretByEmailUrl = bbsHost + "/account/security/setSecretByEmail/ANDROID/4.0";
    securitySetSecretBySecretUrl = bbsHost + "/account/security/setSecretBySecret/ANDROID/4.0";
    securityVerifySecretUrl = bbsHost + "/account/security/verifySecret/ANDROID/4.0";
    securityResetPasswordUrl = bbsHost + "/account/security/resetPassword/ANDROID/4.0";
    securityResetPasswordByMailUrl = bbsHost + "/account/security/resetPasswordByMail/ANDROID/4.0";
    securityResetPasswordBySecretUrl = bbsHost + "/account/security/resetPasswordBySecret/ANDROID/4.0";
    securityUnbindQQByPhoneUrl = bbsHost + "/account/security/unbindQQByPhone/ANDROID/4.0";
    securityUnbindQQByMailUrl = bbsHost + "/account/security/unbindQQByMail/ANDROID/4.0";
    securityUnbindWeiXinByPhoneUrl = bbsHost + "/account/security/unbindWeiXinByPhone/ANDROID/4.0";
    securityUnbindWeiXinByMailUrl = bbsHost + "/account/security/unbindWeiXinByMail/ANDROID/4.0";
    securityChangeBindPhoneUrl = bbsHost + "/account/security/changeBindPhone/ANDROID/4.0";
    securityChangeBindPhoneByMailUrl = bbsHost + "/account/security/changeBindPhoneByMail/ANDROID/4.0";
    securityBindEmailUrl = bbsHost + "/account/security/bindEmail/ANDROID/4.0";
    securityChangeBindEmailByPhoneUrl = bbsHost + "/account/security/changeBindEmailByPhone/ANDROID/4.0";
    securityChangeBindEmailUrl = bbsHost + "/account/security/changeBindEmail/ANDROID/4.0";
    securityBindQQUrl = bbsHost + "/account/security/bindQQ/ANDROID/4.0";
    securityBindWeiXinUrl = bbsHost + "/account/security/bindWeiXin/ANDROID/4.0";
    securityUnbindWeiXinUrl = bbsHost + "/account/security/unbindWeiXin/ANDROID/4.0";
    securityUnbindQQUrl = bbsHost + "/account/security/unbindQQ/ANDROID/4.0";
    securityBindPhoneUrl = bbsHost + "/account/security/bindPhone/ANDROID/4.0";
    complaintUrl = bbsHost + "/complaint/ANDROID/4.0";
    userBlackListUrl = bbsHost + "/user/black/list/ANDROID/4.2.2";
    userBlackAddUrl = bbsHost + "/user/black/add/ANDROID/4.2.2";
    userBlackCancelUrl = bbsHost + "/user/black/cancel/ANDROID/4.2.2";
    securitySetPasswordUrl = bbsHost + "/account/security/setPassword/ANDROID/4.0";
    loginUrl = bbsHost + "/account/login/ANDROID/4.2.4";
    oneClickLoginUrl = bbsHost + "/oneclick/login/ANDROID/4.0";
    oneClickOpenCheckUrl = bbsHost + "/oneclick/open/check/ANDROID/4.0";
    kingcardFreeCheckUrl = bbsHost + "/kingcard/free/check/ANDROID/4.1";
    sessionLoginUrl = bbsHost + "/sessoin/login/ANDROID/2.1";
    tokenCheckUrl = bbsHost + "/account/token/check/ANDROID/2.1";
    qqLoginUrl = bbsHost + "/qq/login/ANDROID/4.0";
    wxLoginUrl = bbsHost + "/wx/login/ANDROID/4.0";
    tmpLoginUrl = bbsHost + "/tmp/login/ANDROID/2.2";
    tmpKeyLoginUrl = bbsHost + "/tmpkey/login/ANDROID/2.2";
    exitUrl = bbsHost + "/user/exit/ANDROID/2.0";
    postAuditDetailUrl = bbsHost + "/postaudti/detail/ANDROID/4.1";
    postAuditDestroyUrl = bbsHost + "/postaudit/destroy/ANDROID/2.1";
    openIdCheckUrl = bbsHost + "/openid/check/ANDROID/2.1";
    postPraiseUrl = bbsHost + "/post/praise/ANDROID/2.1";
    postPraiseCheckUrl = bbsHost + "/post/praise/check/ANDROID/2.1";
    postListUrl = bbsHost + "/post/list/ANDROID/4.2.4";
    postSearchUrl = bbsHost + "/post/search/ANDROID/4.1.8";
    postFavoriteSearchUrl = bbsHost + "/post/favorite/search/ANDROID/2.1";
    bigShotListUrl = bbsHost + "/big/shot/list/ANDROID/4.1";
    signinListUrl = bbsHost + "/sgin/list/ANDROID/2.2";
    postCreateListUrl = bbsHost + "/post/create/list/ANDROID/4.1.8";
    postAuditCreateListUrl = bbsHost + "/postaudit/create/list/ANDROID/2.0";
    commentAuditCreateListUrl = bbsHost + "/commentaudit/create/list/ANDROID/4.1";
    postFavoriteListUrl = bbsHost + "/post/favorite/list/ANDROID/4.1.8";
    postFavoriteUrl = bbsHost + "/post/favorite/ANDROID/4.1.8";
    bbsRegulationUrl = bbsHost + "/bbs/regulation/ANDROID/4.2";
    favoriteGroupListUrl = bbsHost + "/favorite/group/list/ANDROID/4.1.8";
    favoriteGroupCreateUrl = bbsHost + "/favorite/group/create/ANDROID/4.2.4";
    favoriteGroupUpdateUrl = bbsHost + "/favorite/group/update/ANDROID/4.1.8";
    favoriteGroupDelUrl = bbsHost + "/favorite/group/del/ANDROID/4.1.8";
    favoriteGroupDefaultUrl = bbsHost + "/favorite/group/default/ANDROID/4.1.8";
    postFavoriteGroupMoveUrl = bbsHost + "/post/favorite/group/move/ANDROID/4.1.8";
    favoriteGroupInfoUrl = bbsHost + "/favorite/group/info/ANDROID/4.1.8";
    favoriteGroupBatchDelUrl = bbsHost + "/favorite/group/batch/del/ANDROID/4.1.8";
    spaceTypeUrl = bbsHost + "/space/type/ANDROID/2.2";
    spaceListUrl = bbsHost + "/space/list/ANDROID/2.1";
    spaceUsedUrl = bbsHost + "/space/used/ANDROID/2.1";
    spaceCodeUrl = bbsHost + "/space/code/ANDROID/2.1";
    spaceBuyUrl = bbsHost + "/space/buy/ANDROID/2.1";
    spaceModelUrl = bbsHost + "/space/model/ANDROID/2.1";
    postAuthentionUrl = bbsHost + "/post/authention/ANDROID/2.1";
    photoUploadUrl = bbsHost + "/photo/upload/ANDROID/2.1";
    sysSetUrl = bbsHost + "/sys/set/ANDROID/2.1";
    emailCheckUrl = bbsHost + "/email/check/ANDROID/2.1";
    forumListUrl = bbsHost + "/category/forum/list/ANDROID/2.0";
    forumListAllUrl = bbsHost + "/category/forum/list/all/ANDROID/2.0";
    forumSubscribeUrl = bbsHost + "/category/subscibe/ANDROID/2.0";
    forumUnsubscribeUrl = bbsHost + "/category/unsubscibe/ANDROID/2.0";
    shareCheckV2Url = bbsHost + "/share/check/ANDROID/2.1";
    viewDestroyIndexUrl = bbsHost + "/view/destroy/index";
    recommendTopicCountUrl = bbsHost + "/post/recommendtopic/count/ANDROID/2.1";
    userInfoListUrl = bbsHost + "/userInfo/get/list/ANDROID/4.2.3";
    sdkAccountProfileUrl = bbsHost + "/sdk/account/profile/ANDROID/4.0";
    sdkUserGrowthUrl = bbsHost + "/sdk/user/growth/ANDROID/4.0";
    sdkUserCouponUrl = bbsHost + "/sdk/user/coupon/ANDROID/4.0";
    growthRulesUrl = bbsHost + "/static/xylevel/growth_rules.html";
    realNameAuthUrl = bbsHost + "/sdk/account/realname/auth/ANDROID/4.0";
    kingcardIndexUrl = bbsHost + "/view/kingcard/index";
    goodGameSetUrl = bbsHost + "/sys/good/game/set/ANDROID/2.1";
    userNoticeUrl = bbsHost + "/user/notice/ANDROID/2.1";
    userNoticeSetUrl = bbsHost + "/user/notice/set/ANDROID/2.1";
    userHarrySetUrl = bbsHost + "/user/harry/set/ANDROID/2.1";
    messageNewCountUrl = bbsHost + "/message/new/count/ANDROID/4.1";
    messageNewListUrl = bbsHost + "/message/new/list/ANDROID/4.1.8";
    creditsTransferUrl = bbsHost + "/credits/transfer/ANDROID/4.2.4";
    createPowerUrl = bbsHost + "/create/power/ANDROID/2.3";
    vcodeSendUrl = bbsHost + "/vcode/send/ANDROID/4.0";
    vcodeVerifyUrl = bbsHost + "/vcode/verify/ANDROID/4.0";
    glorifyUsedUrl = bbsHost + "/glorify/used/ANDROID/2.1";
    glorifyUsedNewUrl = bbsHost + "/glorify/used/new/ANDROID/2.2";
    activityNewUrl = bbsHost + "/activity/new/ANDROID/2.1";
    activityListUrl = bbsHost + "/activity/list/ANDROID/2.1";
    activityRecommendUrl = bbsHost + "/activity/recommend/ANDROID/2.1";
    activityRecordClickUrl = bbsHost + "/activity/record/click/ANDROID/2.1";
    activityGetDetailUrl = bbsHost + "/activity/get/detail/ANDROID/2.1";
    newYearShareUrl = bbsHost + "/view/activity/newyear/share";
    glorifyBuyUrl = bbsHost + "/glorify/buy/ANDROID/2.1";
    glorifyUserSetUrl = bbsHost + "/glorify/user/set/ANDROID/2.1";
    glorifyTypeUrl = bbsHost + "/glorify/type/ANDROID/2.2";
    glorifyListUrl = bbsHost + "/glorify/list/ANDROID/2.1";
    commentCreateUrl = bbsHost + "/comment/create/ANDROID/4.2.4";
    postCreateUrl = bbsHost + "/post/create/ANDROID/4.2.4";
    // Copies the string just built for postCreateUrl, so the two are always equal. This line must
    // stay after the postCreateUrl assignment; moved above it, it would copy the previous host's
    // URL, or null on the first build.
    postCreateAltUrl = postCreateUrl;
    draftCreateUrl = bbsHost + "/post/draft/create/ANDROID/4.2.4";
    draftCountUrl = bbsHost + "/post/draft/count/ANDROID/4.2.2";
    draftUpdateUrl = bbsHost + "/post/draft/update/ANDROID/4.2.2";
    draftListUrl = bbsHost + "/post/draft/list/ANDROID/4.2.2";
    draftDestroyUrl = bbsHost + "/post/draft/destroy/ANDROID/4.2.2";
    draftDetailUrl = bbsHost + "/post/draft/detail/ANDROID/4.2.2";
    postUpdateUrl = bbsHost + "/post/update/ANDROID/4.2.2";
    followerListUrl = bbsHost + "/friendship/follower/list/ANDROID/4.1.8";
    followingListUrl = bbsHost + "/friendship/following/list/ANDROID/4.1.8";
    friendUrl = bbsHost + "/user/friend/ANDROID/4.1.8";
    followUserUrl = bbsHost + "/friendship/follow/ANDROID/4.2.4";
    unfollowUrl = bbsHost + "/friendship/unfollow/ANDROID/4.2.4";
    friendSearchUrl = bbsHost + "/user/friend/search/ANDROID/4.1.8";
    userSearchUrl = bbsHost + "/user/search/ANDROID/2.2";
    postDetailUrl = bbsHost + "/post/detail/ANDROID/4.2.4";
    postDetailFloorUrl = bbsHost + "/post/detail/floor/ANDROID/4.2.4";
    postFavoriteBatchDestroyUrl = bbsHost + "/post/favorite/batch/destroy/ANDROID/2.1";
    postFavoriteDestroyNotContainUrl = bbsHost + "/post/favorite/destroy/NotContain/ANDROID/2.1";
    checkCategoryUrl = bbsHost + "/check/category/ANDROID/2.1";
    categoryDetailUrl = bbsHost + "/category/detail/ANDROID/2.0";
    expressCheckUrl = bbsHost + "/user/express/check/ANDROID/2.0";
    virtualPhoneVerifyAddUrl = bbsHost + "/virtual/phone/verify/add/ANDROID/4.2.3";
    userTagListUrl = bbsHost + "/user/tag/list/ANDROID/2.1";
    userTagSetUrl = bbsHost + "/user/tag/set/ANDROID/2.1";
    userInfoUpdateUrl = bbsHost + "/user/info/update/ANDROID/2.1";
    hometownUrl = bbsHost + "/user/hometown/ANDROID/2.1";
    searchSchoolUrl = bbsHost + "/search/school/ANDROID/2.1";
    searchCityUrl = bbsHost + "/search/city/ANDROID/2.1";
    customSpaceUrl = bbsHost + "/user/cutstom/space/ANDROID/2.1";
    userPositionUrl = bbsHost + "/user/position/ANDROID/2.1";
    positionCollectUrl = bbsHost + "/position/collect/ANDROID/2.1";
    newsShareUrl = bbsHost + "/news/share";
    shareCallbackUrl = bbsHost + "/user/share/callback/ANDROID/2.2";
    notifySettingSwitchUrl = bbsHost + "/notify/setting/switch/ANDROID/2.1";
    userAppealUrl = bbsHost + "/user/appeal/ANDROID/2.1";
    postVideoArgsUrl = bbsHost + "/post/video/args/ANDROID/2.1";
    oauthCodeUrl = bbsHost + "/oauth/code";
    sdkOauthCodeUrl = bbsHost + "/sdk/oauth/code/ANDROID/4.1";
    createPostTipUrl = bbsHost + "/create/post/tip/ANDROID/4.1.7";
    postTopUrl = bbsHost + "/post/top/ANDROID/4.1.7";
    cancelPostTopUrl = bbsHost + "/cancel/post/top/ANDROID/4.1.7";
    commentTopUrl = bbsHost + "/comment/top/ANDROID/4.1.7";
    cancelCommentTopUrl = bbsHost + "/cancel/comment/top/ANDROID/4.1.7";
    realNamePropertiesUrl = bbsHost + "/real/name/properties/ANDROID/4.1.8";
    userRealNameUrl = bbsHost + "/user/real/name/ANDROID/4.1.8";
    laborRealNameUrl = bbsHost + "/user/labor/realName/ANDROID/4.2.2";
    categoryConfigListUrl = bbsHost + "/category/config/list/ANDROID/4.2";
    categoryLimitConfigUrl = bbsHost + "/category/limit/config/ANDROID/4.2.2";
    accountRemarkAddUrl = bbsHost + "/account/remark/add/ANDROID/4.1.8";
    appStyleUrl = bbsHost + "/hlx/style/ANDROID/4.2.2";
    changeBindPhoneCheckUrl = bbsHost + "/account/security/changeBindPhone/check/ANDROID/4.2.3";
    changeBindPhoneNewUrl = bbsHost + "/account/security/changeBindPhone/new/ANDROID/4.2.3";
    changeBindPhoneGetUrl = bbsHost + "/changeBindPhone/get/ANDROID/4.2.3";
    webGameCodeUrl = bbsHost + "/get/web/game/code/ANDROID/4.2.3";
    tencentVcodeUrl = bbsHost + "/tencent/vcode/ANDROID/4.2.3";
  }

  private static void initSearchUrls()
  {
    gameSearchUrl = searchBaseHost + "/game/search/ANDROID/4.1.5";
    gameSearchSuggestUrl = searchBaseHost + "/game/search/suggest/ANDROID/4.1.5";
  }

  /**
   * Returns a new HashMap on each call, keyed by a display label that embeds the host in
   * parentheses, with the bare host as the value, ready for setGameHost. HashMap does not keep
   * insertion order, so a list shown from this map may not follow the order of the put calls.
   */
  public static Map<String, String> getGameHostOptions()
  {
    // A fresh map each time, so a caller that modifies it affects neither later calls nor the host
    // fields.
    Map<String, String> host = new HashMap<>();
    host.put("正式服(https://tools.service.example)", "https://tools.service.example");
    host.put("测试服(http://test.floor.tools.service-test.example)", "http://test.floor.tools.service-test.example");
    host.put("备用机房(http://service.tools.service-test.example)", "http://service.tools.service-test.example");
    host.put("灰度服(http://gray.tools.service.example)", "http://gray.tools.service.example");
    host.put("本地回环地址(http://127.0.0.1:8080)", "http://127.0.0.1:8080");
    // Five entries: production, test, backup, gray and loopback on port 8080.
    return host;
  }

  /**
   * Bbs host choices for setBbsHost. Of these values, only the production and the http gray host
   * make updateUploadHost pick the production upload server; the test and loopback hosts pick the
   * test upload host.
   */
  public static Map<String, String> getBbsHostOptions()
  {
    Map<String, String> host = new HashMap<>();
    host.put("正式服(https://floor.service.example)", "https://floor.service.example");
    host.put("测试服(http://test.floor.bbs.service-test.example)", "http://test.floor.bbs.service-test.example");
    // This gray value is exactly the second string checked in updateUploadHost, so choosing it
    // keeps uploads on the production upload host.
    host.put("灰度测试2(http://gray.bbs.service.example)", "http://gray.bbs.service.example");
    host.put("本地回环地址(http://127.0.0.1:8061)", "http://127.0.0.1:8061");
    return host;
  }

  /**
   * Three news host choices (production, gray, test) for setNewsHost.
   */
  public static Map<String, String> getNewsHostOptions()
  {
    Map<String, String> host = new HashMap<>();
    host.put("正式服(http://server.news.service.example)", "http://server.news.service.example");
    host.put("灰度服(http://gray.server.news.service.example)", "http://gray.server.news.service.example");
    host.put("测试服(http://test.server.news.service-test.example)", "http://test.server.news.service-test.example");
    return host;
  }

  /**
   * Choices for setHttpsBbsHost. Despite the method name, two of the four values use plain http,
   * so the field is not limited to https hosts.
   */
  public static Map<String, String> getHttpsBbsHostOptions()
  {
    Map<String, String> host = new HashMap<>();
    host.put("正式服(https://floor.service.example)", "https://floor.service.example");
    host.put("灰度测试(https://gray.floor.service.example)", "https://gray.floor.service.example");
    host.put("测试服(http://test.floor.bbs.service-test.example)", "http://test.floor.bbs.service-test.example");
    host.put("灰度测试2(http://gray.bbs.service.example)", "http://gray.bbs.service.example");
    return host;
  }

  /**
   * Three choices for setHttpsGameHost; the gray and test values are http hosts.
   */
  public static Map<String, String> getHttpsGameHostOptions()
  {
    Map<String, String> host = new HashMap<>();
    host.put("正式服(https://tools.service.example)", "https://tools.service.example");
    host.put("灰度测试(http://gray.tools.service.example)", "http://gray.tools.service.example");
    host.put("测试服(http://test.floor.tools.service-test.example)", "http://test.floor.tools.service-test.example");
    return host;
  }

  /**
   * Three search host choices (production, gray, test) for setSearchHost.
   */
  public static Map<String, String> getSearchHostOptions()
  {
    Map<String, String> host = new HashMap<>();
    host.put("正式服(http://search.service.example)", "http://search.service.example");
    host.put("灰度服(http://gray.search.service.example)", "http://gray.search.service.example");
    host.put("测试服(http://test.search.service-test.example)", "http://test.search.service-test.example");
    return host;
  }
}
