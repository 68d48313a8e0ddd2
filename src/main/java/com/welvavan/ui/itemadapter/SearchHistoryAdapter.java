/*
 * Shows search history strings as rows, each with a tappable text and a delete button. Tapping the
 * text passes the string to the optional HistoryClickListener. Tapping delete removes the string
 * from the adapter's own list, redraws, and then tells the optional ItemDeleteListener the index
 * the string had. updateItems replaces or appends entries, clearHistory empties the list, and
 * applySkin gives the skin setter the theme attributes for the row views.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史适配器
 */
public class SearchHistoryAdapter extends BaseAdapter implements GameItemListener {
    private Context mContext;
    /**
     * The adapter owns this list; entries from callers are copied into it.
     */
    private List<String> historyItems = new ArrayList<>();
    private ItemDeleteListener deleteListener;
    private HistoryClickListener historyListener;

    public SearchHistoryAdapter(Context context) {
        mContext = context;
    }

    public void updateItems(List<String> items, boolean isClear) {
        if (isClear) {
            historyItems.clear();
        }
        // Entries are added only when StringUtils does not report the given list as empty.
        if (!StringUtils.isEmpty(items)) {
            historyItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearHistory() {
        historyItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes by value through indexOf, so with duplicate strings the first match goes. With
     * ["a","b","a"], deleting either "a" row removes index 0 and reports 0. Nothing happens if the
     * string is no longer present.
     */
    private void removeItem(String item) {
        int position = historyItems.indexOf(item);
        if (position >= 0) {
            historyItems.remove(position);
            // Redraws before the callback, so the listener already sees the shortened list.
            notifyDataSetChanged();
            if (deleteListener != null) {
                deleteListener.onItemDeleted(position);
            }
        }
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params from the item root's XML are not applied
            // here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, null);
            holder = new HistoryViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_search_history);
            holder.splitLine = convertView.findViewById(R.id.view_split_line);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.img_delete_mark);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Final so both listeners below capture this row's string.
        final String item = (String) getItem(position);
        holder.textView.setText(item);
        // Shown on every bind first, so a recycled former last row gets its line back; only the
        // current last row hides it below.
        holder.splitLine.setVisibility(View.VISIBLE);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyListener != null) {
                    historyListener.onHistoryClick(item);
                }
            }
        });
        // Deletes by string rather than by position, so the right entry goes even after other rows
        // were removed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(item);
            }
        });
        if (position == getCount() - 1) {
            holder.splitLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Maps the row selector, the split line and the content background to theme attributes.
        setter.setBackgroundAttr(R.id.ll_search_history, R.attr.listSelector)
                .setBackgroundAttr(R.id.view_split_line, R.attr.splitColorDimNew).setBackgroundAttr(R.id.rly_content, R.attr.normalBackgroundNew);
    }

    public void setHistoryListener(HistoryClickListener searchHistoryListener) {
        this.historyListener = searchHistoryListener;
    }

    public void setDeleteListener(ItemDeleteListener clearSearchHistoryItemListener) {
        this.deleteListener = clearSearchHistoryItemListener;
    }

    public interface ItemDeleteListener {
        void onItemDeleted(int position);
    }

    public interface HistoryClickListener {
        void onHistoryClick(String history);
    }

    class HistoryViewHolder {
        TextView textView;
        View splitLine;
        ImageButton deleteButton;
    }
}
