package com.welvavan.ui.itemadapter.theme;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.welvavan.framework.base.image.PaintView;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme's preview pictures in a row, each at the given size.
 */
public class ThemePictureAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> images = new ArrayList<>();
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public ThemePictureAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The list's height and the pictures' width (portrait previews). */
    public void setImageSize(int height, int width) {
        this.width = width;
        this.height = height;
        notifyDataSetChanged();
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
        FrameLayout cell = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(activity);
        PaintView view;
        if (cell.getChildCount() == 0) {
            view = new PaintView(activity);
            cell.addView(view);
            cell.setPadding(4, 0, 4, 0);
        } else {
            view = (PaintView) cell.getChildAt(0);
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        view.setUri(Uri.parse(images.get(position))).loadImage();
        return cell;
    }
}
