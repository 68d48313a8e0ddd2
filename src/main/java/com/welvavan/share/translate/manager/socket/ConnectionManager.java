/*
 * Coordinates the device's role in a local share session: either creating a hotspot and running a
 * socket server on it, or joining another device's hotspot as a socket client. An embedded file
 * server, started when the manager is built, serves downloads in both roles. Public requests
 * become work ids through addWork, and dispatchWork runs one work at a time on the main-looper
 * handler, cancelling or queueing whichever request came last. Each work is a chain of
 * asynchronous callbacks that ends in onWorkSuccess or onWorkFailure, which frees the slot and
 * starts any pending work. The connected and serverMode flags then route sends, progress and
 * record queries to the server or the client connection.
 */
package com.welvavan.share.translate.manager.socket;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.translate.broadcast.NetworkStateBroadCast;
import com.welvavan.share.translate.broadcast.WifiApStateBroadCast;
import com.welvavan.share.translate.broadcast.WifiStateBroadCast;
import com.welvavan.share.translate.broadcast.WifiSupplicantStateBroadCast;
import com.welvavan.share.translate.download.server.FileServer;
import com.welvavan.share.translate.manager.DBFileRecordManager;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.translate.manager.wifi.CancelHotspotManager;
import com.welvavan.share.translate.manager.wifi.ConnectHotspotManager;
import com.welvavan.share.translate.manager.wifi.CreateHotManager;
import com.welvavan.share.translate.manager.wifi.HotspotConfigCleaner;
import com.welvavan.share.translate.manager.wifi.WaitConnectManager;
import com.welvavan.share.translate.manager.wifi.WaitHotManager;
import com.welvavan.share.translate.model.PeerInfo;
import com.welvavan.share.translate.model.ShareInfo;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.Callback;
import com.welvavan.share.util.NetworkStateManager;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.identity.AccountIdentity;
import com.welvavan.share.view.identity.ShareState;
import com.share.res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理热点、Socket连接及内嵌文件服务
 *
 */
public class ConnectionManager {

	private static final String TAG = "CntManager";
	/**
	 * These ids double as Handler message codes: dispatchWork posts the id as msg.what and
	 * handleMessage maps it back to an action, while 0 means no work.
	 */
	public static final int WORK_CREATE_HOTSPOT = 0x12d;
	public static final int WORK_STOP_HOTSPOT = 0x12e;
	public static final int WORK_CONNECT_HOTSPOT = 0x12f;
	public static final int WORK_DISCONNECT_CLIENT = 0x130;
	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance
	 * builds a fresh manager with new receivers and a new file server.
	 */
	private static ConnectionManager instance = null;
	private DBFileRecordManager fileRecordManager;
	/**
	 * Listener of the most recent addWork call; each request overwrites it, and it is invoked only
	 * when the finishing work has nothing queued after it.
	 */
	private ActionCallback workListener;
	private Callback statusCallback;// 热点状态回调
	/**
	 * Set true only after a server or client socket has started and cleared by every reset;
	 * together with serverMode it picks the connection the public methods use.
	 */
	private boolean connected = false;
	private boolean serverMode = false;
	private BroadcastReceiver networkStateReceiver; // 网络状态监听
	/**
	 * Reused by getFileRecords, which clears and refills this same list on every call.
	 */
	private List<FileRecode> fileRecords = null;// socket client和文件server中当前文件记录信息
	/**
	 * Files chosen before a peer joins, held newest first because addSelectRecord inserts at index
	 * 0.
	 */
	private List<SelectRecode> selectRecords = null;
	private CreateHotManager hotspotCreator;// 创建热点管理类
	private CancelHotspotManager hotspotStopper;// 停止热点管理类
	private WaitHotManager hotConnectionWatcher;// 监听热点的连接状态
	private SocketShareManager serverConnection;
	private ConnectHotspotManager hotspotConnector;// 连接热点
	private ShareRoomClient clientConnection;
	private WaitConnectManager clientSocketWatcher;
	private HotspotConfigCleaner savedWifiStore;// 清除wifi保存信息管理类
	private BroadcastReceiver wifiStateReceiver;// wifi状态监听
	private WifiApStateBroadCast apStateReceiver;// 热点状态广播Receiver
	private WifiSupplicantStateBroadCast supplicantStateReceiver;// WIFI连接状态广播Receiver

