package com.welvavan.ui.itemadapter.category;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.module.topic.TopicRequestManager;

import java.util.ArrayList;

/**
 * The categories of a forum to subscribe to (CategorySubscribeActivity): rows as in the move
 * class list, whose button follows or unfollows the category. The request reports event 640.
 */
public class SubscribeClassItemAdapter extends MoveClassItemAdapter {

    private final Activity activity;

    public SubscribeClassItemAdapter(Activity activity, ArrayList<Object> list) {
        super(activity, list, false);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final TopicCategory data = (TopicCategory) getItem(position);
        Button button = (Button) v.findViewById(com.welvavan.res.R.id.btn_info);
        button.setText(data.isSubscribe == 1 ? "取消" : "关注");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    ActivityLauncher.openLoginGate(activity);
                    return;
                }
                boolean subscribe = data.isSubscribe != 1;
                data.isSubscribe = subscribe ? 1 : 0;
                notifyDataSetChanged();
                TopicRequestManager.getInstance().subscribeZone((int) data.categoryID, subscribe);
            }
        });
        return v;
    }
}
