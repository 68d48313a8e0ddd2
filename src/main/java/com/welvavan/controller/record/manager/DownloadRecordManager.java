package com.welvavan.controller.record.manager;

import android.os.SystemClock;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.db.DownloadRecordDb;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.framework.base.notification.EventNotifyCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download records in memory, keyed by url; loaded from DownloadRecordDb on first use and kept
 * up to date by DbRecorder after each successful write. The reports also tell the download lists
 * on NetworkEvents: 258 progress (url, path, DownloadProgress), 256 finished (url, path), 257
 * error (url, path, error code) and 259 paused (url, path).
 */
public class DownloadRecordManager {

	private static DownloadRecordManager instance;

	private final Map<String, DownloadRecord> records = new ConcurrentHashMap<>();
	/** Last progress report per url, for the speed sent with event 258. */
	private final Map<String, long[]> lastProgress = new ConcurrentHashMap<>();

	public static synchronized DownloadRecordManager getInstance() {
		if (instance == null) {
			instance = new DownloadRecordManager();
			instance.load();
		}
		return instance;
	}

	private void load() {
		for (DownloadRecord record : DownloadRecordDb.getInstance().loadAllRecords()) {
			records.put(record.url, record);
		}
	}

	public DownloadRecord getRecord(String url) {
		return url == null ? null : records.get(url);
	}

	public DownloadRecord findByUrl(String url) {
		return getRecord(url);
	}

	public List<DownloadRecord> getAllRecords() {
		return new ArrayList<>(records.values());
	}

	public DownloadRecord removeRecord(String url) {
		lastProgress.remove(url);
		return url == null ? null : records.remove(url);
	}

	/**
	 * Deletes the record from the database and from memory; the file stays.
	 */
	public void deleteRecord(String url) {
		DownloadRecordDb.getInstance().asyncDeleteRecord(url);
		removeRecord(url);
	}

	public void updateRecord(DownloadRecord record) {
		records.put(record.url, record);
	}

	/**
	 * @param create whether a record not yet in memory is added
	 */
	public void updateState(DownloadRecord record, boolean create) {
		DownloadRecord old = records.get(record.url);
		if (old == null) {
			if (create) {
				records.put(record.url, record);
			}
		} else {
			old.state = record.state;
		}
	}

	public void reportProgress(DownloadRecord record) {
		records.put(record.url, record);
		String path = pathOf(record);
		if (record.state == DownloadRecord.State.COMPLETION.state) {
			lastProgress.remove(record.url);
			EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, 256, record.url, path);
		} else if (record.progress > 0) {
			EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, 258, record.url, path,
					new DownloadProgress(record.progress, record.total, speedOf(record)));
		}
	}

	public void reportPause(DownloadRecord record) {
		records.put(record.url, record);
		lastProgress.remove(record.url);
		EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, 259, record.url, pathOf(record));
	}

	public void reportError(DownloadRecord record) {
		records.put(record.url, record);
		lastProgress.remove(record.url);
		EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, 257, record.url, pathOf(record), record.error);
	}

	public void reportHttpStatusCode(DownloadRecord record) {
		records.put(record.url, record);
	}

	/**
	 * Moves the record to a new url (and name).
	 */
	public void switchKey(DownloadRecord record, String newUrl, String name) {
		removeRecord(record.url);
		record.url = newUrl;
		record.name = name;
		records.put(newUrl, record);
	}

	public void updateName(String url, String name) {
		DownloadRecord record = getRecord(url);
		if (record != null) {
			record.name = name;
		}
	}

	/**
	 * Records still being downloaded: not finished and not paused.
	 */
	public int getDownloadingCount() {
		int count = 0;
		for (DownloadRecord record : records.values()) {
			if (record.state != DownloadRecord.State.COMPLETION.state && !record.pause && record.error <= 0) {
				count++;
			}
		}
		return count;
	}

	private static String pathOf(DownloadRecord record) {
		return record.dir == null || record.name == null ? null : new File(record.dir, record.name).getAbsolutePath();
	}

	private long speedOf(DownloadRecord record) {
		long now = SystemClock.elapsedRealtime();
		long[] last = lastProgress.put(record.url, new long[] {record.progress, now});
		if (last == null || now <= last[1] || record.progress < last[0]) {
			return 0;
		}
		return (record.progress - last[0]) * 1000 / (now - last[1]);
	}
}
