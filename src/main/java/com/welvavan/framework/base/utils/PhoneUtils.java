package com.welvavan.framework.base.utils;

import java.util.regex.Pattern;

/**
 * Checks of what users type as phone number, e-mail address or password.
 */
public class PhoneUtils
{
	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private PhoneUtils()
	{
	}

	public static boolean isPhoneNumber(String phone)
	{
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	public static boolean isMobileNumber(String phone)
	{
		return isPhoneNumber(phone);
	}

	public static boolean isValidPhoneNumber(String phone)
	{
		return isPhoneNumber(phone);
	}

	public static boolean isEmail(String email)
	{
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** A password mixing at least two kinds of characters: letters, digits, others. */
	public static boolean isPasswordStrong(String password)
	{
		if (password == null)
		{
			return false;
		}
		boolean letter = false;
		boolean digit = false;
		boolean other = false;
		for (int i = 0; i < password.length(); i++)
		{
			char c = password.charAt(i);
			if (c < 128 && Character.isLetter(c))
			{
				letter = true;
			}
			else if (Character.isDigit(c))
			{
				digit = true;
			}
			else
			{
				other = true;
			}
		}
		return (letter ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0) >= 2;
	}

	/** An 11-digit number with its middle four digits hidden: "138****8000". */
	public static String formatPhone(String phone)
	{
		if (phone == null)
		{
			return "";
		}
		String p = phone.trim();
		return p.length() == 11 ? p.substring(0, 3) + "****" + p.substring(7) : p;
	}
}
