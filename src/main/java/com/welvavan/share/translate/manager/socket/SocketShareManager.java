/*
 * Runs a peer-to-peer file-sharing session over a socket server. It keeps a list of up to four
 * online peers and a newest-first list of transfer records for both directions, and it exchanges
 * protobuf command packets with peers: login, logout, download offer, cancel, completion, buzz and
 * kick-out. After start(), SocketListener.onPacket decodes each incoming command, passes it to a
 * handle* method, and rebroadcasts the payload unless the handler reports failure. Outgoing files
 * go through prepareAndSend, which may zip them first, adds a sender record and sends an offer.
 * Incoming offers become receiver records, which processDownloadQueue starts one at a time through
 * DownloadManager. Progress reaches the UI through ShareEvent callbacks, updateDownloadProgress
 * and a main-looper Handler, and release() fails and persists unfinished records before tearing
 * everything down.
 */
package com.welvavan.share.translate.manager.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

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
import com.welvavan.share.translate.model.PeerInfo;
import com.welvavan.share.translate.manager.socket.server.SocketConnection;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.Callback;
import com.welvavan.share.util.IdGenerator;
import com.welvavan.share.util.NetworkStateManager;
import com.welvavan.share.util.compressor.ZipUtil;
import com.welvavan.share.view.identity.AccountIdentity;
import com.rapid.share.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Only addUser, processDownloadQueue and refreshTransferState are synchronized. The other methods
 * read and change onlineUsers and fileRecodes without taking the lock. Download state values are
 * used as follows: 0 means waiting, STATE_CREATING means in progress, STATE_CONNECTED is set on
 * completion with progress 100, and STATE_CONNECTING is set when a transfer is failed.
 */
public class SocketShareManager {

    /**
     * Holds peers other than self, one entry per id, capped at MAX_ONLINE_USERS by addUser. It is
     * null after release().
     */
    private List<PeerInfo> onlineUsers = null;
    /**
     * Holds sent and received records together, with isSender() telling them apart. New entries go
     * to index 0, so the oldest record is at the end. failAllRecodes sets this field to null
     * during release().
     */
    private List<FileRecode> fileRecodes = null;
    /**
     * A single reused list handed out by getFileRecodes. It is cleared and refilled on each call.
     */
    private List<FileRecode> fileRecodeSnapshot = null;

    /**
     * Taken from SocketConnection.getInstance() in start(). It is null before start and after
     * release, which is why every send checks it first.
     */
    private SocketConnection socketConnection;
    /**
     * Receives onResult("") when the server side reports it was closed.
     */
    private Callback serverListener;

    /**
     * Bound to the main looper, so refresh work runs on the UI thread. It is null after release(),
     * which is why every post is guarded by a null check.
     */
    private Handler handler = null;
    /**
     * MSG_NOTIFY_STATE is the throttled progress refresh posted by notifyStateChanged(false).
     * MSG_REFRESH_TRANSFERS recomputes the sending and receiving flags and reloads the record
     * list.
     */
    private static final int MSG_NOTIFY_STATE = 1555;
    private static final int MSG_REFRESH_TRANSFERS = 1556;
    /**
     * With four peers already listed, a fifth distinct id is sent a kick-out packet and is not
     * added.
     */
    private static final int MAX_ONLINE_USERS = 4;

    /**
     * Used only by SocketListener.onConnected and onInitFailed to report the outcome of start().
     */
    private ActionCallback startListener = null;
    private SocketConnection.ConnectionCallback connectionListener = null;

    /**
     * Only broadcasts this device's logout to connected peers. The connection and the lists stay
     * as they are until release() is called.
     */
    public void logout() {
        sendSelfLogout();
    }

    /**
     * failAllRecodes must run while fileRecodes is still set, because it persists each record
     * through dbManager and then nulls the list. A null dbManager means the records are dropped
     * without being saved. Unregistering shareEventCallback before the socket closes stops
     * progress events from reaching a half-released manager.
     */
    public void release(DBFileRecordManager dbManager) {
        this.serverListener = null;

        // Clearing the flags makes isSending() and isReceiving() report false straight away,
        // without waiting for refreshTransferState.
        this.isSending = false;
        this.isReceiving = false;

        failAllRecodes(dbManager);

        EventNotifyCenter.remove(shareEventCallback);

        if (this.socketConnection != null) {
            this.socketConnection.close();
            this.socketConnection = null;
        }

        if (null != onlineUsers) {
            this.onlineUsers.clear();
            this.onlineUsers = null;
        }

        if (null != fileRecodeSnapshot) {
            this.fileRecodeSnapshot.clear();
            this.fileRecodeSnapshot = null;
        }

        this.startListener = null;
        this.connectionListener = null;

        if (null != handler) {
            // Removing both message codes keeps queued refreshes from touching state that is being
            // torn down. The handler is set to null afterwards so that later posts become no-ops.
            handler.removeMessages(MSG_NOTIFY_STATE);
            handler.removeMessages(MSG_REFRESH_TRANSFERS);
            handler = null;
        }

        // failAllRecodes has just set lastActivityTime to the current time. Resetting it to 0
        // makes hasActivitySince(t) false for any t of 0 or more.
        this.lastActivityTime = 0;
    }

    /**
     * Returns before the socket is ready. The outcome arrives asynchronously through
     * SocketListener: onConnected registers the share events and calls listener.onSuccess(), while
     * onInitFailed calls listener.onFailure().
     */
    public void start(ActionCallback listener) {
        this.startListener = listener;

        this.socketConnection = SocketConnection.getInstance();
        this.connectionListener = new SocketListener();
        this.socketConnection.start(ShareConfig.port, connectionListener);
    }

    public void setServerListener(Callback listener) {
        this.serverListener = listener;
    }

