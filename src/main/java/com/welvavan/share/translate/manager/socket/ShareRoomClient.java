/*
 * Runs the client side of a file-sharing room over a socket: once connected it logs in, keeps a
 * list of peers from login and logout packets, and keeps a list of transfer records for files it
 * sends and receives. Outgoing selections become sender records plus a download-offer packet per
 * peer, zipped first on a background thread when needed. Incoming offers become receiver records
 * that startNextDownLoad downloads one at a time. Progress events and updateProgress calls move
 * record states and trigger UI refreshes through a main-looper Handler. connect must come before
 * any send; clear closes the socket and nulls the handler, the peer list and the record list, and
 * the null checks on these fields then make later calls skip that work.
 */
package com.welvavan.share.translate.manager.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.welvavan.compressor.utils.ProgressDetector;
import com.welvavan.controller.AppController;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.download.client.DownloadManager;
import com.welvavan.share.translate.download.client.UrlUtils;
import com.welvavan.share.translate.manager.DBFileRecordManager;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.translate.manager.socket.client.SocketClient;
import com.welvavan.share.translate.model.PeerInfo;
import com.welvavan.share.util.Callback;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.IdGenerator;
import com.welvavan.share.util.NetworkStateManager;
import com.welvavan.share.util.compressor.ZipUtil;
import com.welvavan.share.view.identity.AccountIdentity;
import com.share.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 客户端
 */
public class ShareRoomClient {

	/**
	 * MSG_DELAYED_REFRESH is the coalesced progress refresh that refreshRecords(false) schedules
	 * 100 ms ahead; MSG_UPDATE_RECORDS recomputes the sending and receiving flags and then reports
	 * that the record list changed.
	 */
	private static final int MSG_DELAYED_REFRESH = 2555;
	private static final int MSG_UPDATE_RECORDS = 2556;
	/**
	 * Number of scans startNextDownLoad makes in a row while it finds nothing to start: with 4,
	 * the first scan drops retryCount to 3 and posts a retry, then 2 and 1 post again, and at 0 it
	 * stops, so four scans in all, one second apart. It is reset to 4 whenever a download is
	 * started or one is found running.
	 */
	private static final int RETRY_LIMIT = 4;

	/**
	 * Shared instance taken in connect; null before connect and after clear, so every send checks
	 * it and silently drops the packet when it is null.
	 */
	private SocketClient client;
	/**
	 * Receives onResult("") when connecting fails, on disconnect, on a kick-out aimed at this
	 * client, and when a hot peer leaves; clear sets it to null.
	 */
	private Callback callback;
	/**
	 * Peers in the room, kept unique by id through addUserIfAbsent; null after clear until connect
	 * recreates it.
	 */
	private List<PeerInfo> userList = null;
	/**
	 * Records are always inserted at index 0, so the list runs newest first, and startNextDownLoad
	 * scans from the end to reach the oldest pending download first. clear nulls it and connect
	 * does not recreate it.
	 */
	private List<FileRecode> recodeList = null;
	/**
	 * Bound to the main looper, so its messages and every runnable posted to it run on the UI
	 * thread; null after clear, and callers test for that.
	 */
	Handler handler = null;
	ActionCallback listener = null;
	/**
	 * Cached by updateSendingState so it can tell when a flag drops from true to false.
	 */
	private boolean sending = false;
	private boolean receiving = false;
	/**
	 * Time in milliseconds of the last change to recodeList; hasUpdateSince compares against it.
	 */
	private long lastUpdateTime = 0;
	private int retryCount = RETRY_LIMIT;

	/**
	 * Turns socket events into room actions; a new instance is passed on each connect.
	 */
	class RoomClientListener implements SocketClient.SocketClientCallback {

		@Override
		public void onConnected() {
			// The login packet goes out and the event callback is registered before the listener
			// hears of success, so the room already knows this client when the caller reacts.
			sendLoginMsg();
			registerEventCallback();
			if (listener != null) {
				listener.onSuccess();
			}
		}

		@Override
		public void onConnectFailed() {
			if (callback != null) {
				callback.onResult("");
			}
		}

		@Override
		public void onPacket(short cmd, Packet packet) {
			byte[]body = packet.getPayload();
			if (cmd == ShareConfig.MESSAGE_TYPE_1) {
				onUserLoginMsg(body);
			} else if (cmd == ShareConfig.MESSAGE_TYPE_3) {
				onUserLogoutMsg(body);
			} else if (cmd == ShareConfig.MESSAGE_TYPE_2) {
				onDownLoadMsg(body);
			} else if (cmd == ShareConfig.MESSAGE_TYPE_4) {
				onCancelDownLoadMsg(body);
			} else if (cmd == ShareConfig.MESSAGE_TYPE_6) {
				onCompleteDownLoadMsg(body);
			} else if (cmd == ShareConfig.MESSAGE_TYPE_5) {
				onKickOutMsg(body);
			} else if (cmd == ShareConfig.MESSAGE_TYPE_7) {
				onBuzzMsg(body);
			}
		}

		@Override
		public void onDisconnected() {
			if (listener != null) {
				listener.onFailure();
			}
			if (callback != null) {
				callback.onResult("");
			}
		}
	}

