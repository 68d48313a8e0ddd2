package com.welvavan.framework.base.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Object mapping to and from JSON text through Gson. Malformed text throws Gson's
 * JsonParseException (unchecked); null or empty text gives null.
 */
public class JsonUtils
{
	private static final Gson GSON = new Gson();

	private JsonUtils()
	{
	}

	public static String toJson(Object obj)
	{
		return GSON.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> clazz)
	{
		if (json == null || json.isEmpty())
		{
			return null;
		}
		return GSON.fromJson(json, clazz);
	}

	public static <T> T parseObject(String json, Class<T> clazz)
	{
		return fromJson(json, clazz);
	}

	/** A JSON array whose items are of the given class. */
	public static <T> List<T> parseList(String json, Class<T> itemClass)
	{
		if (json == null || json.isEmpty())
		{
			return null;
		}
		return GSON.fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
	}

	public static <T> List<T> fromJsonList(String json, Class<T> itemClass)
	{
		return parseList(json, itemClass);
	}
}
