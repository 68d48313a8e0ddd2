/*
 * Holds a short summary of a related app: ID, title and logo. It is filled from JSON, through
 * setters or from a parcel. GameDetailItem builds one per element of its similar-apps array.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSimilar implements Parcelable {
    private String appLogo;
    private String appTitle;
    private long appID;

    /**
     * Leaves every field unset, for callers that fill it through the setters.
     */
    public GameSimilar() {

    }

    /**
     * A null object leaves the title and logo null and the ID 0. Missing keys give "" and 0
     * instead, and the opt getters never throw.
     */
    public GameSimilar(JSONObject obj) throws JSONException {
        if (obj != null) {
            appLogo = obj.optString("applogo");
            appTitle = obj.optString("apptitle");
            appID = obj.optLong("appid");
        }
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public long getAppID() {
        return appID;
    }

    /**
     * Reads logo, title, then ID, matching writeToParcel. The JSON constructor's order does not
     * matter, since it reads by key.
     */
    private GameSimilar(Parcel in) {
        appLogo = in.readString();
        appTitle = in.readString();
        appID = in.readLong();
    }

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appLogo);
        dest.writeString(appTitle);
        dest.writeLong(appID);
    }

    public static final Creator<GameSimilar> CREATOR = new Creator<GameSimilar>() {
        @Override
        public GameSimilar createFromParcel(Parcel source) {
            return new GameSimilar(source);
        }

        @Override
        public GameSimilar[] newArray(int size) {
            return new GameSimilar[size];
        }
    };
}
