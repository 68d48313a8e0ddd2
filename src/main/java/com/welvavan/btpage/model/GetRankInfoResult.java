/*
 * Carries a list of rank entries through a Parcel, each entry holding showrank, a title, a type
 * and a rule. The outer result writes its base fields and then the typed list. Each BtRank writes
 * int, string, int, string in a fixed order, which its constructor reads back in the same order.
 */
package com.welvavan.btpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

public class GetRankInfoResult extends BaseInfo {

    public static final Parcelable.Creator<GetRankInfoResult> CREATOR = new Parcelable.Creator<GetRankInfoResult>() {
        @Override
        public GetRankInfoResult createFromParcel(Parcel source) {
            return new GetRankInfoResult(source);
        }

        @Override
        public GetRankInfoResult[] newArray(int size) {
            return new GetRankInfoResult[size];
        }
    };
    public ArrayList<BtRank> order_list;

    protected GetRankInfoResult(Parcel in) {
        super(in);
        // Each element is rebuilt by BtRank.CREATOR; a null list written out comes back as null.
        this.order_list = in.createTypedArrayList(BtRank.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.order_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class BtRank implements Parcelable {

        public static final Parcelable.Creator<BtRank> CREATOR = new Parcelable.Creator<BtRank>() {
            @Override
            public BtRank createFromParcel(Parcel source) {
                return new BtRank(source);
            }

            @Override
            public BtRank[] newArray(int size) {
                return new BtRank[size];
            }
        };
        /**
         * Named values of 1 and 5 declared alongside the type field below.
         */
        public static final int BT_RANK_TYPE_ENJOY_GAME = 1;
        public static final int BT_RANK_TYPE_RISE = 5;
        public int showrank;
        // 标题
        public String title;
        public int type;
        public String rule;

        protected BtRank(Parcel in) {
            // The reads alternate int and string exactly as writeToParcel writes them; swapping
            // any two would misread every later field.
            this.showrank = in.readInt();
            this.title = in.readString();
            this.type = in.readInt();
            this.rule = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.showrank);
            dest.writeString(this.title);
            dest.writeInt(this.type);
            dest.writeString(this.rule);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so this returns zero.
            return 0;
        }
    }
}
