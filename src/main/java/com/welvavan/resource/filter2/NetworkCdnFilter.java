/*
 * Only acts when the request asks for a wifi check and the device is off wifi. A game whose
 * cdnUrls3 are not free CDN, and which is a package game outside browser mode, is then offered to
 * SmartDownloadHandler. If the handler takes it, the filter returns false and no order is built
 * now.
 */
package com.welvavan.resource.filter2;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.AppPreferences;

public class NetworkCdnFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        boolean isContinue = true;
        if (request.isCheckWifi()) {
            GameInfo info = request.getGameInfo();
            if (!NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext()) && !GameInfo
                    .isFreeCdnDownload(info.cdnUrls3)) {
                if (GameResourceUtils.isPackageGame(info) && !AppPreferences.getInstance().isBrowser()) {
                    // When addGame returns false the request goes on and downloads over the
                    // current network.
                    if (SmartDownloadHandler.getInstance().addGame(info, true)) {
                        isContinue = false;
                    }
                }
            }
        }
        return isContinue;
    }

}
