package com.welvavan.framework;

import android.os.Looper;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.statistics.StatEvent;
import com.welvavan.statistics.StatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The event bus every screen listens on, and the statistics recorder. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest
{
	/** Two channels that use the same ids (as TopicEvents and NetworkEvents do). */
	static class ChannelA {}
	static class ChannelB {}

	final List<String> got = new ArrayList<>();
	final List<Thread> threads = new ArrayList<>();

	final CallbackHandler onA = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onProgress(String url, long progress, boolean done)
		{
			got.add("A " + url + " " + progress + " " + done);
			threads.add(Thread.currentThread());
		}

		@EventNotifyCenter.MessageHandler(message = 258)
		public void onProgress(String url)
		{
			got.add("A1 " + url);
		}
	};

	final CallbackHandler onB = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onFinish(String url, long progress, boolean done)
		{
			got.add("B " + url);
		}
	};

	@After
	public void tearDown()
	{
		EventNotifyCenter.remove(onA);
		EventNotifyCenter.remove(onB);
	}

	@Test
	public void eventReachesOnlyTheHandlerOfItsClassIdAndArguments()
	{
		EventNotifyCenter.add(ChannelA.class, onA);
		EventNotifyCenter.add(ChannelB.class, onB);

		EventNotifyCenter.notifyEvent(ChannelA.class, 258, "u", 5, true); // int widens to long
		EventNotifyCenter.notifyEvent(ChannelA.class, 258, (Object) null); // null fits any reference
		EventNotifyCenter.notifyEvent(ChannelA.class, 258, 7); // fits no handler
		EventNotifyCenter.notifyEvent(ChannelA.class, 259, "u"); // no handler for this id
		EventNotifyCenter.notifyEvent(ChannelB.class, 258, "v", 1L, false);

		assertEquals(List.of("A u 5 true", "A1 null", "B v"), got);
	}

	@Test
	public void removedHandlerGetsNothing()
	{
		EventNotifyCenter.add(ChannelA.class, onA);
		EventNotifyCenter.add(ChannelB.class, onA);
		EventNotifyCenter.remove(onA);

		EventNotifyCenter.notifyEvent(ChannelA.class, 258, "u");
		EventNotifyCenter.notifyEvent(ChannelB.class, 258, "u");

		assertEquals(List.of(), got);
	}

	@Test
	public void eventSentFromABackgroundThreadArrivesOnTheMainThread() throws Exception
	{
		EventNotifyCenter.add(ChannelA.class, onA);
		Thread sender = new Thread(() -> EventNotifyCenter.notifyEvent(ChannelA.class, 258, "bg", 9L, true));
		sender.start();
		sender.join();
		assertEquals(List.of(), got);

		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("A bg 9 true"), got);
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
	}

	@Test
	public void statisticsRecordWhatCallersPass()
	{
		StatisticsManager stats = StatisticsManager.getInstance();
		Properties properties = StatisticsManager.createProperties("game_download");
		properties.put("game_id", 42L);
		stats.sendEvent(properties);
		stats.recordPushOpen(2, 3);

		List<StatEvent> events = stats.getEvents();
		StatEvent download = events.get(events.size() - 2);
		assertEquals("game_download", download.eventName);
		assertEquals(java.util.Map.of("game_id", "42"), download.params);
		StatEvent push = events.get(events.size() - 1);
		assertEquals("push_open", push.eventName);
		assertEquals(java.util.Map.of("model", "2", "type", "3"), push.params);
	}
}
