package com.welvavan.share.translate.manager;

/**
 * The transfer states as the record screens name them, and the room this device joins.
 */
public class DownloadState
{
	public static final int DOWNLOADING = ShareConfig.STATE_CREATING;
	public static final int DONE = ShareConfig.STATE_CONNECTING;
	public static final int FAILED = ShareConfig.STATE_CONNECTED;

	private static final DownloadState instance = new DownloadState();

	public static DownloadState getInstance()
	{
		return instance;
	}

	/**
	 * The hotspot (room) chosen to join.
	 */
	public String getCurrentHost()
	{
		return ShareConfig.getInstance().getHotName();
	}

	/**
	 * The room owner's SSID, which holds its id, nick and icon (ShareInfo.parseSsid).
	 */
	public String getPeerData()
	{
		return ShareConfig.getInstance().getHotName();
	}
}
