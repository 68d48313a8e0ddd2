package com.welvavan.ui.area.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.module.news.News;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;

/**
 * A news item's title, time and body, the body drawn by the platform WebView.
 */
public class NewsDetailOriginWebHeader extends LinearLayout {
    private final WebView webView;
    private News news;

    public NewsDetailOriginWebHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.include_news_detail_header_text, this);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(false);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindNews(News news) {
        this.news = news;
        ((TextView) findViewById(R.id.tv_news_detail_title)).setText(news.title);
        ((TextView) findViewById(R.id.tv_news_detail_time)).setText(DateUtils.formatTime(news.publishTime));
        webView.loadDataWithBaseURL(null, news.content == null ? "" : news.content, "text/html", "utf-8", null);
    }

    public void refresh() {
        if (news != null) {
            bindNews(news);
        }
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    public void recycle() {
        removeView(webView);
        webView.destroy();
    }
}
