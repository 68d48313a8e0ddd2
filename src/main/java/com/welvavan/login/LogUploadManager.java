/*
 * Uploads log files and then files a feedback entry that links to the uploaded log. uploadLogFiles
 * only submits the files. The result comes back as an event to the handler registered in the
 * constructor, which parses the returned url and passes it to sendFeedback. Replies are matched by
 * uniqueTag, so replies carrying another tag are ignored.
 */
package com.welvavan.login;

import android.annotation.SuppressLint;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.other.FeedbackRequest;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.log.LogReportModule;
import com.welvavan.push.mipush.MiPushManager;
import com.welvavan.widget.Constants;

import org.json.JSONObject;

/**
 * 日志 上传管理器
 */

public class LogUploadManager {

    private static final String TAG = "LogUploadManager";

    /**
     * Set once, when the single instance is created, from the current time in milliseconds; every
     * upload from this instance uses the same tag.
     */
    private final String uniqueTag = String.valueOf(System.currentTimeMillis());

    private LogUploadManager() {
        // Registering in the constructor makes the handler active from the first getInstance call,
        // before any upload is submitted.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    private static class LogUploadManagerHolder {
        private static final LogUploadManager instance = new LogUploadManager();
    }

    public static LogUploadManager getInstance() {
        return LogUploadManager.LogUploadManagerHolder.instance;
    }

    public void uploadLogFiles(int xlogFileCount) {

        LogReportModule.getInstance().submitLogFiles(uniqueTag, xlogFileCount);

    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        /**
         * 上传日志文件的回调
         */
        @EventNotifyCenter.MessageHandler(message = 547)
        public void onSubmitLog(boolean succ, String response, String uniqueTag) {
            if (LogUploadManager.this.uniqueTag.equals(uniqueTag)) {
                String logUrl = "";
                // A failed upload, or a response without a url, leaves logUrl empty, and
                // sendFeedback then returns without sending anything.
                if (succ) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        logUrl = obj.getString("url");
                    } catch (Exception e) {
                        Logger.e(LogUploadManager.TAG, "onSubmitLog:" + e.toString());
                    }
                }
                sendFeedback(logUrl);
            }
        }
    };

    /**
     * 上传反馈
     *
     * @param logFileUrl 日志文件url
     */
    private void sendFeedback(String logFileUrl) {
        if (StringUtils.isBlank(logFileUrl)) {
            return;
        }
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setAppVersion(ApiConstants.APP_VERSION_NAME);
        feedbackRequest.setSysVersion(ClipboardUtils.getVersion());
        feedbackRequest.setDeviceModel(ClipboardUtils.getModel());
        // The text is the push registration id followed by an HTML link to the log file.
        String detail =
                new StringBuilder().append(MiPushManager.getInstance().getRegId())
                        .append(" <a href=").append(logFileUrl).append(">反馈日志</a>").toString();
        feedbackRequest.setText(detail);
        feedbackRequest.setContact("123456789");
        feedbackRequest.setFlag(Constants.FeedBackType.OTHER_BUG.Value());
        feedbackRequest.execute();
    }
}
