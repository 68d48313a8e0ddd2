package com.welvavan.framework.base.utils;

import com.shareapp.ishare.R;
import com.welvavan.utils.FormatUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by extension, and the icons of the transfer module's file types (1 apk, 2 picture,
 * 3 audio, 4 video, 7 folder, 8 archive of apks). A String argument may be a bare extension
 * ("mp3") or a file name.
 */
public class FileTypeUtils
{
	private static final Set<String> APK = set("apk");
	private static final Set<String> INSTALL = set("apk", "hpk", "xapk", "apks");
	private static final Set<String> ARCHIVE = set("zip", "rar", "7z", "tar", "gz", "tgz", "bz2");
	private static final Set<String> AUDIO = set("mp3", "wav", "aac", "flac", "ogg", "m4a", "wma", "amr", "ape", "mid");
	private static final Set<String> DOCUMENT = set("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "rtf");
	private static final Set<String> EBOOK = set("txt", "epub", "umd", "mobi", "chm");
	private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final Set<String> VIDEO = set("mp4", "3gp", "avi", "mkv", "rmvb", "rm", "flv", "wmv", "mov", "mpg", "mpeg", "ts", "webm");
	private static final Set<String> ROM = set("gba", "gbc", "gb", "nes", "sfc", "smc", "nds", "n64", "z64", "v64", "iso", "cso", "md", "smd", "gen", "ngp", "ngc");

	private FileTypeUtils()
	{
	}

	private static Set<String> set(String... ext)
	{
		return new HashSet<>(Arrays.asList(ext));
	}

	private static String ext(String nameOrExt)
	{
		if (nameOrExt == null)
		{
			return "";
		}
		int dot = nameOrExt.lastIndexOf('.');
		return nameOrExt.substring(dot + 1).toLowerCase(Locale.US);
	}

	private static String ext(File file)
	{
		return file == null ? "" : ext(file.getName().indexOf('.') < 0 ? "" : file.getName());
	}

	public static boolean isApk(String ext) { return APK.contains(ext(ext)); }
	public static boolean isApk(File file) { return APK.contains(ext(file)); }
	public static boolean isInstallPackage(String ext) { return INSTALL.contains(ext(ext)); }
	public static boolean isCompressPackage(String ext) { return ARCHIVE.contains(ext(ext)); }
	public static boolean isZip(String ext) { return ARCHIVE.contains(ext(ext)); }
	public static boolean isCompressed(File file) { return ARCHIVE.contains(ext(file)); }
	public static boolean isAudio(String ext) { return AUDIO.contains(ext(ext)); }
	public static boolean isAudio(File file) { return AUDIO.contains(ext(file)); }
	public static boolean isMusic(String ext) { return AUDIO.contains(ext(ext)); }
	public static boolean isDocument(String ext) { return DOCUMENT.contains(ext(ext)); }
	public static boolean isDocument(File file) { return DOCUMENT.contains(ext(file)); }
	public static boolean isDoc(String ext) { return DOCUMENT.contains(ext(ext)); }
	public static boolean isEbook(String ext) { return EBOOK.contains(ext(ext)); }
	public static boolean isEbook(File file) { return EBOOK.contains(ext(file)); }
	public static boolean isImage(File file) { return IMAGE.contains(ext(file)); }
	public static boolean isVideo(File file) { return VIDEO.contains(ext(file)); }
	public static boolean isEmulatorRom(File file) { return ROM.contains(ext(file)); }

	/** Icon of a transfer file type. */
	public static int getTypeIcon(int type)
	{
		switch (type)
		{
			case 1:
				return R.drawable.explorer_icon_apk;
			case 2:
				return R.drawable.explorer_icon_image;
			case 3:
				return R.drawable.explorer_icon_audio_new;
			case 4:
				return R.drawable.explorer_icon_video_new;
			case 7:
				return R.drawable.explorer_icon_folder;
			case 8:
				return R.drawable.explorer_icon_rar;
			default:
				return R.drawable.explorer_icon_other;
		}
	}

	public static int getDefaultIconRes(int type)
	{
		return getTypeIcon(type);
	}

	/** Image shown while a type's thumbnail loads. */
	public static int getPlaceholderRes(int type)
	{
		switch (type)
		{
			case 1:
				return R.drawable.file_loading_apk;
			case 2:
				return R.drawable.file_loading_picture;
			case 4:
				return R.drawable.file_loading_video;
			default:
				return getTypeIcon(type);
		}
	}

	/** Small tag over a thumbnail, 0 for types without one. */
	public static int getTagIcon(int type)
	{
		switch (type)
		{
			case 1:
				return R.drawable.file_tag_apk;
			case 2:
				return R.drawable.file_tag_picture;
			case 4:
				return R.drawable.file_tag_vedio;
			default:
				return 0;
		}
	}

	public static String formatSize(long bytes)
	{
		return FormatUtils.formatSize(bytes);
	}
}
