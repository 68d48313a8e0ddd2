/*
 * Runs game, ringtone and version downloads through one shared pool and reacts to install and
 * unpack events posted by OrderController. Each typed download passes its request through its own
 * filter chain, which may or may not fill a holder with an Order. When an Order is produced,
 * StreamManager starts it and a DataSubscriber handles success, failure, cancellation and progress
 * on the callback executor. The game path also records signatures and install records, may install
 * the package, and feeds per-link byte counts to the tracker chain. Status lookups go to
 * ResourceStateSupplier, and events go to the UI thread through EventNotifyCenter.
 */
package com.welvavan.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.LinkSpeedTracker;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.login.GameDataMigrateManager;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.resource.filter2.DownloadListenerAdapter;
import com.welvavan.resource.filter2.FilterChain;
import com.welvavan.resource.filter3.NoOpVersionListener;
import com.welvavan.resource.filter3.VersionDownloadListener;
import com.welvavan.resource.filter3.VersionDownloadPipeline;
import com.welvavan.resource.ring.NoopRingListener;
import com.welvavan.resource.ring.RingFilterChain;
import com.welvavan.resource.ring.RingListener;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.version.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 资源管理中心
 * <p>
 * 核心就是一个下载池, 围绕着资源订单的各种操作.
 * <p>
 * 所有与资源: App、Version、Ring相关的操作, 都在这其中进行.
 */
public class ResourcePool
{
    private static final String TAG = "ResourcePool";

    /**
     * Created eagerly when the class loads, so the event handler is registered once for the whole
     * process.
     */
    private static final ResourcePool instance = new ResourcePool();

    /**
     * Tracker group that gets order start and stop calls and the merged per-link traffic. It holds
     * only QualityTracker.
     */
    private OrderCallback chain;
    /**
     * Used only by the game download failure path, which calls its onOrderStart after the main
     * chain has run.
     */
    private OrderCallback fallbackHandler;

    private ResourcePool()
    {
		// Java assigns instance field initializers before the constructor body runs, so
		// eventHandler is already built when it is registered here.
		EventNotifyCenter.add(OrderController.class, eventHandler);
        
        this.fallbackHandler = new ResourceTracker();

        TrackerGroup chain = new TrackerGroup();
        chain.addTracker(QualityTracker.getInstance());
        this.chain = chain;
    }

