package com.welvavan.module.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情
 */
public class TopicDetailInfo extends BaseInfo
{
	public TopicItem post;
	/** 当前页的评论、页码（从1起）与总页数 */
	public ArrayList<CommentItem> comments = new ArrayList<>();
	public int currPageNo;
	public int totalPage;
	/** 帖子里@到的用户 */
	public List<UserBaseInfo> remindUsers;

	/** 加密下发的帖子内容解密成明文 */
	public void decryptFieldsWithAES()
	{
		if (post != null)
		{
			post.decryptTopicItemWithAES();
		}
	}
}
