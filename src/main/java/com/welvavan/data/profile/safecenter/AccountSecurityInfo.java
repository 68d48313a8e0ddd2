package com.welvavan.data.profile.safecenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.BaseInfo;

/**
 * The signed-in account's security state: bound phone and email, real-name identity, security
 * level, and the account status (2 locked, 5 banned, 6 in appeal) with its messages. An account
 * registered through a partner login (thirdRegister 1) or otherwise limited (postLimit 1) may not
 * post until it binds a phone; postLimitMessage says so.
 */
public class AccountSecurityInfo extends BaseInfo {
    public int hasBindPhone;
    public String phone;
    public String email;
    public int securityLevel;
    public String levelMessage;
    public int userStatus;
    public String userStatusMessage;
    public String lockHint;
    public int thirdRegister;
    public int postLimit;
    public String postLimitMessage;
    public int isIdentify;
    public int isAdult;
    public String userRealName;
    public String idCard;

    public boolean hasBindPhone() {
        return hasBindPhone == 1;
    }

    public boolean hasBindEmail() {
        return StringUtils.isNotEmpty(email);
    }

    public boolean isThirdRegister() {
        return thirdRegister == 1;
    }

    public boolean isAllowPublishTopic() {
        return postLimit != 1 && (!isThirdRegister() || hasBindPhone()) && userStatus != 2 && userStatus != 5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Parcelable.Creator<AccountSecurityInfo> CREATOR = JsonParcels.creator(AccountSecurityInfo.class);
}
