package com.welvavan.ui.itemadapter.profile.vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.profile.vip.VipCoupon;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;

import java.util.List;

/**
 * A VIP user's coupons: name and worth, what it is for, expiry and state. The list is the
 * caller's, changed in place.
 */
public class VipCouponAdapter extends BaseAdapter {
    private static final String[] STATES = {"可使用", "已使用", "已过期"};

    private final List<VipCoupon> coupons;

    public VipCouponAdapter(List<VipCoupon> coupons) {
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return coupons.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_record_row, parent, false);
        VipCoupon coupon = coupons.get(position);
        ((TextView) view.findViewById(R.id.tv_vip_record_title)).setText(coupon.title);
        ((TextView) view.findViewById(R.id.tv_vip_record_value)).setText(coupon.amount);
        ((TextView) view.findViewById(R.id.tv_vip_record_desc)).setText(coupon.desc);
        String state = coupon.status >= 0 && coupon.status < STATES.length ? STATES[coupon.status] : "";
        ((TextView) view.findViewById(R.id.tv_vip_record_time)).setText(
                "有效期至 " + DateUtils.formatTime(coupon.expireTime) + "  " + state);
        view.setEnabled(coupon.status == 0);
        return view;
    }
}
