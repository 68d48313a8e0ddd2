package com.welvavan.utils;

import com.welvavan.module.GameInfo;

/**
 * Decides whether a game's download link is a net-disk share link that must be resolved first,
 * and starts that resolution (GameDownloadPatch, first step) when it is.
 */
public class NetPanLinkChecker
{
	private final GameDownloadPatch.VerifyListener listener;
	private final String url;
	private final NetPanMessage message;

	public NetPanLinkChecker(GameDownloadPatch.VerifyListener listener, String url, NetPanMessage message, int flag,
			String extra)
	{
		this.listener = listener;
		this.url = url;
		this.message = message;
	}

	/** True when the link is a share page and its resolution has started. */
	public boolean refreshIfNeeded()
	{
		GameInfo.DownloadType type = shareType(url);
		if (type == null || message == null || message.gameInfo == null)
		{
			return false;
		}
		GameDownloadPatch.PatchInfo info = new GameDownloadPatch.PatchInfo();
		info.requestType = 0;
		info.gameInfo = message.gameInfo;
		info.url = url;
		info.downloadType = type;
		String localUrl = message.gameInfo.localurl == null ? "" : message.gameInfo.localurl.url;
		return new GameDownloadPatch(listener, localUrl, info, url, 0).verify();
	}

	private static GameInfo.DownloadType shareType(String url)
	{
		if (url == null)
		{
			return null;
		}
		for (GameInfo.DownloadType type : GameInfo.DownloadType.values())
		{
			String host = type.getLocation().replaceFirst("^https?://", "");
			if (url.replaceFirst("^https?://", "").startsWith(host))
			{
				return type;
			}
		}
		return null;
	}
}
