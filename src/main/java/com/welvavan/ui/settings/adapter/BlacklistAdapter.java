/*
 * Shows a list of blacklisted users, each row with an avatar, a nickname and a remove button. Rows
 * come from the blacklist list, which setData fills and getView reads through bindHolder, reusing
 * recycled rows through a ViewHolder kept in the view tag. Clicks on a row or its remove button
 * go, with the user and row position, to the listener given to setListener; without a listener,
 * clicks do nothing.
 */
package com.welvavan.ui.settings.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.settings.BlackUserInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.res.R;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Optional callback that may stay null; each click checks it before calling.
     */
    private OnBlacklistListener listener;

    /**
     * Backing list for every row; only setData changes it, and it starts empty, so nothing shows
     * until data arrives.
     */
    private List<BlackUserInfo> blacklist;
    /**
     * Avatar radius: 22 dp converted to pixels once here against this context.
     */
    private float avatarSize;

    public BlacklistAdapter(Context context) {
        blacklist = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        avatarSize = DensityUtils.dipToPx(mContext, 22);
    }

    @Override
    public int getCount() {
        return blacklist.size();
    }

    @Override
    public Object getItem(int position) {
        return blacklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes when setData clears or appends rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, the layout is inflated and its child views are looked up once and
        // cached in the tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_blacklist, parent, false);
            holder.layoutItem = (ConstraintLayout) convertView.findViewById(R.id.layout_item);
            holder.avatar = (PaintView) convertView.findViewById(R.id.avatar);
            holder.nick = (EmojiTextView) convertView.findViewById(R.id.nick);
            holder.removeButton = (TextView) convertView.findViewById(R.id.tv_remove_from_blacklist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so every field and listener is overwritten
        // rather than kept from the row's previous user.
        this.bindHolder(holder, position);
        return convertView;
    }

    private void bindHolder(ViewHolder holder, int position) {
        final BlackUserInfo info = blacklist.get(position);
        // Uses avatarSize as the radius; the error image follows day or night mode at bind time,
        // so rows bound after a theme switch get the matching variant.
        holder.avatar.setUriWithFormat(UriUtils.parseUrl(info.avatar), Config.NetFormat.FORMAT_160)
                .setRadius(avatarSize)
                .setPlaceHolderResId(R.drawable.ic_avatar_place_holder)
                .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_avatar_err_holder : R.drawable.ic_avatar_err_holder_night)
                .tagIgnored(mContext)
                .loadImage();
        holder.nick.setText(FormatUtils.truncate(info.nick, 8));

        // Captures this bind's user and position; setting a new listener replaces the one left
        // from the row's previous user.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemove(info, position);
                }
            }
        });

        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(info, position);
                }
            }
        });
    }

    /**
     * With clear true, the new data replaces the old; with false, it is appended after the current
     * rows. A null clear fails on unboxing, and the list redraws only after the add.
     */
    public void setData(List<BlackUserInfo> data, Boolean clear) {
        if (clear) {
            blacklist.clear();
        }

        blacklist.addAll(data);
        notifyDataSetChanged();
    }

    public void setListener(OnBlacklistListener mListener) {
        listener = mListener;
    }

    public interface OnBlacklistListener {
        void onRemove(BlackUserInfo user, int position);

        void onItemClick(BlackUserInfo user, int position);
    }

    private static class ViewHolder {
        ConstraintLayout layoutItem;
        PaintView avatar;
        EmojiTextView nick;
        TextView removeButton;
    }

}
