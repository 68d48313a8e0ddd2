/*
 * Sends profile-related HTTP requests and reports each outcome as a numbered event on TopicEvents
 * through EventNotifyCenter, never as a return value. The requests cover nickname, tags, themes,
 * gifts, medals, profile, account security, bills, complaints, blacklist, favourite groups,
 * spaces, friends and follows. Each public method builds an HttpRequest from
 * CommonParams.buildCommonParams(), wraps it in a JsonRequestSource or a raw SyncHttpTask, and
 * subscribes an anonymous DataSourceSubscriber with DataExecutors.getInstance(). Most callbacks
 * treat a reply as a success only when it is non-null and isSucc() holds, then post the event id
 * with positional arguments. Those arguments often echo caller inputs such as a tag, start offset
 * or id. Profile replies are also written to DbManager and can be read back before the network
 * call.
 */
package com.welvavan.module.profile;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.GlobalConfig;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.GameCommentList;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.edit.BeenPlace;
import com.welvavan.data.profile.edit.ChinaAddress;
import com.welvavan.data.profile.edit.SearchSchool;
import com.welvavan.data.profile.giftconversion.CashInfoBean;
import com.welvavan.data.profile.giftconversion.GameGIftConversionList;
import com.welvavan.data.profile.giftconversion.GameRecommendInfo;
import com.welvavan.data.profile.giftconversion.GiftGameRecommendMoveInfo;
import com.welvavan.data.profile.MedalListInfo;
import com.welvavan.data.profile.giftconversion.ProductsBean;
import com.welvavan.data.profile.hulubill.HuluBillDefault;
import com.welvavan.data.profile.hulubill.HuluDayBill;
import com.welvavan.data.profile.hulubill.HuluDayDetailBill;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.data.profile.safecenter.SecurityQuestionInfo;
import com.welvavan.data.settings.BlacklistInfoBean;
import com.welvavan.data.theme.LatestThemeInfo;
import com.welvavan.data.theme.ThemeCategoryList;
import com.welvavan.data.theme.ThemeInfo;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.db.DbManager;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ProfileDbInfo;
import com.welvavan.module.ReportInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.PostFavorGroupCreateInfo;
import com.welvavan.module.topic.PostFavorGroupList;
import com.welvavan.module.topic.PostMoveGroupInfo;
import com.welvavan.utils.SignUtils;
import com.welvavan.utils.UtilsMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no per-request state: each call creates a fresh anonymous subscriber that captures only
 * that call's final locals, so overlapping calls of the same method never share a callback object.
 */
public class ProfileApi {
    /**
     * Log tag used by the failure paths that write the data source's failure cause through Logger.
     */
    private static String TAG = "ProfileModule";

    /**
     * Sent as the business_type post parameter by submitSecretAnswer: answerSecurityQuestionOne
     * passes this value (1) and answerSecurityQuestionTwo passes MODE_SECONDARY (2).
     */
    private static final int MODE_PRIMARY = 1;
    private static final int MODE_SECONDARY = 2;

    /**
     * Lazily created single instance, only ever written inside the synchronized getInstance.
     */
    private static ProfileApi instance;

