package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to publishing a post: the new post's id. code 201 asks for a captcha; keepEditor 202 keeps
 * the editor open.
 */
public class TopicCallbackItem extends BaseInfo {
    public long postID;
}
