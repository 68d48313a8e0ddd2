/*
 * Represents one row of the home list: the integer flag selects the kind of row, and each kind has
 * its own payload field, so the other payloads can stay null. writeToParcel writes the flag and
 * then all five payloads, null or not. The Parcel constructor reads them back in the same order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.module.GameInfo;
import com.welvavan.tencentgame.data.HomeTenCentItem;

public class HomeGameItem implements Parcelable {
    public static final int FLAG_GAME = 0;
    public static final int FLAG_LABEL = 1;
    public static final int FLAG_SUBJECT = 2;
    public static final int FLAG_DIGEST = 3;
    public static final int FLAG_SPLIT = 4;
    public static final int FLAG_TENCENT_ZONE = 5;

    /**
     * Returns true when exactly one of the two items has flag 0 (FLAG_GAME). For example, flags 0
     * and 3 give sum 3 and product 0, so the result is true. Flags 0 and 0 fail the sum test, and
     * flags 2 and 4 give product 8, so both return false.
     */
    public boolean isDifferentGroup(@NonNull HomeGameItem other) {
        Preconditions.checkNotNull(other);
        int sum = this.flag + other.flag;
        return (sum != 0) && (this.flag * other.flag == 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flag);
        // writeParcelable records each value's class name and writes a null marker for null
        // payloads, which readParcelable returns as null.
        dest.writeParcelable(this.game_info, flags);
        dest.writeParcelable(this.label_game, flags);
        dest.writeParcelable(this.subject, flags);
        dest.writeParcelable(this.boutique, flags);
        dest.writeParcelable(this.tencent_label, flags);
    }

    public HomeGameItem() {
    }

    protected HomeGameItem(Parcel in) {
        this.flag = in.readInt();
        // Each payload is read with its own class's loader, so that readParcelable can find the
        // CREATOR of the recorded class.
        this.game_info = in.readParcelable(GameInfo.class.getClassLoader());
        this.label_game = in.readParcelable(HomeLabelItem.class.getClassLoader());
        this.subject = in.readParcelable(HomeSubjectItem.class.getClassLoader());
        this.boutique = in.readParcelable(HomeDigestItem.class.getClassLoader());
        this.tencent_label = in.readParcelable(HomeTenCentItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<HomeGameItem> CREATOR = new Parcelable.Creator<HomeGameItem>() {
        @Override
        public HomeGameItem createFromParcel(Parcel source) {
            return new HomeGameItem(source);
        }

        @Override
        public HomeGameItem[] newArray(int size) {
            return new HomeGameItem[size];
        }
    };

    public int flag;
    public GameInfo game_info;
    public HomeLabelItem label_game;
    public HomeSubjectItem subject;
    public HomeTenCentItem tencent_label;
    public HomeDigestItem boutique;
}
