/*
 * Lists the videos of one category passed in the launching intent and lets the user re-sort them
 * through a VideoListTop radio strip. onCreate reads the category, seeds the request's cat_id from
 * it, binds the adapter and asks for a first refresh. The single VideoListRequest keeps the
 * category and sort between calls, so onChange and reFresh only update one field on it and then
 * ask the list to refresh again. reload rewinds to start "0" with count 21, and loadmore reuses
 * the request's current paging values.
 */
package com.briveno.ui.Video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.video.VideoCategory;
import com.briveno.api.http.request.video.VideoListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.video.VideoListAdapter;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;

public class VideoListActivity extends HTBaseTableActivity implements VideoListTop.OnCatSelectChanged {
    private VideoListRequest videoListRequest = new VideoListRequest();
    private VideoCategory videoCategory;
    private VideoListTop videoListTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // The "videoCategory" extra is required: if it is missing, videoCategory is null and the
        // next line throws a NullPointerException.
        videoCategory = (VideoCategory) getIntent().getSerializableExtra("videoCategory");
        Log.i("VideoListActivity", Long.toString(videoCategory.getCateID()));
        titleView.setText(videoCategory.getName());
        videoListTop = new VideoListTop(findViewById(R.id.video_list_top));
        videoListTop.setOnCatSelectChanged(this);
        listView = (PullToRefreshListView) findViewById(R.id.listViewData);
        super.bindPullListViewControl(R.id.listViewData, new VideoListAdapter(this, arrayList));
        videoListRequest.setCat_id(videoCategory.getCateID());
        videoListRequest.setOnResponseListener(this);
        listView.manualRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            listView.manualRefresh();
        }
    }

    @Override
    public void OnItemClick(AdapterView<?> parent, final View view, int position, long id) {

    }

    @Override
    public void reload() {
        videoListRequest.setStart("0");
        videoListRequest.setCount(21);
        videoListRequest.execute();
    }

    @Override
    public void loadmore() {
        videoListRequest.execute();
    }

    public void reFresh(long catID, HashMap<String, Long> propMap, int sort) {
        videoListRequest.setCat_id(catID);
        listView.manualRefresh();
    }


    @Override
    public void onChange(VideoListTop.CatSelData data) {
        // Only the sort value is copied here; the category set earlier stays on the request.
        videoListRequest.setSort(data.getSort());
        listView.manualRefresh();
    }
}
