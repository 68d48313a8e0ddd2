package com.welvavan.share.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.share.util.compressor.zip.ZipMetadata;
import com.welvavan.share.util.compressor.zip.Zippee;

import java.util.ArrayList;
import java.util.List;

/**
 * A file chosen for sending. fromFilePosition names the tab or list it was picked in. A record with
 * zipFiles is zipped before it is offered; the zip then stands in for the file.
 */
public class SelectRecode implements Parcelable
{
	private int fileType;
	private String fileName;
	private String storagePath;
	private long fileSize;
	private String apkPkgName;
	private int fromFilePosition;
	public final List<Zippee> zipFiles = new ArrayList<Zippee>();

	public SelectRecode()
	{
	}

	/**
	 * A new outgoing record for this file, waiting to be offered.
	 */
	public FileRecode copyRecode()
	{
		FileRecode recode = new FileRecode();
		recode.setFileType(fileType);
		recode.setFileName(fileName);
		recode.setStoragePath(storagePath);
		recode.setFilesize(fileSize);
		recode.setApkPkgName(apkPkgName);
		return recode;
	}

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getStoragePath()
	{
		return storagePath;
	}

	public void setStoragePath(String storagePath)
	{
		this.storagePath = storagePath;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public String getApkPkgName()
	{
		return apkPkgName;
	}

	public void setApkPkgName(String apkPkgName)
	{
		this.apkPkgName = apkPkgName;
	}

	public int getFromFilePosition()
	{
		return fromFilePosition;
	}

	public void setFromFilePosition(int fromFilePosition)
	{
		this.fromFilePosition = fromFilePosition;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(fileType);
		dest.writeString(fileName);
		dest.writeString(storagePath);
		dest.writeLong(fileSize);
		dest.writeString(apkPkgName);
		dest.writeInt(fromFilePosition);
		dest.writeInt(zipFiles.size());
		for (Zippee zippee : zipFiles)
		{
			dest.writeString(zippee.file);
			ZipMetadata m = zippee.metadata;
			dest.writeInt(m == null ? 0 : 1);
			if (m != null)
			{
				dest.writeString(m.zipRootName);
				dest.writeString(m.secondaryDir);
				dest.writeString(m.desPath);
			}
		}
	}

	public static final Creator<SelectRecode> CREATOR = new Creator<SelectRecode>()
	{
		@Override
		public SelectRecode createFromParcel(Parcel in)
		{
			SelectRecode r = new SelectRecode();
			r.fileType = in.readInt();
			r.fileName = in.readString();
			r.storagePath = in.readString();
			r.fileSize = in.readLong();
			r.apkPkgName = in.readString();
			r.fromFilePosition = in.readInt();
			for (int n = in.readInt(); n > 0; n--)
			{
				Zippee zippee = new Zippee();
				zippee.file = in.readString();
				if (in.readInt() == 1)
				{
					zippee.metadata = new ZipMetadata();
					zippee.metadata.zipRootName = in.readString();
					zippee.metadata.secondaryDir = in.readString();
					zippee.metadata.desPath = in.readString();
				}
				r.zipFiles.add(zippee);
			}
			return r;
		}

		@Override
		public SelectRecode[] newArray(int size)
		{
			return new SelectRecode[size];
		}
	};
}
