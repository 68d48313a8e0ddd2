package com.welvavan.ui.itemadapter.profile;

import android.content.Context;

import com.welvavan.data.game.GameCommentItem;
import com.welvavan.ui.profile.adapter.GameCommentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's game comments drawn from the caller's own list, which it fills page by page before
 * notifying; the rows are those of GameCommentListAdapter.
 */
public class ProfileGameCommentItemAdapter extends GameCommentListAdapter {
    private final List<?> source;
    private boolean syncing;

    public ProfileGameCommentItemAdapter(Context context, List<?> source) {
        super(context, "ProfileGameCommentItemAdapter", 0);
        this.source = source;
    }

    @Override
    public void notifyDataSetChanged() {
        if (syncing) {
            super.notifyDataSetChanged();
            return;
        }
        List<GameCommentItem> items = new ArrayList<>();
        for (Object item : source) {
            if (item instanceof GameCommentItem) {
                items.add((GameCommentItem) item);
            }
        }
        syncing = true;
        try {
            updateData(items, true);
        } finally {
            syncing = false;
        }
    }
}
