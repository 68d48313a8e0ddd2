package com.welvavan.ipaynow;

import android.app.Activity;
import android.content.Intent;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.ui.PayActivity;

/**
 * Starts payments. The static pay opens PayActivity for a result (the ipaynow app id and pay type
 * go in as its "token" and "token_len" extras); there the user picks a channel and PayFragment
 * calls the instance pay. The ipaynow payment plugin, which would hand the order on to the
 * WeChat, Alipay, QQ wallet or UnionPay app, is not part of this build: in its place every payment
 * answers unpaid, as message 256 on PayEvent with a non-OK PayCode, unless a test has set the
 * answer with setPayResultForTest.
 */
public class PayManager
{
	private static final PayManager INSTANCE = new PayManager();
	private static volatile PayCode sTestResult;

	private PayManager()
	{
	}

	public static PayManager getInstance()
	{
		return INSTANCE;
	}

	/** Would set up the payment plugin; there is none here to set up. */
	public static void init()
	{
	}

	public static void pay(Activity activity, OrderInfo orderInfo, String appId, int payType, int requestCode)
	{
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("order_info", orderInfo);
		intent.putExtra("token", appId);
		intent.putExtra("token_len", payType);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The answer (PayCode, order number) comes later on the main thread, as the plugin's would. */
	public void pay(Activity activity, OrderInfo orderInfo, String appId, int payType)
	{
		PayCode result = sTestResult != null ? sTestResult : PayCode.clientError("支付服务不可用");
		EventNotifyCenter.notifyEventUiThread(PayEvent.class, 256, result, null);
	}

	/** For tests only: the answer later payments give; null makes them unpaid again. */
	public static void setPayResultForTest(PayCode result)
	{
		sTestResult = result;
	}
}