    /**
     * The snapshot list is not created here. getFileRecodes creates it lazily on first use.
     */
    public SocketShareManager() {
        this.onlineUsers = new ArrayList<PeerInfo>();
        this.fileRecodes = new ArrayList<FileRecode>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int code = msg.what;
                if (code == MSG_NOTIFY_STATE) {
                    RapidShareApplication.getInstance().refreshProgress();
                } else if (code == MSG_REFRESH_TRANSFERS) {
                    // Transfer flags are recomputed before the application reloads the records, so
                    // the reloaded view sees current sending and receiving status.
                    refreshTransferState();
                    RapidShareApplication.getInstance().refreshRecords();
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Does nothing unless entity is in the list. After removal, what else happens depends on the
     * record's state; see the branches below.
     */
    public void removeFileRecode(FileRecode entity, boolean isDeleteFile) {
        if (fileRecodes.contains(entity)) {
            fileRecodes.remove(entity);
            // Every change to the record list stamps lastActivityTime, which hasActivitySince
            // compares against.
            lastActivityTime = System.currentTimeMillis();
            if (null != handler) {
                handler.sendEmptyMessage(MSG_REFRESH_TRANSFERS);
            }
            // For a completed transfer, no packet is sent to the peer. The file is deleted only
            // for a received record and only when the caller asks for it.
            if (entity.getDownLoadState() == ShareConfig.STATE_CONNECTED) {
                if (!entity.isSender()) {
                    if (isDeleteFile) {
                        File file = new File(entity.getStoragePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else if (entity.getDownLoadState() == ShareConfig.STATE_CREATING) {
                // For an in-progress record, the peer is told to cancel. On the receiving side the
                // partial file is always deleted, whatever isDeleteFile says, and the download is
                // stopped so the next queued one can start.
                sendCancelDownLoad(entity);
                if (!entity.isSender()) {
                    File file = new File(entity.getStoragePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    DownloadManager.getInstance().cancelDownload(entity.getDownLoadPath());
                    // Removing the active download frees the single receive slot, so the queue is
                    // rescanned for the oldest waiting record.
                    processDownloadQueue();
                }
            } else if (entity.getDownLoadState() != ShareConfig.STATE_CONNECTING) {
                sendCancelDownLoad(entity);
            }
        }
    }

    /*自己取消下载*/
    private void sendCancelDownLoad(FileRecode filerecode) {
        // Sends the cancel to the other party of the record: the receiver if this device sent the
        // file, otherwise the sender. If that peer is no longer in onlineUsers, nothing is sent.
        // Any exception is logged and swallowed.
        try {
            Logger.info(this, "server_send_cancleDownload: --sender:"
                    + filerecode.getSenderID() + "--receiver:"
                    + filerecode.getReceiverID() + "--fileName:"
                    + filerecode.getDownLoadPath());
            // Every outgoing packet in this class is built in the same order: obtain,
            // beginCommand, append the serialized payload, then finishPacket before it is sent.
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_CANCEL_DOWNLOAD);
            ishare.IshareCancleDownLoad entity = ishare.IshareCancleDownLoad.newBuilder()
                    .setType(ShareConfig.TYPE_ALL).setSender(filerecode.getSenderID())
                    .setRecevier(filerecode.getReceiverID())
                    .setPath(filerecode.getDownLoadPath()).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            String id;
            if (filerecode.isSender()) {
                id = filerecode.getReceiverID();
            }else {
                id = filerecode.getSenderID();
            }
            PeerInfo user = this.findUserById(id);
            if (user != null && socketConnection!=null) {
                socketConnection.send(user.getIp(), pack);
            }
        } catch (Exception e) {
            Logger.e(this, "server_send_cancleDownload %s", e);
        }
    }

    /**
     * Called from onProgressFinish after a receive succeeds. It tells the record's sender that the
     * file has arrived, so that the sender can mark its own copy of the record as completed in
     * handleCompleteDownLoad.
     */
    private void sendCompleteDownLoad(FileRecode filerecode) {
        try {
            Logger.info(this, "server_send_completeDownload: --sender:"
                    + filerecode.getSenderID() + "--receiver:"
                    + filerecode.getReceiverID() + "--fileName:"
                    + filerecode.getDownLoadPath());
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_COMPLETE_DOWNLOAD);
            ishare.IshareCompleteDownLoad entity = ishare.IshareCompleteDownLoad.newBuilder()
                    .setType(ShareConfig.TYPE_ALL).setSender(filerecode.getSenderID())
                    .setRecevier(filerecode.getReceiverID())
                    .setPath(filerecode.getDownLoadPath()).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            String id = filerecode.getSenderID();
            PeerInfo user = this.findUserById(id);
            if (user != null && socketConnection!=null) {
                socketConnection.send(user.getIp(), pack);
            }
        } catch (Exception e) {
            Logger.e(this, "server_send_completeDownload %s", e);
        }
    }

    public void registerEvents() {
        EventNotifyCenter.add(ShareEvent.class, shareEventCallback);
    }

    /**
     * Builds a separate sender record for each online peer through prepareAndSend, so each peer
     * gets its own record id. With no peers online, nothing is sent, but a refresh is still
     * posted.
     */
    public void sendFiles(SelectRecode record) {
        // 发送文件信息
        if (onlineUsers != null && onlineUsers.size() > 0 && onlineUsers != null) {
            for (PeerInfo user : onlineUsers) {
                prepareAndSend(record, user);
            }
        }
        if (null != handler) {
            handler.sendEmptyMessage(MSG_REFRESH_TRANSFERS);
        }
    }

    public void sendFileTo(SelectRecode record, PeerInfo user) {
        prepareAndSend(record, user);
        if (null != handler) {
            handler.sendEmptyMessage(MSG_REFRESH_TRANSFERS);
        }
    }

    /**
     * Does nothing when user or the connection is null. The buzz is addressed to one peer, with
     * this device's id as sender.
     */
    public void sendBuzz(PeerInfo user) {
        try {
            if (user!=null && socketConnection!=null) {
                Packet pack = Packet.obtain();
                pack.beginCommand(ShareConfig.CMD_BUZZ);
                ishare.IshareBuzz entity = ishare.IshareBuzz.newBuilder().setType(ShareConfig.TYPE_SINGLE).setSender(AccountIdentity.getInstance().getIconProvider().getId()).setRecevier(user.getId()).build();

                byte[] fiveBytes = entity.toByteArray();
                pack.append(fiveBytes);
                pack.finishPacket();
                // 获取目标主机的ip
                socketConnection.send(user.getIp(), pack);
            }
        } catch (Exception e) {
            Logger.e(this, "buzzUser %s", e);
        }
    }

    /*处理抖一抖*/
    private boolean handleBuzz(byte[] bytes) {
        // A payload that fails to parse is only logged. The buzz takes effect only when it is
        // addressed to this device's id and comes from a listed peer. It shows a two-second tip
        // and a two-second vibration. The method returns true in every case, so onPacket
        // rebroadcasts the payload regardless.
        ishare.IshareBuzz entity = null;
        try {
            entity = ishare.IshareBuzz.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger.e(this, "server_receive_buzz_user %s", e);
        }
        if (entity != null) {
            String senderID = entity.getSender();
            String receiverID = entity.getRecevier();
            if (senderID != null && receiverID != null && receiverID.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
                PeerInfo user = findUserById(senderID);
                if (user != null) {
                    RapidShareApplication.getInstance().showTip(
                            String.format(RapidShareApplication.getInstance().getContext().getString(R.string.electric_you), user.getNick()
                            ), 2000L);
                    RapidShareApplication.getInstance().vibrate(2000L);
                }
            }
        }
        return true;
    }

    /**
     * instantly cancels any pending throttled message, then refreshes progress and transfer state
     * at once. Otherwise at most one MSG_NOTIFY_STATE is queued, 100 ms out. For example, twenty
     * progress reports inside 100 ms produce a single refresh.
     */
    private void notifyStateChanged(boolean instantly) {
        if (null != handler) {
            if (instantly) {
                handler.removeMessages(MSG_NOTIFY_STATE);
                RapidShareApplication.getInstance().refreshProgressNow();
                refreshTransferState();
            } else {
                if (!handler.hasMessages(MSG_NOTIFY_STATE)) {
                    handler.sendEmptyMessageDelayed(MSG_NOTIFY_STATE, 100L);
                }
            }
        }
    }

    /**
     * Only TYPE_ALL logins are acted on. TYPE_SINGLE logins, like those sendLoginMessage produces,
     * fall through and return true. The method returns false only when addUser refuses the peer,
     * which stops onPacket from rebroadcasting the login.
     */
    private boolean handleUserLogin(byte[] bytes) {
        ishare.IshareLogin pentity = null;
        try {
            pentity = ishare.IshareLogin.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger.e(this, "server_receive_userLogin %s", e);
        }
        if (pentity != null) {
            int type = pentity.getType();
            if (type == ShareConfig.TYPE_ALL) {
                int icon_id = pentity.getIcon();
                String nick = pentity.getNick();
                String ip = pentity.getIp();
                String id = pentity.getId();
                // The nick is HTML-escaped before it is wrapped in the colour markup, so markup
                // characters in a nick show as text. This tip and the "enter_success" dispatch
                // both happen before addUser decides whether the peer is admitted.
                RapidShareApplication.getInstance().showTip(
                        String.format(getString(R.string.enter_group),
                                "<font color='#5ab63a'>" + TextUtils.htmlEncode(nick)
                                        + "</font>"), 5000L);
                PeerInfo user = new PeerInfo();
                user.setNick(nick);
                user.setIconId(icon_id);
                user.setIp(ip);
                user.setId(id);
                Logger.info(this, "user: ---nick:"
                        + nick + "----ip:"
                        + ip);

                RapidShareApplication.getInstance().dispatchKey("enter_success");
                // 新加入一个用户
                if (!addUser(user)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A logout from an id not in onlineUsers is ignored. For a known peer, removeUser also fails
     * every unfinished transfer with that peer.
     */
    private boolean handleUserLogout(byte[] bytes) {
        ishare.IshareLogout entity = null;
        try {
            entity = ishare.IshareLogout.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger.e(this, "server_receive_userLogout %s", e);
        }
        if (entity != null) {
            String sen = entity.getSender();
            PeerInfo user = this.findUserById(sen);
            if (user != null) {
                String nick = user.getNick();
                RapidShareApplication.getInstance().showTip(
                        String.format(getString(R.string.leave_group),
                                "<font color='#5ab63a'>" + TextUtils.htmlEncode(nick) + "</font>"),
                        3000L);
                removeUser(user);
            }
        }
        return true;
    }

    /**
     * Offers addressed to any id other than this device's are ignored, though still rebroadcast.
     * The new record describes an incoming file with this device as receiver. The sender's nick,
     * icon and id are filled in only when the sender is a listed peer.
     */
    private boolean handleDownLoadRequest(byte[] bytes) {
        ishare.IshareDownLoad entity = null;
        try {
            entity = ishare.IshareDownLoad.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger.e(this, "server_receive_downLoad %s", e);
        }
        if (entity != null) {
            String receiverID = entity.getRecevier();
            //标示当前用户是我
            if (receiverID != null
                    && receiverID.equals(AccountIdentity.getInstance().getIconProvider().getId())) {
                FileRecode filerecode = new FileRecode();
                filerecode.setApkPkgName(entity.getPackageName());
                filerecode.setDownLoadPath(entity.getPath());
                filerecode.setFilesize(entity.getFilesize());
                filerecode.setFileName(entity.getFileName());
                filerecode.setFileType(entity.getFiletype());
                filerecode.setSender(false);
                filerecode.setReceiverNick(AccountIdentity.getInstance().getIconProvider().getNick());
                filerecode.setRecevierIcon(AccountIdentity.getInstance().getIconProvider().getIconId());
                filerecode.setReceiverID(AccountIdentity.getInstance().getIconProvider().getId());
                filerecode.setRecode_id(entity
                        .getRecodeId());
                //发送者的ID
                String sendID = entity.getSender();
                //查找发送者的信息
                PeerInfo user = this.findUserById(sendID);
                if (user != null) {
                    filerecode.setSenderNick(user.getNick());
                    filerecode.setSenderIcon(user.getIconId());
                    filerecode.setSenderID(user.getId());
                }
                // Inserted at the front, while processDownloadQueue scans from the back, so offers
                // are downloaded in arrival order.
                fileRecodes.add(0, filerecode);
                lastActivityTime = System.currentTimeMillis();
                // 自动接收其他人的文件
                processDownloadQueue();
                if (null != handler) {
                    handler.sendEmptyMessage(MSG_REFRESH_TRANSFERS);
                }
            }
        }
        return true;
    }

    /**
     * A record matches when sender id, receiver id and path all match. Records that are already
     * completed or failed are skipped. The first other match is set to progress 100 and completed,
     * RECORD_SUCCESS is fired, and the UI is refreshed immediately.
     */
    private boolean handleCompleteDownLoad(byte[] bytes) {
        ishare.IshareCompleteDownLoad entity = null;
        try {
            entity = ishare.IshareCompleteDownLoad.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger.e(this, "server_receive_complete_downLoad %s", e);
        }
        if (entity != null) {
            String senderID = entity.getSender();
            String receiverID = entity.getRecevier();
            String fileDownLoadPath = entity.getPath();
            Logger.info(this, "server_receive_complete_downLoad: --sender:"
                    + senderID + "--receiver:"
                    + receiverID + "--fileDownLoadPath:"
                    + fileDownLoadPath);
            if (senderID != null && receiverID != null
                    && fileDownLoadPath != null) {
                // 接收不是自己发出知会，文件下载成功代表对端已经接收到
                for (FileRecode item : fileRecodes) {
                    Logger.info(this, "FileRecode: --item:"
                            + item.getSenderID() + "--receiver:"
                            + item.getReceiverID() + "--DownLoadPath:"
                            + item.getDownLoadPath());
                    // 找到对应条目，改变item状态
                    if (item.getSenderID().equals(senderID)
                            && item.getReceiverID().equals(receiverID)
                            && item.getDownLoadPath().equals(
                            fileDownLoadPath)) {
                        if (item.getDownLoadState() == ShareConfig.STATE_CONNECTED) {
                            continue;
                        }
                        if (item.getDownLoadState() == ShareConfig.STATE_CONNECTING) {
                            continue;
                        }
                        item.setDownloadProcess(100);
                        item.setDownLoadState(ShareConfig.STATE_CONNECTED);
                        //告知更新ui
                        EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.RECORD_SUCCESS, item);
                        notifyStateChanged(true);
                        break;
                    }
                }
            }
        }
        return true;
    }

    // 接收到适合发送文件时，自动接收文件下载
    private synchronized void processDownloadQueue() {
        // Scans received records from the oldest. It stops at the first one that is either in
        // progress or waiting. A waiting record is switched to STATE_CREATING and handed to
        // DownloadManager, which keeps at most one download starting per call. Sent records are
        // skipped.
        if (fileRecodes != null) {
            for (int i = fileRecodes.size() - 1; i >= 0; i--) {
                FileRecode recode = fileRecodes.get(i);
                if (!recode.isSender()) {
                    if (recode.getDownLoadState() == ShareConfig.STATE_CREATING) {
                        // Any active or newly started download restores the full retry budget for
                        // later idle scans.
                        pendingRetries = PENDING_MAX_RETRIES;
                        return;
                    }
                    if (recode.getDownLoadState() == 0) {
                        recode.setDownLoadState(ShareConfig.STATE_CREATING);
                        startDownload(recode);

                        pendingRetries = PENDING_MAX_RETRIES;
                        return;
                    }
                }
            }

            // 未找到待处理的任务
            pendingRetries--;
            // When nothing is pending, the budget shrinks and the scan reschedules itself one
            // second later. Starting from 4, the count goes 4→3 (post), 3→2 (post), 2→1 (post),
            // 1→0 (stop), giving three delayed rescans. Once the count is at or below zero, only a
            // scan that finds work resets it.
            if (pendingRetries > 0 && null != handler) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processDownloadQueue();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Recomputed by refreshTransferState and exposed through isSending and isReceiving.
     */
    private boolean isSending = false;
    private boolean isReceiving = false;

    private static final int PENDING_MAX_RETRIES = 4;
    private int pendingRetries = PENDING_MAX_RETRIES;
    /**
     * Millisecond timestamp of the last change to the record list. It is 0 after release.
     */
    private long lastActivityTime = 0;

    /**
     * hasSender is true if any sent record is waiting or in progress, and hasReceiver does the
     * same for received records. An empty or null list leaves both false.
     */
    private synchronized void refreshTransferState() {
        boolean hasSender = false;
        boolean hasReceiver = false;

        if (fileRecodes != null && fileRecodes.size() > 0) {
            for (FileRecode recode : fileRecodes) {
                if (!recode.isSender()) {
                    continue;
                }
                if (recode.getDownLoadState() == ShareConfig.STATE_CREATING) {
                    hasSender = true;
                    break;
                }

                if (recode.getDownLoadState() == 0) {
                    hasSender = true;
                    break;
                }
            }

            for (FileRecode recode : fileRecodes) {
                if (recode.isSender()) {
                    continue;
                }
                if (recode.getDownLoadState() == ShareConfig.STATE_CREATING) {
                    hasReceiver = true;
                    break;
                }

                if (recode.getDownLoadState() == 0) {
                    hasReceiver = true;
                    break;
                }
            }

        }

        // The condition reduces to: something is active, or a flag is still set. For example, when
        // the last send completes, hasSender is false and isSending is true, so the flags are
        // cleared and the app is told once. The next call with everything idle does nothing.
        if (hasSender || !hasSender && isSending() || hasReceiver || !hasReceiver && isReceiving()) {
            this.isSending = hasSender;
            this.isReceiving = hasReceiver;
            RapidShareApplication.getInstance().refreshTransferStatus();
        }
    }

    /*通过用户ID查找用户*/
    private PeerInfo findUserById(String id) {
        // Linear search by id. A null id never matches and returns null. Each stored peer must
        // have a non-null id, because getId() is dereferenced.
        if (onlineUsers != null) {
            for (PeerInfo temp : onlineUsers) {
                if (temp.getId().equals(id)) {
                    return temp;
                }
            }
        }

        return null;
    }

    /*发送登录信息*/
    private void sendLoginMessage(PeerInfo user, String id, String ip) {
        // Sends user's profile, which is either this device or another listed peer, to one address
        // as a TYPE_SINGLE login. isHot is encoded as 1 or 0. Failures are logged and swallowed.
        try {
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_LOGIN);
            ishare.IshareLogin entity = ishare.IshareLogin.newBuilder()
                    .setType(ShareConfig.TYPE_SINGLE)
                    .setRecevier(id)
                    .setId(user.getId())
                    .setNick(user.getNick()).setIcon(user.getIconId())
                    .setIp(user.getIp())
                    .setIsHot(user.isHot() ? 1 : 0).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            if (socketConnection!=null) {
                socketConnection.send(ip, pack);
            }
        } catch (Exception e) {
            Logger.e(this, "serverSendLoginMsg %s", e);
        }
    }

    /*发送用户登出信息*/
    private void sendLogoutMessage(PeerInfo user) {
        // Broadcasts a logout on behalf of another peer, with that peer's id as sender.
        // onUserDisconnected uses it so the other connections drop the peer as well.
        try {
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_LOGOUT);
            ishare.IshareLogout entity = ishare.IshareLogout.newBuilder()
                    .setType(ShareConfig.TYPE_ALL).setSender(user.getId()).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            if (socketConnection != null) {
                socketConnection.broadcast(pack);
            }
        } catch (Exception e) {
            Logger.e(this, "serverSendLogoutMsg %s", e);
        }
    }

    /**
     * The sender record is added to the list before the offer goes out, so the UI shows it at
     * once. Without zipFiles, the offer is sent immediately using the storage path converted to a
     * client URL. With zipFiles, the selection is zipped in the background and the offer is sent
     * only after the zip succeeds.
     */
    private void prepareAndSend(final SelectRecode item, final PeerInfo user) {
        final FileRecode file = item.copyRecode();

        file.setSender(true);
        file.setSenderNick(AccountIdentity.getInstance().getIconProvider().getNick());
        file.setSenderIcon(AccountIdentity.getInstance().getIconProvider().getIconId());
        file.setSenderID(AccountIdentity.getInstance().getIconProvider().getId());
        file.setReceiverNick(user.getNick());
        file.setRecevierIcon(user.getIconId());
        file.setReceiverID(user.getId());
        // The record id is generated from the current millisecond time concatenated with this
        // device's id.
        file.setRecode_id(IdGenerator.generate(System.currentTimeMillis() + AccountIdentity.getInstance().getIconProvider().getId()));
        // fileRecodes is null after release. In that case the record is kept only by this method
        // and its zip task.
        if (fileRecodes != null) {
            this.fileRecodes.add(0, file);
        }
        this.lastActivityTime = System.currentTimeMillis();

        if (StringUtils.isEmpty(item.zipFiles)) {
            file.setDownLoadPath(UrlUtils.toClientUrl(file.getStoragePath()));
            sendDownLoadMessage(file, user);
        } else {
            // The folder name is derived from the record id plus the receiver id, so sending the
            // same selection to several peers produces a separate archive for each.
            final String tmpFilePath = AppController.getInstance().getTempDir() + File.separator
                    + IdGenerator.generate(file.getRecode_id() + user.getId()) + File.separator + item.getFileName() + ".zip";
            File tempFile = new File(tmpFilePath);
            // Any leftover archive at the same path is removed before zipping.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            AsyncTaskCenter.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ZipUtil.zip(item.zipFiles, tmpFilePath,
                            new ProgressDetector(1000L, TimeUnit.MILLISECONDS) {
                                @Override
                                protected void notifyProgress(String currentFile, long totalSize, long totalBytesRead, long totalBytes) {
                                    // Multiplying before dividing keeps the integer percentage
                                    // exact. For example, 512 of 2048 bytes read gives 51200 /
                                    // 2048 = 25.
                                    int progress = (int) (totalBytesRead * 100 / totalBytes);
                                    file.setZipProgress(progress);
                                    file.setIsZipping(true);
                                    file.setZipFail(false);
                                    EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.ZIP_PROGRESS);
                                }

                                @Override
                                public void onResult() {
                                    Logger.infoFormat(this, "file zip finish : ", file.getFileName());
                                    // The handler is read once. If release() has already nulled
                                    // it, the finished archive is never offered to the peer.
                                    final Handler mainHandler = handler;
                                    if (null != mainHandler) mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            file.setIsZipping(false);
                                            file.setZipFail(false);
                                            file.setDownLoadPath(UrlUtils.toClientUrl(tmpFilePath));
                                            file.setStoragePath(tmpFilePath);
                                            // The record's size and storage path are switched to
                                            // the archive, so the receiver's progress and the
                                            // sender's updateDownloadProgress match are both based
                                            // on the zip file.
                                            file.setFilesize(new File(tmpFilePath).length());
                                            sendDownLoadMessage(file, user);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable detail) {
                                    Logger.e(this, "file zip error, " + detail);
                                    // On failure the record stays in the list with zipFail set,
                                    // and no offer is ever sent for it.
                                    file.setZipFail(true);
                                    EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.ZIP_PROGRESS);
                                }
                            });
                }
            });
        }
    }

    private String getString(int resource) {
        return RapidShareApplication.getInstance().getContext().getString(resource);
    }

    /*server close complete  send out this message to others*/
    private void sendSelfLogout() {
        // Broadcasts a TYPE_ALL logout carrying this device's id to every connection. logout() is
        // the only caller.
        try {
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_LOGOUT);
            ishare.IshareLogout entity = ishare.IshareLogout.newBuilder()
                    .setType(ShareConfig.TYPE_ALL).setSender(AccountIdentity.getInstance().getIconProvider().getId()).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            if (socketConnection != null) {
                this.socketConnection.broadcast(pack);
            }
        } catch (Exception e) {
            Logger.e(this, "serverSendLogoutMsg %s", e);
        }
    }

    /*发送下载信息*/
    private boolean sendDownLoadMessage(FileRecode record, PeerInfo user) {
        // The offer carries the download URL, file type, name, package name and size. Exceptions
        // are logged and swallowed, the method returns true in every case, and the callers ignore
        // the result.
        try {
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_DOWNLOAD);
            ishare.IshareDownLoad entity = ishare.IshareDownLoad.newBuilder()
                    .setType(ShareConfig.TYPE_SINGLE).setSender(AccountIdentity.getInstance().getIconProvider().getId()).setRecevier(user.getId())
                    .setPath(record.getDownLoadPath())
                    .setFiletype(record.getFileType())
                    .setFileName(record.getFileName())
                    .setPackageName(record.getApkPkgName())
                    .setFilesize(record.getFilesize()).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            if (socketConnection != null) {
                this.socketConnection.send(user.getIp(), pack);
            }
        } catch (Exception e) {
            Logger.e(this, "sendServerDownLoadMsg %s", e);
        }
        return true;
    }

