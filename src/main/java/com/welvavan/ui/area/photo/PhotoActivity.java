package com.welvavan.ui.area.photo;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.photo.PhotoWallInfo;
import com.welvavan.module.area.photo.PhotoWallService;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one photo-wall folder ("photo_wall_info" holds the folders, "photo_folder_id" the
 * place of the one to show), paged one photo at a time.
 */
public class PhotoActivity extends HTBaseLoadingActivity {
    private static final int MAX_PHOTOS = 100;

    private final List<PhotoInfo> photos = new ArrayList<>();
    private PhotoWallInfo.PhotoWallItemInfo folder;
    private ViewPager pager;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 531)
        public void onPhotos(PhotoInfo info) {
            if (info == null || info.photos == null || info.photos.isEmpty()) {
                showError();
                return;
            }
            photos.clear();
            photos.addAll(info.photos);
            pager.getAdapter().notifyDataSetChanged();
            showPage(0);
            showContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<PhotoWallInfo.PhotoWallItemInfo> folders = getIntent().getParcelableArrayListExtra("photo_wall_info");
        int index = getIntent().getIntExtra("photo_folder_id", 0);
        if (folders == null || index < 0 || index >= folders.size()) {
            finish();
            return;
        }
        folder = folders.get(index);
        setContentView(R.layout.activity_space_style_detail_page);
        pager = (ViewPager) findViewById(R.id.vp_space_style);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PaintView view = new PaintView(container.getContext());
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setUri(Uri.parse(photos.get(position).getUrl())).loadImage();
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        setTitleText(folder.name);
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        load();
    }

    private void load() {
        PhotoWallService.getInstance().requestPhotos(folder.folderId, folder.name, 0, MAX_PHOTOS);
    }

    private void showPage(int position) {
        setTitleText(folder.name + " " + (position + 1) + "/" + photos.size());
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
