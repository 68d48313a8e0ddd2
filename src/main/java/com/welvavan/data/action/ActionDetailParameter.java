/*
 * Carries the arguments for opening an activity's detail screen: the activity id, a cover URL and
 * first height, a flag for whether the cover preload finished, a flag for the opening animation,
 * the appBookChannel value and the mLinkMeExtraInfo string. The object has no setters, so it does
 * not change after creation. It is created either through the nested builder, which supplies
 * defaults for anything not set, or rebuilt from a Parcel. Parcel reads are positional, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动详情 所需要的参数
 */
public class ActionDetailParameter implements Parcelable {

    private long mActionId;
    private int mCoverFirstHeight;
    private boolean mPreLoadActionCoverFinished;
    private boolean mIsOpenActionAnimation;
    private String mActionCoverUrl;
    private int mAppBookChannel;
    private String mLinkMeExtraInfo;

    /**
     * This constructor is private, so code outside this class gets instances only from the
     * builder's build() or from CREATOR. The values are stored as given, with no checks.
     */
    private ActionDetailParameter(long actionId, int coverFirstHeight, boolean preLoadActionCoverFinished, boolean isOpenActionAnimation, String actionCoverUrl, int appBookChannel, String linkMeExtraInfo) {
        mActionId = actionId;
        mCoverFirstHeight = coverFirstHeight;
        mPreLoadActionCoverFinished = preLoadActionCoverFinished;
        mIsOpenActionAnimation = isOpenActionAnimation;
        mActionCoverUrl = actionCoverUrl;
        mAppBookChannel = appBookChannel;
        mLinkMeExtraInfo = linkMeExtraInfo;
    }

    public long getActionId() {
        return mActionId;
    }

    public int getCoverFirstHeight() {
        return mCoverFirstHeight;
    }

    public boolean isPreLoadActionCoverFinished() {
        return mPreLoadActionCoverFinished;
    }

    public boolean isOpenActionAnimation() {
        return mIsOpenActionAnimation;
    }

    public String getActionCoverUrl() {
        return mActionCoverUrl;
    }

    public int getAppBookChannel() {
        return mAppBookChannel;
    }

    public String getLinkMeExtraInfo() {
        return mLinkMeExtraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mActionId);
        dest.writeInt(this.mCoverFirstHeight);
        // Each flag is stored as a single byte, 1 for true and 0 for false. The Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte(mPreLoadActionCoverFinished ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsOpenActionAnimation ? (byte) 1 : (byte) 0);
        // Either string may be null: writeString records the null and readString returns null for
        // it.
        dest.writeString(this.mActionCoverUrl);
        dest.writeInt(this.mAppBookChannel);
        dest.writeString(this.mLinkMeExtraInfo);
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, an int, two flag bytes, a string,
     * an int and a string. Reordering either side would shift every later value.
     */
    protected ActionDetailParameter(Parcel in) {
        this.mActionId = in.readLong();
        this.mCoverFirstHeight = in.readInt();
        this.mPreLoadActionCoverFinished = in.readByte() != 0;
        this.mIsOpenActionAnimation = in.readByte() != 0;
        this.mActionCoverUrl = in.readString();
        this.mAppBookChannel = in.readInt();
        this.mLinkMeExtraInfo = in.readString();
    }

    public static final Parcelable.Creator<ActionDetailParameter> CREATOR = new Parcelable.Creator<ActionDetailParameter>() {
        @Override
        public ActionDetailParameter createFromParcel(Parcel source) {
            return new ActionDetailParameter(source);
        }

        @Override
        public ActionDetailParameter[] newArray(int size) {
            return new ActionDetailParameter[size];
        }
    };

    /**
     * A fluent builder in which each setter overwrites one field and returns this, so calls can be
     * chained. build() copies the current values into a new object, so one builder can produce
     * several parameter objects.
     */
    public static class ActionDetailParameterBuilder {

        /**
         * These are the defaults used when a setter is not called: id 0, cover height -1, both
         * flags false, a null cover URL, channel 0 and an empty, non-null extra-info string.
         */
        private long mActionId = 0;
        private int mCoverFirstHeight = -1;
        private boolean mPreLoadActionCoverFinished = false;
        private boolean mIsOpenActionAnimation = false;
        private String mActionCoverUrl;
        private int mAppBookChannel = 0;
        private String mLinkMeExtraInfo = "";

        public ActionDetailParameterBuilder setActionId(long actionId) {
            this.mActionId = actionId;

            return this;
        }

        public ActionDetailParameterBuilder setCoverFirstHeight(int coverFirstHeight) {
            this.mCoverFirstHeight = coverFirstHeight;

            return this;
        }

        public ActionDetailParameterBuilder setPreLoadActionCoverFinished(boolean preLoadActionCoverFinished) {
            this.mPreLoadActionCoverFinished = preLoadActionCoverFinished;

            return this;
        }

        public ActionDetailParameterBuilder setOpenActionAnimation(boolean openActionAnimation) {
            this.mIsOpenActionAnimation = openActionAnimation;

            return this;
        }

        public ActionDetailParameterBuilder setActionCoverUrl(String actionCoverUrl) {
            this.mActionCoverUrl = actionCoverUrl;

            return this;
        }

        public ActionDetailParameterBuilder setAppBookChannel(int appBookChannel) {
            this.mAppBookChannel = appBookChannel;

            return this;
        }

        public ActionDetailParameterBuilder setLinkMeExtraInfo(String linkMeExtraInfo) {
            this.mLinkMeExtraInfo = linkMeExtraInfo;

            return this;
        }

        public ActionDetailParameter build() {
            return new ActionDetailParameter(mActionId, mCoverFirstHeight, mPreLoadActionCoverFinished, mIsOpenActionAnimation, mActionCoverUrl, mAppBookChannel, mLinkMeExtraInfo);
        }

        /**
         * Equivalent to calling the constructor. For example, create().setActionId(42).build()
         * yields id 42, with every other field at its default.
         */
        public static ActionDetailParameterBuilder create() {
            return new ActionDetailParameterBuilder();
        }
    }
}
