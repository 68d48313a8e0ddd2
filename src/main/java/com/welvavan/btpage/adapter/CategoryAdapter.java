package com.welvavan.btpage.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.btpage.model.GetHotCategoryListResult.HotCategory;
import com.welvavan.framework.base.utils.DensityUtils;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot categories' side list: one name per row, the selected row marked (its view selected,
 * green text) for CategoryItemDecoration. A tap hands the row's category to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    private final List<HotCategory> categories = new ArrayList<>();
    private final CategoryClickListener listener;
    private int selectedCategoryId = -1;

    public CategoryAdapter(CategoryClickListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<HotCategory> categories) {
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        notifyDataSetChanged();
    }

    public void setSelectedCategory(HotCategory category) {
        selectedCategoryId = category != null ? category.categoriesId : -1;
        notifyDataSetChanged();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dipToPx(parent.getContext(), 48)));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setSingleLine(true);
        return new CategoryHolder(text);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final HotCategory category = categories.get(position);
        boolean selected = category.categoriesId == selectedCategoryId;
        boolean day = ThemeUtils.isDayMode();
        holder.name.setText(category.name);
        holder.name.setSelected(selected);
        holder.name.setTextColor(Color.parseColor(selected ? (day ? "#0CC85C" : "#4DBF69") : (day ? "#333333" : "#969696")));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(HotCategory hotCategory);
    }
}
