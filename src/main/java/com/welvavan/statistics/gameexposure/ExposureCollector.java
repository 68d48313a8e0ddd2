/*
 * Fans out one AbsListView's scroll callbacks to any number of registered OnScrollListeners, since
 * the list itself accepts only a single listener. Listeners are kept in a lazily created list and
 * are called in the order they were added. Until the first add, both callbacks do nothing.
 */
package com.welvavan.statistics.gameexposure;

import android.support.annotation.NonNull;
import android.widget.AbsListView;

import com.welvavan.framework.base.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * 把列表的滚动回调传递给按需添加进来的回调
 */
public class ExposureCollector implements AbsListView.OnScrollListener {
    /**
     * Stays null until the first addListener, so every method checks for null before touching it.
     */
    private List<AbsListView.OnScrollListener> listeners;

    public void addListener(@NonNull AbsListView.OnScrollListener listener) {
        Preconditions.checkNotNull(listener);

        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are kept: a listener added twice receives each callback twice.
        listeners.add(listener);
    }

    public void removeListener(@NonNull AbsListView.OnScrollListener listener) {
        Preconditions.checkNotNull(listener);

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listeners != null) {
            // Listeners must not add or remove listeners from inside a callback, because the
            // foreach iterator over an ArrayList fails on structural changes.
            for (AbsListView.OnScrollListener listener : listeners) {
                listener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listeners != null) {
            for (AbsListView.OnScrollListener listener : listeners) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