    /**
     * processDownloadQueue has already moved the record to STATE_CREATING before this is called.
     */
    private void startDownload(FileRecode item) {
        Logger.info(this, item.getDownLoadPath());
        DownloadManager.getInstance().startDownload(item);
    }

    /**
     * Receives connection, packet and peer-disconnect callbacks from SocketConnection.
     */
    class SocketListener implements SocketConnection.ConnectionCallback {
        @Override
        public void onError(String msg) {
            Logger.info(this, "errorMsg:" + msg);
        }

        @Override
        public void onPacket(short cmd, Packet packet) {
            // The payload is taken before recycle(), and only the byte array is used afterwards.
            byte[] bytes = packet.getPayload();
            packet.recycle();

            // Unknown commands keep handleSucc true, so they are relayed unchanged.
            boolean handleSucc = true;
            if (cmd == ShareConfig.CMD_LOGIN) {
                handleSucc = handleUserLogin(bytes);
            } else if (cmd == ShareConfig.CMD_LOGOUT) {
                handleSucc = handleUserLogout(bytes);
            } else if (cmd == ShareConfig.CMD_DOWNLOAD) {
                handleSucc = handleDownLoadRequest(bytes);
            } else if (cmd == ShareConfig.CMD_CANCEL_DOWNLOAD) {
                handleSucc = handleCancelDownLoad(bytes);
            } else if (cmd == ShareConfig.CMD_COMPLETE_DOWNLOAD) {
                handleSucc = handleCompleteDownLoad(bytes);
            } else if (cmd == ShareConfig.CMD_BUZZ) {
                handleSucc = handleBuzz(bytes);
            }
            // 如果成功，处理数据后回传数据，标示接收成功
            if (handleSucc) {
                // Re-wraps the same bytes under the same command and broadcasts them to every
                // connection. This relays each handled message to the other peers. Only a refused
                // login is held back.
                Packet p = Packet.obtain();
                p.beginCommand(cmd);
                p.append(bytes);
                p.finishPacket();
                if (socketConnection != null) {
                    socketConnection.broadcast(p);
                }
            }
        }

