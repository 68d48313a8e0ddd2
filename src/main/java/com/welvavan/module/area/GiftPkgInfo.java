/*
 * Parcelable record of one game gift package: ids, images, texts, remaining count, several time
 * values, a linked post and codes for how the gift is got. The helper methods turn the int codes
 * into booleans by checking for one fixed value each. writeToParcel and the Parcel constructor
 * list all nineteen fields in the same order, which is what lets an instance cross a Parcel
 * intact.
 */
package com.welvavan.module.area;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftPkgInfo implements Parcelable {

    public int id;
    public int appId;
    public String icon;
    public String img;
    public int isGet;
    public String giftName;
    public String giftNotice;
    public String giftDetail;
    public int giftRemain;
    public long biginTime;
    public long endTime;
    public long updateTime;
    public long createTime;
    public long postId;
    public int postStyle;
    public String postLinkTitle;
    public int giftType;// 礼包分类编号
    public int giftChannel;//礼包渠道号

    public String condition;//礼包领取条件

    /**
     * True only when isGet is 1; any other value, including the default 0, reads as not gotten.
     */
    public boolean isGottenGift() {
        return 1 == isGet;
    }

    /**
     * True only when isGet is 2, a separate value from the one isGottenGift checks, so the two are
     * never true together.
     */
    public boolean isNotMeetConditionToGetGift() {
        return 2 == isGet;
    }

    /**
     * Checks giftType for 1; other giftType values make this false.
     */
    public boolean giftCountIsUnlimited() {
        return 1 == giftType;
    }

    /**
     * Checks giftChannel for 1; any other channel number gives false.
     */
    public boolean isSdkGift() {
        return 1 == giftChannel;
    }

    /**
     * The only constructor, so apart from reflection an instance is built from a Parcel; every
     * read must stay in writeToParcel's order.
     */
    public GiftPkgInfo(Parcel source) {
        id = source.readInt();
        appId = source.readInt();
        icon = source.readString();
        img = source.readString();
        isGet = source.readInt();
        giftName = source.readString();
        giftNotice = source.readString();
        giftDetail = source.readString();
        giftRemain = source.readInt();
        biginTime = source.readLong();
        endTime = source.readLong();
        updateTime = source.readLong();
        createTime = source.readLong();
        postId = source.readLong();
        postStyle = source.readInt();
        postLinkTitle = source.readString();
        giftType = source.readInt();
        giftChannel = source.readInt();
        condition = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; the field order here, ints, strings and longs mixed, is the
     * format the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(id);
        dest.writeInt(appId);
        dest.writeString(icon);
        dest.writeString(img);
        dest.writeInt(isGet);
        dest.writeString(giftName);
        dest.writeString(giftNotice);
        dest.writeString(giftDetail);
        dest.writeInt(giftRemain);
        dest.writeLong(biginTime);
        dest.writeLong(endTime);
        dest.writeLong(updateTime);
        dest.writeLong(createTime);
        dest.writeLong(postId);
        dest.writeInt(postStyle);
        dest.writeString(postLinkTitle);
        dest.writeInt(giftType);
        dest.writeInt(giftChannel);
        dest.writeString(condition);
    }

    public static final Creator<GiftPkgInfo> CREATOR = new Creator<GiftPkgInfo>() {

        @Override
        public GiftPkgInfo createFromParcel(Parcel source) {
            return new GiftPkgInfo(source);
        }

        @Override
        public GiftPkgInfo[] newArray(int size) {
            return new GiftPkgInfo[size];
        }
    };

    /**
     * Leaves icon and img out of the text; every other field is printed, strings in quotes only
     * for the name, notice and detail.
     */
    @Override
    public String toString() {
        return "GiftPkgInfo{" +
                "id=" + id +
                ", appId=" + appId +
                ", isGet=" + isGet +
                ", giftName='" + giftName + '\'' +
                ", giftNotice='" + giftNotice + '\'' +
                ", giftDetail='" + giftDetail + '\'' +
                ", giftRemain=" + giftRemain +
                ", biginTime=" + biginTime +
                ", endTime=" + endTime +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", postId=" + postId +
                ", postStyle=" + postStyle +
                ", postLinkTitle=" + postLinkTitle +
                ", giftType=" + giftType +
                ", giftchannel=" + giftChannel +
                ", condition=" + condition +
                '}';
    }

    /**
     * True only when postStyle is 2.
     */
    public boolean relevanceTopicIsVideo() {
        return 2 == postStyle;
    }
}
