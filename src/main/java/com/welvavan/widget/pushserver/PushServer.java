package com.welvavan.widget.pushserver;

import android.content.Context;

import com.welvavan.HTApplication;
import com.welvavan.hwpush.NotifyDetailActivity;
import com.welvavan.service.MessageNotification;
import com.welvavan.widget.Constants;

import org.json.JSONObject;

/**
 * Where the push channels hand their messages: message counts, kicks and mode changes are applied
 * as soon as they arrive; a pass-through message naming a game, topic, news or activity is shown
 * as a notification (MessageNotification), and a tapped notification opens what it names.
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
		if (!notifyContent(model, msg)) {
			dispatch(msg);
		}
	}

	/**
	 * Posts the notification of a game, topic, news or activity message (title, content and key
	 * present); false for any other message.
	 */
	private static boolean notifyContent(int model, String msg)
	{
		try {
			JSONObject json = new JSONObject(msg);
			String title = json.optString("title", null);
			String content = json.optString("content", null);
			long key = json.optLong("key", 0);
			if (title == null || content == null || key == 0) {
				return false;
			}
			int type = json.optInt("type", Constants.PushMsgType.INVALID.Value());
			MessageNotification notification = MessageNotification.getInstance();
			if (type == Constants.PushMsgType.GAME.Value()) {
				notification.notifyResource(title, content, key, model);
			} else if (type == Constants.PushMsgType.TOPIC.Value()) {
				notification.notifyTopic(title, content, key, model);
			} else if (type == Constants.PushMsgType.NEWS.Value()) {
				notification.notifyNews(title, content, key, model);
			} else if (type == Constants.PushMsgType.ACTION.Value()) {
				notification.notifyAction(title, content, (int) key, model);
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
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
