package com.welvavan.utils;

import android.content.Context;
import android.util.Pair;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.res.R;
import com.welvavan.widget.dialog.MenuItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's option menus and the values their entries report. Entries of MENU_VALUE and
 * APPEAL_VALUE report their ordinal; the others report Value().
 */
public final class UtilsMenu
{
	/** Actions on a comment. */
	public enum MENU_VALUE
	{
		REPLY("回复"), COPY_TEXT("复制全文"), REPORT_COMMENT("举报"), VIEW_TOPIC("查看话题"), VIEW_GAME("查看游戏"),
		VIEW_NEWS("查看资讯"), REMOVE_COMMENT("删除");

		public final String title;

		MENU_VALUE(String title)
		{
			this.title = title;
		}
	}

	/** Topic list orders; the ordinal is the sort_by value the server takes (0 latest reply). */
	public enum MENU_TOPIC_LIST
	{
		FILTER_ACTIVE_TIME, FILTER_CREATE_TIME, FILTER_ESSENCE, FILTER_MARROW
	}

	/** Kinds of topic editor; Value() is the draft's topicType. */
	public enum MENU_PUBLISH_TOPIC_LIST
	{
		NORMAL_EDIT(0, "发布新话题"), HYBRID_EDIT(1, "图文混编"), APP_EDIT(2, "发布资源");

		private final int value;
		public final String title;

		MENU_PUBLISH_TOPIC_LIST(int value, String title)
		{
			this.value = value;
			this.title = title;
		}

		public int Value()
		{
			return value;
		}
	}

	/** Report reasons; Value() is the complaint_type sent to the server. CUSTOM opens the free-text report. */
	public enum COMPLAINT_VALUE
	{
		AD(1, "广告"), PORN(2, "色情"), ABUSE(3, "人身攻击"), IMAGE(4, "违规头像"), CUSTOM(5, "其他");

		private final int value;
		public final String title;

		COMPLAINT_VALUE(int value, String title)
		{
			this.value = value;
			this.title = title;
		}

		public int Value()
		{
			return value;
		}
	}

	/** Reasons of an account appeal, in menu order. */
	public enum APPEAL_VALUE
	{
		ACCOUNT_STOLEN(R.string.appeal_account_stolen), ABOUT_BBS(R.string.appeal_about_bbs),
		PROMOTION_CHEAT(R.string.appeal_promotion_cheat), PORNOGRAPHIC(R.string.appeal_pornographic),
		OTHER(R.string.appeal_other);

		public final int titleRes;

		APPEAL_VALUE(int titleRes)
		{
			this.titleRes = titleRes;
		}
	}

	/** The "more" menu of another user's profile. */
	public enum MENU_PROFILE_DETAIL_MORE_ACTION
	{
		ADD_TO_BLACKLIST(0, "加入黑名单"), REMOVE_FROM_BLACKLIST(1, "移出黑名单"), REPORT(2, "举报");

		private final int value;
		public final String title;

		MENU_PROFILE_DETAIL_MORE_ACTION(int value, String title)
		{
			this.value = value;
			this.title = title;
		}

		public int Value()
		{
			return value;
		}
	}

	/** Comment kinds of the profile pages' comment lists. */
	private static final int COMMENT_TOPIC = 201;
	private static final int COMMENT_GAME = 204;
	private static final int COMMENT_NEWS = 205;
	private static final int COMMENT_TOOL = 208;

	private UtilsMenu()
	{
	}

	private static MenuDialog.MenuItem item(Context context, String title, int index)
	{
		return new MenuDialog.MenuItem(title, index, ThemeUtils.getThemeColor(context, R.attr.normalPrimaryGreen));
	}

	private static MenuDialog menu(Context context, MenuDialog.OnItemSelectedListener listener, ArrayList<Object> items)
	{
		MenuDialog dialog = new MenuDialog(context, listener, ThemeUtils.isNightMode(), 1);
		dialog.addMenuItems(items);
		return dialog;
	}

