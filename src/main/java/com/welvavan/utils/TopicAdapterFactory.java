package com.welvavan.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.res.R;
import com.welvavan.ui.bbs.SelectionCategoryAdapter;
import com.welvavan.ui.itemadapter.profile.TopicFavor2GItemAdapter;
import com.welvavan.ui.itemadapter.profile.TopicFavorAbsItemAdapter;
import com.welvavan.ui.itemadapter.topic.SimpleTopicItemAdapter;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Topic list adapters and topic titles. Lists show pictures (the "wifi" adapters) when the
 * topic picture setting is ALL, or when it is 2 and Wi-Fi is connected; with NONE they are text
 * only (the "2G" adapters).
 */
public class TopicAdapterFactory
{
	private static final String GOOD_FLAG = "精";
	private static final String PICTURE_FLAG = "图";

	private TopicAdapterFactory()
	{
	}

	private static boolean showPictures()
	{
		int pic = AppPreferences.getInstance().getTopicPic();
		return pic == AppPreferences.TopicFilter.ALL
				|| (pic == AppPreferences.TopicFilter.VIDEO && NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext()));
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Object> objects(ArrayList<?> items)
	{
		return items == null ? new ArrayList<Object>() : (ArrayList<Object>) items;
	}

	public static BaseAdapter createAdapter(Context context, ArrayList<?> items)
	{
		return showPictures() ? new TopicWifiItemAdapter(context, objects(items)) : new Topic2GItemAdapter(context, objects(items));
	}

	/** Selection (picked topics) rows, which their screen fills with addData. */
	public static BaseAdapter createAdapter(Context context)
	{
		return showPictures() ? new SelectionCategoryAdapter(context) : new TopicSearch2GAdapter(context);
	}

	/** The user's own topics with their audit state shown. */
	public static BaseAdapter createTopicAdapter(Context context, ArrayList<?> items)
	{
		return showPictures() ? new TopicWifiItemAdapter(context, objects(items), false, true)
				: new Topic2GItemAdapter(context, objects(items), false, true);
	}

	public static BaseAdapter createSearchAdapter(Context context)
	{
		return showPictures() ? new TopicSearchWifiAdapter(context) : new TopicSearch2GAdapter(context);
	}

	public static TopicFavorAbsItemAdapter createFavorAdapter(Context context, ArrayList<?> items, boolean checkable)
	{
		return new TopicFavor2GItemAdapter(context, objects(items), checkable);
	}

	public static BaseAdapter createSimpleTopicAdapter(Context context, ArrayList<?> items)
	{
		return new SimpleTopicItemAdapter(context, items);
	}

	// ---- titles ----

	/** Short flags of a topic: "精" for a featured one, "图" when it has pictures; "" for none. */
	public static String getTopicFlag(Context context, TopicItem item)
	{
		StringBuilder sb = new StringBuilder();
		if (item.isGood())
		{
			sb.append(GOOD_FLAG);
		}
		if (item.getImages() != null && !item.getImages().isEmpty())
		{
			sb.append(sb.length() > 0 ? " " : "").append(PICTURE_FLAG);
		}
		return sb.toString();
	}

	/** The title, led by "精" in the accent colour for a featured topic. */
	public static CharSequence buildTitle(Context context, TopicItem item)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (item.isGood())
		{
			sb.append(GOOD_FLAG).append(' ');
			sb.setSpan(new ForegroundColorSpan(ThemeUtils.getColor(context, R.attr.textColorGreen)), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (item.getTitle() != null)
		{
			sb.append(item.getTitle());
		}
		return sb;
	}

	public static CharSequence getTopicTitle(Context context, TopicItem item)
	{
		return buildTitle(context, item);
	}

	/** The title (with its flag when withFlag) with each occurrence of keyword in color, ignoring case. */
	public static CharSequence buildHighlightTitle(Context context, TopicItem item, boolean withFlag, String keyword,
			int color)
	{
		SpannableStringBuilder sb = withFlag ? (SpannableStringBuilder) buildTitle(context, item)
				: new SpannableStringBuilder(item.getTitle() == null ? "" : item.getTitle());
		if (keyword == null || keyword.isEmpty())
		{
			return sb;
		}
		String text = sb.toString().toLowerCase(Locale.ROOT);
		String key = keyword.toLowerCase(Locale.ROOT);
		for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length()))
		{
			sb.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
