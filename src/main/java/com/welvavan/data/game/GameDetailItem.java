/*
 * Holds the full detail record for one app. It parses scalar fields, tags, images and download
 * entries from one JSON object, and similar apps from a second array. The two boolean flags travel
 * through the parcel as ints, and the four lists go last. The JSON constructor splits the
 * comma-separated tag string into tagList. The parcel constructor restores tagList from its own
 * list rather than re-splitting appTags.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailItem implements Parcelable {
    private long appID;
    private String appTitle;
    private String appDesc;
    private String appSize;
    private String appLogo;
    private String appTags;

    private String appLanguage;
    private String appVersion;
    private String appCrackDesc;
    private String categoryName;
    private String appAuthorization;
    private String shareUrl;
    private String appPackName;
    private boolean shareFlag;
    private boolean loginFlag;
    private String system;
    private String userName;
    /**
     * Defaults to -1 when "versionCode" is absent, so a missing value differs from a real 0.
     */
    private int verCode;
    private int sd;

    private int biz;

    public int getVerCode() {
        return verCode;
    }

    /**
     * When "apptags" is non-empty this becomes the fixed-size list from Arrays.asList, and add or
     * remove then throw UnsupportedOperationException. Otherwise it stays the empty ArrayList.
     */
    private List<String> tagList = new ArrayList<>();
    private List<String> imageList = new ArrayList<>();
    private List<GameDownUrl> downUrlList = new ArrayList<>();
    private List<GameSimilar> similarList = new ArrayList<>();

    private String extract360;

    public long getAppID() {
        return appID;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppTags() {
        return appTags;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppCrackDesc() {
        return appCrackDesc;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAppAuthorization() {
        return appAuthorization;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<GameDownUrl> getDownUrlList() {
        return downUrlList;
    }

    public List<GameSimilar> getSimilarList() {
        return similarList;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getAppPackName() {
        return appPackName;
    }

    public boolean isShareFlag() {
        return shareFlag;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }

    public String getSystem() {
        return system;
    }

    public String getUserName() {
        return userName;
    }

    public int getSd() {
        return sd;
    }

    public int getBiz() {
        return biz;
    }

    public void setBiz(int biz) {
        this.biz = biz;
    }

    public String getExtract360() {
        return extract360;
    }

    public void setExtract360(String extract360) {
        this.extract360 = extract360;
    }

    /**
     * obj supplies the app's own fields, and simi is a separate array of similar apps; either may
     * be null. A null obj skips all parsing, including simi, leaving every list empty and strings
     * null.
     */
    public GameDetailItem(JSONObject obj, JSONArray simi) throws JSONException {
        if (obj != null) {
            appID = obj.optLong("appid");
            appTitle = obj.optString("apptitle");
            appDesc = obj.optString("appdesc");
            appSize = obj.optString("appsize");
            appLogo = obj.optString("applogo");
            appTags = obj.optString("apptags");

            appLanguage = obj.optString("applanguage");
            appVersion = obj.optString("appversion");
            appAuthorization = obj.optString("appauthorization");
            categoryName = obj.optString("categoryname");

            appCrackDesc = obj.optString("appcrackdesc");
            shareUrl = obj.optString("shareurl");
            appPackName = obj.optString("packname", "");
            // optBoolean also accepts the strings "true" and "false", and falls back to false for
            // anything else or a missing key.
            shareFlag = obj.optBoolean("share", false);
            loginFlag = obj.optBoolean("needlogin", false);
            system = obj.optString("system", "");
            userName = obj.optString("username", "");
            verCode = obj.optInt("versionCode", -1);
            sd = obj.optInt("storagePath", 0);

            biz = obj.optInt("businessType", 0);

            // A null or empty appTags leaves tagList empty. Otherwise split on commas:
            // "RPG,Action" gives ["RPG", "Action"] and "a,,b" gives ["a", "", "b"]. Trailing
            // empties are dropped by String.split, so "a,b," gives ["a", "b"].
            extract360 = obj.optString("extract360", "");

            if (appTags != null && !appTags.equals("")) {
                String[] tags = appTags.split(",");
                tagList = Arrays.asList(tags);
            }

            JSONArray arr = obj.optJSONArray("imageresource");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optString converts a non-string element to its text form instead of
                    // throwing, so every index adds exactly one entry.
                    imageList.add(arr.optString(i));
                }
            }

            arr = obj.optJSONArray("appdownul");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // An element that is not an object reaches GameDownUrl as null through
                    // optJSONObject. One entry is still added per index.
                    downUrlList.add(new GameDownUrl(arr.optJSONObject(i)));
                }
            }

            if (simi != null) {
                for (int i = 0; i < simi.length(); i++) {
                    // A non-object element becomes a GameSimilar with null title and logo and ID
                    // 0, since that constructor skips a null object.
                    similarList.add(new GameSimilar(simi.optJSONObject(i)));
                }
            }

        }
    }

    /**
     * Every read here must match writeToParcel position for position. The two flags come back from
     * ints, and the lists are read last.
     */
    private GameDetailItem(Parcel in) {
        appID = in.readLong();
        appTitle = in.readString();
        appDesc = in.readString();
        appSize = in.readString();
        appLogo = in.readString();
        appTags = in.readString();

        appLanguage = in.readString();
        appVersion = in.readString();
        appCrackDesc = in.readString();
        categoryName = in.readString();
        appAuthorization = in.readString();
        shareUrl = in.readString();
        appPackName = in.readString();
        // Any non-zero int reads as true; writeToParcel only ever writes 1 or 0.
        shareFlag = in.readInt() == 0 ? false : true;
        loginFlag = in.readInt() == 0 ? false : true;
        system = in.readString();
        userName = in.readString();
        verCode = in.readInt();
        sd = in.readInt();

        biz = in.readInt();

        extract360 = in.readString();

        // readStringList fills the ArrayLists created by the field initializers, so after
        // unparceling these lists are mutable.
        in.readStringList(tagList);
        in.readStringList(imageList);
        // readArrayList builds new lists. Each element is rebuilt through its class's CREATOR
        // found via the given class loader.
        downUrlList = in.readArrayList(GameDownUrl.class.getClassLoader());
        similarList = in.readArrayList(GameSimilar.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(appID);
        dest.writeString(appTitle);
        dest.writeString(appDesc);
        dest.writeString(appSize);
        dest.writeString(appLogo);
        dest.writeString(appTags);

        dest.writeString(appLanguage);
        dest.writeString(appVersion);
        dest.writeString(appCrackDesc);
        dest.writeString(categoryName);
        dest.writeString(appAuthorization);
        dest.writeString(shareUrl);
        dest.writeString(appPackName);
        dest.writeInt(shareFlag ? 1 : 0);
        dest.writeInt(loginFlag ? 1 : 0);
        dest.writeString(system);
        dest.writeString(userName);
        dest.writeInt(verCode);
        dest.writeInt(sd);
        dest.writeInt(biz);

        dest.writeString(extract360);

        // The lists are written last and in the same order the parcel constructor reads them.
        dest.writeStringList(tagList);
        dest.writeStringList(imageList);
        dest.writeList(downUrlList);
        dest.writeList(similarList);

    }


    public static final Creator<GameDetailItem> CREATOR = new Creator<GameDetailItem>() {
        @Override
        public GameDetailItem createFromParcel(Parcel source) {
            return new GameDetailItem(source);
        }

        @Override
        public GameDetailItem[] newArray(int size) {
            return new GameDetailItem[size];
        }
    };
}
