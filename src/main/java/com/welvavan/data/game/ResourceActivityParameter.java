/*
 * Bundles nineteen values about a game entry into one Parcelable: the game id, a teen restriction
 * value, several download statistics ids, a search key, dynamic cover state, tab and channel
 * numbers, an auto-download flag and a zone statistics object. Callers fill a
 * ResourceActivityParameterBuilder through chained setters and call build(), which passes every
 * value to the private constructor; after that, only getters read the values. writeToParcel and
 * the Parcel constructor must visit the fields in the same order, because a Parcel stores no field
 * names. A new field needs a write and a read at matching positions.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;

/**
 * There are no setters, so an instance keeps the values it was built or unparcelled with, apart
 * from changes made inside the shared zoneStatisticsInfo object.
 */
public class ResourceActivityParameter implements Parcelable {

  private long gameId; //游戏id
  private int astrictTeenagers; // 是否限制未成年
  private String downloadStatisticFrom; // 下载统计来源
  private String downloadStatisticCate; // 下载统计分类id
  private String downloadStatisticTag; // 下载统计标签id
  private String downloadStatisticOrder; // 下载统计排序id
  private String downloadStatisticTopic; // 专题id
  private String resourceSearchStatisticKey; // 搜索的关键字
  private boolean preLoadActionGameCoverFinished; // 动态游戏封面是否预加载完成
  private String actionGameCoverUrl; // 动态游戏封面url
  private boolean isOpenActionGameAnimation; // 是否打开动态游戏动画
  /**
   * Holds -1 when the builder's setCoverFirstHeight was never called, because the builder starts
   * from -1 rather than 0.
   */
  private int coverFirstHeight; // 封面第一张图片的高度
  private String tongjiPage; // 统计的页面来源标识
  private int tabId;
  private int bookChannel;
  private boolean autoStartDownload;
  private String downloadStatisticPage;
  private String downloadStatisticPagepath;
  /**
   * May be null; writeParcelable and readParcelable carry a null through the Parcel as null.
   */
  private TencentZoneStatisticsInfo zoneStatisticsInfo;

  /**
   * Private, so instances come only from build() or the Parcel constructor. astrictTeenagers is
   * the last argument here but the second value written to the Parcel, so argument order and
   * parcel order differ.
   */
  private ResourceActivityParameter(long gameId,String downloadStatisticFrom, String downloadStatisticCate,
      String downloadStatisticTag, String downloadStatisticOrder, String downloadStatisticTopic,
      String resourceSearchStatisticKey, boolean preLoadActionGameCoverFinished,
      String actionGameCoverUrl, boolean isOpenActionGameAnimation, int coverFirstHeight,
      String tongjiPage, int tabId, int bookChannel, boolean autoStartDownload,
      String downloadStatisticPage, String downloadStatisticPagepath, TencentZoneStatisticsInfo zoneStatisticsInfo,
      int astrictTeenagers) {
    this.gameId = gameId;
    this.astrictTeenagers = astrictTeenagers;
    this.downloadStatisticFrom = downloadStatisticFrom;
    this.downloadStatisticCate = downloadStatisticCate;
    this.downloadStatisticTag = downloadStatisticTag;
    this.downloadStatisticOrder = downloadStatisticOrder;
    this.downloadStatisticTopic = downloadStatisticTopic;
    this.resourceSearchStatisticKey = resourceSearchStatisticKey;
    this.preLoadActionGameCoverFinished = preLoadActionGameCoverFinished;
    this.actionGameCoverUrl = actionGameCoverUrl;
    this.isOpenActionGameAnimation = isOpenActionGameAnimation;
    this.coverFirstHeight = coverFirstHeight;
    this.tongjiPage = tongjiPage;
    this.tabId = tabId;
    this.bookChannel = bookChannel;
    this.autoStartDownload = autoStartDownload;
    this.downloadStatisticPage = downloadStatisticPage;
    this.downloadStatisticPagepath = downloadStatisticPagepath;
    this.zoneStatisticsInfo = zoneStatisticsInfo;
  }

  public long getGameId() {
    return gameId;
  }

  public int getAstrictTeenagers() {
    return astrictTeenagers;
  }

  public String getDownloadStatisticFrom() {
    return downloadStatisticFrom;
  }

  public String getDownloadStatisticCate() {
    return downloadStatisticCate;
  }

  public String getDownloadStatisticTag() {
    return downloadStatisticTag;
  }

  public String getDownloadStatisticOrder() {
    return downloadStatisticOrder;
  }

  public String getDownloadStatisticTopic() {
    return downloadStatisticTopic;
  }

  public String getResourceSearchStatisticKey() {
    return resourceSearchStatisticKey;
  }

  public boolean isPreLoadActionGameCoverFinished() {
    return preLoadActionGameCoverFinished;
  }

  public String getActionGameCoverUrl() {
    return actionGameCoverUrl;
  }

  public boolean isOpenActionGameAnimation() {
    return isOpenActionGameAnimation;
  }

