/*
 * Carries a numeric type id and its name between Android components as a Parcelable. The Parcel
 * constructor reads the int and then the string, exactly as writeToParcel writes them, and the
 * platform rebuilds instances through CREATOR.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class AppTypes implements Parcelable {
    public int type_id;
    public String type_name;


    /**
     * This is the only constructor, so instances come from CREATOR. The read order must mirror
     * writeToParcel, or the values land in the wrong fields.
     */
    protected AppTypes(Parcel in) {
        type_id = in.readInt();
        type_name = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type_id);
        dest.writeString(type_name);
    }


    public static final Creator<AppTypes> CREATOR = new Creator<AppTypes>() {
        @Override
        public AppTypes createFromParcel(Parcel in) {
            return new AppTypes(in);
        }


        @Override
        public AppTypes[] newArray(int size) {
            return new AppTypes[size];
        }


    };

}
