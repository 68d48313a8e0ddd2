package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to checking a board's switch: succeeding means the board is open for it.
 */
public class TopicCategoryInfo extends BaseInfo {
}
