package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to reporting a post shared.
 */
public class TopicShareCheck extends BaseInfo {
}
