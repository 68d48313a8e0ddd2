/*
 * Shares articles and topics to Qzone through the Tencent SDK. getInstance keeps one helper and,
 * on every call, replaces a weak reference to the calling Activity. The share methods pack the
 * title, summary, target URL and images into a Bundle and hand it to doShareToQzone. That method
 * runs the SDK call on a new thread against whichever Activity was passed last, and results are
 * reported as toasts.
 */
package com.briveno.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.briveno.api.data.article.Article;
import com.welvavan.data.topic.TopicItem;
import com.briveno.ui.HTApplication;
import com.briveno.utils.UIHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class QzoneService {
	private final String APP_ID="YOUR_QQ_APP_ID";
	private static int shareType = 1;
	private static WeakReference<Activity> mActivityRef;
	private static QzoneService helper;
    private Tencent mTencent;
	private QzoneService(Context context) {
		mTencent = Tencent.createInstance(APP_ID, HTApplication.getAppContext());
	}

	public static QzoneService getInstance(Activity activity) {
		// The reference is weak so the long-lived helper does not keep a finished Activity alive.
		// It is set before the null check so that every call updates it.
		mActivityRef = new WeakReference<Activity>(activity);
		if (helper == null) {
			helper = new QzoneService(HTApplication.getAppContext());
		}
		return helper;
	}

	public void shareArticle(Article data, String tipUrl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title", data.getTitle());
		params.putString("summary", data.getDesc());
		params.putString("targetUrl", tipUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// An article always sends a one-element image list built from getIcon.
		imageUrls.add(data.getIcon());
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
	}

	public void shareTopic(TopicItem data, String tipUrl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title", data.getTitle());
		params.putString("summary", data.getDetail());
		params.putString("targetUrl", tipUrl);
		// Topics without images leave out the imageUrl key instead of sending an empty list.
		if (data.getImages().size() > 0) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.addAll(data.getImages());
			params.putStringArrayList("imageUrl", imageUrls);
		}
		doShareToQzone(params);
	}

	/**
	 * 用异步方式启动分享
	 * 
	 * @param params
	 */
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Activity activity = mActivityRef != null ? mActivityRef.get() : null;
				// If the Activity has been collected, the share is dropped silently and no toast
				// is shown.
				if (activity == null) {
					return;
				}
				mTencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						
					}

					@Override
					public void onComplete(Object response) {
						// The toasts go through the application context, so they do not depend on
						// the Activity still being alive.
						UIHelper.ToastGoodMessage(HTApplication.getAppContext(), "成功分享到QQ空间");
					}

					@Override
					public void onError(UiError e) {
						UIHelper.ToastMessage(HTApplication.getAppContext(), "无法分享到QQ空间");
					}
				});
			}
		}).start();
	}
}
