/*
 * Renders category groups as a vertical list, each row a bold group title above a flex container
 * of tappable labels, and keeps one selection of label type ids shared by all rows. Tapping a
 * label toggles its id in that set, subject to a limit counted across every group. In groups that
 * are not multi-select, a new pick replaces that group's earlier pick. Each change rebinds the
 * whole list so every label restyles from the shared set, and the optional listener then receives
 * the selection size.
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
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GroupLabelAdapter extends RecyclerView.Adapter {

    private SelectionListener selectionListener;

    /**
     * Own copy of the groups passed to the constructor; its indexes are both the adapter positions
     * and the keys of groupIdSets.
     */
    private ArrayList<GameLabelFilterConditionInfo.CateList> cateList = new ArrayList<>();

    /**
     * Upper bound on selected ids across all groups; replaced by setSelected and enforced only in
     * the label click handler.
     */
    private int maxSelectCount = 3;

    /**
     * Selected type ids in the order they were added; shared by every row, so a change made in one
     * group needs all rows rebound.
     */
    private LinkedHashSet<Integer> selectedIds = new LinkedHashSet<>();

    /**
     * Maps a group's position to the type ids of its labels, used to find which selected ids
     * belong to the tapped label's group.
     */
    private Map<Integer, LinkedHashSet<Integer>> groupIdSets = new HashMap<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupViewHolder) holder, position);
    }

    /**
     * Copies the groups, then builds one id set per group index; for example, a group at index 1
     * with labels of type 7 and 8 yields the entry 1 -> {7, 8}.
     */
    public GroupLabelAdapter(List<GameLabelFilterConditionInfo.CateList> cateList) {
        this.cateList.addAll(cateList);
        for (int i = 0; i < StringUtils.sizeOf(cateList); i++) {
            LinkedHashSet<Integer> groundIdSet = new LinkedHashSet<>();
            for (GameLabelFilterConditionInfo.CateList.AppTypes appType : cateList.get(i).appTypes) {
                groundIdSet.add(appType.type_id);
            }
            groupIdSets.put(i, groundIdSet);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Replaces both the selection and the limit and rebinds; the incoming ids are not checked
     * against the limit, and the selection listener is not called.
     */
    public void setSelected(TreeSet<Integer> selectedSet, int maxCountLimit) {
        this.maxSelectCount = maxCountLimit;
        selectedIds.clear();
        if (StringUtils.isNotEmpty(selectedSet)) {
            selectedIds.addAll(selectedSet);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the selection and restyles all labels without notifying the selection listener.
     */
    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_resource_game_condition_filter, parent, false);
        return new GroupViewHolder(view);
    }

    public void bindHolder(final GroupViewHolder holder, final int position) {
        holder.groupNameView.getPaint().setFakeBoldText(true);
        final GameLabelFilterConditionInfo.CateList cateItem = cateList.get(position);
        holder.groupNameView.setText(cateItem.name);
        // Rows are recycled, so labels left from the previously bound group are removed before
        // this group's labels are added.
        holder.labelContainer.removeAllViews();
        for (int i = 0; i < cateItem.appTypes.size(); i++) {
            final GameLabelFilterConditionInfo.CateList.AppTypes appTypes = cateItem.appTypes.get(i);
            addLabel(appTypes, holder, position, cateItem.isSupperMoreSelect());
        }
    }

    /**
     * Returns a sorted copy, so callers see ids in ascending order rather than click order and
     * cannot change the adapter's set through it.
     */
    public Set<Integer> getSelectedIds() {
        Set<Integer> temp = new TreeSet<>();
        temp.addAll(selectedIds);
        return temp;
    }

    @Override
    public int getItemCount() {
        return cateList.size();
    }

    /**
     * Creates one label styled from the current selection, with a click handler that captures this
     * label's id, the row position and the group's multi-select flag.
     */
    private void addLabel(final GameLabelFilterConditionInfo.CateList.AppTypes appTypes,
        final GroupViewHolder holder, final int position, final boolean isSupperMoreSelect) {
        final Context context = holder.groupNameView.getContext();
        TextView labelTextView = createLabelView(context);
        labelTextView.setText(appTypes.type_name);
        styleLabel(labelTextView, selectedIds.contains(appTypes.type_id));
        // Each label is 25dp high with 12dp right and bottom margins, which spaces the labels as
        // the flex container wraps them.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(context, 25));
        layoutParams.setMargins(0, 0, DensityUtils.dipToPx(context, 12), DensityUtils.dipToPx(context, 12));

        holder.labelContainer.addView(labelTextView, layoutParams);
        labelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected label is simply deselected; the limit never blocks a removal.
                if (selectedIds.contains(appTypes.type_id)) {
                    selectedIds.remove(appTypes.type_id);
                    notifyDataSetChanged();
                } else {
                    // single-select group: drop any other selection from the same group
                    List<Integer> sameGroupIds = new ArrayList<>();
                    if (!isSupperMoreSelect) {
                        // Same-group ids are not counted by the limit check, so switching within a
                        // single-select group frees its slot. For example, with limit 3 and
                        // {1,2,7}, where 7 is in this group, clicking 8 here gives {1,2,8}.
                        Iterator<Integer> iterator = selectedIds.iterator();
                        Set<Integer> groundSet = groupIdSets.get(position);
                        while (iterator.hasNext()) {
                            Integer selectedId = iterator.next();
                            if (groundSet.contains(selectedId)) {
                                sameGroupIds.add(selectedId);
                            }
                        }
                    }
                    // In a multi-select group nothing is discounted: with limit 3 and {1,2,5}
                    // selected, 3 - 0 >= 3, so the toast shows the limit and the set is left
                    // unchanged.
                    if (StringUtils.sizeOf(selectedIds) - sameGroupIds.size() >= maxSelectCount) {
                        ToastUtil.showShortToastIn(context, "最多添加" + maxSelectCount + "个");
                    } else {
                        // Removing same-group ids before adding keeps at most one id per
                        // single-select group; the new id goes to the end of the insertion order.
                        selectedIds.removeAll(sameGroupIds);
                        selectedIds.add(appTypes.type_id);
                        notifyDataSetChanged();
                    }
                }
                // Runs after every tap, including one refused by the limit, and reports the
                // current size.
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedIds.size());
                }
            }
        });
    }

    private TextView createLabelView(Context context) {
        TextView labelTextField = new TextView(context);

        labelTextField.setGravity(Gravity.CENTER);
        labelTextField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        labelTextField.setPadding(DensityUtils.dpToPx(12), DensityUtils.dpToPx(5), DensityUtils.dpToPx(12),
            DensityUtils.dpToPx(5));
        return labelTextField;
    }

    /**
     * Selected labels get a fixed text color and the theme's selected background. Unselected
     * labels get the themed text color and a rounded rectangle of radius 6 in the themed category
     * background color. Both drawables are built on every call.
     */
    private void styleLabel(TextView labelView, boolean isSelected) {
        Context context = labelView.getContext();
        int color = ThemeUtils.getColor(context, R.attr.textColorNinthNew);
        labelView.setTextColor(isSelected ? Color.parseColor("#0CC85C") : color);

        Drawable unSelectedDrawable = DrawableUtils.createSolidRoundRect(context, ThemeUtils.getColor(context,
            R.attr.categoryDetailBg), 6);
        Drawable drawable = ThemeUtils.getDrawable(context, R.attr.backgroundSelectCateGame);
        labelView.setSelected(isSelected);
        labelView.setBackground(isSelected ? drawable : unSelectedDrawable);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView groupNameView;
        private FlexboxLayout labelContainer;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_label_name);
            labelContainer = (FlexboxLayout) itemView.findViewById(R.id.fl_streaming_label_layout);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }
}
