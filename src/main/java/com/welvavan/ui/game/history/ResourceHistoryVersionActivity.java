/*
 * Shows the version history of one app, identified by the app id passed in the launching intent,
 * as a list backed by ResourceHistoryVersionAdapter. On creation it builds the views, registers
 * three CallbackHandler objects with EventNotifyCenter, asks GameResourceRequester for the history
 * and shows the loading state. The list arrives later through a tagged event, which switches the
 * page to content or to error. The other handlers only ask the adapter to redraw, so rows read
 * their download and install state again on each event, until onDestroy removes all the handlers.
 */
package com.welvavan.ui.game.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.Properties;

public class ResourceHistoryVersionActivity extends HTBaseLoadingActivity {
    public static final String PARAM_APP_ID = "PARAM_APP_ID";

    /**
     * Tag sent with every history request and compared in onRecvHistoryVersionList, so replies
     * carrying any other tag are ignored. It is built once from the creation time, stays fixed for
     * the activity's lifetime and is reused by onRetry.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    /**
     * Read from the intent extra PARAM_APP_ID; it is 0 when the extra is absent.
     */
    private long appId;

    private View emptyView;
    private ListView listView;
    private ResourceHistoryVersionAdapter adapter;

    @SuppressLint("HandlerLeak")
    private CallbackHandler historyListListener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4637)
        public void onRecvHistoryVersionList(String tag, BaseGameList info) {
            if (requestTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    if (StringUtils.isListEmpty(info.app_list)) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < StringUtils.listSize(info.app_list); i++) {
                            GameInfo item = info.app_list.get(i);
                            GameInfo.transferAppIdWhenIsHistory(item);
                        }
                    }
                    adapter.updateList(info.app_list, true);
                    showContent();
                } else {
                    showError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkgName, long virtualId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkgName, long virtualId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkgName, long virtualId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadStateListener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isWifiAvailable) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderTaskListener = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_history_version);

        appId = getIntent().getLongExtra(PARAM_APP_ID, 0);

        // Logged only on a fresh start, so recreating the activity from saved state does not log
        // the page view a second time.
        if (savedInstanceState == null) {
            Properties data = StatisticsManager.createPageEvent("app_history_version_page");
            data.put("appid", String.valueOf(appId));
            StatisticsManager.getInstance().logEvent(data);
        }
        init();
    }

    /**
     * Order matters. findViews must run before initAdapter, which attaches the adapter to
     * listView. Listeners are registered only after emptyView and adapter exist, because
     * onRecvHistoryVersionList uses both without null checks. Loading is shown after the request
     * has been sent.
     */
    private void init() {
        initTitleBar();
        findViews();
        initAdapter();
        registerListeners();
        requestHistoryVersionList();
        showLoading();
    }

    private void initTitleBar() {
        setTitleText("\u66f4\u65b0\u5386\u53f2");
        // Hides the bodyView and downloadLayout inherited from HTBaseLoadingActivity; this page
        // does not show them.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        emptyView = findViewById(R.id.tv_bg_empty_tip);
        listView = (ListView) findViewById(R.id.list);
    }

    private void initAdapter() {
        adapter = new ResourceHistoryVersionAdapter(this);
        listView.setAdapter(adapter);
    }

    private void registerListeners() {
        EventNotifyCenter.add(TopicEvents.class, historyListListener);
        EventNotifyCenter.add(OrderController.class, orderTaskListener);
        EventNotifyCenter.add(NetworkEvents.class, downloadStateListener);
    }

    private void requestHistoryVersionList() {
        GameResourceRequester.getInstance().loadHistoryVersions(requestTag, appId);
    }

    @Override
    protected void onRetry() {
        // Sends the request again with the same requestTag, so the reply still passes the tag
        // check.
        super.onRetry();
        requestHistoryVersionList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, because install or download state may have changed while the page was
        // hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All three handlers are removed here. Skipping one would leave it registered with
        // EventNotifyCenter, still pointing at this activity's adapter after destruction.
        EventNotifyCenter.remove(historyListListener);
        EventNotifyCenter.remove(orderTaskListener);
        EventNotifyCenter.remove(downloadStateListener);
    }
}