	private FileServer fileServer;
	/**
	 * Reused by getOnlineUsers in the same clear-and-refill way as fileRecords.
	 */
	private List<PeerInfo> onlineUsers = null;

	/**
	 * Id of the work now running, or 0 when idle; dispatchWork sets it and the end of a work
	 * resets it to 0.
	 */
	private int currentWork = 0;
	/**
	 * Latest requested work waiting for the current one to end or be cancelled, 0 when none; a
	 * newer request replaces an older pending one.
	 */
	private int pendingWork = 0;
	/**
	 * SSID for the connect work; also used to watch the link and to remove the saved network in
	 * resetClientState, which clears it.
	 */
	private String targetSsid = null;
	/**
	 * Name handed to CreateHotManager when the create work runs, so it must be set before addWork
	 * is called.
	 */
	private String hotspotName = null;

	/**
	 * First use has side effects: four broadcast receivers are registered and the file server is
	 * started, and only release undoes them.
	 */
	private ConnectionManager() {
		registerReceivers();

		fileRecordManager = new DBFileRecordManager();
		// 开启内嵌下载服务
		startServer();
	}

	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Unknown ids are dropped silently; otherwise the listener and pending slot are overwritten
	 * and dispatchWork decides whether to run, merge or cancel.
	 */
	private synchronized void addWork(int work, ActionCallback cb) {
		Logger.i(TAG, "addWork:" + work);
		if (isWorkId(work)) {
			workListener = cb;
			pendingWork = work;
			dispatchWork();
		}
	}

	/**
	 * Each line parses as (result || workId == X) ? true : false because the conditional operator
	 * binds loosest, so the chain is true exactly when workId is one of the four work ids.
	 */
	private boolean isWorkId(int workId) {
		boolean result = (workId == WORK_CREATE_HOTSPOT) ? true : false;
		result = result || (workId == WORK_STOP_HOTSPOT) ? true : false;
		result = result || (workId == WORK_CONNECT_HOTSPOT) ? true : false;
		result = result || (workId == WORK_DISCONNECT_CLIENT) ? true : false;
		return result;
	}

	private void onWorkSuccess() {
		Logger.e(TAG, "succ work current %d, wait %d", currentWork, pendingWork);
		// The stored listener belongs to the newest request, so a result from a superseded work is
		// not reported. Example: create is running, a stop is queued and the creator fails; the
		// stop's listener hears nothing of the failed create.
		if ((pendingWork == 0) && (workListener != null)) {
			workListener.onSuccess();
		}
		// Clearing the slot first lets dispatchWork promote the pending work; with a nonzero
		// current id the pending work would only trigger another cancel.
		currentWork = 0;
		dispatchWork();
	}

	private void onWorkFailure() {
		Logger.e(TAG, "failed work current %d, wait %d", currentWork, pendingWork);
		if ((pendingWork == 0) && (workListener != null)) {
			workListener.onFailure();
		}
		currentWork = 0;
		dispatchWork();
	}

	/**
	 * The same id as the running work is merged: the pending slot is cleared and any cancel flag
	 * set earlier is lifted. When idle, the pending id is promoted and posted. A running create or
	 * stop is asked to cancel, and the pending id waits until that work ends. A running connect or
	 * disconnect is never interrupted; the pending id just waits. With both ids 0, as after a work
	 * ends with nothing queued, nothing happens.
	 */
	private void dispatchWork() {
		if (currentWork == pendingWork) {
			pendingWork = 0;
			if (currentWork == WORK_CREATE_HOTSPOT) {
				if (hotspotCreator != null) {
					// Example: create running, stop requested so the creator was cancelled, then
					// create requested again; this clears the creator's cancel flag and drops the
					// queued id.
					hotspotCreator.setCancelled(false);
				}
			} else if (currentWork == WORK_STOP_HOTSPOT) {
				if (hotspotStopper != null) {
					hotspotStopper.setCancel(false);
				}
			}
		} else if (currentWork == 0) {
			currentWork = pendingWork;
			pendingWork = 0;
			// handler is null only after release, so nothing is posted for a released manager.
			if (handler != null) {
				handler.sendEmptyMessage(currentWork);
			}
		} else if (currentWork == WORK_CREATE_HOTSPOT) {
			if (hotspotCreator != null) {
				hotspotCreator.setCancelled(true);
			} else {
				// No creator exists either before createHotspot has run or after the hotspot step
				// has reported, so the server side is reset instead.
				resetServerState();
			}
		} else if (currentWork == WORK_STOP_HOTSPOT) {
			if (hotspotStopper != null) {
				hotspotStopper.setCancel(true);
			}
		}
	}

