package com.welvavan.share.translate.manager.socket;

import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.translate.model.PeerInfo;
import com.welvavan.share.util.Callback;
import com.welvavan.share.util.ConnectCallback;

import java.util.List;

/**
 * The share screens' view of the share room, which ConnectionManager runs: creating or joining
 * the room, its members, sending files and the transfer records.
 */
public class SocketManager
{
	private static final SocketManager instance = new SocketManager();

	public static SocketManager getInstance()
	{
		return instance;
	}

	private ConnectionManager room()
	{
		return ConnectionManager.getInstance();
	}

	/** Creates the hotspot and opens the room; the callback tells how it went. */
	public void setCreateHotListener(ConnectCallback callback)
	{
		room().startHotspot(callback);
	}

	/** Joins the room of that hotspot. */
	public void connect(String ssid, ConnectCallback callback)
	{
		room().connectToWifi(ssid, callback);
	}

	/** Told when the room is lost; null stops telling. */
	public void setConnectCallback(Callback callback)
	{
		room().setCallback(callback);
	}

	public void setUserChangeListener(Callback callback)
	{
		room().setCallback(callback);
	}

	/** Leaves the room (or closes it when owning it). */
	public void disconnect()
	{
		room().requestDisconnect();
	}

	public boolean isConnected()
	{
		return room().isConnected();
	}

	public boolean isRunning()
	{
		return room().isConnected();
	}

	public boolean isServer()
	{
		return room().isServerMode();
	}

	public boolean isHost()
	{
		return room().isServerMode();
	}

	public boolean isSending()
	{
		return room().hasPendingTransfers();
	}

	public boolean isReceiving()
	{
		return room().isReceiving();
	}

	/** The other members of the room. */
	public List<PeerInfo> getUsers()
	{
		return room().getOnlineUsers();
	}

	public List<PeerInfo> getClients()
	{
		return room().getOnlineUsers();
	}

	public void sendToUser(PeerInfo user)
	{
		room().sendToUser(user);
	}

	/** Sends the file to every member. */
	public void sendFile(SelectRecode record)
	{
		room().sendRecord(record);
	}

	public void sendFile(SelectRecode record, PeerInfo user)
	{
		room().sendRecordTo(record, user);
	}

	/** Keeps the file to send once someone joins the room being created. */
	public void submitFile(SelectRecode record)
	{
		room().addSelectRecord(record);
	}

	public List<SelectRecode> getPendingRecords()
	{
		return room().getSelectRecords();
	}

	public void sendPendingTo(PeerInfo user)
	{
		room().sendPendingRecords(user);
	}

	public void clearPendingRecords()
	{
		room().clearSelectRecords();
	}

	/** The live transfer records, then the stored ones. */
	public List<FileRecode> getRecords()
	{
		return room().getFileRecords();
	}

	public List<FileRecode> getReceivedRecords()
	{
		return room().getFileRecords();
	}

	/**
	 * Drops the record (stopping its transfer); deleteFile also deletes a received file.
	 */
	public void sendRecord(FileRecode record, boolean deleteFile)
	{
		room().updateFileRecord(record, deleteFile);
	}

	/** Marks every record read. */
	public void refreshRecords()
	{
		room().refreshState();
	}

	/** True when the records changed after that time. */
	public boolean isStale(long time)
	{
		return room().checkTimeout(time);
	}

	/** Loads the stored records; the callback is told when they are ready. */
	public void loadRecords(Callback callback, long time)
	{
		room().setRefreshListener(callback, time);
	}

	/** Leaves the room, stops the file server and restores Wi-Fi. */
	public void release()
	{
		room().release();
	}

	public void closeAll()
	{
		room().release();
	}
}
