/*
 * Returns false and calls onIgnored for games marked share whose shareurl is an HTTP URL and whose
 * appid has not reached the share limit. Once the limit is reached, or without a valid URL, the
 * request continues.
 */
package com.welvavan.resource.filter2;

import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ShareHelper;

public class ShareUrlFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        boolean isContinue = true;
        if (request.getGameInfo().share && FormatUtils.isHttpUrl(request.getGameInfo().shareurl)
                && !ShareHelper.isShareLimitReached(String.valueOf(request.getGameInfo().appid))) {
            isContinue = false;
            listener.onIgnored(request.getGameInfo());
        }
        return isContinue;
    }
}
