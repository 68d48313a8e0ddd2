package com.welvavan.controller.record;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One download as stored in the download record table, keyed by its url: where the file is, how
 * far it got, its state, whether it is paused and its last error code (ErrorCodes; 0 or less
 * means none).
 */
@DatabaseTable(tableName = "download_record")
public class DownloadRecord implements Cloneable {

	public enum State {
		INIT(0),
		DOWNLOADING(1),
		COMPLETION(2);

		public final int state;

		State(int state) {
			this.state = state;
		}
	}

	@DatabaseField(id = true, columnName = "url")
	public String url;

	@DatabaseField(columnName = "dir")
	public String dir;

	@DatabaseField(columnName = "name")
	public String name;

	@DatabaseField(columnName = "progress")
	public long progress;

	@DatabaseField(columnName = "total")
	public long total;

	@DatabaseField(columnName = "state")
	public int state = State.INIT.state;

	@DatabaseField(columnName = "pause")
	public boolean pause;

	@DatabaseField(columnName = "error")
	public int error;

	@DatabaseField(columnName = "http_status_code")
	public int httpstatuscode;

	@DatabaseField(columnName = "no_integrity")
	public boolean noIntegrity;

	/**
	 * Set on reload for a record left downloading without a running request; not stored.
	 */
	public boolean needRestart;

	public DownloadRecord() {
	}

	public void resetError() {
		error = 0;
	}

	@Override
	public DownloadRecord clone() {
		try {
			return (DownloadRecord) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "DownloadRecord{url='" + url + "', dir='" + dir + "', name='" + name + "', progress=" + progress
				+ ", total=" + total + ", state=" + state + ", pause=" + pause + ", error=" + error
				+ ", httpstatuscode=" + httpstatuscode + '}';
	}
}
