package com.welvavan.utils;

import android.content.Context;
import android.os.Environment;

import com.welvavan.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands a game file to the PSP emulator: the file becomes the first entry (ISO0) of the
 * [Recent] list in the emulator's settings (PSP/SYSTEM/ppsspp.ini on shared storage), so it is
 * offered first when the emulator starts.
 */
public class PpssppHelper
{
	private static final String TAG = "PpssppHelper";

	private PpssppHelper()
	{
	}

	public static void setLaunchFile(Context context, String path)
	{
		File ini = new File(Environment.getExternalStorageDirectory(), "PSP/SYSTEM/ppsspp.ini");
		try
		{
			List<String> lines = ini.isFile() ? Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)
					: new ArrayList<String>();
			List<String> out = new ArrayList<>();
			boolean inRecent = false;
			boolean written = false;
			for (String line : lines)
			{
				String t = line.trim();
				if (t.startsWith("["))
				{
					if (inRecent && !written)
					{
						out.add("ISO0 = " + path);
						written = true;
					}
					inRecent = t.equalsIgnoreCase("[Recent]");
				}
				else if (inRecent && t.startsWith("ISO0"))
				{
					if (!written)
					{
						out.add("ISO0 = " + path);
						written = true;
					}
					continue;
				}
				out.add(line);
			}
			if (!written)
			{
				if (!inRecent)
				{
					out.add("[Recent]");
				}
				out.add("ISO0 = " + path);
			}
			File dir = ini.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs())
			{
				throw new IOException("cannot create " + dir);
			}
			Files.write(ini.toPath(), out, StandardCharsets.UTF_8);
		}
		catch (IOException | SecurityException e)
		{
			Logger.e(TAG, "set launch file failed", e);
		}
	}
}
