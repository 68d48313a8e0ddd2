package com.welvavan.ui.game.subarea;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;

/**
 * The recommended pictures of a subarea module, two columns, 20 a page; a picture opens the
 * pictures' detail pager at its place.
 */
public class RecommendImageListActivity extends HTBaseLoadingActivity {
    private static final int PAGE_SIZE = 20;

    private final String requestTag = String.valueOf(System.currentTimeMillis());
    private final ArrayList<RecommendImageInfo.RecommendImageItem> images = new ArrayList<>();
    private long moduleId;
    private String subareaName;
    private String gameId;
    private String start = "0";
    private boolean more;
    private boolean loading;
    private int total;
    private BaseAdapter adapter;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 670)
        public void onImages(String tag, boolean succ, RecommendImageInfo info, String requestStart) {
            if (!requestTag.equals(tag)) {
                return;
            }
            loading = false;
            if (!succ || info == null) {
                if (images.isEmpty()) {
                    showError();
                }
                return;
            }
            if ("0".equals(requestStart)) {
                images.clear();
            }
            if (info.images != null) {
                images.addAll(info.images);
            }
            start = info.start;
            more = info.more > 0;
            total = info.total;
            adapter.notifyDataSetChanged();
            if (images.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleId = getIntent().getLongExtra("EXTRA_MODULE_ID", 0);
        subareaName = getIntent().getStringExtra("EXTRA_SUBAREA_NAME");
        gameId = getIntent().getStringExtra("EXTRA_GAME_ID");
        setContentView(R.layout.activity_recommend_image_list_page);
        setTitleText(getIntent().getStringExtra("EXTRA_BACK_TITLE"));
        final int itemSize = (DensityUtils.getScreenWidth(this) - DensityUtils.dipToPx(this, 24)) / 2;
        GridView grid = (GridView) findViewById(R.id.gv_recommend_image);
        adapter = new BaseAdapter() {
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
                PaintView view = (PaintView) convertView;
                if (view == null) {
                    view = new PaintView(parent.getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                }
                view.setUri(Uri.parse(images.get(position).url)).loadImage();
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityLauncher.openRecommendImageDetail(RecommendImageListActivity.this, moduleId, images, position,
                        Math.max(total, images.size()), subareaName, gameId);
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int count) {
                if (more && !loading && count > 0 && first + visible >= count) {
                    load(start);
                }
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        load("0");
    }

    private void load(String from) {
        loading = true;
        TopicRequestManager.getInstance().requestRecommendImageList(requestTag, moduleId, from, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        load("0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
