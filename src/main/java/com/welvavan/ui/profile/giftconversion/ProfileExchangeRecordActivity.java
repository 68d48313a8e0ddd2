/*
 * Shows a pull-to-refresh, paged list of exchange records. The first load and each pull-to-refresh
 * ask ProfileApi for the first 20 records. Scrolling near the end asks for the next page from the
 * stored offset. Replies arrive later through a callback registered with EventNotifyCenter for
 * message 566. The callback uses the reply's start value to decide whether to replace the list or
 * append to it, and it updates the shared recordInfo offset and more flag. Tapping a row opens
 * that record's detail screen.
 */
package com.welvavan.ui.profile.giftconversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.profile.giftconversion.ExchangeRecord;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ExchangeRecordInfo;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.ExchangeRecordItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class ProfileExchangeRecordActivity extends HTBaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Number of records asked for per request, and also the threshold the callback uses to tell a
     * first page from a later one.
     */
    private final static int PAGE_SIZE = 20;

    private PullToRefreshListView refreshList;
    private RelativeLayout emptyLayout;
    private LoadMoreScrollListener loadMoreHelper;

    private ExchangeRecordItemAdapter recordAdapter;

    /**
     * Holds the offset for the next page, the more flag and the tips passed to the detail screen.
     * A first-page reply replaces the whole object, and a later page only updates its start and
     * more values.
     */
    private ExchangeRecordInfo recordInfo = new ExchangeRecordInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_exchange_record);

        initListView();
        initTitleBar();

        // Registration comes before the first request so the reply to it can be received. It is
        // removed again in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, recordCallback);

        if(recordInfo == null || recordInfo.userCashList.size() == 0)
        {
            reload();
        }
    }

    private void initTitleBar()
    {
        // The base activity's body and download areas are hidden, so only the title and this
        // screen's own layout show.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setTitleText("兑换记录");
    }

    private void initListView()
    {
        refreshList = (PullToRefreshListView) findViewById(R.id.list);
        emptyLayout = (RelativeLayout) findViewById(R.id.rly_empty);

        refreshList.getRefreshableView().setSelector(R.color.transparent);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();
            }
        });
        recordAdapter = new ExchangeRecordItemAdapter(this);
        refreshList.setAdapter(recordAdapter);
        refreshList.setOnItemClickListener(this);


        loadMoreHelper = new LoadMoreScrollListener(refreshList.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadMore();
            }

            @Override
            public boolean canLoadMore()
            {
                // With no record info there is no offset to page from, so the footer is reset and
                // paging stays off. Otherwise paging continues while the server reports more > 0.
                if(recordInfo == null)
                {
                    loadMoreHelper.reset();
                    return false;
                }
                return recordInfo.more > 0;
            }
        });
        refreshList.setOnScrollListener(loadMoreHelper);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Without this removal, replies that arrive after the activity is gone would still reach
        // this handler.
        EventNotifyCenter.remove(recordCallback);
    }


    private void reload()
    {
        setLoadingVisible(true);
        // The offset is set to the end of the first page before the reply arrives, so a load-more
        // triggered in the meantime asks for record 20 onward.
        recordInfo.start = PAGE_SIZE;
        ProfileApi.getInstance().requestExchangeRecords(0, PAGE_SIZE);
    }

    private void loadMore()
    {
        // Uses the offset from the latest reply. For example, after a reply with start 40, the
        // next request is for records 40 to 59.
        ProfileApi.getInstance().requestExchangeRecords(recordInfo.start, PAGE_SIZE);
    }


    private CallbackHandler recordCallback = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 566)
        public void onRecvExchangeRecord(boolean succ, ExchangeRecordInfo record, String msg)
        {
            if(succ)
            {
                loadMoreHelper.reset();
                // A reply start above 20 means a later page and is appended, for example start 40.
                // A start of 20 or less is treated as a first page and replaces everything.
                if(record.start > PAGE_SIZE)
                {                   //处理翻页
                    recordInfo.start = record.start;
                    recordInfo.more = record.more;
                    recordAdapter.appendRecords(record.userCashList);
                }
                else
                {
                    // Only a first page decides the empty view. Appending never shows it.
                    recordInfo = record;
                    recordAdapter.setRecords(record.userCashList);
                    emptyLayout.setVisibility(record.userCashList.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
            else
            {
                loadMoreHelper.showLoadError();
                ActivityLauncher.showNotice(ProfileExchangeRecordActivity.this, msg);
            }
            // On success and on failure alike, the refresh indicator and loading overlay are
            // cleared. The load-more footer is cleared only on success, so a load error stays shown.
            refreshList.onRefreshComplete();
            if(succ)
            {
                loadMoreHelper.reset();
            }
            setLoadingVisible(false);
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is fetched through the parent's adapter, not recordAdapter directly, so the
        // position is resolved by the adapter the list actually uses.
        ExchangeRecord record = (ExchangeRecord) parent.getAdapter().getItem(position);
        if(record != null)
        {
            ActivityLauncher.openExchangeDetail(this, record, recordInfo.tips);
        }

    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder)
    {
        super.configureTheme(builder);
        // The list skin setter is added only once the adapter exists. The page background
        // attribute is set either way.
        if(recordAdapter != null)
        {
            ListViewSkinSetter setter = new ListViewSkinSetter(refreshList);
            setter.setItemSkinAdapter(recordAdapter);
            builder.addSetter(setter);
        }

        builder.setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault);
    }
}