    public static ResourcePool getInstance()
    {
        return instance;
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler eventHandler = new CallbackHandler()
    {
		@EventNotifyCenter.MessageHandler(message = 272)
        public void onInstallApkComplete(ResDbInfo resDbInfo)
        {
			// Pending game-data migrations are finished first and then cleared, so one install
			// triggers the migration only once.
			if (GameDataMigrateManager.isPending(resDbInfo.packname))
			{
				GameDataMigrateManager.getInstance().onAppInstalled(resDbInfo.packname);
				GameDataMigrateManager.removePending(resDbInfo.packname);
				ToastUtil.showShortToast("请点击\"完成\"返回");
			}
			
            // The state is resolved from the installed record to find the downloaded package file.
            // Deletion needs three things: the file is non-null, it still exists on disk, and the
            // user preference allows deleting packages.
            ResourceState state = getGameState(ResDbInfo.getInfo(resDbInfo));
            File file = state.getFile();
            boolean deleteApk = AppPreferences.getInstance().isDeleteApk();
            if ((file != null) && (file.exists()) && deleteApk)
            {
                FileUtils.deleteFile(file);
                Logger.i(TAG, "delete installed apk file successfully");
                ActivityLauncher.showColoredMessage(String.format("%s安装包已删除", resDbInfo.apptitle),
                    AppConfig.getInstance().getAppContext().getResources().getColor(R.color.white));
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 273)
        public void onHpkUnzipError(String url, Throwable e)
        {
            Logger.e(TAG, "onHpkUnzipError url = " + url);
            // Only a disk-space failure shows a notice to the user, with the required size
            // formatted for display. Any other throwable is only logged.
            if (e instanceof NoAvailableDiskSpaceException)
            {
                long size = ((NoAvailableDiskSpaceException)e).getSize();
                ActivityLauncher.showNotice(AppConfig.getInstance().getAppContext(),
                    "解压失败，空间不够啦！需要" + FormatUtils.formatFileSize(size));
            }
        }

		@EventNotifyCenter.MessageHandler(message = 275)
		public void onFileChecksumConsistent(String fileName, String url) {
			Logger.e(TAG, "onFileChecksumConsistent fileName = " + fileName + ", url = " + url);
			StatisticsManager.getInstance().reportChecksumConsistent(fileName, url);
		}
    };

    ////////////////////////////////////////////////////////////////////////////////
    /// 下载相关接口

    public <T extends DownloadListener2> void download(DownloadTaskParams request)
    {
        // Same as the two-argument form with no listener. The filter chain then gets a
        // DownloadListenerAdapter instead.
        download(request, null);
    }

    /**
     * @param listener 若想监听下载状态, 可自行传入.
     */
    public <T extends DownloadListener2> void download(DownloadTaskParams request, @Nullable T listener)
    {
        // The filter chain decides whether this request becomes an Order. If it sets nothing in
        // the holder, no download starts and only a warning is logged, for example when the game
        // is paused or not started.
        FilterChain filter = new FilterChain();
        OrderHolder response = new OrderHolder();
        filter
            .accept(request, response, listener == null ? new DownloadListenerAdapter() : listener);

        if (response.isOrderSet())
        {
            final Order order = response.getOrder();
            // Observers are told about the new order before StreamManager starts it.
            EventNotifyCenter.notifyEventUiThread(OrderController.class, 513, order);

            DataSource<File> dataSource = StreamManager.getInstance().startDownload(order);
            dataSource.subscribe(new DataSubscriber<File>()
            {
                @Override
                public void onNewResult(DataSource<File> source)
                {
                    // Every terminal callback reads the state before closing the source. Success
                    // and failure use getState, while cancellation uses getCancelledState.
                    OrderState orderState = OrderStateManager.getInstance().getState(order);

                    // The result file is used before source.close() releases the data source.
                    recordDownloadedApk(order, request, source.getResult());
                    chain.onOrderStop(order, orderState);
                    chain.onOrderStart(order, orderState);
                    // Terminal callbacks pass true so the traffic is always flushed to the chain.
                    // Progress updates pass false and leave that choice to the trackers.
                    reportTraffic(true);
                    Logger.i(TAG, "game download success, orderState = " + orderState);

                    source.close();
                    EventNotifyCenter.notifyEventUiThread(OrderController.class,
                        519, order, orderState);
                }

                @Override
                public void onFailure(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);

                    chain.onOrderStop(order, orderState);
                    chain.onOrderStart(order, orderState);
                    // Only failures also reach the fallback handler.
                    fallbackHandler.onOrderStart(order, orderState);
                    reportTraffic(true);
                    Logger.e(TAG, "game download failed, orderState = " + orderState);

                    source.close();
                }

                @Override
                public void onCancellation(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);

                    chain.onOrderStop(order, orderState);
                    chain.onOrderStart(order, orderState);
                    reportTraffic(true);
                    Logger.w(TAG, "game download cancel, orderState = " + orderState);

                    source.close();
                }

                @Override
                public void onProgressUpdate(DataSource<File> source)
                {
                    reportTraffic(false);
                }
            }, ExecutorsProvider.getCallbackExecutor());
        }
        else
        {
            Logger.w(TAG, "game not begin or pause download");
        }
    }

    private void recordDownloadedApk(Order order, DownloadTaskParams request, File downloadFile)
    {
        // Only these four package file types update the signature and install record. Any other
        // file type finishes without touching the database.
        if ((order.getFileType() == FileType.APK_OR_RPK)
                || (order.getFileType() == FileType.HPK)
                || (order.getFileType() == FileType.ZIP)
                || (order.getFileType() == FileType.XAPK_OR_APKS))
        {
            // When the download was started from the lock screen, this flag is true and the
            // install step is skipped.
            boolean isAutoInstall = request.isLockScreenDownload();
            DownloadDbHelper.getInstance().updateSignature(request.getGameInfo().appid, order.getSignature());
            // The install record is matched by the last link's URL, but the event below carries
            // the initial link's URL.
            updateInstallRecord(order.getLastLink().getUrl(), downloadFile.getAbsolutePath(),
                    order.getSignature(), isAutoInstall, request.getGameInfo());
            EventNotifyCenter.notifyEventUiThread(OrderController.class,
                768, order.getInitialLink().getUrl());
        }
    }

