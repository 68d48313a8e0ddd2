package com.welvavan.share.view.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvavan.share.translate.service.ScanResultService;

/**
 * Keeps the share's Wi-Fi scan service bound, so it runs as long as the share is set up.
 */
public class ServiceBinder
{
	private static final ServiceBinder instance = new ServiceBinder();
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			bound = false;
		}
	};

	public static ServiceBinder getInstance()
	{
		return instance;
	}

	public void bind(Context context)
	{
		if (!bound)
		{
			context.bindService(new Intent(context, ScanResultService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}
}
