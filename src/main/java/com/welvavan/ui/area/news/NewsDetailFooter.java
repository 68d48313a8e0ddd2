package com.welvavan.ui.area.news;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.module.news.News;
import com.welvavan.res.R;

/**
 * Below a news item's first comments: "all N comments", opening the news item's comment list.
 */
public class NewsDetailFooter extends TextView {
    private News news;

    public NewsDetailFooter(final NewsDetailActivity activity, News news) {
        super(activity);
        this.news = news;
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
        setText("查看全部" + news.cmtCount + "条评论");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openNewsCommentList(activity, NewsDetailFooter.this.news.infoId);
            }
        });
    }
}
