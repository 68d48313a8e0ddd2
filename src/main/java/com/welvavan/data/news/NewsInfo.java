package com.welvavan.data.news;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.news.News;

/**
 * Reply with one news article.
 */
public class NewsInfo extends BaseInfo {
    public News entity;
}
