/*
 * Parcels five int switches and an agreement URL, reading them back in the exact order they are
 * written. One helper turns the age-tip switch into a boolean. Only the six fields declared here
 * are parcelled, and nothing from BaseInfo is written or read.
 */
package com.welvavan.data.game.identity;

import android.os.Parcel;

import com.welvavan.module.BaseInfo;

//App端防沉迷配置接口
public class AppAuthenticationSwitchInfo extends BaseInfo {


    /**
     *  APP下载防沉迷开关 0 关闭 1 开启
     */
    public int appDownSwitch;
    /**
     * 应用评论防沉迷开关 0 关闭 1 开启
     */
    public int appCommentSwitch;
    /**
     * 发帖回帖防沉迷开关 0 关闭 1 开启
     */
    public int postCommentSwitch;
    /**
     * 兑换订单防沉迷开关 0 关闭 1 开启
     */
    public int giftExchangeSwitch;

    /**
     * 适龄提示开关 0 关闭 1 开启
     */
    public int juvenileTipsSwitch;

    /**
     * 适龄提示协议地址
     */
    public String contractUrl;

    /**
     * The fields are read in the order writeToParcel writes them. Only the implicit super() runs,
     * so BaseInfo fields keep whatever its no-arg constructor sets instead of being read from the
     * parcel.
     */
    protected AppAuthenticationSwitchInfo(Parcel in) {
        this.appDownSwitch = in.readInt();
        this.appCommentSwitch = in.readInt();
        this.postCommentSwitch = in.readInt();
        this.giftExchangeSwitch = in.readInt();
        this.juvenileTipsSwitch = in.readInt();
        this.contractUrl = in.readString();
    }

    public static final Creator<AppAuthenticationSwitchInfo> CREATOR = new Creator<AppAuthenticationSwitchInfo>() {
        @Override
        public AppAuthenticationSwitchInfo createFromParcel(Parcel in) {
            return new AppAuthenticationSwitchInfo(in);
        }

        @Override
        public AppAuthenticationSwitchInfo[] newArray(int size) {
            return new AppAuthenticationSwitchInfo[size];
        }
    };

    public boolean isOpenJuvenileTipsSwitch() {
        // Only exactly 1 counts as on, so 0 and any other value leave the tip off.
        return juvenileTipsSwitch == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No super.writeToParcel call comes first, which keeps the stream matching the constructor
        // above, since that constructor never calls super(in).
        dest.writeInt(this.appDownSwitch);
        dest.writeInt(this.appCommentSwitch);
        dest.writeInt(this.postCommentSwitch);
        dest.writeInt(this.giftExchangeSwitch);
        dest.writeInt(this.juvenileTipsSwitch);
        dest.writeString(this.contractUrl);
    }

    @Override
    public String toString() {
        // contractUrl is wrapped in single quotes so that an empty or null URL is visible in the
        // output.
        return "AppAuthenticationSwitchInfo{" +
                "appDownSwitch=" + appDownSwitch +
                ", appCommentSwitch=" + appCommentSwitch +
                ", postCommentSwitch=" + postCommentSwitch +
                ", giftExchangeSwitch=" + giftExchangeSwitch +
                ", juvenileTipsSwitch=" + juvenileTipsSwitch +
                ", contractUrl='" + contractUrl + '\'' +
                '}';
    }
}
