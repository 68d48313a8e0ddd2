package com.welvavan.ui.game;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshots of the old game detail, side by side in its horizontal photo wall.
 */
public class PhotoWallAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> images = new ArrayList<>();
    private final int width;
    private final int height;

    public PhotoWallAdapter(Context context) {
        this.context = context;
        width = DensityUtils.dipToPx(context, 108);
        height = DensityUtils.dipToPx(context, 180);
    }

    public void setImages(List<String> urls) {
        images.clear();
        if (urls != null) {
            images.addAll(urls);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaintView image = (PaintView) convertView;
        if (image == null) {
            image = new PaintView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(0, 0, DensityUtils.dipToPx(context, 6), 0);
            image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
        String url = images.get(position);
        if (url != null) {
            image.setUri(Uri.parse(url)).loadImage();
        }
        return image;
    }
}
