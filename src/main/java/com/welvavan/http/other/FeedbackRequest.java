/*
 * Collects feedback text, a flag, image ids, contact and device details through setters, turns
 * them into form fields in fillParams, and copies the reply's msg and code into ResponseData. The
 * URL uses BASE_URL with PATH_ANDROID_2_1 from ApiConstants, where the other requests here use the
 * 2_0 path.
 */
package com.welvavan.http.other;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends ApiConstants {
    private String text;
    private int flag;
    /**
     * Starts as an empty list because fillParams iterates it directly; it must not be set to null
     * through setImages.
     */
    private List<String> images = new ArrayList<>();
    private String contact;
    private String appVersion;    //应用版本
    private String sysVersion;    //系统版本
    private String deviceModel;   //设备机型

    @Override
    public String buildUrl() {
        String szUrl = String.format(Locale.getDefault(), "%s/feedback/create%s", BASE_URL, PATH_ANDROID_2_1);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // optString yields an empty string when "msg" is absent.
        response.setData(json.optString("msg"));
        // The code defaults to 0 when the reply has no numeric "code".
        response.setCode(json.optInt("code", 0));
    }

    @Override
    public void fillParams(List<HttpParam> nvps) {
        nvps.add(new HttpParam("text", text));
        nvps.add(new HttpParam("flag", Integer.toString(flag)));
        // Each id is followed by a comma, so ["a", "b"] is sent as "a,b," and an empty list as "".
        String szImage = "";
        for( String szfid : images){
            szImage += (szfid + ",");
        }
        nvps.add(new HttpParam("images", szImage));
        nvps.add(new HttpParam("app_version", appVersion));
        nvps.add(new HttpParam("sys_version", sysVersion));
        nvps.add(new HttpParam("device_model", deviceModel));
        nvps.add(new HttpParam("contact", contact));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the live list, so ids added to it by a caller are sent by the next fillParams.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
