package com.welvavan.data.topic;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments of a resource topic.
 */
public class TopicCommentInfo extends BaseMoreInfo {
    public List<TopicCommentItem> comments = new ArrayList<>();
}
