package com.welvavan.data.topic;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's post drafts.
 */
public class TopicDraftListInfo extends BaseMoreInfo {
    public List<PostDraftInfo> postDrafts = new ArrayList<>();
}
