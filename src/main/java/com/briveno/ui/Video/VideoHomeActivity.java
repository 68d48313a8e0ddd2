/*
 * Shows the video home list in a pull-to-refresh list and offers a search button in the header.
 * onCreate binds an adapter over the shared arrayList, registers this activity as the response
 * listener of its single VideoHomeRequest, then calls manualRefresh to ask for the first load.
 * reload and loadmore both drive that same request: reload rewinds it to start "0" with count 20,
 * while loadmore executes it with whatever paging values it already holds. A RESULT_OK from an
 * activity started from here asks for another refresh.
 */
package com.briveno.ui.Video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.briveno.R;
import com.briveno.api.http.request.video.VideoHomeRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.video.VideoHomeAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

public class VideoHomeActivity extends HTBaseTableActivity {
    private VideoHomeRequest videoHomeRequest = new VideoHomeRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);
        // Header setup looks up views in the inflated layout, so it has to run after
        // setContentView.
        initBar();
        titleView.setText("快播影视导航");
        listView = (PullToRefreshListView) findViewById(R.id.listViewData);
        super.bindPullListViewControl(R.id.listViewData, new VideoHomeAdapter(this, arrayList));
        // The listener is registered before the first refresh is requested, so that response
        // reaches this activity.
        videoHomeRequest.setOnResponseListener(this);
        listView.manualRefresh();
    }

    private void initBar() {
        ImageButton imgBtn = (ImageButton) findViewById(R.id.sys_header_right_img);
        imgBtn.setImageResource(R.drawable.ic_header_search);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startVideoSearch(VideoHomeActivity.this);
            }
        });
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
        videoHomeRequest.setStart("0");
        videoHomeRequest.setCount(20);
        videoHomeRequest.execute();
    }

    @Override
    public void loadmore() {
        videoHomeRequest.execute();
    }
}
