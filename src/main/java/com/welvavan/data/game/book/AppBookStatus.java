/*
 * Wraps a single booked-or-not flag on top of BaseInfo state so it can travel through a Parcel,
 * with the base class's fields written and read ahead of the flag.
 */
package com.welvavan.data.game.book;

import android.os.Parcel;

import com.welvavan.module.BaseInfo;

public class AppBookStatus extends BaseInfo {

    /** 是否已预约 */
    private int isBook;


    public AppBookStatus(){

    }

    public boolean isBook() {
        // Only 1 counts as booked, so the default 0 and any other value read as false.
        return isBook == 1;
    }

    public void setBookStatus(int bookStatus){
        this.isBook = bookStatus;
    }

    public int getBookStatus(){
        return isBook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that the Parcel constructor stays aligned, since it calls
        // super(in) before reading isBook.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isBook);
    }

    protected AppBookStatus(Parcel in) {
        super(in);
        this.isBook = in.readInt();
    }

    public static final Creator<AppBookStatus> CREATOR = new Creator<AppBookStatus>() {
        @Override
        public AppBookStatus createFromParcel(Parcel source) {
            return new AppBookStatus(source);
        }

        @Override
        public AppBookStatus[] newArray(int size) {
            return new AppBookStatus[size];
        }
    };
}