	public ShareRoomClient() {
		userList = new ArrayList<>();
		recodeList = new ArrayList<>();
		handler = new Handler (Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The two cases keep the UI refreshes on the main thread whatever thread queued
				// them.
				switch (msg.what) {
					case MSG_DELAYED_REFRESH:
						RapidShareApplication.getInstance().onProgressRefresh();
						break;
					case MSG_UPDATE_RECORDS:
						updateSendingState();
						RapidShareApplication.getInstance().onRecordListChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};


	}

	/**
	 * Only sends the logout packet; the socket, the lists and the handler stay as they are until
	 * clear.
	 */
	public void logout () {
		sendLogoutMsg();
	}

	/**
	 * callback is set to null before the socket is closed, so any disconnect report after this
	 * point finds no callback. Records are flushed to the manager while recodeList still exists,
	 * and only then is the rest torn down.
	 */
	public void clear (DBFileRecordManager manager) {
		sending = false;
		receiving = false;
		callback = null;
		clearRecodes(manager);
		Logger.info(this,"clearAll");
		if (client != null) {
			Logger.info(this,"clear  client");
			client.close();
			client = null;
		}
		EventNotifyCenter.remove(eventCallback);

		if (userList != null) {
			userList.clear();
			userList = null;
		}
		// Queued refresh messages are dropped before the handler is nulled, so no refresh runs
		// against the cleared state.
		if (handler != null) {
			handler.removeMessages(MSG_DELAYED_REFRESH);
			handler.removeMessages(MSG_UPDATE_RECORDS);
			handler = null;
		}
		lastUpdateTime = 0;
	}

	/**
	 * The listener is stored before connecting because the socket callbacks read it, and the peer
	 * list is emptied or recreated so peers from an earlier session do not linger.
	 */
	public void connect(String ip, ActionCallback listener) {
		this.listener = listener;

		if (userList != null) {
			userList.clear();
		} else {
			userList = new ArrayList<>();
		}

		client = SocketClient.getInstance();
		client.connect(ip, ShareConfig.port, new RoomClientListener());
	}

	public void setCallback(Callback listener) {
		callback = listener;
	}

	//	--------------------------------------客户端监听----------------------------------------------------------------------
	public void registerEventCallback() {
		EventNotifyCenter.add(ShareEvent.class,eventCallback);
	}

	/**
	 * Makes one sender record and one offer (or zip job) per peer present right now; with 3 peers
	 * that gives 3 records, each with its own id, followed by a single list-changed message.
	 */
	public void sendRecords (SelectRecode item) {
		if (userList != null) {
			for (PeerInfo user : userList) {
				prepareRecode(item, user);
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(MSG_UPDATE_RECORDS);
		}
	}

	/**
	 * Same as sendRecords but for one chosen peer.
	 */
	public void sendRecordsTo (SelectRecode item, PeerInfo user) {
		prepareRecode(item, user);
		if (handler != null) {
			handler.sendEmptyMessage(MSG_UPDATE_RECORDS);
		}
	}

	/**
	 * 本地内部删除，或通知接收方删除
     */
	public void removeRecode(FileRecode recode, boolean notify) {
		if (recodeList != null && recodeList.contains(recode)) {
			recodeList.remove(recode);
			lastUpdateTime = System.currentTimeMillis();
			if (handler != null) {
				handler.sendEmptyMessage(MSG_UPDATE_RECORDS);
			}
			// A record in STATE_CONNECTING, which onCompleteDownLoadMsg and updateProgress use for
			// finished transfers, only has its local file deleted, and only on the receiving side
			// when notify is set. A STATE_CREATING record tells the peer to cancel; on the
			// receiving side it also deletes the partial file, cancels the download and frees the
			// slot for the next one. Any other state except STATE_CONNECTED only tells the peer to
			// cancel.
			if (recode.getDownLoadState() == ShareConfig.STATE_CONNECTING) {
				if (!recode.isSender() && notify) {
					File file = new File(recode.getStoragePath());
					if (file.exists()) {
						file.delete();
					}
				}
			} else if (recode.getDownLoadState() == ShareConfig.STATE_CREATING) {
				sendCancelDownLoad(recode);
				if (!recode.isSender()) {
					File file = new File(recode.getStoragePath());
					if (file.exists()) {
						file.delete();
					}
					DownloadManager.getInstance().cancelDownload(recode.getDownLoadPath());
					// Only one receiver download runs at a time, so the next pending one must be
					// started here or it waits for the retry timer.
					startNextDownLoad();
				}
			} else if (recode.getDownLoadState() != ShareConfig.STATE_CONNECTED) {
				sendCancelDownLoad(recode);
			}
		}
	}

	//	---------------------------------------------接收上传
	/**
	 * 最新用户加入話
	 */
	private void onUserLoginMsg(byte[]body) {
		ishare.IshareLogin rpy = null;
		try {
			rpy = ishare.IshareLogin.parseFrom(body);
		} catch (InvalidProtocolBufferException e1) {
			Logger.e(ShareRoomClient.this, "client_receive_userLogin %s", e1);
		}
		if (rpy != null) {
			int type = rpy.getType();
			// A TYPE_ALL broadcast from another peer adds that peer with a toast; any other type
			// is taken only when addressed to this client and adds the peer without a toast. This
			// client's own broadcast is ignored.
			if (type == ShareConfig.TYPE_ALL) {
				String sender = rpy.getSender();
				if (sender != null && !sender.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
					addUserFromLogin(rpy, true);
				}
			} else {
				String receiver = rpy.getRecevier();
				if (receiver != null && receiver.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
					addUserFromLogin(rpy, false);
				}
			}
		}
	}

	private void addUserFromLogin(ishare.IshareLogin rpy, boolean hint) {
		int icon_id = rpy.getIcon();
		String nick = rpy.getNick();
		String ip = rpy.getIp();
		String id = rpy.getId();
		int isHot = rpy.getIsHot();
		Logger.i("connect_server", "nick = " + nick + ", ip = " + ip + ", id = " + id);
		// A login missing any of nick, ip or id, or carrying only blanks, is logged and dropped.
		if (nick != null && nick.trim().length() != 0 && ip != null && ip.trim().length() != 0 && id != null && id.trim().length() != 0) {
			Logger.i("enter_room", "id:" + id + "-----nick:" + nick + "-----ip:" + ip);
			if (hint) {
				// The nick is wrapped in a font tag so the toast shows it in colour; the toast is
				// given 5000 ms.
				RapidShareApplication.getInstance().showToast(String.format(getString(R.string.enter_group), "<font color='#5ab63a'>" + nick + "</font>"), 5000);
				RapidShareApplication.getInstance().dispatchKey("enter_success");
			}

			PeerInfo user = new PeerInfo();
			user.setId(id);
			user.setNick(nick);
			user.setIconId(icon_id);
			user.setIp(ip);
			// The wire value 1 means hot; any other value is stored as false.
			user.setHot(isHot == 1);
			addUserIfAbsent(user);
		}
	}

	private void onKickOutMsg(byte[]body) {
		ishare.IshareKickOut rpy = null;
		try {
			rpy = ishare.IshareKickOut.parseFrom(body);
		} catch (InvalidProtocolBufferException e1) {
			Logger.e(ShareRoomClient.this, "client_receive_KickoutUser e %s", e1);
		}
		if (rpy != null) {
			int type = rpy.getType();
			// Only a TYPE_SPECIFIC kick-out addressed to this client counts; it shows the
			// room-full toast and reports through callback.
			if (type == ShareConfig.TYPE_SPECIFIC) {
				String receiver = rpy.getRecevier();
				if (receiver != null && receiver.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
					RapidShareApplication.getInstance().showToast(getString(R.string.room_full), 3000);
					if (callback != null) {
						callback.onResult("");
					}
				}
			}
		}
	}
	/**
	 * 用户退出話
	 */
	private void onUserLogoutMsg(byte[]body) {
		ishare.IshareLogout rpy = null;
		try {
			rpy = ishare.IshareLogout.parseFrom(body);
		} catch (InvalidProtocolBufferException e1) {
			Logger.e(ShareRoomClient.this, "client_receive_userLogout %s", e1);
		}
		if (rpy != null) {
			String sender = rpy.getSender();
			// Logouts from this client's own id are ignored, and unknown senders are skipped by
			// the null check.
			if (sender != null && !sender.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
				PeerInfo user = findUserById(sender);
				if (user != null) {
					removeUser(user);
				}
			}
		}
	}

	/**
	 * 响应取消下載
	 */
	private void onCancelDownLoadMsg(byte[]body) {
		ishare.IshareCancleDownLoad rpy = null;
		try {
			rpy = ishare.IshareCancleDownLoad.parseFrom(body);
		} catch (InvalidProtocolBufferException e) {
			Logger.e(ShareRoomClient.this, "client_receive_cancel_downLoad %s", e);
		}
		if (rpy != null) {
			String sender = rpy.getSender();
			String receiver = rpy.getRecevier();
			String fileDownLoadPath = rpy.getPath();
			Logger.info(ShareRoomClient.this, "client_receive_cancel_downLoad: --sender:" + sender + "--receiver:" + receiver + "--fileDownLoadPath:" + fileDownLoadPath);
			// A record matches only when sender id, receiver id and download path all equal the
			// packet's values, the same three values that sendCancelDownLoad sends.
			if (sender != null && receiver != null && fileDownLoadPath != null) {
				for (FileRecode item : recodeList) {
					Logger.info(ShareRoomClient.this, "client_item: --sender:" + item.getSenderID() + "--receiver:" + item.getReceiverID() + "--DownLoadPath:" + item.getDownLoadPath());
					if (item.getSenderID().equals(sender) && item.getReceiverID().equals(receiver) && item.getDownLoadPath().equals(fileDownLoadPath)) {
						// Finished (STATE_CONNECTING) records are left alone. STATE_CREATING
						// records are removed, and on the receiving side the partial file is
						// deleted and the next download started. STATE_CONNECTED matches are
						// skipped and the search goes on. Any other state is removed. Each removal
						// is followed by break, so the loop never goes on over the changed list.
						if (item.getDownLoadState() != ShareConfig.STATE_CONNECTING) {
							if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
								if (!item.isSender()) {
									File file = new File(item.getStoragePath());
									if (file.exists()) {
										file.delete();
									}
									DownloadManager.getInstance().cancelDownload(item.getDownLoadPath());
									recodeList.remove(item);
									startNextDownLoad();
								} else {
									recodeList.remove(item);
								}
								if (handler != null) handler.sendEmptyMessage(MSG_UPDATE_RECORDS);
								break;
							} else if (item.getDownLoadState() == ShareConfig.STATE_CONNECTED) {
								continue;
							}
							recodeList.remove(item);
							if (handler != null) handler.sendEmptyMessage(MSG_UPDATE_RECORDS);
							break;
						}
					}
				}
				// Stamped whenever the three fields were present, even if no record matched.
				lastUpdateTime = System.currentTimeMillis();
			}
		}
	}



	private void onCompleteDownLoadMsg(byte[]body) {
		ishare.IshareCompleteDownLoad rpy = null;
		try {
			rpy = ishare.IshareCompleteDownLoad.parseFrom(body);
		} catch (InvalidProtocolBufferException e) {
			Logger.e(ShareRoomClient.this, "client_receive_complete_downLoad %s", e);
		}
		if (rpy != null) {
			String sender = rpy.getSender();
			String receiver = rpy.getRecevier();
			String fileDownLoadPath = rpy.getPath();
			Logger.info(ShareRoomClient.this, "client_receive_complete_downLoad: --sender:" + sender + "--receiver:" + receiver + "--fileDownLoadPath:" + fileDownLoadPath);
			if (sender != null && receiver != null && fileDownLoadPath != null) {
				for (FileRecode item : recodeList) {
					// Only the first unfinished record that matches sender, receiver and path is
					// marked done at 100 with an immediate refresh; finished or STATE_CONNECTED
					// records are not touched again.
					if (item.getSenderID().equals(sender) && item.getReceiverID().equals(receiver) && item.getDownLoadPath().equals(fileDownLoadPath)
							&& item.getDownLoadState() != ShareConfig.STATE_CONNECTING
							&& item.getDownLoadState() != ShareConfig.STATE_CONNECTED) {
						item.setDownloadProcess(100);
						item.setDownLoadState(ShareConfig.STATE_CONNECTING);
						refreshRecords(true);
						break;
					}
				}
			}
		}
	}

	private void onDownLoadMsg(byte[]body) {
		ishare.IshareDownLoad rpy = null;
		try {
			rpy = ishare.IshareDownLoad.parseFrom(body);
		} catch (InvalidProtocolBufferException e1) {
			Logger.e(ShareRoomClient.this, "client_receive_downLoad %s", e1);
		}
		if (rpy != null) {
			String sender = rpy.getSender();
			if (sender != null && !sender.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
				String receiver = rpy.getRecevier();
				if (receiver != null && receiver.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
					// Keeps only the text after the last slash, so an offered name such as
					// "a/b/c.apk" becomes "c.apk"; a name that reduces to "." or ".." drops the
					// whole offer.
					String fileName = baseName(rpy.getFileName());
					if (fileName == null) {
						Logger.e(ShareRoomClient.this, "client_receive_downLoad invalid file name %s", rpy.getFileName());
						return;
					}
					FileRecode recode = new FileRecode();
					recode.setApkPkgName(rpy.getPackageName());
					recode.setDownLoadPath(rpy.getPath());
					recode.setFilesize(rpy.getFilesize());
					recode.setFileName(fileName);
					recode.setFileType(rpy.getFiletype());
					// The record's state is left at its default, and startNextDownLoad treats
					// state 0 as waiting to download.
					recode.setSender(false);
					recode.setReceiverNick(AccountIdentity.getInstance().getIconProvider().getNick());
					recode.setRecevierIcon(AccountIdentity.getInstance().getIconProvider().getIconId());
					recode.setReceiverID(AccountIdentity.getInstance().getIconProvider().getId());
					recode.setRecode_id(rpy.getRecodeId());
					// If the sender is not in the peer list, the sender fields stay unset.
					PeerInfo user = findUserById(sender);
					if (user != null) {
						recode.setSenderNick(user.getNick());
						recode.setSenderIcon(user.getIconId());
						recode.setSenderID(user.getId());
					}

					if (recodeList != null) {
						recodeList.add(0, recode);
						lastUpdateTime = System.currentTimeMillis();
					}
					if (handler != null) {
						handler.sendEmptyMessage(MSG_UPDATE_RECORDS);
					}
					// Starts this record only if no other receiver download is already running.
					startNextDownLoad();
				}
			}
		}
	}


	public void sendBuzz(PeerInfo user) {
		if (user != null) {
			try {
				Packet packet = Packet.obtain();
				packet.beginCommand(ShareConfig.MESSAGE_TYPE_7);
				// The buzz is addressed to one peer by id; any failure while building or sending
				// is only logged.
				ishare.IshareBuzz rpy = ishare.IshareBuzz.newBuilder().setType(ShareConfig.TYPE_SPECIFIC).setSender(AccountIdentity.getInstance().getIconProvider().getId())
						.setRecevier(user.getId()).build();
				packet.append(rpy.toByteArray());
				packet.finishPacket();
				if (client != null) {
					client.send(packet);
				}
			} catch (Exception e1) {
				Logger.e(this, "buzzUser %s", e1);
			}
		}
	}

	private boolean onBuzzMsg(byte[]body) {
		ishare.IshareBuzz rpy = null;
		try {
			rpy = ishare.IshareBuzz.parseFrom(body);
		} catch (InvalidProtocolBufferException e1) {
			Logger.e(this, "client_receive_buzz_user %s", e1);
		}
		if (rpy != null) {
			String sender = rpy.getSender();
			String receiver = rpy.getRecevier();
			// Shows a toast and a 2000 ms vibration only when the buzz is addressed to this
			// client, comes from another id and that sender is a known peer. The return value is
			// always true and onPacket does not read it.
			if (sender != null && receiver != null && receiver.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
				if (!sender.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
					PeerInfo user = findUserById(sender);
					if (user != null) {
						RapidShareApplication.getInstance().showToast(String.format(RapidShareApplication.getInstance().getContext().getString(R.string.electric_you), user.getNick()), 2000);
						RapidShareApplication.getInstance().vibrate(2000);
					}
				}
			}
		}

		return true;
	}

	private synchronized void startNextDownLoad () {
		if (recodeList != null) {
			// Scanning from the end visits the oldest records first. For a list [C(0), B(0),
			// A(STATE_CREATING)] it meets A and returns without starting anything; once A has left
			// STATE_CREATING, B is the first match and is set to STATE_CREATING and started.
			// Sender records are skipped.
			for (int i = recodeList.size() - 1; i >= 0; i--) {
				FileRecode item = recodeList.get(i);
				if (!item.isSender()) {
					if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
						retryCount = RETRY_LIMIT;
						return ;
					} else if (item.getDownLoadState() == 0) {
						item.setDownLoadState(ShareConfig.STATE_CREATING);
						startDownLoad(item);
						retryCount = RETRY_LIMIT;
						return ;
					}
				}
			}
			retryCount--;
			if (retryCount > 0) {
				if (handler != null) {
					// A rescan one second later on the main thread catches records added
					// meanwhile, within the retryCount budget.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startNextDownLoad();
						}
					}, 1000);
				}
			}
		}
	}


	private synchronized void updateSendingState() {
		// The locals shadow the fields so the new values can be compared with the cached ones
		// before they are stored.
		boolean sending = false;
		boolean receiving = false;
		if (recodeList != null && recodeList.size() > 0) {
			for (FileRecode item : recodeList) {
				if (!item.isSender()) {
					continue;
				}
				if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
					sending = true;
					break;
				} else if (item.getDownLoadState() == 0) {
					sending = true;
					break;
				}
			}

			for (FileRecode item : recodeList) {
				if (!item.isSender()) {
					if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
						receiving = true;
						break;
					} else if (item.getDownLoadState() == 0) {
						receiving = true;
						break;
					}
				}
			}
		}

		// Notifies when anything is active, or when a flag has just dropped from true to false; if
		// both stay false, nothing is sent.
		if (sending || receiving || (!sending && isSending()) || (!receiving && isReceiving())) {
			this.sending = sending;
			this.receiving = receiving;
			RapidShareApplication.getInstance().onTransferStateChanged();
		}
	}


	/* 最近变化的文件传输刷新時间 */
	private void refreshRecords(boolean recent) {
		// recent cancels any pending delayed refresh, refreshes now and recomputes the flags;
		// otherwise one refresh is scheduled 100 ms ahead unless one is already waiting, so a
		// burst of progress events yields at most one refresh per 100 ms. With the handler gone
		// after clear, nothing happens.
		if (handler != null) {
			if (recent) {
				handler.removeMessages(MSG_DELAYED_REFRESH);
				RapidShareApplication.getInstance().onRecordsRefresh();
				updateSendingState();
			} else {
				if (!handler.hasMessages(MSG_DELAYED_REFRESH)) {
					handler.sendEmptyMessageDelayed(MSG_DELAYED_REFRESH, 100);
				}
			}
		}
	}

	/**
	 * Returns the first peer with an equal id, or null when none matches or the list is gone.
	 */
	private PeerInfo findUserById(String id) {
		if (userList != null) {
			for (PeerInfo user : userList) {
				if (user.getId().equals(id)) {
					return user;
				}
			}
		}
		return null;
	}

	private void sendCancelDownLoad(FileRecode item) {
		try {
			Logger.info(ShareRoomClient.this, "client_send_cancleDownload: --sender:" + item.getSenderID() + "--receiver:" + item.getReceiverID() + "--fileName:" + item.getDownLoadPath());
			Packet packet = Packet.obtain();
			packet.beginCommand(ShareConfig.MESSAGE_TYPE_4);
			// Sent as TYPE_ALL, carrying the sender, receiver and path that onCancelDownLoadMsg
			// matches on.
			ishare.IshareCancleDownLoad rpy = ishare.IshareCancleDownLoad.newBuilder()
							.setType(ShareConfig.TYPE_ALL)
							.setSender(item.getSenderID())
							.setRecevier(item.getReceiverID())
							.setPath(item.getDownLoadPath()).build();
			packet.append(rpy.toByteArray());
			packet.finishPacket();
			if (client != null) {
				client.send(packet);
			}

		} catch (Exception e1) {
			Logger.e(ShareRoomClient.this, "client_send_cancleDownload %s", e1);
		}
	}

	private void sendCompleteDownLoad(FileRecode item) {
		try {
			Logger.info(ShareRoomClient.this, "client_send_completeDownload: --sender:" + item.getSenderID() + "--receiver:" + item.getReceiverID() + "--fileName:" + item.getDownLoadPath());
			Packet packet = Packet.obtain();
			packet.beginCommand(ShareConfig.MESSAGE_TYPE_6);
			// Carries the same three values that onCompleteDownLoadMsg uses to find the sender's
			// record.
			ishare.IshareCompleteDownLoad rpy = ishare.IshareCompleteDownLoad.newBuilder()
							.setType(ShareConfig.TYPE_ALL)
							.setSender(item.getSenderID())
							.setRecevier(item.getReceiverID())
							.setPath(item.getDownLoadPath()).build();
			packet.append(rpy.toByteArray());
			packet.finishPacket();
			if (client != null) {
				client.send(packet);
			}

		} catch (Exception e1) {
			Logger.e(ShareRoomClient.this, "client_send_completeDownload %s", e1);
		}
	}
	/**
	 * 发送加入自己话
	 */
	private void sendLoginMsg() {
		try {
			String ip = RapidShareApplication.getInstance().getLocalIp();
			Logger.info(this, "ip--------:" + ip);
			Packet packet = Packet.obtain();
			packet.beginCommand(ShareConfig.MESSAGE_TYPE_1);
			// Both sender and id carry this client's own id: receivers use sender to ignore their
			// own login and id to key the peer list. isHot is always sent as 0.
			ishare.IshareLogin rpy = ishare.IshareLogin.newBuilder()
							.setType(ShareConfig.TYPE_ALL)
							.setSender(AccountIdentity.getInstance().getIconProvider().getId())
							.setNick(AccountIdentity.getInstance().getIconProvider().getNick())
							.setIcon(AccountIdentity.getInstance().getIconProvider().getIconId())
							.setId(AccountIdentity.getInstance().getIconProvider().getId())
							.setIp(ip)//手机ip
							.setIsHot(0)
							.build();
			packet.append(rpy.toByteArray());
			packet.finishPacket();
			if (client != null) {
				client.send(packet);
			}

		} catch (Exception e1) {
			Logger.e(ShareRoomClient.this, "clientSendLoginMsg %s", e1);
		}
	}

	private void sendLogoutMsg() {
		try {
			Packet packet = Packet.obtain();
			packet.beginCommand(ShareConfig.MESSAGE_TYPE_3);
			ishare.IshareLogout rpy = ishare.IshareLogout.newBuilder()
							.setType(ShareConfig.TYPE_ALL)
							.setSender(AccountIdentity.getInstance().getIconProvider().getId())
							.build();
			packet.append(rpy.toByteArray());
			packet.finishPacket();
			if (client != null) {
				client.send(packet);
			}
		} catch (Exception e1) {
			Logger.e(ShareRoomClient.this, "clientSendLogoutMsg %s", e1);
		}
	}

	private void prepareRecode (final SelectRecode item, final PeerInfo user) {
		// The record id comes from IdGenerator over the current time joined with this client's id.
		// The record is listed before the offer goes out, so the sender sees it even while
		// zipping.
		final FileRecode file = item.copyRecode();
		file.setSender(true);
		file.setSenderID(AccountIdentity.getInstance().getIconProvider().getId());
		file.setSenderNick(AccountIdentity.getInstance().getIconProvider().getNick());
		file.setSenderIcon(AccountIdentity.getInstance().getIconProvider().getIconId());
		file.setReceiverNick(user.getNick());
		file.setRecevierIcon(user.getIconId());
		file.setReceiverID(user.getId());
		String id = IdGenerator.generate(
				System.currentTimeMillis() + AccountIdentity.getInstance().getIconProvider().getId());
		file.setRecode_id(id);
		if (recodeList != null) {
			recodeList.add(0, file);
		}
		lastUpdateTime = System.currentTimeMillis();
		if (StringUtils.isEmpty(item.zipFiles)) {
			// Unzipped files are offered directly, with the download path built from the local
			// storage path.
			file.setDownLoadPath(UrlUtils.toClientUrl(file.getStoragePath()));
			sendDownLoadMsg(file, user);
		} else {
			// The temporary zip is named after the file, in a folder of its own for this record and
			// peer, and any leftover file with that name is deleted first.
			final String tmpFilePath = AppController.getInstance().getTempDir() + File.separator
					+ IdGenerator.generate(id + user.getId()) + File.separator + item.getFileName() + ".zip";
			File tempFile = new File(tmpFilePath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			// Zipping runs off the calling thread; the record stays in the list with zip progress
			// shown until it ends.
			AsyncTaskCenter.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ZipUtil.zip(item.zipFiles, tmpFilePath,
							new ProgressDetector(1000L, TimeUnit.MILLISECONDS) {
								@Override
								protected void notifyProgress(String path,long total, long progress, long length) {
									// Percent of the zip done; progress 250 of length 1000 gives
									// 25.
									int percent = (int)(progress * 100 / length);
									file.setZipProgress(percent);
									file.setIsZipping(true);
									file.setZipFail(false);
									EventNotifyCenter.notifyEventUiThread(ShareEvent.class,
											ShareEvent.ZIP_PROGRESS);
								}

								@Override
								public void onResult() {
									Logger.verbose(this, "file zip finish : ", file.getFileName());
									// 压缩期间可能已调用 clear()
									if (handler == null) {
										return;
									}
									// Field updates and the offer are moved to the main thread,
									// where the handler's own work also runs.
									handler.post(new Runnable() {
										@Override
										public void run() {
											file.setIsZipping(false);
											file.setZipFail(false);
											file.setDownLoadPath(UrlUtils.toClientUrl(tmpFilePath));
											// The record's path and size are switched to the zip,
											// so the offer describes the archive and not the
											// original files.
											file.setStoragePath(tmpFilePath);									// 更新压缩后路径
											file.setFilesize(new File(tmpFilePath).length());	// 更新压缩后大小
											sendDownLoadMsg(file, user);
										}
									});
								}

								@Override
								public void onFailure(Throwable t) {
									Logger.e(this, "file zip error, " + t);
									// On failure no offer is sent; the record stays listed and is
									// flagged as a failed zip.
									file.setZipFail(true);
									EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.ZIP_PROGRESS);
								}
							});
				}
			});
		}
	}

	private void sendDownLoadMsg(FileRecode file, PeerInfo user) {
		try {
			Packet packet = Packet.obtain();
			packet.beginCommand(ShareConfig.MESSAGE_TYPE_2);
			// Addressed to one peer; the receiver's onDownLoadMsg turns these fields into its
			// receiver record, keeping the same record id.
			ishare.IshareDownLoad rpy = ishare.IshareDownLoad.newBuilder()
						.setType(ShareConfig.TYPE_SPECIFIC)
						.setSender(AccountIdentity.getInstance().getIconProvider().getId())
						.setRecevier(user.getId())
						.setPath(file.getDownLoadPath())
						.setFiletype(file.getFileType())
						.setFileName(file.getFileName())
						.setPackageName(file.getApkPkgName())
						.setRecodeId(file.getRecode_id())
						.setFilesize(file.getFilesize()).build();
			packet.append(rpy.toByteArray());
			packet.finishPacket();
			if (client != null) {
				client.send(packet);
			}

		} catch (Exception e1) {
			Logger.e(ShareRoomClient.this, "sendClientDownLoadMsg %s ", e1);
		}
	}

	private String getString(int resId) {
		return RapidShareApplication.getInstance().getContext().getString(resId);
	}

	/**
	 * Returns null for a null name, and also when the last segment is "." or "..", as in "x/..".
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		String base = name.substring(name.lastIndexOf('/') + 1);
		if (base.equals(".") || base.equals("..")) {
			return null;
		}
		return base;
	}

	private void startDownLoad (FileRecode item) {
		Logger.info(this, item.getDownLoadPath());
		DownloadManager.getInstance().startDownload(item);
	}

	/**
	 * Duplicates are found by id and not added, but USER_ENTER is fired every time, even for a
	 * duplicate or when the list is gone.
	 */
	private void addUserIfAbsent(PeerInfo user) {
		boolean exist = false;
		if (userList != null) {
			for (PeerInfo item : userList) {
				if (item.getId().equals(user.getId())) {
					exist = true;
				}
			}
			if (!exist) {
				userList.add(user);
			}
		}
		EventNotifyCenter.notifyEventUiThread(ShareEvent.class,
				ShareEvent.USER_ENTER);
	}

	private void removeUser(PeerInfo user) {
		if (user != null) {
			// A hot peer leaving only reports through callback and stays in the list; any other
			// peer gets a toast, its records failed, removal and USER_LEAVE.
			if (user.isHot()) {
				if (callback != null) {
					callback.onResult("");
				}
			} else {
				RapidShareApplication.getInstance().showToast(String.format(getString(R.string.leave_group), "<font color='#5ab63a'>" + user.getNick() + "</font>"), 3000);
				if (userList != null) {
					failRecodesOf(user.getId());
					userList.remove(user);
				}
				EventNotifyCenter.notifyEventUiThread(ShareEvent.class,
						ShareEvent.USER_LEAVE);
			}
		}
	}

	private void clearRecodes (DBFileRecordManager manager) {
		if (recodeList != null) {
			// Walking from the end hands records to the manager oldest first. Records still at 0
			// or STATE_CREATING are marked STATE_CONNECTED and a RECORD_FAIL_CLIENT event is sent;
			// a running receiver download also loses its partial file and is cancelled.
			for (int i = recodeList.size() - 1; i >= 0; i--) {
				FileRecode item = recodeList.get(i);
				if (item != null) {
					if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
						item.setDownLoadState(ShareConfig.STATE_CONNECTED);
						if (!item.isSender()) {
							File file = new File(item.getStoragePath());
							if (file.exists()) {
								file.delete();
							}
						}
						DownloadManager.getInstance().cancelDownload(item.getDownLoadPath());
						Logger.d("fail...", "from client1");
						EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.RECORD_FAIL_CLIENT,
								item, "receive_file_fail_when_client_cancel");
					} else if (item.getDownLoadState() == 0) {
						item.setDownLoadState(ShareConfig.STATE_CONNECTED);
						Logger.d("fail...", "from client2");
						EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.RECORD_FAIL_CLIENT,
								item, "receive_file_fail_when_client_cancel");
					}
					if (manager != null) {
						manager.addRecord(item);
					}
				}
			}
			recodeList.clear();
			// After this, connect does not recreate the list, so records added later are dropped
			// by the null checks.
			recodeList = null;
			lastUpdateTime = System.currentTimeMillis();
		}
	}

	private void failRecodesOf(String id) {
		if (recodeList != null) {
			for (FileRecode item : recodeList) {
				// Fails every unfinished record where the peer is either sender or receiver, the
				// same way clearRecodes does, then forces an immediate refresh.
				if (id.equals(item.getSenderID()) || id.equals(item.getReceiverID())) {
					if (item.getDownLoadState() == 0) {
						item.setDownLoadState(ShareConfig.STATE_CONNECTED);
						Logger.d("fail...", "from client3");
						EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.RECORD_FAIL_CLIENT,
								item, "receive_file_fail_when_client_cancel");
					} else if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
						item.setDownLoadState(ShareConfig.STATE_CONNECTED);
						if (!item.isSender()) {
							File file = new File(item.getStoragePath());
							if (file.exists()) {
								file.delete();
							}
						}
						DownloadManager.getInstance().cancelDownload(item.getDownLoadPath());
						Logger.d("fail...", "from client4");
						EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.RECORD_FAIL_CLIENT,
								item, "receive_file_fail_when_client_cancel");
					}
				}
			}
		}
		refreshRecords(true);
	}

	/**
	 * Registered in onConnected and removed in clear. Start events refresh at once, change events
	 * are coalesced, and a finish tells the sender on success, then frees the slot for the next
	 * download and refreshes.
	 */
	private CallbackHandler eventCallback = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = ShareEvent.PROGRESS_START)
		public void onProgressStart() {
			refreshRecords(true);
		}

		@EventNotifyCenter.MessageHandler(message = ShareEvent.PROGRESS_CHANGED)
		public void onProgressChanged() {
			refreshRecords(false);

		}

		@EventNotifyCenter.MessageHandler(message = ShareEvent.PROGRESS_FINISH)
		public void onProgressFinish(boolean success, FileRecode recode) {
			if (success && recode != null) {
				try {
					sendCompleteDownLoad(recode);
				} catch (Exception e) {
					Logger.error(this, "onProgressFinish ex ", e);
				}
			}
			startNextDownLoad();
			refreshRecords(true);
		}
	};

