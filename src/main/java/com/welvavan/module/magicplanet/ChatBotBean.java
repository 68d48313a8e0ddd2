/*
 * Parcelable holder for one chat bot entry (id, name, description, tag, cover image and jump URL,
 * all strings) so it can travel inside an Intent, a Bundle or a typed list.
 */
package com.welvavan.module.magicplanet;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatBotBean implements Parcelable {
    public String botId;
    public String name;
    public String description;
    public String tag;
    public String coverImg;
    public String jumpUrl;

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; reordering either side
     * makes fields silently swap values.
     */
    protected ChatBotBean(Parcel in) {
        botId = in.readString();
        name = in.readString();
        description = in.readString();
        tag = in.readString();
        coverImg = in.readString();
        jumpUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(botId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(tag);
        dest.writeString(coverImg);
        dest.writeString(jumpUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets typed lists and Intent extras rebuild instances through the protected constructor.
     */
    public static final Creator<ChatBotBean> CREATOR = new Creator<ChatBotBean>() {
        @Override
        public ChatBotBean createFromParcel(Parcel in) {
            return new ChatBotBean(in);
        }

        @Override
        public ChatBotBean[] newArray(int size) {
            return new ChatBotBean[size];
        }
    };
}
