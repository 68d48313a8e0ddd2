package com.welvavan.data;

import org.json.JSONObject;

/**
 * Upload reply: the file id and url of the stored file, and for an animated image those of its
 * gif form.
 */
public class HTUploadInfo {
    private String fid;
    private String url;
    private String gifFid;
    private String gifUrl;

    public HTUploadInfo(JSONObject json) {
        fid = json.optString("fid");
        url = json.optString("url");
        gifFid = json.optString("gifFid");
        gifUrl = json.optString("gifUrl");
    }

    public String getFid() {
        return fid;
    }

    public String getUrl() {
        return url;
    }

    public String getGifFid() {
        return gifFid;
    }

    public String getGifUrl() {
        return gifUrl;
    }
}
