/*
 * Receives callbacks from the Xiaomi MiPush SDK and forwards them into the app. The pass-through,
 * arrived and clicked callbacks all funnel into dispatchMessage, which routes the content and
 * notify id to the matching PushServer handler by delivery type. A register command with result
 * code 0 stores the registration id and sends a bind broadcast. onCommandResult and
 * onReceiveRegisterResult handle that register result identically, so the broadcast can come from
 * either callback.
 */
package com.welvavan.mipush;

import android.content.Context;
import android.content.Intent;

import com.welvavan.logger.Logger;
import com.welvavan.widget.pushserver.PushServer;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class HlxXiaomiMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaomiMessageReceiver";

    /**
     * Delivery kinds for dispatchMessage; 0, 1 and 2 are the only values it routes, and anything
     * else is logged as invalid.
     */
    private static final int TYPE_PASS_THROUGH = 0;
    private static final int TYPE_NOTIFICATION_ARRIVED = 1;
    private static final int TYPE_NOTIFICATION_CLICKED = 2;

    /**
     * Model value passed as the model argument to PushServer and to the bind broadcast from this
     * receiver.
     */
    private static final int MODEL_XIAOMI = 2;

    @SuppressWarnings("unused")
    private String topic;

    @SuppressWarnings("unused")
    private String alias;

    /**
     * Holds the id from the latest register command with result code 0, overwritten on each such
     * result.
     */
    private String registrationId;

    @SuppressWarnings("unused")
    private String acceptTimeRange;

    @SuppressWarnings("unused")
    private String account;

    @SuppressWarnings("unused")
    private String userAccount;

    @SuppressWarnings("unused")
    private String topicName;

    @SuppressWarnings("unused")
    private String userAlias;

    @SuppressWarnings("unused")
    private String pushCommand;

    @SuppressWarnings("unused")
    private long lastNotifyId = -1;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AppMethodBeat.i(24308);
        Logger.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        // A null message is forwarded as empty content with notify id 0.
        dispatchMessage(context, MODEL_XIAOMI, (message != null) ? message.getContent() : "",
                TYPE_PASS_THROUGH, (message != null) ? message.getNotifyId() : 0);
        AppMethodBeat.o(24308);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        AppMethodBeat.i(24309);
        Logger.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
        dispatchMessage(context, MODEL_XIAOMI, (message != null) ? message.getContent() : "",
                TYPE_NOTIFICATION_CLICKED, (message != null) ? message.getNotifyId() : 0);
        AppMethodBeat.o(24309);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        AppMethodBeat.i(24310);
        Logger.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
        dispatchMessage(context, MODEL_XIAOMI, (message != null) ? message.getContent() : "",
                TYPE_NOTIFICATION_ARRIVED, (message != null) ? message.getNotifyId() : 0);
        AppMethodBeat.o(24310);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AppMethodBeat.i(24311);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // For a register command the first argument is taken as the registration id; null or empty
        // arguments give null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        @SuppressWarnings("unused")
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.v(TAG, "onCommandResult is called. " + message.toString() + ", regid " + cmdArg1);
        // Only a successful registration is acted upon; other command results are ignored.
        if ("register".equals(command)) {
            // Only result code 0 is acted on; other codes leave registrationId unchanged and send
            // no broadcast.
            if (message.getResultCode() == 0L) {
                registrationId = cmdArg1;
                sendBindDeviceBroadcast(context, MODEL_XIAOMI, registrationId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        }
        AppMethodBeat.o(24311);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        AppMethodBeat.i(24312);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Logger.i(TAG, "onReceiveRegisterResult is called. " + message.toString() + ", regid "
                + cmdArg1);
        // Same register handling as in onCommandResult: store the id, then broadcast it for
        // binding.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                registrationId = cmdArg1;
                sendBindDeviceBroadcast(context, MODEL_XIAOMI, registrationId);
            }
        }
        AppMethodBeat.o(24312);
    }

    /**
     * Sends an implicit broadcast whose action is prefixed with the app's package name, so package
     * com.example gives com.example.action.broadcast.binddevice. Receivers read the extras model
     * and cloud_user_id, and a null regId is sent as is.
     */
    public static void sendBindDeviceBroadcast(Context context, int model, String regId) {
        AppMethodBeat.i(24313);
        Intent intent = new Intent();
        intent.putExtra("model", model);
        intent.putExtra("cloud_user_id", regId);
        intent.setAction(context.getPackageName() + ".action.broadcast.binddevice");
        context.sendBroadcast(intent);
        AppMethodBeat.o(24313);
    }

    /**
     * Parameterised by model so a caller can route with any model value; msg and notifyId reach
     * PushServer unchanged.
     */
    public static void dispatchMessage(Context context, int model, String msg, int type, int notifyId) {
        AppMethodBeat.i(24314);
        if (type == TYPE_PASS_THROUGH) {
            PushServer.getInstance().onPassThroughMessage(model, msg, notifyId);
        } else if (TYPE_NOTIFICATION_ARRIVED == type) {
            PushServer.getInstance().onNotificationArrived(model, msg, notifyId);
        } else if (TYPE_NOTIFICATION_CLICKED == type) {
            PushServer.getInstance().onNotificationClicked(model, msg, notifyId);
        } else {
            Logger.e(TAG, "invalid type %d", type);
        }
        AppMethodBeat.o(24314);
    }
}
