/*
 * Shows the help categories for one app id inside a pull-to-refresh list wrapped in a
 * BaseLoadingLayout. The callback is registered with EventNotifyCenter in onCreate and removed in
 * onDestroy. onViewCreated reads the id, builds the views and adapter, installs the listeners and
 * the empty view, and shows the loading state. lazyLoadData, the retry button and pull-to-refresh
 * all call reload. reload only fires a request through ResourceRequester. The result arrives later
 * in callback, which ignores replies carrying another tag and then fills the adapter and switches
 * the layout to content, empty or error.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.UseHelpCategoryList;
import com.welvavan.module.game.UseHelpCategoryListResp;
import com.welvavan.module.game.UserHelpCompat;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.UseHelpCategoryAdapter;

import java.util.List;

public class ResourceUseHelpFragment extends BaseThemeFragment {

    private static final String TAG = "ResourceUseHelpFragment";
    private static final String APP_ID = "appId";
    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView listView;
    private UseHelpCategoryAdapter adapter;
    private long appId;
    /**
     * This instance's toString() value serves as the request tag, so callback can ignore list
     * replies that were requested by other screens listening on the same events.
     */
    private String requestTag = toString();

    /**
     * appId is stored in the arguments Bundle rather than a field, because Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static ResourceUseHelpFragment newInstance(long appId) {
        ResourceUseHelpFragment fragment = new ResourceUseHelpFragment();
        Bundle args = new Bundle();
        args.putLong(APP_ID, appId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is tied to onCreate/onDestroy rather than to the view, so it spans the
        // whole fragment lifetime.
        EventNotifyCenter.add(TopicEvents.class, callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resource_use_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: appId must be read before bindViews because the adapter is
        // constructed with it, and the views must exist before setListeners attaches to them.
        readAppIdArgument();
        bindViews(view);
        setListeners();

        initEmptyView();

        // The layout starts in the loading state; callback later checks for STATE_LOADING to tell
        // a failed first load from a failed refresh.
        loadingLayout.showLoading();
    }

    private void readAppIdArgument() {
        Bundle bundle = getArguments();
        // Without arguments appId keeps its default of 0, and that 0 is what gets requested.
        if (bundle != null) {
            appId = bundle.getLong(APP_ID);
        }
    }

    private void bindViews(View view) {
        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.layout_root);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);

        adapter = new UseHelpCategoryAdapter(getContext(), appId);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                reload();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
    }

    private void initEmptyView() {
        TextView textView = new TextView(getContext());
        textView.setText("暂时没有相关的使用帮助哦");
        textView.setTextColor(Color.parseColor("#969696"));
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_view, 0, 0);
        int padding = DensityUtils.dipToPx(getContext(), 16);
        textView.setCompoundDrawablePadding(padding);

        loadingLayout.setEmptyView(textView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(callback);
    }

    @Override
    protected void lazyLoadData() {
        reload();
    }

    private void reload() {
        // The request's result is not returned here; it comes back asynchronously to callback,
        // matched by requestTag.
        ResourceRequester.getInstance().requestUseHelpCategories(requestTag, appId);
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4667)
        public void onReceiveUseHelpCategoryList(String tag, boolean succ, UseHelpCategoryListResp info, String msg) {
            if (requestTag.equals(tag)) {
                // The pull-to-refresh indicator is stopped on every own reply, whether it
                // succeeded or failed, so a failed refresh does not leave the spinner running.
                listView.onRefreshComplete();

                if (succ && info != null) {
                    // The response is converted to UserHelpCompat items before being handed to the
                    // adapter; an empty converted list switches to the empty view instead of
                    // content.
                    List<UserHelpCompat> newData = UseHelpCategoryList.convertToUseHelpCompatList(info.data);
                    adapter.setData(newData);

                    if (StringUtils.isEmpty(newData)) {
                        loadingLayout.showEmpty();
                    } else {
                        loadingLayout.showContent();
                    }
                } else {
                    // A failure during the first load replaces the page with the error view, which
                    // offers retry. Once content is showing, a failure only shows a notice with
                    // msg, so the existing list stays visible.
                    if (loadingLayout.getState() == BaseLoadingLayout.STATE_LOADING) {
                        loadingLayout.showError();
                    } else {
                        ActivityLauncher.showNotice(getContext(), msg);
                    }
                }
            }
        }
    };
}
