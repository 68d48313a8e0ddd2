/*
 * Shows a list of downloadable apps under a cover-image header, with a title bar that sits over
 * the cover and becomes opaque as the header scrolls away. onCreate reads the title-bar height,
 * then init sets the title, builds the header and list, attaches a GameDownloadItemAdapter with
 * pull-to-refresh disabled, installs the scroll listener, registers three CallbackHandlers with
 * EventNotifyCenter, requests the data and shows loading. mainHandler takes the list result and
 * fills the cover and adapter, and it also updates booking state. orderHandler and downloadHandler
 * only redraw the rows. All three handlers are removed in onDestroy.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.ResourceYesterdayHotList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;

// 昨日热门页面
public class ResourceYesterdayHotActivity extends HTBaseLoadingActivity {

    public static final String TAG = "ResourceYesterdayHotActivity";

    private ViewGroup contentContainer;
    private PullToRefreshListView listView;
    private PaintView coverView;

    private GameDownloadItemAdapter adapter;

    /**
     * Title-bar height in pixels, read in onCreate before init because initAdapter and the scroll
     * listener both depend on it.
     */
    private float titleBarHeight;

    @SuppressLint("HandlerLeak")
    private CallbackHandler mainHandler = new CallbackHandler() {
        // The list reply carries no request tag, so any result delivered while this handler is
        // registered is shown.
        @EventNotifyCenter.MessageHandler(message = 4616)
        public void onRecvYesterdayHotList(ResourceYesterdayHotList yesterdayHotList) {
            // A null or failed result shows the error page, whose retry calls onRetry and requests
            // again.
            if(yesterdayHotList != null && yesterdayHotList.isSucc()) {
                showHotList(yesterdayHotList);
                showContent();
            } else {
                showError();
            }
        }

        // The install-state handlers ignore their package name and id and simply redraw every row
        // through notifyDataSetChanged.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkgName,long virtualAppId)
        {
            if (adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkgName,long virtualAppId)
        {
            if (adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkgName,long virtualAppId)
        {
            if (adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        // Booking status is passed to the adapter only when the reply succeeded; a failed lookup
        // leaves the row unchanged.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus)
        {
            if (bookStatus != null && bookStatus.isSucc()) {
                adapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int bookStatus)
        {
            adapter.updateBookStatus(appId, bookStatus);
        }

        // After a login the adapter is asked to re-sync booking state for its apps.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg)
        {
            adapter.syncAppBooks();
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadHandler = new CallbackHandler() {
        // Any connectivity change redraws the rows, whatever the value of succ.
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean succ) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }
    };

    /**
     * The order and download-task events below all ignore their arguments and redraw the whole
     * list, so each row is rebound with whatever state the adapter reads at bind time.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler orderHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh(){
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url){
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url){
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url){
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if(adapter != null) {adapter.notifyDataSetChanged();}
        }
    };

    /*********************************life cycle***********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.include_default_pulllist);

        // getDimension returns a float in pixels; it is kept as a float and cast only where a
        // pixel margin is needed.
        titleBarHeight = getResources().getDimension(R.dimen.title_bar_height);

        init();
    }

    private void init() {
        initTitleText();
        initViews();
        initAdapter();
        initScrollListener();
        // Handlers are registered after initAdapter has created the adapter that they call.
        registerListeners();
        requestHotData();
        showLoading();
    }

    private void initTitleText() {
        setTitleText(getString(R.string.resource_tool_yesterday_hot));
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
    }

    private void initViews() {
        contentContainer = (ViewGroup) findViewById(R.id.childPage);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // The header is inflated without a parent and added as a ListView header, so the cover
        // scrolls together with the app rows.
        View header = LayoutInflater.from(this).inflate(R.layout.header_resource_yesterday_hot, null);
        coverView = (PaintView) header.findViewById(R.id.pv_cover);
        listView.getRefreshableView().addHeaderView(header);
    }

    private void initAdapter() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
        // The negative top margin also means the cover image starts behind the title bar, which
        // the scroll listener makes transparent or opaque.
        params.topMargin = -(int) titleBarHeight; // 往上顶titleBar高度

        adapter = new GameDownloadItemAdapter(this, "gdetail_yesterday_hot");
        adapter.setOriginStatistics("page_yesterday_hot", "", "", "", "", "昨日热门页", "");
        listView.setAdapter(adapter);
        // Pull-to-refresh is disabled, so a new request is made only at creation and from onRetry.
        listView.setPullToRefreshEnabled(false);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
    }

    private void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Title-bar fading applies only while content is shown, so loading and error pages
                // keep the bar as it is.
                if(getState() == STATE_CONTENT) {
                    // With the topmost list position visible, the bar is fully transparent and has
                    // no title text.
                    if(firstVisibleItem == 0) {
                        headerLayout.getBackground().setAlpha(0);
                        setTitleText("");
                    } else if(1 == firstVisibleItem) {
                        View firstView = absListView.getChildAt(0);
                        if (firstView != null) {
                            int bottom = firstView.getBottom();
                            if (bottom <= titleBarHeight) {
                                headerLayout.getBackground().setAlpha(255);
                                setTitleText(getString(R.string.resource_tool_yesterday_hot));
                            } else {
                                float rate = (float) (firstView.getHeight() - bottom) / (float) (firstView.getHeight() - titleBarHeight);
                                headerLayout.getBackground().setAlpha((int) (255 * rate));
                                // Below 0.1 the title is not touched. For example, bottom 380
                                // gives rate 20 / 300 ≈ 0.07, alpha 17, and whatever title was
                                // last set stays.
                                if (rate >= 0.1f) {
                                    setTitleText(getString(R.string.resource_tool_yesterday_hot));
                                }
                            }
                        }
                    } else {
                        // Any later first position means the header is scrolled off, so the bar is
                        // fully opaque and shows the title.
                        headerLayout.getBackground().setAlpha(255);
                        setTitleText(getString(R.string.resource_tool_yesterday_hot));
                    }
                }
            }
        });
    }

    private void registerListeners() {
        EventNotifyCenter.add(TopicEvents.class, mainHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
    }

    /***************************request data*************************************/
    private void requestHotData() {
        GameResourceRequester.getInstance().loadYesterdayHotList();
    }

    @Override
    protected void onRetry() {
        super.onRetry();

        requestHotData();
    }


    /*********************************show data*************************************/
    private void showHotList(@NonNull ResourceYesterdayHotList yesterdayHotList) {
        Preconditions.checkNotNull(yesterdayHotList);

        // The same placeholder drawable is used both while the cover loads and when loading it
        // fails.
        coverView.setUri(UriUtils.parseUrl(yesterdayHotList.cover_image))
                        .setPlaceHolderResId(R.drawable.ic_yesterday_hot_holder)
                        .setErrorResId(R.drawable.ic_yesterday_hot_holder)
                        .loadImage();
        // Resets the bar to transparent with no title, matching the top-of-list state that the
        // scroll listener would set at position 0.
        headerLayout.getBackground().setAlpha(0);
        setTitleText("");
        adapter.setData(yesterdayHotList.app_list, null, true);
    }

    /********************************life cycle***********************************/
    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows when the activity returns to the foreground, so they show any download
        // or install state that changed while it was paused.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All three handlers are unregistered here, matching the three add calls in
        // registerListeners.
        EventNotifyCenter.remove(mainHandler);
        EventNotifyCenter.remove(orderHandler);
        EventNotifyCenter.remove(downloadHandler);
    }
}