        /*socket 初始化成功*/
        @Override
        public void onConnected(String msg) {
            // Events are registered only on a successful start that has a listener. Without a
            // start listener, the share events are never subscribed.
            if (startListener != null) {
                registerEvents();
                startListener.onSuccess();
            }
        }

        @Override
        public void onInitFailed() {
            Logger.info(this, "server 初始化失败！");
            if (startListener != null) {
                startListener.onFailure();
            }
        }

        @Override
        public void onServerClosed() {
            Logger.info(this, "服务器被关闭了");
            // Called with an empty string because the server-closed signal carries no data.
            if (serverListener != null) {
                serverListener.onResult("");
            }
        }

        @Override
        public void onUserDisconnected(String ip) {

            // The peer is looked up by address. An unknown address is ignored. A logout is
            // broadcast for the departed peer before it is removed locally and its transfers are
            // failed.
            PeerInfo user = SocketShareManager.this.findUserByIp(ip);
            if (user != null) {
                sendLogoutMessage(user);
                removeUser(user);
            }
        }

    }

    /**
     * Introductions are sent before the capacity check. The newcomer first gets this device's
     * profile, then the profile of every listed peer except itself. A known id counts as added and
     * is not duplicated. For example, with peers A to D listed and E arriving, E receives five
     * logins and is then kicked, and the method returns false.
     */
    private synchronized boolean addUser(PeerInfo user) {
        boolean addSucc = false;

        // 加入列表
        PeerInfo self = new PeerInfo();
        // The self entry is marked hot, so its login carries isHot 1.
        self.setHot(true);
        self.setId(AccountIdentity.getInstance().getIconProvider().getId());
        self.setIconId(AccountIdentity.getInstance().getIconProvider().getIconId());
        self.setNick(AccountIdentity.getInstance().getIconProvider().getNick());
        self.setIp(RapidShareApplication.getInstance().getLocalIp());
        sendLoginMessage(self, user.getId(), user.getIp());

        if (onlineUsers != null) {
            addSucc = false;
            // The loop continues past a matching id so that the remaining peers are still
            // introduced.
            for (PeerInfo temp : onlineUsers) {
                if (temp.getId().equals(user.getId())) {
                    addSucc = true;
                    continue;
                }

                // 通知对方登录信息
                sendLoginMessage(temp, user.getId(), user.getIp());
            }

            // 新用户登录信息添加到在线状态管理中,超过限制值踢除成员
            if (!addSucc) {
                // A new id that arrives when the list is full is kicked and not stored.
                if (onlineUsers.size() >= MAX_ONLINE_USERS) {
                    addSucc = false;
                    kickOutUser(user);
                } else {
                    onlineUsers.add(user);
                    addSucc = true;
                }
            }

            // USER_ENTER is posted whenever the list exists, including when the peer was already
            // present or was kicked.
            EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.USER_ENTER);
        }

