/*
 * Renders tag groups as rows, each a bold title over a flex container of tag labels, and keeps a
 * single selection of tag ids shared by all rows. Tapping a label toggles its id. In groups that
 * are not multi-select, picking a tag first removes any other selected tag of that group. There is
 * no selection limit and no change listener, so callers read the result through getSelectedIds.
 * Each change rebinds the whole list so labels restyle from the shared set.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.welvavan.app.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.game.GameLabelFilterConditionInfo;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 游戏筛选中的标签筛选
 */
public class TagFilterAdapter extends RecyclerView.Adapter {

    private ArrayList<GameLabelFilterConditionInfo.Tags> tagList = new ArrayList<>();

    /**
     * Selected tag ids in tap order, shared by every row.
     */
    private LinkedHashSet<Integer> selectedIds = new LinkedHashSet<>();

    /**
     * Maps each row position to the ids of its tags, built once in the constructor in the same
     * order as tagList.
     */
    private Map<Integer, LinkedHashSet<Integer>> groupIdSets = new HashMap<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TagViewHolder) holder, position);
    }

    /**
     * Copies the groups and indexes each group's tag ids by position; for example, index 0 with
     * tags 4 and 9 gives the entry 0 -> {4, 9}.
     */
    public TagFilterAdapter(List<GameLabelFilterConditionInfo.Tags> tagsList) {
        this.tagList.addAll(tagsList);

        for (int i = 0; i < StringUtils.sizeOf(tagsList); i++) {
            LinkedHashSet<Integer> groundIdSet = new LinkedHashSet<>();
            for (GameLabelFilterConditionInfo.Tags.TagVoInfos tagVoInfo : tagsList.get(i).tagVoInfos) {
                groundIdSet.add(tagVoInfo.tagId);
            }
            groupIdSets.put(i, groundIdSet);
        }
    }

    /**
     * Replaces the selection with the given ids and rebinds; an empty set leaves the selection
     * cleared.
     */
    public void setSelected(TreeSet<Integer> selectedSet) {
        this.selectedIds.clear();
        if (StringUtils.isNotEmpty(selectedSet)) {
            this.selectedIds.addAll(selectedSet);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a copy that keeps tap order, so callers cannot change the adapter's set through it.
     */
    public Set<Integer> getSelectedIds() {
        Set<Integer> temp = new LinkedHashSet<>();
        temp.addAll(selectedIds);
        return temp;
    }

    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_resource_game_condition_filter, parent, false);
        return new TagViewHolder(view);
    }

    public void bindHolder(final TagViewHolder holder, final int position) {
        GameLabelFilterConditionInfo.Tags tagItem = tagList.get(position);
        holder.groupNameView.getPaint().setFakeBoldText(true);
        holder.groupNameView.setText(tagItem.title);
        // Rows are recycled, so previously added labels are cleared before this group's labels are
        // built.
        holder.labelContainer.removeAllViews();
        for (int i = 0; i < tagItem.tagVoInfos.size(); i++) {
            final GameLabelFilterConditionInfo.Tags.TagVoInfos infos = tagItem.tagVoInfos.get(i);
            addTagLabel(infos, holder, position, tagItem.isSupperMoreSelect());
        }
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    /**
     * Builds one label per tag, styled from the current selection. The click handler captures the
     * tag, the row position used to look up its group ids, and the multi-select flag.
     */
    private void addTagLabel(final GameLabelFilterConditionInfo.Tags.TagVoInfos tagVoInfos,
        final TagViewHolder holder, final int position, final boolean isSupperMoreSelect) {
        Context context = holder.groupNameView.getContext();
        TextView labelTextView = createLabelView(context);
        labelTextView.setText(tagVoInfos.tagName);
        styleLabel(labelTextView, selectedIds.contains(tagVoInfos.tagId));
        // Labels are 25dp high with 12dp right and bottom margins. The label's own padding is
        // horizontal only, and center gravity keeps the text vertically centered in the fixed
        // height.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(context, 25));
        layoutParams.setMargins(0, 0, DensityUtils.dipToPx(context, 12), DensityUtils.dipToPx(context, 12));

        holder.labelContainer.addView(labelTextView, layoutParams);
        labelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.contains(tagVoInfos.tagId)) {
                    selectedIds.remove(tagVoInfos.tagId);
                } else {
                    // single-select group: drop any other selection from the same group
                    if (!isSupperMoreSelect) {
                        Iterator<Integer> iterator = selectedIds.iterator();
                        Set<Integer> groundSet = groupIdSets.get(position);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the scan. Example: group ids {10, 11, 12} with selection {3, 10};
                        // tapping 11 gives {3, 11}.
                        while (iterator.hasNext()) {
                            Integer selectedId = iterator.next();
                            if (groundSet.contains(selectedId)) {
                                iterator.remove();
                            }
                        }
                    }
                    // Added last, so it sits at the end of the tap order.
                    selectedIds.add(tagVoInfos.tagId);
                }
                // A single rebind after either branch restyles every row, because a removed id may
                // belong to a label that is still on screen.
                notifyDataSetChanged();
            }
        });
    }

    private TextView createLabelView(Context context) {
        TextView labelTextField = new TextView(context);

        labelTextField.setGravity(Gravity.CENTER);
        labelTextField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        labelTextField.setPadding(DensityUtils.dpToPx(11), 0, DensityUtils.dpToPx(11), 0);
        return labelTextField;
    }

    /**
     * Selected labels use a fixed background and text color. Unselected labels use the themed text
     * color and one of two fixed backgrounds of radius 3, chosen by day mode. All three drawables
     * are created on every call.
     */
    private void styleLabel(TextView labelView, boolean isSelected) {
        Context context = labelView.getContext();
        int color = ThemeUtils.getColor(context, R.attr.textColorNinthNew);
        labelView.setTextColor(isSelected ? Color.parseColor("#FFFFFF") : color);

        Drawable dayColorDrawable = DrawableUtils.createSolidRoundRect(context, Color.parseColor("#f0f0f0"), 3);
        Drawable nightColorDrawable = DrawableUtils.createSolidRoundRect(context, Color.parseColor("#323232"), 3);
        Drawable drawable = DrawableUtils.createSolidRoundRect(context, Color.parseColor("#19D469"), 3);

        labelView.setBackgroundDrawable(isSelected ? drawable : ThemeUtils.isDayMode() ? dayColorDrawable : nightColorDrawable);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView groupNameView;
        private FlexboxLayout labelContainer;

        public TagViewHolder(View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_label_name);
            labelContainer = (FlexboxLayout) itemView.findViewById(R.id.fl_streaming_label_layout);
        }
    }
}
