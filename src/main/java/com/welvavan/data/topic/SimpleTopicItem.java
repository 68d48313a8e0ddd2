package com.welvavan.data.topic;

/**
 * A post in the read history: its id and whether it is a video post.
 */
public class SimpleTopicItem {
    public long postID;
    public boolean isVideoTopic;
    public String title;
}
