/*
 * Shows the device's videos in a grid with a drop-down for picking one folder tag, and opens the
 * video editor for the tapped item. onCreateView builds the grid and popup, fills allVideos and
 * videosByTag from what VideoLoader already holds, then registers videoListener and starts a load.
 * Each progress report rebuilds both collections on the main thread and redraws the current tag.
 * currentTag is shared by the grid and the bucket list, which uses it to place the check mark, and
 * setupGrid has to run before the first fill because it creates both adapters.
 */
package com.welvavan.ui.recorder;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvavan.ActivityLauncher;
import com.welvavan.VideoThumbnailProvider;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.media.scanner.VideoItem;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.ui.base.BaseThemeFragment;
import com.skin.theme.ThemeDelegate.ThemeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频选择页面
 */
public class VideoChooserFragment extends BaseThemeFragment {

    /**
     * Sentinel for the all-videos view; showTag and the bucket list compare currentTag against it
     * with equals to pick allVideos instead of a map lookup.
     */
    private static final VideoLoader.VideoTag ALL_TAG = new VideoLoader.VideoTag("ALL");
    private ViewAnimator animator;
    private GridView gridView;
    private VideoChooseAdapter videoAdapter;
    private TextView spinnerText;
    private PopupWindow bucketPopup;
    private BucketAdapter bucketAdapter;
    /**
     * Tag whose videos the grid shows; it survives progress reloads, so a chosen bucket stays on
     * screen as new videos arrive.
     */
    private VideoLoader.VideoTag currentTag = ALL_TAG;
    /**
     * When true, taps on grid position 0 are ignored instead of opening the editor.
     */
    private boolean firstItemLocked = false;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Refilled in place on each reload with clear and addAll rather than replaced, so the field
     * always refers to the same list.
     */
    private List<VideoItem> allVideos = new ArrayList<>();
    private Map<VideoLoader.VideoTag, List<VideoItem>> videosByTag = new HashMap<>();
    private VideoLoader.LoadCallback videoListener = new VideoLoader.LoadCallback() {

        @Override
        public void onScanFinished() {

        }

        // Builds the list and the grouping on the calling thread, then posts the apply step to the
        // main looper so the collections and adapters change only on the UI thread. The all flag
        // is not read.
        @Override
        public void onLoadProgress(boolean all) {
            final List<VideoItem> videoItems = VideoLoader.getInstance().getAllVideos();
            final Map<VideoLoader.VideoTag, List<VideoItem>> sortTagVideos = VideoLoader.groupByTag(videoItems);

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    allVideos.clear();
                    allVideos.addAll(videoItems);
                    videosByTag.clear();
                    videosByTag.putAll(sortTagVideos);
                    showTag(currentTag, false);
                    bucketAdapter.setBuckets(sortTagVideos.keySet());
                }
            });
        }
    };

    /**
     * Attaches an empty arguments bundle; no options are passed in.
     */
    public static VideoChooserFragment newInstance() {
        VideoChooserFragment fragment = new VideoChooserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The thumbnail provider is active only between onStart and onStop of this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        VideoThumbnailProvider.getInstance().setActive(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoThumbnailProvider.getInstance().setActive(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_chooser, container, false);
        gridView = (GridView) view.findViewById(R.id.grid);
        spinnerText = (TextView) view.findViewById(R.id.text_spinner);
        animator = (ViewAnimator) view.findViewById(R.id.animator);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Must come before the fill below: setupGrid creates videoAdapter, creates bucketAdapter
        // through setupBucketPopup, and resets currentTag to ALL_TAG.
        setupGrid();

        // First fill from the loader's current list, so the grid is not empty while loadVideos
        // runs; these are the same steps that onLoadProgress posts.
        final List<VideoItem> videoItems = VideoLoader.getInstance().getAllVideos();
        final Map<VideoLoader.VideoTag, List<VideoItem>> sortTagVideos = VideoLoader.groupByTag(videoItems);
        allVideos.clear();
        allVideos.addAll(videoItems);
        videosByTag.clear();
        videosByTag.putAll(sortTagVideos);
        showTag(currentTag, false);
        bucketAdapter.setBuckets(sortTagVideos.keySet());

        // Registered after the first fill and removed in onDestroyView, so callbacks never reach a
        // fragment without views. The load then asked for reports to it.
        VideoLoader.getInstance().addCallback(videoListener);
        VideoLoader.getInstance().loadVideos(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addCallback in onCreateView.
        VideoLoader.getInstance().removeCallback(videoListener);
    }

    private void setupGrid() {
        videoAdapter = new VideoChooseAdapter(getActivity());

        int columns = calculateColumns();
        // Cell width is the screen width minus the 3dp gaps between columns, split evenly: at
        // 1080px with 3 columns and 9px gaps, (1080 - 18) / 3 = 354px.
        int hSpace = DensityUtils.dipToPx(getContext(), 3) * (columns - 1);
        int wid = (DensityUtils.getScreenWidth(getContext()) - hSpace) / columns;
        videoAdapter.setItemSize(wid);

        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 can be locked by firstItemLocked; any other tap passes that item's
                // file path to the video editor.
                if (position == 0 && firstItemLocked) {
                    return;
                } else {
                    VideoItem videoMsg = videoAdapter.getVideoItem(position);
                    ActivityLauncher.openEditVideo(getActivity(), videoMsg.getPath());
                }
            }
        });

        setupBucketPopup();

        // Switches the animator to its second child, then shows allVideos, which is still empty at
        // this point in onCreateView.
        animator.setDisplayedChild(1);
        showAllVideos(true);
    }

    private int calculateColumns() {
        int availableSpace = DensityUtils.getScreenWidth(getContext());
        int requestedHorizontalSpacing = DensityUtils.dipToPx(getContext(), 3);
        int requestedColumnWidth = DensityUtils.dipToPx(getContext(), 108);

        // Fits as many 108dp columns with 3dp gaps as the screen allows, adding one gap to the
        // width because n columns have only n-1 gaps: at 1080px and density 3, (1080 + 9) / (324 +
        // 9) = 3.
        int numColumns = (availableSpace + requestedHorizontalSpacing)
            / (requestedColumnWidth + requestedHorizontalSpacing);
        return numColumns;
    }

    private void setupBucketPopup() {
        ListView list = (ListView) LayoutInflater.from(getActivity())
            .inflate(R.layout.include_popup_list, null);
        bucketAdapter = new BucketAdapter(getActivity());
        list.setAdapter(bucketAdapter);
        spinnerText.setText(R.string.all);
        // The popup is full width and 240dp tall; the transparent background works with
        // setOutsideTouchable so a touch outside the popup dismisses it.
        bucketPopup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getActivity(), 240));

        bucketPopup.setOutsideTouchable(true);
        bucketPopup.setFocusable(true);
        bucketPopup.setBackgroundDrawable(new ColorDrawable(0));
        spinnerText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on ACTION_DOWN while the popup is showing leaves the gesture
                // unconsumed, so this listener gets no ACTION_UP and the popup is not reopened.
                // Otherwise the down is consumed and the up opens the popup below the text.
                boolean handle = true;
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        handle = bucketPopup.isShowing() ? false : true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!bucketPopup.isShowing()) {
                            bucketPopup.showAsDropDown(spinnerText);
                        }
                        break;
                }
                return handle;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the synthetic all-videos row and the other rows map to buckets shifted
                // by one. The label falls back to the top directory when the tag has no alias.
                if (position == 0) {
                    showAllVideos(true);
                    spinnerText.setText(R.string.all);
                } else {
                    VideoLoader.VideoTag bucket = bucketAdapter.getBucket(position);
                    String s = StringUtils.isEmpty(bucket.alias) ? bucket.topDir : bucket.alias;
                    spinnerText.setText(s);
                    showTag(bucket, true);
                }
                bucketPopup.dismiss();
            }
        });
    }

    /**
     * The scroll is posted, so it runs on the grid's queue after the data swap below.
     */
    public void showAllVideos(boolean scrollTop) {
        if (scrollTop) {
            scrollToTop();
        }
        videoAdapter.setData(allVideos, true);
        currentTag = ALL_TAG;
    }

    /**
     * A null tag changes nothing; ALL_TAG selects allVideos, and any other tag selects its list
     * from videosByTag.
     */
    public void showTag(VideoLoader.VideoTag videoTag, boolean scrollTop) {
        if (scrollTop) {
            scrollToTop();
        }
        if (videoTag != null) {
            currentTag = videoTag;
            if (ALL_TAG.equals(currentTag)) {
                videoAdapter.setData(allVideos, true);
            } else {
                videoAdapter.setData(videosByTag.get(currentTag), true);
            }
        }
    }

    private void scrollToTop() {
        // Posted so the selection is applied after the adapter change made in the same call has
        // been handled.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        });
    }

    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);
        // Binds the title bar background and the back button's icon and background to theme
        // attributes.
        builder.setBackgroundAttr(R.id.title_bar, R.attr.backgroundTitleBar)
            .setDrawableAttr(R.id.btn_back, R.attr.drawableTitleBack, 1)
            .setBackgroundAttr(R.id.btn_back, R.attr.backgroundTitleBarButton);
    }

    /**
     * Feeds the folder popup: row 0 is all videos, followed by one row per tag. Each row shows its
     * first video as cover, an item count and a check mark on currentTag.
     */
    private class BucketAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<VideoLoader.VideoTag> buckets = new ArrayList<>();

        private int thumbSize;

        @Override
        public Object getItem(int position) {
            return getBucket(position);
        }

        private BucketAdapter(Context context) {
            mContext = context;
            thumbSize = DensityUtils.dipToPx(context, 36);
        }

        @Override
        public int getCount() {
            // Adds one row for all videos, but shows no rows at all when there are no tags; for
            // example, three tags give four rows.
            return StringUtils.isEmptyCollection(buckets) ? 0 : StringUtils.sizeOf(buckets) + 1;
        }

        public VideoLoader.VideoTag getBucket(int position) {
            // Position 0 maps to null, so callers handle the all row themselves.
            return position == 0 ? null : buckets.get(position - 1);
        }

        public void setBuckets(Collection<VideoLoader.VideoTag> path) {
            buckets.clear();
            buckets.addAll(path);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BucketItemHolder holder;
            // Row views are recycled, with the holder kept in the view tag so findViewById is not
            // repeated.
            if (convertView == null) {
                holder = new BucketItemHolder();
                convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_pic_bucket, parent, false);
                holder.icon = (PaintView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (BucketItemHolder) convertView.getTag();
            }

            VideoItem videoMsg;
            // The cover comes from the first item of the row's list, and the title strings take
            // the name and the item count.
            if (position == 0) {
                videoMsg = allVideos.get(0);
                holder.title.setText(mContext.getString(R.string.bucket_name_all, StringUtils.sizeOf(allVideos)));
                if (VideoChooserFragment.ALL_TAG.equals(currentTag)) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                }
            } else {
                VideoLoader.VideoTag bucket = getBucket(position);
                List<VideoItem> videoMsgs = videosByTag.get(bucket);
                videoMsg = videoMsgs.get(0);
                String name = StringUtils.isEmpty(bucket.alias) ? bucket.topDir : bucket.alias;
                holder.title.setText(mContext.getString(R.string.bucket_name, name, StringUtils.sizeOf(videoMsgs)));
                if (bucket.equals(currentTag)) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                }
            }
            Uri uri;
            // Videos with a thumbnail id load through their MediaStore content URI by database id;
            // the others load from their file path.
            if (videoMsg.getThumbnailId() > 0) {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoMsg.getDbId());
            } else {
                uri = UriUtils.fileUri(new File(videoMsg.getPath()));
            }
            // Decodes at 36dp square, with a loading placeholder and an error image.
            holder.icon.applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceHolderResId(R.drawable.file_loading_video)
                .setErrorResId(R.drawable.icon_load_error)
                .setResizeOptions(thumbSize, thumbSize)
                .setUri(uri).loadImage();
            return convertView;
        }

        class BucketItemHolder {

            PaintView icon;
            TextView title;
            ImageView checkMark;
        }
    }

}