  public int getCoverFirstHeight() {
    return coverFirstHeight;
  }

  public String getTongjiPage() {
    return tongjiPage;
  }

  public int getTabId() {
    return tabId;
  }

  public int getBookChannel() {
    return bookChannel;
  }

  public boolean isAutoStartDownload() {
    return autoStartDownload;
  }

  public String getDownloadStatisticPage() {
    return downloadStatisticPage;
  }

  public String getDownloadStatisticPagepath() {
    return downloadStatisticPagepath;
  }

  public TencentZoneStatisticsInfo getZoneStatisticsInfo() {
    return zoneStatisticsInfo;
  }

  @Override
  public int describeContents() {
    // Reports no special contents such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.gameId);
    dest.writeInt(this.astrictTeenagers);
    dest.writeString(this.downloadStatisticFrom);
    dest.writeString(this.downloadStatisticCate);
    dest.writeString(this.downloadStatisticTag);
    dest.writeString(this.downloadStatisticOrder);
    dest.writeString(this.downloadStatisticTopic);
    dest.writeString(this.resourceSearchStatisticKey);
    // Each boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
    // non-zero byte as true.
    dest.writeByte(this.preLoadActionGameCoverFinished ? (byte) 1 : (byte) 0);
    dest.writeString(this.actionGameCoverUrl);
    dest.writeByte(this.isOpenActionGameAnimation ? (byte) 1 : (byte) 0);
    dest.writeInt(this.coverFirstHeight);
    dest.writeString(this.tongjiPage);
    dest.writeInt(this.tabId);
    dest.writeInt(this.bookChannel);
    // Casting the whole conditional gives the same 1 or 0 byte as the per-branch casts above.
    dest.writeByte((byte) (this.autoStartDownload ? 1 : 0));
    dest.writeString(this.downloadStatisticPage);
    dest.writeString(this.downloadStatisticPagepath);
    // writeParcelable records the object's class name and then its own parcel data, or a null
    // marker, so the reader can recreate the right type.
    dest.writeParcelable(this.zoneStatisticsInfo, flags);
  }

  /**
   * Must read in exactly the order writeToParcel writes. A single misplaced read shifts every
   * later field; for example, reading tabId before coverFirstHeight would silently swap the two
   * ints.
   */
  protected ResourceActivityParameter(Parcel in) {
    this.gameId = in.readLong();
    this.astrictTeenagers = in.readInt();
    this.downloadStatisticFrom = in.readString();
    this.downloadStatisticCate = in.readString();
    this.downloadStatisticTag = in.readString();
    this.downloadStatisticOrder = in.readString();
    this.downloadStatisticTopic = in.readString();
    this.resourceSearchStatisticKey = in.readString();
    // A non-zero byte means true, matching the 1 or 0 written for this flag.
    this.preLoadActionGameCoverFinished = in.readByte() != 0;
    this.actionGameCoverUrl = in.readString();
    this.isOpenActionGameAnimation = in.readByte() != 0;
    this.coverFirstHeight = in.readInt();
    this.tongjiPage = in.readString();
    this.tabId = in.readInt();
    this.bookChannel = in.readInt();
    this.autoStartDownload = in.readByte() != 0;
    this.downloadStatisticPage = in.readString();
    this.downloadStatisticPagepath = in.readString();
    // The class loader of TencentZoneStatisticsInfo resolves the class name stored by
    // writeParcelable. A written null comes back as null.
    this.zoneStatisticsInfo = in.readParcelable(TencentZoneStatisticsInfo.class.getClassLoader());
  }

  /**
   * The Parcelable contract requires this static field by this name; the framework uses it to
   * rebuild single instances and arrays.
   */
  public static final Creator<ResourceActivityParameter> CREATOR =
      new Creator<ResourceActivityParameter>() {
    @Override
    public ResourceActivityParameter createFromParcel(Parcel source) {
      return new ResourceActivityParameter(source);
    }

    @Override
    public ResourceActivityParameter[] newArray(int size) {
      // Returns an array of nulls of the requested size, which the caller fills.
      return new ResourceActivityParameter[size];
    }
  };

  /**
   * Collects values through setters that each return this. For example,
   * create().setGameId(5).setTabId(2).build() gives gameId 5, tabId 2, coverFirstHeight -1, both
   * booleans false and every string null.
   */
  public static class ResourceActivityParameterBuilder {

