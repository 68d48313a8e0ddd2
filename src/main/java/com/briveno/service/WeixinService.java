package com.briveno.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.briveno.utils.UIHelper;
import com.welvavan.service.WXShareManager;

/**
 * 微信分享 of the old version, through the app's WeChat share manager.
 */
public class WeixinService {

	private final Context context;

	private WeixinService(Context context) {
		this.context = context;
	}

	public static WeixinService getInstance(Context context) {
		return new WeixinService(context);
	}

	/**
	 * Shares the web page with its title, summary and thumbnail: to the timeline (朋友圈) when
	 * timeline is set, else to a chat. A failure to start WeChat is shown as a toast.
	 */
	public void sendUrlBmp(String title, String desc, String url, Bitmap thumb, boolean timeline) {
		WXShareManager.ShareAttachInfo info = new WXShareManager.ShareAttachInfo();
		info.shareToTimeline = timeline;
		int ret = WXShareManager.getInstance().shareWebpage(url, title, desc, thumb, info);
		if (ret != WXShareManager.ERR_OK) {
			UIHelper.ToastErrorMessage(context, WXShareManager.getInstance().getErrorMessage(ret));
		}
	}
}
