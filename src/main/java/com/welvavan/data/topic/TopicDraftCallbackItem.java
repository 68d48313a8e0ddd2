package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to saving or removing a post draft: the draft's id and how many drafts the user has now.
 */
public class TopicDraftCallbackItem extends BaseInfo {
    public long draftId;
    public int draftCount;
}
