/*
 * Shows report reasons as a single-choice list in a RecyclerView. Each row shows the reason's
 * description and an icon that marks whether it is the chosen one. Tapping a row stores its
 * position and redraws every row, so only that row shows the selected icon. Callers read the
 * choice through getSelectedPosition.
 */
package com.welvavan.ui.itemadapter.news;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.module.ReportInfo;

import java.util.List;

public class ComplaintAdapter extends RecyclerView.Adapter {

    private List<ReportInfo> complaints;

    /**
     * Index of the chosen row. It starts at 0, so the first reason counts as chosen before any
     * tap, and it is never checked against the list size.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder returns a ComplaintHolder for every view type.
        bindComplaint((ComplaintHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createComplaintHolder(viewGroup, i);
    }

    public ComplaintAdapter(List<ReportInfo> ComplainList) {
        complaints = ComplainList;
    }

    public ComplaintHolder createComplaintHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news_complaint, parent, false);
        return new ComplaintHolder(view);
    }

    public void bindComplaint(ComplaintHolder holder, final int position) {
        holder.descView.setText(complaints.get(position).desc);
        if (selectedPosition == position) {
            holder.iconView.setImageResource(R.drawable.report_ic_selected);
        } else {
            int resId = ThemeUtils.isNightMode() ? R.drawable.report_ic_unselected_night :
                    R.drawable.report_ic_unselected;
            holder.iconView.setImageResource(resId);
        }

        // Only night mode overrides the text color; otherwise the color from the layout is kept.
        if (ThemeUtils.isNightMode()){
            holder.descView.setTextColor(Color.parseColor("#969696"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound. Rebinding every row is
                // what turns the previously chosen row back to the unselected icon.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ComplaintHolder extends RecyclerView.ViewHolder {
        TextView descView;
        ImageView iconView;

        ComplaintHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.newrp_tv_type);
            iconView = (ImageView) itemView.findViewById(R.id.newrp_iv_select);
        }
    }
}
