/*
 * Uploads one image file as a signed multipart form; fillParams is empty and upload builds the
 * request itself. upload normalises the extension of the name sent to the server, calls
 * notifyStart, adds use_type, the file, a signature, the timestamp and the nonce to the common
 * form, and subscribes on DataExecutors. A result string goes to the inherited handleResponse,
 * while a failed request or any exception goes to notifyFailure. The timestamp and nonce are
 * created once per call and used both for signing and as sent fields.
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
import com.welvavan.logger.Logger;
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

public class UploadImageRequest extends ApiConstants {
    private static final String TAG = "UploadImageRequest";

    /**
     * use_type is sent as a plain int; nothing here checks that useType is one of these, and the
     * no-argument constructor leaves it 0.
     */
    public static final int UPLOAD_TYPE_1 = 1;
    public static final int UPLOAD_TYPE_2 = 2;
    public static final int UPLOAD_TYPE_3 = 3;
    public static final int UPLOAD_TYPE_4 = 4;
    public static final int UPLOAD_TYPE_5 = 5;
    public static final int UPLOAD_TYPE_6 = 6;
    public static final int UPLOAD_TYPE_7 = 7;
    public static final int UPLOAD_TYPE_8 = 8;

    private String filePath = "";
    /**
     * index is only stored and returned here; it is not part of the request.
     */
    private int index;

    private int useType;

    public UploadImageRequest() {
    }

    public UploadImageRequest(int fileUseType) {
        this.useType = fileUseType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    @Override
    public String buildUrl() {
        String szUrl = String.format("%s/upload/v4/image", ApiEndpoints.uploadHost);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // getInt throws JSONException when "status" is absent; any status other than 1 leaves the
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
            File file = new File(this.filePath);
            Logger.i(TAG, "upload file size " + file.length());
            String fileName = file.getName().toLowerCase();

            //确保文件名后缀为 .jpg,.png,.jpeg
            if (!(fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg"))) {
                if (fileName.contains(".png")) {
                    int index = fileName.lastIndexOf(".png");
                    fileName = fileName.substring(0, index) + ".png";
                } else if (fileName.contains(".jpg")) {
                    int index = fileName.lastIndexOf(".jpg");
                    fileName = fileName.substring(0, index) + ".jpg";
                } else if (fileName.contains(".jpeg")) {
                    int index = fileName.lastIndexOf(".jpeg");
                    fileName = fileName.substring(0, index) + ".jpeg";
                } else {
                    int index = fileName.lastIndexOf(".");
                    if (index >= 0) {
                        fileName = fileName.substring(0, index) + ".jpg";
                    } else {
                        fileName = fileName + ".jpg";
                    }
                }
            }

            // notifyStart runs before the request is built, so an exception while building reaches
            // notifyFailure after the start notification.
            notifyStart();
            String timestamp = String.valueOf(DateUtils.currentTimestamp());
            String nonceStr = DateUtils.generateNonceStr();
            // The signature covers the map from buildSignedParams, built with the same timestamp
            // and nonce that are added as fields.
            HttpRequest2 httpRequest = CommonParams.buildCommonFormParams()
                    .addParam("use_type", String.valueOf(useType))
                    .setUrl(buildUrl())
                    .addUrlParam("_key", "key_10")
                    .addFile("file", fileName, file)
                    .addParam("sign", SignUtils.sign(buildSignedParams(timestamp, nonceStr)))
                    .addParam("timestamp", timestamp)
                    .addParam("nonce_str", nonceStr)
                    .build();
            ProgressHttpTask dataSource = RequestFactory.newDefaultChannelRequest(httpRequest);
            // Both callbacks run on the executor from DataExecutors, not necessarily on the
            // caller's thread.
            dataSource.subscribe(new DataSourceSubscriber<String>() {
                @Override
                protected void onNewResult(DataSource<String> dataSource) {
                    String response = dataSource.getResult();
                    UploadImageRequest.this.handleResponse(response);
                }

                @Override
                protected void onFailure(DataSource<String> dataSource) {
                    UploadImageRequest.this.notifyFailure();
                }
            }, DataExecutors.getInstance());
        } catch (Exception e) {
            // An exception from the file, the signing or the subscription is reported through
            // notifyFailure and printed, not rethrown.
            notifyFailure();
            e.printStackTrace();
        }
    }

    /**
     * Gathers the signed values: platform fixed at "2", the stored location key ("" if unset),
     * "3.6" as app_version when isIccgameApp is true and the build's version name otherwise,
     * version code, market id, the login token under "_key", device id, use_type, timestamp and
     * nonce.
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
        encodeMap.put("use_type", String.valueOf(useType));
        encodeMap.put("timestamp", timestamp);
        encodeMap.put("nonce_str", nonceStr);

        return encodeMap;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Despite the parameter name, this holds the full path that upload opens.
     */
    public void setFilePath(String filename) {
        this.filePath = filename;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
