/*
 * Sends verification codes, checks them against the server, and reports each outcome to the UI as
 * an event instead of returning it. Each public method builds a request on the common parameters
 * and subscribes a callback on the default data executor. On success or failure that callback
 * posts to TopicEvents on the UI thread: event 4097 for sending and 4098 for verifying. The
 * caller's tag is echoed back so a listener can match a reply to its own request. The three send
 * helpers differ only in the send_type they hand to sendVCode.
 */
package com.welvavan.module.vcode;

import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;

/**
 * 验证码请求
 */
public final class VCodeRequester {
    private static final String TAG = "VCodeModule";

    private VCodeRequester() {

    }

    public static void sendSmsCode(String tag, String phone, String ticket, String randStr, int businessType) {
        sendVCode(tag, phone, ticket, randStr, businessType, VCodeConstants.VALUE_0);
    }

    public static void sendVoiceCode(String tag, String phone, String ticket, String randStr, int businessType) {
        sendVCode(tag, phone, ticket, randStr, businessType, VCodeConstants.VALUE_1);
    }

    public static void sendEmailCode(String tag, String email, String ticket, String randStr, int busiType) {
        sendVCode(tag, email, ticket, randStr, busiType, VCodeConstants.VALUE_2);
    }

    /**
     * @param businessType 业务类型
     * @param sendType     发送类型：0=短信发送，1=语音发送，2=邮件发送
     */
    public static void sendVCode(final String tag, final String phone,
                                 String ticket, String randStr, final int businessType, final int sendType) {

        // The phone argument goes out under the phone key even when sendEmailCode passes an email
        // address.
        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.vcodeSendUrl)
                .addParam("phone", phone)
                .addParam("bussiness_type", String.valueOf(businessType))//错别字...
                .addParam("send_type", String.valueOf(sendType))
                .addParam("ticket", ticket)
                .addParam("rand", randStr)
                .build();

        JsonRequestSource<VCodeResult> requestSource = RequestFactory.newJsonRequest(request, VCodeResult.class);

        requestSource.subscribe(new DataSourceSubscriber<VCodeResult>() {

            @Override
            protected void onNewResultImpl(DataSource<VCodeResult> result) {
                VCodeResult resultInfo = result.getResult();

                // Success needs a parsed body, BaseInfo's isSucc() and isSend equal to 1. A body
                // that parses but has isSend 0 still reports false, carrying the server's msg.
                boolean result1 = resultInfo != null && resultInfo.isSucc() && resultInfo.sendSucceed();
                String msg = resultInfo != null ? resultInfo.msg : "验证码发送失败，请重试";

                // The argument order is the payload listeners of 4097 read: tag, success flag,
                // message, phone, businessType, sendType, then the raw result.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4097,
                        tag, result1, msg, phone, businessType, sendType, resultInfo);
            }

            @Override
            protected void onFailureImpl(DataSource<VCodeResult> source) {
                Logger.e(TAG, "sendVCode fail, " + source.getFailureCause());

                // Network or parse failure posts the same payload shape with success false and a
                // null result.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4097,
                        tag, false, "验证码发送失败，请重试", phone, businessType, sendType, null);
            }
        }, DataExecutors.defaultExecutor());
    }

    /**
     * @param phone        手机号
     * @param businessType 业务类型
     * @param vcode        验证码
     */
    public static void verifyVCode(final String tag, final String phone, final int businessType, final String vcode) {

        HttpRequest request = CommonParams.buildCommonParams()
                .url(ApiEndpoints.vcodeVerifyUrl)
                .addParam("phone", phone)
                .addParam("bussiness_type", String.valueOf(businessType)) //错别字...
                .addParam("vcode", vcode)
                .build();

        JsonRequestSource<VCodeVerifyResult> requestSource = RequestFactory.newJsonRequest(request, VCodeVerifyResult.class);

        requestSource.subscribe(new DataSourceSubscriber<VCodeVerifyResult>() {
            @Override
            protected void onNewResultImpl(DataSource<VCodeVerifyResult> result) {
                VCodeVerifyResult resultInfo = result.getResult();

                // Success here is VCodeVerifyResult.isSucc(), which also rejects code 104.
                boolean result1 = resultInfo != null && resultInfo.isSucc();
                String msg = resultInfo != null ? resultInfo.msg : "结果解析失败，请重试";

                // The 4098 payload carries the submitted vcode where the send event carries
                // businessType and sendType.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4098,
                        tag, result1, msg, phone, vcode, resultInfo);
            }

            @Override
            protected void onFailureImpl(DataSource<VCodeVerifyResult> source) {
                Logger.e(TAG, "verifyVCode fail, " + source.getFailureCause());

                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4098,
                        tag, false, "请求失败，网络问题", phone, vcode, null);
            }
        }, DataExecutors.defaultExecutor());
    }
}
