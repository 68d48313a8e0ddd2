/*
 * Shows a loading screen while the app's start-up flag is unset, checking it once a second through
 * a Handler created on the main thread. Once the flag is set, it launches the activity whose class
 * name is stored in the extras under EXTRA_TARGET, passes on every extra, and finishes itself.
 */
package com.welvavan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvavan.res.R;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.HTBaseLoadingActivity;

public class WaitingActivity extends HTBaseLoadingActivity
{
	public static final String EXTRA_TARGET = "TAEGET";
	private static final String BUNDLE_KEY = "BUNDLE";

	private Handler mHandler;
	private Bundle mBundle;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting);
		showLoading();
		headerLayout.setVisibility(View.GONE);
		bodyView.setVisibility(View.GONE);

		// After a recreate the saved copy is used, so the target survives a configuration change
		// or a process restore.
		if (savedInstanceState == null)
			mBundle = getIntent().getExtras();
		else
			mBundle = savedInstanceState.getBundle(BUNDLE_KEY);
		
		Logger.debug(this, "waiting activity bundle " + mBundle);
		
		// 轮询等待 dex 可用后再跳转目标页面
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Logger.info(WaitingActivity.this, "waiting handler dex available " + HTApplication.isDexAvailable());
				if (HTApplication.isDexAvailable())
				{
					startTargetActivity();
				}
				else
				{
					// Re-posts itself after 1000 ms; for example, if the flag turns true 2.5 s in,
					// the target starts on the fourth check, at about 3 s.
					sendEmptyMessageDelayed(1, 1000);
				}
			}
		};
		// The first check is queued with no delay, so a flag that is already set launches the
		// target almost at once.
		mHandler.sendEmptyMessage(1);
	}

	private void startTargetActivity()
	{
		String className = mBundle.getString(EXTRA_TARGET);
		Intent intent = new Intent();
		intent.setClassName(this, className);
		// All extras are passed on, including EXTRA_TARGET itself.
		intent.putExtras(mBundle);

		Logger.info(this, "waiting act recv install multidex succ " + className + ", bundle " + mBundle);
		startActivity(intent);
		// Finishing takes this screen off the back stack, so Back does not return to it.
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the extras for the recreate path in onCreate.
		outState.putBundle(BUNDLE_KEY, mBundle);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 不再向handler发送消息
		mHandler.removeCallbacksAndMessages(null);
	}
}