    private long gameId = 0; //游戏id
    /**
     * Without setAstrictTeenagers this stays at the int default 0.
     */
    private int astrictTeenagers; // 是否限制未成年
    /**
     * String fields without an initializer stay null unless a setter is called, and they are built
     * as null.
     */
    private String downloadStatisticFrom; // 下载统计来源
    private String downloadStatisticCate; // 下载统计分类id
    private String downloadStatisticTag; // 下载统计标签id
    private String downloadStatisticOrder; // 下载统计排序id
    private String downloadStatisticTopic; // 专题id
    private String resourceSearchStatisticKey; //搜索关键字
    private boolean preLoadActionGameCoverFinished = false; // 动态游戏封面是否预加载完成
    private String actionGameCoverUrl; // 动态游戏封面url
    private boolean isOpenActionGameAnimation = false; // 是否打开动态游戏动画
    /**
     * Starts at -1 rather than 0, so an unset height stays distinguishable from a set height of 0
     * in the built object.
     */
    private int coverFirstHeight = -1; // 封面第一张图片的高度
    private String tongjiPage; // 统计的页面来源标识
    private int tabId = 0;
    private int bookChannel = 0;
    private boolean autoStartDownload = false;
    private String downloadStatisticPage; // 下载统计页面来源
    private String downloadStatisticPagepath; // 下载统计路径
    private TencentZoneStatisticsInfo zoneStatisticsInfo;

    public ResourceActivityParameterBuilder() {
    }

    public ResourceActivityParameterBuilder setGameId(long gameId) {
      this.gameId = gameId;
      return this;
    }

    public ResourceActivityParameterBuilder setAstrictTeenagers(int astrictTeenagers) {
      this.astrictTeenagers = astrictTeenagers;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticFrom(String downloadStatisticFrom) {
      this.downloadStatisticFrom = downloadStatisticFrom;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticCate(String downloadStatisticCate) {
      this.downloadStatisticCate = downloadStatisticCate;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticTag(String downloadStatisticTag) {
      this.downloadStatisticTag = downloadStatisticTag;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticOrder(String downloadStatisticOrder) {
      this.downloadStatisticOrder = downloadStatisticOrder;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticTopic(String downloadStatisticTopic) {
      this.downloadStatisticTopic = downloadStatisticTopic;
      return this;
    }

    public ResourceActivityParameterBuilder setResourceSearchStatisticKey(
        String resourceSearchStatisticKey) {
      this.resourceSearchStatisticKey = resourceSearchStatisticKey;
      return this;
    }

    public ResourceActivityParameterBuilder setPreLoadActionGameCoverFinished(
        boolean preLoadActionGameCoverFinished) {
      this.preLoadActionGameCoverFinished = preLoadActionGameCoverFinished;
      return this;
    }

    public ResourceActivityParameterBuilder setActionGameCoverUrl(String actionGameCoverUrl) {
      this.actionGameCoverUrl = actionGameCoverUrl;
      return this;
    }

    public ResourceActivityParameterBuilder setOpenActionGameAnimation(
        boolean isOpenActionGameAnimation) {
      this.isOpenActionGameAnimation = isOpenActionGameAnimation;
      return this;
    }

    public ResourceActivityParameterBuilder setCoverFirstHeight(int coverFirstHeight) {
      this.coverFirstHeight = coverFirstHeight;
      return this;
    }

    public ResourceActivityParameterBuilder setTongjiPage(String tongjiPage) {
      this.tongjiPage = tongjiPage;
      return this;
    }

    public ResourceActivityParameterBuilder setTabId(int tabId) {
      this.tabId = tabId;
      return this;
    }

    public ResourceActivityParameterBuilder setBookChannel(int bookChannel) {
      this.bookChannel = bookChannel;
      return this;
    }

    public ResourceActivityParameterBuilder setAutoStartDownload(boolean autoStartDownload) {
      this.autoStartDownload = autoStartDownload;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticPage(String downloadStatisticPage) {
      this.downloadStatisticPage = downloadStatisticPage;
      return this;
    }

    public ResourceActivityParameterBuilder setDownloadStatisticPagepath(String downloadStatisticPagepath) {
      this.downloadStatisticPagepath = downloadStatisticPagepath;
      return this;
    }

    public ResourceActivityParameterBuilder setZoneStatisticsInfo(
        TencentZoneStatisticsInfo zoneStatisticsInfo) {
      this.zoneStatisticsInfo = zoneStatisticsInfo;
      return this;
    }

    /**
     * Every call creates a new object from the builder's current values, so one builder can
     * produce several parameters. Later setter calls do not change objects already built, though
     * all of them share the same zoneStatisticsInfo reference.
     */
    public ResourceActivityParameter build() {
      return new ResourceActivityParameter(this.gameId,
          this.downloadStatisticFrom, this.downloadStatisticCate,
          this.downloadStatisticTag, this.downloadStatisticOrder, this.downloadStatisticTopic,
          this.resourceSearchStatisticKey,this.preLoadActionGameCoverFinished,
          this.actionGameCoverUrl, this.isOpenActionGameAnimation,
          this.coverFirstHeight, this.tongjiPage, this.tabId, this.bookChannel,
          this.autoStartDownload, this.downloadStatisticPage, this.downloadStatisticPagepath,
          this.zoneStatisticsInfo,this.astrictTeenagers);
    }

    /**
     * Static shortcut with the same result as new ResourceActivityParameterBuilder().
     */
    public static ResourceActivityParameterBuilder create() {
      return new ResourceActivityParameterBuilder();
    }
  }
}
