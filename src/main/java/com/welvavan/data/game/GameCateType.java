/*
 * Holds one category entry: ID, name, image URL, a stat value and a type tag. It is filled from
 * JSON, from an ID and name pair, or from a parcel. The type tag is never read from JSON; callers
 * set it after construction, as GameCateItem does with 1 or 0. The parcel form writes and reads
 * the five fields in one fixed order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCateType implements Parcelable {
    private long cateID;
    private String cateName;
    private String imgUrl;
    /**
     * Defaults to 3000 when built from JSON without "catestat". The ID and name constructor leaves
     * it at 0.
     */
    private long cateStat;
    /**
     * Stays 0 unless setCateType is called, since no constructor but the parcel one assigns it.
     */
    private int cateType;

    public long getCateID() {
        return cateID;
    }

    public void setCateID(long cateID) {
        this.cateID = cateID;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getCateStat() {
        return cateStat;
    }

    public void setCateStat(long cateStat) {
        this.cateStat = cateStat;
    }

    public int getCateType() {
        return cateType;
    }

    public void setCateType(int cateType) {
        this.cateType = cateType;
    }

    public GameCateType(JSONObject obj) throws JSONException {
        if (obj != null) {
            // The opt getters never throw; a missing key yields 0 or "". So a partial object still
            // builds, and the declared JSONException is not raised by this body.
            cateID = obj.optLong("cateid");
            cateName = obj.optString("catename");
            imgUrl = obj.optString("imgurl");
            cateStat = obj.optLong("catestat", 3000);
        }
    }

    /**
     * Leaves the image URL null and the stat and type at 0. Callers set the image URL separately
     * when needed.
     */
    public GameCateType(long id, String name){
        cateID = id;
        cateName = name;
    }

    /**
     * A Parcel carries no field names, so this read order must match writeToParcel exactly.
     * Swapping two reads of the same kind would silently misassign values.
     */
    public GameCateType(Parcel in) {
        cateID = in.readLong();
        cateName = in.readString();
        imgUrl = in.readString();
        cateStat = in.readLong();
        cateType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cateID);
        dest.writeString(cateName);
        dest.writeString(imgUrl);
        dest.writeLong(cateStat);
        dest.writeInt(cateType);
    }

    public static final Creator<GameCateType> CREATOR = new Creator<GameCateType>() {
        @Override
        public GameCateType createFromParcel(Parcel source) {
            return new GameCateType(source);
        }

        @Override
        public GameCateType[] newArray(int size) {
            return new GameCateType[size];
        }
    };
}
