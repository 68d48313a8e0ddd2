package com.welvavan.utils;

import android.util.SparseArray;

/**
 * The text shown for a failed API reply: the app's own text for the error codes it knows,
 * otherwise the server's message, otherwise a generic one.
 */
public class ErrorMessageUtils
{
	private static final String DEFAULT_MESSAGE = "请求失败，网络问题";
	private static final SparseArray<String> MESSAGES = new SparseArray<>();

	static
	{
		MESSAGES.put(103, "登录信息过期，请重新登录");
		MESSAGES.put(122, "该昵称已被占用，换一个试试");
		MESSAGES.put(1101, "账号不存在");
		MESSAGES.put(1102, "密码错误");
		MESSAGES.put(9001, "根据相关政策要求，你需要进行实名认证方可正常使用");
	}

	private ErrorMessageUtils()
	{
	}

	public static String getErrorMessage(int code, String msg)
	{
		String known = MESSAGES.get(code);
		if (known != null)
		{
			return known;
		}
		return msg != null && !msg.trim().isEmpty() ? msg : DEFAULT_MESSAGE;
	}

	public static String getMessage(int code, String msg)
	{
		return getErrorMessage(code, msg);
	}

	public static String getErrorText(int code, String msg)
	{
		return getErrorMessage(code, msg);
	}

	public static String buildErrorMessage(int code, String msg)
	{
		return getErrorMessage(code, msg);
	}

	public static String buildMessage(int code, String msg)
	{
		return getErrorMessage(code, msg);
	}

	public static String formatErrorMessage(int code, String msg)
	{
		return getErrorMessage(code, msg);
	}

	public static String getTip(int code, String msg)
	{
		return getErrorMessage(code, msg);
	}
}
