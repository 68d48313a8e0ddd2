package com.welvavan.cooperationproducer.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Games offered by a partner (DSP): status 1 is success, bidList the offered games. click_url is
 * reported when the user opens one.
 */
public class DSPGameListInfo {
    public int status;
    public List<DSPGameInfo> bidList = new ArrayList<>();

    public boolean isSuccess() {
        return status == 1;
    }

    /**
     * The partner game as the app's own game pages and downloads take it.
     */
    public static GameInfo covertToGameInfo(DSPGameInfo game) {
        GameInfo info = new GameInfo();
        info.applogo = game.icon;
        info.appdesc = game.description;
        info.cooperationProducer = 1;
        DSPAppInfo app = game.app_info;
        if (app != null) {
            info.appid = app.app_id;
            info.apptitle = app.name;
            info.packname = app.package_name;
            info.appversion = app.version;
            info.versionCode = app.version_code;
            info.appsize = String.format(Locale.US, "%.1f", app.apk_size / 1048576f);
            info.appPrivacyPolicy = app.privacy;
            info.appIcp = app.icp_number;
            GameDownloadUrl url = new GameDownloadUrl();
            url.url = app.download_url;
            info.localurl = url;
        }
        return info;
    }

    public static class DSPGameInfo implements Parcelable {
        public String icon;
        public String description;
        public String click_url;
        public DSPAppInfo app_info;
        public DSPVideo video;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            JsonParcels.write(dest, this);
        }

        public static final Creator<DSPGameInfo> CREATOR = JsonParcels.creator(DSPGameInfo.class);
    }

    /**
     * The offered app; privacy and permissions are urls of pages.
     */
    public static class DSPAppInfo {
        public long app_id;
        public String name;
        public String package_name;
        public String version;
        public int version_code;
        public String developer;
        public long apk_size;
        public String download_url;
        public String icp_number;
        public String privacy;
        public String permissions;
        public String apk_desc;
        public List<DSPScreenshot> screenshot_list = new ArrayList<>();
    }

    public static class DSPScreenshot {
        public String url;
        public int width;
        public int height;
    }

    /**
     * The app's video: play url, cover, file size and length.
     */
    public static class DSPVideo {
        public String url;
        public String cover_url;
        public int size;
        public long duration;
    }
}
