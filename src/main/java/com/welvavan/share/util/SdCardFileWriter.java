/*
 * Prepares a new empty file under a subdirectory of external storage and overwrites its contents
 * on request. The constructor works in order: storage must be present, the share root must exist
 * or be created, then the target directory and file are made; if storage is missing or the root
 * cannot be made, file and fileName stay null. createFile never reuses an existing file but picks
 * a numbered name through generateUniqueFileName, and getFilePath reports the final path. The
 * write methods log failures instead of throwing.
 */
package com.welvavan.share.util;

import android.os.Environment;

import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.translate.manager.ShareConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SdCardFileWriter {
	/**
	 * Shared by both write methods and reassigned on each call.
	 */
	FileOutputStream outputStream = null;
	String directoryPath = "";// 目录路径，在外部设备
	String baseFileName = "";// 文件名
	File file;
	String fileName;// 完整路径
	String version;
	String channel;
	
	public SdCardFileWriter(String filePath, String fileName) {
		this.directoryPath = filePath;
		this.baseFileName = fileName;
		if (FileUtils.hasExternalStorage()) {
			if (ensureSdCardDirectory()) {
				ensureDirectory();
				createFile(baseFileName);
			}
		} else {
			Logger.e(this, "没有SDK卡");
		}
	}

	/**
	 * Writes "version,channel" in UTF-8, replacing the file's earlier content since
	 * FileOutputStream truncates by default.
	 */
	public void writeVersionAndChannel() {
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write((version + "," + channel).getBytes("utf-8"));
			outputStream.close();
		} catch (Exception e) {
			Logger.e(this, e.getMessage());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Logger.e(this, e.getMessage());
				}
			}
		}
	}
	/**
	 * Replaces the whole file with the given bytes; a null file from a failed constructor makes
	 * the stream constructor throw, which is caught and logged.
	 */
	public void writeBytes(byte[] environmentBytes) {
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(environmentBytes);
			outputStream.close();
		} catch (Exception e) {
			Logger.e(this, e.getMessage());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Logger.e(this, e.getMessage());
				}
			}
		}
	}

	/**
	 * 确保外部存储上的目标目录存在，不存在则创建
	 */
	public void ensureDirectory() {
		// mkdirs also creates intermediate directories; its result is not checked, so a failure
		// surfaces only when createFile logs.
		String path = getDirectoryPath();
		File dirPath = new File(path);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
	}

	/**
	 * 确保外部存储上的分享根目录存在，不存在则创建
	 */
	public boolean ensureSdCardDirectory() {
		String path = getRootDirectoryPath();
		File dirPath = new File(path);
		if (!dirPath.exists()) {
			return dirPath.mkdirs();
		}
		return true;
	}

	/**
	 * 取得目录路径
	 * 
	 * @return 完整目录路径
	 */
	public String getDirectoryPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + directoryPath;

	}
	/**
	 * 取得分享根目录路径
	 * 
	 * @return 完整目录路径
	 */
	public static String getRootDirectoryPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + ShareConfig.SHARE_DIR_PATH;

	}

	/**
	 * Failures of createNewFile are logged, leaving file pointing at a path that may not exist.
	 */
	private void createFile(String baseFileName) {
		String filepath = getDirectoryPath();
		this.fileName = filepath + File.separator + baseFileName;
		file = new File(fileName);
		if (file.exists()) {
			this.fileName = filepath + File.separator
					+ generateUniqueFileName(filepath, baseFileName);
			file = new File(fileName);
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			Logger.e(this, e.getMessage());
		}
	}

	/**
	 * Runs over matching names in listing order. A parsable "(n)" larger than the running number
	 * moves it to n + 1, and any other name adds one. With only "a.txt" present, the result is
	 * "a(1).txt".
	 */
	public String generateUniqueFileName(String filepath, String filename) {

		ArrayList<String> filenamelist = new ArrayList<String>();
		String tmpname = filename;
		String newname = filename;
		int newnum = 0;
		int point = tmpname.lastIndexOf(".");
		String filetype = "";
		// point > 0 keeps a leading-dot name such as ".nomedia" whole, so it gets no separate
		// suffix and the number is appended at the end.
		if (point > 0) {
			tmpname = (String) tmpname.subSequence(0, point);
			filetype = filename.substring(point);
		}

		File path = new File(filepath);
		File[] files = path.listFiles();
		int mLength = files.length;
		for (int i = 0; i < mLength; i++) {
			if (!files[i].isDirectory()) {
				String name = files[i].getName();
				// Prefix matching also counts unrelated names that merely start with the base,
				// such as "ab.txt" for "a.txt", and each one raises the number.
				if (name.startsWith(tmpname)) {
					filenamelist.add(files[i].getName());
				}
			}
		}

		for (String name : filenamelist) {
			int jxs = name.lastIndexOf("(");
			int jxe = name.lastIndexOf(")");
			try {
				int namenum = Integer
						.parseInt((String) name.subSequence(jxs + 1, jxe));

				if (newnum < namenum) {
					newnum = namenum + 1;
				} else {
					newnum++;
				}
			} catch (Exception e) {
				newnum++;

			}
		}

		if (point > 0) {
			newname = tmpname + "(" + newnum + ")" + filetype;
		} else {
			newname = tmpname + "(" + newnum + ")";
		}
		return newname;
	}

	public String getFilePath() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	/**
	 * fileName keeps the old path after deletion.
	 */
	public void delete() {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
