/*
 * Looks up the version's state in the shared ResourcePool; when it is SUCCESS the stored file goes
 * to the listener and false is returned, while every other state lets the request through.
 */
package com.welvavan.resource.filter3;

import com.welvavan.resource.PendingOrderHolder;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter.Filter;
import com.welvavan.version.VersionInfo;

/**
 * 资源文件已就绪时直接回调，不再继续下载
 */
public class ResourceStateFilter implements Filter<VersionResource, PendingOrderHolder, VersionDownloadListener> {
    @Override
    public boolean accept(VersionResource request, PendingOrderHolder response, VersionDownloadListener listener) {
        VersionInfo version = request.getVersionInfo();
        ResourceState state = ResourcePool.getInstance().getVersionState(version);
        // The returned state is dereferenced directly, so the pool has to return one for every
        // version it is asked about.
        if (state.getState() == ResourceState.State.SUCCESS) {
            listener.onFileReady(version, state.getFile());
            return false;
        }
        return true;
    }
}
