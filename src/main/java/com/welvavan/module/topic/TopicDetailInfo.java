package com.welvavan.module.topic;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

/**
 * 帖子详情
 */
public class TopicDetailInfo extends BaseInfo
{
	public TopicItem post;

	/** 加密下发的帖子内容解密成明文 */
	public void decryptFieldsWithAES()
	{
		if (post != null)
		{
			post.decryptTopicItemWithAES();
		}
	}
}
