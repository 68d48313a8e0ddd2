/*
 * Adapts a list of VideoItem objects to square grid tiles, with an optional camera tile at
 * position 0 when showCamera is set. setItemSize sets the side length of every tile, and setData
 * replaces or extends the list; both call notifyDataSetChanged. getView picks a layout by view
 * type, reuses views through ViewHolder, loads each thumbnail into a PaintView from a media-store
 * or file URI, and shows the duration when it is non-zero.
 */
package com.welvavan.ui.recorder;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.media.scanner.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoChooseAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_CAMERA = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * When true, position 0 is the camera tile and every video index shifts by one; getCount,
     * getItemViewType and getVideoItem all depend on this.
     */
    private boolean showCamera = false;
    /**
     * The side length of each square tile; it stays 0 until setItemSize is called, so tiles are
     * sized to 0 until then.
     */
    private int itemSize;
    private List<VideoItem> videos = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return getVideoItem(i);
    }

    public VideoChooseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? VIEW_TYPE_CAMERA : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // The view type count follows showCamera, so there is a separate recycling pool for the
        // camera tile only when it can appear.
        return showCamera ? 2 : 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(null != videos)
            count = videos.size();


        if (showCamera)
            count += 1;

        return count;
    }

    public VideoItem getVideoItem(int position) {
        // With showCamera set, position 3 maps to videos[2]; with 5 videos, getCount returns 6.
        int realPosition = showCamera ? position - 1 : position;
        return videos.get(realPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == VIEW_TYPE_CAMERA) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_camera, parent, false);
            }
            // The cast holds because the view was inflated with the grid as its parent; width and
            // height are both set to itemSize, which keeps the tile square.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (lp.width != itemSize) {
                lp.width = itemSize;
                lp.height = itemSize;
            }
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pic_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (PaintView) convertView.findViewById(R.id.image);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
                holder.durationText = (TextView) convertView.findViewById(R.id.tv_video_duration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (lp.width != itemSize) {
                lp.width = itemSize;
                lp.height = itemSize;
            }

            VideoItem videoMsg = getVideoItem(position);
            Uri uri;

            // A positive thumbnail id selects the media-store URI built from the row's database
            // id; otherwise the thumbnail is loaded from the file path.
            if(videoMsg.getThumbnailId() > 0) {
                uri = ContentUris.withAppendedId( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoMsg.getDbId());
            }else {
                uri = UriUtils.fileUri(new File(videoMsg.getPath()));
            }

            // The resize options match the tile size, so the image is decoded at about itemSize by
            // itemSize.
            holder.image.applyScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setPlaceHolderResId(R.drawable.file_loading_video)
                    .setErrorResId(R.drawable.icon_load_error)
                    .setResizeOptions(itemSize, itemSize)
                    .setUri(uri)
                    .loadImage();

            holder.checkImage.setVisibility(View.GONE);

            holder.durationText.setVisibility(View.VISIBLE);
            // A duration of 0 hides the label; any other value is formatted by
            // DateUtils.formatDuration.
            if(0 != videoMsg.getDuration()) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateUtils.formatDuration(videoMsg.getDuration()));
            }
            else {
                holder.durationText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }



    public void setItemSize(int mItemSize) {
        this.itemSize = mItemSize;
        // Refreshing redraws the visible tiles so they pick up the new size in getView.
        notifyDataSetChanged();
    }

    /**
     * With clear false the new items are appended after the existing ones without checking for
     * duplicates; with clear true they replace the list.
     */
    public void setData(List<VideoItem> data, boolean clear) {
        if(clear)
            videos.clear();
        videos.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public PaintView image;
        public ImageView checkImage;
        public TextView durationText;
    }

}
