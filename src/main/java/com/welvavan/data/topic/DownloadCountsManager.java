/*
 * Keeps one shared count of pending resource downloads plus available app upgrades, along with the
 * upgrade record lists behind that count. The private constructor subscribes four callback
 * handlers to EventNotifyCenter, so the first getInstance call starts the listening. Upgrade data
 * moves through a chain of messages: 771 stores fetched upgrade info through AsyncTaskCenter and
 * then posts 772, which reloads the memory cache from the database and posts 773, which rebuilds
 * the upgrade lists. Download, order and connectivity events trigger a recount directly. Every
 * recount ends by posting message 774 on TopicEvents, so listeners can then read the getters.
 */
package com.welvavan.data.topic;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.OrderController;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.db.UpgradeInfoMemCache;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.login.FeatureSwitch;
import com.welvavan.logger.Logger;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadCountsManager {

    /**
     * Not-ignored upgrade records with one entry per package. It is null until
     * reloadUpgradeRecords first runs, and each later run replaces it with a new list rather than
     * changing the old one.
     */
    private List<UpgradeDbInfo> upgradeList;
    private List<UpgradeDbInfo> ignoredUpgradeList;
    /**
     * Installed packages as last read by refreshApkPackages, which sets it only when the game
     * feature switch is on. reloadUpgradeRecords iterates it, so it must be set before message 773
     * arrives.
     */
    private List<AndroidApkPackage.ApkPackageInfo> apkPackages;
    private String TAG = "DownloadCountsManager";
    /**
     * Every kept upgrade record grouped by package name, from both the ignored and the not-ignored
     * sources. The same map object is cleared and refilled on each reload, so a caller holding it
     * sees the new contents.
     */
    private Map<String,List<UpgradeDbInfo>> packageRecords = new HashMap<>();

    /**
     * Pending download tasks plus the size of upgradeList, recomputed from zero by every
     * updateDownloadCount call.
     */
    private int downloadCount = 0;
    private static DownloadCountsManager instance = null;

    /**
     * Registers all four handlers for the life of the singleton; only unregisterHandlers removes
     * them.
     */
    private DownloadCountsManager() {
        EventNotifyCenter.add(TopicEvents.class, upgradeHandler);
        EventNotifyCenter.add(DbTypeCodes.class, downloadHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheHandler);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and register the handlers
     * only once.
     */
    public synchronized static DownloadCountsManager getInstance() {
        if (instance == null) {
            instance = new DownloadCountsManager();
        }
        return instance;
    }

    /**
     * Does nothing unless FeatureSwitch.isOpenGame() is true. Otherwise it replaces apkPackages
     * and asks GameResourceRequester for resources matching the new list, passing the flag through
     * to the package lookup.
     */
    public void refreshApkPackages(boolean isReceiveCachePackageList) {
        if (FeatureSwitch.isOpenGame()) {
            apkPackages = AndroidApkPackage.getInstalledPackages(AppConfig.getInstance().getAppContext(), isReceiveCachePackageList);
            GameResourceRequester.getInstance().queryPackageResources(apkPackages);
        }
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler upgradeHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 771)
        public void onUpgradeInfo(boolean succ, final ResourceInfo info){
            if(!succ||!info.isSucc()){
                return ;
            }

            AsyncTaskCenter.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UpgradeInfoMemCache.getInstance().insertAll(UpgradeDbInfo.getDbInfos(info.gameapps));
                }
            }, new AsyncTaskCenter.Callback() {
                @Override
                public void onCallback() {
                    Logger.v(TAG,"send EVENT_RELOAD_UPGRADE");
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 772);
                }
            }) ;
        }

        @EventNotifyCenter.MessageHandler(message = 772)
        public void onReloadUpgradeInfo () {
            Logger.v(TAG,"enter onReloadUpgradeInfo");
            AsyncTaskCenter.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UpgradeInfoMemCache.getInstance().reloadFromDb();
                }
            }, new AsyncTaskCenter.Callback() {
                @Override
                public void onCallback() {
                    Logger.v(TAG,"send EVENT_LOCAL_UPGRADER_INFO");
                    EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 773);
                }
            }) ;
        }

        @EventNotifyCenter.MessageHandler(message = 773)
        public void onLocalUpgradeInfo() {
            Logger.v(TAG,"enter onLocalUpgradeInfo ");
            reloadUpgradeRecords();
        }

        @EventNotifyCenter.MessageHandler(message = 776)
        public void onAppInstallFinish(final String packName) {
            refreshApkPackages(true);
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 2)
        public void onRecvDownloadInfo(boolean succ, List<ResDbInfo> data, Object context) {
            if (succ) {
                updateDownloadCount();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean succ, long appid, Object context) {
            if (succ) {
                updateDownloadCount();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (order.getOrderType() == Order.OrderType.GAME
                    || order.getOrderType() == Order.OrderType.RING) {
                updateDownloadCount();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 519)
        public void onOrderFinish(@NonNull Order order, @NonNull OrderState orderState) {
            Order.OrderType orderType = order.getOrderType();

            if (orderType == Order.OrderType.GAME || orderType == Order.OrderType.RING) {
                updateDownloadCount();
            }
        }
    };

    private CallbackHandler noopsycheHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isHighSpeed) {
            updateDownloadCount();
        }
    };

    /**
     * Rebuilds upgradeList, ignoredUpgradeList and packageRecords from the memory cache against
     * the installed packages. It deletes from the cache every record that no longer applies, then
     * recounts.
     */
    private void reloadUpgradeRecords(){
        List<UpgradeDbInfo> records = UpgradeInfoMemCache.getInstance().getNotIgnored();
        List<UpgradeDbInfo> recordsIgnore = UpgradeInfoMemCache.getInstance().getIgnored();
        upgradeList = new ArrayList<>();
        ignoredUpgradeList=new ArrayList<>();
        Set<Long>  delInfos = new HashSet<>();
        packageRecords.clear();

        Map<String,Integer> appMap = new HashMap<>();
        // If a package name appears twice, the later version code overwrites the earlier one.
        for(AndroidApkPackage.ApkPackageInfo appInfo:apkPackages){
            appMap.put(appInfo.packageName,appInfo.versioncode);
        }
        for(UpgradeDbInfo info:records){
            // A record survives only if its package is installed at a lower version. For example,
            // installed version 5 keeps a record with version 7 but deletes one with version 5,
            // and a record for an uninstalled package is always deleted.
            Boolean toDel = true;
            if(appMap.containsKey(info.packname)){
                int versioncode = appMap.get(info.packname);
                if(versioncode<info.versionCode){
                    toDel = false;
                }
            }
            if(toDel){
                delInfos.add(info.appid);
            }else{
                // The first surviving record for a package goes into upgradeList; later ones for
                // the same package only join that package's list in packageRecords.
                if(!packageRecords.containsKey(info.packname)){
                    upgradeList.add(info);
                    List<UpgradeDbInfo> relativeList = new ArrayList<>();
                    relativeList.add(info);
                    packageRecords.put(info.packname,relativeList);
                }else{
                    List<UpgradeDbInfo> relativeList = packageRecords.get(info.packname);
                    relativeList.add(info);
                }
            }
        }
        // This loop shares packageRecords with the one above. An ignored record whose package
        // already has a kept not-ignored record is appended there and does not enter
        // ignoredUpgradeList.
        for(UpgradeDbInfo info:recordsIgnore){
            Boolean toDel = true;
            if(appMap.containsKey(info.packname)){
                int versioncode = appMap.get(info.packname);
                if(versioncode<info.versionCode){
                    toDel = false;
                }
            }
            if(toDel){
                delInfos.add(info.appid);
            }else{
                if(!packageRecords.containsKey(info.packname)){
                    ignoredUpgradeList.add(info);
                    List<UpgradeDbInfo> relativeList = new ArrayList<>();
                    relativeList.add(info);
                    packageRecords.put(info.packname,relativeList);
                }else{
                    List<UpgradeDbInfo> relativeList = packageRecords.get(info.packname);
                    relativeList.add(info);
                }
            }
        }
        // Deletes stale records by appid so the next getNotIgnored and getIgnored calls no longer
        // return them.
        if(!StringUtils.isEmpty(delInfos)){
            UpgradeInfoMemCache.getInstance().removeByIds(delInfos);
        }

        // Recounts here so that downloadCount reflects the rebuilt upgradeList.
        updateDownloadCount();
    }

    /**
     * Counts download rows still in progress and adds the current upgrade count, then posts 774.
     * For example, three rows in states SUCCESS, downloading and FILE_DELETE_DOWNLOAD_COMPLETE
     * give 1 task; with 2 upgrades, downloadCount becomes 3.
     */
    private void updateDownloadCount() {
        List<ResDbInfo> downloadDbInfos = DownloadDbHelper.getInstance().queryAll();
        downloadCount = 0;

        Set<Order> taskInfos = new HashSet<>();
        if (downloadDbInfos != null) {
            for (ResDbInfo dbInfo : downloadDbInfos) {
                Order order = OrderFactory.createResOrder(dbInfo);
                ResourceState state = ResourcePool.getInstance().getGameState(ResDbInfo.getInfo(dbInfo));
                // Rows that finished or reached any unzip stage are not pending, and neither are
                // rows that isResourceInvalid rejects.
                if (state.getState() != ResourceState.State.SUCCESS
                        && state.getState() != ResourceState.State.UNZIP_NOT_START
                        && state.getState() != ResourceState.State.UNZIP_START
                        && state.getState() != ResourceState.State.UNZIP_PROGRESSING
                        && state.getState() != ResourceState.State.UNZIP_COMPLETE
                        && state.getState() != ResourceState.State.UNZIP_ERROR && !isResourceInvalid(state, dbInfo)) {
                    taskInfos.add(order);
                }
            }
        }

        downloadCount += StringUtils.getSize(taskInfos);
        downloadCount += StringUtils.getSize(upgradeList);
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 774);
    }

    /**
     * A row is invalid when its state is FILE_DELETE_DOWNLOAD_COMPLETE. It is also invalid when
     * its file state is FILE_DELETE and the package is installed, but not at the row's version
     * code.
     */
    private boolean isResourceInvalid(ResourceState state, ResDbInfo dbInfo) {
        return ((state.getState() == ResourceState.State.FILE_DELETE)
                && AndroidApkPackage.isInstalled(AppConfig.getInstance().getAppContext(), dbInfo.packname)
                && !AndroidApkPackage.isVersionInstalled(AppConfig.getInstance().getAppContext(), dbInfo.packname, dbInfo.versionCode))
                || (state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE);
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    /**
     * Removes the upgrade part from the total; with downloadCount 3 and 2 upgrades, this returns
     * 1.
     */
    public int getTaskCount() {
        return downloadCount - (StringUtils.getSize(upgradeList));
    }

    /**
     * Returns the field itself, which is replaced on every reload, so callers should fetch it
     * again after message 774.
     */
    public List<UpgradeDbInfo> getUpgradeList() {
        return upgradeList;
    }

    public List<UpgradeDbInfo> getIgnoredUpgradeList() {
        return ignoredUpgradeList;
    }

    public Map<String,List<UpgradeDbInfo>> getPackageRecords(){
        return packageRecords;
    }


    /**
     * Detaches all four handlers, after which no event updates the count; the singleton instance
     * itself is kept.
     */
    public void unregisterHandlers() {
        EventNotifyCenter.remove(upgradeHandler);
        EventNotifyCenter.remove(downloadHandler);
        EventNotifyCenter.remove(orderHandler);
        EventNotifyCenter.remove(noopsycheHandler);
    }
}