    /**
     * The method is synchronized so that two threads racing on the first call cannot each see null
     * and build separate instances; every later call still takes the class lock and returns the
     * same object.
     */
    public static synchronized ProfileApi getInstance() {
        if (instance == null) {
            instance = new ProfileApi();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ProfileApi() {
    }

    /**
     * Uses a raw SyncHttpTask and parses the body itself instead of a JsonRequestSource, so a
     * malformed body becomes a failure event inside the catch. Event 561 carries a success flag
     * and the parsed NickChangeNumInfo, or null on any failure.
     */
    public void requestNickChangeNum() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.nickNumUrl).build();
        SyncHttpTask request = RequestFactory.newRequest(req);

        DataSourceSubscriber<String> subscriber = new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String result = dataSource.getResult();
                try {
                    // Any exception thrown while parsing the string falls through to the catch,
                    // which posts the same failure shape as a network failure.
                    NickChangeNumInfo info = JsonUtils.fromJson(result, NickChangeNumInfo.class);
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 561, true, info);
                } catch (Exception e) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 561, false, null);
                }

            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 561, false, null);
            }
        };
        // Registers the subscriber with the shared executor from DataExecutors; the callbacks
        // above are the only way the outcome reaches anyone.
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Loads the province/city tree. Event 572 carries a success flag and the ChinaAddress, and
     * failures also log their cause under TAG.
     */
    public void requestProvinceCityInfo() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.hometownUrl).build();
        JsonRequestSource<ChinaAddress> request = RequestFactory.newJsonRequest(req, ChinaAddress.class);

        DataSourceSubscriber<ChinaAddress> subscriber = new DataSourceSubscriber<ChinaAddress>() {
            @Override
            protected void onNewResultImpl(DataSource<ChinaAddress> dataSource) {
                ChinaAddress info = dataSource.getResult();
            // A null result and a reply whose isSucc() is false both count as failure, but in the
            // second case the non-null info is still passed, so listeners can read its error
            // fields.
            boolean success = info != null && info.isSucc();
            EventNotifyCenter.notifyEvent(TopicEvents.class, 572, success, info);
        }

        @Override
        protected void onFailureImpl(DataSource<ChinaAddress> dataSource) {
            Logger.e(TAG, "requestProvinceCityInfo fail, " + dataSource.getFailureCause());
            EventNotifyCenter.notifyEvent(TopicEvents.class, 572, false, null);
        }
    };
    request.subscribe(subscriber, DataExecutors.getInstance());
}

    /**
     * Event 562 always carries the requested nick plus a message: null on success, a fixed text
     * for server code 122, the server's msg for other server errors, and a fixed network text for
     * failures. For example, a reply with code 122 gives listeners (false, nick, fixed text).
     */
    public void changeNick(final String nick) {
        HttpRequest req =
                CommonParams.buildCommonParams().url(ApiEndpoints.nickUpdateUrl).param("nick", nick).build();

        SyncHttpTask request = RequestFactory.newRequest(req);

        DataSourceSubscriber<String> subscriber = new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String result = dataSource.getResult();
                try {
                    SimpleBaseInfo info = JsonUtils.fromJson(result, SimpleBaseInfo.class);
                    // If fromJson returns null, this call throws a NullPointerException, which the
                    // catch below turns into the network-failure message.
                    if (info.isSucc()) {
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 562, true, nick, null);
                    } else if (info.code == 122) {
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 562, false, nick, "该昵称已被占用，换一个试试");
                    } else {
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 562, false, nick, info.msg);
                    }
                } catch (Exception e) {
                    // Reached for parse errors and for null parsed objects; it posts the same text
                    // as a transport failure, so listeners cannot tell these cases apart.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 562, false, nick,
                            "修改昵称失败\n网络问题");
                }

            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 562, false, nick,
                        "修改昵称失败\n网络问题");
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());

    }

    /**
     * Fetches the user's tag list as UserTagInfo and posts event 1285 with a success flag and the
     * parsed info, or null when the request failed.
     */
    public void requestUserTags() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.userTagListUrl).build();
        JsonRequestSource<UserTagInfo> request = RequestFactory.newJsonRequest(req, UserTagInfo.class);

        DataSourceSubscriber<UserTagInfo> subscriber = new DataSourceSubscriber<UserTagInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<UserTagInfo> dataSource) {
                UserTagInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1285, success, info);
        }

        @Override
        protected void onFailureImpl(DataSource<UserTagInfo> dataSource) {
            EventNotifyCenter.notifyEvent(TopicEvents.class, 1285, false, null);
        }
    };
    request.subscribe(subscriber, DataExecutors.getInstance());
}

    /**
     * Sends the tags string unchanged as upload_tags, so the caller must already have joined the
     * tags in whatever format the server expects. The result is event 1286.
     */
    public void uploadUserTags(String tags) {
        HttpRequest req =
                CommonParams.buildCommonParams().url(ApiEndpoints.userTagSetUrl).param("upload_tags", tags).build();

        JsonRequestSource<SimpleBaseInfo> request = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1286, success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1286, false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Pages a school search: with start 20 and count 10 the params are "20" and "10". The caller's
     * tag is echoed first in event 1289, so a screen running several searches can pick out its own
     * reply.
     */
    public void requestSearchSchool(final int tag, String keyword, int start, int count) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.searchSchoolUrl)
                .param("keyword", keyword).param("start", String.valueOf(start)).param("count", String.valueOf(count))
                .build();
        JsonRequestSource<SearchSchool> request = RequestFactory.newJsonRequest(req, SearchSchool.class);

        DataSourceSubscriber<SearchSchool> subscriber = new DataSourceSubscriber<SearchSchool>() {
            @Override
            protected void onNewResultImpl(DataSource<SearchSchool> dataSource) {
                SearchSchool info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                // The argument order here is tag, success, info, unlike the success-first order of
                // most other events in this class.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1289, tag,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SearchSchool> dataSource) {
                Logger.i(TAG, "requestSearchSchoolInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1289, tag, false,
                        null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Same paging and tag-echo scheme as requestSearchSchool, against the city search endpoint,
     * with event 1291 carrying a BeenPlace result.
     */
    public void requestSearchCity(final int tag, String keyword, int start, int count) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.searchCityUrl)
                .param("keyword", keyword).param("start", String.valueOf(start)).param("count", String.valueOf(count))
                .build();
        JsonRequestSource<BeenPlace> request = RequestFactory.newJsonRequest(req, BeenPlace.class);

        DataSourceSubscriber<BeenPlace> subscriber = new DataSourceSubscriber<BeenPlace>() {
            @Override
            protected void onNewResultImpl(DataSource<BeenPlace> dataSource) {
                BeenPlace info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1291, tag,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<BeenPlace> dataSource) {
                Logger.i(TAG, "requestSearchCity fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1291, tag,
                        false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());

    }

    /**
     * Fetches the theme currently in use from glorifyUsedUrl. Event 780 carries a success flag and
     * ThemeInfo, and failures log their cause.
     */
    public void requestThemeId() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.glorifyUsedUrl).build();
        JsonRequestSource<ThemeInfo> request = RequestFactory.newJsonRequest(req, ThemeInfo.class);

        DataSourceSubscriber<ThemeInfo> subscriber = new DataSourceSubscriber<ThemeInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<ThemeInfo> dataSource) {
                ThemeInfo info = dataSource.getResult();
            boolean success = info != null && info.isSucc();
            EventNotifyCenter.notifyEvent(TopicEvents.class, 780, success, info);
        }

        @Override
        protected void onFailureImpl(DataSource<ThemeInfo> dataSource) {
            Logger.i(TAG, "requestThemeId fail, " + dataSource.getFailureCause());
            EventNotifyCenter.notifyEvent(TopicEvents.class, 780, false, null);
        }
    };
    request.subscribe(subscriber, DataExecutors.getInstance());
}

    /**
     * Fetches the latest theme info from glorifyUsedNewUrl and posts event 1541 as (success,
     * info).
     */
    public void requestLatestTheme() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.glorifyUsedNewUrl).build();
        JsonRequestSource<LatestThemeInfo> request =
                RequestFactory.newJsonRequest(req, LatestThemeInfo.class);

        DataSourceSubscriber<LatestThemeInfo> subscriber = new DataSourceSubscriber<LatestThemeInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<LatestThemeInfo> dataSource) {

                LatestThemeInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1541,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<LatestThemeInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1541,
                        false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Fetches the theme category list; event 786 carries (success, ThemeCategoryList) or (false,
     * null).
     */
    public void requestThemeCategories() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.glorifyTypeUrl).build();
        JsonRequestSource<ThemeCategoryList> request =
                RequestFactory.newJsonRequest(req, ThemeCategoryList.class);

        DataSourceSubscriber<ThemeCategoryList> subscriber = new DataSourceSubscriber<ThemeCategoryList>() {
            @Override
            protected void onNewResultImpl(DataSource<ThemeCategoryList> dataSource) {
                ThemeCategoryList info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 786,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<ThemeCategoryList> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 786,
                        false, null);
            }
        };

        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Pages one theme category. typeId is echoed between the flag and the list in event 783, so a
     * listener showing several categories can route each page to the right one.
     */
    public void requestThemeList(final long typeId, int start, int count) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.glorifyListUrl)
                .param("type_id", String.valueOf(typeId)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();

        JsonRequestSource<ThemeListInfo> request = RequestFactory.newJsonRequest(req, ThemeListInfo.class);

        DataSourceSubscriber<ThemeListInfo> subscriber = new DataSourceSubscriber<ThemeListInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<ThemeListInfo> dataSource) {
                ThemeListInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 783,
                        success, typeId, info);
            }

            @Override
            protected void onFailureImpl(DataSource<ThemeListInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 783,
                        false, typeId, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Posts glorify_id to glorifyUserSetUrl; event 782 echoes themeId so the listener knows which
     * item to update, even on failure.
     */
    public void praiseTheme(final int themeId) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.glorifyUserSetUrl)
                .param("glorify_id", String.valueOf(themeId)).build();
        JsonRequestSource<SimpleBaseInfo> request = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 782, success,
                        themeId, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 782, false,
                        themeId, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Posts glorify_id to glorifyBuyUrl and reports event 781 with the same (success, themeId,
     * info) shape as praiseTheme.
     */
    public void cancelPraiseTheme(final int themeId) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.glorifyBuyUrl)
                .param("glorify_id", String.valueOf(themeId)).build();
        JsonRequestSource<SimpleBaseInfo> request = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 781, success,
                        themeId, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 781, false,
                        themeId, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Reports coordinates to one of two endpoints, chosen by login state at call time. Doubles go
     * through String.valueOf, so 116.4 becomes "116.4". app_type comes from GlobalConfig.flavor,
     * and the result is event 1290.
     */
    public void uploadLocation(double lng, double lat) {
        String url = ApiEndpoints.userPositionUrl;
        // Checked once when the request is built: a logout before the reply does not change which
        // endpoint was used.
        if (!UserManager.getInstance().isLoggedIn()) {
            url = ApiEndpoints.positionCollectUrl;
        }
        HttpRequest req = CommonParams.buildCommonParams().url(url).param("lng", String.valueOf(lng))
                .param("lat", String.valueOf(lat)).param("app_type", String.valueOf(GlobalConfig.flavor)).build();
        JsonRequestSource<SimpleBaseInfo> request = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1290,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1290,
                        false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Pages products for a banner. Event 564 carries (success, info, start, uniqueTag), so a
     * listener can tell a first page (start 0) from an appended one and ignore replies meant for
     * other screens.
     */
    public void requestBannerProducts(final int bannerId, int start, int count, final String uniqueTag) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.productListUrl)
                .param("banner_id", String.valueOf(bannerId)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        JsonRequestSource<ProductsBean> request =
                RequestFactory.newJsonRequest(req, ProductsBean.class);

        // start is not a final parameter, so it is copied into a final local that the anonymous
        // subscriber can capture.
        final int _start = start;
        DataSourceSubscriber<ProductsBean> subscriber = new DataSourceSubscriber<ProductsBean>() {
            @Override
            protected void onNewResultImpl(DataSource<ProductsBean> dataSource) {
                ProductsBean info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
            EventNotifyCenter.notifyEvent(TopicEvents.class, 564, success, info,
                    _start, uniqueTag);
        }

        @Override
        protected void onFailureImpl(DataSource<ProductsBean> dataSource) {
            EventNotifyCenter.notifyEvent(TopicEvents.class, 564, false, null,
                    _start, uniqueTag);
        }
    };
    request.subscribe(subscriber, DataExecutors.getInstance());
}

    /**
     * Pages gift conversions for a game. Event 1132 carries (success, start, info), with start
     * copied to a final local for capture as in requestBannerProducts.
     */
    public void requestGiftConversionList(final int game_id, int start, int count) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.gameGiftListUrl)
                .param("game_id", String.valueOf(game_id)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        JsonRequestSource<GameGIftConversionList> request =
                RequestFactory.newJsonRequest(req, GameGIftConversionList.class);

        final int _start = start;
        DataSourceSubscriber<GameGIftConversionList> subscriber = new DataSourceSubscriber<GameGIftConversionList>() {
            @Override
            protected void onNewResultImpl(DataSource<GameGIftConversionList> dataSource) {
                GameGIftConversionList info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        1132, success, _start, info);
            }

            @Override
            protected void onFailureImpl(DataSource<GameGIftConversionList> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        1132, false, _start, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Pages a recommendation list, but event 1180 carries only (success, info) and echoes no start
     * or id, so listeners cannot match replies to overlapping requests from the event alone.
     */
    public void requestGameRecommend(long recommend_id, int start, int count) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.gameRecommendListUrl)
                .param("recommend_id", String.valueOf(recommend_id)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        JsonRequestSource<GameRecommendInfo> request =
                RequestFactory.newJsonRequest(req, GameRecommendInfo.class);

        DataSourceSubscriber<GameRecommendInfo> subscriber = new DataSourceSubscriber<GameRecommendInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<GameRecommendInfo> dataSource) {
                GameRecommendInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1180,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<GameRecommendInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1180,
                        false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Loads more items of a gift-game recommendation list. Event 1292 is (uniqueTag, start,
     * result) with no success flag.
     */
    public void requestGiftGameRecommendMove(final String uniqueTag, long recommend_id, int start,
            int count) {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.gameRecommendMoreListUrl)
                .param("recommend_id", String.valueOf(recommend_id)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count)).build();
        JsonRequestSource<GiftGameRecommendMoveInfo> request =
                RequestFactory.newJsonRequest(req, GiftGameRecommendMoveInfo.class);

        final int _start = start;
        DataSourceSubscriber<GiftGameRecommendMoveInfo> subscriber =
                new DataSourceSubscriber<GiftGameRecommendMoveInfo>() {
                    @Override
                    protected void onNewResultImpl(DataSource<GiftGameRecommendMoveInfo> dataSource) {
                        // The raw result is forwarded without any isSucc() check, so listeners
                        // must null-check it and check its status themselves.
                        EventNotifyCenter.notifyEvent(TopicEvents.class,
                                1292, uniqueTag, _start,
                                dataSource.getResult());
                    }

                    @Override
                    protected void onFailureImpl(DataSource<GiftGameRecommendMoveInfo> dataSource) {
                        EventNotifyCenter.notifyEvent(TopicEvents.class,
                                1292, uniqueTag, _start, null);
                    }
                };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Redeems a game gift. ticket and randstr are forwarded unchanged as the ticket and rand
     * params, and event 1148 carries (success, CashInfoBean) or (false, null).
     */
    public void requestCashInfo(final int game_gift_id, String ticket, String randstr) {
        HttpRequest req =
                CommonParams.buildCommonParams().url(ApiEndpoints.gameGiftCashUrl).param("game_gift_id", String.valueOf(game_gift_id))
                        .param("ticket", ticket).param("rand", randstr).build();
        JsonRequestSource<CashInfoBean> request =
                RequestFactory.newJsonRequest(req, CashInfoBean.class);

        DataSourceSubscriber<CashInfoBean> subscriber = new DataSourceSubscriber<CashInfoBean>() {
            @Override
            protected void onNewResultImpl(DataSource<CashInfoBean> dataSource) {
                CashInfoBean info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1148, success,
                        info);
            }

            @Override
            protected void onFailureImpl(DataSource<CashInfoBean> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1148, false,
                        null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Sends a game gift to another account; receive_account travels under the param name phone.
     * The result is event 1164 as (success, SimpleBaseInfo).
     */
    public void requestSendGift(final int game_gift_id, String receive_account, String ticket,
            String randstr) {
        HttpRequest req =
                CommonParams.buildCommonParams().url(ApiEndpoints.gameCouponGiftCashUrl)
                        .param("game_gift_id", String.valueOf(game_gift_id)).param("phone", receive_account)
                        .param("ticket", ticket).param("rand", randstr).build();
        JsonRequestSource<SimpleBaseInfo> request = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1164,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1164,
                        false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    // 获取勋章列表
    /**
     * Gift code of a game gift by its id; the result is event 1148 as for requestCashInfo.
     */
    public void requestGift(long giftId, String ticket, String randstr) {
        // Both entry points share one request and event path, so changing requestCashInfo changes
        // this method's behaviour too.
        requestCashInfo((int) giftId, ticket, randstr);
    }

    /**
     * Sends a game gift to the given account; the result is event 1164 as for requestSendGift.
     */
    public void requestGiftWithAccount(long giftId, String receiveAccount, String ticket, String randstr) {
        // Shares requestSendGift's request and event 1164, so listeners cannot tell which method
        // started the request.
        requestSendGift((int) giftId, receiveAccount, ticket, randstr);
    }

    /**
     * Fetches the medal list and posts event 1542 as (success, MedalListInfo) or (false, null).
     */
    public void requestMedalList() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.productMedalListUrl).build();
        JsonRequestSource<MedalListInfo> request =
                RequestFactory.newJsonRequest(req, MedalListInfo.class);

        DataSourceSubscriber<MedalListInfo> subscriber = new DataSourceSubscriber<MedalListInfo>() {

            @Override
            protected void onNewResultImpl(DataSource<MedalListInfo> dataSource) {
                MedalListInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1542,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<MedalListInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1542, false, null);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    // 设置勋章是否展示
    public void setProductShow(final int guid, boolean isShow) {
        // Starts from the unset endpoint and switches only when isShow is true, so false hides the
        // medal and true shows it.
        String url = ApiEndpoints.medalUnsetUrl;
        if (isShow) {
            url = ApiEndpoints.medalSetUrl;
        }
        // One of the few POST requests here: product_guid goes in the body through postParam, and
        // usePost selects the method.
        HttpRequest req =
                CommonParams.buildCommonParams().url(url).postParam("product_guid", String.valueOf(guid)).usePost().build();
        JsonRequestSource<SimpleBaseInfo> request = RequestFactory.newJsonRequest(req, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {

            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
            // guid is echoed so the listener can flip the toggle of the matching medal.
            EventNotifyCenter.notifyEvent(TopicEvents.class, 1551, success, guid,
                    info);
        }

        @Override
        protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
            // On failure this passes whatever the data source holds as its result instead of a
            // literal null, so listeners should null-check it.
            EventNotifyCenter.notifyEvent(TopicEvents.class, 1551, false, guid,
                    dataSource.getResult());
        }
    };
    request.subscribe(subscriber, DataExecutors.getInstance());
}

    /**
     * Returns the profile cached by DbManager for user_id, or null when no row exists, its JSON is
     * empty, or parsing fails. A parse failure is only logged.
     */
    @Nullable
    public ProfileInfo getCachedProfileInfo(long user_id) {
        ProfileDbInfo profileDbInfo = DbManager.getInstance().getProfile(user_id);
        ProfileInfo cache = null;
        // The emptiness check skips parsing for rows whose JSON text is empty.
        if (profileDbInfo != null && !StringUtils.isEmpty(profileDbInfo.json)) {
            try {
                cache = JsonUtils.fromJson(profileDbInfo.json, ProfileInfo.class);
            } catch (Exception e) {
                Logger.e(this, "getCacheProfileInfo error " + e);
            }
        }

        return cache;
    }

    /**
     * With useCache, a cached profile is posted as event 563 before the network request is built,
     * so listeners may get 563 twice: first cached data, then the fresh reply or a failure. Each
     * event is (tag, success, info, userId).
     */
    public void requestProfileInfo(final String tag, final long userId, final boolean useCache) {
        if (useCache) {
            ProfileInfo cache = getCachedProfileInfo(userId);
            // Without a cached row nothing is posted here, and listeners see only the network
            // outcome.
            if (cache != null) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 563, tag, true,
                        cache, userId);
            }
        }
        HttpRequest req =
                CommonParams.buildCommonParams().url(ApiEndpoints.userInfoUrl).param("user_id", String.valueOf(userId)).build();
        JsonRequestSource<ProfileInfo> request = RequestFactory.newJsonRequest(req, ProfileInfo.class);

        DataSourceSubscriber<ProfileInfo> subscriber = new DataSourceSubscriber<ProfileInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<ProfileInfo> dataSource) {
                ProfileInfo info = dataSource.getResult();
                // A successful reply is saved before the event is posted, so a listener that reads
                // the cache on receipt sees the new data.
                if (info != null && info.isSucc()) {
                    // The row is keyed by info.getUserID() from the reply, not by the requested
                    // userId, and stores the reply re-serialized through JsonUtils.toJson.
                    ProfileDbInfo profileDbInfo = new ProfileDbInfo(info.getUserID(), JsonUtils.toJson(info));
                    DbManager.getInstance().saveProfile(profileDbInfo);

                    EventNotifyCenter.notifyEvent(TopicEvents.class, 563, tag, true,
                            info, userId);
                } else {
                    // A server-side error passes the parsed info, which may hold the error
                    // details, instead of null.
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 563, tag, false,
                            info, userId);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<ProfileInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 563, tag, false,
                        null, userId);
            }
        };
        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Convenience form that always tries the cache first, which can produce the double 563 event
     * described in requestProfileInfo.
     */
    public void requestProfileInfoCached(String tag, long userId) {
        requestProfileInfo(tag, userId, true);
    }

    /**
     * Fetches account security info. The caller's data string is echoed first in event 573 as
     * (data, success, result), and failures also log their cause.
     */
    public void requestAccountSecurity(final String data) {
        HttpRequest accountRequest =
                CommonParams.buildCommonParams().url(ApiEndpoints.securityInfoUrl).build();

        JsonRequestSource<AccountSecurityInfo> request =
                RequestFactory.newJsonRequest(accountRequest, AccountSecurityInfo.class);

        DataSourceSubscriber<AccountSecurityInfo> subscriber = new DataSourceSubscriber<AccountSecurityInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<AccountSecurityInfo> dataSource) {
                AccountSecurityInfo result = dataSource.getResult();
            boolean success = result != null && result.isSucc();
            EventNotifyCenter.notifyEvent(TopicEvents.class, 573, data, success,
                    result);
        }

        @Override
        protected void onFailureImpl(DataSource<AccountSecurityInfo> dataSource) {
            EventNotifyCenter.notifyEvent(TopicEvents.class, 573, data,
                    false, null);
            Logger.i(TAG, "requestProfileAccountAndSafety fail " + dataSource.getFailureCause());
        }
    };
    request.subscribe(subscriber, DataExecutors.getInstance());
}

    /**
     * Event 575 carries only the KingCardToggle result, with no success flag. It is null after a
     * network failure, so listeners must null-check and check status themselves.
     */
    public void requestKingCardToggle() {
        HttpRequest req = CommonParams.buildCommonParams().url(ApiEndpoints.kingcardOpenCheckUrl).build();

        JsonRequestSource<KingCardToggle> request =
                RequestFactory.newJsonRequest(req, KingCardToggle.class);

        DataSourceSubscriber<KingCardToggle> subscriber = new DataSourceSubscriber<KingCardToggle>() {
            @Override
            protected void onNewResultImpl(DataSource<KingCardToggle> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 575,
                        dataSource.getResult());
            }

            @Override
            protected void onFailureImpl(DataSource<KingCardToggle> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 575, null);
                Logger.i(TAG, "requestKingCardToggle fail " + dataSource.getFailureCause());
            }
        };

        request.subscribe(subscriber, DataExecutors.getInstance());
    }

    // 仅上报记录，不处理结果
    public void requestSecurityAction(int action_type) {
        // Fire-and-forget report: action_type is sent as the id param, and both callbacks are
        // empty, so no event is posted whatever the outcome.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.kingcardRecordClickUrl).param("id", String.valueOf(action_type))
                        .build();

        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {

            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {

            }
        };
        // Subscribing is still needed because it registers the callbacks with the executor, even
        // though they do nothing.
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Event 4629 carries (tag, result) on both paths without a success flag, so listeners must
     * check the HuluBillDefault themselves.
     */
    public void requestHuluBillDefault(final String tag) {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.creditsLogDefaultUrl).build();
        JsonRequestSource<HuluBillDefault> jsonRequest =
                RequestFactory.newJsonRequest(request, HuluBillDefault.class);

        DataSourceSubscriber<HuluBillDefault> subscriber = new DataSourceSubscriber<HuluBillDefault>() {
            @Override
            protected void onNewResultImpl(DataSource<HuluBillDefault> dataSource) {

                EventNotifyCenter.notifyEvent(TopicEvents.class, 4629, tag,
                        dataSource.getResult());
            }

            @Override
            protected void onFailureImpl(DataSource<HuluBillDefault> dataSource) {
                // The failure path posts the same shape as success, using whatever result the data
                // source holds.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4629, tag,
                        dataSource.getResult());
            }
        };

        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Fetches daily bills between begin and end, sent as begin_time and end_time in whatever unit
     * the caller uses. Event 4630 is (tag, result) on both paths, with no success flag.
     */
    public void requestHuluDayBill(final String tag, long begin, long end) {
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.creditsLogDayUrl).param("begin_time", String.valueOf(begin))
                        .param("end_time", String.valueOf(end)).build();

        JsonRequestSource<HuluDayBill> jsonRequest =
                RequestFactory.newJsonRequest(request, HuluDayBill.class);

        DataSourceSubscriber<HuluDayBill> subscriber = new DataSourceSubscriber<HuluDayBill>() {
            @Override
            protected void onNewResultImpl(DataSource<HuluDayBill> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4630, tag,
                        dataSource.getResult());
            }

            @Override
            protected void onFailureImpl(DataSource<HuluDayBill> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4630, tag,
                        dataSource.getResult());
            }
        };

        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Fetches the detailed bill for the day starting at begin and posts event 4631 as (tag,
     * result) on both paths.
     */
    public void requestHuluDayDetailBill(final String tag, long begin) {
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.creditsLogDetailUrl).param("begin_time", String.valueOf(begin))
                        .build();

        JsonRequestSource<HuluDayDetailBill> jsonRequest =
                RequestFactory.newJsonRequest(request, HuluDayDetailBill.class);

        DataSourceSubscriber<HuluDayDetailBill> subscriber = new DataSourceSubscriber<HuluDayDetailBill>() {
            @Override
            protected void onNewResultImpl(DataSource<HuluDayDetailBill> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4631, tag, dataSource.getResult());
            }

            @Override
            protected void onFailureImpl(DataSource<HuluDayDetailBill> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4631, tag, dataSource.getResult());
            }
        };

        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestHuluDayDetailBillPage(final String tag, final int page, long begin, long start,
            boolean isNext) {
        // isNext picks the page param: true sends "1" and false sends "-1". The page int is not
        // sent; it is only echoed in event 4632 as (tag, page, result) so the listener knows where
        // to put the rows.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.creditsLogDetailPageUrl)
                        .param("begin_time", String.valueOf(begin)).param("start", String.valueOf(start))
                        .param("page", isNext ? "1" : "-1").build();

        JsonRequestSource<HuluDayDetailBill> jsonRequest =
                RequestFactory.newJsonRequest(request, HuluDayDetailBill.class);

        DataSourceSubscriber<HuluDayDetailBill> subscriber = new DataSourceSubscriber<HuluDayDetailBill>() {
            @Override
            protected void onNewResultImpl(DataSource<HuluDayDetailBill> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4632, tag, page, dataSource.getResult());
            }

            @Override
            protected void onFailureImpl(DataSource<HuluDayDetailBill> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4632, tag, page, dataSource.getResult());
            }
        };

        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());

    }

    /**
     * Pages a user's game comments. order_type and start are echoed in event 4633 as (tag,
     * order_type, start, result), so a listener switching sort order can drop stale pages. There
     * is no success flag.
     */
    public void requestGameComments(final String tag, final int order_type, final int start, int count, long user_id) {
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.gameCommentListUrl).param("user_id", String.valueOf(user_id))
                        .param("start", String.valueOf(start)).param("count", String.valueOf(count))
                        .param("order_type", String.valueOf(order_type)).build();
        JsonRequestSource<GameCommentList> jsonRequest =
                RequestFactory.newJsonRequest(request, GameCommentList.class);

        DataSourceSubscriber<GameCommentList> subscriber = new DataSourceSubscriber<GameCommentList>() {
            @Override
            protected void onNewResultImpl(DataSource<GameCommentList> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4633, tag,
                        order_type, start, dataSource.getResult());
            }

            @Override
            protected void onFailureImpl(DataSource<GameCommentList> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4633, tag,
                        order_type, start, dataSource.getResult());
            }
        };

        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());

    }

    public void answerSecurityQuestionTwo(final int answer_id, String answer) {
        // Submits the answer with business_type 2; the result arrives on event 4611 like the
        // primary variant.
        submitSecretAnswer(answer_id, answer, MODE_SECONDARY);
    }

    public void answerSecurityQuestionOne(final int answer_id, String answer) {
        // Submits the answer with business_type 1; the result arrives on event 4611.
        submitSecretAnswer(answer_id, answer, MODE_PRIMARY);
    }

    /**
     * Shared by both answer methods: the secret id, answer and mode go as post params, and the
     * result is event 4611 as (success, result). The failure log reuses the message text of the
     * other security calls.
     */
    private void submitSecretAnswer(final int answer_id, String answer, final int modeType) {
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.securityVerifySecretUrl)
                        .postParam("secret_id", String.valueOf(answer_id)).postParam("secret_answer", answer)
                        .postParam("business_type", String.valueOf(modeType)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {

                SimpleBaseInfo result = dataSource.getResult();
                boolean success = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4611,
                        success, result);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4611,
                        false, null);
                Logger.i(TAG, "requestProfileAccountAndSafety fail " + dataSource.getFailureCause());
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /**
     * Fetches the available security questions and posts event 4609 as (success,
     * SecurityQuestionInfo) or (false, null), logging the cause on failure.
     */
    public void requestSecurityQuestion() {
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.securitySecretTitleUrl).build();
        JsonRequestSource<SecurityQuestionInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SecurityQuestionInfo.class);

        DataSourceSubscriber<SecurityQuestionInfo> subscriber = new DataSourceSubscriber<SecurityQuestionInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SecurityQuestionInfo> dataSource) {
                SecurityQuestionInfo result = dataSource.getResult();
                boolean success = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4609,
                        success, result);
            }

            @Override
            protected void onFailureImpl(DataSource<SecurityQuestionInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 4609,
                        false, null);
                Logger.i(TAG, "requestProfileAccountAndSafety fail " + dataSource.getFailureCause());
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void checkSecurityAnswer(final int mSelectedQuestion, final String inputAnswer) {
        // Sets the secret question through the phone-verified endpoint; the result goes through
        // requestSimpleBase as event 4610.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.securitySetSecretByPhoneUrl)
                        .postParam("secret_id", String.valueOf(mSelectedQuestion)).postParam("secret_answer", inputAnswer).build();
        requestSimpleBase(request);
    }

    public void submitSecurityAnswer(final int mSelectedQuestion, final String inputAnswer) {
        // Same post params as checkSecurityAnswer but through the email-verified endpoint, also
        // reporting event 4610.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.securitySetSecretByEmailUrl)
                        .postParam("secret_id", String.valueOf(mSelectedQuestion)).postParam("secret_answer", inputAnswer).build();
        requestSimpleBase(request);
    }

    public void updateSecurityQuestion(final int mSelectedQuestion, final String inputAnswer) {
        // Uses new_secret_id and new_secret_answer through the secret-verified endpoint. It shares
        // event 4610, so listeners cannot tell which of the three setters replied.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.securitySetSecretBySecretUrl)
                        .postParam("new_secret_id", String.valueOf(mSelectedQuestion))
                        .postParam("new_secret_answer", inputAnswer).build();
        requestSimpleBase(request);
    }

    /**
     * Common subscriber for the security setters: it parses into SimpleBaseInfo and posts event
     * 4610 as (success, result), or (false, null) on failure.
     */
    private void requestSimpleBase(HttpRequest request) {
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo result = dataSource.getResult();
                boolean success = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4610, success, result);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        4610, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestRealNameVerify(long product_id, @NonNull String full_name,
            @NonNull String id_card_no, String ext, String ticket, String rand) {
        // Sends real-name data as post params together with product_id, ext, ticket and rand, and
        // posts event 565 as (success, result). full_name and id_card_no are annotated @NonNull,
        // so callers are expected to pass values for them.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.userCashUrl)
                        .postParam("product_id", String.valueOf(product_id)).postParam("full_name", full_name)
                        .postParam("id_card_no", id_card_no).postParam("ext", ext).postParam("ticket", ticket).postParam("rand", rand).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo result = dataSource.getResult();
                boolean success = result != null && result.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 565, success,
                        result);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 565,
                        false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestExchangeRecords(int start, int count) {
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.userCashListUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).build();
        // Uses a raw SyncHttpTask so the body can be logged and parsed here; event 566 carries
        // (success, info, message).
        SyncHttpTask jsonRequest = RequestFactory.newRequest(request);
        DataSourceSubscriber<String> subscriber = new DataSourceSubscriber<String>() {
            @Override
            protected void onNewResultImpl(DataSource<String> dataSource) {
                String result = dataSource.getResult();
                try {
                    // Logs the whole response body at verbose level under the tag record before
                    // parsing.
                    Logger.v("record", result);
                    ExchangeRecordInfo info = JsonUtils.fromJson(result, ExchangeRecordInfo.class);
                    // On success the message slot is null; on a server error info is null and the
                    // server's msg is the message.
                    if (info != null && info.isSucc()) {
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 566,
                                true, info, null);
                    } else {
                        // If parsing returned null, info.msg throws, and the catch posts the fixed
                        // failure text instead.
                        EventNotifyCenter.notifyEvent(TopicEvents.class, 566,
                                false, null, info.msg);
                    }
                } catch (Exception e) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class, 566,
                            false, null, "访问失败");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<String> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 566,
                        false, null, "访问失败");
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void reportComplaint(String tag, ReportInfo report) {
        // Maps ReportInfo fields onto submitComplaint: targetId becomes file_id, targetType
        // becomes type_id, type becomes complaint_type, content becomes the text, and no game
        // version is sent.
        submitComplaint(tag, report.targetId, report.targetType, report.type, report.content, null);
    }

    public void submitComplaint(final String uniqueTag, long file_id, long type_id,
            int complaint_type, String content, @Nullable String gameVersion) {
        // Adds device details from android.os.Build (SDK, release, manufacturer, model) to every
        // complaint, and game_version, which may be null.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.complaintUrl).param("file_id", String.valueOf(file_id))
                        .param("type_id", String.valueOf(type_id))
                        .param("complaint_type", String.valueOf(complaint_type))
                        .param("complaint_content", content).param("sdk_api", Build.VERSION.SDK)
                        .param("version_release", Build.VERSION.RELEASE).param("game_version", gameVersion)
                        .param("manufacturer", Build.MANUFACTURER).param("model", Build.MODEL).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);

        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                if (info != null && info.isSucc()) {
                    // Complaint results go through notifyEventUiThread rather than notifyEvent, as
                    // event 600 with (uniqueTag, success, message).
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 600,
                            uniqueTag, true, "举报成功，等待处理");
                } else {
                    // A null reply gets a fixed retry text, while a server rejection shows the
                    // server's own msg.
                    String msg = info == null ? "举报失败，请稍后重试" : info.msg;
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 600,
                            uniqueTag, false, msg);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 600, uniqueTag,
                        false, "举报失败，网络问题");
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void reportTopic(String uniqueTag, long topic_id, int complaint_type) {
        // Topic complaints use type_id 2 with no content text.
        submitComplaint(uniqueTag, topic_id, 2, complaint_type, null, null);
    }

    public void reportComment(String uniqueTag, long comment_id, int complaint_type) {
        // Comment complaints use type_id 3 with no content text.
        submitComplaint(uniqueTag, comment_id, 3, complaint_type, null, null);
    }

    public void reportUser(String uniqueTag, long user_id) {
        // User reports use type_id 4, and the complaint type always comes from
        // UtilsMenu.COMPLAINT_VALUE.IMAGE.Value(), whatever the caller wants.
        submitComplaint(uniqueTag, user_id, 4, UtilsMenu.COMPLAINT_VALUE.IMAGE.Value(), null, null);
    }

    public void reportGameComment(String tag, long gameCommentId, int complaintAvatar) {
        // Game-comment complaints use type_id 7; the caller's complaintAvatar value becomes
        // complaint_type.
        submitComplaint(tag, gameCommentId, 7, complaintAvatar, null, null);
    }

    public void reportNewsComment(String tag, long commentId, int type) {
        // News-comment complaints use type_id 8.
        submitComplaint(tag, commentId, 8, type, null, null);
    }

    public void reportPicture(String tag, long id, long type, String img_url) {
        // Picture reports take type_id from the caller, fix complaint_type to 214, and send
        // img_url as the complaint content.
        submitComplaint(tag, id, type, 214, img_url, null);
    }

    public void requestBlacklist(final int start, int count) {
        // Pages the blacklist. Event 4663 is posted through notifyEventUiThread as (start,
        // success, info), so start 0 lets the listener replace the list rather than append.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.userBlackListUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).build();
        JsonRequestSource<BlacklistInfoBean> jsonRequest =
                RequestFactory.newJsonRequest(request, BlacklistInfoBean.class);

        DataSourceSubscriber<BlacklistInfoBean> subscriber = new DataSourceSubscriber<BlacklistInfoBean>() {
            @Override
            protected void onNewResultImpl(DataSource<BlacklistInfoBean> dataSource) {
                BlacklistInfoBean info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        4663, start, success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<BlacklistInfoBean> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        4663, start, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void addToBlacklist(final String tag, long user_id) {
        // Adds a user to the blacklist. Event 4661 (notifyEventUiThread) carries (tag, success,
        // message): a fixed success text, the server msg on rejection, a fixed retry text for a
        // null reply, and a fixed network text on failure.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.userBlackAddUrl).param("user_id", String.valueOf(user_id))
                        .build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                if (info != null && info.isSucc()) {
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                            4661, tag, true, "加入黑名单成功");
                } else {
                    String msg = info == null ? "加入黑名单失败，请稍后重试" : info.msg;
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                            4661, tag, false, msg);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        4661, tag, false, "加入黑名单失败，网络问题");
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void removeFromBlacklist(final String tag, long user_id) {
        // Mirror of addToBlacklist for removal: event 4662 with the same message rules and its own
        // fixed texts.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.userBlackCancelUrl).param("user_id", String.valueOf(user_id))
                        .build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                if (info != null && info.isSucc()) {
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                            4662, tag, true, "移出黑名单成功");
                } else {
                    String msg = info == null ? "移出黑名单失败，请稍后重试" : info.msg;
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                            4662, tag, false, msg);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        4662, tag, false, "移出黑名单失败，网络问题");
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 获取某个用户的帖子列表
     */
    public void requestUserPosts(final String start, final int pageSize, final long user_id,
            final String prefixTag) {
        // start is a string cursor passed as given, not a number. Event 609 carries (success,
        // start, info, user_id, prefixTag) so listeners can match the user and screen.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.postCreateListUrl).param("start", start)
                        .param("count", String.valueOf(pageSize)).param("user_id", String.valueOf(user_id))
                        .build();
        JsonRequestSource<BbsTopic> jsonRequest = RequestFactory.newJsonRequest(request, BbsTopic.class);
        DataSourceSubscriber<BbsTopic> subscriber = new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onNewResultImpl(DataSource<BbsTopic> dataSource) {
                BbsTopic info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 609,
                        success, start, info, user_id, prefixTag);
            }

            @Override
            protected void onFailureImpl(DataSource<BbsTopic> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 609,
                        false, start, null, user_id, prefixTag);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 获取某个用户的审核帖子列表
     */
    public void requestUserTopics(final String start, int pageSize, final long user_id) {
        // Pages the user's posts under review. Event 610 is (success, start, info); on a server
        // error the info is replaced by null, unlike requestUserPosts.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.postAuditCreateListUrl).param("start", start)
                        .param("count", String.valueOf(pageSize)).param("user_id", String.valueOf(user_id))
                        .build();
        JsonRequestSource<BbsTopic> jsonRequest = RequestFactory.newJsonRequest(request, BbsTopic.class);
        DataSourceSubscriber<BbsTopic> subscriber = new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onNewResultImpl(DataSource<BbsTopic> dataSource) {
                BbsTopic info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            610, true, start, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            610, false, start, null);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<BbsTopic> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        610, false, start, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 收藏夹分组列表
     */
    public void requestFavorGroupList(final String start, final int pageSize, final long user_id,
            final String prefixTag) {
        // Pages favourite groups with a string cursor. Event 9745 is (success, start, info,
        // user_id, prefixTag); info is null whenever success is false.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupListUrl).param("start", start)
                        .param("user_id", String.valueOf(user_id)).param("count", String.valueOf(pageSize))
                        .build();
        JsonRequestSource<PostFavorGroupList> jsonRequest =
                RequestFactory.newJsonRequest(request, PostFavorGroupList.class);
        DataSourceSubscriber<PostFavorGroupList> subscriber = new DataSourceSubscriber<PostFavorGroupList>() {
            @Override
            protected void onNewResultImpl(DataSource<PostFavorGroupList> dataSource) {
                PostFavorGroupList info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9745, true, start, info,
                            user_id, prefixTag);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9745, false, start, null,
                            user_id, prefixTag);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<PostFavorGroupList> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9745, false, start, null, user_id,
                        prefixTag);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 创建收藏夹
     */
    public void createFavorGroup(String title, String desc, String imageurl) {
        // The sign is computed over a map of StringUtils.encode(...) values, while the request
        // carries the raw title, description and image url as query params. Only sign goes as a
        // post param.
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupTitle", StringUtils.encode(title));
        params.put("groupContent", StringUtils.encode(desc));
        params.put("imageUrl", StringUtils.encode(imageurl));
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupCreateUrl)
                        .param("groupTitle", title).param("groupContent", desc).param("imageUrl", imageurl)
                        .postParam("sign", SignUtils.sign(params)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    // Event 9746 passes the reply on both branches, so a rejected create still
                    // exposes the server's fields; only a network failure gives null.
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9746, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9746, false, info);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9746, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 修改收藏夹
     */
    public void updateFavorGroup(String title, String desc, String imageurl, long groupId) {
        // Builds the same three fields plus groupId but with no sign. It reuses event 9746, so
        // listeners cannot tell a create reply from an update reply.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupUpdateUrl)
                        .param("groupTitle", title).param("groupContent", desc).param("imageUrl", imageurl)
                        .param("groupId", String.valueOf(groupId)).build();

        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9746, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9746, false, info);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9746, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 删除收藏夹
     */
    public void deleteFavorGroup(long groupId) {
        // Deletes one group by id and posts event 9747 as (success, info), or (false, null) when
        // the request failed.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupDelUrl)
                        .param("groupId", String.valueOf(groupId)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9747, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9747, false, info);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9747, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 修改收藏夹默认
     */
    public void toggleFavorGroup(long groupId) {
        // Sends groupId to the default-group endpoint; event 9748 has the same (success, info)
        // shape as the other group calls.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupDefaultUrl)
                        .param("groupId", String.valueOf(groupId)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9748, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9748, false, info);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9748, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 收藏夹帖子列表
     */
    public void requestGroupTopics(final String start, final int pageSize, final long user_id,
            final long groupId, final String prefixTag) {
        // Pages the posts inside one favourite group. Event 615 is (success, start, info, user_id,
        // prefixTag), with info null when success is false.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.postFavoriteListUrl).param("start", start)
                        .param("groupId", String.valueOf(groupId)).param("count", String.valueOf(pageSize))
                        .param("user_id", String.valueOf(user_id)).build();
        JsonRequestSource<BbsTopic> jsonRequest = RequestFactory.newJsonRequest(request, BbsTopic.class);
        DataSourceSubscriber<BbsTopic> subscriber = new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onNewResultImpl(DataSource<BbsTopic> dataSource) {
                BbsTopic info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            615, true, start, info, user_id,
                            prefixTag);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            615, false, start, null,
                            user_id, prefixTag);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<BbsTopic> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        615, false, start, null, user_id,
                        prefixTag);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 收藏夹帖子移动
     */
    public void movePostToGroup(long post_id, long groupId) {
        // Moves a post to groupId, sent as toGroupId. The PostMoveGroupInfo reply is passed on
        // both branches of event 9749.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.postFavoriteGroupMoveUrl)
                        .param("post_id", String.valueOf(post_id)).param("toGroupId", String.valueOf(groupId))
                        .build();
        JsonRequestSource<PostMoveGroupInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, PostMoveGroupInfo.class);
        DataSourceSubscriber<PostMoveGroupInfo> subscriber = new DataSourceSubscriber<PostMoveGroupInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<PostMoveGroupInfo> dataSource) {
                PostMoveGroupInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9749, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9749, false, info);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<PostMoveGroupInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9749, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 收藏夹信息获取
     */
    public void requestFavorGroupCreate(long groupId) {
        // Fetches one group's details for editing and posts event 9751 as (success, info), keeping
        // info on a server error.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupInfoUrl)
                        .param("groupId", String.valueOf(groupId)).build();
        JsonRequestSource<PostFavorGroupCreateInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, PostFavorGroupCreateInfo.class);
        DataSourceSubscriber<PostFavorGroupCreateInfo> subscriber =
                new DataSourceSubscriber<PostFavorGroupCreateInfo>() {
                    @Override
                    protected void onNewResultImpl(DataSource<PostFavorGroupCreateInfo> dataSource) {
                        PostFavorGroupCreateInfo info = dataSource.getResult();
                        boolean success = info != null && info.isSucc();
                        if (success) {
                            EventNotifyCenter.notifyEvent(TopicEvents.class,
                                    9751, true, info);
                        } else {
                            EventNotifyCenter.notifyEvent(TopicEvents.class,
                                    9751, false, info);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<PostFavorGroupCreateInfo> dataSource) {
                        EventNotifyCenter.notifyEvent(TopicEvents.class,
                                9751, false, null);
                    }
                };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    /*
     * 收藏夹批量删除
     */
    public void deleteFavorGroups(String groupIds) {
        // groupIds is one caller-built string sent as is, so the caller must already have joined
        // the ids in the form the server expects. The result is event 9752.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.favoriteGroupBatchDelUrl)
                        .param("groupIds", String.valueOf(groupIds)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                if (success) {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9752, true, info);
                } else {
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            9752, false, info);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        9752, false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestSpaceCategories() {
        // Fetches space style categories and posts event 787 as (success, SpaceCategoryList) or
        // (false, null).
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.spaceTypeUrl).build();
        JsonRequestSource<SpaceCategoryList> jsonRequest =
                RequestFactory.newJsonRequest(request, SpaceCategoryList.class);
        DataSourceSubscriber<SpaceCategoryList> subscriber = new DataSourceSubscriber<SpaceCategoryList>() {
            @Override
            protected void onNewResultImpl(DataSource<SpaceCategoryList> dataSource) {
                SpaceCategoryList info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 787,
                        success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SpaceCategoryList> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 787,
                        false, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestSpaceStyles(final long typeId, int start, int count) {
        // Pages styles for one category; typeId is echoed in event 625 as (success, typeId, info),
        // the same as requestThemeList does for themes.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.spaceListUrl).param("type_id", String.valueOf(typeId))
                        .param("start", String.valueOf(start)).param("count", String.valueOf(count)).build();
        JsonRequestSource<SpaceStyleListInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SpaceStyleListInfo.class);
        DataSourceSubscriber<SpaceStyleListInfo> subscriber = new DataSourceSubscriber<SpaceStyleListInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SpaceStyleListInfo> dataSource) {
                SpaceStyleListInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 625,
                        success, typeId, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SpaceStyleListInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 625,
                        false, typeId, null);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestSpaceImage(final String fid) {
        // Sends fid as the image param; event 1281 echoes fid last as (success, info, fid), so the
        // listener can match the image it uploaded.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.customSpaceUrl).param("image", String.valueOf(fid))
                        .build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        1281, success, info, fid);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class,
                        1281, false, null, fid);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void joinSpace(final int id, final Context context) {

        // Event 629 echoes id and the caller's Context, so the subscriber holds that Context until
        // a callback runs.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.spaceUsedUrl).param("space_id", String.valueOf(id))
                        .build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 629, success, info,
                        id, context);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 629, false, null,
                        id, context);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());

    }

    public void leaveSpace(final int spaceId, final Context context) {

        // Posts space_id to spaceBuyUrl and reports event 630 as (success, info, spaceId,
        // context), with the same Context capture as joinSpace.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.spaceBuyUrl).param("space_id", String.valueOf(spaceId))
                        .build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 630, success,
                        info, spaceId, context);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 630, false,
                        null, spaceId, context);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());

    }

    public void joinSpaceByCode(final int spaceId, String code, final Context context) {

        // Like joinSpace but also sends the caller's code. The result is event 631 with the same
        // (success, info, spaceId, context) shape.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.spaceCodeUrl).param("space_id", String.valueOf(spaceId))
                        .param("code", code).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 631, success,
                        info, spaceId, context);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 631, false, null,
                        spaceId, context);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestFriendships(int start, int count, long userid, final Context context) {
        // Compares userid against the logged-in user id read from UserManager at call time,
        // sending the request through requestFriendsCompare.
        requestFriendsCompare(start, count, userid, UserManager.getInstance().getUserid(), context);
    }

    public void requestFriendsCompare(final int start, int count, long userid, long compared_userid,
            final Context context) {
        // compare_id lets the server relate each listed user to compared_userid. Event 663 echoes
        // start and context so the listener can decide between replacing and appending.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.followerListUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).param("user_id", String.valueOf(userid))
                        .param("compare_id", String.valueOf(compared_userid)).build();
        JsonRequestSource<Friendships> jsonRequest =
                RequestFactory.newJsonRequest(request, Friendships.class);
        DataSourceSubscriber<Friendships> subscriber = new DataSourceSubscriber<Friendships>() {
            @Override
            protected void onNewResultImpl(DataSource<Friendships> dataSource) {
                Friendships info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 663,
                        success, info, start, context);
            }

            @Override
            protected void onFailureImpl(DataSource<Friendships> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 663, false,
                        null, start, context);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());

    }

    public void requestFollowers(final int start, int count, long userid, final Context context) {
        // Same paging and event shape as requestFriendsCompare but without compare_id, reported as
        // event 664.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.followingListUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).param("user_id", String.valueOf(userid)).build();
        JsonRequestSource<Friendships> jsonRequest =
                RequestFactory.newJsonRequest(request, Friendships.class);
        DataSourceSubscriber<Friendships> subscriber = new DataSourceSubscriber<Friendships>() {
            @Override
            protected void onNewResultImpl(DataSource<Friendships> dataSource) {
                Friendships info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 664,
                        success, info, start, context);
            }

            @Override
            protected void onFailureImpl(DataSource<Friendships> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 664, false,
                        null, start, context);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void requestFriendsList(final int start, int count) {
        // Pages the logged-in user's friends; event 665 is (success, info, start), with no
        // Context.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.friendUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).build();
        JsonRequestSource<Friendships> jsonRequest =
                RequestFactory.newJsonRequest(request, Friendships.class);
        DataSourceSubscriber<Friendships> subscriber = new DataSourceSubscriber<Friendships>() {
            @Override
            protected void onNewResultImpl(DataSource<Friendships> dataSource) {
                Friendships info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 665,
                        success, info, start);
            }

            @Override
            protected void onFailureImpl(DataSource<Friendships> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 665, false,
                        null, start);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void searchFriends(final int start, int count, final String keyword) {
        // keyword is echoed in event 10640 as (success, info, start, keyword), so a listener can
        // discard results for a keyword the user has since changed.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.friendSearchUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).param("keyword", keyword).build();
        JsonRequestSource<Friendships> jsonRequest =
                RequestFactory.newJsonRequest(request, Friendships.class);
        DataSourceSubscriber<Friendships> subscriber = new DataSourceSubscriber<Friendships>() {
            @Override
            protected void onNewResultImpl(DataSource<Friendships> dataSource) {
                Friendships info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 10640,
                        success, info, start, keyword);
            }

            @Override
            protected void onFailureImpl(DataSource<Friendships> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 10640,
                        false, null, start, keyword);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void searchUsers(final int start, int count, String keyword) {
        // Searches users but echoes only start in event 672, not the keyword, so stale replies
        // cannot be told apart by keyword.
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.userSearchUrl).param("start", String.valueOf(start))
                        .param("count", String.valueOf(count)).param("keyword", keyword).build();
        JsonRequestSource<UserSearchInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, UserSearchInfo.class);
        DataSourceSubscriber<UserSearchInfo> subscriber = new DataSourceSubscriber<UserSearchInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<UserSearchInfo> dataSource) {
                UserSearchInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 672,
                        success, info, start);
            }

            @Override
            protected void onFailureImpl(DataSource<UserSearchInfo> dataSource) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 672, false,
                        null, start);
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void followUser(final long user_id) {
        // One timestamp string feeds both the query and the sign map, so the signed values match
        // the values sent; reading the clock twice could produce a mismatch.
        String curTime = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));
        params.put("time", curTime);

        // user_id and time go in the query, and only sign is posted. Event 635 puts user_id first:
        // (user_id, success, info).
        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.followUserUrl).param("user_id", String.valueOf(user_id))
                        .param("time", curTime).postParam("sign", SignUtils.sign(params)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 635,
                        user_id, success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                // On failure this passes whatever result the data source holds instead of a
                // literal null.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 635,
                        user_id, false, dataSource.getResult());
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());
    }

    public void cancelFollowUser(final long user_id) {
        // Same signing scheme as followUser: user_id and a single millisecond timestamp are signed
        // together and sent in the query.
        String curTime = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));
        params.put("time", curTime);

        HttpRequest request =
                CommonParams.buildCommonParams().url(ApiEndpoints.unfollowUrl).param("user_id", String.valueOf(user_id))
                        .param("time", curTime).postParam("sign", SignUtils.sign(params)).build();
        JsonRequestSource<SimpleBaseInfo> jsonRequest =
                RequestFactory.newJsonRequest(request, SimpleBaseInfo.class);
        DataSourceSubscriber<SimpleBaseInfo> subscriber = new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onNewResultImpl(DataSource<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                // Event 671 has the same (user_id, success, info) order as follow's 635, so one
                // listener can handle both with the same unpacking.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 671,
                        user_id, success, info);
            }

            @Override
            protected void onFailureImpl(DataSource<SimpleBaseInfo> dataSource) {
                // Unlike followUser, this failure path logs the cause before posting the event.
                Logger.e(TAG, "requestCancelFollowUser error " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(TopicEvents.class, 671,
                        user_id, false, dataSource.getResult());
            }
        };
        jsonRequest.subscribe(subscriber, DataExecutors.getInstance());

    }
}
