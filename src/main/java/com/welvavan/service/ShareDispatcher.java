package com.welvavan.service;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welvavan.framework.AppConfig;
import com.welvavan.logger.Logger;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Shares links to QQ friends and to Qzone through QQ Connect; the results arrive at shareAppId,
 * which BaseActivity hands the QQ activity results to.
 */
public class ShareDispatcher {
	private static final String TAG = "ShareDispatcher";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private static boolean shareFlag = true;

	/**
	 * Hears the share results; a failure is shown when the share flag is set.
	 */
	public static final IUiListener shareAppId = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Logger.i(TAG, "qq share complete " + response);
		}

		@Override
		public void onError(UiError error) {
			Logger.w(TAG, "qq share error " + error);
			if (shareFlag) {
				ToastUtil.showShortToast("分享失败");
			}
		}

		@Override
		public void onCancel() {
			Logger.i(TAG, "qq share cancel");
		}
	};

	private final Activity activity;
	private final Tencent tencent;

	private ShareDispatcher(Activity activity) {
		this.activity = activity;
		this.tencent = Tencent.createInstance(QQ_APP_ID, AppConfig.getInstance().getAppContext());
	}

	public static ShareDispatcher getInstance(Activity activity) {
		return new ShareDispatcher(activity);
	}

	/**
	 * Whether a failed share is shown to the user.
	 */
	public static void setShareFlag(boolean flag) {
		shareFlag = flag;
	}

	public void shareToQQ(String title, String summary, String imageUrl, String targetUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putString("imageUrl", imageUrl);
		tencent.shareToQQ(activity, params, shareAppId);
	}

	public void shareToQzone(String title, String summary, ArrayList<String> imageUrls, String targetUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		tencent.shareToQzone(activity, params, shareAppId);
	}
}
