package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.topic.ScoreItem;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.post.CreditsListRequest;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseTableActivity;

/**
 * Everyone who gave credits to a topic or a comment ("post_id", "isTopic"), with the amount and
 * the words given, 20 a page.
 */
public class CreditListActivity extends HTBaseTableActivity {
    private final CreditsListRequest request = new CreditsListRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list_page);
        setTitleText("评分列表");
        request.setPostId(getIntent().getLongExtra("post_id", 0));
        request.setTopicType(getIntent().getBooleanExtra("isTopic", true));
        request.setCount(PAGE_SIZE);
        request.setRequestType(0);
        request.setCallback(this);
        bindAdapter(R.id.lv_credit_list, new CreditAdapter());
        showLoading();
        reload();
    }

    @Override
    public void reload() {
        request.setStart("0");
        request.execute();
    }

    @Override
    public void loadMore() {
        // The request keeps the cursor of its last reply.
        request.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ScoreItem) {
            ActivityLauncher.openProfileDetailById(this, ((ScoreItem) item).getUserid());
        }
    }

    private class CreditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ScoreItem item = (ScoreItem) getItem(position);
            String name = StringUtils.isNotEmpty(item.getUserRemark()) ? item.getUserRemark() : item.getUsername();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(name + "  +" + item.getScore());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getScoreTxt());
            return convertView;
        }
    }
}
