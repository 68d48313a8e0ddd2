/*
 * Shows the message-reminder settings and the app version. The two checkbox states are read from
 * the reminder object held by HTApplication. Each toggle is written back into that same object,
 * which is then persisted through LocalStore.
 */
package com.briveno.ui.Settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.HTMsgRemind;
import com.briveno.api.utils.LocalStore;
import com.briveno.ui.HTApplication;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.welvavan.framework.AppConfig;

public class SettingsActivity extends HTBaseActivity implements CompoundButton.OnCheckedChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		titleView.setText("设置");
		
		CheckBox msg_sound = (CheckBox)findViewById(R.id.msg_sound);
		CheckBox vibration = (CheckBox)findViewById(R.id.vibration);
		HTMsgRemind msgRemind = HTApplication.getMsgRemind();
		// The checked states are restored before the listener is attached, so restoring them does
		// not fire onCheckedChanged or a redundant save.
		msg_sound.setChecked(msgRemind.isMsg_sound());
		vibration.setChecked(msgRemind.isVibration());
		msg_sound.setOnCheckedChangeListener(this);
		vibration.setOnCheckedChangeListener(this);
		
		TextView tv_version = (TextView)findViewById(R.id.tv_version);
		tv_version.setText("版本:" + AppConfig.getInstance().getVersionName());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		HTMsgRemind msgRemind = HTApplication.getMsgRemind();
		// A view id that matches neither case leaves the reminder unchanged, but it is still saved
		// below.
		switch(buttonView.getId()) {
		case R.id.msg_sound:
			msgRemind.setMsg_sound(isChecked);
			break;
		case R.id.vibration:
			msgRemind.setVibration(isChecked);
			break;
		}
		// Saves the whole reminder object, so both flags are stored together on every toggle.
		LocalStore.shareInstance().setMsgRemind(msgRemind);
	}
}
