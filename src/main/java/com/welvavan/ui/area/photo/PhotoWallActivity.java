package com.welvavan.ui.area.photo;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.photo.PhotoWallInfo;
import com.welvavan.module.area.photo.PhotoWallService;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;

/**
 * The photo wall: its folders two to a row (cover, name, photo count), 20 a page; a folder opens
 * its photos.
 */
public class PhotoWallActivity extends HTBaseLoadingActivity {
    private static final int PAGE_SIZE = 20;

    private final ArrayList<PhotoWallInfo.PhotoWallItemInfo> folders = new ArrayList<>();
    private BaseAdapter adapter;
    private int start;
    private boolean more = true;
    private boolean loading;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 530)
        public void onPhotoWall(PhotoWallInfo info) {
            loading = false;
            if (info == null || !info.isSucc()) {
                if (folders.isEmpty()) {
                    showError();
                }
                return;
            }
            if (start == 0) {
                folders.clear();
            }
            folders.addAll(info.folderlist);
            start = info.start;
            more = info.more > 0;
            adapter.notifyDataSetChanged();
            showContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_image_list_page);
        setTitleText("图片墙");
        GridView grid = (GridView) findViewById(R.id.gv_recommend_image);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size();
            }

            @Override
            public Object getItem(int position) {
                return folders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return folders.get(position).folderId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    // One cell of the theme row layout: picture, title and count.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_row, parent, false)
                            .findViewById(R.id.theme_cell0);
                    ((ViewGroup) view.getParent()).removeView(view);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                PhotoWallInfo.PhotoWallItemInfo folder = folders.get(position);
                ((PaintView) view.findViewById(R.id.iv_theme_image)).setUri(Uri.parse(folder.logo)).loadImage();
                ((TextView) view.findViewById(R.id.tv_theme_title)).setText(folder.name);
                ((TextView) view.findViewById(R.id.tv_theme_state)).setText(folder.count + "张");
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityLauncher.openPhotoFolder(PhotoWallActivity.this, folders, position);
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (more && !loading && total > 0 && first + visible >= total) {
                    load();
                }
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        load();
    }

    private void load() {
        loading = true;
        PhotoWallService.getInstance().requestPhotoWall(start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        start = 0;
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
