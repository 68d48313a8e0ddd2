package com.welvavan.statistics;

import com.welvavan.logger.Logger;
import com.welvavan.statistics.gameexposure.ExposureInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Records the statistics events of the app as {@link StatEvent}s for the analytics channel. An
 * event has a name and either nothing, one value or a map of values; the Properties variants carry
 * the event name under {@link #KEY_EVENT} (see {@link #createProperties(String)}) and every other
 * entry as a value. The most recent events are kept in memory in the order they were recorded.
 */
public class StatisticsManager
{
	private static final String TAG = "StatisticsManager";

	/**
	 * Key of the event name in the Properties made by createProperties.
	 */
	public static final String KEY_EVENT = "event";

	/**
	 * Download statistics page of the resource list of the Icc build.
	 */
	public static final String SOURCE_RESOURCE_ICC = "resource_icc";

	private static final int MAX_EVENTS = 500;

	private static StatisticsManager instance;

	private final LinkedList<StatEvent> events = new LinkedList<>();

	public static synchronized StatisticsManager getInstance()
	{
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public static StatisticsManager get()
	{
		return getInstance();
	}

	public static Properties createProperties(String event)
	{
		Properties properties = new Properties();
		properties.put(KEY_EVENT, event == null ? "" : event);
		return properties;
	}

	public static Properties buildProperties(String event)
	{
		return createProperties(event);
	}

	public static Properties newEventProperties(String event)
	{
		return createProperties(event);
	}

	public static Properties createPageEvent(String event)
	{
		return createProperties(event);
	}

	/**
	 * The recorded events, oldest first.
	 */
	public List<StatEvent> getEvents()
	{
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	private void record(StatEvent event)
	{
		synchronized (events) {
			events.add(event);
			if (events.size() > MAX_EVENTS) {
				events.removeFirst();
			}
		}
		Logger.d(TAG, "event " + event.eventName + " " + (event.singleValue != null ? event.singleValue : event.params));
	}

	private void record(String event)
	{
		record(new StatEvent(event == null ? "" : event));
	}

	private void record(String event, Object value)
	{
		record(new StatEvent(event == null ? "" : event, String.valueOf(value)));
	}

	private void record(Properties properties, String defaultEvent)
	{
		if (properties == null) {
			record(defaultEvent);
			return;
		}
		Object name = properties.get(KEY_EVENT);
		Map<String, String> params = new HashMap<>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			if (!KEY_EVENT.equals(entry.getKey())) {
				params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
		}
		record(new StatEvent(name == null ? defaultEvent : String.valueOf(name), params));
	}

	private void record(String event, String... keyValues)
	{
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], String.valueOf(keyValues[i + 1]));
		}
		record(new StatEvent(event == null ? "" : event, params));
	}

	/**
	 * The public fields of a statistics bean as event values.
	 */
	private void recordBean(String event, Object bean, String... extra)
	{
		Map<String, String> params = new HashMap<>();
		if (bean != null) {
			for (Field field : bean.getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					Object value = field.get(bean);
					if (value != null) {
						params.put(field.getName(), String.valueOf(value));
					}
				} catch (IllegalAccessException e) {
					Logger.e(TAG, "read " + field + " " + e);
				}
			}
		}
		for (int i = 0; i + 1 < extra.length; i += 2) {
			params.put(extra[i], extra[i + 1]);
		}
		record(new StatEvent(event, params));
	}

	// Plain events: the name only.

	public void sendEvent(String event)
	{
		record(event);
	}

	public void logEvent(String event)
	{
		record(event);
	}

	public void trackEvent(String event)
	{
		record(event);
	}

	public void reportEvent(String event)
	{
		record(event);
	}

	public void recordEvent(String event)
	{
		record(event);
	}

	public void report(String event)
	{
		record(event);
	}

	public void onEvent(String event)
	{
		record(event);
	}

	public void logEventNow(String event)
	{
		record(event);
	}

	public void logImmediateEvent(String event)
	{
		record(event);
	}

	public void logCustomEvent(String event)
	{
		record(event);
	}

	public void logClickEvent(String event)
	{
		record(event);
	}

	public void reportListEvent(String event)
	{
		record(event);
	}

	// Events with one value.

	public void sendEventWithValue(String event, String value)
	{
		record(event, value);
	}

	public void reportWithValue(String event, String value)
	{
		record(event, value);
	}

	public void trackEventWithValue(String event, String value)
	{
		record(event, value);
	}

	public void trackEvent(String event, String value)
	{
		record(event, value);
	}

	public void onEvent(String event, String value)
	{
		record(event, value);
	}

	public void reportEvent(String event, String value)
	{
		record(event, value);
	}

	public void trackKeyEvent(String event, String key)
	{
		record(event, key);
	}

	// Events built with createProperties.

	public void sendEvent(Properties properties)
	{
		record(properties, "");
	}

	public void logEvent(Properties properties)
	{
		record(properties, "");
	}

	public void reportEvent(Properties properties)
	{
		record(properties, "");
	}

	public void recordEvent(Properties properties)
	{
		record(properties, "");
	}

	public void report(Properties properties)
	{
		record(properties, "");
	}

	public void sendProperties(Properties properties)
	{
		record(properties, "");
	}

	public void logProperties(Properties properties)
	{
		record(properties, "");
	}

	public void reportProperties(Properties properties)
	{
		record(properties, "");
	}

	public void track(Properties properties)
	{
		record(properties, "");
	}

	public void reportCount(Properties properties)
	{
		record(properties, "count");
	}

	public void increaseCount(Properties properties)
	{
		record(properties, "count");
	}

	/**
	 * A movie link download: the properties carry no event name.
	 */
	public void trackProperties(Properties properties)
	{
		record(properties, "download_link");
	}

	public void reportBiz(Properties properties)
	{
		record(properties, "bizname");
	}

	// Named events.

	public void trackNetPan(String pan)
	{
		record("netpan_open", pan);
	}

	public void reportNetPanOpen(String pan)
	{
		trackNetPan(pan);
	}

	private void trackLaunch(String emulator)
	{
		record("emulator_launch", emulator);
	}

	public void trackArcadeLaunch()
	{
		trackLaunch("arcade");
	}

	public void trackNgpLaunch()
	{
		trackLaunch("ngp");
	}

	public void trackNdsLaunch()
	{
		trackLaunch("nds");
	}

	public void trackN64Launch()
	{
		trackLaunch("n64");
	}

	public void trackGbaLaunch()
	{
		trackLaunch("gba");
	}

	public void trackGbcLaunch()
	{
		trackLaunch("gbc");
	}

	public void trackNesLaunch()
	{
		trackLaunch("nes");
	}

	public void trackPspLaunch()
	{
		trackLaunch("psp");
	}

	public void trackSfcLaunch()
	{
		trackLaunch("sfc");
	}

	public void trackSmdLaunch()
	{
		trackLaunch("smd");
	}

	public void recordPushOpen(int model, int type)
	{
		record("push_open", "model", String.valueOf(model), "type", String.valueOf(type));
	}

	public void sendPushClick(int model, int type)
	{
		record("push_click", "model", String.valueOf(model), "type", String.valueOf(type));
	}

	public void trackPushRegister(int model)
	{
		record("push_register", model);
	}

	public void trackNotificationOpen(long id)
	{
		record("notification_open", id);
	}

	public void reportShare(long id, int shareType)
	{
		record("news_share", "id", String.valueOf(id), "type", String.valueOf(shareType));
	}

	public void sendCategoryClick(long categoryId)
	{
		record("category_click", categoryId);
	}

	public void logCategoryClick(long categoryId)
	{
		sendCategoryClick(categoryId);
	}

	public void recordCategoryId(long categoryId)
	{
		sendCategoryClick(categoryId);
	}

	public void trackCategory(long categoryId)
	{
		sendCategoryClick(categoryId);
	}

	public void trackTopicCategory(long categoryId)
	{
		sendCategoryClick(categoryId);
	}

	public void logCategoryEnter(String categoryId)
	{
		record("category_enter", categoryId);
	}

	public void logCategoryEnter(long categoryId)
	{
		logCategoryEnter(String.valueOf(categoryId));
	}

	public void logCategory(String categoryId)
	{
		logCategoryEnter(categoryId);
	}

	public void recordSubareaClick(String subareaName, String key, String gameId)
	{
		record(key, "subarea_name", subareaName, "game_id", gameId);
	}

	public void trackSubareaEvent(String subareaName, String key, String gameId)
	{
		recordSubareaClick(subareaName, key, gameId);
	}

	public void trackCmsEvent(String event, String subareaName, String gameId)
	{
		recordSubareaClick(subareaName, event, gameId);
	}

	public void reportSubareaTopicClick(String subareaName, String postId, String gameId)
	{
		record("subarea_topic_click", "subarea_name", subareaName, "post_id", postId, "game_id", gameId);
	}

	public void onOpenBrowser()
	{
		record(StatisticsEventNames.clickOpenLinkByBrowser);
	}

	public void trackOrigin(Object originStatistics)
	{
		recordBean("download_origin", originStatistics);
	}

	public void trackOrigin(Object originStatistics, long appId)
	{
		recordBean("download_origin_app", originStatistics, "appid", String.valueOf(appId));
	}

	public void sendOriginStat(Object originStatistics)
	{
		trackOrigin(originStatistics);
	}

	public void sendOriginStatDownload(Object originStatistics, long appId)
	{
		trackOrigin(originStatistics, appId);
	}

	public void sendGameGiftStat(Object giftStatistics)
	{
		recordBean("download_game_gift", giftStatistics);
	}

	public void sendAppEvent(String event, long appId)
	{
		record(event, appId);
	}

	public void recordAppDownload(String appId)
	{
		record("app_download", appId);
	}

	public void trackLocalUrlDownload(String appId)
	{
		record("local_url_download", appId);
	}

	public void reportHistoryDownload(long appId, int versionCode, int count)
	{
		record("history_version_download", "appid", String.valueOf(appId), "versioncode",
				String.valueOf(versionCode), "count", String.valueOf(count));
	}

	public void reportChecksumConsistent(String fileName, String url)
	{
		record("file_checksum_consistent", "file", fileName, "url", url);
	}

	public void reportGameExposure(List<ExposureInfo> exposures)
	{
		if (exposures == null) {
			return;
		}
		for (ExposureInfo info : exposures) {
			recordBean(StatisticsKeys.exposureStat, info);
		}
	}

	public void reportPhotoPreview(String title)
	{
		record(StatisticsEventNames.clickAppDetailPicturePreview, title);
	}

	public void trackUseHelpClick(long parentId, long id)
	{
		record("use_help_click", "parent_id", String.valueOf(parentId), "id", String.valueOf(id));
	}

	public void recordItemClick(long parentId, long id)
	{
		trackUseHelpClick(parentId, id);
	}

	public void recordCategoryClick(long id)
	{
		record("use_help_category_click", id);
	}

	public void trackReadTopicList()
	{
		record(StatisticsEventNames.clickProfileFragmentBrowsingHistory);
	}

	public void trackLink(String link)
	{
		record("click_link", link);
	}

	public void recordLinkClick(String link)
	{
		trackLink(link);
	}

	public void trackHotCategoryClick(String name)
	{
		record("hot_category_click", name);
	}

	public void trackHotCategoryGameClick(String label)
	{
		record("hot_category_game_click", label);
	}

	public void trackSearchKey(String keyword)
	{
		record("search_key", keyword);
	}

	/**
	 * A request that failed: the fields of the failure report, in the order the caller gives them.
	 */
	public void report(String clientType, String version, String page, String category, String code,
			String msg, String httpCode, String url, String ip)
	{
		record("request_error", "client_type", clientType, "version", version, "page", page,
				"category", category, "code", code, "msg", msg, "http_code", httpCode, "url", url, "ip", ip);
	}

	public void trackDownload(String appId)
	{
		recordAppDownload(appId);
	}

	public void reportDownload(String appId)
	{
		recordAppDownload(appId);
	}

	public void trackDeleteDownload()
	{
		record("delete_download");
	}

	public void trackOnlinePlay(String url)
	{
		record("online_play", url);
	}

	public void trackOnlineWatch(String url)
	{
		record("online_watch", url);
	}

	public void notifyDownloadChanged()
	{
		record("download_changed");
	}

	public void recordResourceCateView()
	{
		record("resource_cate_view");
	}

	public void recordClick()
	{
		record("click_bbs_topic_header");
	}

	public void reportChatBotClick(String botId)
	{
		record("click_chat_bot", botId);
	}

	public void reportMagicPlanetExitWithoutInteraction()
	{
		record("magic_planet_exit_without_interaction");
	}
}
