package com.welvavan.module.profile;

import com.google.gson.Gson;
import com.welvavan.data.profile.ProductListInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.db.DbManager;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.ProfileDbInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;

/**
 * 我的页面和兑换中心：资料（563：成功、资料、用户 id，成功时写入本地缓存），商品（564），勋章（1542、1551），兑换（565）
 */
public class ProfileManager
{
	private static final String TAG = "ProfileManager";

	private static final ProfileManager INSTANCE = new ProfileManager();

	public static ProfileManager getInstance()
	{
		return INSTANCE;
	}

	/** 本地缓存的资料，没有时为 null */
	public ProfileInfo getProfileInfo(long userId)
	{
		return ProfileApi.getInstance().getCachedProfileInfo(userId);
	}

	public void requestProfileInfo(final long userId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.userInfoUrl)
				.param("user_id", String.valueOf(userId)).build(), ProfileInfo.class, info -> {
					boolean succ = ModuleRequest.succ(info);
					if (succ)
					{
						DbManager.getInstance().saveProfile(new ProfileDbInfo(info.getUserID(), new Gson().toJson(info)));
					}
					EventNotifyCenter.notifyEvent(TopicEvents.class, 563, succ, info, userId);
				});
	}

	public void requestProductList()
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.productListUrl).build(),
				ProductListInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 564, ModuleRequest.succ(info), info));
	}

	public void requestMedalList()
	{
		ProfileApi.getInstance().requestMedalList();
	}

	public void setMedalView(int guid, boolean visible)
	{
		ProfileApi.getInstance().setProductShow(guid, visible);
	}

	/** 兑换商品：收货人、号码和附加信息 */
	public void submitExchange(int guid, String name, String number, String extra)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.userCashUrl)
				.postParam("product_guid", String.valueOf(guid)).postParam("name", name).postParam("number", number)
				.postParam("extra", extra == null ? "" : extra).build(), SimpleBaseInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 565, ModuleRequest.succ(info), info));
	}
}
