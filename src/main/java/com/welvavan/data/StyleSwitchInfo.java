/*
 * Bundles eleven server-sent page and tab switches, each an int exposed as a boolean that is true
 * only for the value 1. The object travels in a Parcel: the BaseInfo part is written and read
 * first, then the eleven ints in one fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class StyleSwitchInfo extends BaseInfo {

    /**
     * Page and tab flags are kept apart for each area, so a page can be on while its tab is off,
     * or the reverse.
     */
    private int homePageSwitch;
    private int homeTabSwitch;
    private int bbsPageSwitch;
    private int bbsTabSwitch;

    private int discoverPageSwitch;
    private int discoverTabSwitch;
    private int minePageSwitch;
    private int mineTabSwitch;

    private int runTabSwitch;
    private int gameRelationPageSwitch;
    private int bbsRelationPageSwitch;

    /**
     * A field the server left out stays 0 and reads as closed; values such as 2 or -1 also read as
     * closed.
     */
    public boolean isOpenHomePage(){
        return 1 == homePageSwitch;
    }

    public boolean isOpenHomeTab(){
        return 1 == homeTabSwitch;
    }

    public boolean isOpenBbsPage(){
        return 1 == bbsPageSwitch;
    }

    public boolean isOpenBbsTab(){
        return 1 == bbsTabSwitch;
    }

    public boolean isOpenDiscoverPage(){
        return 1 == discoverPageSwitch;
    }

    public boolean isOpenDiscoverTab(){
        return 1 == discoverTabSwitch;
    }

    public boolean isOpenMinePage(){
        return 1 == minePageSwitch;
    }

    public boolean isOpenMineTab(){
        return 1 == mineTabSwitch;
    }

    public boolean isOpenRunTab(){
        return 1 == runTabSwitch;
    }

    public boolean isOpenGamePage(){
        return 1 == gameRelationPageSwitch;
    }

    /**
     * Reads bbsRelationPageSwitch, not bbsPageSwitch; the two flags are independent.
     */
    public boolean isOpenBbsFragmentPage(){
        return 1 ==bbsRelationPageSwitch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new switch has to be appended both here and in the constructor at the same position;
        // placing it differently in one of them shifts every later value.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.homePageSwitch);
        dest.writeInt(this.homeTabSwitch);
        dest.writeInt(this.bbsPageSwitch);
        dest.writeInt(this.bbsTabSwitch);
        dest.writeInt(this.discoverPageSwitch);
        dest.writeInt(this.discoverTabSwitch);
        dest.writeInt(this.minePageSwitch);
        dest.writeInt(this.mineTabSwitch);
        dest.writeInt(this.runTabSwitch);
        dest.writeInt(this.gameRelationPageSwitch);
        dest.writeInt(this.bbsRelationPageSwitch);
    }

    public StyleSwitchInfo() {
    }

    /**
     * Reads the ints back in write order; any difference in order assigns each later value to the
     * wrong switch.
     */
    protected StyleSwitchInfo(Parcel in) {
        super(in);
        this.homePageSwitch = in.readInt();
        this.homeTabSwitch = in.readInt();
        this.bbsPageSwitch = in.readInt();
        this.bbsTabSwitch = in.readInt();
        this.discoverPageSwitch = in.readInt();
        this.discoverTabSwitch = in.readInt();
        this.minePageSwitch = in.readInt();
        this.mineTabSwitch = in.readInt();
        this.runTabSwitch = in.readInt();
        this.gameRelationPageSwitch = in.readInt();
        this.bbsRelationPageSwitch = in.readInt();
    }

    public static final Parcelable.Creator<StyleSwitchInfo> CREATOR = new Parcelable.Creator<StyleSwitchInfo>() {
        @Override
        public StyleSwitchInfo createFromParcel(Parcel source) {
            return new StyleSwitchInfo(source);
        }

        @Override
        public StyleSwitchInfo[] newArray(int size) {
            return new StyleSwitchInfo[size];
        }
    };
}
