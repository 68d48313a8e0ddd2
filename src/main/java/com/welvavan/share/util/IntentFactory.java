package com.welvavan.share.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.welvavan.framework.AppContext;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.view.identity.ShareState;

import java.io.File;
import java.util.Locale;

/**
 * Intents that open a shared or received file, or its folder, in another app.
 */
public class IntentFactory
{
	private static final String FOLDER_TYPE = "resource/folder";

	/** Opens the file with the app for its type (taken from its extension). */
	public static Intent createFileIntent(String path)
	{
		return view(path, null);
	}

	/** Installs the apk. */
	public static Intent createApkIntent(String path)
	{
		return view(path, "application/vnd.android.package-archive");
	}

	public static Intent createAudioIntent(String path)
	{
		return view(path, "audio/*");
	}

	public static Intent createVideoIntent(String path)
	{
		return view(path, "video/*");
	}

	public static Intent createArchiveIntent(String path)
	{
		return view(path, "application/zip");
	}

	public static Intent createDocumentIntent(String path)
	{
		return view(path, "text/plain");
	}

	public static Intent createOtherIntent(String path)
	{
		return view(path, "*/*");
	}

	public static Intent createDirIntent(String path)
	{
		return view(path, FOLDER_TYPE);
	}

	/** Opens the folder a received folder zip was unpacked into. */
	public static Intent createFolderIntent(String folderName)
	{
		return view(new File(ShareState.getInstance().getRarDirectory(), folderName).getAbsolutePath(), FOLDER_TYPE);
	}

	/** Opens the folder received files of that type are saved in (e.g. an emulator's ROMs). */
	public static Intent createTypeIntent(int fileType)
	{
		return view(new File(Environment.getExternalStorageDirectory(), ShareConfig.getPathByType(fileType))
				.getAbsolutePath(), FOLDER_TYPE);
	}

	/**
	 * A null type is taken from the file's extension; the type's fallback is used when it has none.
	 */
	private static Intent view(String path, String type)
	{
		File file = new File(path);
		if (type == null || type.endsWith("*"))
		{
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			String known = dot < 0 ? null : MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
			type = known != null ? known : type != null ? type : "*/*";
		}
		Uri uri = UriUtils.contentOrFileUri(AppContext.getInstance().getAppContext(), file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
