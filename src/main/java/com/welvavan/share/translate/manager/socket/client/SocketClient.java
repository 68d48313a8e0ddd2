package com.welvavan.share.translate.manager.socket.client;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.logger.Logger;
import com.welvavan.share.translate.manager.socket.Packet;
import com.welvavan.share.translate.manager.socket.PacketCoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A room member's connection to the room owner's socket server. Connecting, reading and writing
 * run on background threads; every callback runs on the main thread.
 */
public class SocketClient
{
	public interface SocketClientCallback
	{
		void onConnected();

		void onConnectFailed();

		/** The connection dropped; not called after close(). */
		void onDisconnected();

		/** A packet from the owner; it is recycled after the call. */
		void onPacket(short cmd, Packet packet);
	}

	private static final String TAG = "SocketClient";
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static SocketClient instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile Socket socket;
	private volatile boolean closed;

	public static synchronized SocketClient getInstance()
	{
		if (instance == null)
		{
			instance = new SocketClient();
		}
		return instance;
	}

	/**
	 * This device's address on the connection to the owner, or null while not connected.
	 */
	public static String getLocalAddress()
	{
		SocketClient c = instance;
		Socket s = c == null ? null : c.socket;
		return s == null || !s.isConnected() ? null : s.getLocalAddress().getHostAddress();
	}

	public void connect(final String ip, final int port, final SocketClientCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Socket s = new Socket();
				try
				{
					s.setTcpNoDelay(true);
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
				}
				catch (IOException | IllegalArgumentException e)
				{
					Logger.e(TAG, "connect %s failed %s", ip, e);
					closeQuietly(s);
					post(callback::onConnectFailed);
					return;
				}
				socket = s;
				if (closed)
				{
					closeQuietly(s);
					return;
				}
				post(callback::onConnected);
				try
				{
					DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
					while (!closed)
					{
						final Packet packet = PacketCoder.readPacket(in);
						post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.onPacket((short) packet.getCmd(), packet);
								packet.recycle();
							}
						});
					}
				}
				catch (IOException e)
				{
					Logger.i(TAG, "connection to " + ip + " ended: " + e);
				}
				closeQuietly(s);
				post(callback::onDisconnected);
			}
		}, "share-client").start();
	}

	/**
	 * Sends to the owner; the packet is recycled.
	 */
	public void send(Packet packet)
	{
		final byte[] bytes = PacketCoder.takeBytes(packet);
		if (closed)
		{
			return;
		}
		writer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Socket s = socket;
				try
				{
					if (s == null)
					{
						throw new IOException("not connected");
					}
					OutputStream out = s.getOutputStream();
					out.write(bytes);
					out.flush();
				}
				catch (IOException e)
				{
					Logger.e(TAG, "send failed %s", e);
					closeQuietly(s);
				}
			}
		});
	}

	/**
	 * Ends the connection; no callback follows. getInstance() then makes a new client.
	 */
	public void close()
	{
		closed = true;
		synchronized (SocketClient.class)
		{
			if (instance == this)
			{
				instance = null;
			}
		}
		closeQuietly(socket);
		writer.shutdown();
	}

	private static void closeQuietly(Socket s)
	{
		try
		{
			if (s != null)
			{
				s.close();
			}
		}
		catch (IOException ignored)
		{
		}
	}

	private void post(final Runnable r)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!closed)
				{
					r.run();
				}
			}
		});
	}
}
