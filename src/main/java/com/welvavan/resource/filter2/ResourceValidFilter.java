/*
 * Lets the request continue only when the game has at least one download source. That means a
 * local URL (hasNoLocalUrl is false), a non-empty dataDownUrl, or non-empty CDN backups. When all
 * three are missing it logs the title, calls onInvalidLocalUrl on the listener and returns false.
 */
package com.welvavan.resource.filter2;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class ResourceValidFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    private static final String TAG = "ResourceValidFilter";

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        // Starts as false, so only the branch that finds a source returns true.
        boolean isContinue = false;
        GameInfo info = request.getGameInfo();
        if (!GameResourceUtils.hasNoLocalUrl(info) || !StringUtils.isEmpty(info.dataDownUrl)
                || !GameInfo.isCdnBackupsEmpty(info)) {
            isContinue = true;
        } else {
            Logger.d(TAG, "Resource is invalid, gameName is %s", info.getAppTitle());
            listener.onInvalidLocalUrl(info);
        }
        return isContinue;
    }
}
