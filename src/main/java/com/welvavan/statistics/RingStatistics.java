package com.welvavan.statistics;

import com.welvavan.module.area.ring.RingInfo;

import java.util.Properties;

/**
 * Ringtone statistics: entries of the ring pages and the download, play and set actions on a ring,
 * each tagged with the list the ring was picked from ({@link RingTagLabels}).
 */
public class RingStatistics
{
	/**
	 * The list a ring action comes from.
	 */
	public static class RingTagLabels
	{
		public static final String RING_HOME = "ring_home";
		public static final String RING_LIB = "ring_lib";
		public static final String RING_NEW = "ring_new";
		public static final String RING_HOT = "ring_hot";
		public static final String RING_RECOM = "ring_recom";
		public static final String RING_CALL = "ring_call";
		public static final String RING_SMS = "ring_sms";
		public static final String RING_BELL = "ring_bell";
	}

	private static RingStatistics instance;

	public static synchronized RingStatistics getInstance()
	{
		if (instance == null) {
			instance = new RingStatistics();
		}
		return instance;
	}

	private void track(String event, RingInfo info, String tag)
	{
		Properties properties = StatisticsManager.createProperties(event);
		if (info != null) {
			properties.put("id", String.valueOf(info.id));
			if (info.name != null) {
				properties.put("name", info.name);
			}
		}
		if (tag != null) {
			properties.put("tag", tag);
		}
		StatisticsManager.getInstance().sendProperties(properties);
	}

	public void trackRingDownload(RingInfo info, String tag)
	{
		track(RingStatEvents.ringDownload, info, tag);
	}

	public void trackRingCallSet(RingInfo info, String tag)
	{
		track(RingStatEvents.ringSetCall, info, tag);
	}

	public void trackRingSmsSet(RingInfo info, String tag)
	{
		track(RingStatEvents.ringSetSms, info, tag);
	}

	public void trackRingBellSet(RingInfo info, String tag)
	{
		track(RingStatEvents.ringSetBell, info, tag);
	}

	public void trackRingRecommendSet(RingInfo info, String tag)
	{
		track("ring_set_recommend", info, tag);
	}

	public void trackRingHomeClick(RingInfo info, String tag)
	{
		track(RingStatEvents.ringPlay, info, tag);
	}

	public void trackRingEntry()
	{
		StatisticsManager.getInstance().sendEvent(RingStatEvents.ringCenter);
	}

	public void trackCallRingEntry()
	{
		StatisticsManager.getInstance().sendEvent(RingStatEvents.ringCall);
	}

	public void trackSmsRingEntry()
	{
		StatisticsManager.getInstance().sendEvent(RingStatEvents.ringSms);
	}

	public void trackAlarmRingEntry()
	{
		StatisticsManager.getInstance().sendEvent(RingStatEvents.ringBell);
	}
}
