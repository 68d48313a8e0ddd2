package com.welvavan.ui.itemadapter.profile;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Users found by a search: avatar, nick (or remark) and a follow button; a row opens the profile.
 * Follow results (635/671/636/637) reach the adapter through markFollowed/markUnfollowed.
 */
public class UserSearchAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<UserBaseInfo> users = new ArrayList<>();
    private final Set<Long> followed = new HashSet<>();

    public UserSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /** clear: a first page replaces the list; otherwise the users are appended. */
    public void setData(List<UserBaseInfo> data, boolean clear) {
        if (clear) {
            users.clear();
            followed.clear();
        }
        if (data != null) {
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void markFollowed(long userId) {
        if (followed.add(userId)) {
            notifyDataSetChanged();
        }
    }

    public void markUnfollowed(long userId) {
        if (followed.remove(userId)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getUserID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_user_search_row, parent, false);
        final UserBaseInfo user = users.get(position);
        PaintView avatar = (PaintView) view.findViewById(R.id.iv_user_search_avatar);
        if (StringUtils.isNotEmpty(user.avatar)) {
            avatar.setUri(Uri.parse(user.avatar)).loadImage();
        } else {
            avatar.setUri(Uri.EMPTY).loadImage();
        }
        ((TextView) view.findViewById(R.id.tv_user_search_nick)).setText(
                StringUtils.isNotEmpty(user.userRemark) ? user.userRemark : user.nick);
        final boolean isFollowed = followed.contains(user.userID);
        TextView follow = (TextView) view.findViewById(R.id.tv_user_search_follow);
        follow.setText(isFollowed ? "已关注" : "关注");
        follow.setSelected(isFollowed);
        follow.setVisibility(user.userID == UserManager.getInstance().getUserid() ? View.GONE : View.VISIBLE);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.openLoginGate(activity);
                } else if (isFollowed) {
                    ProfileApi.getInstance().cancelFollowUser(user.userID);
                } else {
                    ProfileApi.getInstance().followUser(user.userID);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openProfileDetailById(activity, user.userID);
            }
        });
        return view;
    }
}
