/*
 * Holds a category id, a tag id, a title and an icon, filled from a JSON object, through setters,
 * or from a Parcel. The JSON constructor maps the keys cateid, tagid, catename and icon onto the
 * four fields. writeToParcel emits them in field order for the private Parcel constructor to read
 * back.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WishItem implements Parcelable {
    private long catID;
    private long tagID;
    private String title;
    private String icon;

    public WishItem() {
    }

    /**
     * A null json leaves the ids at 0 and the strings at null. For a non-null object, optLong
     * gives 0 and optString gives an empty string for a missing key, so {"cateid":3} yields catID
     * 3, tagID 0, title "" and icon "".
     */
    public WishItem(JSONObject json) throws JSONException {
        if (null != json) {
            catID = json.optLong("cateid");
            tagID = json.optLong("tagid");
            // The title is read from the catename key.
            title = json.optString("catename");
            icon = json.optString("icon");
        }
    }

    /**
     * Reads catID, tagID, title and icon in the order writeToParcel writes them.
     */
    private WishItem(Parcel in) {
        this.catID = in.readLong();
        this.tagID = in.readLong();
        this.title = in.readString();
        this.icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.catID);
        parcel.writeLong(this.tagID);
        parcel.writeString(this.title);
        parcel.writeString(this.icon);
    }

    /**
     * The framework looks this field up by name. It reaches the private Parcel constructor because
     * this anonymous class is nested inside WishItem.
     */
    public static final Creator<WishItem> CREATOR = new Creator<WishItem>() {
        @Override
        public WishItem createFromParcel(Parcel parcel) {
            return new WishItem(parcel);
        }

        @Override
        public WishItem[] newArray(int i) {
            return new WishItem[i];
        }
    };

    public long getCatID() {
        return catID;
    }

    public void setCatID(long catID) {
        this.catID = catID;
    }

    public long getTagID() {
        return tagID;
    }

    public void setTagID(long tagID) {
        this.tagID = tagID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