	private static ArrayList<Object> values(Context context, MENU_VALUE... values)
	{
		ArrayList<Object> items = new ArrayList<>();
		for (MENU_VALUE v : values)
		{
			items.add(item(context, v.title, v.ordinal()));
		}
		return items;
	}

	// ---- comment menus ----

	/** Reply to or report a comment. */
	public static MenuDialog createCommentMenu(Context context, MenuDialog.OnItemSelectedListener listener)
	{
		return menu(context, listener, values(context, MENU_VALUE.REPLY, MENU_VALUE.REPORT_COMMENT));
	}

	public static MenuDialog createMenu(Context context, MenuDialog.OnItemSelectedListener listener)
	{
		return createCommentMenu(context, listener);
	}

	/**
	 * A comment in a user's comment list: copy it and open what it belongs to (topic 201, game 204,
	 * tool 208, news 205); the owner of a topic comment may also delete it.
	 */
	public static MenuDialog createCommentMenu(long userId, Context context, int type,
			MenuDialog.OnItemSelectedListener listener)
	{
		ArrayList<Object> items = values(context, MENU_VALUE.COPY_TEXT);
		if (type == COMMENT_TOPIC)
		{
			items.addAll(values(context, MENU_VALUE.VIEW_TOPIC));
			if (userId == UserManager.getInstance().getUserid())
			{
				items.addAll(values(context, MENU_VALUE.REMOVE_COMMENT));
			}
		}
		else if (type == COMMENT_GAME || type == COMMENT_TOOL)
		{
			items.addAll(values(context, MENU_VALUE.VIEW_GAME));
		}
		else if (type == COMMENT_NEWS)
		{
			items.addAll(values(context, MENU_VALUE.VIEW_NEWS));
		}
		return menu(context, listener, items);
	}

	public static MenuDialog createMenu(long userId, Context context, int type, MenuDialog.OnItemSelectedListener listener)
	{
		return createCommentMenu(userId, context, type, listener);
	}

	public static MenuDialog createMenuDialog(long userId, Context context, int type,
			MenuDialog.OnItemSelectedListener listener)
	{
		return createCommentMenu(userId, context, type, listener);
	}

	// ---- report menus ----

	/** Report reasons; with withImage the avatar reason too. Entries report COMPLAINT_VALUE.Value(). */
	public static MenuDialog createComplaintMenu(Context context, boolean withImage,
			MenuDialog.OnItemSelectedListener listener)
	{
		ArrayList<Object> items = new ArrayList<>();
		for (COMPLAINT_VALUE v : COMPLAINT_VALUE.values())
		{
			if (v != COMPLAINT_VALUE.IMAGE || withImage)
			{
				items.add(item(context, v.title, v.Value()));
			}
		}
		return menu(context, listener, items);
	}

	public static MenuDialog getComplaintMenu(Context context, boolean withImage, MenuDialog.OnItemSelectedListener listener)
	{
		return createComplaintMenu(context, withImage, listener);
	}

