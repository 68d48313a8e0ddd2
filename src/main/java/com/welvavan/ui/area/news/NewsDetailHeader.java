/*
 * Hosts a single news web header. The constructor picks the Tencent X5 version when the API level
 * is at least 15 and the X5 core is initialized, and the platform WebView version otherwise.
 * bindNews, recycle, pause, resume and refresh are forwarded to whichever header was created. Only
 * one of the two fields is ever set, and each method checks the X5 field first.
 */
package com.welvavan.ui.area.news;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.module.news.News;
import com.tencent.smtt.sdk.QbSdk;

public class NewsDetailHeader extends RelativeLayout {

    /**
     * 腾讯X5内核
     */
    private NewsDetailTencentWebHeader tencentWebHeader;

    /**
     * 源生webview
     */
    private NewsDetailOriginWebHeader originWebHeader;

    public NewsDetailHeader(Context context) {
        super(context);
        // The choice is made once per instance; if the X5 core finishes initializing later, this
        // instance keeps the platform header.
        if(AndroidVersion.isAtLeastApi15() && QbSdk.isTbsCoreInited()){
            tencentWebHeader = new NewsDetailTencentWebHeader(context);
            addView(tencentWebHeader);
        }else{
            originWebHeader = new NewsDetailOriginWebHeader(context);
            addView(originWebHeader);
        }
    }

    /**
     * 显示新闻内容
     */
    public void bindNews(News news){
        if(tencentWebHeader != null) {
            tencentWebHeader.bindNews(news);
        }else{
            originWebHeader.bindNews(news);
        }
    }

    public void recycle(){
        if(tencentWebHeader != null) {
            tencentWebHeader.recycle();
        }else{
            originWebHeader.recycle();
        }
    }

    public void pause(){
        if(tencentWebHeader != null) {
            tencentWebHeader.pause();
        }else{
            originWebHeader.pause();
        }
    }

    public void resume(){
        if(tencentWebHeader != null) {
            tencentWebHeader.resume();
        }else{
            originWebHeader.resume();
        }
    }

    public void refresh(){
        if(tencentWebHeader != null) {
            tencentWebHeader.refresh();
        }else{
            originWebHeader.refresh();
        }
    }
}
