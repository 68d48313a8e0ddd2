package com.welvavan;

import android.content.Context;

import com.welvavan.db.DownloadDbHelper;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;

/**
 * Records a download that leaves the in-app downloader (browser or local url): the game is saved
 * in the download table with the url it is fetched from, as an order start does.
 */
public class DownloadManagerHelper
{
	private static DownloadManagerHelper instance;

	private final Context context;

	private DownloadManagerHelper(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManagerHelper getInstance(Context context)
	{
		if (instance == null) {
			instance = new DownloadManagerHelper(context);
		}
		return instance;
	}

	public void addRecord(String url, GameInfo info)
	{
		if (info == null) {
			return;
		}
		ResDbInfo dbInfo = ResDbInfo.getDbInfo(info);
		dbInfo.downloadingUrl = url;
		DownloadDbHelper.getInstance().upsertRecord(dbInfo);
	}
}
