package com.welvavan.module.topic;

import com.welvavan.module.BaseInfo;

import java.util.List;
import java.util.Map;

/**
 * 能否在版块发帖：ispower 为 1 可以发帖，否则提示 title 和 message。topicCats 为可发帖的版块，topicHours
 * 为各版块记录时的小时，topicTipTitle、topicTipMsg 为缓存的提示
 */
public class TopicPowerInfo extends BaseInfo
{
	public int ispower;
	public String message;
	public List<Long> topicCats;
	public Map<Long, String> topicHours;
	public String topicTipTitle;
	public String topicTipMsg;
}
