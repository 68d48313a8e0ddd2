/*
 * Describes one editor item, either text, an image or a game id, tagged by a type code fixed at
 * construction and parcelled as four values in a fixed order.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class RichItem implements Parcelable{
    /**
     * Codes 0 to 2 match the RichTextInfo type constants; 3 for animated images exists only here.
     */
    public static final int TYPE_TEXT = 0; //默认类型 字符
    public static final int TYPE_IMAGE = 1;// 图片
    public static final int TYPE_GAME=2;// 游戏
    public static final int TYPE_GIF=3;// 动图

    /**
     * Has no setter, so the type can only come from the constructor or from a Parcel.
     */
    private int currentType;
    private String text; //文本内容
    private ImageInfo imageInfo; // 图片信息
    private long gameId;
    public RichItem(int currentType) {
        this.currentType = currentType;
    }

    /**
     * Prints only text and imageInfo; type and gameId are left out.
     */
    @Override
    public String toString() {
        return "RichItem{" +
                "text='" + text + '\'' +
                ", imageInfo=" + imageInfo +
                '}';
    }

    public int getCurrentType() {
        return currentType;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Null whenever no image was set, which holds for text and game items unless a caller sets
     * one.
     */
    @Nullable
    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * currentType, text, imageInfo and then gameId are written; the Parcel constructor reads them
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentType);
        dest.writeString(text);
        dest.writeParcelable(imageInfo, flags);
        dest.writeLong(gameId);
    }

    /**
     * readParcelable needs ImageInfo's class loader to rebuild the nested image, and gives null
     * when null was written.
     */
    protected RichItem(Parcel in) {
        currentType = in.readInt();
        text = in.readString();
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        gameId = in.readLong();
    }

    public static final Creator<RichItem> CREATOR = new Creator<RichItem>() {
        @Override
        public RichItem createFromParcel(Parcel in) {
            return new RichItem(in);
        }

        @Override
        public RichItem[] newArray(int size) {
            return new RichItem[size];
        }
    };
}
