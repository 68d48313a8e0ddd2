package com.welvavan.data.profile.giftconversion;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * A game gift that can be exchanged for credits. isCash 0 means the user's credits do not reach
 * it; reserveTitle tells the stock ("库存不足" when none is left) in reserveTitleColor.
 */
public class GameGiftInfo implements Parcelable {
    public long giftId;
    public String giftName;
    public String giftLogo;
    public String giftNetu;
    public String giftContent;
    public long credits;
    public int isCash;
    public String cashRule;
    public String remark;
    public String reserveTitle;
    public String reserveTitleColor;
    public long recommendRelationId;
    public int needReceiveAccount;

    /**
     * The gift goes to an account of the game, which the user has to type in.
     */
    public boolean isNeedInputReceiveAccount() {
        return needReceiveAccount == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<GameGiftInfo> CREATOR = JsonParcels.creator(GameGiftInfo.class);
}
