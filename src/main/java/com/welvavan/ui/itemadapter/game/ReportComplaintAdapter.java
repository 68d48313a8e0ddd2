/*
 * Shows a single-choice list of report reasons, with a selected or unselected icon on each row.
 * One index holds the choice and starts at the first row. A tap on a row, or a call to
 * setSelectedIndex, moves the choice and redraws every row, and the caller reads the result back
 * through getSelectedIndex. Night mode swaps in a dimmer unselected icon and a grey description
 * color.
 */
package com.welvavan.ui.itemadapter.game;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.module.ReportInfo;
import com.welvavan.resource.R;
import com.skin.theme.ThemeUtils;

import java.util.List;

public class ReportComplaintAdapter extends RecyclerView.Adapter {

  private List<ReportInfo> complaints;
  /**
   * Row index of the chosen reason. It starts at 0, so the first reason is preselected, and it is
   * not checked against the list size.
   */
  private int selectedIndex = 0;

  public ReportComplaintAdapter(List<ReportInfo> complaints) {
    this.complaints = complaints;
  }

  /**
   * Redraws all rows so that both the previous and the new selected row update.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.item_res_complaint, parent, false);
    return new ComplaintViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // The cast holds because onCreateViewHolder only creates ComplaintViewHolder.
    ComplaintViewHolder complaintViewHolder = (ComplaintViewHolder) holder;

    complaintViewHolder.descText.setText(complaints.get(position).desc);
    // The selected icon is the same in both themes, while only the unselected icon has a night
    // variant.
    if (selectedIndex == position) {
      complaintViewHolder.selectIcon.setImageResource(R.drawable.report_ic_selected);
    } else {
      int resId = R.drawable.report_ic_unselected;
      if (ThemeUtils.isNightMode()) {
        resId = R.drawable.report_ic_unselected_night;
      }
      complaintViewHolder.selectIcon.setImageResource(resId);
    }

    // The color is set only in night mode; in day mode the text keeps the color from the layout.
    if (ThemeUtils.isNightMode()) {
      complaintViewHolder.descText.setTextColor(Color.parseColor("#969696"));
    }

    complaintViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stores the position captured when this row was bound. Rebinding every row then moves the
        // selected icon off the old row.
        selectedIndex = position;
        notifyDataSetChanged();
      }
    });
  }

  @Override
  public int getItemCount() {
    return complaints.size();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  class ComplaintViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the same view as the inherited itemView.
     */
    View itemView;
    TextView descText;
    ImageView selectIcon;


    ComplaintViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;

      descText = (TextView) itemView.findViewById(R.id.resrp_tv_type);
      selectIcon = itemView.findViewById(R.id.resrp_iv_select);
    }
  }
}