	public static MenuDialog create(Context context, boolean withImage, final MenuDialog.OnItemSelectedListener listener)
	{
		return createComplaintMenu(context, withImage, new MenuDialog.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(int value)
			{
				listener.onItemSelected(value);
			}
		});
	}

	// ---- other menus ----

	public static MenuDialog createProfileMoreActionMenu(Context context, boolean isBlack,
			MenuDialog.OnItemSelectedListener listener)
	{
		MENU_PROFILE_DETAIL_MORE_ACTION black = isBlack ? MENU_PROFILE_DETAIL_MORE_ACTION.REMOVE_FROM_BLACKLIST
				: MENU_PROFILE_DETAIL_MORE_ACTION.ADD_TO_BLACKLIST;
		ArrayList<Object> items = new ArrayList<>();
		items.add(item(context, black.title, black.Value()));
		items.add(item(context, MENU_PROFILE_DETAIL_MORE_ACTION.REPORT.title, MENU_PROFILE_DETAIL_MORE_ACTION.REPORT.Value()));
		return menu(context, listener, items);
	}

	/** Appeal reasons reporting their ordinal; the selected one is shown in the accent colour. */
	public static MenuDialog createReasonMenu(Context context, MenuDialog.OnItemSelectedListener listener, int selected)
	{
		ArrayList<Object> items = new ArrayList<>();
		for (APPEAL_VALUE v : APPEAL_VALUE.values())
		{
			int color = ThemeUtils.getThemeColor(context, v.ordinal() == selected ? R.attr.normalPrimaryGreen
					: android.R.attr.textColorPrimary);
			items.add(new MenuDialog.MenuItem(context.getString(v.titleRes), v.ordinal(), color));
		}
		return menu(context, listener, items);
	}

	public static MenuDialog createSaveMenu(Context context, MenuDialog.OnItemSelectedListener listener)
	{
		ArrayList<Object> items = new ArrayList<>();
		items.add(item(context, "保存图片", 0));
		return menu(context, listener, items);
	}

	/** One entry per cloud download link; an entry reports its position in the list. */
	public static MenuDialog createMenuDialog(Context context, List<GameDownloadUrl> links,
			MenuDialog.OnItemSelectedListener listener)
	{
		ArrayList<Object> items = new ArrayList<>();
		for (int i = 0; links != null && i < links.size(); i++)
		{
			items.add(item(context, links.get(i).name, i));
		}
		return menu(context, listener, items);
	}

	/** The cloud download links as a pick list; each entry's tag is its url, its title the link name. */
	public static com.welvavan.widget.dialog.MenuDialog createCloudMenu(Context context, List<GameDownloadUrl> links)
	{
		List<MenuItem2> items = new ArrayList<>();
		for (int i = 0; links != null && i < links.size(); i++)
		{
			items.add(new MenuItem2(links.get(i).url, links.get(i).name));
		}
		com.welvavan.widget.dialog.MenuDialog dialog = new com.welvavan.widget.dialog.MenuDialog(context, "选择下载地址");
		dialog.setMenuItems(items);
		return dialog;
	}

	/** "复制全文" whose tag is MENU_VALUE.COPY_TEXT. */
	public static com.welvavan.widget.dialog.MenuDialog createCopyMenu(Context context)
	{
		List<MenuItem2> items = new ArrayList<>();
		items.add(new MenuItem2(MENU_VALUE.COPY_TEXT, MENU_VALUE.COPY_TEXT.title));
		com.welvavan.widget.dialog.MenuDialog dialog = new com.welvavan.widget.dialog.MenuDialog(context, null);
		dialog.setMenuItems(items);
		return dialog;
	}

	// ---- filter lists ----

	/** Topic list orders in MENU_TOPIC_LIST ordinal order, as the filter views list them. */
	public static List<String> getTopicFilterMenu(Context context)
	{
		List<String> items = new ArrayList<>();
		items.add(context.getString(R.string.filter_activetime));
		items.add(context.getString(R.string.filter_createtime));
		items.add(context.getString(R.string.filter_essence));
		return items;
	}

	public static List<String> getTopicFilterItems(Context context)
	{
		return getTopicFilterMenu(context);
	}

	/** The editors the user may use, as (MENU_PUBLISH_TOPIC_LIST.Value(), title). */
	public static List<Pair<Integer, String>> getPublishTopicMenu(boolean richPower, boolean appPower)
	{
		List<Pair<Integer, String>> items = new ArrayList<>();
		items.add(new Pair<>(MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value(), MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.title));
		if (richPower)
		{
			items.add(new Pair<>(MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value(), MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.title));
		}
		if (appPower)
		{
			items.add(new Pair<>(MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value(), MENU_PUBLISH_TOPIC_LIST.APP_EDIT.title));
		}
		return items;
	}
}
