/*
 * Describes the filter options for a game list: categories, tags and sort orders, each held in its
 * own list. Categories and tags share the CateInfo shape, so one CREATOR rebuilds both lists,
 * while sort orders use OrderInfo. The outer object writes the three typed lists in the order
 * catelist, taglist, orderlist, and its Parcel constructor reads them back in that same order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

public class GameFilterConditionInfo extends BaseInfo implements Parcelable {

    public ArrayList<CateInfo> catelist = new ArrayList<CateInfo>();
    /**
     * Uses CateInfo like catelist; the two are told apart only by their position in the Parcel.
     */
    public ArrayList<CateInfo> taglist = new ArrayList<CateInfo>();
    public ArrayList<OrderInfo> orderlist = new ArrayList<OrderInfo>();

    public static class CateInfo implements Parcelable {

        public int cateid; // 类别ID
        public String catename; // 名字
        public String imgurl; // 类别图标 
        public int showrank;

        /**
         * Reads cateid then showrank before the two strings, matching writeToParcel; this differs
         * from the field declaration order, so keep the read and write sides in step rather than
         * following the declarations.
         */
        public CateInfo(Parcel source) {
            cateid = source.readInt();
            showrank = source.readInt();
            catename = source.readString();
            imgurl = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cateid);
            dest.writeInt(showrank);
            dest.writeString(catename);
            dest.writeString(imgurl);
        }


        public static final Creator<CateInfo> CREATOR = new Creator<CateInfo>() {
            @Override
            public CateInfo createFromParcel(Parcel source) {
                return new CateInfo(source);
            }

            @Override
            public CateInfo[] newArray(int size) {
                return new CateInfo[size];
            }
        };
    }

    public static class OrderInfo implements Parcelable {

        public int type; // 类别 type,desc
        public String title; // 排序
        public int showrank;

        /**
         * Same pattern as CateInfo: the two ints come first, then title.
         */
        public OrderInfo(Parcel source) {
            type = source.readInt();
            showrank = source.readInt();
            title = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(showrank);
            dest.writeString(title);
        }


        public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
            @Override
            public OrderInfo createFromParcel(Parcel source) {
                return new OrderInfo(source);
            }

            @Override
            public OrderInfo[] newArray(int size) {
                return new OrderInfo[size];
            }
        };
    }

    /**
     * Each createTypedArrayList call yields null where a null list was written, replacing the
     * empty list set by the field initializer.
     */
    protected GameFilterConditionInfo(Parcel in) {
        catelist = in.createTypedArrayList(CateInfo.CREATOR);
        taglist = in.createTypedArrayList(CateInfo.CREATOR);
        orderlist = in.createTypedArrayList(OrderInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the three reads in the Parcel constructor.
        dest.writeTypedList(catelist);
        dest.writeTypedList(taglist);
        dest.writeTypedList(orderlist);
    }

    public static final Creator<GameFilterConditionInfo> CREATOR = new Creator<GameFilterConditionInfo>() {
        @Override
        public GameFilterConditionInfo createFromParcel(Parcel in) {
            return new GameFilterConditionInfo(in);
        }

        @Override
        public GameFilterConditionInfo[] newArray(int size) {
            return new GameFilterConditionInfo[size];
        }
    };
}
