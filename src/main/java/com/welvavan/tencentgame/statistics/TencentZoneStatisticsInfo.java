/*
 * One statistics record posted to the reporting endpoint, either for a download stage or as an
 * exposure, and also saved as JSON between runs by ExposureStatistics. The Parcel layout is shared
 * by the Parcel constructor and writeToParcel. equals and hashCode compare the identifying fields
 * but leave out event_time, so the same event at different times counts as equal.
 */
package com.welvavan.tencentgame.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.utils.StringUtils;

public class TencentZoneStatisticsInfo implements Parcelable {

    public int location_id;
    public int sence;
    public int source_sence;
    public int event;
    public String id_list;
    public long event_time;
    public int status;
    public int type;

    /**
     * Callers fill id_list with a tencentId, event_time with the current millis, status with 0 or
     * -1 and type with an install state.
     */
    public TencentZoneStatisticsInfo(int location_id, int sence, int source_sence, int event, String id_list,
            long event_time, int status, int type) {
        this.location_id = location_id;
        this.sence = sence;
        this.source_sence = source_sence;
        this.event = event;
        this.id_list = id_list;
        this.event_time = event_time;
        this.status = status;
        this.type = type;
    }

    /**
     * Prints only the identifying fields; event_time, status and type are left out.
     */
    @Override
    public String toString() {
        return "TencentZoneStatisticsInfo{" +
                "location_id=" + location_id +
                ", sence=" + sence +
                ", source_sence=" + source_sence +
                ", event=" + event +
                ", id_list='" + id_list + '\'' +
                '}';
    }

    /**
     * event_time is read before id_list, unlike the field declaration order; this follows
     * writeToParcel, not the declarations.
     */
    protected TencentZoneStatisticsInfo(Parcel in) {
        location_id = in.readInt();
        sence = in.readInt();
        source_sence = in.readInt();
        event = in.readInt();
        event_time = in.readLong();
        id_list = in.readString();
        status = in.readInt();
        type = in.readInt();
    }

    public static final Creator<TencentZoneStatisticsInfo> CREATOR = new Creator<TencentZoneStatisticsInfo>() {
        @Override
        public TencentZoneStatisticsInfo createFromParcel(Parcel in) {
            return new TencentZoneStatisticsInfo(in);
        }

        @Override
        public TencentZoneStatisticsInfo[] newArray(int size) {
            return new TencentZoneStatisticsInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(location_id);
        dest.writeInt(sence);
        dest.writeInt(source_sence);
        dest.writeInt(event);
        dest.writeLong(event_time);
        dest.writeString(id_list);
        dest.writeInt(status);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TencentZoneStatisticsInfo that = (TencentZoneStatisticsInfo) o;

        // A null id_list makes two distinct objects unequal even when all other fields match; only
        // the identity check above lets such an object equal itself.
        return id_list != null && id_list.equals(that.id_list)
                && location_id == that.location_id
                && sence == that.sence
                && source_sence == that.source_sence
                && event == that.event
                && status == that.status
                && type == that.type;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, without event_time, so objects that equals treats as
        // equal always share a hash.
        int result = StringUtils.hasText(id_list) ? id_list.hashCode() : 0;
        result = 31 * result + location_id;
        result = 31 * result + sence;
        result = 31 * result + source_sence;
        result = 31 * result + event;
        result = 31 * result + status;
        result = 31 * result + type;
        return result;
    }
}
