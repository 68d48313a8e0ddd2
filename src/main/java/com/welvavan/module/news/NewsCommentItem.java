package com.welvavan.module.news;

import com.welvavan.data.UserBaseInfo;

/**
 * 资讯的一条评论，state 为 2 表示已删除
 */
public class NewsCommentItem
{
	public long commentID;
	public String text;
	public long createTime;
	public int seq;
	public int state;
	public UserBaseInfo user;
	/** 回复的评论 */
	public RefComment refComment;
	/** 评论所在的资讯 */
	public NewsRef news;

	public static class RefComment
	{
		public String nick;
		public String userRemark;
		public String text;
		public int state;
	}

	public static class NewsRef
	{
		public long newsID;
		public String title;
	}
}
