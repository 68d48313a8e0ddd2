package com.welvavan.widget;

/**
 * Kinds the widgets and screens share; Value() is the number sent to or read from the server (or
 * used as a request code).
 */
public class Constants
{
	/** Profile fields edited on their own screens; Value() is that screen's request code. */
	public enum ProfileEditType
	{
		Nick(1), Gender(2), Signature(3), Hometown(4), School(5), Label(6), Place(7);

		private final int value;

		ProfileEditType(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** Where a news item was shared to, as the share statistic reports it. */
	public enum ShareType
	{
		QQ(1), QQZONE(2), WECHAT(3), WECHATMOMENT(4);

		private final int value;

		ShareType(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** What an activity (or an "ActionType" push) opens. */
	public enum ActionType
	{
		UNKNOW(0), TOPIC(1), GAME(2), NEWS(3), ACTION_DETAIL(4), ADVERT(5);

		private final int value;

		ActionType(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** The "type" of a push message. */
	public enum PushMsgType
	{
		INVALID(0), COUNTS(1), KICK(2), MODE(3), GAME(4), TOPIC(5), NEWS(6), ACTION(7);

		private final int value;

		PushMsgType(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** The push channel a message came through (its "model"). */
	public enum PushWay
	{
		HUAWEI(1);

		private final int value;

		PushWay(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** The push service of the phone maker, as registered with the server (cloudModel). */
	public enum Model
	{
		XIAOMI(2);

		private final int value;

		Model(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** The flag of a feedback report. */
	public enum FeedBackType
	{
		OTHER_BUG(4);

		private final int value;

		FeedBackType(int value)
		{
			this.value = value;
		}

		public int Value()
		{
			return value;
		}
	}

	/** MIUI version class: none, V5 and older, V6 and newer. */
	public enum MiVer
	{
		nomi, miv5, miv6
	}

	/** Colour of a download button. */
	public enum BtnColor
	{
		Green, Yellow, Grey, Blue
	}
}