//	--------------------------------------基本操作----------------------------------------------------------------------

	public List<PeerInfo> getUserList () {
		List<PeerInfo> ul = new ArrayList<>();
		if (userList != null) {
			ul.addAll(userList);
		}
		return ul;
	}

	/**
	 * Returns a new list each call, empty after clear, holding the same record objects.
	 */
	public List<FileRecode> getRecodeList () {
		List<FileRecode> rl = new ArrayList<>();
		if (recodeList != null) {
			rl.addAll(recodeList);
		}
		return rl;
	}

	public void markAllRead() {
		if (recodeList != null && recodeList.size() > 0) {
			for (FileRecode recode : recodeList) {
				recode.setRead(true);
			}
		}
	}

	public void updateProgress (String ip, String path, long progress) {
		// Sender-side progress: the peer is found by IP, then its first unfinished sender record
		// whose storage path ends with the given path.
		PeerInfo user = findUserByIp(ip);
		if (user != null) {
			String id = user.getId();
			if (recodeList != null) {
				for (FileRecode items : recodeList) {
					if (items.isSender() && items.getDownLoadState() != ShareConfig.STATE_CONNECTING && items.getDownLoadState() != ShareConfig.STATE_CONNECTED && items.getReceiverID().equals(id) && items.getStoragePath().endsWith(path)) {
						long fileSize = items.getFilesize();
						// A zero size would make the percentage divide by zero, so the report is
						// ignored.
						if (fileSize == 0) {
							return ;
						}

						// With fileSize 2000, progress 2000 marks the record done at 100 in
						// STATE_CONNECTING, refreshes at once and adds 2000 to the sent total;
						// progress 500 gives 25 and a delayed refresh.
						if (progress >= fileSize) {
							items.setDownloadProcess(100);
							items.setDownLoadState(ShareConfig.STATE_CONNECTING);
							ConnectionManager.getInstance().refreshApkState(items);
							//界面刷新
							refreshRecords(true);
							NetworkStateManager.getInstance().addSendSize(fileSize);
							break;
						}
						int oldProgress = items.getDownloadProcess();
						int newProgress = (int)(progress * 100 / fileSize);
						// A repeat of the stored percent, say 25 again, is skipped; a stored 0
						// always passes, so the first report sets STATE_CREATING even at 0
						// percent.
						if (oldProgress != 0 && oldProgress == newProgress) {
							return ;
						}
						items.setDownloadProcess(newProgress);
						items.setDownLoadState(ShareConfig.STATE_CREATING);
						refreshRecords(false);
						break;
					}
				}
			}
		}
	}

	private PeerInfo findUserByIp (String ip) {
		PeerInfo user = null;
		// Returns the first peer whose IP equals the given one, or null.
		for (PeerInfo item : userList) {
			if (ip.equals(item.getIp())) {
				user = item;
				break;
			}
		}
		return user;
	}

	public boolean isSending () {
		return this.sending;
	}

	public boolean isReceiving () {
		return this.receiving;
	}

	/**
	 * True only when a change was stamped strictly after the caller's time; equal times count as
	 * no update.
	 */
	public boolean hasUpdateSince (long lastUpdateTime) {
		return this.lastUpdateTime > lastUpdateTime;
	}	
}
