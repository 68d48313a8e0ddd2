/*
 * Watches a list's scrolling and asks an OnLoadMoreListener for the next page once the visible
 * items come within visibleThreshold of the end. Each constructor picks how loading and error
 * states are shown: views added to and removed from a container, footer views on a ListView, or
 * visibility changes on a caller's footer view. The isLoading and loadError flags gate onScroll,
 * so a load starts only when both are false and canLoadMore agrees. The caller must then call
 * onLoadComplete, finishLoading or onLoadFailed; until one of them runs, isLoading stays set and
 * no further load is requested. Scroll events are also passed on to an optional delegate listener.
 */
package com.welvavan.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welvavan.res.R;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    /**
     * A load starts when firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold.
     * For example, with threshold 1 and 20 items, first 10 and visible 9 give 19 >= 19, so the
     * load starts before the last item is on screen.
     */
    private int visibleThreshold = 1;
    /**
     * Recomputed on every onScroll; the retry handler reads it to decide whether to load at once.
     */
    private boolean mLastItemVisible;
    /**
     * Set by showLoadMore and cleared by reset or showLoadError; while it is true, further scrolls
     * do not call onLoadMore again.
     */
    private boolean isLoading = false;

    //加载状态视图容器
    private ViewGroup loadingViewContainer;
    //所有状态视图都被添加到listview
    private ListView mListView;

    //加载更多视图
    private View loadMoreView;
    //加载错误视图
    private View loadErrorView;
    //自定义底部视图
    private View customFooterView;

    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    //重试加载监听
    private View.OnClickListener retryClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Records whether an error was showing before the flag is cleared; the retry load only
            // runs if it was.
            boolean isInMiddle = loadError;
            loadError = false;
            if (loadingViewContainer != null) {
                loadingViewContainer.removeView(loadErrorView);
            }
            if (mListView != null) {
                mListView.removeFooterView(loadErrorView);
            }
            if (customFooterView != null) {
                customFooterView.setVisibility(View.GONE);
            }
            // Because loadError was just cleared, the retry depends on isInMiddle, on the last
            // item still being visible as of the latest onScroll, and on canLoadMore.
            if (loadMoreListener != null && mLastItemVisible && !isLoading && !loadError && isInMiddle && loadMoreListener.canLoadMore()) {
                showLoadMore();
                loadMoreListener.onLoadMore();
            }
        }
    };

    /**
     * While this is true, onScroll never starts a load, so after a failure loading resumes only
     * through the retry click, reset or showLoadMore.
     */
    private boolean loadError = false;

    /**
     * Implementers answer one of canLoadMore, hasMore or shouldLoadMore; each defaults to the
     * next, and shouldLoadMore to true.
     */
    public interface OnLoadMoreListener {
        public default boolean canLoadMore() {
            return hasMore();
        }

        public default boolean hasMore() {
            return shouldLoadMore();
        }

        public default boolean shouldLoadMore() {
            return true;
        }

        public void onLoadMore();
    }

    /**
     * Adapted by setLoadMoreCallback: shouldLoadData answers canLoadMore and onLoadData runs as
     * onLoadMore.
     */
    public interface LoadMoreCallback {
        void onLoadData();

        boolean shouldLoadData();
    }

    /**
     * In container mode, resourceId supplies the loading view; the error view always comes from
     * layout_load_error.
     */
    public LoadMoreScrollListener(ViewGroup loadingViewContainer, int resourceId) {
        this.loadingViewContainer = loadingViewContainer;
        initLoadMoreView(resourceId);
    }

    public LoadMoreScrollListener(View footerView) {
        // No views are inflated in this mode, so only the footer's visibility changes, and no
        // retry click listener is attached.
        customFooterView = footerView;
    }

    /**
     * The layouts are inflated with no parent, and nothing is added until showLoadMore or
     * showLoadError adds a footer.
     */
    public LoadMoreScrollListener(ListView listView) {
        mListView = listView;
        LayoutInflater inflater = (LayoutInflater) listView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadErrorView = inflater.inflate(R.layout.layout_load_error, null);
        loadErrorView.setOnClickListener(retryClickListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void addScrollListener(AbsListView.OnScrollListener onScrollListener) {
        setOnScrollListener(onScrollListener);
    }

    public void setLoadMoreCallback(final LoadMoreCallback callback) {
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                // The callback is read only when the scroll logic runs, so it must be non-null by
                // then.
                return callback.shouldLoadData();
            }

            @Override
            public void onLoadMore() {
                callback.onLoadData();
            }
        });
    }

    protected void initLoadMoreView(int resourceId) {
        // Does nothing unless the container constructor has already set loadingViewContainer.
        if (loadingViewContainer != null) {
            LayoutInflater inflater = (LayoutInflater) loadingViewContainer.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreView = inflater.inflate(resourceId, null);
            loadErrorView = inflater.inflate(R.layout.layout_load_error, null);
            loadErrorView.setOnClickListener(retryClickListener);
        }
    }

    public void setVisibleThreshold(int threshold) {
        visibleThreshold = threshold;
    }

    /**
     * 重置所有状态和视图报错标志
     */
    public void reset() {
        // Clearing both flags lets the next qualifying scroll start a new load.
        isLoading = false;
        loadError = false;

        if (loadingViewContainer != null) {
            loadingViewContainer.removeView(loadMoreView);
        }
        if (mListView != null) {
            mListView.removeFooterView(loadMoreView);
            mListView.removeFooterView(loadErrorView);
        }
        if (customFooterView != null) {
            customFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * The requested page has arrived: back to idle.
     */
    public void onLoadComplete() {
        reset();
    }

    public void finishLoading() {
        reset();
    }

    public void onLoadFailed() {
        showLoadError();
    }

    public void showLoadError() {
        // In ListView mode with an empty adapter, the method returns without changing any flag or
        // view.
        if ((mListView != null && mListView.getAdapter() != null && mListView.getAdapter().getCount() == 0)) {
            return;
        }
        loadError = true;
        isLoading = false;

        // Each view is removed before it is added, so the error view is never added to the
        // container or footer list a second time.
        if (loadingViewContainer != null) {
            loadingViewContainer.removeView(loadMoreView);
            loadingViewContainer.removeView(loadErrorView);
            loadingViewContainer.addView(loadErrorView);
        }
        if (mListView != null) {
            mListView.removeFooterView(loadMoreView);
            mListView.removeFooterView(loadErrorView);
            mListView.addFooterView(loadErrorView);
        }
        if (customFooterView != null) {
            customFooterView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadMore() {
        // onScroll calls this before onLoadMore. A listener that finishes at once and calls
        // onLoadComplete therefore clears the footer after it is shown, not before.
        isLoading = true;
        loadError = false;

        if (loadingViewContainer != null) {
            loadingViewContainer.addView(loadMoreView);
            loadingViewContainer.removeView(loadErrorView);
        }
        if (mListView != null) {
            mListView.addFooterView(loadMoreView);
            mListView.removeFooterView(loadErrorView);
        }
        if (customFooterView != null) {
            customFooterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The totalItemCount > 0 guard keeps an empty list from counting as scrolled to the end
        // and starting a load.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold);
        if (loadMoreListener != null && mLastItemVisible && !isLoading && !loadError && loadMoreListener.canLoadMore()) {
            showLoadMore();
            loadMoreListener.onLoadMore();
        }
        // The delegate gets every scroll event after this listener's own check, whether or not a
        // load started.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

}
