package com.welvavan.ui.itemadapter.profile.vip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.data.profile.vip.VipGrowth;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;

import java.util.List;

/**
 * A VIP user's growth records: what earned it, the points (+ or −) and when. The list is the
 * caller's, changed in place.
 */
public class VipGrowthAdapter extends RecyclerView.Adapter<VipGrowthAdapter.Holder> {
    private final List<VipGrowth> records;

    public VipGrowthAdapter(List<VipGrowth> records) {
        this.records = records;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_record_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VipGrowth record = records.get(position);
        holder.title.setText(record.title);
        holder.value.setText((record.value >= 0 ? "+" : "") + record.value);
        holder.time.setText(DateUtils.formatTime(record.createTime));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final TextView time;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_vip_record_title);
            value = (TextView) view.findViewById(R.id.tv_vip_record_value);
            time = (TextView) view.findViewById(R.id.tv_vip_record_time);
            view.findViewById(R.id.tv_vip_record_desc).setVisibility(View.GONE);
        }
    }
}
