package com.welvavan.ui.area.ring;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings of the ring center and of the download manager's ring tab: the favorite and downloaded
 * sections of RingDownAdapter, plus the download records they came from. Without a ring type to
 * set (the download manager) the rows have no select button.
 */
public class RingCenterAdapter extends RingDownAdapter {

    private final boolean showSelect;
    private final List<RingInfo> rings = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<ResTaskInfo> tasks = new ArrayList<>();
    private final List<RingDbInfo> records = new ArrayList<>();

    public RingCenterAdapter(Activity activity, String tag, String uniqueTag) {
        this(activity, tag, uniqueTag, true);
    }

    public RingCenterAdapter(Activity activity, boolean showSelect) {
        this(activity, "page_ring_download", String.valueOf(System.currentTimeMillis()), showSelect);
    }

    protected RingCenterAdapter(Activity activity, String tag, String uniqueTag, boolean showSelect) {
        super(activity, tag, uniqueTag);
        this.showSelect = showSelect;
    }

    /** Favorites first, then the downloaded rings; either may be null. */
    public void setRingData(List<RingInfo> favorRings, List<RingInfo> downloadedRings, boolean clear) {
        if (clear) {
            rings.clear();
        }
        if (favorRings != null) {
            rings.addAll(favorRings);
        }
        if (downloadedRings != null) {
            rings.addAll(downloadedRings);
        }
        setData(favorRings, downloadedRings, clear);
        notifyDataSetChanged();
    }

    /** The download orders and records of the rings shown (the ring center). */
    public void setDownloadData(List<Order> orderList, List<RingDbInfo> dbInfos, boolean clear) {
        if (clear) {
            orders.clear();
            records.clear();
        }
        if (orderList != null) {
            orders.addAll(orderList);
        }
        if (dbInfos != null) {
            records.addAll(dbInfos);
        }
        notifyDataSetChanged();
    }

    /** The download tasks and records of the rings shown (the download manager). */
    public void setTaskData(List<ResTaskInfo> taskList, List<RingDbInfo> dbInfos, boolean clear) {
        if (clear) {
            tasks.clear();
            records.clear();
        }
        if (taskList != null) {
            tasks.addAll(taskList);
        }
        if (dbInfos != null) {
            records.addAll(dbInfos);
        }
        notifyDataSetChanged();
    }

    /** A ring was played elsewhere: its play count goes up by one. */
    public void addPlayCount(int ringId) {
        for (RingInfo ring : rings) {
            if (ring.id == ringId) {
                ring.playCount++;
            }
        }
    }

    /** A ring's favorite or play state changed on the server: its rows are drawn again. */
    public void updateRing(int ringId) {
        for (RingInfo ring : rings) {
            if (ring.id == ringId) {
                notifyDataSetChanged();
                return;
            }
        }
    }

    public List<RingDbInfo> getRecords() {
        return records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View select = view.findViewById(R.id.btn_select);
        if (select != null) {
            select.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
