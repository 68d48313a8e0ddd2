package com.welvavan.ui.area.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.welvavan.module.news.News;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;

/**
 * A news item's title, time and body, the body drawn by the X5 web engine.
 */
public class NewsDetailTencentWebHeader extends LinearLayout {
    private final WebView webView;
    private News news;

    public NewsDetailTencentWebHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.include_news_detail_header_text, this);
        webView = new WebView(context);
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

    /** The engine's page is paused with the screen. */
    public void pause() {
        ((android.webkit.WebView) webView.getView()).onPause();
    }

    public void resume() {
        ((android.webkit.WebView) webView.getView()).onResume();
    }

    public void recycle() {
        removeView(webView);
        webView.destroy();
    }
}
