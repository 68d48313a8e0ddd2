package com.welvavan.share.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvavan.share.util.DateUtil;

import java.util.Date;

/**
 * One transferred file, sent or received. The download state is 0 while waiting, then
 * ShareConfig.STATE_CREATING while it runs, STATE_CONNECTING when done and STATE_CONNECTED when it
 * failed. Finished records are kept in the share database (table hlx_share_record_info); the zip,
 * unzip and read flags live only in memory.
 */
@DatabaseTable(tableName = "hlx_share_record_info")
public class FileRecode
{
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String recode_id;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private int fileType;
	@DatabaseField
	private String storagePath;
	@DatabaseField
	private String downLoadPath;
	@DatabaseField
	private long filesize;
	@DatabaseField
	private String apkPkgName;
	@DatabaseField
	private int apkVersion;
	@DatabaseField
	private boolean isSender;
	@DatabaseField
	private String senderID;
	@DatabaseField
	private String senderNick;
	@DatabaseField
	private int senderIcon;
	@DatabaseField
	private String receiverID;
	@DatabaseField
	private String receiverNick;
	@DatabaseField
	private int recevierIcon;
	@DatabaseField
	private int downLoadState;
	@DatabaseField
	private int downloadProcess;
	@DatabaseField
	private long recodeTime = System.currentTimeMillis();

	/** MediaStore id of the file's thumbnail; 0 when unknown. */
	private int fileID;
	private int apkState;
	private boolean read;
	private boolean timeFirst;
	private boolean zipping;
	private boolean zipFail;
	private int zipProgress;
	private boolean unzip;
	private boolean unzipFail;
	private int unZipProgress;

	public String getRecode_id()
	{
		return recode_id;
	}

	public void setRecode_id(String recode_id)
	{
		this.recode_id = recode_id;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public String getStoragePath()
	{
		return storagePath;
	}

	public void setStoragePath(String storagePath)
	{
		this.storagePath = storagePath;
	}

	public String getDownLoadPath()
	{
		return downLoadPath;
	}

	public void setDownLoadPath(String downLoadPath)
	{
		this.downLoadPath = downLoadPath;
	}

	public long getFilesize()
	{
		return filesize;
	}

	public void setFilesize(long filesize)
	{
		this.filesize = filesize;
	}

	public String getApkPkgName()
	{
		return apkPkgName;
	}

	public void setApkPkgName(String apkPkgName)
	{
		this.apkPkgName = apkPkgName;
	}

	public int getApkVersion()
	{
		return apkVersion;
	}

	public void setApkVersion(int apkVersion)
	{
		this.apkVersion = apkVersion;
	}

	public boolean isSender()
	{
		return isSender;
	}

	public void setSender(boolean sender)
	{
		isSender = sender;
	}

	public String getSenderID()
	{
		return senderID;
	}

	public void setSenderID(String senderID)
	{
		this.senderID = senderID;
	}

	public String getSenderNick()
	{
		return senderNick;
	}

	public void setSenderNick(String senderNick)
	{
		this.senderNick = senderNick;
	}

	public int getSenderIcon()
	{
		return senderIcon;
	}

	public void setSenderIcon(int senderIcon)
	{
		this.senderIcon = senderIcon;
	}

	public String getReceiverID()
	{
		return receiverID;
	}

	public void setReceiverID(String receiverID)
	{
		this.receiverID = receiverID;
	}

	public String getReceiverNick()
	{
		return receiverNick;
	}

	public void setReceiverNick(String receiverNick)
	{
		this.receiverNick = receiverNick;
	}

	public int getRecevierIcon()
	{
		return recevierIcon;
	}

	public void setRecevierIcon(int recevierIcon)
	{
		this.recevierIcon = recevierIcon;
	}

	public int getDownLoadState()
	{
		return downLoadState;
	}

	public void setDownLoadState(int downLoadState)
	{
		this.downLoadState = downLoadState;
	}

	public int getDownloadProcess()
	{
		return downloadProcess;
	}

	public void setDownloadProcess(int downloadProcess)
	{
		this.downloadProcess = downloadProcess;
	}

	public long getRecodeTime()
	{
		return recodeTime;
	}

	/**
	 * The group label of the list's time headers (today, within a week, ...).
	 */
	public String getDisplayTime()
	{
		return DateUtil.getDateSortLabel(new Date(recodeTime));
	}

	public int getFileID()
	{
		return fileID;
	}

	public int getApkState()
	{
		return apkState;
	}

	public void setApkState(int apkState)
	{
		this.apkState = apkState;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public boolean isTimeFirst()
	{
		return timeFirst;
	}

	public void setTimeFirst(boolean timeFirst)
	{
		this.timeFirst = timeFirst;
	}

	public boolean isZipping()
	{
		return zipping;
	}

	public void setIsZipping(boolean zipping)
	{
		this.zipping = zipping;
	}

	public boolean isZipFail()
	{
		return zipFail;
	}

	public void setZipFail(boolean zipFail)
	{
		this.zipFail = zipFail;
	}

	public int getZipProgress()
	{
		return zipProgress;
	}

	public void setZipProgress(int zipProgress)
	{
		this.zipProgress = zipProgress;
	}

	public boolean isUnzip()
	{
		return unzip;
	}

	public void setIsUnzip(boolean unzip)
	{
		this.unzip = unzip;
	}

	public boolean isUnzipFail()
	{
		return unzipFail;
	}

	public void setUnzipFail(boolean unzipFail)
	{
		this.unzipFail = unzipFail;
	}

	public int getUnZipProgress()
	{
		return unZipProgress;
	}

	public void setUnZipProgress(int unZipProgress)
	{
		this.unZipProgress = unZipProgress;
	}

	@Override
	public String toString()
	{
		return "FileRecode{" + fileName + ", type=" + fileType + ", state=" + downLoadState + ", sender="
				+ isSender + ", path=" + storagePath + ", zip=" + zipping + "/" + zipProgress + ", unzip=" + unzip
				+ "/" + unZipProgress + ", unzipFail=" + unzipFail + '}';
	}
}