	// 创建wifi热点
	private void createHotspot() {
		// The creator lives only while creation runs; both outcomes of hotspotListener set it back
		// to null.
		if (hotspotCreator == null) {
			hotspotCreator = new CreateHotManager();
		}
		hotspotCreator.createHotspot(hotspotName, hotspotListener);
	}

	private ActionCallback hotspotListener = new ActionCallback() {
		@Override
		public void onSuccess() {
			Logger.i(TAG, "###########create ap hot succ###########");
			// Hotspot success does not end the create work; it continues into starting the socket
			// server, whose listener ends it.
			initServer();
			hotspotCreator = null;
		}

		@Override
		public void onFailure() {
			Logger.i(TAG, "###########create ap hot failed###########");
			hotspotCreator = null;
			onWorkFailure();
		}
	};

	// 启动Socket服务端
	private void initServer() {
		if (serverConnection == null) {
			serverConnection = new SocketShareManager();
		}
		serverConnection.start(serverInitListener);
	}

	private ActionCallback serverInitListener = new ActionCallback() {
		@Override
		public void onSuccess() {
			Logger.i(TAG, "###########init server succ###########");
			connected = true;
			serverMode = true;
			// Ends the create work, then installs the hotspot and socket watchers that report
			// later drops.
			onWorkSuccess();
			// 初始化Socket连接异常监听
			initSocketWatcher();
			NetworkStateManager.getInstance().updateMobileDataState();
		}

		@Override
		public void onFailure() {
			Logger.i(TAG, "###########init server failed###########");
			// onHotspotDisconnected queues a stop with a null listener while create is still
			// current, so onWorkFailure promotes that stop and the create caller's listener never
			// hears this failure.
			onHotspotDisconnected();
			onWorkFailure();
		}
	};

	// 初始化热点连接断开监听
	private void initHotConnectionWatcher() {
		// The null check keeps one watcher per server session; resetServerState clears it so the
		// next session gets a new one.
		if (hotConnectionWatcher == null) {
			hotConnectionWatcher = new WaitHotManager();
			hotConnectionWatcher.waitForHotspot(new Callback() {
				@Override
				public void onResult(Object result) {
					Logger.verbose(this, "监听到热点连接异常");
					onHotspotDisconnected();
				}
			});
		}
	}

	// 初始化热点连接异常监听及Socket连接异常监听
	private void initSocketWatcher() {
		initHotConnectionWatcher();

		if (serverConnection != null) {
			serverConnection.setServerListener(new Callback() {
				@Override
				public void onResult(Object result) {
					Logger.verbose(this, "监听到Socket连接异常");
					onHotspotDisconnected();
				}
			});
		}
	}

	// 创建热点失败或热点连接异常处理
	private void onHotspotDisconnected() {
		// Shared reaction to a failed server start or a dropped hotspot or socket: toast,
		// empty-string status event, server teardown, then a queued hotspot stop.
		RapidShareApplication.getInstance()
				.showToast(RapidShareApplication.getInstance().getContext().getString(R.string.hot_disconnect), 3000L);
		if (statusCallback != null) {
			statusCallback.onResult("");
		}

		resetServerState();
		// Passing null replaces any stored listener, so no earlier caller receives the outcome of
		// this stop.
		requestStopHotspot(null);
	}

	// 重置当前连接变量（server）
	private void resetServerState() {
		// Also the cancel path for a create work with no creator; it clears statusCallback, so a
		// UI wanting later status events must call setCallback again.
		connected = false;
		serverMode = false;
		hotspotName = null;
		if (serverConnection != null) {
			serverConnection.release(fileRecordManager);
			serverConnection = null;
		}
		clearSelectRecords();

		if (hotConnectionWatcher != null) {
			hotConnectionWatcher.clearAll();
			hotConnectionWatcher = null;
		}

		NetworkStateManager.getInstance().restoreMobileData();
		statusCallback = null;
		RapidShareApplication.getInstance().notifyConnectionReset();
	}

