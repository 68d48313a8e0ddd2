package com.welvavan.controller.record;

import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.f.DbRecorder;
import com.welvavan.logger.Logger;

/**
 * Record changes made outside a running download; failed writes are logged.
 */
public class DownloadRecords {
	private static final String TAG = "DownloadRecords";

	/**
	 * Deletes the record of the url; its file stays.
	 */
	public static void remove(String url) {
		try {
			new DbRecorder().deleteRecordByUrl(url);
		} catch (DbUpdateException e) {
			Logger.e(TAG, "remove record failed " + url, e);
		}
	}

	/**
	 * Stores the new file name of the url's download.
	 */
	public static void renameRecord(String url, String name) {
		try {
			new DbRecorder().updateName(url, name);
		} catch (DbUpdateException e) {
			Logger.e(TAG, "rename record failed " + url, e);
		}
	}
}
