/*
 * Process-wide entry point that starts and cancels downloads for Orders; init must run with a
 * StreamConfig before getInstance. The constructor builds the shared byte pool, hands it to the
 * source factory and wraps the config executor in a ThreadHandoffQueue. startDownload selects a
 * channel chain for the order and wraps it in a data source that starts producing at once. It
 * records the pair in pendingSources, and context callbacks remove the pair on success, failure or
 * cancel. cancel closes or deletes running downloads; for an order that is not running, it clears
 * stored records and files.
 */
package com.welvavan.controller.stream.manager;

import android.util.Pair;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.BaseOrderChannel;
import com.welvavan.controller.stream.channel.Channel;
import com.welvavan.controller.stream.channel.OrderChannelContext;
import com.welvavan.controller.stream.channel.ThreadHandoffQueue;
import com.welvavan.controller.stream.channel.UniqueIdGenerator;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.cipher.TransferFactoryApi;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.source.ChannelDataSource;
import com.welvavan.controller.stream.source.StreamDataSource;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.utils.ByteArrayPool;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamManager {
    private static final String TAG = "Stream";

    private ThreadHandoffQueue channelExecutor;
    private ChannelChainSelector dispatcher;
    private ChannelFactory dataSourceFactory;
    // 包含所有的data source
    private List<Pair<Order, StreamDataSource<File>>> pendingSources
        = new CopyOnWriteArrayList<>();
    /**
     * Shared by every OrderChannelContext this manager creates, so all contexts draw ids from one
     * generator.
     */
    private final UniqueIdGenerator channelRegistry = new UniqueIdGenerator();
    private DownloadRecorder recordStore;

    private ByteArrayPool pool;
    private TransferFactoryApi sourceFactory;

    private int notificationIcon;
    private String intentClass;

    private final StreamConfig config;

    private static StreamManager instance;

    /**
     * A null config, record store, source factory or intent class fails construction, so a config
     * built without setNotification cannot initialise the manager.
     */
    private StreamManager(StreamConfig config) {
        this.config = Preconditions.checkNotNull(config);
        channelExecutor = new ThreadHandoffQueue(config.getExecutor());
        pool = config.getPoolFactory().createPool(config.getPoolSize());
        recordStore = Preconditions.checkNotNull(config.getRecordStore());
        sourceFactory = Preconditions.checkNotNull(config.getSourceFactory());
        sourceFactory.setBytePool(pool);
        notificationIcon = config.getNotificationIcon();
        intentClass = Preconditions.checkNotNull(config.getIntentClass());
    }

    /**
     * Each call replaces the previous instance without shutting anything down.
     */
    public static void init(StreamConfig config) {
        instance = new StreamManager(Preconditions.checkNotNull(config));
    }

    public static StreamManager getInstance() {
        return Preconditions.checkNotNull(instance);
    }

    public ChannelChainSelector getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new ChannelChainSelector(getDataSourceFactory(), channelExecutor);
        }
        return dispatcher;
    }

    /**
     * The dispatcher and this factory are built on first request; the factory runs on
     * ExecutorsProvider's executor, while the config executor backs only the handoff queue.
     */
    public ChannelFactory getDataSourceFactory() {
        if (dataSourceFactory == null) {
            dataSourceFactory = new ChannelFactory(ExecutorsProvider.getExecutor(),
                config.getDownloader(), recordStore);
        }
        return dataSourceFactory;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public String getIntentClass() {
        return intentClass;
    }

    public boolean isRunning(Order order) {
        for (Pair<Order, StreamDataSource<File>> pair : pendingSources) {
            // Matches by equals, whereas removeOrder matches by identity.
            if (pair.first.equals(order))
                return true;
        }
        return false;
    }

    /**
     * The data source's constructor has already started production before the pair is added to
     * pendingSources.
     */
    public DataSource<File> startDownload(Order order) {
        Channel<File, OrderChannelContext> channel = getDispatcher().selectChain(order);
        final OrderChannelContext context = new OrderChannelContext(order, channelRegistry, sourceFactory);
        // Any terminal outcome drops this order's entries, so isRunning stops reporting it.
        context.addCallback(new BaseOrderChannel(order) {
            @Override
            public void onSuccess(String value) {
                removeOrder(order);
            }

            @Override
            public void onFailure(Throwable throwable) {
                removeOrder(order);
            }

            @Override
            public void onCancel() {
                removeOrder(order);
            }
        });
        StreamDataSource<File> dataSource = ChannelDataSource.create(channel, context);

        Pair<Order, StreamDataSource<File>> pair = new Pair<>(order, dataSource);
        pendingSources.add(pair);
        return dataSource;
    }

    /**
     * Returns true if a running download matched, or, when deleting, if at least one stored record
     * was removed. A non-running order with two links, only one of which has a record, returns
     * true. A non-running order with delete false returns false without touching the store.
     */
    public boolean cancel(Order order, boolean delete) {
        boolean found = false;
        // Iterates a copy-on-write snapshot, so callbacks that remove entries during close or
        // delete do not disturb the loop.
        for (Pair<Order, StreamDataSource<File>> pair : pendingSources) {
            if (pair.first.equals(order)) {
                if (delete) {
                    // Per StreamDataSource, delete cancels the channel context with true and close
                    // with false.
                    pair.second.delete();
                } else {
                    pair.second.close();
                }
                found = true;
            }
        }
        if (!found && delete) {
            for (Link link : order.getLinks()) {
                DownloadRecord record = null;
                try {
                    record = recordStore.deleteRecordByUrl(link.getUrl());
                } catch (DbUpdateException ex) {
                    Logger.error(TAG, "delete order that is not running but db update failed", ex);
                }
                if (record != null) {
                    boolean result = FileUtils.deleteFile(new File(record.dir, record.name));
                    found = true;
                    Logger.info(TAG, "delete order that is not running, delete file " + result);
                }
            }
        }
        return found;
    }

    /**
     * Collects matches first and removes them in one removeAll call; only pairs holding the same
     * Order instance are removed.
     */
    private void removeOrder(final Order order) {
        Iterator<Pair<Order, StreamDataSource<File>>> iterator = pendingSources.iterator();
        List<Pair<Order, StreamDataSource<File>>> toRemove = new ArrayList<>();
        while (iterator.hasNext()) {
            Pair<Order, StreamDataSource<File>> pair = iterator.next();
            if (pair.first == order) {
                toRemove.add(pair);
            }
        }
        pendingSources.removeAll(toRemove);
    }
}
