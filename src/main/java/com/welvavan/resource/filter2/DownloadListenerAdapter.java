/*
 * Empty implementation of every download callback, so a caller can subclass it and override only
 * the reasons it handles. isAllowed returns true, and every other method does nothing. Because the
 * filters stop the chain themselves, a reason that is not overridden still stops the download,
 * just without any feedback.
 */
package com.welvavan.resource.filter2;

import com.welvavan.data.game.HintVirus;
import com.welvavan.module.GameInfo;
import com.welvavan.module.UpgradeDbInfo;

import java.io.File;
import java.util.List;

public class DownloadListenerAdapter implements DownloadListener2 {

  /**
   * 允许直接加入下载
   */
  @Override
  public boolean isAllowed() {
    // An implementation that does not override this method reports that direct download is
    // allowed.
    return true;
  }

  /**
   * 判定为网络游戏
   */
  @Override
  public void onOnlineBusiness(GameInfo gameInfo) {
  }

  /**
   * 判定为纯视频
   */
  @Override
  public void onMovieNeedsCloud(GameInfo gameInfo) {
  }

  /**
   * Both BrowserLocalUrlFilter and CloudUrlFilter report here; with this empty default, the
   * download stops silently.
   */
  @Override
  public void onInvalidLocalUrl(GameInfo gameInfo) {

  }

  /**
   * CloudUrlFilter stops the chain after this call, so a subclass that ignores it drops the single
   * URL.
   */
  @Override
  public void onSingleUrl(GameInfo gameInfo, String url) {

  }

  @Override
  public void onCloudListEmpty(GameInfo gameInfo) {

  }

  /**
   * 不兼容
   */
  @Override
  public void onIncompatibleSdk(GameInfo gameInfo) {
  }

  /**
   * 不支持离线模式
   */
  @Override
  public void onOfflineNotAllowed() {
  }

  /**
   * 下载需要先登录
   */
  @Override
  public void onAppDownDisabled(GameInfo gameInfo) {
  }

  /**
   * 网络不可用
   */
  @Override
  public void onNetworkUnavailable(GameInfo gameInfo) {

  }

  @Override
  public void onIgnored(GameInfo gameInfo) {

  }

  @Override
  public void onRelatedUpgrades(GameInfo gameInfo, List<UpgradeDbInfo> upgradeInfoList) {

  }

  @Override
  public void onInstallPermissionMissing(GameInfo gameInfo) {

  }

  @Override
  public void onStorageUnavailable(GameInfo gameInfo) {

  }

  @Override
  public void onSpaceInsufficient(GameInfo gameInfo, long needSize, long availableSize) {

  }

  @Override
  public void onLocalUrlReady(GameInfo gameInfo, String filePath) {
  }

  @Override
  public void onFileReady(GameInfo gameInfo, File gameFile) {

  }

  /**
   * 检测到病毒
   */
  @Override
  public void onVirusDetected(GameInfo gameInfo, HintVirus findVirus) {
  }

  @Override
  public void onObbDirNoAccess(GameInfo gameInfo) {
  }

  @Override
  public void onDataDirNoAccess(GameInfo gameInfo) {
  }

  @Override
  public void onObbFileNotWritable(GameInfo gameInfo) {
  }
}
