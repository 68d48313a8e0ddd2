package com.welvavan.data.profile;

import com.welvavan.widget.banner.BannerItem;

/**
 * A photo of a user's photo wall: server id, file id and url once uploaded, or the local file
 * still to upload.
 */
public class PhotoInfo extends BannerItem {
    public int id;
    public String fid;
    public String url;
    public String localPath;
    public String title;
    /** As the reply of a photo-wall folder (PhotoWallService.requestPhotos): the folder's photos. */
    public java.util.List<PhotoInfo> photos = new java.util.ArrayList<>();

    public PhotoInfo() {
    }

    public PhotoInfo(long fid, String url) {
        this.fid = String.valueOf(fid);
        this.url = url;
    }

    public String getFid() {
        return fid;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getImageUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
