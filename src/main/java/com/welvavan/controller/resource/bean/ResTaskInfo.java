package com.welvavan.controller.resource.bean;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.resource.zip.UnzipRecord;

/**
 * One download task of the download lists (ResTaskManager): what to fetch, where it goes and the
 * state it is in; state holds a State ordinal.
 */
public class ResTaskInfo {

	public enum State {
		INIT,
		WAITING,
		PREPARE,
		DOWNLOAD_START,
		DOWNLOAD_PROGRESS,
		DOWNLOAD_PAUSE,
		DOWNLOAD_ERROR,
		DOWNLOAD_ERROR_RETRY,
		FILE_DELETE,
		XOR_DECODE_START,
		XOR_ERROR,
		UNZIP_NOT_START,
		UNZIP_START,
		UNZIP_PROGRESSING,
		UNZIP_ERROR,
		UNZIP_COMPLETE,
		SUCC
	}

	public int state = State.INIT.ordinal();
	/** The download url, the key of the task. */
	public String url;
	public String dataDownUrl;
	public String localUrl;
	/** downFileType of the game (0 apk, 5 hpk, 20 mp3...). */
	public int fileType;
	/** 1 and 2 are finished kinds in the download manager lists. */
	public int resType;
	public String dir;
	public String filename;
	public String originFilename;
	public String finalFileName;
	public String gameFilename;
	public String appTitle;
	public String encode;
	public String encodeType;
	public String cookie;
	public String extra;
	public String reserve;
	public String reserve1;
	public String reserve4;
	public String reserve6;
	/** The downloaded file, for packed types the unpacked one. */
	public String filePath;
	public String localPath;
	/** The unpacked apk of an hpk, zip or xapk. */
	public String unzipPath;

	/** The download record; record is the same object. */
	public DownloadRecord downloadRecord;
	public DownloadRecord record;
	/** Unpack progress; unzipRecord is the same object. */
	public UnzipRecord unzipProgress = new UnzipRecord();
	public UnzipRecord unzipRecord = unzipProgress;

	public void setRecord(DownloadRecord record) {
		this.downloadRecord = record;
		this.record = record;
	}

	@Override
	public String toString() {
		return "ResTaskInfo{url='" + url + "', fileType=" + fileType + ", state=" + state + '}';
	}
}
