package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to asking whether the user has praised a post: succeeding means praised.
 */
public class TopicItemOnCheckPraised extends BaseInfo {
}
