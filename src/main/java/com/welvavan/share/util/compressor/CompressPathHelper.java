package com.welvavan.share.util.compressor;

import android.os.Environment;

import com.welvavan.compressor.utils.FileUtils;
import com.welvavan.share.translate.manager.ShareConfig;

import java.io.File;

/**
 * Where a received hpk package is unpacked: a folder named after it in the share download folder.
 */
public class CompressPathHelper
{
	public static String getDestinationPath(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		String name = dot > 0 ? fileName.substring(0, dot) : fileName;
		return new File(Environment.getExternalStorageDirectory(), ShareConfig.DOWNLOAD_DIR + File.separator + name)
				.getAbsolutePath();
	}

	/**
	 * The apk unpacked from the hpk of that name.
	 */
	public static String getApkPath(String fileName)
	{
		return getDestinationPath(fileName) + File.separator + FileUtils.APK_FILE_NAME;
	}
}
