/*
 * Carries one section's real-name verification limit between screens as a Parcelable: display
 * texts plus four integer flags. Each flag is exposed as a boolean that is true only when the
 * stored value is exactly 1. The Parcel constructor is the only place in this class that sets the
 * flags, and it reads fields in exactly the order writeToParcel writes them.
 */
package com.welvavan.ui.authentication.authlimitpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class AuthenticationPlateLimitInfo extends BaseInfo {
    /**
     * 板块实名限制标题
     */
    public String cateLimitConditionTitle;

    /**
     * 板块实名限制描述
     */
    public String cateLimitConditionDetail;

    public String cateName;

    /**
     * Any value other than 1, such as 0 or 2, reads as false through the accessors below.
     */
    private final int isNeedLogin;
    private final int isNeedOpenLimitPage;
    private final int isNeedAuthentication;
    private final int isNeedButton; // 是否需要展示按钮

    public boolean isNeedJumpLogin() {
        return isNeedLogin == 1;
    }

    public boolean isNeedOpenLimitPage() {
        return isNeedOpenLimitPage == 1;
    }

    public boolean isNeedAuthentication() {
        return isNeedAuthentication == 1;
    }

    public boolean isNeedButton() {
        return isNeedButton == 1;
    }

    public static final Parcelable.Creator<AuthenticationPlateLimitInfo> CREATOR = new Parcelable.Creator<AuthenticationPlateLimitInfo>() {
        public AuthenticationPlateLimitInfo createFromParcel(Parcel source) {
            return new AuthenticationPlateLimitInfo(source);
        }

        public AuthenticationPlateLimitInfo[] newArray(int size) {
            return new AuthenticationPlateLimitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cateLimitConditionTitle);
        dest.writeString(this.cateLimitConditionDetail);
        dest.writeString(this.cateName);
        dest.writeInt(this.isNeedLogin);
        // isNeedAuthentication is written before isNeedOpenLimitPage, unlike the field order. The
        // reading constructor follows the same order, and changing either side alone would swap
        // the two flags.
        dest.writeInt(this.isNeedAuthentication);
        dest.writeInt(this.isNeedOpenLimitPage);
        dest.writeInt(this.isNeedButton);
    }

    protected AuthenticationPlateLimitInfo(Parcel in) {
        this.cateLimitConditionTitle = in.readString();
        this.cateLimitConditionDetail = in.readString();
        this.cateName = in.readString();
        this.isNeedLogin = in.readInt();
        this.isNeedAuthentication = in.readInt();
        this.isNeedOpenLimitPage = in.readInt();
        this.isNeedButton = in.readInt();
    }
}
