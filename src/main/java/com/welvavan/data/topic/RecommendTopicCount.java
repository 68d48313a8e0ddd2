/*
 * Holds two recommendable counts, one for any post or app link and one for app links alone, on top
 * of the BaseInfo fields.
 */
package com.welvavan.data.topic;

import android.os.Parcel;

import com.welvavan.module.BaseInfo;

public class RecommendTopicCount extends BaseInfo {
    public int count; // 任意类型帖子和应用链接 可推荐数量
    public int appLinkCount; // 应用链接 可推荐数量

    public RecommendTopicCount() {
    }


    protected RecommendTopicCount(Parcel in) {
        // BaseInfo's fields come first in the Parcel, so super(in) must run before count and
        // appLinkCount are read, matching super.writeToParcel.
        super(in);
        count = in.readInt();
        appLinkCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(count);
        dest.writeInt(appLinkCount);
    }

    public static final Creator<RecommendTopicCount> CREATOR = new Creator<RecommendTopicCount>() {
        @Override
        public RecommendTopicCount createFromParcel(Parcel in) {
            return new RecommendTopicCount(in);
        }

        @Override
        public RecommendTopicCount[] newArray(int size) {
            return new RecommendTopicCount[size];
        }
    };


}
