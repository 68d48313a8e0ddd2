package com.welvavan.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.logger.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus of the app. A handler is added for one event class (the class literal only names the
 * channel) and receives the events sent on that same class. Within a channel an event is matched by
 * its message id, then by the count and types of the sent arguments, so a handler whose parameters
 * do not fit the sent arguments is skipped.
 * notifyEvent delivers at once when called on the main thread and posts to the main thread
 * otherwise; notifyEventUiThread always posts to the main thread.
 */
public class EventNotifyCenter
{
	private static final String TAG = "EventNotifyCenter";

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface MessageHandler
	{
		int message();
	}

	private static final Map<Class<?>, List<CallbackHandler>> handlers = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Map<Integer, List<Method>>> methodCache = new ConcurrentHashMap<>();
	private static Handler mainHandler;

	public static void add(Class<?> eventClass, CallbackHandler handler)
	{
		if (eventClass == null || handler == null) {
			return;
		}
		List<CallbackHandler> list = handlers.get(eventClass);
		if (list == null) {
			synchronized (handlers) {
				list = handlers.get(eventClass);
				if (list == null) {
					list = new CopyOnWriteArrayList<>();
					handlers.put(eventClass, list);
				}
			}
		}
		if (!list.contains(handler)) {
			list.add(handler);
		}
	}

	/**
	 * Removes the handler from every class it was added to.
	 */
	public static void remove(CallbackHandler handler)
	{
		if (handler == null) {
			return;
		}
		for (List<CallbackHandler> list : handlers.values()) {
			list.remove(handler);
		}
	}

	public static void notifyEvent(Class<?> eventClass, int message, Object... args)
	{
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(eventClass, message, args);
		} else {
			notifyEventUiThread(eventClass, message, args);
		}
	}

	public static void notifyEventUiThread(final Class<?> eventClass, final int message, final Object... args)
	{
		mainHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				dispatch(eventClass, message, args);
			}
		});
	}

	private static synchronized Handler mainHandler()
	{
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static void dispatch(Class<?> eventClass, int message, Object[] args)
	{
		List<CallbackHandler> list = handlers.get(eventClass);
		if (list == null || list.isEmpty()) {
			return;
		}
		Object[] values = args == null ? new Object[]{null} : args;
		for (CallbackHandler handler : list) {
			List<Method> methods = methodsOf(handler.getClass()).get(message);
			if (methods == null) {
				continue;
			}
			for (Method method : methods) {
				if (!fits(method.getParameterTypes(), values)) {
					continue;
				}
				try {
					method.invoke(handler, values);
				} catch (InvocationTargetException e) {
					Logger.e(TAG, "handler " + method + " of message " + message + " failed: " + e.getCause());
				} catch (IllegalAccessException e) {
					Logger.e(TAG, "handler " + method + " not accessible: " + e);
				}
			}
		}
	}

	private static Map<Integer, List<Method>> methodsOf(Class<?> cls)
	{
		Map<Integer, List<Method>> map = methodCache.get(cls);
		if (map != null) {
			return map;
		}
		map = new ConcurrentHashMap<>();
		for (Class<?> c = cls; c != null && c != CallbackHandler.class && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				MessageHandler annotation = method.getAnnotation(MessageHandler.class);
				if (annotation == null) {
					continue;
				}
				method.setAccessible(true);
				List<Method> list = map.get(annotation.message());
				if (list == null) {
					list = new ArrayList<>();
					map.put(annotation.message(), list);
				}
				if (!overridden(list, method)) {
					list.add(method);
				}
			}
		}
		methodCache.put(cls, map);
		return map;
	}

	private static boolean overridden(List<Method> list, Method method)
	{
		if (Modifier.isPrivate(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
			return false;
		}
		for (Method m : list) {
			if (m.getName().equals(method.getName()) && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
				return true;
			}
		}
		return false;
	}

	private static boolean fits(Class<?>[] types, Object[] args)
	{
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Object arg = args[i];
			Class<?> type = types[i];
			if (!type.isPrimitive()) {
				if (arg != null && !type.isInstance(arg)) {
					return false;
				}
			} else if (arg == null || !widens(arg.getClass(), type)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The unboxing and widening conversions Method.invoke applies to a primitive parameter.
	 */
	private static boolean widens(Class<?> boxed, Class<?> type)
	{
		if (type == boolean.class) {
			return boxed == Boolean.class;
		}
		if (type == char.class) {
			return boxed == Character.class;
		}
		int from = rank(boxed);
		int to = rank(type);
		if (from < 0 || to < 0) {
			return boxed == Character.class && to >= 2;
		}
		return from <= to;
	}

	private static int rank(Class<?> c)
	{
		if (c == Byte.class || c == byte.class) {
			return 0;
		}
		if (c == Short.class || c == short.class) {
			return 1;
		}
		if (c == Integer.class || c == int.class) {
			return 2;
		}
		if (c == Long.class || c == long.class) {
			return 3;
		}
		if (c == Float.class || c == float.class) {
			return 4;
		}
		if (c == Double.class || c == double.class) {
			return 5;
		}
		return -1;
	}
}
