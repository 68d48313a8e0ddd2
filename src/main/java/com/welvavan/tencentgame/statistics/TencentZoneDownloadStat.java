/*
 * Parcelable carrier for the statistics context attached to a game: location, scene, source scene,
 * id and event. DownloadStatistics copies these into each report, passing tencentId as the
 * report's id list and mapping event to a stage code.
 */
package com.welvavan.tencentgame.statistics;

import android.os.Parcel;
import android.os.Parcelable;

public class TencentZoneDownloadStat implements Parcelable {

    public int location_id;
    public int sence;
    public int source_sence;
    public String tencentId;
    public int event;

    /**
     * event selects the stage codes in DownloadStatistics: 513 and 608 give their own codes, and
     * any other value the default codes.
     */
    public TencentZoneDownloadStat(int location_id, int sence, int source_sence, String tencentId, int event) {
        this.location_id = location_id;
        this.sence = sence;
        this.source_sence = source_sence;
        this.tencentId = tencentId;
        this.event = event;
    }

    /**
     * Reads three ints, one string, then one int, the same order writeToParcel uses; the two must
     * change together.
     */
    protected TencentZoneDownloadStat(Parcel in) {
        location_id = in.readInt();
        sence = in.readInt();
        source_sence = in.readInt();
        tencentId = in.readString();
        event = in.readInt();
    }

    public static final Creator<TencentZoneDownloadStat> CREATOR = new Creator<TencentZoneDownloadStat>() {
        @Override
        public TencentZoneDownloadStat createFromParcel(Parcel in) {
            return new TencentZoneDownloadStat(in);
        }

        @Override
        public TencentZoneDownloadStat[] newArray(int size) {
            return new TencentZoneDownloadStat[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(location_id);
        dest.writeInt(sence);
        dest.writeInt(source_sence);
        dest.writeString(tencentId);
        dest.writeInt(event);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
