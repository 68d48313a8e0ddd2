package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * How many post drafts the user has.
 */
public class TopicDraftCountInfo extends BaseInfo {
    public int draftCount;
}
