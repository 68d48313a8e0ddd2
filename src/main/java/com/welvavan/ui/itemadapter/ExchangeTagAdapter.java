/*
 * Shows a list of SubProductInfo entries as radio buttons with at most one selected title,
 * tracking the choice by each entry's convert text rather than by its position. getView binds each
 * row's button with its entry as the view tag and one shared click listener. That listener passes
 * the entry to the optional ItemSelectListener, stores its convert text as the selected title and
 * redraws the list so the check marks follow. setData swaps the list reference and redraws.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.welvavan.data.profile.giftconversion.SubProductInfo;
import com.welvavan.res.R;

import java.util.List;

/**
 * 礼包兑换界面道具列表适配器
 */
public class ExchangeTagAdapter extends BaseAdapter {

    public interface ItemSelectListener {
        void onItemSelected(SubProductInfo info);
    }

    private Context mContext;
    private List<SubProductInfo> data;
    /**
     * Selection key compared with each entry's convert field using equals, so entries sharing the
     * same convert text are all shown checked.
     */
    private String selectedTitle = "";

    private LayoutInflater mInflater;

    private ItemSelectListener selectListener;

    public ExchangeTagAdapter(Context context, List<SubProductInfo> data, String selectTitle) {
        mContext = context;
        this.data = data;
        this.selectedTitle = selectTitle;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list rather than copying it, so later changes to that list appear on the
     * next redraw.
     */
    public void setData(List<SubProductInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ItemSelectListener getItemSelectListener() {
        return selectListener;
    }

    public void setItemSelectListener(ItemSelectListener mItemSelectListener) {
        this.selectListener = mItemSelectListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * Returns null while no list is set; otherwise List.get decides what happens for a position
     * outside the list.
     */
    public SubProductInfo getItemAt(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeViewHolder eholder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_exchange_product, parent, false);

            eholder = new ExchangeViewHolder();
            eholder.radioButton = (RadioButton) convertView.findViewById(R.id.exchange_radio_button);
            convertView.setTag(eholder);
        } else {
            eholder = (ExchangeViewHolder) convertView.getTag();
        }

        SubProductInfo info = getItemAt(position);
        // The entry is stored on the button so the shared listener can recover which row was
        // clicked.
        eholder.radioButton.setTag(info);
        eholder.radioButton.setText(info.convert);
        eholder.radioButton.setOnClickListener(clickListener);

        // The checked state is set both ways because a recycled view may still carry the previous
        // row's state.
        if (selectedTitle.equals(info.convert)) {
            eholder.radioButton.setChecked(true);
        } else {
            eholder.radioButton.setChecked(false);
        }

        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is notified before selectedTitle changes, so during the callback the
            // adapter still holds the old title.
            SubProductInfo tag = (SubProductInfo) view.getTag();
            if (selectListener != null) {
                selectListener.onItemSelected(tag);
            }
            selectedTitle = tag.convert;
            notifyDataSetChanged();
        }
    };

    class ExchangeViewHolder {
        RadioButton radioButton;
    }
}
