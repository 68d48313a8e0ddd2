package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of a paged list that can be kept in a Bundle, with the paging state of the reply it came
 * from. Rows must be Parcelable or Serializable.
 */
public class TableListParc extends ArrayList<Object> implements Parcelable {
    public int start;
    public int more;

    public TableListParc() {
    }

    public TableListParc(JSONObject json) {
        start = json.optInt("start");
        more = json.optInt("more");
    }

    public boolean getHasMore() {
        return more > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(more);
        dest.writeList(this);
    }

    public static final Creator<TableListParc> CREATOR = new Creator<TableListParc>() {
        @Override
        public TableListParc createFromParcel(Parcel source) {
            TableListParc list = new TableListParc();
            list.start = source.readInt();
            list.more = source.readInt();
            source.readList(list, TableListParc.class.getClassLoader());
            return list;
        }

        @Override
        public TableListParc[] newArray(int size) {
            return new TableListParc[size];
        }
    };
}
