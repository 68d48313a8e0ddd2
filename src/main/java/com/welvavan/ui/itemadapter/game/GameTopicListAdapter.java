/*
 * Splits a flat item list into rows of two and shows each row as a non-scrolling grid backed by a
 * GameTopicItemAdapter over just that row's items. Row position p covers items 2p and 2p+1.
 * getCount rounds the item count up, and getView copies that slice before handing it to the inner
 * adapter.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class GameTopicListAdapter extends BaseAdapter {

    private int columnCount = 2;
    private List<Object> items;
    private Context context;

    public GameTopicListAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        AppMethodBeat.i(32450);
        // A recycled view is assumed to be a grid created below, since this adapter returns only
        // GridViewNotScroll rows.
        GridViewNotScroll gridview = (GridViewNotScroll) convertView;

        // Grid styling is applied only when the grid is first built, and a recycled grid keeps it.
        // The padding is 10 dp on the left and top only.
        if (null == gridview) {
            gridview = new GridViewNotScroll(context);
            gridview.setBackgroundResource(R.color.background_normal);
            gridview.setNumColumns(columnCount);

            int padding = DensityUtils.dipToPx(context, 5);

            gridview.setPadding(padding * 2, padding * 2, 0, 0);
            gridview.setHorizontalSpacing(0);
            gridview.setVerticalSpacing(0);
            Drawable selector = context.getResources().getDrawable(R.drawable.bglistitem_selector_topic);
            gridview.setSelector(selector);
        }

        List<Object> items_games = new ArrayList<>();
        for (int index = 0; index < columnCount; index++) {
            // Guards the last row when the count is odd: with 5 items, row 2 asks for indices 4
            // and 5, and only 4 exists.
            if (columnCount * position + index < this.items.size()) {
                items_games.add(this.items.get(columnCount * position + index));
            }
        }

        GameTopicItemAdapter itemsAdapter = new GameTopicItemAdapter(context, items_games);
        gridview.setAdapter(itemsAdapter);

        AppMethodBeat.o(32450);
        return gridview;
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(32451);
        // Rounds up: 5 items give 5 / 2 = 2, plus 1 for the remainder, so 3 rows.
        int count = items.size() / columnCount;
        if (this.items.size() % columnCount > 0) {
            count += 1;
        }
        AppMethodBeat.o(32451);
        return count;
    }

    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(32452);
        // Returns only the row's first item.
        Object category = this.items.get(columnCount * position);
        AppMethodBeat.o(32452);
        return category;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