	/**
	 * Reuses a connector if one exists; both results of hotConnectListener null it again.
	 */
	private void connectToHotspot() {
		if (hotspotConnector == null) {
			hotspotConnector = new ConnectHotspotManager();
		}
		Logger.i(TAG, "begin to connet to hot");
		hotspotConnector.connect(targetSsid, hotConnectListener);
	}

	private ActionCallback hotConnectListener =  new ActionCallback() {
			@Override
			public void onSuccess() {
				Logger.i(TAG, "###########conect to hotspot succ###########");
				// Joining the hotspot only leads on to opening the client socket; the connect work
				// ends in clientInitListener.
				initClientSocket();
				hotspotConnector = null;
			}

			@Override
			public void onFailure() {
				Logger.i(TAG, "###########conect to hotspot failed###########");
				onWorkFailure();
				hotspotConnector = null;
			}
		
	};

	/**
	 * Runs only after the hotspot is joined; the server address comes from the application.
	 */
	private void initClientSocket() {
		if (clientConnection == null) {
			clientConnection = new ShareRoomClient();
		}
		Logger.i(TAG, "begin to init client socket");
		clientConnection.connect(RapidShareApplication.getInstance().getServerAddress(), clientInitListener);
	}

	private ActionCallback clientInitListener = new ActionCallback() {
		@Override
		public void onSuccess() {
			Logger.i(TAG, "###########init client succ###########");
			connected = true;
			serverMode = false;
			onWorkSuccess();
			initClientWatcher();
		}

		@Override
		public void onFailure() {
			Logger.i(TAG, "###########init client failed###########");
			// Order matters: resetting and ending the connect work first lets the caller's
			// listener hear the failure and lets the disconnect be promoted at once. Queued first,
			// the disconnect would replace the listener with null and wait behind the connect.
			resetClientState();
			onWorkFailure();
			requestDisconnect();
		}
	};

	// 初始化与Server热点连接异常监听
	private void initClientWatcher() {
		// Two separate sources lead to onClientDisconnected, the link watcher for targetSsid and
		// the socket's own callback, and nothing here stops both from firing.
		if (clientSocketWatcher == null) {
			clientSocketWatcher = new WaitConnectManager();
			clientSocketWatcher.startWatching(targetSsid, new Callback() {
				@Override
				public void onResult(Object result) {
					onClientDisconnected();
				}
			});
		}

		if (clientConnection != null) {
			clientConnection.setCallback(new Callback() {
				@Override
				public void onResult(Object result) {
					onClientDisconnected();
				}
			});
		}
	}

	// 客户端与热点连接断开处理
	private void onClientDisconnected() {
		// Client counterpart of onHotspotDisconnected: toast, empty-string status event, client
		// teardown, then a queued disconnect.
		RapidShareApplication.getInstance()
				.showToast(RapidShareApplication.getInstance().getContext().getString(R.string.connect_disconnect), 3000L);
		if (statusCallback != null) {
			statusCallback.onResult("");
		}

		resetClientState();
		requestDisconnect();
	}

	// 重置当前连接变量（client）
	private void resetClientState() {
		// When an SSID is set, HotspotConfigCleaner removes it before targetSsid is cleared; with
		// no SSID that step is skipped.
		connected = false;
		serverMode = false;

		if (clientConnection != null) {
			clientConnection.clear(fileRecordManager);
			clientConnection = null;
		}

		if (clientSocketWatcher != null) {
			clientSocketWatcher.clear();
			clientSocketWatcher = null;
		}

		// 还原为wifi
		if (targetSsid != null) {
			if (savedWifiStore == null) {
				savedWifiStore = new HotspotConfigCleaner();
			}
			savedWifiStore.cancelHotspotConnection(targetSsid);
		}
		targetSsid = null;

		statusCallback = null;
		RapidShareApplication.getInstance().notifyConnectionReset();
	}

	// 热点状态通知回调
	public void setCallback(Callback callback) {
		// Only one status listener is held; it gets an empty string when the link drops and is
		// cleared by each reset.
		statusCallback = callback;
	}

