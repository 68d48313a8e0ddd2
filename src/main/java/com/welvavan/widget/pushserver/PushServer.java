package com.welvavan.widget.pushserver;

import android.content.Context;

import com.welvavan.HTApplication;
import com.welvavan.hwpush.NotifyDetailActivity;
import com.welvavan.widget.Constants;

import org.json.JSONObject;

/**
 * Where the push channels hand their messages: message counts, kicks and mode changes are applied
 * as soon as they arrive; a tapped notification or a pass-through message is handled in full
 * (opening the game, topic, news or activity it names).
 */
public class PushServer
{
	private static final PushServer INSTANCE = new PushServer();

	public static PushServer getInstance()
	{
		return INSTANCE;
	}

	private PushServer()
	{
	}

	public void onPassThroughMessage(int model, String msg, int notifyId)
	{
		dispatch(msg);
	}

	public void onNotificationArrived(int model, String msg, int notifyId)
	{
		if (isStateMessage(msg)) {
			dispatch(msg);
		}
	}

	public void onNotificationClicked(int model, String msg, int notifyId)
	{
		dispatch(msg);
	}

	private static boolean isStateMessage(String msg)
	{
		try {
			int type = new JSONObject(msg).optInt("type", Constants.PushMsgType.INVALID.Value());
			return type == Constants.PushMsgType.COUNTS.Value() || type == Constants.PushMsgType.KICK.Value()
					|| type == Constants.PushMsgType.MODE.Value();
		} catch (Exception e) {
			return false;
		}
	}

	private static void dispatch(String msg)
	{
		Context context = HTApplication.getAppContext();
		if (context != null) {
			NotifyDetailActivity.dispatchPushMessage(context, msg);
		}
	}
}
