/*
 * Presents a list of security questions in a RecyclerView, showing each question's title in one
 * row and reporting taps through the base adapter's item click listener. The list passed to the
 * constructor is held as the data source for both the row count and the binding.
 */
package com.welvavan.ui.profile.safecenter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.data.profile.safecenter.SecurityQuestion;
import com.welvavan.widget.listview.BaseListAdapter;

import java.util.List;

/**
 * Rows are created from one layout and bound only by position, so viewType is ignored.
 */
public class SecurityQuestionAdapter extends BaseListAdapter {

    private List<SecurityQuestion> questions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createQuestionHolder, since this adapter
        // creates no other holder type.
        bindQuestionHolder((SecurityQuestionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionHolder(parent, viewType);
    }

    public SecurityQuestionAdapter(List<SecurityQuestion> dataSet) {
        questions = dataSet;
    }

    public SecurityQuestionViewHolder createQuestionHolder(ViewGroup parent, int viewType) {
        return new SecurityQuestionViewHolder(inflateView(R.layout.item_security_question, parent));
    }

    public void bindQuestionHolder(final SecurityQuestionViewHolder holder, int position) {
        holder.titleView.setText(questions.get(position).title);

        // The color is only changed in night mode, so in day mode the title keeps whatever color
        // the layout gives it.
        if (ThemeUtils.isNightMode()) {
            holder.titleView.setTextColor(Color.parseColor("#969696"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured at bind time, so it
                // stays right after items move.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class SecurityQuestionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public SecurityQuestionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_question);
        }
    }
}
