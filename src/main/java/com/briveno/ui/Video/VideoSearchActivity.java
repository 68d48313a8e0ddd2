/*
 * Searches videos by keyword and shows the results in a plain ListView. A click on the search
 * button trims the typed text and, if anything is left, sets the keyword on one reusable
 * VideoSearchRequest with start "0" and count 99. It then executes the request and shows a
 * progress dialog. Both response callbacks dismiss that dialog. A success with status 1 replaces
 * the whole result list, while any other status or a failure shows an error toast.
 */
package com.briveno.ui.Video;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briveno.R;
import com.briveno.api.data.TableList;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.video.VideoSearchRequest;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.briveno.ui.itemadapter.video.VideoListAdapter;
import com.briveno.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchActivity extends HTBaseActivity implements View.OnClickListener {
    /**
     * This backing list is shared with the adapter, so it is changed in place and the adapter is
     * notified rather than the list being replaced.
     */
    private List<Object> arrayList = new ArrayList<Object>();
    private ListView listView;
    private EditText search_key;
    private Button bt_search;
    private VideoListAdapter videoListAdapter = null;
    private VideoSearchRequest videoSearchRequest = new VideoSearchRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        titleView.setText("影视搜索");
        search_key = (EditText) findViewById(R.id.search_key);
        bt_search = (Button) findViewById(R.id.btn_search);
        bt_search.setOnClickListener(this);
        videoSearchRequest.setOnResponseListener(this);
        listView = (ListView) findViewById(R.id.listViewData);
        listView.setDividerHeight(0);
        videoListAdapter = new VideoListAdapter(this, arrayList);
        listView.setAdapter(videoListAdapter);
    }

    @Override
    public void onFailure(BaseResponse response) {
        progressDialog.dismiss();
        UIHelper.ToastErrorMessage(this, "搜索出错");
    }

    @Override
    public void onSuccess(BaseResponse response) {
        progressDialog.dismiss();
        if (response.getStatus() == 1) {
            TableList tableList = (TableList) response.getData();
            arrayList.clear();
            // addAll compiles here because the response data is cast to TableList, which must
            // therefore be a collection of result items.
            arrayList.addAll(tableList);
            videoListAdapter.notifyDataSetChanged();
            // An empty result still clears the earlier results before the toast appears.
            if (tableList.size() == 0) {
                UIHelper.ToastErrorMessage(this, "没有搜到相关影片");
            }
        } else {
            UIHelper.ToastErrorMessage(this, "搜索出错");
        }
    }

    private void search(String keyword) {
        videoSearchRequest.setKeyword(keyword);
        videoSearchRequest.setStart("0");
        videoSearchRequest.setCount(99);
        videoSearchRequest.execute();
        progressDialog.setMsgText("正在努力...");
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        String key = search_key.getText().toString().trim();
        // Input made only of spaces trims to empty and is rejected; for example, "  " gives length
        // 0.
        if (key.length() > 0) {
            search(key);
        } else {
            UIHelper.ToastMessage(VideoSearchActivity.this, "请输入搜索条件");
        }
    }
}
