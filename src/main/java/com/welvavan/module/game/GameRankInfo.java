/*
 * Carries the options for a game ranking view: a list of sort rules and a list of categories.
 * Categories reuse GameFilterConditionInfo.CateInfo and its CREATOR, while sort rules use this
 * file's own OrderInfo, which adds an icon URL and a rule string to the type, title and rank.
 * Parceling writes the BaseInfo fields, then order_list, then cate_list, and the Parcel
 * constructor reads them back in that order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class GameRankInfo extends BaseInfo {

    public List<OrderInfo> order_list;
    /**
     * Parceled through CateInfo, so its layout changes whenever CateInfo's read and write order
     * changes.
     */
    public List<GameFilterConditionInfo.CateInfo> cate_list;

    public static class OrderInfo implements Parcelable {

        public int type; // 类别 type,desc
        public String title; // 排序规则
        public String imageurl; // 图标
        public String rule; // 规则
        public int showrank;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ints first (type, showrank), then the three strings; the Parcel constructor reads
            // the same sequence.
            dest.writeInt(this.type);
            dest.writeInt(this.showrank);
            dest.writeString(this.title);
            dest.writeString(this.imageurl);
            dest.writeString(this.rule);
        }

        /**
         * No-arg constructor leaves every field at its default, 0 or null.
         */
        public OrderInfo() {
        }

        protected OrderInfo(Parcel in) {
            this.type = in.readInt();
            this.showrank = in.readInt();
            this.title = in.readString();
            this.imageurl = in.readString();
            this.rule = in.readString();
        }

        public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.order_list);
        dest.writeTypedList(this.cate_list);
    }

    public GameRankInfo() {
    }

    protected GameRankInfo(Parcel in) {
        super(in);
        // Either list is null here if a null list was written.
        this.order_list = in.createTypedArrayList(OrderInfo.CREATOR);
        this.cate_list = in.createTypedArrayList(GameFilterConditionInfo.CateInfo.CREATOR);
    }

    public static final Parcelable.Creator<GameRankInfo> CREATOR = new Parcelable.Creator<GameRankInfo>() {
        @Override
        public GameRankInfo createFromParcel(Parcel source) {
            return new GameRankInfo(source);
        }

        @Override
        public GameRankInfo[] newArray(int size) {
            return new GameRankInfo[size];
        }
    };
}
