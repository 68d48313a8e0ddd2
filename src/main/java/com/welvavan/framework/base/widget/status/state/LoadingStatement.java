package com.welvavan.framework.base.widget.status.state;

import android.os.Parcel;

import com.welvavan.framework.base.widget.status.Statement;

/**
 * The loading state: the image spins while shown.
 */
public class LoadingStatement extends Statement {

    public LoadingStatement() {
    }

    protected LoadingStatement(Parcel in) {
        super(in);
    }

    public static final Creator<LoadingStatement> CREATOR = new Creator<LoadingStatement>() {
        @Override
        public LoadingStatement createFromParcel(Parcel in) {
            return new LoadingStatement(in);
        }

        @Override
        public LoadingStatement[] newArray(int size) {
            return new LoadingStatement[size];
        }
    };
}
