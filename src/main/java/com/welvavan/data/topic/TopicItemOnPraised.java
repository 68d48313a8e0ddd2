package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to praising a post.
 */
public class TopicItemOnPraised extends BaseInfo {
}
