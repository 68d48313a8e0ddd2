/*
 * Shows a list of friendship records as rows with nickname, avatar, age and gender badge, identity
 * badge and a follow control. The adapter owns a mutable list that setData either appends to or
 * replaces, notifying the list view after each change. getView reuses row views through a cached
 * holder and stores each row's user in the container tag. The adapter is also the container's
 * click listener, so onClick reads that tag back to open the user's profile. Rows whose record has
 * no user are shown blank and disabled.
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

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.widget.roundedImageView.RoundedImageView;
import com.welvavan.module.profile.FriendshipInfo;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.widget.profile.AttentionTextView;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

public class FollowFriendAdapter extends BaseAdapter implements OnClickListener, GameItemListener{
    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * Starts empty and is changed only by setData; getCount and getItem read it directly.
     */
    private List<FriendshipInfo> friendshipList = new ArrayList<FriendshipInfo>();

    public FollowFriendAdapter(Context mContext){
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return friendshipList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendshipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendHolder holder = null;
        // A row's child views are looked up once at inflation and cached in a FriendHolder kept in
        // the view's tag.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.listitem_attention_fans, null);
            holder = new FriendHolder();
            holder.itemContainer = convertView.findViewById(R.id.item_container);
            holder.nickView = (EmojiTextView)convertView.findViewById(R.id.nick);
            holder.avatarView = (RoundedImageView)convertView.findViewById(R.id.avatar);
            holder.moderatorFlagView = convertView.findViewById(R.id.moderator_flag);
            holder.userAgeView = (TextView)convertView.findViewById(R.id.user_age);
            holder.sexAgeContainer = convertView.findViewById(R.id.rl_sex_age);
            holder.genderMarkView = (ImageView)convertView.findViewById(R.id.userlist_gender_mark);
            holder.honorFlagView = convertView.findViewById(R.id.honor_flag);
            holder.honorTitleView = (TextView)convertView.findViewById(R.id.tv_honor);
            holder.attentionView = (AttentionTextView)convertView.findViewById(R.id.tv_attention);

            convertView.setTag(holder);
        }
        else {
            holder = (FriendHolder)convertView.getTag();
        }
        // The user may be null, but the record itself is passed to the follow control further down
        // in either case.
        FriendshipInfo friendshipInfo = (FriendshipInfo)getItem(position);
        UserBaseInfo user = friendshipInfo.user;
        if (user != null) {
            String nick = FormatUtils.formatNickname(user.getNick());
            holder.nickView.setText(nick);
            // The nickname colour depends on both the user's role and gender, resolved against the
            // row view's context.
            holder.nickView.setTextColor(UserDisplayHelper.getNickColor(convertView.getContext(), user.getRole(), user.getGender()));
            holder.avatarView.setDefaultImageResId(R.drawable.place_holder_normal);
            ActivityLauncher.loadAvatar(holder.avatarView, user.getAvatar());
            holder.avatarView.setTag(user);

            bindAgeAndGender(holder, user);
            bindIdentity(holder, user);
            // The moderator flag is hidden for every user row bound here.
            holder.moderatorFlagView.setVisibility(View.GONE);

            // The user stored here is what onClick reads back; storing it per bind keeps the tag
            // in step with recycled rows.
            holder.itemContainer.setTag(user);
            holder.itemContainer.setOnClickListener(this);
            holder.itemContainer.setEnabled(true);
        } else {
            // Without a user the nickname and avatar are reset and the container is disabled with
            // a null tag, so a click on it opens nothing.
            holder.nickView.setText("");
            holder.avatarView.setTag(null);
            holder.avatarView.setImageResource(R.drawable.place_holder_normal);
            holder.itemContainer.setTag(null);
            holder.itemContainer.setEnabled(false);
        }
        // The follow control receives the whole record and its position and is made visible on
        // every row, with or without a user.
        holder.attentionView.bindFriendship(friendshipInfo, position);
        holder.attentionView.setVisibility(View.VISIBLE);
        return convertView;
    }

    private void bindAgeAndGender(FriendHolder holder, UserBaseInfo user) {
        holder.userAgeView.setText(Integer.toString(user.getAge()));
        // Gender 1 picks the female badge; every other value, including unknown ones, picks the
        // male badge.
        if(user.getGender()==1){
            holder.sexAgeContainer.setBackgroundResource(R.drawable.bg_gender_female);
            holder.genderMarkView.setImageResource(R.drawable.user_female);
        }
        else {
            holder.sexAgeContainer.setBackgroundResource(R.drawable.bg_gender_male);
            holder.genderMarkView.setImageResource(R.drawable.user_male);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindIdentity(FriendHolder holder, UserBaseInfo user) {
        if (user.getIdentityColor() != 0) {
            // mutate() gives this row its own copy of the drawable state, so setting the colour
            // does not recolour other rows that loaded the same background resource.
            GradientDrawable bgShape = (GradientDrawable) holder.honorFlagView.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
            holder.honorTitleView.setText(user.getIdentityTitle());
            holder.honorFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.honorFlagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter builder) {
        // Maps row view ids to theme attributes on the skin setter: list selector and split colour
        // backgrounds, tertiary text colour for the nickname and brightness for the avatar.
        builder.backgroundDrawable(R.id.item_container, R.attr.listSelector)
                .backgroundColor(R.id.split_item, R.attr.splitColor)
                .textColor(R.id.nick, android.R.attr.textColorTertiary)
                .brightness(R.id.avatar, R.attr.valBrightness)
                ;
    }

    /**
     * With clear set the list becomes the new records, otherwise the new records are appended for
     * paging; the list view is notified in both branches.
     */
    public void setData(List<FriendshipInfo> list, boolean clear) {
        if(friendshipList==null) {
            friendshipList = list;
            notifyDataSetChanged();
        } else {
            if(clear) {
                friendshipList.clear();
            }
            friendshipList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the item container registers this listener, and its tag holds the user set in
        // getView, or null for a row without a user.
        if(id == R.id.item_container){
            UserBaseInfo user = (UserBaseInfo)view.getTag();
            if (user != null) {
                ActivityLauncher.openProfileDetailById(this.mContext, user.userID);
            }
        }
    }

    class FriendHolder {
        View itemContainer;
        EmojiTextView nickView;
        RoundedImageView avatarView;
        View moderatorFlagView;
        TextView userAgeView;
        View sexAgeContainer;
        ImageView genderMarkView;
        View honorFlagView;
        TextView honorTitleView;
        AttentionTextView attentionView;
    }
}
