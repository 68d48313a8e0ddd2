/*
 * Shows a list of friends or followers as profile rows, each built from a FriendshipInfo's user.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the view's tag,
 * and then rebinds the name, avatar, level icon, age and gender, and honor badge on every call.
 * Each enabled row carries its UserBaseInfo as the container's tag, and onClick reads that tag
 * back. onClick then picks its action from the Activity type of the construction Context. setData
 * fills the backing list and triggers a redraw.
 */
package com.welvavan.ui.itemadapter.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.profile.FriendshipInfo;
import com.welvavan.ui.profile.FollowerListActivity;
import com.welvavan.ui.profile.FriendListActivity;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendItemAdapter extends BaseAdapter implements OnClickListener, GameItemListener {

    /**
     * Built once from the constructor's Context and reused for every row inflation.
     */
    private LayoutInflater mInflater = null;

    //适配器数据，好友列表或关注列表
    private List<FriendshipInfo> friendList = new ArrayList<>();

    /**
     * Besides supplying resources, onClick uses its concrete Activity type to decide what a row
     * click does.
     */
    private Context mContext;

    /**
     * Null when built with the one-argument constructor; in that case clicks inside
     * FriendListActivity do nothing.
     */
    private OnFriendActionListener listener;

    /**
     * Avatar corner radius in pixels, converted from 23dp once at construction; at density 2.0
     * this is 46 px.
     */
    private int avatarRadius;

    public FriendItemAdapter(Context context) {
        this(context, null);
    }

    public FriendItemAdapter(Context context, OnFriendActionListener listener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.listener = listener;
        avatarRadius = DensityUtils.dipToPx(context, 23);
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int i) {
        return friendList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports ID 0, so row IDs cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_profile, null);
            holder = new ViewHolder();
            holder.itemContainer = view.findViewById(R.id.item_container);
            holder.nickText = (EmojiTextView) view.findViewById(R.id.nick);
            holder.avatar = (PaintView) view.findViewById(R.id.avatar);
            holder.huluIcon = (ImageView) view.findViewById(R.id.img_hulu);
            holder.roleIcon = view.findViewById(R.id.iv_role);

            holder.moderatorFlag = view.findViewById(R.id.moderator_flag);
            holder.floorView = view.findViewById(R.id.floor);
            holder.publishTimeView = view.findViewById(R.id.publish_time);
            holder.ageText = (TextView) view.findViewById(R.id.user_age);
            holder.sexAgeLayout = view.findViewById(R.id.rl_sex_age);
            holder.genderIcon = (ImageView) view.findViewById(R.id.userlist_gender_mark);
            holder.honorFlag = view.findViewById(R.id.honor_flag);
            holder.honorText = (TextView) view.findViewById(R.id.tv_honor);
            // Storing the holder on the view lets recycled rows skip the findViewById lookups in
            // the else branch.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Throws if i is outside 0..getCount()-1, because getItem indexes the list directly.
        FriendshipInfo friendshipInfo = (FriendshipInfo) getItem(i);
        UserBaseInfo user = friendshipInfo.user;
        // When user is null the row is cleared and disabled, so a recycled row shows no old user.
        if (user != null) {
            // A non-empty user remark takes priority over the user's own nickname.
            String displayName = FormatUtils.formatNickname(StringUtils.isNotEmpty(user.userRemark) ? user.userRemark : user.getNick());
            holder.nickText.setText(displayName);
            holder.nickText.setTextColor(UserDisplayHelper.getNickColor(view.getContext(), user));
            ActivityLauncher.loadImageRounded(holder.avatar, user.getAvatar(), avatarRadius);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.huluIcon.setBackgroundResource(UserDisplayHelper.getLevelIconRes(user.getLevel()));

            bindAgeAndGender(holder, user);
            bindHonor(holder, user);

            // These views belong to the shared row layout but have no use in a friend list, so
            // they are hidden on every bind.
            holder.roleIcon.setVisibility(View.GONE);
            holder.moderatorFlag.setVisibility(View.GONE);
            holder.floorView.setVisibility(View.GONE);
            holder.publishTimeView.setVisibility(View.GONE);

            // The user is stored on the container so onClick can recover which row was tapped; the
            // adapter itself serves as the listener for every row.
            holder.itemContainer.setTag(user);
            holder.itemContainer.setOnClickListener(this);
            holder.itemContainer.setEnabled(true);
        } else {
            holder.nickText.setText("");
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.itemContainer.setTag(null);
            holder.itemContainer.setEnabled(false);
        }

        return view;
    }

    private void bindAgeAndGender(ViewHolder holder, UserBaseInfo user) {
        // Gender value 1 gets the female background and icon; every other value, including 0, gets
        // the male styling.
        holder.ageText.setText(Integer.toString(user.getAge()));
        if (user.getGender() == 1) {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
            holder.genderIcon.setImageResource(R.drawable.user_female);
        } else {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
            holder.genderIcon.setImageResource(R.drawable.user_male);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindHonor(ViewHolder holder, UserBaseInfo user) {
        // An identity color of 0 means no honor badge. mutate() gives this row's background its
        // own drawable state, so recoloring it does not tint other rows that share the same
        // drawable. The background must be a GradientDrawable, or the cast throws.
        if (user.getIdentityColor() != 0) {
            GradientDrawable bgShape = (GradientDrawable) holder.honorFlag.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
            holder.honorText.setText(user.getIdentityTitle());
            holder.honorFlag.setVisibility(View.VISIBLE);
        } else {
            holder.honorFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Maps row view IDs to theme attributes so the skin system can restyle recycled rows when
        // the theme changes.
        setter.backgroundDrawable(R.id.item_container, R.attr.listSelector)
                .backgroundColor(R.id.split_item, R.attr.splitColorTertiary)
                .textColor(R.id.nick, R.attr.textColorPrimaryNew)
                .backgroundColor(R.id.avatar, R.attr.valBrightness);
    }

    /**
     * When clear is true, the data replaces the current rows; when false, it is appended to them.
     * For example, with 10 rows, passing 5 items with clear=false gives 15 rows, and with
     * clear=true gives 5. data must be non-null, because addAll would throw.
     */
    public void setData(List<FriendshipInfo> data, boolean clear) {
        if (this.friendList == null) {
            this.friendList = data;
        } else {
            if (clear) {
                this.friendList.clear();
            }
            this.friendList.addAll(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the row container registers this listener, so other IDs are ignored.
        int id = v.getId();
        if (id == R.id.item_container) {
            UserBaseInfo info = (UserBaseInfo) v.getTag();
            // In FriendListActivity the click is handed to the listener unless the listener is
            // missing or isIntercepted() returns true. In FollowerListActivity the user's profile
            // opens by userID. In any other context nothing happens.
            if (mContext instanceof FriendListActivity) {
                if (listener == null || listener.isIntercepted()) {
                    return;
                }

                listener.onFriendClick(info);
            } else if (mContext instanceof FollowerListActivity) {

                ActivityLauncher.openProfileDetailById(mContext, info.userID);
            }
        }
    }

    /**
     * Callback for the FriendListActivity host; isIntercepted() is checked before each
     * onFriendClick.
     */
    public interface OnFriendActionListener {
        //是否中断回调
        boolean isIntercepted();

        //好友点击
        void onFriendClick(UserBaseInfo user);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        View itemContainer;

        EmojiTextView nickText;
        PaintView avatar;
        ImageView huluIcon; //用户的冒泡级别
        View roleIcon;

        View moderatorFlag;
        View floorView;
        View publishTimeView;
        TextView ageText;
        View sexAgeLayout;
        ImageView genderIcon;
        View honorFlag;
        TextView honorText;
    }
}
