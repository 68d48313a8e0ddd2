/*
 * Uploads one video file as a signed multipart form in the same way as the image upload, but with
 * no use_type and no extension rewriting: the file goes out under its own name. upload calls
 * notifyStart, adds the file, signature, timestamp and nonce to the common form, and subscribes on
 * DataExecutors; a result string goes to handleResponse, and a failed request or any exception
 * goes to notifyFailure.
 */
package com.welvavan.http.other;

import com.welvavan.HTApplication;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.UserManager;
import com.welvavan.build.BuildInfo;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.ProgressHttpTask;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.request.HttpRequest2;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.SignUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.ActivityLauncher;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoRequest extends ApiConstants {

    /**
     * Holds a full path; upload builds a File from it and sends only file.getName() as the part's
     * name.
     */
    private String filename = "";
    private int index;

    @Override
    public String buildUrl() {
        String szUrl = String.format("%s/upload/v4/video", ApiEndpoints.uploadHost);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // getInt throws JSONException when "status" is absent; any other status leaves the
        // response data unset.
        if (json.getInt("status") == 1) {
            HTUploadInfo info = new HTUploadInfo(json);
            response.setData(info);
        }
    }

    @Override
    public void fillParams(List<HttpParam> nvps) {

    }

    @Override
    public void upload() {
        try {
            File file = new File(this.filename);

            // notifyStart comes before building, so a failure while building still follows a start
            // notification.
            notifyStart();
            String timestamp = String.valueOf(DateUtils.currentTimestamp());
            String nonceStr = DateUtils.generateNonceStr();
            // The timestamp and nonce used for signing are the same strings sent as fields, so the
            // signed and sent values agree.
            HttpRequest2 httpRequest = CommonParams.buildCommonFormParams()
                    .setUrl(buildUrl())
                    .addUrlParam("_key", "key_10")
                    .addFile("file", file.getName(), file)
                    .addParam("sign", SignUtils.sign(buildSignedParams(timestamp, nonceStr)))
                    .addParam("timestamp", timestamp)
                    .addParam("nonce_str", nonceStr)
                    .build();
            ProgressHttpTask dataSource = RequestFactory.newDefaultChannelRequest(httpRequest);
            dataSource.subscribe(new DataSourceSubscriber<String>() {
                @Override
                protected void onNewResult(DataSource<String> dataSource) {
                    String response = dataSource.getResult();
                    UploadVideoRequest.this.handleResponse(response);
                }

                @Override
                protected void onFailure(DataSource<String> dataSource) {
                    UploadVideoRequest.this.notifyFailure();
                }
            }, DataExecutors.getInstance());
        } catch (Exception e) {
            notifyFailure();
            e.printStackTrace();
        }
    }

    /**
     * Same signed values as the image upload except use_type, which this request neither signs nor
     * sends.
     */
    private Map<String, String> buildSignedParams(String timestamp, String nonceStr){
        Map<String, String> encodeMap = new HashMap<>();
        String gKey = DraftPrefs.getInstance().getString("user_location_key", "");
        String s = ActivityLauncher.isIccgameApp() ? "3.6" : BuildInfo.getVersionName();
        String versionCode = String.valueOf(BuildInfo.getVersionCode());
        String marketId = String.valueOf(HTApplication.getMarketId());
        String loginToken = UserManager.getInstance().getToken();
        String deviceId = ClipboardUtils.getDeviceId();

        encodeMap.put("platform", "2");
        encodeMap.put("gkey", gKey);
        encodeMap.put("app_version", s);
        encodeMap.put("versioncode", versionCode);
        encodeMap.put("market_id", marketId);
        encodeMap.put("_key", loginToken);
        encodeMap.put("device_code", deviceId);
        encodeMap.put("timestamp", timestamp);
        encodeMap.put("nonce_str", nonceStr);

        return encodeMap;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
