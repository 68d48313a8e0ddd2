/*
 * Shows a list of ProfileInfo entries as rows of listitem_profile. getView inflates a row only
 * when none is offered for reuse, then binds the nick and its color, the avatar with a click
 * listener, the level ring, gender and age, and the honor badge, and hides the row's remaining
 * fields. As a GameItemListener, applySkin maps view ids in the row to theme attributes through a
 * ListViewSkinSetter. Items are stored as Object, but getView casts each one to ProfileInfo.
 */
package com.welvavan.ui.itemadapter.profile;

import com.skin.theme.GameItemListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.widget.roundedImageView.RoundedImageView;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfoItemAdapter extends BaseAdapter
        implements GameItemListener {
    /**
     * This is the caller's list itself, not a copy, so the caller's changes to it show up the next
     * time the view refreshes.
     */
    private List<Object> items;
	private LayoutInflater mInflater = null;
	private Context context;
	public ProfileInfoItemAdapter(Context context, ArrayList<Object> list) {
		super();
		this.items = list;
		mInflater = LayoutInflater.from(context);
		this.context= context;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with the parent and false gives the row the parent's layout params without
		// attaching it; ListView attaches the returned view itself.
		if (null == convertView)
			convertView = mInflater.inflate(R.layout.listitem_profile, parent, false);

		// An element that is not a ProfileInfo makes this cast throw ClassCastException.
		ProfileInfo itemView = (ProfileInfo)getItem(position);
		// bind item
        EmojiTextView username = (EmojiTextView) convertView.findViewById(R.id.nick);
		username.setText(StringUtils.formatNick(itemView.getNick()));
        // The color depends on both role and gender, so users with the same role can get different
        // nick colors.
        username.setTextColor(
                UserDisplayHelper.getNickColor(convertView.getContext(), itemView.getRole(), itemView.getGender()));

		FrameLayout layout = (FrameLayout) convertView
				.findViewById(R.id.layout_header);				
		//bind avatar
		RoundedImageView avatar = (RoundedImageView)convertView.findViewById(R.id.avatar);
		avatar.setDefaultImageResId(R.drawable.discover_pic);
        ActivityLauncher.loadAvatar(avatar, itemView.getAvatar());
        // A new listener is set on every bind, which replaces the one left on a reused row, so a
        // tap opens the user shown now.
        convertView.findViewById(R.id.layout_header).setOnClickListener(new AvatarClickListener(context,itemView.getUserID(),ProfileInfo.getUserBaseInfo(itemView)));
		//画葫芦的一圈
		ImageView imgHulu = (ImageView) convertView.findViewById(R.id.img_hulu);
		// The level picks the drawable for the ring drawn around the avatar.
		imgHulu.setBackgroundResource(UserDisplayHelper.getLevelHuluResource(itemView.getLevel()));
	    bindGender(convertView,itemView);
        bindHonor(convertView,itemView);
		// hide useless info
		convertView.findViewById(R.id.iv_role).setVisibility(View.GONE);
		convertView.findViewById(R.id.moderator_flag).setVisibility(View.GONE);
		convertView.findViewById(R.id.floor).setVisibility(View.GONE);
		convertView.findViewById(R.id.publish_time).setVisibility(View.GONE);
	
		return convertView;
	}
	
	/**
	 * 设置性别和年龄
	 */
	private void bindGender(View view,ProfileInfo info){
		TextView age =(TextView) view.findViewById(R.id.user_age);
		// The age is shown as a plain number, so an age of 0 appears as "0".
		age.setText(Integer.toString(info.getAge()));
       View genderView = view.findViewById(R.id.rl_sex_age);
       ImageView sexIcon=(ImageView) view.findViewById(R.id.userlist_gender_mark);
		// Only gender 1 gets the female styling; any other value, including 0, gets the male badge
		// and icon.
		if(info.getGender() == 1){
			genderView.setBackgroundResource(R.drawable.bg_gender_female);
			sexIcon.setImageResource(R.drawable.user_female);
		}else{
			genderView.setBackgroundResource(R.drawable.bg_gender_male);
			sexIcon.setImageResource(R.drawable.user_male);
		}
	}
	
	/**
	 * 设置荣誉
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void bindHonor(View view,ProfileInfo info){
		View honorFlag = view.findViewById(R.id.honor_flag);
		// An identity color of 0 means the user has no honor, so the badge is hidden.
		if(info.getIdentityColor() == 0){
			honorFlag.setVisibility(View.GONE);
		}else{
			// The honor_flag background must be a GradientDrawable or this cast throws.
			GradientDrawable bgdDrawable =(GradientDrawable) honorFlag.getBackground().mutate();
			bgdDrawable.setColor(info.getIdentityColor());
			TextView title = (TextView)view.findViewById(R.id.tv_honor); 
			title.setText( info.getIdentityTitle());
			// Visibility is set explicitly because a reused row may have had the badge hidden for
			// its previous user.
			honorFlag.setVisibility(View.VISIBLE);

		}
	}

    @Override
    public void applySkin(ListViewSkinSetter listViewSetter) {
        // Each call ties a view id in the row to a theme attribute, so nick, time and hit count
        // follow the theme's tertiary text color and the avatar follows the theme's brightness
        // value.
        listViewSetter
                .background(R.id.item_container, R.attr.listSelector)
                .backgroundColor(R.id.split_item, R.attr.splitColor)
                .textColor(R.id.nick, android.R.attr.textColorTertiary)
                .textColor(R.id.publish_time, android.R.attr.textColorTertiary)
                .textColor(R.id.hit_num, android.R.attr.textColorTertiary)
                .brightness(R.id.avatar,R.attr.valBrightness)
                .background(R.id.avatar_corner,R.attr.drawableHuluCorner);



    }
}
