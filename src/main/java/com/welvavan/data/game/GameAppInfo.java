/*
 * Holds summary data for one app: id, title, type, size, logo, category name, colour and id, and a
 * teenager flag. It can be filled from a JSON object or from a Parcel. It is both Parcelable and
 * Serializable, so it can pass through either mechanism. The JSON constructor and the parcel code
 * cover the same nine fields, and the parcel path writes and reads them in one order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAppInfo implements Parcelable, Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting data across builds while
     * the serialized fields stay compatible.
     */
    private static final long serialVersionUID  = 1452345L;

	public int appid;
    public String title;
    public int apptype;
    public String appsize;
    public String applogo;
    public String categoryname;
    public String categoryColor;
    public int category;
    public int isTeenagers;


    /**
     * The opt methods do not throw on a missing key; they return 0 for ints and an empty string
     * for strings. For example, {"appid":7} gives appid 7 and title "". A null obj leaves every
     * field at its Java default (0 or null), not at empty strings.
     */
    public GameAppInfo(JSONObject obj) throws JSONException {

        if (obj != null) {
            appid = obj.optInt("appid");
            title = obj.optString("title");
            apptype = obj.optInt("apptype");
            appsize = obj.optString("appsize");
            applogo = obj.optString("applogo");
            categoryname = obj.optString("categoryname");
            categoryColor = obj.optString("categoryColor");
            category = obj.optInt("category");
            isTeenagers = obj.optInt("isTeenagers");
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values, ints and strings interleaved, are written here, and the Parcel constructor
        // below reads them in this exact sequence.
        dest.writeInt(appid);
        dest.writeString(title);
        dest.writeInt(apptype);
        dest.writeString(appsize);
        dest.writeString(applogo);
        dest.writeString(categoryname);
        dest.writeString(categoryColor);
        dest.writeInt(category);
        dest.writeInt(isTeenagers);
    }


    /**
     * Any change to the field order must be made here and in writeToParcel together, or later
     * fields are read from the wrong positions.
     */
    protected GameAppInfo(Parcel in) {
        appid = in.readInt();
        title = in.readString();
        apptype = in.readInt();
        appsize = in.readString();
        applogo = in.readString();
        categoryname = in.readString();
        categoryColor = in.readString();
        category = in.readInt();
        isTeenagers = in.readInt();
    }


    public static final Creator<GameAppInfo> CREATOR = new Creator<GameAppInfo>() {
        @Override
        public GameAppInfo createFromParcel(Parcel source) {
            return new GameAppInfo(source);
        }


        @Override
        public GameAppInfo[] newArray(int size) {
            return new GameAppInfo[size];
        }
    };
}
