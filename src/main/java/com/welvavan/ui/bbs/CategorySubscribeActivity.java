/*
 * Lists the subscribable categories of one forum, whose id comes from the launching intent.
 * onCreate registers an event handler, builds the adapter, points the request at the forum id and
 * fires it. onDestroy unregisters the handler. While registered, the handler stops the list's
 * refresh indicator for message 640 unless the event names this activity. The result is set to OK
 * as soon as the title bar is set up, and row taps do nothing.
 */
package com.welvavan.ui.bbs;

import com.skin.theme.ThemeDelegate;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.http.bbs.category.CategorySubscribeRequest;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.category.SubscribeClassItemAdapter;
import com.skin.theme.setter.ListViewSkinSetter;

public class CategorySubscribeActivity extends HTBaseTableActivity{

    private SubscribeClassItemAdapter subscribeAdapter = null;
    private CategorySubscribeRequest subscribeRequest = new CategorySubscribeRequest();

    /**
     * Forum id taken from the "fum_id" extra; 0 when the extra is absent, and the request is then
     * sent with 0.
     */
    private long fumId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_default_pulllist);

        // Registered before the first request is sent. It is paired with the removal in onDestroy,
        // because the anonymous handler holds this activity.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        Intent intent = getIntent();
        fumId = intent.getLongExtra("fum_id", 0);
        initTitleBar();
        subscribeAdapter = new SubscribeClassItemAdapter(this, getDataList());
        bindAdapter(R.id.list, subscribeAdapter, false);
        // Type, forum id and callback are set once here; every later reload executes this same
        // configured request.
        subscribeRequest.setRequestType(0);

        subscribeRequest.setForumId(fumId);
        subscribeRequest.setCallback(this);

        showLoading();
        reload();
    }

    private void initTitleBar() {
        // Setting RESULT_OK up front means the caller gets OK however this screen is finished,
        // including via back.
        setResult(Activity.RESULT_OK);
        setTitleText(getResources().getString(R.string.subscribe_cate));
        rightImageButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
    }

    @Override
    public void reload() {
        subscribeRequest.execute();
    }

    @Override
    public void loadMore() {
        // The whole list comes with the first request, so there is no further page.
    }

    public void onDataEmpty() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Dispatched by EventNotifyCenter to methods carrying a MessageHandler annotation, here
     * message 640.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @MessageHandler(message = 640)
        public void onCateSubscribeOrNot(String className) {
            // Example: a null name or "CategoryForumListActivity" ends the refresh animation,
            // while "CategorySubscribeActivity" leaves it running.
            if (className == null || !className.equals("CategorySubscribeActivity")) {
                listView.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the notify center would keep calling into a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // Skips the list skin when the theme is configured before the adapter exists.
        if (subscribeAdapter != null) {
            ListViewSkinSetter listViewThemeSetter = new ListViewSkinSetter(listView.getRefreshableView());
            listViewThemeSetter.bindAdapter(subscribeAdapter);
            builder.add(listViewThemeSetter);
        }
        builder.background(R.id.container, R.attr.backgroundDefault);
    }
}
