package com.welvavan.share.util.compressor.zip;

import android.os.Environment;

import com.google.gson.Gson;
import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.share.util.compressor.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a share zip made by ZipUtil: each entry goes under the destination its item's metadata
 * names (matched by the entry's first path part), or under the context's target when it has one.
 * Entries that would land outside their destination fail the whole unpack.
 */
public class ZipFileDecompressor
{
	public void decompress(DecompressListener listener, ZipDecompressContext context)
	{
		ZipInfoText info = context.getInfo();
		ZipFile zip = null;
		try
		{
			zip = new ZipFile(context.getFile());
			ZipEntry infoEntry = zip.getEntry(ZipUtil.INFO_ENTRY);
			if (infoEntry != null)
			{
				Reader reader = new InputStreamReader(zip.getInputStream(infoEntry), StandardCharsets.UTF_8);
				ZipMetadata[] metadatas = new Gson().fromJson(reader, ZipMetadata[].class);
				reader.close();
				if (metadatas != null)
				{
					info.zipMetadatas.addAll(Arrays.asList(metadatas));
				}
			}
			long total = 0;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
			{
				total += Math.max(e.nextElement().getSize(), 0);
			}
			total = Math.max(total, 1);
			long done = 0;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
			{
				ZipEntry entry = e.nextElement();
				if (entry.getName().equals(ZipUtil.INFO_ENTRY))
				{
					continue;
				}
				File base = destinationOf(entry.getName(), context);
				if (context.getTarget() == null && !(base.getCanonicalPath() + File.separator)
						.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator))
				{
					throw new IOException("zip entry destination outside storage: " + entry.getName());
				}
				File out = new File(base, entry.getName());
				if (!out.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator))
				{
					throw new IOException("zip entry outside its destination: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				info.hasApk |= entry.getName().endsWith(".apk");
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try
				{
					byte[] buffer = new byte[16 * 1024];
					int n;
					while ((n = in.read(buffer)) > 0)
					{
						os.write(buffer, 0, n);
						done += n;
						listener.onProgressUpdate(entry.getName(), entry.getSize(), done, total);
					}
				}
				finally
				{
					IoUtils.closeQuietly(in);
					os.close();
				}
			}
		}
		catch (IOException | RuntimeException e)
		{
			info.throwable = e;
			IoUtils.closeQuietly(zip);
			listener.onFailure(e);
			return;
		}
		IoUtils.closeQuietly(zip);
		listener.onResult();
	}

	private static File destinationOf(String entryName, ZipDecompressContext context)
	{
		if (context.getTarget() != null)
		{
			return new File(context.getTarget());
		}
		String root = entryName.split("/", 2)[0];
		for (ZipMetadata metadata : context.getInfo().zipMetadatas)
		{
			if (root.equals(metadata.zipRootName) && metadata.desPath != null)
			{
				return new File(Environment.getExternalStorageDirectory(), metadata.desPath);
			}
		}
		return Environment.getExternalStorageDirectory();
	}
}
