/*
 * Runs automatic app upgrades while the screen is off. When the screen turns off with auto-update
 * enabled and Wi-Fi available, or when the connectivity event asks to start smart download while
 * the screen is off, startAutoUpdates filters the cached non-ignored upgrade records.
 * scheduleUpdate then queues each survivor in pendingUpdates and starts its download. On unlock,
 * flushPendingUpdates cancels queued downloads that are still active. screenState and
 * pendingUpdates are shared by the screen receiver and the event callback. getInstance subscribes
 * to network events, but screen events need startListening.
 */
package com.welvavan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.db.UpgradeInfoMemCache;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DraftPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenListenerHandler {
	private static final String TAG = "ScreenListenerHandler";
	
    private static final int STATE_SCREEN_ON = 0;
    private static final int STATE_SCREEN_OFF = 1;
    private static final int STATE_USER_PRESENT = 2;
    /**
     * Stays -1 until the first screen broadcast arrives, so the network callback does nothing
     * before startListening has run and the screen has gone off.
     */
    private int screenState = -1;
    private ScreenReceiver screenReceiver;
    
	private static ScreenListenerHandler instance;
	
	/**
	 * scheduleUpdate adds entries and flushPendingUpdates is the only place they are removed.
	 */
	private  List<UpgradeDbInfo> pendingUpdates = new ArrayList<UpgradeDbInfo>();
	
	/**
	 * Because the callback is registered here, the first getInstance call already subscribes to
	 * connectivity events.
	 */
	private ScreenListenerHandler() {
		EventNotifyCenter.add(NetworkEvents.class,smartDownloadCallback);
	}
	
    public void startListening(Context context) {
        // The receiver must be created before registerListener, which registers this field.
        screenReceiver = new ScreenReceiver();
        registerListener(context);
    }
    
    /**
     * Creates the single instance on first use, which also registers the network callback.
     */
    public static ScreenListenerHandler getInstance() {
    	if (instance == null) {
    		instance = new ScreenListenerHandler();
    	}
    	return instance;
    }
    
    /**
     * register receiver
     */
    private void registerListener(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            	screenState = STATE_SCREEN_ON;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            	screenState = STATE_SCREEN_OFF;
            	// Turning the screen off starts a batch only when the auto-update preference is
            	// set and Wi-Fi is available.
            	boolean isAutoUpdate = AppPreferences.getInstance().isApkAutoUpdate();
            	if (isAutoUpdate && NetworkUtils.isWifiAvailable(context)) {
            		startAutoUpdates();
            	}
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            	screenState = STATE_USER_PRESENT;
            	// Unlocking stops downloads that were started while the screen was off.
            	flushPendingUpdates();
            }
        }

    }

    private CallbackHandler smartDownloadCallback = new CallbackHandler() {
        // EventNotifyCenter dispatches NETWORK_CONNECTIVITY_CHANGED here. The flag alone is not
        // enough: the last screen broadcast must also have been screen off.
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveSmartDownload(boolean isStartSmartDownload) {
        	boolean isAutoUpdate = AppPreferences.getInstance().isApkAutoUpdate();
        	if (isAutoUpdate && isStartSmartDownload 
        			&& screenState == STATE_SCREEN_OFF) {
        		startAutoUpdates();
        	}
        }
    };
    
	private void startAutoUpdates() {
    	// A record is skipped if it is already downloading, if its package is shared, or if its
    	// app id is in the smart download list. Records with an incompatible list are also skipped
    	// when that list names the current SDK.
    	List<UpgradeDbInfo> records = UpgradeInfoMemCache.getInstance().getNotIgnored();
    	if (!StringUtils.isListEmpty(records)) {
    		for (UpgradeDbInfo upgradeInfo : records) {
    			if (!StringUtils.isEmpty(upgradeInfo.incompatible)) {
    				// Matching is exact per token. For example, "28,29" on SDK 29 is skipped, but
    				// "28, 29" is not, because the token is " 29".
    				String[] incompatibilites = upgradeInfo.incompatible.split(",");
    				String currentSDK = String.valueOf(Build.VERSION.SDK_INT);
    				boolean isContains = false;
    				for (int i = 0; i < incompatibilites.length; i++) {
    					if (currentSDK.equals(incompatibilites[i])) {
    						isContains = true;
    						break;
    					}
    				}
    				if (!isContains && !isDownloading(upgradeInfo)
    						&& !hasSharedPackage(upgradeInfo)
    						&& !isInGameList(upgradeInfo.appid)) {
    					this.scheduleUpdate(upgradeInfo);
    				}
    			} else {
    				if (!isDownloading(upgradeInfo) 
    						&& !hasSharedPackage(upgradeInfo)
    						&& !isInGameList(upgradeInfo.appid)) {
    					this.scheduleUpdate(upgradeInfo);
    				}
    			}
    		}
    	}
	}
	
	private void flushPendingUpdates() {
		if (SettingsFlags.isAlwaysSupported()) {
	    	// Each record's order is rebuilt and cancelled only while its state is still active.
	    	// Finished downloads stay, and the list is cleared either way.
	    	for (UpgradeDbInfo upgradeInfo : pendingUpdates) {
	    			GameInfo gameInfo = UpgradeDbInfo.getInfo(upgradeInfo);
	    			Order order = OrderFactory.createGameOrder(gameInfo);
	    			if (null != order && this.isDownloading(upgradeInfo)) {
	    				StreamManager.getInstance().cancel(order,false);
	    			}
	    	}
	    	pendingUpdates.clear();
		}
	}
	
	private void scheduleUpdate(UpgradeDbInfo upgradeDbInfo) {
		pendingUpdates.add(upgradeDbInfo);
		GameInfo gameInfo = UpgradeDbInfo.getInfo(upgradeDbInfo);
		if (SettingsFlags.isAlwaysSupported()) {
			// This builder turns off the multi-upgrade, compatibility, Wi-Fi and virus checks and
			// marks the task as a lock-screen download.
			DownloadTaskParams request = DownloadTaskParams.Builder
					.newBuilder().setGameInfo(gameInfo)
					.setLockScreenDownload(true)
					.setCheckMultiUpgrade(false).setCheckCompatible(false)
					.setCheckWifi(false).setIgnoreAndroidDataAuth(true)
					.setCheckVirus(false).build();
			ResourcePool.getInstance().download(request);
			// A record is written only when a download was actually requested.
			recordAutoUpdate(upgradeDbInfo.appid);
		}
	}
	
	private void recordAutoUpdate(long appId) {
		// The record is a comma-separated list of app ids. For example, "12,34" plus 56 becomes
		// "12,34,56", while 34 leaves it unchanged. A non-numeric token resets the list to this id
		// alone.
		String preRecord = DraftPrefs.getInstance().getString("pre_automatic_update_record", "");
		if (StringUtils.isEmpty(preRecord)) {
			DraftPrefs.getInstance().putString("pre_automatic_update_record", String.valueOf(appId));
		} else {
			String[] itemRecords = preRecord.split(",");
			if (!StringUtils.isArrayEmpty(itemRecords)) {
				boolean isContain = false;
				try {
					for (int i = 0; i < itemRecords.length; i++) {
						if (appId == Long.parseLong(itemRecords[i])) {
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						String newRecord = preRecord + "," + String.valueOf(appId);
						DraftPrefs.getInstance().putString("pre_automatic_update_record", newRecord);
					}
				} catch (NumberFormatException e) {
					Logger.e(TAG, "have a NumberFormatException " + e);
					DraftPrefs.getInstance().putString("pre_automatic_update_record", String.valueOf(appId));
				}
			} else {
				// Reached when splitting yields no tokens, e.g. ",". The list then restarts with
				// this id.
				DraftPrefs.getInstance().putString("pre_automatic_update_record", String.valueOf(appId));
			}
		}
	}
	
	private boolean isDownloading(UpgradeDbInfo upgradeDbInfo) {
		boolean result = false;
		// Both a download database row and one of the five active pool states are required. Either
		// one missing gives false.
		ResDbInfo resDbInfo = DownloadDbHelper.getInstance().findByAppId(upgradeDbInfo.appid);
		if (resDbInfo != null) {
			ResourceState state = ResourcePool.getInstance().getGameState(UpgradeDbInfo.getInfo(upgradeDbInfo));
			if (SettingsFlags.isAlwaysSupported() && (state.getState() == ResourceState.State.WAITING
					|| state.getState() == ResourceState.State.PREPARE 
					|| state.getState() == ResourceState.State.DOWNLOAD_START
					|| state.getState() == ResourceState.State.CONNECTING
					|| state.getState() ==  ResourceState.State.READING
					)) {
				result = true;
			}
		}
		return result;
	}
	
	private boolean hasSharedPackage(UpgradeDbInfo upgradeDbInfo) {
		// A package counts as shared only when more than one upgrade record maps to its name. A
		// missing or single entry gives false.
		Map<String, List<UpgradeDbInfo>> relativeMap = DownloadCountsManager.getInstance().getPackageRecords();
		if (relativeMap.containsKey(upgradeDbInfo.packname)) {
			List<UpgradeDbInfo> infoList = relativeMap.get(upgradeDbInfo.packname);
			if (infoList != null && infoList.size() > 1) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	private boolean isInGameList(long appId) {
		return SmartDownloadHandler.getInstance().containsAppId(appId);
	}
}
