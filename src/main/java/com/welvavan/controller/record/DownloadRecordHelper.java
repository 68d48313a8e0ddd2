package com.welvavan.controller.record;

import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.f.DbRecorder;
import com.welvavan.logger.Logger;

public class DownloadRecordHelper {
	private static final String TAG = "DownloadRecordHelper";

	/**
	 * Moves a stored record to the order's new url, in the database and in memory; a failed
	 * write is logged and the record keeps its url.
	 */
	public static void resetUrl(DownloadRecord record, String newUrl) {
		try {
			new DbRecorder().changeUrl(record, newUrl);
		} catch (DbUpdateException e) {
			Logger.e(TAG, "reset url failed " + record, e);
		}
	}
}