    public <T extends RingListener> void downloadRing(final String tag, final RingResource request,
                                                      @Nullable T draughtListener)
    {
        RingFilterChain filter = new RingFilterChain();
        OrderHolder2 response = new OrderHolder2();
        // Ringtone requests use their own filter chain and holder type. A null listener becomes a
        // NoopRingListener.
        filter.accept(request, response, draughtListener == null ? new NoopRingListener() : draughtListener);

        if (response.isOrderSet())
        {
            final Order order = response.getOrder();
            DataSource<File> dataSource = StreamManager.getInstance().startDownload(order);
            dataSource.subscribe(new DataSubscriber<File>()
            {
                @Override
                public void onNewResult(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    // Success and failure post the same event, told apart by the leading boolean,
                    // together with the tag, the ring info and the result file. Cancellation posts
                    // no event.
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4359,
                            true, tag, request.getRingInfo(), source.getResult());
                    Logger.i(TAG, "ring download success, orderState = " + orderState);
                    source.close();
                }

                @Override
                public void onFailure(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4359,
                            false, tag, request.getRingInfo(), source.getResult());
                    Logger.e(TAG, "ring download failed, orderState = " + orderState);
                    source.close();
                }

                @Override
                public void onCancellation(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                    Logger.w(TAG, "ring download cancel, orderState = " + orderState);
                    source.close();
                }

                @Override
                public void onProgressUpdate(DataSource<File> source)
                {

                }
            }, ExecutorsProvider.getCallbackExecutor());
        }
        else
        {
            Logger.w(TAG, "ring not begin or pause download");
        }
    }

    public <T extends VersionDownloadListener> void downloadVersion(VersionResource request)
    {
        // Default callback for version downloads: it installs the finished file through
        // AppInstallHelper. No version listener is passed, so the pipeline gets a
        // NoOpVersionListener.
        downloadVersion(request, new ApkPathCallback()
        {
            @Override
            public void onPathReady(Order order, String path)
            {
                OrderState orderState = OrderStateManager.getInstance().getState(order);
				AppInstallHelper.getInstance().installApk(AppConfig.getInstance().getAppContext(), path);
                Logger.i(TAG, "version download success, orderState = " + orderState);
            }
        }, null);
    }

    public <T extends VersionDownloadListener> void downloadVersion(VersionResource request, final ApkPathCallback listener, T draughtListener)
    {
        VersionDownloadPipeline filter = new VersionDownloadPipeline();
        PendingOrderHolder response = new PendingOrderHolder();
        filter.accept(request, response, draughtListener == null ? new NoOpVersionListener() : draughtListener);

        if (response.isOrderSet())
        {
            final Order order = response.getOrder();
            DataSource<File> dataSource = StreamManager.getInstance().startDownload(order);
            dataSource.subscribe(new DataSubscriber<File>()
            {
                @Override
                public void onNewResult(DataSource<File> source)
                {
                    File file = source.getResult();
                    // A null result file skips the callback, so nothing is installed. The source
                    // is still closed.
                    if (file != null)
                        listener.onPathReady(order, file.getAbsolutePath());
                    source.close();
                }

                @Override
                public void onFailure(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    Logger.e(TAG, "version download failed, orderState = " + orderState);
                    source.close();
                }

                @Override
                public void onCancellation(DataSource<File> source)
                {
                    OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                    Logger.w(TAG, "version download cancel, orderState = " + orderState);
                    source.close();
                }

                @Override
                public void onProgressUpdate(DataSource<File> source)
                {
                    // Each progress tick posts the initial link URL so the UI can refresh that
                    // entry.
                    EventNotifyCenter.notifyEventUiThread(OrderController.class, 514,
                            order.getInitialLink().getUrl());
                }
            }, ExecutorsProvider.getCallbackExecutor());
        }
        else
        {
            Logger.w(TAG, "version not begin or pause download");
        }
    }

    public void downloadOrder(final Order order)
    {
        // Starts an existing Order directly, with no filter chain, tracker calls, traffic report
        // or install handling. The callbacks only log, close the source and report progress.
        DataSource<File> dataSource = StreamManager.getInstance().startDownload(order);
        dataSource.subscribe(new DataSubscriber<File>()
        {
            @Override
            public void onNewResult(DataSource<File> source)
            {
                OrderState orderState = OrderStateManager.getInstance().getState(order);
                Logger.i(TAG, "order download success, orderState = " + orderState);
                source.close();
            }

            @Override
            public void onFailure(DataSource<File> source)
            {
                OrderState orderState = OrderStateManager.getInstance().getState(order);
                Logger.e(TAG, "order download failed, orderState = " + orderState);
                source.close();
            }

            @Override
            public void onCancellation(DataSource<File> source)
            {
                OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                Logger.w(TAG, "order cancel, orderState = " + orderState);
                source.close();
            }

            @Override
            public void onProgressUpdate(DataSource<File> source)
            {
                EventNotifyCenter.notifyEventUiThread(OrderController.class, 514,
                        order.getInitialLink().getUrl());
            }
        }, ExecutorsProvider.getCallbackExecutor());
    }

    // 汇总各订单新增的字节数并交给追踪链处理
    private void reportTraffic(boolean force)
    {
        // Merges the bytes each order added since the last report into one tracker per Link.
        // Example: two orders both using link L, with 100 and 50 new bytes, give one tracker for L
        // holding 150.
        Set<OrderState> orderStateList = OrderStateManager.getInstance().getAllStates();
        Map<Link, LinkSpeedTracker> allIncreaseBytes = new HashMap<>();
        for (OrderState orderState : orderStateList)
        {
            Map<Link, LinkSpeedTracker> increaseBytes = orderState.getIncreaseBytes();
            for (Link link : increaseBytes.keySet())
            {
                LinkSpeedTracker currentTracker = increaseBytes.get(link);
                // The copy is taken before the reset, so each byte goes into exactly one report
                // and the next report starts from zero.
                LinkSpeedTracker trackerCopy = currentTracker.copy();
                currentTracker.reset();

                LinkSpeedTracker totalTracker = allIncreaseBytes.get(link);
                // The first order seen for a link supplies the stored copy. Later orders only add
                // their total bytes to it.
                if (totalTracker != null)
                {
                    totalTracker.increase(trackerCopy.getTotalBytes());
                }
                else
                {
                    allIncreaseBytes.put(link, trackerCopy);
                }
            }
        }

        // The states are written back after their trackers were reset, so the manager keeps the
        // zeroed counters.
        OrderStateManager.getInstance().updateStates(orderStateList);

        // force is passed through unchanged to the chain. The list holds one tracker per distinct
        // link.
        chain.onOrdersChanged(new ArrayList<>(allIncreaseBytes.values()), force);
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// 订单状态

    /**
     * @see ResourcePool#getGameState
     * @see ResourcePool#getUrlState
     */
    public boolean canDownload(@NonNull Order order)
    {
        // True when ResourceStateSupplier holds a state for this order. For game or URL based
        // lookups, see the linked methods.
        return ResourceStateSupplier.hasState(order);
    }

    @Nullable
    public ResourceState getOrderState(@NonNull Order order)
    {
        // May return null when the order has no known state.
        return ResourceStateSupplier.getOrderState(order);
    }

    @NonNull
    public ResourceState getGameState(@NonNull GameInfo info)
    {
        return ResourceStateSupplier.getGameState(info);
    }

    @NonNull
    public ResourceState getVersionState(@NonNull VersionInfo info)
    {
        return ResourceStateSupplier.getVersionState(info);
    }

    @NonNull
    public ResourceState getRingState(@NonNull RingInfo info)
    {
        return ResourceStateSupplier.getRingState(info);
    }

    @NonNull
    public ResourceState getUrlState(@NonNull String url)
    {
        return ResourceStateSupplier.getStateByUrl(url);
    }

    ///////////////////////////////////////////////////////////////////////////////

    private void updateInstallRecord(String downUrl, String path, String signature, boolean isAutoInstall,
                                     GameInfo gameInfo)
    {
        // Only the first record whose URLs include downUrl is updated. If none match, nothing is
        // written and nothing is installed.
        List<ResDbInfo> list = DownloadDbHelper.getInstance().getAllResDbInfo();
        for (ResDbInfo info : list)
        {
            if (!info.contains(downUrl))
            {
                continue;
            }

            // The matching record is saved with this URL as its downloadingUrl before any install
            // is tried.
            info.downloadingUrl = downUrl;
            DownloadDbHelper.getInstance().updateResDbInfo(info);

            if (!isAutoInstall)
            {
                checkAndInstall(info, path, signature, gameInfo);
            }
            break;
        }
    }

    private void checkAndInstall(ResDbInfo info, String path, String signature, GameInfo gameInfo)
    {
        Context context = AppConfig.getInstance().getAppContext();
        // A package that is not installed goes straight to install. An installed package is
        // checked by signature first and then by version code.
        if (AndroidApkPackage.isPackageInstalled(context, info.packname))
        {
            String installSignature = AndroidApkPackage.getPackageSignature(context, info.packname);
            // An empty installed signature counts as a match. Only a non-empty signature that
            // differs posts the conflict event, and then nothing is installed.
            if (!StringUtils.isEmpty(installSignature) && !(installSignature.equals(signature)))
            {
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                    2048, info);
            }
            else
            {
                int installVersion = AndroidApkPackage.getVersionCode(context, info.packname);
                // Example: installed version 20 against record version 18 posts the event and
                // skips the install. Equal or lower installed versions install the new package.
                if (installVersion > info.versionCode)
                {
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        4639, gameInfo);
                }
                else
                {
                    installApk(path, gameInfo);
                }
            }
        }
        else
        {
            installApk(path, gameInfo);
        }
    }

    private void installApk(String path, GameInfo gameInfo)
    {
        // The file type comes from the game info, not from the order. XAPK or APKS packages are
        // handed off by posting the path as an event, and all other types go to AppInstallHelper
        // directly.
        FileType fileType = OrderFactory.toFileType(OrderFactory.getDownFileType(gameInfo));
        if (fileType == FileType.XAPK_OR_APKS)
        {
            EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                20737, path);
        }
        else
        {
			Context context = AppConfig.getInstance().getAppContext();
			AppInstallHelper.getInstance().installApk(context, path);
        }
    }

    /**
     * Receives the finished order and the absolute path of its file. It is called only when the
     * result file is non-null.
     */
    public interface ApkPathCallback
    {
        void onPathReady(Order order, String path);
    }
}
