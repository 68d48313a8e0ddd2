package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * A post of the user still waiting for review.
 */
public class TopicItemOnAudit extends BaseInfo {
    public TopicItem post;
}
