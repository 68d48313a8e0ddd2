package com.welvavan.share.util.compressor;

import com.google.gson.Gson;
import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.share.util.compressor.zip.ZipMetadata;
import com.welvavan.share.util.compressor.zip.Zippee;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and folders chosen for sharing into one zip. Each item goes in under
 * [secondaryDir/] + its own name (a folder with everything below it), and the zip's INFO_ENTRY
 * lists the items' metadata (JSON) so the receiver knows where to unpack each one.
 */
public class ZipUtil
{
	public static final String INFO_ENTRY = "share_zip_info.json";

	/**
	 * Runs on the calling thread; progress, then onResult or onFailure, go to the listener.
	 */
	public static void zip(List<Zippee> items, String destPath, DecompressListener listener)
	{
		List<ZipMetadata> metadatas = new ArrayList<ZipMetadata>();
		long total = 0;
		for (Zippee item : items)
		{
			metadatas.add(item.metadata);
			total += size(new File(item.file));
		}
		long[] done = {0};
		try
		{
			File dest = new File(destPath);
			if (dest.getParentFile() != null)
			{
				dest.getParentFile().mkdirs();
			}
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
			try
			{
				out.putNextEntry(new ZipEntry(INFO_ENTRY));
				out.write(new Gson().toJson(metadatas).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
				for (Zippee item : items)
				{
					File file = new File(item.file);
					String dir = item.metadata == null || item.metadata.secondaryDir == null ? ""
							: item.metadata.secondaryDir + "/";
					add(out, file, dir + file.getName(), done, Math.max(total, 1), listener);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			listener.onFailure(e);
			return;
		}
		listener.onResult();
	}

	private static void add(ZipOutputStream out, File file, String name, long[] done, long total,
			DecompressListener listener) throws IOException
	{
		if (file.isDirectory())
		{
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					add(out, child, name + "/" + child.getName(), done, total, listener);
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try
		{
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
				done[0] += n;
				listener.onProgressUpdate(name, file.length(), done[0], total);
			}
		}
		finally
		{
			in.close();
		}
		out.closeEntry();
	}

	private static long size(File file)
	{
		if (!file.isDirectory())
		{
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				size += size(child);
			}
		}
		return size;
	}
}
