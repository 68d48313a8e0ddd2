/*
 * Holds the data for one reservation detail screen (the main app record, a list of similar games
 * and status fields) and moves it between Android components as a Parcel. Base class fields go
 * first in both directions, then this class's fields in a fixed order, so writeToParcel and the
 * Parcel constructor must change together.
 */
package com.welvavan.module.area;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.SubscribeResourceInfo;
import com.welvavan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约详情页的信息
 */
public class SubscribeDetail extends BaseInfo implements Parcelable{

    public SubscribeResourceInfo gameinfo;//App 详情
    /**
     * Starts non-null, but after unparceling it is null whenever a null list was written, because
     * writeTypedList records the null and createTypedArrayList returns null for it.
     */
    public List<GameSimilarInfo> similarList = new ArrayList<>();//相近游戏



    public String backgroundColorPressed;


    public int bookStatus;//预约状态
    public String publishDate;//发布日期
    public int commentSort;


    public SubscribeDetail() {
        similarList = new ArrayList<GameSimilarInfo>();
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, app record, similar list,
     * pressed colour, booking status, publish date, comment sort. Any mismatch shifts every later
     * value.
     */
    protected SubscribeDetail(Parcel in) {
        super(in);
        // The record is written with its class name, so reading needs a class loader that can find
        // SubscribeResourceInfo. A null record reads back as null.
        gameinfo = in.readParcelable(SubscribeResourceInfo.class.getClassLoader());
        similarList = in.createTypedArrayList(GameSimilarInfo.CREATOR);
        backgroundColorPressed = in.readString();
        bookStatus = in.readInt();
        publishDate = in.readString();
        commentSort = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(gameinfo, flags);
        dest.writeTypedList(similarList);
        dest.writeString(backgroundColorPressed);
        dest.writeInt(bookStatus);
        dest.writeString(publishDate);
        dest.writeInt(commentSort);
    }

    public static final Creator<SubscribeDetail> CREATOR = new Creator<SubscribeDetail>() {
        @Override
        public SubscribeDetail createFromParcel(Parcel in) {
            return new SubscribeDetail(in);
        }

        @Override
        public SubscribeDetail[] newArray(int size) {
            return new SubscribeDetail[size];
        }
    };

    //相近游戏
    public static class GameSimilarInfo implements Parcelable{
        public String applogo; //图标
        public String appid;
        private String apptitle; //名称

        public GameSimilarInfo() {
        }

        /**
         * Reads logo, id and raw title in the same order writeToParcel writes them. The title
         * stays in its stored form, as getAppTitle expects.
         */
        public GameSimilarInfo(Parcel in) {
            this();
            applogo = in.readString();
            appid = in.readString();
            apptitle = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(applogo);
            dest.writeString(appid);
            dest.writeString(apptitle);
        }

        public static final Creator<GameSimilarInfo> CREATOR = new Creator<GameSimilarInfo>() {
            @Override
            public GameSimilarInfo createFromParcel(Parcel in) {
                return new GameSimilarInfo(in);
            }

            @Override
            public GameSimilarInfo[] newArray(int size) {
                return new GameSimilarInfo[size];
            }
        };

        /**
         * apptitle is kept in its stored form; the getter passes it through
         * FormatUtils.decodeString on every call, while the setter stores its argument unchanged.
         */
        public String getAppTitle(){
            return FormatUtils.decodeString(apptitle);
        }

        public void setAppTitle(String apptitle) {
            this.apptitle = apptitle;
        }
    }

}
