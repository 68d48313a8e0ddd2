package com.welvavan.module.home;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.TopicEvents;

import java.util.List;

/**
 * BT 游戏搜索：搜索（540）、联想（559）交给 ResourceRequester；热搜词（12888）和搜索推荐（12887）在这里请求
 */
public class SearchModule
{
	private static SearchModule instance;

	/** 热搜词及其颜色，字段名同接口 */
	static class HotKeywords extends BaseInfo
	{
		public List<String> keywodList;
		public List<String> colors;
	}

	public static synchronized SearchModule getInstance()
	{
		if (instance == null)
		{
			instance = new SearchModule();
		}
		return instance;
	}

	public void requestSearch(String key, int start, int count)
	{
		ResourceRequester.getInstance().requestSearchResource(key, start, count);
	}

	public void requestFuzzySearch(String key)
	{
		ResourceRequester.getInstance().requestFuzzySearchResource(key);
	}

	public void requestHotKeywords()
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.searchRecommendListUrl).build(),
				HotKeywords.class, info -> {
					boolean succ = info != null && info.keywodList != null;
					EventNotifyCenter.notifyEvent(TopicEvents.class, 12888, succ, succ ? info.keywodList : null,
							succ ? info.colors : null);
				});
	}

	public void requestSuggest()
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.searchSuggestUrl).build(),
				SearchSuggestInfo.class, info -> {
					boolean succ = ModuleRequest.succ(info);
					EventNotifyCenter.notifyEvent(TopicEvents.class, 12887, succ, succ ? info.list : null,
							succ ? null : "访问失败");
				});
	}
}
