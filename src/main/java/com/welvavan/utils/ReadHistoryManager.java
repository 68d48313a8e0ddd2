package com.welvavan.utils;

import com.welvavan.data.topic.SimpleTopicItem;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.logger.Logger;
import com.welvavan.pref.ConfigPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The topics the user has opened, newest first, kept in the app's preferences (at most
 * MAX_ITEMS). The topic screen adds each opened topic with add().
 */
public class ReadHistoryManager
{
	private static final String TAG = "ReadHistoryManager";
	private static final String KEY = "read_topic_history";
	private static final int MAX_ITEMS = 100;
	private static final ReadHistoryManager INSTANCE = new ReadHistoryManager();

	public static ReadHistoryManager getInstance()
	{
		return INSTANCE;
	}

	private static synchronized List<SimpleTopicItem> read()
	{
		List<SimpleTopicItem> list = null;
		try
		{
			list = JsonUtils.parseList(ConfigPrefs.getInstance().getString(KEY, "[]"), SimpleTopicItem.class);
		}
		catch (RuntimeException e)
		{
			Logger.e(TAG, "read history parse failed", e);
		}
		return list == null ? new ArrayList<SimpleTopicItem>() : new ArrayList<>(list);
	}

	private static synchronized void write(List<SimpleTopicItem> list)
	{
		ConfigPrefs.getInstance().putString(KEY, JsonUtils.toJson(list));
	}

	/** Puts the topic at the head of the history (moving it there if it was read before). */
	public synchronized void add(long postId, boolean isVideoTopic, String title)
	{
		List<SimpleTopicItem> list = read();
		for (Iterator<SimpleTopicItem> it = list.iterator(); it.hasNext(); )
		{
			if (it.next().postID == postId)
			{
				it.remove();
			}
		}
		SimpleTopicItem item = new SimpleTopicItem();
		item.postID = postId;
		item.isVideoTopic = isVideoTopic;
		item.title = title;
		list.add(0, item);
		while (list.size() > MAX_ITEMS)
		{
			list.remove(list.size() - 1);
		}
		write(list);
	}

	/** The history without the topic deletedPostId (0 for none), which is also dropped from it. */
	public static ArrayList<SimpleTopicItem> loadHistory(long deletedPostId)
	{
		synchronized (INSTANCE)
		{
			List<SimpleTopicItem> list = read();
			boolean changed = false;
			for (Iterator<SimpleTopicItem> it = list.iterator(); it.hasNext(); )
			{
				if (it.next().postID == deletedPostId && deletedPostId != 0)
				{
					it.remove();
					changed = true;
				}
			}
			if (changed)
			{
				write(list);
			}
			return new ArrayList<>(list);
		}
	}

	public synchronized void clearHistory()
	{
		ConfigPrefs.getInstance().remove(KEY);
	}
}
