package com.welvavan.service;

import com.welvavan.HTApplication;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;

/**
 * The push services' heartbeat: fetches the signed-in user's unread message counts, stores them
 * in HTApplication and tells the screens (count message and message tip broadcasts).
 */
public class PushHeartbeat {
	private static final String TAG = "PushHeartbeat";

	public static void send() {
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.messageNewCountUrl).build();
		JsonRequestSource<MsgCounts> dataSource = RequestFactory.newJsonRequest(request, MsgCounts.class);
		dataSource.subscribe(new DataSourceSubscriber<MsgCounts>() {
			@Override
			protected void onNewResult(DataSource<MsgCounts> dataSource) {
				MsgCounts counts = dataSource.getResult();
				if (counts != null) {
					HTApplication.setMsgCounts(counts);
					PushBroadcasts.sendCountMsgBroadcast();
					PushBroadcasts.sendMsgTipBroadcast();
				}
			}

			@Override
			protected void onFailure(DataSource<MsgCounts> dataSource) {
				Logger.w(TAG, "message count request failed " + dataSource.getFailureCause());
			}
		}, DataExecutors.defaultExecutor());
	}
}
