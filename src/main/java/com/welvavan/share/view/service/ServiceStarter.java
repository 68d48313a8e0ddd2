package com.welvavan.share.view.service;

import android.content.Intent;

import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.translate.service.ScanResultService;

/**
 * Starts the share's background Wi-Fi scan service.
 */
public class ServiceStarter
{
	private static final ServiceStarter instance = new ServiceStarter();

	public static ServiceStarter getInstance()
	{
		return instance;
	}

	public void start()
	{
		RapidShareApplication.getInstance().getContext()
				.startService(new Intent(RapidShareApplication.getInstance().getContext(), ScanResultService.class));
	}
}
