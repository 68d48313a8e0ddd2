/*
 * Shows a list of followed users and their follow state, one row per FriendshipInfo. Each row
 * shows the remark or nickname, the avatar, the level icon, the gender and age badge, an identity
 * tag and, when adaptable is set, a follow-state button. The adapter itself is the click listener
 * for every row and button, and it tells them apart by view id and tag. A row click opens the
 * user's profile. A button click, depending on the friendship code, calls ProfileApi.followUser,
 * opens a popup with remark and unfollow actions, or asks to confirm an unfollow through
 * ProfileApi.cancelFollowUser. Button clicks never change friendship codes here: only
 * setFollowings, onFollowAdded and onFollowCancelled change the list or its codes and refresh the
 * rows.
 */
package com.welvavan.ui.itemadapter.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.profile.FriendshipInfo;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.widget.dialog.RemarkDialog;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FollowingListAdapter extends BaseAdapter implements OnClickListener, GameItemListener {

    /**
     * Caches one row's views and is stored as that row's tag so recycled rows skip the
     * findViewById calls.
     */
    class FollowingViewHolder {

        TextView cancelFollowButton;
        RelativeLayout cancelFollowLayout;
        View itemContainer;
        EmojiTextView nickView;
        PaintView avatarView;
        ImageView huluIcon;
        View sexAgeLayout;
        TextView ageView;
        ImageView genderIcon;
        View honorFlag;
        TextView honorView;
    }

    private LayoutInflater mInflater = null;
    private Context mContext;

    private List<FriendshipInfo> followings = new ArrayList<>();

    /**
     * 23dp in pixels, passed to loadImageRounded for every avatar.
     */
    private int avatarSize;

    /**
     * Set once in the constructor, it decides whether rows show the follow-state button.
     */
    private boolean adaptable = false;

    public FollowingListAdapter(Context context, boolean adaptable) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.adaptable = adaptable;

        avatarSize = DensityUtils.dipToPx(context, 23);
    }

    @Override
    public int getCount() {
        return followings.size();
    }

    @Override
    public Object getItem(int position) {
        return followings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FollowingViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_following_list, null);
            holder = new FollowingViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.item_container);
            holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
            holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
            holder.huluIcon = (ImageView) convertView.findViewById(R.id.img_hulu);
            holder.ageView = (TextView) convertView.findViewById(R.id.user_age);
            holder.sexAgeLayout = convertView.findViewById(R.id.rl_sex_age);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.userlist_gender_mark);
            holder.honorFlag = convertView.findViewById(R.id.honor_flag);
            holder.honorView = (TextView) convertView.findViewById(R.id.tv_honor);
            holder.cancelFollowButton = (TextView) convertView.findViewById(R.id.tv_cancel_follow);
            holder.cancelFollowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cancel_follow);
            convertView.setTag(holder);
        } else {
            holder = (FollowingViewHolder) convertView.getTag();
        }

        FriendshipInfo friendshipInfo = (FriendshipInfo) getItem(position);
        UserBaseInfo user = friendshipInfo.user;

        // A non-empty remark wins over the nickname, and the chosen text then goes through
        // formatNickname.
        String nickname = FormatUtils
                .formatNickname(StringUtils.isNotEmpty(user.userRemark) ? user.userRemark : user.getNick());
        holder.nickView.setText(nickname);
        holder.nickView.setTextColor(UserDisplayHelper.getNickColor(convertView.getContext(), user));
        ActivityLauncher.loadImageRounded(holder.avatarView, user.getAvatar(), avatarSize);
        // Tagging the user lets the avatar branch of onClick know which profile to open.
        holder.avatarView.setTag(user);

        holder.huluIcon.setBackgroundResource(UserDisplayHelper.getLevelIconRes(user.getLevel()));
        updateGender(holder, user);
        updateIdentity(holder, user);

        // One listener instance serves every row, so the tag is how onClick finds the user for the
        // tapped row.
        holder.itemContainer.setTag(user);
        holder.itemContainer.setOnClickListener(this);

        // When adaptable is false the button area is hidden and its content is not refreshed.
        if (adaptable) {
            holder.cancelFollowLayout.setVisibility(View.VISIBLE);
            updateFollowButton(holder, friendshipInfo);
        } else {
            holder.cancelFollowLayout.setVisibility(View.GONE);
        }

        // The FriendshipInfo is tagged even on hidden buttons, so the rl_cancel_follow branch of
        // onClick always finds the current row's data.
        holder.cancelFollowLayout.setTag(friendshipInfo);
        holder.cancelFollowLayout.setOnClickListener(this);
        return convertView;
    }

    /**
     * Clears the drawable and padding that a recycled row may still carry from the mutual-follow
     * state, then styles the button by friendship code. Codes 0 and 3 get the follow label at
     * 64dp, code 1 gets the followed label at 64dp, and code 2 gets the mutual_follow label with
     * the ic_more_tab icon and 5dp side padding at wrap-content width. Any other code changes no
     * text or colour and sets a width of 0.
     */
    private void updateFollowButton(FollowingViewHolder holder, FriendshipInfo friendshipInfo) {
        holder.cancelFollowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.cancelFollowButton.setPadding(0, 0, 0, 0);
        holder.cancelFollowButton.setCompoundDrawablePadding(0);
        int layoutWidth = 0;
        if (friendshipInfo.friendship == 0
                || friendshipInfo.friendship == 3) {
            holder.cancelFollowButton.setText(mContext.getString(R.string.follow));
            holder.cancelFollowButton
                    .setTextColor(mContext.getResources().getColor(R.color.by_follow_text_color));
            holder.cancelFollowButton.setBackgroundResource(R.drawable.bg_go_follow);
            layoutWidth = DensityUtils.dipToPx(mContext, 64);
        } else if (friendshipInfo.friendship == 1) {
            holder.cancelFollowButton.setText(mContext.getString(R.string.followed));

            holder.cancelFollowButton.setTextColor(
                    mContext.getResources().getColor(R.color.text_color_fifth_new));
            holder.cancelFollowButton.setBackgroundResource(R.drawable.bg_already_follow);
            layoutWidth = DensityUtils.dipToPx(mContext, 64);
        } else if (friendshipInfo.friendship == 2) {
            holder.cancelFollowButton.setText(mContext.getString(R.string.mutual_follow));
            holder.cancelFollowButton.setCompoundDrawablePadding(DensityUtils.dipToPx(mContext, 5));
            holder.cancelFollowButton.setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.ic_more_tab).mutate(), null, null,
                    null);
            holder.cancelFollowButton.setPadding(DensityUtils.dipToPx(mContext, 5), 0,
                    DensityUtils.dipToPx(mContext, 5), 0);
            holder.cancelFollowButton
                    .setTextColor(mContext.getResources().getColor(R.color.color_text_green));
            holder.cancelFollowButton.setBackgroundResource(R.drawable.bg_together_follow);
            layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The same width goes to the button and to its container, so the container fits the
        // button's width.
        ViewGroup.LayoutParams buttonParams = holder.cancelFollowButton.getLayoutParams();
        buttonParams.width = layoutWidth;
        holder.cancelFollowButton.setLayoutParams(buttonParams);
        // A new LayoutParams object replaces the container's old one, so it ends up full height
        // and pinned to the parent's right edge, with any other rules dropped.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(layoutWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.cancelFollowLayout.setLayoutParams(containerParams);
    }

    /**
     * Gender value 1 gets the female drawables and every other value gets the male ones. The age
     * is always shown.
     */
    private void updateGender(FollowingViewHolder holder, UserBaseInfo user) {
        holder.ageView.setText(Integer.toString(user.getAge()));
        if (user.getGender() == 1) {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
            holder.genderIcon.setImageResource(R.drawable.user_female);
        } else {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
            holder.genderIcon.setImageResource(R.drawable.user_male);
        }
    }

    /**
     * An identity colour of 0 hides the tag. Otherwise the background must be a GradientDrawable,
     * or the cast throws. mutate gives this row its own copy, so tinting it does not recolour
     * other rows that share the drawable.
     */
    @TargetApi(16)
    private void updateIdentity(FollowingViewHolder holder, UserBaseInfo user) {
        if (user.getIdentityColor() != 0) {
            GradientDrawable bgShape = (GradientDrawable) holder.honorFlag.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
            holder.honorView.setText(user.getIdentityTitle());
            holder.honorFlag.setVisibility(View.VISIBLE);
        } else {
            holder.honorFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.selectorBackground(R.id.item_container, R.attr.listSelector)
                .background(R.id.split_item, R.attr.backgroundDialogDivider)
                .background(R.id.img_container, R.attr.drawableFollowAvatar)
                .textColor(R.id.nick, android.R.attr.textColorTertiary)
                .textColor(R.id.publish_time, android.R.attr.textColorTertiary)
                .textColor(R.id.hit_num, android.R.attr.textColorTertiary)
                .background(R.id.avatar, R.attr.valBrightness);
    }

    /**
     * Null data counts as an empty list. With clear set the list is replaced, otherwise the new
     * items are appended. The elements are copied into the adapter's own list, not the caller's
     * list object.
     */
    public void setFollowings(List<FriendshipInfo> data, boolean clear) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (clear) {
            this.followings.clear();
        }
        this.followings.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only the first row for this user changes: code 2 becomes 0 and code 1 becomes 3. Codes 0 and
     * 3 stay as they are, and the list is not refreshed.
     */
    public void onFollowCancelled(long userId) {
        for (FriendshipInfo info : followings) {
            if (info.user.userID == userId) {
                if (info.friendship == 2) {
                    info.friendship = 0;
                    notifyDataSetChanged();
                } else if (info.friendship == 1) {
                    info.friendship = 3;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Does the reverse of onFollowCancelled on the first matching row: code 0 becomes 2 and code 3
     * becomes 1. For example, a row at 3 moves to 1 and its button switches to the followed label.
     */
    public void onFollowAdded(long userId) {
        for (FriendshipInfo info : followings) {
            if (info.user.userID == userId) {
                if (info.friendship == 0) {
                    info.friendship = 2;
                    notifyDataSetChanged();
                } else if (info.friendship == 3) {
                    info.friendship = 1;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Avatar and row clicks both read a UserBaseInfo tag, while the follow button reads a
        // FriendshipInfo tag.
        int id = view.getId();

        if (id == R.id.avatar) {
            UserBaseInfo info = (UserBaseInfo) view.getTag();
            ActivityLauncher.openProfileDetailById(mContext, info.userID);
        }

        else if (id == R.id.item_container) {
            UserBaseInfo info = (UserBaseInfo) view.getTag();
            ActivityLauncher.openProfileDetailById(mContext, info.userID);
        }

        else if (id == R.id.rl_cancel_follow) {
            final FriendshipInfo friendshipInfo = (FriendshipInfo) view.getTag();
            final long userId = friendshipInfo.user.getUserID();

            // Codes 0 and 3 follow at once with no prompt. Code 2 opens the popup, and code 1 or
            // any other code goes straight to the unfollow confirmation.
            if (friendshipInfo.friendship == 0
                    || friendshipInfo.friendship == 3) {
                ProfileApi.getInstance().followUser(userId);
            } else if (friendshipInfo.friendship == 2) {
                showFollowPopup(view, friendshipInfo);
            } else {
                confirmCancelFollow(friendshipInfo);
            }
        }
    }

    /**
     * Builds a focusable popup with a transparent window background, so only the content's rounded
     * outline shows. The outline is a 1dp green stroke with a 4dp radius, filled white in day mode
     * and dark grey otherwise. The popup is placed at absolute screen coordinates next to the
     * tapped button.
     */
    private void showFollowPopup(View textView, FriendshipInfo friendshipInfo) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_following, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(
                mContext.getResources().getColor(R.color.color_text_green), DensityUtils.dipToPx(mContext, 1),
                Color.parseColor(ThemeUtils.isDayMode() ? "#FFFFFF" : "#3E3E3E"),
                DensityUtils.dipToPx(mContext, 4)));

        int[] windowPos = calculatePopupPosition(textView, view, DensityUtils.dipToPxFloat(12));
        window.showAtLocation(textView, Gravity.TOP | Gravity.START, windowPos[0], windowPos[1]);
        bindPopupActions(window, view, friendshipInfo);
    }

    /**
     * Measures the popup content, then puts it below the anchor unless the room below is smaller
     * than the popup, in which case it goes above. Either way it overlaps the anchor by yOff and
     * is centred on it horizontally. For example, with a 1920px screen, an anchor at y 1800 that
     * is 60px high, yOff 36 and a 200px popup, the room is 1920-1800-60+36 = 96, which is under
     * 200, so y = 1800-200+36 = 1636. With the anchor at x 900 and 180px wide and the popup 240px
     * wide, x = 900+90-120 = 870. x is not clamped to the screen.
     */
    private int[] calculatePopupPosition(View anchorView, View contentPopupView, int yOff) {
        int[] windowPos = new int[2];
        int[] anchorLoc = new int[2];

        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorWidth = anchorView.getWidth();
        final int anchorHeight = anchorView.getHeight();

        int screenHeight = DensityUtils.getScreenHeight(anchorView.getContext());
        // The content has no parent yet, so it is measured without limits to get its natural size.
        contentPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentPopupView.getMeasuredHeight();
        final int windowWidth = contentPopupView.getMeasuredWidth();

        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight + yOff < windowHeight);

        if (isNeedShowUp) {
            windowPos[1] = anchorLoc[1] - windowHeight + yOff;
        } else {
            windowPos[1] = anchorLoc[1] + anchorHeight - yOff;
        }

        windowPos[0] = anchorLoc[0] + anchorWidth / 2 - windowWidth / 2;
        return windowPos;
    }

    /**
     * Both actions close the popup after starting their dialog. The remark dialog starts with the
     * user's current remark.
     */
    private void bindPopupActions(final PopupWindow window, View view, final FriendshipInfo friendshipInfo) {
        TextView tvSettingRemark = (TextView) view.findViewById(R.id.tv_setting_remark);
        TextView tvCancelAttention = (TextView) view.findViewById(R.id.tv_cancel_attention);
        tvSettingRemark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RemarkDialog.create(mContext, friendshipInfo.user.userID, friendshipInfo.user.userRemark)
                        .showDialog();
                window.dismiss();
            }
        });

        tvCancelAttention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancelFollow(friendshipInfo);
                window.dismiss();
            }
        });
    }

    /**
     * Confirms an unfollow with the user's nickname in the message. The left choice calls
     * cancelFollowUser and closes the dialog, the right choice only closes it, and the centre
     * choice does nothing. The friendship code is not changed here.
     */
    private void confirmCancelFollow(final FriendshipInfo friendshipInfo) {
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(mContext);
        dialog.setTitleVisible(false);
        dialog.setMessage(String.format(Locale.getDefault(), mContext.getString(R.string.cancel_subscribe_alert),
                friendshipInfo.user.getNick()));
        dialog.setRightChoiceText(mContext.getString(R.string.cancel));
        dialog.setLeftChoiceText(mContext.getString(R.string.confirm));

        dialog.setRightChoiceColor(ThemeUtils.getColor(mContext, R.attr.textColorDialogTitle));
        dialog.setLeftChoiceColor(ThemeUtils.getColor(mContext, R.attr.textColorDialogTitle));
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {

            @Override
            public void onLeftChoice() {
                ProfileApi.getInstance().cancelFollowUser(friendshipInfo.user.getUserID());
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
                // do nothing
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }
}