        return addSucc;
    }

    /**
     * Sent only to the refused peer's address, with that peer's id as receiver. Errors are logged
     * and swallowed.
     */
    private void kickOutUser(PeerInfo user) {
        try {
            Packet pack = Packet.obtain();
            pack.beginCommand(ShareConfig.CMD_KICK_OUT);
            ishare.IshareKickOut entity = ishare.IshareKickOut.newBuilder()
                    .setType(ShareConfig.TYPE_SINGLE)
                    .setRecevier(user.getId())
                    .setSender(AccountIdentity.getInstance().getIconProvider().getId()).build();

            byte[] fiveBytes = entity.toByteArray();
            pack.append(fiveBytes);
            pack.finishPacket();
            if (socketConnection != null) {
                this.socketConnection.send(user.getIp(), pack);
            }
        } catch (Exception e) {
            Logger.e(this, "kickOutUser %s", e);
        }
    }

    /**
     * removeUser is always given an instance obtained from this list. USER_LEAVE is posted even
     * after release, when the list is null.
     */
    private void removeUser(PeerInfo user) {
        if (onlineUsers != null) {
            this.onlineUsers.remove(user);
            this.failDownloadsOf(user.getId());
        }

        EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.USER_LEAVE);
    }

    /**
     * Affects every record where userId is the sender or the receiver. Waiting records are marked
     * failed. In-progress records are also failed, their partial received file is deleted and
     * their download is cancelled. Completed and already-failed records are left alone, and every
     * record stays in the list. RECORD_FAIL_SERVER is fired for each record that changes.
     */
    private void failDownloadsOf(String userId) {
        if (fileRecodes != null) {
            for (int i = fileRecodes.size() - 1; i >= 0; i--) {
                FileRecode item = fileRecodes.get(i);
                if (item != null && (userId.equals(item.getSenderID()) || userId.equals(item.getReceiverID()))) {
                    if (item.getDownLoadState() == 0) {
                        item.setDownLoadState(ShareConfig.STATE_CONNECTING);
                        Logger.d("fail...", "from server1");
                        EventNotifyCenter.notifyEvent(ShareEvent.class,
                                ShareEvent.RECORD_FAIL_SERVER, item, "receive_file_fail_when_server_cancel");
                    } else if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
                        item.setDownLoadState(ShareConfig.STATE_CONNECTING);
                        Logger.d("fail...", "from server2");
                        EventNotifyCenter.notifyEvent(ShareEvent.class,
                                ShareEvent.RECORD_FAIL_SERVER, item, "receive_file_fail_when_server_cancel");

                        // 删除下载的缓存文件
                        if (!item.isSender()) {
                            File file = new File(item.getStoragePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        DownloadManager.getInstance().cancelDownload(
                                item.getDownLoadPath());
                    }
                }
            }
        }

        notifyStateChanged(true);
    }

    /**
     * Fails waiting and in-progress records the same way failDownloadsOf does, then passes every
     * non-null record, in any state, to dbManager. After that it clears the list and sets it to
     * null. Iterating backwards means the newest record is saved last.
     */
    private void failAllRecodes(DBFileRecordManager dbManager) {
        if (fileRecodes != null) {
            for (int i = fileRecodes.size() - 1; i >= 0; i--) {
                FileRecode item = fileRecodes.get(i);
                if (item != null) {
                    // Fail 正在进行中的数据
                    if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
                        item.setDownLoadState(ShareConfig.STATE_CONNECTING);
                        Logger.d("fail...", "from server3");
                        EventNotifyCenter.notifyEvent(ShareEvent.class,
                                ShareEvent.RECORD_FAIL_SERVER, item, "receive_file_fail_when_server_cancel");

                        // 删除下载的缓存文件
                        if (!item.isSender()) {
                            File file = new File(item.getStoragePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        DownloadManager.getInstance().cancelDownload(
                                item.getDownLoadPath());
                    } else if (item.getDownLoadState() == 0) {
                        item.setDownLoadState(ShareConfig.STATE_CONNECTING);
                        Logger.d("fail...", "from server4");
                        EventNotifyCenter.notifyEvent(ShareEvent.class,
                                ShareEvent.RECORD_FAIL_SERVER, item, "receive_file_fail_when_server_cancel");
                    }

                    if (dbManager != null) {
                        dbManager.addRecord(item);
                    }
                }
            }

            fileRecodes.clear();
            fileRecodes = null;
        }
        this.lastActivityTime = System.currentTimeMillis();
    }

    /* get online users */
    public List<PeerInfo> getOnlineUsers() {
        // Returns a new list each time, so callers can change it freely. It is empty after
        // release.
        List<PeerInfo> tempUsers = new ArrayList<PeerInfo>();
        if (onlineUsers != null) {
            tempUsers.addAll(onlineUsers);
        }
        return tempUsers;
    }

    /**
     * Each call returns the same list instance, cleared and refilled. A list held from an earlier
     * call therefore changes when this is called again. The records themselves are shared with
     * fileRecodes.
     */
    public List<FileRecode> getFileRecodes() {
        if (null == fileRecodeSnapshot) {
            fileRecodeSnapshot = new ArrayList<FileRecode>();
        }
        fileRecodeSnapshot.clear();
        if(fileRecodes!=null && fileRecodes.size()>0) {
            this.fileRecodeSnapshot.addAll(this.fileRecodes);
        }
        return this.fileRecodeSnapshot;
    }

    /**
     * Marks every current record as read, sent and received alike. It does nothing after release.
     */
    public void markAllRead() {
        if (fileRecodes != null && fileRecodes.size() > 0) {
            for (FileRecode item : fileRecodes) {
                item.setRead(true);
            }
        }
    }

    /**
     * Updates sender-side progress from the peer address, a file name and a byte count. It acts on
     * the first sent record, to that peer, that is neither completed nor failed and whose storage
     * path ends with filename. At most one record is changed per call, and an unknown address
     * returns at once.
     */
    public void updateDownloadProgress(String ip, String filename, long size) {
        final PeerInfo receiver = this.findUserByIp(ip);
        if (null == receiver) {
            return;
        }

        String receiverId = receiver.getId();
        for (FileRecode item : fileRecodes) {
            if (!item.isSender()) {
                continue;
            }

            if (item.getDownLoadState() == ShareConfig.STATE_CONNECTED) {
                continue;
            }

            if (item.getDownLoadState() == ShareConfig.STATE_CONNECTING) {
                continue;
            }

            if (!item.getReceiverID().equals(receiverId)) {
                continue;
            }

            if (!item.getStoragePath().endsWith(filename)) {
                continue;
            }

            // A record of size zero ends the search without any change, which avoids dividing by
            // zero below.
            long totalSize = item.getFilesize();
            if (totalSize == 0) {
                break;
            }

            // Once size reaches the total, the record is completed, RECORD_SUCCESS is fired, the
            // APK state is refreshed, the UI is refreshed at once, and the total is added to the
            // sent-bytes counter.
            if (size >= totalSize) {
                item.setDownloadProcess(100);
                item.setDownLoadState(ShareConfig.STATE_CONNECTED);

                EventNotifyCenter.notifyEvent(ShareEvent.class,
                        ShareEvent.RECORD_SUCCESS, item);
                ConnectionManager.getInstance().refreshApkState(item);
                notifyStateChanged(true);

                NetworkStateManager.getInstance().addSendSize(totalSize);
                break;
            }

            int process = item.getDownloadProcess();
            // Percentage by integer maths. For example, 300 of 1200 bytes gives 30000 / 1200 = 25.
            int step = (int) (size * 100 / totalSize);
            // A repeated nonzero percentage is skipped, so updates happen only when the whole
            // percent changes. A first report of 0 still passes and moves the record to
            // STATE_CREATING.
            if (process != 0 && process == step) {
                break;
            }

            item.setDownloadProcess(step);
            item.setDownLoadState(ShareConfig.STATE_CREATING);
            notifyStateChanged(false);

            break;
        }
    }

    /**
     * Linear search by address. ip must be non-null, because equals is called on it.
     */
    private PeerInfo findUserByIp(String ip) {
        if (onlineUsers != null) {
            for (PeerInfo temp : onlineUsers) {
                if (ip.equals(temp.getIp())) {
                    return temp;
                }
            }
        }

        return null;
    }

    /**
     * Registered with EventNotifyCenter in registerEvents and removed in release(). Each annotated
     * method handles one ShareEvent message.
     */
    private CallbackHandler shareEventCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = ShareEvent.PROGRESS_START)
        public void onProgressStart() {
            notifyStateChanged(true);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.PROGRESS_CHANGED)
        public void onProgressChanged() {
            // Progress ticks use the throttled path, so frequent updates collapse into one refresh
            // per 100 ms.
            notifyStateChanged(false);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.PROGRESS_FINISH)
        public void onProgressFinish(boolean success, FileRecode fileRecode) {
            if (success) {
                if (null != fileRecode) {
                    try {
                        sendCompleteDownLoad(fileRecode);
                    } catch (Exception e) {
                        Logger.exception(SocketShareManager.this,
                                "onProgressFinish ex ", e);
                    }
                }
            }

            processDownloadQueue();

            notifyStateChanged(true);
        }
    };

    /**
     * A record matches on sender id, receiver id and path, as in handleCompleteDownLoad. Completed
     * and failed records are kept. An in-progress receive has its partial file deleted and its
     * download cancelled, then the queue advances. An in-progress send, or any waiting record, is
     * simply removed.
     */
    private boolean handleCancelDownLoad(byte[] bytes) {
        ishare.IshareCancleDownLoad entity = null;
        try {
            entity = ishare.IshareCancleDownLoad.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger.e(this, "server_receive_cancel_downLoad %s", e);
        }
        if (entity != null) {
            String senderID = entity.getSender();
            String receiverID = entity.getRecevier();
            String fileDownLoadPath = entity.getPath();
            Logger.info(this, "server_receive_cancel_downLoad: --sender:"
                    + senderID + "--receiver:"
                    + receiverID + "--fileDownLoadPath:"
                    + fileDownLoadPath);
            if (senderID != null && receiverID != null
                    && fileDownLoadPath != null) {
                // 接收不是自己发出知会，对端已经取消下载
                for (FileRecode item : fileRecodes) {
                    Logger.info(this, "FileRecode: --item:"
                            + item.getSenderID() + "--receiver:"
                            + item.getReceiverID() + "--DownLoadPath:"
                            + item.getDownLoadPath());
                    // 找到取消条目，改变item状态
                    if (item.getSenderID().equals(senderID)
                            && item.getReceiverID().equals(receiverID)
                            && item.getDownLoadPath().equals(
                            fileDownLoadPath)) {
                        if (item.getDownLoadState() == ShareConfig.STATE_CONNECTED) {
                            continue;
                        }
                        //如果是创建状态
                        if (item.getDownLoadState() == ShareConfig.STATE_CREATING) {
                            if (!item.isSender()) {
                                File file = new File(item.getStoragePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                DownloadManager.getInstance().cancelDownload(
                                        item.getDownLoadPath());
                                // Removing inside the for-each loop is followed directly by break,
                                // so iteration stops as soon as the list changes.
                                fileRecodes.remove(item);
                                processDownloadQueue();
                            } else {
                                fileRecodes.remove(item);
                            }
                            if (null != handler) {
                                handler.sendEmptyMessage(MSG_REFRESH_TRANSFERS);
                            }
                            break;
                        }
                        if (item.getDownLoadState() == ShareConfig.STATE_CONNECTING) {
                            continue;
                        }
                        fileRecodes.remove(item);
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_REFRESH_TRANSFERS);
                        }
                        break;
                    }
                }

                // Stamped whenever the three fields are present, even when no record matched.
                this.lastActivityTime = System.currentTimeMillis();
            }
        }
        return true;
    }

    public boolean isSending() {
        return this.isSending;
    }

    public boolean isReceiving() {
        return this.isReceiving;
    }

    /**
     * Strict comparison: activity at exactly the given time does not count. After release the
     * stamp is 0, so this returns false for any time of 0 or more.
     */
    public boolean hasActivitySince(long time) {
        return this.lastActivityTime > time;
    }
}
