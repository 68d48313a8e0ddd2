/*
 * Holds the topic list and the set of selected post ids for the favourite-topic adapters, and
 * offers bulk operations on that selection. Subclasses read items, checkable, checkState and
 * checkedIds directly when binding rows. Selection is keyed by post id, so two items with the same
 * id are selected together.
 */
package com.welvavan.ui.itemadapter.profile;

import android.widget.BaseAdapter;

import com.welvavan.data.topic.TopicItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TopicFavorAbsItemAdapter extends BaseAdapter {
    protected List<Object> items;

    TopicFavorAbsItemAdapter(List<Object> postItems) {
        items = postItems;
    }

    boolean checkable = false;
    boolean checkState = false;

    Set<Long> checkedIds = new HashSet<>();

    public void clear() {
        if (items != null) {
            items.clear();
        }
        checkedIds.clear();
        notifyDataSetChanged();
    }

    public Set<Long> getCheckedIds() {
        return this.checkedIds;
    }

    public Set<Long> getUncheckedIds() {
        Set<Long> result = new HashSet<>();
        // For each item, scans checkedIds linearly and collects the post id if it finds no match;
        // duplicate ids in items collapse into one entry of the result.
        for (int i = 0; i < items.size(); ++i) {
            boolean contain = false;
            Iterator<Long> it = this.checkedIds.iterator();
            long id = ((TopicItem) items.get(i)).getPostID();
            while (it.hasNext()) {
                if (it.next() == id) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                result.add(id);
            }
        }
        return result;
    }

    public void removeCheckedItems() {
        List<Object> newItemList = new ArrayList<>();
        for (Object o : items) {
            long id = ((TopicItem) o).getPostID();
            if (!this.checkedIds.contains(id)) {
                newItemList.add(o);
            }
        }
        this.checkedIds.clear();
        // items now points to a new list, so later calls no longer share or modify the list passed
        // to the constructor. Selection mode is also switched off.
        this.items = newItemList;
        this.checkState = false;
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public boolean getCheckState() {
        return this.checkState;
    }

    public boolean toggleItem(int index) {
        // index is one higher than the item position: index 1 toggles items.get(0), and index 0
        // makes List.get throw IndexOutOfBoundsException.
        TopicItem msg = (TopicItem) items.get(index - 1);
        long id = msg.getPostID();
        boolean changeTo;
        if (!this.checkedIds.contains(id)) {
            this.checkedIds.add(id);
            changeTo = true;
            notifyDataSetChanged();
        } else {
            this.checkedIds.remove(id);
            changeTo = false;
            notifyDataSetChanged();
        }
        return changeTo;
    }

    public void checkAll() {
        this.checkedIds.clear();
        for (Object item : items) {
            TopicItem msg = (TopicItem) item;
            long id = msg.getPostID();
            this.checkedIds.add(id);
        }
    }

    public void uncheckAll() {
        this.checkedIds.clear();
    }

}
