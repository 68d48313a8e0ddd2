/*
 * Resolves and builds relative folder paths beneath a root Uri through DocumentFile, plus string
 * helpers that split such paths. Each lookup method opens the root the same way: as a File for
 * file-scheme Uris, otherwise as a document tree. It returns early if the root is missing, then
 * walks the path one '/'-separated segment at a time with findFile. The three walkers differ only
 * at a missing segment: they report false, create a directory, or return null.
 */
package com.welvavan.framework.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * 文件系统工具类
 */
@TargetApi(Build.VERSION_CODES.R)
public class SafFileUtils
{
	/**
	 * 检查对应的URI下的路径是否存在
	 * 
	 * @param context 上下文
	 * @param uri 父目录的Uri
	 * @param path PATH
	 * @return true: 存在
	 */
	public static boolean checkPathExists(Context context, @NonNull Uri uri, @NonNull String path)
	{
		Preconditions.checkNotNull(uri);
		Preconditions.checkNotNull(path);

		DocumentFile documentFile = null;
		if (UriUtils.isFileScheme(uri))
		{
			documentFile = DocumentFile.fromFile(new File(uri.getPath()));
		}
		else
		{
			documentFile = DocumentFile.fromTreeUri(context, uri);
		}
		if (documentFile == null || !documentFile.exists())
		{
			return false;
		}
		// Example: "a//b/" splits to a, "", b. The empty piece is skipped, so only a and then b
		// are looked up.
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++)
		{
			String item = parts[i];
			if (StringUtils.isEmpty(item))
			{
				continue;
			}
			documentFile = documentFile.findFile(item);
			if (documentFile == null || !documentFile.exists())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 确保给出的目录存在
	 * 
	 * @param context 上下文
	 * @param uri 父目录的Uri
	 * @param path PATH
	 * @return true: 存在
	 */
	public static boolean ensurePathExists(Context context, @NonNull Uri uri, @NonNull String path)
	{
		Preconditions.checkNotNull(uri);
		Preconditions.checkNotNull(path);

		DocumentFile documentFile = null;
		if (UriUtils.isFileScheme(uri))
		{
			documentFile = DocumentFile.fromFile(new File(uri.getPath()));
		}
		else
		{
			documentFile = DocumentFile.fromTreeUri(context, uri);
		}
		if (documentFile == null || !documentFile.exists())
		{
			return false;
		}
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++)
		{
			String item = parts[i];
			if (StringUtils.isEmpty(item))
			{
				continue;
			}
			DocumentFile file = documentFile.findFile(item);
			if (file != null && file.exists())
			{
				documentFile = file;
			}
			else
			{
				// A null or missing result from createDirectory ends the walk with false just
				// below.
				documentFile = documentFile.createDirectory(item);
			}
			if (documentFile == null || !documentFile.exists())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据给定路径获取DocumentFile对象
	 * 
	 * @param context 上下文
	 * @param uri 父目录的Uri
	 * @param path PATH
	 * @return DocumentFile对象
	 */
	@Nullable
	public static DocumentFile getDocumentFile(Context context, @NonNull Uri uri, @NonNull String path)
	{
		Preconditions.checkNotNull(uri);
		Preconditions.checkNotNull(path);

		DocumentFile documentFile = null;
		if (UriUtils.isFileScheme(uri))
		{
			documentFile = DocumentFile.fromFile(new File(uri.getPath()));
		}
		else
		{
			documentFile = DocumentFile.fromTreeUri(context, uri);
		}
		if (documentFile == null || !documentFile.exists())
		{
			return null;
		}
		// An empty path returns the root itself.
		if (!StringUtils.isEmpty(path))
		{
			String[] parts = path.split("/");
			for (int i = 0; i < parts.length; i++)
			{
				String item = parts[i];
				if (StringUtils.isEmpty(item))
				{
					continue;
				}
				DocumentFile file = documentFile.findFile(item);
				if (file != null && file.exists())
				{
					documentFile = file;
				}
				else
				{
					return null;
				}
			}
		}
		return documentFile;
	}

	public static String getParentPath(@NonNull String path)
	{
		Preconditions.checkNotNull(path);

		if (StringUtils.isEmpty(path))
		{
			return "";
		}
		String[] parts = path.split("/");
		StringBuilder builder = new StringBuilder();
		// The last piece is the file name and is left out. "a/b/c" builds "a/b/", and the trailing
		// slash is cut to give "a/b". A single name such as "c" yields an empty string.
		for (int i = 0; i < parts.length - 1; i++)
		{
			String item = parts[i];
			if (StringUtils.isEmpty(item))
			{
				continue;
			}
			builder.append(item).append("/");
		}
		String result = builder.toString();
		if (StringUtils.isEmpty(result))
		{
			return "";
		}
		result = result.substring(0, result.length() - 1);
		return result;
	}

	public static String getFileName(@NonNull String path)
	{
		Preconditions.checkNotNull(path);
		if (StringUtils.isEmpty(path))
		{
			return "";
		}
		String[] parts = path.split("/");
		// split drops trailing empty strings, so "a/b/" returns "b" and "/" returns an empty
		// string.
		return parts.length == 0 ? "" : parts[parts.length - 1];
	}
}
