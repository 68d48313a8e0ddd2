package com.welvavan.ui.itemadapter.category;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.category.CategoryVoteRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.res.R;
import com.welvavan.ui.bbs.CategoryVoteActivity;
import com.welvavan.utils.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Forums proposed for opening: icon, name, description and a vote button (login needed). The list
 * is the screen's own, filled page by page.
 */
public class CategoryVoteItemAdapter extends BaseAdapter implements LoadingCallback {
    private final CategoryVoteActivity activity;
    private final List<Object> items;
    private final Set<Long> voted = new HashSet<>();
    private long votingId;

    public CategoryVoteItemAdapter(CategoryVoteActivity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_category_vote_row, parent, false);
        final TopicCategory category = (TopicCategory) items.get(position);
        PaintView icon = (PaintView) view.findViewById(R.id.iv_vote_icon);
        if (StringUtils.isNotEmpty(category.getIcon())) {
            icon.setUri(Uri.parse(category.getIcon())).loadImage();
        }
        ((TextView) view.findViewById(R.id.tv_vote_title)).setText(category.getTitle());
        ((TextView) view.findViewById(R.id.tv_vote_desc)).setText(category.getDescription());
        TextView vote = (TextView) view.findViewById(R.id.tv_vote_button);
        boolean done = voted.contains(category.getCategoryID());
        vote.setText(done ? "已投票" : "投票");
        vote.setEnabled(!done);
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(category.getCategoryID());
            }
        });
        return view;
    }

    private void vote(long categoryId) {
        if (!UserManager.getInstance().isLogin()) {
            ActivityLauncher.openLoginGate(activity);
            return;
        }
        votingId = categoryId;
        CategoryVoteRequest request = new CategoryVoteRequest();
        request.setCategoryId(categoryId);
        request.setRequestType(1);
        request.setCallback(this);
        request.execute();
    }

    @Override
    public void onStart(ResponseData response) {
        activity.showVoteProgress(true);
    }

    @Override
    public void onError(ResponseData response) {
        activity.showVoteProgress(false);
        ToastUtil.showShortToast("网络错误，请重试");
    }

    @Override
    public void onSuccess(ResponseData response) {
        activity.showVoteProgress(false);
        if (response.getStatus() == 1) {
            voted.add(votingId);
            ToastUtil.showShortToast("投票成功");
            notifyDataSetChanged();
        } else {
            ToastUtil.showShortToast(StringUtils.isNotEmpty(response.getMsg()) ? response.getMsg() : "投票失败");
        }
    }
}
