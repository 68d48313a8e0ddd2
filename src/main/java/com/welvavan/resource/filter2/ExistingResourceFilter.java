/*
 * Ends the request when the resource pool already reports the game in the SUCCESS state. It hands
 * the finished file to the listener through onFileReady instead of downloading again.
 */
package com.welvavan.resource.filter2;

import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter.Filter;

public class ExistingResourceFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        GameInfo info = request.getGameInfo();
        ResourceState state = ResourcePool.getInstance().getGameState(info);
        boolean isContinue = true;
        // Any other state returns true and lets later filters run.
        if (state.getState() == ResourceState.State.SUCCESS) {
            listener.onFileReady(info, state.getFile());
            isContinue = false;
        }
        return isContinue;
    }
}
