package com.welvavan.data.game.subarea;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a recommended topic list of a game zone, with the categories it can be filtered by.
 */
public class RecommendTopicInfo extends BaseMoreInfo {
    public long postListId;
    public List<TopicItem> posts = new ArrayList<>();
    public List<Category> categoryList = new ArrayList<>();

    public static class Category {
        public int id;
        public String name;
    }
}