	/**
	 * Runs every work on the main thread; msg.what is the work id posted by dispatchWork.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == WORK_CREATE_HOTSPOT) {
				createHotspot();
			} else if (what == WORK_STOP_HOTSPOT) {
				// Stop and disconnect share logout, which picks the teardown by which connection
				// object exists.
				logout();
			} else if (what == WORK_CONNECT_HOTSPOT) {
				connectToHotspot();
			} else if (what == WORK_DISCONNECT_CLIENT) {
				logout();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Server side takes precedence: with a server object, a logout is sent in server mode and
	 * after 200 ms the server is reset and the hotspot stopped, whose listener ends the work. With
	 * a client object the client is reset and the work ended after the same delay. With neither,
	 * only the hotspot is stopped. With handler null the later branches run instead.
	 */
	private void logout() {
		if (serverConnection != null) {
			if (isServerMode()) {
				serverConnection.logout();
			}
			if (handler != null) {
				// Teardown is deferred 200 ms after the logout call rather than run at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetServerState();
						stopHotspot();
					}
				}, 200L);
				return;
			}
		}
		if (clientConnection != null) {
			if (isConnected()) {
				clientConnection.logout();
			}
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetClientState();
						onWorkSuccess();
					}
				}, 200L);
				return;
			}
		}
		stopHotspot();
	}

	/**
	 * The stopper lives only while a stop runs; its listener ends the current work and nulls it.
	 */
	private void stopHotspot() {
		if (hotspotStopper == null) {
			hotspotStopper = new CancelHotspotManager();
		}
		hotspotStopper.startCancel(stopHotspotListener);
	}

	private ActionCallback stopHotspotListener = new ActionCallback() {
		@Override
		public void onSuccess() {
			onWorkSuccess();
			hotspotStopper = null;
		}

		@Override
		public void onFailure() {
			onWorkFailure();
			hotspotStopper = null;
		}
	};

	/**
	 * All four receivers are registered on the application context, and release unregisters each
	 * of them.
	 */
	private void registerReceivers() {
		// 热点状态变化监听广播
		IntentFilter apIntent = new IntentFilter();
		apIntent.addAction(RapidShareApplication.getInstance().wifiApStateAction);
		apStateReceiver = new WifiApStateBroadCast();
		RapidShareApplication.getInstance().getContext().registerReceiver(apStateReceiver, apIntent);

		// WiFi状态变化监听广播
		IntentFilter wifiIntent = new IntentFilter();
		wifiIntent.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiStateReceiver = new WifiStateBroadCast();
		RapidShareApplication.getInstance().getContext().registerReceiver(wifiStateReceiver, wifiIntent);

		// WIFI连接状态变化监听广播
		IntentFilter wifiSupplicantIntent = new IntentFilter();
		wifiSupplicantIntent.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		supplicantStateReceiver = new WifiSupplicantStateBroadCast();
		RapidShareApplication.getInstance().getContext()
				.registerReceiver(supplicantStateReceiver, wifiSupplicantIntent);

		// 网络状态变化监听广播
		IntentFilter networkIntent = new IntentFilter();
		networkIntent.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		networkStateReceiver = new NetworkStateBroadCast();
		RapidShareApplication.getInstance().getContext().registerReceiver(networkStateReceiver, networkIntent);
	}

	/**
	 * Bridges FileServer callbacks into the manager; only download progress is forwarded.
	 */
	class ServerEventListener implements FileServer.FileServerListener {
		@Override
		public void onFileProgress(String ip, int port, String filePath, long downloadSize) {
			notifyProgress(ip, filePath, downloadSize);
		}

		@Override
		public void onClientLeft(String ip, int port) {
		}
	}

	/**
	 * Server mode wins when set; otherwise progress goes to the client only while connected, and
	 * with neither it is dropped.
	 */
	private void notifyProgress(String ip, String filePath, long downloadSize) {
		if ((serverConnection != null) && isServerMode()) {
			serverConnection.updateDownloadProgress(ip, filePath, downloadSize);
		} else if ((clientConnection != null) && isConnected()) {
			clientConnection.updateProgress(ip, filePath, downloadSize);
		}
	}

	// 启动内嵌FileServer，提供下载服务
	private void startServer() {
		// A new FileServer is built on each call, so isAlive is checked on a fresh object; start
		// errors are only logged and the manager carries on without the server.
		fileServer = new FileServer(RapidShareApplication.httpPort, new ServerEventListener());
		if (!fileServer.isAlive()) {
			try {
				fileServer.start();
				Logger.d(TAG, "server starting....");
			} catch (Exception e) {
				Logger.e(this, "startServer %s", e);
			}
		}
	}

	// 关闭内嵌FileServer
	private void stopServer2() {
		if ((fileServer != null) && fileServer.isAlive()) {
			fileServer.stop();
			Logger.d("stopServer()", "下载服务已停止");
		}
	}

	// 连接指定wifi（包括普通wifi名和热点名）
	public void connectToWifi(final String SSID, final ActionCallback listener) {
		// With Wi-Fi on, a connect still in flight is cleared and its work ended as failed first;
		// otherwise currentWork would still be the connect id and dispatchWork would merge the new
		// request away as a duplicate. With Wi-Fi off, the hotspot is stopped first and the
		// connect queued only if that stop succeeds.
		if (FakeWifiManager.getInstance().isWifiEnabled()) {
			if (hotspotConnector != null) {
				hotspotConnector.clear();
				hotspotConnector = null;

				onWorkFailure();
			}

			targetSsid = SSID;
			ConnectionManager.getInstance().addWork(
					ConnectionManager.WORK_CONNECT_HOTSPOT, listener);
		} else {
			getInstance().requestStopHotspot(new ActionCallback() {
				@Override
				public void onSuccess() {
					targetSsid = SSID;
					ConnectionManager.getInstance().addWork(
							ConnectionManager.WORK_CONNECT_HOTSPOT, listener);
				}

				@Override
				public void onFailure() {
					if (listener != null) {
						listener.onFailure();
					}
				}
			});
		}
	}

	/**
	 * Tears down both roles, drops stored records and listeners, removes queued work messages,
	 * unregisters receivers, stops the file server, then turns the hotspot off and Wi-Fi on.
	 * Collaborators are nulled, so getInstance must be used afterwards to obtain a fresh manager.
	 */
	public void release() {
		connected = false;
		serverMode = false;
		resetServerState();
		resetClientState();

		if (fileRecordManager != null) {
			fileRecordManager.clear();
			fileRecordManager = null;
		}

		if (fileRecords != null) {
			fileRecords.clear();
			fileRecords = null;
		}

		if (selectRecords != null) {
			selectRecords.clear();
			selectRecords = null;
		}

		if (workListener != null) {
			workListener = null;
		}

		if (handler != null) {
			handler.removeMessages(WORK_DISCONNECT_CLIENT);
			handler.removeMessages(WORK_CREATE_HOTSPOT);
			handler.removeMessages(WORK_STOP_HOTSPOT);
			handler.removeMessages(WORK_CONNECT_HOTSPOT);
			// With handler null, dispatchWork and logout no longer post anything.
			handler = null;
		}

		if (wifiStateReceiver != null) {
			RapidShareApplication.getInstance().getContext().unregisterReceiver(wifiStateReceiver);
			wifiStateReceiver = null;
		}

		if (networkStateReceiver != null) {
			RapidShareApplication.getInstance().getContext().unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}

		if (apStateReceiver != null) {
			RapidShareApplication.getInstance().getContext().unregisterReceiver(apStateReceiver);
			apStateReceiver = null;
		}

		if (supplicantStateReceiver != null) {
			RapidShareApplication.getInstance().getContext().unregisterReceiver(supplicantStateReceiver);
			supplicantStateReceiver = null;
		}

		stopServer2();

		currentWork = 0;
		pendingWork = 0;
		// 还原为wifi
		final boolean closeApFlag = FakeWifiManager.getInstance().isWifiApDisabled();
		if (!closeApFlag) {
			FakeWifiManager.getInstance().disableWifiAp();
		}
		FakeWifiManager.getInstance().enableWifi();
		AsyncTaskCenter.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// disableAllNetworks runs on AsyncTaskCenter, so it may finish after release
				// returns.
				FakeWifiManager.getInstance().disableAllNetworks();
			}
		});

		instance = null;
	}

	/**
	 * The SSID is built from the local identity by ShareInfo.toSsid and saved in ShareConfig
	 * before the create work is queued.
	 */
	public void startHotspot(ActionCallback listener) {
		ShareInfo msg = new ShareInfo();
		msg.setId(AccountIdentity.getInstance().getIconProvider().getId());
		msg.setIconId(AccountIdentity.getInstance().getIconProvider().getIconId());
		msg.setNick(AccountIdentity.getInstance().getIconProvider().getNick());
		final String wifiName = msg.toSsid();
		ShareConfig.getInstance().setHotName(wifiName);
		hotspotName = wifiName;
		Logger.verbose(this, "into startAWifiHot(String wifiName) wifiName =" + wifiName);
		addWork(WORK_CREATE_HOTSPOT, listener);
	}

	/**
	 * Like startHotspot but with a caller-chosen name; ShareConfig is not updated.
	 */
	public void startNamedHotspot(String hotname, ActionCallback listener) {
		hotspotName = hotname;
		addWork(WORK_CREATE_HOTSPOT, listener);
	}

	public void requestStopHotspot(ActionCallback listener) {
		addWork(WORK_STOP_HOTSPOT, listener);
	}

	/**
	 * Queued with a null listener, which also replaces any listener held for a pending work.
	 */
	public void requestDisconnect() {
		addWork(WORK_DISCONNECT_CLIENT, null);
	}

	/**
	 * Like the other routing methods: the server in server mode, else the client when connected,
	 * otherwise nothing.
	 */
	public void sendToUser(PeerInfo user) {
		if ((serverConnection != null) && isServerMode()) {
			serverConnection.sendBuzz(user);
		} else if ((clientConnection != null) && isConnected()) {
			clientConnection.sendBuzz(user);
		}
	}

	public void sendRecord(SelectRecode record) {
		if (isServerMode() && (serverConnection != null)) {
			serverConnection.sendFiles(record);
		} else if (isConnected() && (clientConnection != null)) {
			clientConnection.sendRecords(record);
		}
	}

	// 暂存待发送的文件信息
	public void addSelectRecord(SelectRecode record) {
		if (record != null) {
			if (selectRecords == null) {
				selectRecords = new ArrayList<SelectRecode>();
			}
			selectRecords.add(0, record);
		}
	}

	// 获取所有将要发送的文件信息
	public List<SelectRecode> getSelectRecords() {
		// Returns a new list, so callers can change it without touching the stored records; empty
		// when nothing is stored.
		List<SelectRecode> selectList = new ArrayList<>();
		if ((selectRecords != null) && (selectRecords.size() > 0)) {
			selectList.addAll(selectRecords);
		}
		return selectList;
	}

	// 清除发送文件记录集
	public void clearSelectRecords() {
		if (selectRecords != null) {
			selectRecords.clear();
			selectRecords = null;
		}
	}

	public void sendRecordTo(SelectRecode record, PeerInfo user) {
		if (isServerMode() && (serverConnection != null)) {
			serverConnection.sendFileTo(record, user);
		} else if (isConnected() && (clientConnection != null)) {
			clientConnection.sendRecordsTo(record, user);
		}
	}

	public boolean hasPendingTransfers() {
		if ((serverConnection != null) && isServerMode()) {
			return serverConnection.isSending();
		} else if ((clientConnection != null) && isConnected()) {
			return clientConnection.isSending();
		}
		return false;
	}

	public boolean isReceiving() {
		if ((serverConnection != null) && isServerMode()) {
			return serverConnection.isReceiving();
		} else if ((clientConnection != null) && isConnected()) {
			return clientConnection.isReceiving();
		}
		return false;
	}

	/**
	 * Only in server mode: walks the newest-first list backwards so records go out oldest first,
	 * then empties the store. Example: A then B added are held as [B, A] and sent A then B. In
	 * client mode the records are kept.
	 */
	public void sendPendingRecords(PeerInfo user) {
		if ((serverConnection != null) && isServerMode()) {
			if ((selectRecords != null) && (selectRecords.size() > 0)) {
				for (int i = selectRecords.size() - 1; i >= 0; i--) {
					SelectRecode item = selectRecords.get(i);
					serverConnection.sendFileTo(item, user);
				}
				selectRecords.clear();
				selectRecords = null;
			}
		}

	}

	/**
	 * 获取最近传输过的文件记录
	 */
	public List<FileRecode> getFileRecords() {
		// Returns the same list object on every call, refilled with live session records first and
		// then the record manager's copies, so a list kept from an earlier call changes.
		if (fileRecords == null) {
			fileRecords = new ArrayList<FileRecode>();
		}
		if (fileRecords != null) {
			fileRecords.clear();
		}
		// The client branch needs only connected, not serverMode.
		if (isConnected()) {
			if (isServerMode() && (serverConnection != null)) {
				List<FileRecode> list = serverConnection.getFileRecodes();
				if (list.size() > 0) {
					fileRecords.addAll(list);
				}
			} else if (clientConnection != null) {
				List<FileRecode> list = clientConnection.getRecodeList();
				if (list.size() > 0) {
					fileRecords.addAll(list);
				}
			}
		}
		if (fileRecordManager != null) {
			List<FileRecode> list = fileRecordManager.getRecordsCopy();
			if (list.size() > 0) {
				fileRecords.addAll(list);
			}
		}
		return fileRecords;
	}

	/**
	 * True when the active connection reports activity after time; otherwise the record manager
	 * decides, and false when neither exists.
	 */
	public boolean checkTimeout(long time) {
		boolean result = false;

		if (isServerMode() && (serverConnection != null)) {
			result = serverConnection.hasActivitySince(time);
		} else if (isConnected() && (clientConnection != null)) {
			result = clientConnection.hasUpdateSince(time);
		}

		if (result) {
			return true;
		}

		if (fileRecordManager != null) {
			return fileRecordManager.isUpdatedAfter(time);
		}

		return false;
	}

	/**
	 * Marks records read in the live connection and in the record manager, then notifies the
	 * application.
	 */
	public void refreshState() {
		if (isConnected()) {
			if (isServerMode() && (serverConnection != null)) {
				serverConnection.markAllRead();
			} else if (clientConnection != null) {
				clientConnection.markAllRead();
			}
		}
		if (fileRecordManager != null) {
			fileRecordManager.markAllRead();
		}
		RapidShareApplication.getInstance().notifyRecordsRead();
	}

	/**
	 * Refilled from the server's or client's user list according to serverMode; empty when not
	 * connected.
	 */
	public List<PeerInfo> getOnlineUsers() {
		if (onlineUsers != null) {
			onlineUsers.clear();
		} else {
			onlineUsers = new ArrayList<PeerInfo>();
		}

		if (isConnected()) {
			if (isServerMode()) {
				onlineUsers.addAll(serverConnection.getOnlineUsers());
				Logger.verbose(this, "server 会话人数:" + onlineUsers.size());
			} else {
				onlineUsers.addAll(clientConnection.getUserList());
				Logger.verbose(this, "client 会话人数:" + onlineUsers.size());
			}
		}

		return onlineUsers;
	}

	/**
	 * fileRecordManager is null after release, so this needs a live instance.
	 */
	public void setRefreshListener(Callback callback, long refreshTime) {
		fileRecordManager.setRefreshListener(callback, refreshTime);
	}

	/**
	 * 刷新APK文件记录的安装状态
	 */
	public void refreshApkState(FileRecode his) {
		// Only records with file type 1 in STATE_CONNECTING change. If the package is installed, a
		// stored version of 0 is replaced by the archive's version read from storage and cached;
		// newer than installed gives state 1, otherwise 2. Example: archive 12, installed 10 gives
		// 1; archive 10 gives 2. A package missing from the map gives state 0.
		Map<String, ApkInfo> apkMap = ShareState.getInstance().getApkMapByPackageName();
		if ((his != null) && (his.getFileType() == 1)
				&& (his.getDownLoadState() == ShareConfig.STATE_CONNECTING)) {
			if ((apkMap != null) && apkMap.containsKey(his.getApkPkgName())) { // 已安装
				int ver = his.getApkVersion();
				if (ver == 0) { // 还没保存APK版本
					ver = RapidShareApplication.getInstance().getArchiveVersionCode(his.getStoragePath());
					his.setApkVersion(ver);
				}
				if (ver > apkMap.get(his.getApkPkgName()).getVersion()) {
					his.setApkState(1);
				} else {
					his.setApkState(2);
				}
			} else {
				his.setApkState(0);
				Logger.i(TAG, "Reset app of " + his.getFileName() + " to APP_UNINSTALLED");
			}
		}

		apkMap.clear();
	}

	/**
	 * The same reset flag goes to the active connection and to the record manager, so the record
	 * leaves both the live session and the store.
	 */
	public void updateFileRecord(FileRecode fileRecode, boolean reset) {
		if ((serverConnection != null) && isServerMode()) {
			serverConnection.removeFileRecode(fileRecode, reset);
		} else if ((clientConnection != null) && isConnected()) {
			clientConnection.removeRecode(fileRecode, reset);
		}

		if (fileRecordManager != null) {
			fileRecordManager.deleteRecord(fileRecode, reset);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isServerMode() {
		return serverMode;
	}

}
