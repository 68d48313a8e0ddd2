package com.welvavan.ui.itemadapter.category;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.Daren;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum's experts by rank: place, avatar, nick and this week's contribution; a row opens the
 * user's profile.
 */
public class DarenItemAdapter extends BaseAdapter implements GameItemListener {
    private final Activity activity;
    private final List<Daren> darens = new ArrayList<>();

    public DarenItemAdapter(Activity activity, List<Daren> list) {
        this.activity = activity;
        if (list != null) {
            darens.addAll(list);
        }
    }

    /** clear: a first page replaces the list; otherwise it is appended. */
    public void updateData(List<Daren> list, boolean clear) {
        List<Daren> copy = list == null ? null : new ArrayList<>(list);
        if (clear) {
            darens.clear();
        }
        if (copy != null) {
            darens.addAll(copy);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return darens.size();
    }

    @Override
    public Object getItem(int position) {
        return darens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_daren_row, parent, false);
        Daren daren = darens.get(position);
        final UserBaseInfo user = daren.getDaren();
        ((TextView) view.findViewById(R.id.tv_daren_rank)).setText(String.valueOf(daren.getSeq()));
        ((TextView) view.findViewById(R.id.tv_daren_nick)).setText(user == null ? "" : user.getNick());
        ((TextView) view.findViewById(R.id.tv_daren_score)).setText("本周贡献 " + daren.getWeektotal());
        PaintView avatar = (PaintView) view.findViewById(R.id.iv_daren_avatar);
        if (user != null && StringUtils.isNotEmpty(user.getAvatar())) {
            avatar.setUri(Uri.parse(user.getAvatar())).loadImage();
        }
        view.setOnClickListener(user == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openProfileDetailById(activity, user.getUserID());
            }
        });
        return view;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(R.id.tv_daren_rank, R.attr.textColorSecondaryNew)
                .textColor(R.id.tv_daren_nick, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_daren_score, R.attr.textColorSecondaryNew);
    }
}
