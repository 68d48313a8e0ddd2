/*
 * Extends BaseMoreInfo with a timestamp, advert groups and news items. The base fields are
 * parceled first, then ts, then adverts as a generic list, then list as a typed list. The Parcel
 * constructor reads them back in that same order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

public class NewsGameInfo extends BaseMoreInfo {
    public long ts;
    public List<NewsAdvertList> adverts;
    public List<News> list;

    public NewsGameInfo() {
        adverts = new ArrayList<>();
        list = new ArrayList<>();
    }

    /**
     * The adverts are read with readList and NewsAdvertList's class loader, since writeList stores
     * each element with its class name. The news items are read with News.CREATOR to match
     * writeTypedList.
     */
    protected NewsGameInfo(Parcel in) {
        super(in);
        this.ts = in.readLong();
        this.adverts = new ArrayList<>();
        in.readList(this.adverts, NewsAdvertList.class.getClassLoader());
        this.list = in.createTypedArrayList(News.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the read order in the Parcel constructor above; the two must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.ts);
        dest.writeList(this.adverts);
        dest.writeTypedList(this.list);
    }

    public static final Parcelable.Creator<NewsGameInfo> CREATOR = new Parcelable.Creator<NewsGameInfo>() {
        @Override
        public NewsGameInfo createFromParcel(Parcel source) {
            return new NewsGameInfo(source);
        }

        @Override
        public NewsGameInfo[] newArray(int size) {
            return new NewsGameInfo[size];
        }
    };
}
