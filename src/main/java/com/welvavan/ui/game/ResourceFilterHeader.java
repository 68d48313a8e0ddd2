/*
 * Vertical header that stacks rows of radio buttons used as filter choices, one row for each
 * addRadioGroup call. Each button carries its FilterItem as its tag. When a button becomes
 * checked, the shared listener records it as its group's choice in checkedItems, stores its name
 * under a "groupIndex_value" key and then notifies filterListener. Group indexes follow the order
 * in which non-empty groups were added, and the enable and visibility setters address groups by
 * that index. A divider view is inflated once and added or removed on request.
 */
package com.welvavan.ui.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceFilterHeader extends LinearLayout implements GameItemListener {
    public interface OnFilterChangedListener {
        void onFilterChanged();
    }

    private List<RadioGroup> radioGroups = new ArrayList<RadioGroup>();
    private LinearLayout radioContainer;
    private OnFilterChangedListener filterListener;
    private View dividerView;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, because the button checked in its place fires its own event;
            // each put replaces the earlier choice for the same group.
            if (isChecked) {
                FilterItem item = (FilterItem) buttonView.getTag();
                checkedItems.put(item.groupIndex, item);
                // For example, the item with value 3 in group 1 is stored under "1_3". Entries are
                // never removed, so getName still resolves earlier choices.
                itemNames.put(item.groupIndex + "_" + item.value, item.name);
                if (filterListener != null) {
                    filterListener.onFilterChanged();
                }
            }
        }
    };

    /**
     * Keyed by group index, holding at most one item per group.
     */
    private SparseArray<FilterItem> checkedItems = new SparseArray<FilterItem>();

    private Map<String, String> itemNames = new HashMap<String, String>();

    public ResourceFilterHeader(Context context) {
        super(context);
        init(context);
    }

    public ResourceFilterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public ResourceFilterHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public ResourceFilterHeader(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so it only becomes a child when showDivider adds it.
        dividerView = inflater.inflate(R.layout.view_res_block_divider, this, false);

        radioContainer = (LinearLayout) inflater.inflate(R.layout.view_radio_container, this, false);
        addView(radioContainer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            // On each touch down, ancestors are asked not to intercept, so a scrolling parent does
            // not take over gestures that start inside the header.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public static class FilterItem {
        public String name;
        public int value;
        public boolean checked;
        public int showRank;

        /**
         * Assigned by addRadioGroup and used as the key into checkedItems and itemNames.
         */
        public int groupIndex;

        public FilterItem(String name, int value, boolean checked) {
            this.name = name;
            this.value = value;
            this.checked = checked;
            this.showRank = 0;
        }

        public FilterItem(String name, int value, boolean checked, int show) {
            this.name = name;
            this.value = value;
            this.checked = checked;
            this.showRank = show;
        }
    }

    public void addRadioGroup(List<FilterItem> items) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_radio_group_cate, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        if (!StringUtils.isEmptyList(items)) {
            for (FilterItem item : items) {
                if (item != null) {
                    // The index is the group count before this group is stored, so the first group
                    // gets 0. A group with no non-null items is never stored, and its index is
                    // reused by the next group.
                    item.groupIndex = getGroupCount();
                    RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_radio_cate, null);
                    radioButton.setText(item.name);
                    radioButton.setTag(item);
                    radioGroup.addView(radioButton);
                    // The listener is attached before setChecked, so an item that starts checked
                    // is recorded right away, and filterListener, if already set, is called while
                    // the group is being added.
                    radioButton.setOnCheckedChangeListener(checkedChangeListener);
                    radioButton.setChecked(item.checked);
                }
            }
        }

        // Groups that end up with no buttons are dropped, which keeps the list index equal to each
        // item's groupIndex.
        if (radioGroup.getChildCount() > 0) {
            radioGroups.add(radioGroup);
            radioContainer.addView(view);
        }
    }

    public void setGroupEnabled(int groupIndex, boolean enabled) {
        // An index at or past the group count is ignored.
        if (radioGroups.size() > groupIndex) {
            RadioGroup group = radioGroups.get(groupIndex);
            group.setEnabled(enabled);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.setEnabled(enabled);
            }
        }
    }

    public void setGroupVisible(int groupIndex, boolean visible) {
        if (radioGroups.size() > groupIndex) {
            RadioGroup group = radioGroups.get(groupIndex);
            group.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Returns the live array, not a copy, so later checks show through it.
     */
    public SparseArray<FilterItem> getCheckedItems() {
        return checkedItems;
    }

    public int getGroupCount() {
        return radioGroups.size();
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.filterListener = listener;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.setBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .setBackgroundColor(R.id.view_divider, R.attr.splitColorDim);
    }

    public void showDivider() {
        // The containment check prevents adding the divider a second time.
        if (this.indexOfChild(dividerView) < 0) {
            this.addView(dividerView);
        }
    }

    public void hideDivider() {
        if (this.indexOfChild(dividerView) >= 0) {
            this.removeView(dividerView);
        }
    }

    /**
     * Expects a key in the "groupIndex_value" form and returns null for pairs that were never
     * checked.
     */
    public String getName(String nameIndex) {
        if (itemNames == null || !itemNames.containsKey(nameIndex)) {
            return null;
        } else {
            return itemNames.get(nameIndex);
        }
    }
}
