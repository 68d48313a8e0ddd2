package com.welvavan.framework.base.widget.status.state;

import android.os.Parcel;

import com.welvavan.framework.base.widget.status.Statement;

/**
 * The state after a failed load; tapping it calls the host's retry listener.
 */
public class ReloadStatement extends Statement {

    public ReloadStatement() {
    }

    protected ReloadStatement(Parcel in) {
        super(in);
    }

    public static final Creator<ReloadStatement> CREATOR = new Creator<ReloadStatement>() {
        @Override
        public ReloadStatement createFromParcel(Parcel in) {
            return new ReloadStatement(in);
        }

        @Override
        public ReloadStatement[] newArray(int size) {
            return new ReloadStatement[size];
        }
    };
}
