package com.welvavan.ui.game.subarea;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;

/**
 * Pages through a subarea module's recommended pictures ("EXTRA_IMAGE_LIST") from "EXTRA_INDEX",
 * with each picture's title and its place among "EXTRA_IMAGE_TOTAL_COUNT".
 */
public class RecommendImageListDetailActivity extends HTBaseActivity {
    private ArrayList<RecommendImageInfo.RecommendImageItem> images;
    private int total;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra("EXTRA_IMAGE_LIST");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        total = Math.max(images.size(), getIntent().getIntExtra("EXTRA_IMAGE_TOTAL_COUNT", 0));
        setContentView(R.layout.activity_recommend_image_detail_page);
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_recommend_image_title);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_recommend_image);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PaintView view = new PaintView(container.getContext());
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setUri(Uri.parse(images.get(position).url)).loadImage();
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
        int index = Math.max(0, Math.min(getIntent().getIntExtra("EXTRA_INDEX", 0), images.size() - 1));
        pager.setCurrentItem(index);
        showPage(index);
    }

    private void showPage(int position) {
        setTitleText((position + 1) + "/" + total);
        String title = images.get(position).title;
        titleView.setText(StringUtils.isEmpty(title) ? "" : title);
    }
}
