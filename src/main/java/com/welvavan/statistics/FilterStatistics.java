package com.welvavan.statistics;

import java.util.Properties;

/**
 * Reports a change of the filters of a game list: only the filters whose value changed are put
 * into the event, and nothing is reported when none changed.
 */
public class FilterStatistics
{
	/**
	 * Emulator list: category and order.
	 */
	public static void onFilterChange(int preCateId, int cateId, int preOrderId, int orderId)
	{
		report("emulator", preCateId, cateId, 0, 0, preOrderId, orderId);
	}

	/**
	 * Game list: category, tag and order.
	 */
	public static void reportFilterChange(int preCateId, int cateId, int preTagId, int tagId, int preOrderId, int orderId)
	{
		report("game", preCateId, cateId, preTagId, tagId, preOrderId, orderId);
	}

	private static void report(String event, int preCateId, int cateId, int preTagId, int tagId, int preOrderId, int orderId)
	{
		Properties properties = StatisticsManager.createProperties(event);
		if (preCateId != cateId) {
			properties.put("cateid", String.valueOf(cateId));
		}
		if (preTagId != tagId) {
			properties.put("tagid", String.valueOf(tagId));
		}
		if (preOrderId != orderId) {
			properties.put("order", String.valueOf(orderId));
		}
		if (properties.size() > 1) {
			StatisticsManager.getInstance().report(properties);
		}
	}
}
