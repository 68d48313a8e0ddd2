package com.briveno.utils;

import android.content.Context;

import com.briveno.R;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice menus of the old version's lists. Each entry's tag is its enum value.
 */
public class MenuUtils {

	/** Topic list orders; the ordinal is the sort_by the server takes. */
	public enum MENU_TOPIC_LIST {
		FILTER_ACTIVE_TIME, FILTER_CREATE_TIME, FILTER_ESSENCE
	}

	public enum MENU_VALUE {
		REPLY, VIEW_TOPIC
	}

	/**
	 * The topic list orders; the current one has a check mark.
	 */
	public static MenuDialog getFilterMenu(Context context, MENU_TOPIC_LIST current) {
		int[] titles = { R.string.filter_activetime, R.string.filter_createtime, R.string.filter_essence };
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		for (MENU_TOPIC_LIST type : MENU_TOPIC_LIST.values()) {
			items.add(new MenuItem2(type, context.getString(titles[type.ordinal()]),
					type == current ? android.R.drawable.checkbox_on_background : 0));
		}
		return newMenu(context, "排序方式", items);
	}

	/**
	 * Reply to a message's comment, or view its topic.
	 */
	public static MenuDialog getReplyMessageMenu(Context context, TopicItem topic, CommentItem comment) {
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		items.add(new MenuItem2(MENU_VALUE.REPLY, "回复"));
		items.add(new MenuItem2(MENU_VALUE.VIEW_TOPIC, "查看话题"));
		return newMenu(context, topic.getTitle(), items);
	}

	private static MenuDialog newMenu(Context context, String title, List<MenuItem2> items) {
		MenuDialog dialog = new MenuDialog(context, title);
		dialog.setMenuItems(items);
		return dialog;
	}
}
