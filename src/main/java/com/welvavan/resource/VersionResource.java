/*
 * Pairs a version with its stored database info and a download listener, assembled directly or via
 * Builder.
 */
package com.welvavan.resource;

import com.welvavan.version.VersionDbInfo;
import com.welvavan.version.VersionDbManager;
import com.welvavan.version.VersionInfo;
import com.welvavan.resource.filter3.NoOpVersionListener;
import com.welvavan.resource.filter3.VersionDownloadListener;

public class VersionResource {
    private final VersionInfo versionInfo;
    private final VersionDbInfo versionDbInfo;
    private final VersionDownloadListener listener;

    public VersionResource(VersionInfo versionInfo, VersionDownloadListener listener) {
        this.versionInfo = versionInfo;
        // queryDbInfo runs once in the constructor, so versionDbInfo reflects the database at
        // construction time and is never refreshed afterwards.
        this.versionDbInfo = VersionDbManager.getInstance().queryDbInfo(versionInfo);
        // Putting NoOpVersionListener in place of null lets callers of getListener invoke it
        // without a null check.
        this.listener = listener == null ? new NoOpVersionListener() : listener;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public VersionDbInfo getVersionDbInfo() {
        return versionDbInfo;
    }

    public VersionDownloadListener getListener() {
        return listener;
    }

    /**
     * Each setter returns the same Builder, so calls chain before build; a setter called twice
     * keeps only the last value.
     */
    public static class Builder {
        private VersionInfo versionInfo;
        private VersionDownloadListener listener;

        public Builder setVersionInfo(VersionInfo versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setListener(VersionDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build passes whatever was set, including null for unset fields; the constructor then
         * replaces a null listener and queries with the possibly null versionInfo.
         */
        public VersionResource build() {
            return new VersionResource(versionInfo, listener);
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }
}
