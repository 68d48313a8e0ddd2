/*
 * Response holding the chat bot list that MagicPlanetActivity hands to its adapter; the list is
 * written as a typed list after the parent's fields and rebuilt with ChatBotBean.CREATOR.
 */
package com.welvavan.module.magicplanet;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class ChatBotListBean extends BaseInfo {
    public List<ChatBotBean> result;

    protected ChatBotListBean(Parcel in) {
        super(in);
        // createTypedArrayList pairs with writeTypedList below; a null list written there reads
        // back as null rather than empty.
        result = in.createTypedArrayList(ChatBotBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatBotListBean> CREATOR = new Parcelable.Creator<ChatBotListBean>() {
        @Override
        public ChatBotListBean createFromParcel(Parcel source) {
            return new ChatBotListBean(source);
        }

        @Override
        public ChatBotListBean[] newArray(int size) {
            return new ChatBotListBean[size];
        }
    };

    @Override
    public boolean isSucc() {
        return code == 0;
    }
}
