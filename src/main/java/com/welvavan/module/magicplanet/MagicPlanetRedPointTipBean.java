/*
 * Response whose result is a nested tip holding an int redRot and a name. The outer bean parcels
 * the parent's fields, then the tip through writeParcelable, which stores the tip's class name so
 * readParcelable can locate its CREATOR.
 */
package com.welvavan.module.magicplanet;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class MagicPlanetRedPointTipBean extends BaseInfo {
    public MagicPlanetRedPointTip result;

    protected MagicPlanetRedPointTipBean(Parcel in) {
        super(in);
        // The nested type's class loader is passed so the CREATOR lookup can resolve the class; a
        // null tip written by writeParcelable reads back as null.
        result = in.readParcelable(MagicPlanetRedPointTip.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(result, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MagicPlanetRedPointTipBean> CREATOR = new Parcelable.Creator<MagicPlanetRedPointTipBean>() {
        @Override
        public MagicPlanetRedPointTipBean createFromParcel(Parcel in) {
            return new MagicPlanetRedPointTipBean(in);
        }

        @Override
        public MagicPlanetRedPointTipBean[] newArray(int size) {
            return new MagicPlanetRedPointTipBean[size];
        }
    };

    @Override
    public boolean isSucc() {
        // Same success rule as the other responses here: only a code of 0.
        return code == 0;
    }

    /**
     * Nested payload; it writes redRot before name and its constructor reads them in that same
     * order.
     */
    public static class MagicPlanetRedPointTip implements Parcelable {
        public int redRot;
        public String name;

        protected MagicPlanetRedPointTip(Parcel in) {
            redRot = in.readInt();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(redRot);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MagicPlanetRedPointTip> CREATOR = new Creator<MagicPlanetRedPointTip>() {
            @Override
            public MagicPlanetRedPointTip createFromParcel(Parcel in) {
                return new MagicPlanetRedPointTip(in);
            }

            @Override
            public MagicPlanetRedPointTip[] newArray(int size) {
                return new MagicPlanetRedPointTip[size];
            }
        };
    }
}
