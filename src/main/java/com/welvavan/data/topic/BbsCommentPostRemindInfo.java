/*
 * Carries a reply made of a message, a status code and a list of tips for creating a post, and
 * lets the whole tree pass through an Android Parcel. The outer object writes msg, then the typed
 * tip list, then status, and each tip writes its eight fields in one fixed order that its Parcel
 * constructor reads back in the same order, so both sides must change together. The outer isSucc
 * and each tip's isOpenTip treat a status of exactly 1 as the true case.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BbsCommentPostRemindInfo implements Parcelable {
    public String msg;
    public List<CreatePostTip> createPostTips;
    public int status;

    /**
     * Reads fields in the exact order writeToParcel writes them: string, typed list, int. Any
     * change to one side shifts every later read on the other.
     */
    protected BbsCommentPostRemindInfo(Parcel in) {
        msg = in.readString();
        // Each element is built through CreatePostTip.CREATOR. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        createPostTips = in.createTypedArrayList(CreatePostTip.CREATOR);
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeTypedList(createPostTips);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BbsCommentPostRemindInfo> CREATOR = new Parcelable
            .Creator<BbsCommentPostRemindInfo>() {
        @Override
        public BbsCommentPostRemindInfo createFromParcel(Parcel in) {
            return new BbsCommentPostRemindInfo(in);
        }

        @Override
        public BbsCommentPostRemindInfo[] newArray(int size) {
            return new BbsCommentPostRemindInfo[size];
        }
    };


    /**
     * One tip entry. Its type is compared against TIP_TYPE_EVERYTIME, and its status is checked
     * for the value 1.
     */
    public static class CreatePostTip implements Parcelable {

        /**
         * TIP_TYPE_EVERYTIME : 每次都弹出
         */
        public static final int TIP_TYPE_EVERYTIME = 1;

        /**
         * TIP_TYPE_ONCE : 只弹出一次
         */
        public static final int TIP_TYPE_ONCE = 0;

        public String title;
        public String content;
        public int version;
        public long categoryId;
        public int type;
        public int status;
        public long createTime;
        public long updateTime;

        /**
         * Read order is title, content, version, categoryId, type, status, createTime, updateTime.
         * It matches writeToParcel field for field, with ints and longs in the same slots.
         */
        protected CreatePostTip(Parcel in) {
            title = in.readString();
            content = in.readString();
            version = in.readInt();
            categoryId = in.readLong();
            type = in.readInt();
            status = in.readInt();
            createTime = in.readLong();
            updateTime = in.readLong();
        }

        public static final Parcelable.Creator<CreatePostTip> CREATOR = new Parcelable
                .Creator<CreatePostTip>() {
            @Override
            public CreatePostTip createFromParcel(Parcel in) {
                return new CreatePostTip(in);
            }

            @Override
            public CreatePostTip[] newArray(int size) {
                return new CreatePostTip[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeInt(version);
            dest.writeLong(categoryId);
            dest.writeInt(type);
            dest.writeInt(status);
            dest.writeLong(createTime);
            dest.writeLong(updateTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only type 1 counts as every time. Type 0 (TIP_TYPE_ONCE) or any other value returns
         * false.
         */
        public boolean isEveryPostingRemindType() {
            return type == TIP_TYPE_EVERYTIME;
        }

        /**
         * Leaves out title, status and both timestamps, so two tips that differ only in those
         * fields print the same.
         */
        @Override
        public String toString() {
            return "createPostTip{" +
                    "content='" + content + '\'' +
                    ", version=" + version +
                    ", categoryId=" + categoryId +
                    ", type=" + type +
                    '}';
        }

        /**
         * A status of 1 means the tip is on. A status of 0, 2 or any other value means it is off.
         */
        public boolean isOpenTip() {
            return status == 1;
        }
    }

    /**
     * Only status 1 counts as success. For example, 0 or -1 both return false.
     */
    public boolean isSucc() {
        return status == 1;
    }
}
