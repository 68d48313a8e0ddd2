package com.welvavan.statistics;

import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;

import java.util.Properties;

/**
 * Records the steps of a game download (start, download, continue, link opened, local url,
 * installed) as statistics events keyed by the download url and the game.
 */
public class GameDownloadTracker
{
	private static GameDownloadTracker instance;

	public static synchronized GameDownloadTracker getInstance()
	{
		if (instance == null) {
			instance = new GameDownloadTracker();
		}
		return instance;
	}

	private void track(String event, String url, GameInfo info)
	{
		Properties properties = StatisticsManager.createProperties(event);
		if (url != null) {
			properties.put("url", url);
		}
		if (info != null) {
			properties.put("appid", String.valueOf(info.appid));
			if (info.getAppTitle() != null) {
				properties.put("title", info.getAppTitle());
			}
			if (info.tongjiPage != null) {
				properties.put("page", info.tongjiPage);
			}
		}
		StatisticsManager.getInstance().sendProperties(properties);
	}

	public void trackStart(String url, GameInfo info)
	{
		track("game_download_start", url, info);
	}

	public void trackDownload(String url, GameInfo info)
	{
		track("game_download", url, info);
	}

	public void trackContinue(String url, GameInfo info)
	{
		track("game_download_continue", url, info);
	}

	public void trackDownloadLink(String url, GameInfo info)
	{
		track("game_download_link", url, info);
	}

	public void trackLocalUrl(String url, GameInfo info)
	{
		track("game_download_local_url", url, info);
	}

	public void trackInstalled(ResDbInfo dbInfo)
	{
		Properties properties = StatisticsManager.createProperties("game_installed");
		if (dbInfo != null) {
			properties.put("appid", String.valueOf(dbInfo.appid));
			if (dbInfo.packname != null) {
				properties.put("package", dbInfo.packname);
			}
			properties.put("versioncode", String.valueOf(dbInfo.versionCode));
		}
		StatisticsManager.getInstance().sendProperties(properties);
	}
}
