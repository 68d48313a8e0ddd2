package com.welvavan.share.event;

/**
 * Events of the Wi-Fi file share, posted and handled on this class by number.
 */
public class ShareEvent
{
	/** Wi-Fi scan results are ready. */
	public static final int WIFI_SCAN_RESULT = 256;
	/** Hotspot state changed: ShareConfig action string. */
	public static final int WIFI_AP_STATE = 257;
	/** Wi-Fi state changed: ShareConfig action string. */
	public static final int WIFI_STATE = 258;
	/** Network connection state changed: ShareConfig action string. */
	public static final int NETWORK_STATE = 259;
	/** Wi-Fi supplicant state changed: ShareConfig action string. */
	public static final int SUPPLICANT_STATE = 260;
	/** The installed apps were loaded. */
	public static final int APPS_LOADED = 512;
	/** The gallery images were loaded. */
	public static final int IMAGES_LOADED = 514;
	/** A transfer finished: FileRecode. */
	public static final int RECORD_SUCCESS = 768;
	/** A transfer failed on the client side: FileRecode, reason. */
	public static final int RECORD_FAIL_CLIENT = 769;
	/** A transfer failed on the server side: FileRecode, reason. */
	public static final int RECORD_FAIL_SERVER = 770;
	/** Back from a folder page to the file categories. */
	public static final int FILE_PAGE_BACK = 1024;
	/** Zip progress of an outgoing record. */
	public static final int ZIP_PROGRESS = 1025;
	/** Unzip progress (or failure) of a received archive. */
	public static final int UNZIP_PROGRESS = 1026;
	/** A received archive was unpacked: destination, FileRecode, whether it was a folder. */
	public static final int UNZIP_FINISH = 1027;
	/** Unpack progress of a received hpk. */
	public static final int HPK_UNZIP_PROGRESS = 1028;
	/** A received hpk was unpacked: FileRecode. */
	public static final int HPK_UNZIP_FINISH = 1029;
	/** Unpacking a received hpk failed: Throwable. */
	public static final int HPK_UNZIP_ERROR = 1030;
	/** Download progress changed. */
	public static final int PROGRESS_CHANGED = 1280;
	/** A download started. */
	public static final int PROGRESS_START = 1281;
	/** A download ended: success, FileRecode (null on failure). */
	public static final int PROGRESS_FINISH = 1282;
	/** The record list changed. */
	public static final int RECORDS_REFRESH = 1283;
	/** Record progress changed. */
	public static final int RECORDS_PROGRESS = 1284;
	/** Records were added or removed: reload them. */
	public static final int RECORDS_RELOAD = 1285;
	/** Records were first loaded. */
	public static final int RECORDS_INIT = 1286;
	/** Sending or receiving started or stopped, or unread records changed. */
	public static final int TRANSFER_STATE = 1287;
	/** The number of selected files changed. */
	public static final int SELECTION_CHANGED = 1288;
	/** Send the selected files to everyone. */
	public static final int SEND_ALL = 1289;
	/** A tip to show: text, time. */
	public static final int TIP = 1290;
	/** A user joined. */
	public static final int USER_ENTER = 1291;
	/** A user left. */
	public static final int USER_LEAVE = 1292;
}
