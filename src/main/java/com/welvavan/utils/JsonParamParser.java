package com.welvavan.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the variables a net-disk share page embeds as a JSON object, and turns them into the
 * parameters of the download and captcha requests: plain values go into the query, nested
 * objects and arrays (as JSON text) into the form data.
 */
public class JsonParamParser
{
	private JsonParamParser()
	{
	}

	/** The first complete JSON object in the page text, null when there is none. */
	public static JSONObject parseVarContext(String text)
	{
		if (text == null)
		{
			return null;
		}
		for (int start = text.indexOf('{'); start >= 0; start = text.indexOf('{', start + 1))
		{
			int depth = 0;
			boolean inString = false;
			for (int i = start; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (inString)
				{
					if (c == '\\')
					{
						i++;
					}
					else if (c == '"')
					{
						inString = false;
					}
				}
				else if (c == '"')
				{
					inString = true;
				}
				else if (c == '{')
				{
					depth++;
				}
				else if (c == '}' && --depth == 0)
				{
					try
					{
						return new JSONObject(text.substring(start, i + 1));
					}
					catch (JSONException e)
					{
						break;
					}
				}
			}
		}
		return null;
	}

	private static List<NameValuePair> params(JSONObject context, boolean plain)
	{
		List<NameValuePair> params = new ArrayList<>();
		if (context == null)
		{
			return params;
		}
		for (Iterator<String> it = context.keys(); it.hasNext(); )
		{
			String key = it.next();
			Object value = context.opt(key);
			boolean isPlain = !(value instanceof JSONObject || value instanceof org.json.JSONArray);
			if (value != null && value != JSONObject.NULL && isPlain == plain)
			{
				params.add(new BasicNameValuePair(key, String.valueOf(value)));
			}
		}
		return params;
	}

	public static List<NameValuePair> buildQueryParams(JSONObject context)
	{
		return params(context, true);
	}

	public static List<NameValuePair> buildDataParams(JSONObject context)
	{
		return params(context, false);
	}

	public static List<NameValuePair> buildCaptchaQueryParams(JSONObject context)
	{
		return params(context, true);
	}

	/** The data parameters with the typed captcha and the captcha's id. */
	public static List<NameValuePair> buildCaptchaDataParams(JSONObject context, String input, String vcodeStr)
	{
		List<NameValuePair> params = params(context, false);
		params.add(new BasicNameValuePair("vcode_input", input));
		params.add(new BasicNameValuePair("vcode_str", vcodeStr));
		return params;
	}
}
