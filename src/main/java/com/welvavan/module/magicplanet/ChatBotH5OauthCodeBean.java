/*
 * Response carrying the single string code that H5ChatBotActivity signs and appends to a bot's
 * URL; it parcels the parent's fields first, then result.
 */
package com.welvavan.module.magicplanet;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class ChatBotH5OauthCodeBean extends BaseInfo{
    public String result;

    protected ChatBotH5OauthCodeBean(Parcel in) {
        super(in);
        result = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatBotH5OauthCodeBean> CREATOR = new Parcelable.Creator<ChatBotH5OauthCodeBean>() {
        @Override
        public ChatBotH5OauthCodeBean createFromParcel(Parcel source) {
            return new ChatBotH5OauthCodeBean(source);
        }

        @Override
        public ChatBotH5OauthCodeBean[] newArray(int size) {
            return new ChatBotH5OauthCodeBean[size];
        }
    };

    /**
     * Success means the inherited code field is exactly 0; any other value, negative ones
     * included, counts as failure.
     */
    @Override
    public boolean isSucc() {
        return code == 0;
    }
}
