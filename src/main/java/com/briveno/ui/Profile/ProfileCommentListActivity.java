/*
 * Lists the comments made by one user, whose id comes from the userid intent extra, and opens the
 * commented topic when a row is tapped. onCreate sets the title, binds the adapter to the shared
 * arrayList, sets up a ProfileCommentListRequest for that user with this activity as listener, and
 * starts a refresh. reload and loadmore resend that request.
 */
package com.briveno.ui.Profile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.briveno.api.http.request.profile.ProfileCommentListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.profile.ProfileCommentItemAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

public class ProfileCommentListActivity extends HTBaseTableActivity {
    private long userid = 0;
    private ProfileCommentListRequest commentList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_list);
        userid = getIntent().getLongExtra("userid", 0);
        initTitle(userid);
        Log.i("ProfileCommentListActivity", Long.toString(userid));
        listView = ((PullToRefreshListView)findViewById(R.id.listViewData));
        super.bindPullListViewControl(R.id.listViewData, new ProfileCommentItemAdapter(this, super.arrayList, false));
        commentList = new ProfileCommentListRequest();
        commentList.setUser_id(userid);
        commentList.setOnResponseListener(this);
        listView.manualRefresh();
    }
    
    private void initTitle(long userid) {
        // The title reads as the user's own comments only when the id equals the session's id; a
        // missing extra gives 0.
        titleView.setText((userid == Session.sharedSession().getUserid()) ? R.string.my_comments : R.string.his_comments);
    }
    
    @Override
    public void OnItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        CommentItem data = (CommentItem)arrayList.get(position);
        TopicItem topic = data.getTopicItem();
        // The category title is copied onto the topic before the detail screen opens with it.
        topic.setCategoryName(data.getTopicCategory().getTitle());
        UIHelper.startTopicDetail(this, topic);
    }

    @Override
    public void reload() {
        // Reload resets to offset "0" and 20 items, while loadmore keeps the request's current
        // values.
        commentList.setStart("0");
        commentList.setCount(20);
        commentList.execute();
    }

    @Override
    public void loadmore() {
        commentList.execute();
    }
}
