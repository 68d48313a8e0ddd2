/*
 * Immutable settings for the stream subsystem, built through the nested Builder and read by
 * StreamManager when it is initialised. The constructor turns the builder's thread count into a
 * fixed thread pool. It multiplies that count by the per-thread size to get the byte pool size. It
 * uses DefaultPoolFactory when no pool factory was set. Other references are copied as given,
 * without checks here. StreamManager later rejects a null record store, source factory or intent
 * class, so setNotification must be called before build.
 */
package com.welvavan.controller.stream.manager;

import com.welvavan.controller.stream.cipher.TransferFactoryApi;
import com.welvavan.controller.stream.download.DownloadController;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.factory.DefaultPoolFactory;
import com.welvavan.controller.stream.factory.PoolFactory;
import com.welvavan.framework.base.utils.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StreamConfig {
    private final Executor executor;
    private final PoolFactory poolFactory;
    private final DownloadController downloader;
    private final DownloadRecorder recordStore;
    private final TransferFactoryApi sourceFactory;
    private final int mPoolSize;
    private final int notificationIcon;
    private final String intentClass;

    public StreamConfig(Builder builder) {
        // newFixedThreadPool throws IllegalArgumentException when the count is zero or less, and
        // threadCount stays 0 unless setThreadCount was called.
        executor = Executors.newFixedThreadPool(builder.threadCount, new NamedThreadFactory(10));
        // Total pool size across all threads, e.g. 4 threads with a per-thread size of 64 give
        // 256; the product is plain int arithmetic.
        mPoolSize = builder.perThreadSize * builder.threadCount;
        poolFactory = builder.poolFactory == null ? new DefaultPoolFactory() : builder.poolFactory;
        downloader = builder.downloader;
        recordStore = builder.recordStore;
        sourceFactory = builder.sourceFactory;
        notificationIcon = builder.notificationIcon;
        intentClass = builder.intentClass;
    }

    public Executor getExecutor() {
        return executor;
    }

    public PoolFactory getPoolFactory() {
        return poolFactory;
    }

    public int getPoolSize() {
        return mPoolSize;
    }

    public DownloadController getDownloader() {
        return downloader;
    }

    public DownloadRecorder getRecordStore() {
        return recordStore;
    }

    public TransferFactoryApi getSourceFactory() {
        return sourceFactory;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public String getIntentClass() {
        return intentClass;
    }

    /**
     * Mutable collector for StreamConfig values, obtained only through newBuilder because the
     * constructor is private; each setter returns this for chaining.
     */
    public static class Builder {
        private int threadCount;
        private int perThreadSize;
        private PoolFactory poolFactory;
        private DownloadController downloader;
        private DownloadRecorder recordStore;
        private TransferFactoryApi sourceFactory;
        private int notificationIcon;
        private String intentClass;

        private Builder() {
        }

        public Builder setThreadCount(int count) {
            threadCount = count;
            return this;
        }

        public Builder setPerThreadSize(int size) {
            perThreadSize = size;
            return this;
        }

        public Builder setPoolFactory(PoolFactory factory) {
            poolFactory = factory;
            return this;
        }

        public Builder setDownloader(DownloadController downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setRecordStore(DownloadRecorder recorder) {
            this.recordStore = recorder;
            return this;
        }

        public Builder setSourceFactory(TransferFactoryApi factory) {
            this.sourceFactory = factory;
            return this;
        }

        /**
         * Both values are validated through Preconditions before either is stored, so a rejected
         * call leaves the builder's earlier notification settings unchanged.
         */
        public Builder setNotification(int iconRef, String intent) {
            Preconditions.checkArgument(iconRef > 0);
            Preconditions.checkNotNull(intent);
            notificationIcon = iconRef;
            intentClass = intent;
            return this;
        }

        public StreamConfig build() {
            return new StreamConfig(this);
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }
}
