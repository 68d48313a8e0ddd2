package com.welvavan.share.translate.manager.socket.server;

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
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The room owner's socket server: members connect over TCP and are known by their IP address.
 * Packets are read and written on background threads; every callback runs on the main thread.
 */
public class SocketConnection
{
	public interface ConnectionCallback
	{
		/** The server listens on its port. */
		void onConnected(String msg);

		void onError(String msg);

		/** The port could not be opened. */
		void onInitFailed();

		/** A packet from a member; the callee recycles it. */
		void onPacket(short cmd, Packet packet);

		/** The server stopped without close(). */
		void onServerClosed();

		void onUserDisconnected(String ip);
	}

	private static final String TAG = "SocketConnection";
	private static SocketConnection instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private final Map<String, Socket> members = new ConcurrentHashMap<String, Socket>();
	private ServerSocket serverSocket;
	private ConnectionCallback callback;
	private volatile boolean closed;

	public static synchronized SocketConnection getInstance()
	{
		if (instance == null)
		{
			instance = new SocketConnection();
		}
		return instance;
	}

	/**
	 * The address members reach this device at, or null while none is connected.
	 */
	public static String getLocalAddress()
	{
		SocketConnection c = instance;
		if (c != null)
		{
			for (Socket s : c.members.values())
			{
				return s.getLocalAddress().getHostAddress();
			}
		}
		return null;
	}

	public void start(final int port, final ConnectionCallback callback)
	{
		this.callback = callback;
		new Thread(new Runnable()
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
					if (closed)
					{
						ss.close();
						return;
					}
				}
				catch (IOException e)
				{
					Logger.e(TAG, "open port %d failed %s", port, e);
					post(() -> callback.onInitFailed());
					return;
				}
				post(() -> callback.onConnected(String.valueOf(port)));
				while (!closed)
				{
					try
					{
						accept(serverSocket.accept());
					}
					catch (IOException e)
					{
						if (!closed)
						{
							post(() -> callback.onServerClosed());
						}
						break;
					}
				}
			}
		}, "share-server").start();
	}

	private void accept(final Socket socket) throws IOException
	{
		socket.setTcpNoDelay(true);
		final String ip = socket.getInetAddress().getHostAddress();
		Socket old = members.put(ip, socket);
		close(old);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					while (!closed)
					{
						final Packet packet = PacketCoder.readPacket(in);
						post(() -> callback.onPacket((short) packet.getCmd(), packet));
					}
				}
				catch (IOException e)
				{
					Logger.i(TAG, "member " + ip + " gone: " + e);
				}
				close(socket);
				if (members.remove(ip, socket))
				{
					post(() -> callback.onUserDisconnected(ip));
				}
			}
		}, "share-member-" + ip).start();
	}

	/**
	 * Sends to the member at that IP; the packet is recycled.
	 */
	public void send(String ip, Packet packet)
	{
		byte[] bytes = PacketCoder.takeBytes(packet);
		Socket socket = ip == null ? null : members.get(ip);
		if (socket == null)
		{
			post(() -> callback.onError("no member at " + ip));
			return;
		}
		write(socket, bytes);
	}

	/**
	 * Sends to every member; the packet is recycled.
	 */
	public void broadcast(Packet packet)
	{
		byte[] bytes = PacketCoder.takeBytes(packet);
		for (Socket socket : members.values())
		{
			write(socket, bytes);
		}
	}

	private void write(final Socket socket, final byte[] bytes)
	{
		if (closed)
		{
			return;
		}
		writer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					OutputStream out = socket.getOutputStream();
					out.write(bytes);
					out.flush();
				}
				catch (IOException e)
				{
					Logger.e(TAG, "write failed %s", e);
					close(socket);
				}
			}
		});
	}

	/**
	 * Stops the server and drops every member; no callback follows. getInstance() then makes a new
	 * server.
	 */
	public void close()
	{
		closed = true;
		synchronized (SocketConnection.class)
		{
			if (instance == this)
			{
				instance = null;
			}
		}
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
		for (Socket socket : members.values())
		{
			close(socket);
		}
		members.clear();
		writer.shutdown();
	}

	private static void close(Socket socket)
	{
		try
		{
			if (socket != null)
			{
				socket.close();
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
				if (!closed && callback != null)
				{
					r.run();
				}
			}
		});
	}
}
