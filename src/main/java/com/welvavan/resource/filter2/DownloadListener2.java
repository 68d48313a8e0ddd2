/*
 * Reasons a download can be held back, reported by the download filters through this listener.
 * Each filter here that returns false first calls one of these methods, usually passing the
 * GameInfo of the request, so the caller learns why the chain stopped. Some callbacks also carry
 * the data needed to act: onSingleUrl and onLocalUrlReady pass a URL or path, onRelatedUpgrades
 * passes the upgrade list, and onSpaceInsufficient passes the needed and available sizes.
 * onOfflineNotAllowed takes no GameInfo. DownloadListenerAdapter supplies empty defaults.
 */
package com.welvavan.resource.filter2;

import com.welvavan.data.game.HintVirus;
import com.welvavan.module.GameInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.resource.filter.Listener;

import java.io.File;
import java.util.List;

public interface DownloadListener2 extends Listener {

  /**
   * 允许直接加入下载
   */
  boolean isAllowed();

  /**
   * 判定为网络游戏
   */
  void onOnlineBusiness(GameInfo gameInfo);

  /**
   * 判定为纯视频
   */
  void onMovieNeedsCloud(GameInfo gameInfo);

  /**
   * 判定为无效下载
   */
  void onInvalidLocalUrl(GameInfo gameInfo);

  /**
   * url 只有一个
   */
  void onSingleUrl(GameInfo gameInfo, String url);

  /**
   * 已下载资源列表为空
   */
  void onCloudListEmpty(GameInfo gameInfo);

  /**
   * 不兼容
   */
  void onIncompatibleSdk(GameInfo gameInfo);

  /**
   * 不支持离线模式
   */
  void onOfflineNotAllowed();

  /**
   * 下载需要先登录
   */
  void onAppDownDisabled(GameInfo gameInfo);

  /**
   * 网络不可用
   */
  void onNetworkUnavailable(GameInfo gameInfo);

  /**
   * 忽略下载
   */
  void onIgnored(GameInfo gameInfo);

  /**
   * 有多个关联的升级包
   */
  void onRelatedUpgrades(GameInfo gameInfo, List<UpgradeDbInfo> upgradeInfoList);

  /**
   * 安装权限不足
   */
  void onInstallPermissionMissing(GameInfo gameInfo);

  /**
   * 存储不可用
   */
  void onStorageUnavailable(GameInfo gameInfo);

  /**
   * 空间不足
   */
  void onSpaceInsufficient(GameInfo gameInfo, long needSize, long availableSize);

  /**
   * 本地下载地址已经存在
   */
  void onLocalUrlReady(GameInfo gameInfo, String filePath);

  /**
   * 检测到病毒
   */
  void onVirusDetected(GameInfo gameInfo, HintVirus findVirus);

  /**
   * 游戏包已经存在
   */
  void onFileReady(GameInfo gameInfo, File gameFile);

  /**
   * Android/obb目录权限不足
   */
  void onObbDirNoAccess(GameInfo gameInfo);

  /**
   * Android/data目录权限不足
   */
  void onDataDirNoAccess(GameInfo gameInfo);

  /**
   * obb目录不可写
   */
  void onObbFileNotWritable(GameInfo gameInfo);
}
