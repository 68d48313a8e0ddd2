package com.welvavan.ui.itemadapter.profile.vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.profile.vip.VipGrowth;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;

import java.util.List;

/**
 * A VIP user's growth records: what earned it, the points (+ or −) and when. The list is the
 * caller's, changed in place.
 */
public class VipGrowthAdapter extends BaseAdapter {
    private final List<VipGrowth> records;

    public VipGrowthAdapter(List<VipGrowth> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_record_row, parent, false);
        VipGrowth record = records.get(position);
        ((TextView) view.findViewById(R.id.tv_vip_record_title)).setText(record.title);
        ((TextView) view.findViewById(R.id.tv_vip_record_value)).setText(
                (record.value >= 0 ? "+" : "") + record.value);
        view.findViewById(R.id.tv_vip_record_desc).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_vip_record_time)).setText(DateUtils.formatTime(record.createTime));
        return view;
    }
}
