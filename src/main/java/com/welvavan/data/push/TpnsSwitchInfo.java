package com.welvavan.data.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class TpnsSwitchInfo extends BaseInfo {


    private int enable;


    /**
     * Only exactly 1 counts as enabled. 0, any other value, or a field left at its default of 0
     * means off.
     */
    public boolean isOpenInit() {
        return enable == 1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(23932);
        // Parent fields go first and the Parcel constructor reads them back through super(in) in
        // the same order, so enable must stay after them on both sides.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.enable);
        AppMethodBeat.o(23932);
    }

    public TpnsSwitchInfo() {
    }

    protected TpnsSwitchInfo(Parcel in) {
        super(in);
        AppMethodBeat.i(23933);
        this.enable = in.readInt();
        AppMethodBeat.o(23933);
    }

    public static final Parcelable.Creator<TpnsSwitchInfo> CREATOR = new Parcelable.Creator<TpnsSwitchInfo>() {
        @Override
        public TpnsSwitchInfo createFromParcel(Parcel source) {
            AppMethodBeat.i(23931);
            TpnsSwitchInfo info = new TpnsSwitchInfo(source);
            AppMethodBeat.o(23931);
            return info;
        }

        @Override
        public TpnsSwitchInfo[] newArray(int size) {
            AppMethodBeat.i(23930);
            TpnsSwitchInfo[] infos = new TpnsSwitchInfo[size];
            AppMethodBeat.o(23930);
            return infos;
        }
    };
}
