package com.welvavan.ipaynow;

/**
 * Events of a payment.
 */
public class PayEvent
{
	/**
	 * The payment service answered: PayCode, order number.
	 */
	public static final int PAY_RESULT = 256;

	/**
	 * The pay screen closed with the response code of the payment.
	 */
	public static final int PAY_FINISHED = 257;
}
