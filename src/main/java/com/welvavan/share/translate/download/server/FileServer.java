package com.welvavan.share.translate.download.server;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.framework.base.utils.StorageUtils;
import com.welvavan.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The embedded HTTP file server peers download shared files from. A request names the file as
 * UrlUtils.toClientUrl builds it: "/" + URL-encoded (extension + absolute path). Progress of each
 * download is reported on the main thread. Only files on a storage volume or in the installed
 * apps' folder, where shared files and their zips lie, are served.
 */
public class FileServer
{
	public interface FileServerListener
	{
		void onFileProgress(String ip, int port, String filePath, long downloadSize);

		void onClientLeft(String ip, int port);
	}

	private static final String TAG = "FileServer";
	private static final long PROGRESS_STEP = 256 * 1024;

	private final int port;
	private final FileServerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile ExecutorService workers = Executors.newCachedThreadPool();
	private volatile ServerSocket serverSocket;
	private volatile Thread thread;
	private volatile boolean stopped;

	public FileServer(int port, FileServerListener listener)
	{
		this.port = port;
		this.listener = listener;
	}

	public boolean isAlive()
	{
		Thread t = thread;
		return t != null && t.isAlive();
	}

	public synchronized void start()
	{
		if (isAlive())
		{
			return;
		}
		stopped = false;
		if (workers.isShutdown())
		{
			workers = Executors.newCachedThreadPool();
		}
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ServerSocket ss = new ServerSocket();
					ss.setReuseAddress(true);
					ss.bind(new InetSocketAddress(port));
					serverSocket = ss;
					while (!stopped)
					{
						final Socket socket = ss.accept();
						workers.execute(() -> serve(socket));
					}
				}
				catch (IOException e)
				{
					if (!stopped)
					{
						Logger.e(TAG, "file server on %d stopped %s", port, e);
					}
				}
			}
		}, "share-file-server");
		thread.start();
	}

	public synchronized void stop()
	{
		stopped = true;
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
			}
		}
		catch (IOException ignored)
		{
		}
		workers.shutdownNow();
	}

	private void serve(Socket socket)
	{
		final String ip = socket.getInetAddress().getHostAddress();
		final int peerPort = socket.getPort();
		try
		{
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = reader.readLine();
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0)
			{
				// headers are not needed
			}
			OutputStream out = socket.getOutputStream();
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			final String path = parts.length > 1 ? toFilePath(parts[1]) : null;
			File file = path == null ? null : new File(path);
			if (file == null || !isServed(file) || !file.isFile() || !("GET".equals(parts[0]) || "HEAD".equals(parts[0])))
			{
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
					+ file.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if ("GET".equals(parts[0]))
			{
				InputStream in = new FileInputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					long sent = 0;
					long reported = 0;
					int n;
					while ((n = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, n);
						sent += n;
						if (sent - reported >= PROGRESS_STEP || sent == file.length())
						{
							reported = sent;
							final long size = sent;
							handler.post(() -> listener.onFileProgress(ip, peerPort, path, size));
						}
					}
				}
				finally
				{
					in.close();
				}
			}
			out.flush();
		}
		catch (IOException e)
		{
			Logger.i(TAG, "serving " + ip + " ended: " + e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
			handler.post(() -> listener.onClientLeft(ip, peerPort));
		}
	}

	/**
	 * Shared files (and the zips made of them) lie on a storage volume; an installed app's apk lies
	 * in the system's app folder.
	 */
	private static boolean isServed(File file) throws IOException
	{
		List<File> folders = new ArrayList<File>();
		for (StorageUtils.StorageInfo storage : StorageUtils.getStorageList())
		{
			folders.add(new File(storage.path));
		}
		folders.add(new File(Environment.getDataDirectory(), "app"));
		String path = file.getCanonicalPath();
		for (File folder : folders)
		{
			if (path.startsWith(folder.getCanonicalPath() + File.separator))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * "/apk%2Fsdcard%2Fa.apk" gives "/sdcard/a.apk"; null when the name holds no absolute path.
	 */
	static String toFilePath(String target)
	{
		try
		{
			int query = target.indexOf('?');
			String name = URLDecoder.decode(target.substring(1, query < 0 ? target.length() : query), "UTF-8");
			int slash = name.indexOf('/');
			return slash < 0 ? null : name.substring(slash);
		}
		catch (IOException | IllegalArgumentException | IndexOutOfBoundsException e)
		{
			return null;
		}
	}
}
