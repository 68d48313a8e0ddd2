package com.welvavan.framework.base.widget.status.state;

import android.os.Parcel;

import com.welvavan.framework.base.widget.status.Statement;

/**
 * The state of a page with nothing to show; tapping it calls the host's empty listener.
 */
public class NoDataStatement extends Statement {

    public NoDataStatement() {
    }

    protected NoDataStatement(Parcel in) {
        super(in);
    }

    public static final Creator<NoDataStatement> CREATOR = new Creator<NoDataStatement>() {
        @Override
        public NoDataStatement createFromParcel(Parcel in) {
            return new NoDataStatement(in);
        }

        @Override
        public NoDataStatement[] newArray(int size) {
            return new NoDataStatement[size];
        }
    };
}
