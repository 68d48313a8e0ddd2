/*
 * Lays out profile actions as a grid of three entries per list row, each with an icon, label and
 * optional count. The constructor builds the actions from parallel icon and label tables indexed
 * by action index, six for another user's profile and nine for one's own. setProfileInfo supplies
 * counts and switches the translucent look, which changes the split colours and selectors used
 * when rows are bound. Every entry shares one click listener that reads the action index from the
 * view tag, opens the matching screen and then notifies the optional ActionCallback.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.ProfileActionItem;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.utils.FormatUtils;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

public class ProfileSpaceAdapter extends BaseAdapter implements GameItemListener {

    /**
     * Lets the host react once an action click has been handled, for example after the night mode
     * toggle.
     */
    public static interface ActionCallback {
        public void onActionDone();
    }

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<ProfileActionItem> itemList;
    private boolean isOther;
    /**
     * Both tables are indexed by action index 0 to 8 and must stay in the same order as the cases
     * in actionClickListener and the count switch in bindItem.
     */
    private int[] iconResIds;
    private int[] labelResIds;
    private ProfileInfo profileInfo;
    private boolean translucent = false;

    /**
     * A single listener serves every entry; the index it switches on is the one bindItem stored in
     * the container's tag.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int index = (Integer) v.getTag();
            // Without a profile the screens are opened with user id 0.
            final long preUid = profileInfo == null ? 0 : profileInfo.getUserID();
            switch (index) {
                case 0:
                    ActivityLauncher.openProfileTopicList(mContext, preUid);
                    break;

                case 1:
                    ActivityLauncher.openProfileCommentList(mContext, preUid);
                    break;

                case 2:
                    ActivityLauncher.openProfileFavor(mContext, preUid);
                    break;

                case 3:
                    ActivityLauncher.openFollowingList(mContext, preUid);
                    break;

                case 4:
                    ActivityLauncher.openFollowerList(mContext, preUid);
                    break;

                case 5:
                    // Index 5 opens the photo wall for another user but the reading history for
                    // one's own profile, matching the icon and label chosen in the constructor.
                    if (isOther) {
                        // without a profile nothing opens and the callback is skipped
                        if (profileInfo == null) {
                            return;
                        }
                        ActivityLauncher.openPhotoWall(mContext);
                    } else {
                        ActivityLauncher.openProfileReadTopicList(mContext);
                    }
                    break;

                case 6:
                    // The toggle changes the theme; the entry's label and icon at index 6 are read
                    // from the mode again on the next bind.
                    ThemeUtils.toggleNightMode();
                    break;

                case 7:
                    ActivityLauncher.startDownloadManager(mContext, 0, false);
                    break;

                case 8:
                    ActivityLauncher.openSettings(mContext);
                    break;
                default:
                    break;
            }
            // Reached after every case except the index 5 early return, including indices that
            // match no case.
            if (callback != null) {
                callback.onActionDone();
            }
        }
    };

    /**
     * The listener reads this field at click time, so assigning it at the end of the constructor
     * still takes effect.
     */
    private ActionCallback callback = null;

    public ProfileSpaceAdapter(Context context, boolean isOther) {
        this(context, isOther, null);
    }

    public ProfileSpaceAdapter(Context context, boolean isOther, ActionCallback actionCallback) {
        super();
        mContext = context;
        this.isOther = isOther;
        mInflater = LayoutInflater.from(context);

        // Index 5 differs by mode: albums for another user, reading history for one's own profile.
        iconResIds = new int[] {
                R.drawable.ic_profile_topic, R.drawable.ic_profile_comment, R.drawable.ic_profile_favor,
                R.drawable.ic_profile_following, R.drawable.ic_profile_fans,
                isOther ? R.drawable.ic_profile_albums : R.drawable.ic_profile_read_history,
                R.drawable.ic_profile_day_mode, R.drawable.ic_profile_download_mgr, R.drawable.ic_profile_setting
        };

        // Every user-related label has a "his" form for another user and a "my" form for one's own
        // profile; the last three labels are the same in both modes.
        labelResIds = new int[] {
                isOther ? R.string.his_topics : R.string.my_topics, isOther ? R.string.his_comments : R.string.my_comments2,
                isOther ? R.string.his_favorite : R.string.my_favorite, isOther ? R.string.his_idol : R.string.my_idol2,
                isOther ? R.string.his_fans : R.string.my_fans2, isOther ? R.string.his_ablum : R.string.view_history,
                R.string.day_mode, R.string.download_manager, R.string.setting
        };

        initItems();

        this.callback = actionCallback;
    }

    private void initItems() {
        itemList = new ArrayList<>();
        // Another user's profile gets indices 0 to 5 only, leaving out day mode, downloads and
        // settings; one's own gets all 9.
        for (int i = 0, count = isOther ? 6 : 9; i < count; i++) {
            itemList.add(new ProfileActionItem(mContext.getString(labelResIds[i]), i));
        }
    }

    public void setProfileInfo(ProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
        // Translucent only when the profile's model is 2 and it has a space; a null profile turns
        // it off.
        boolean translucent = profileInfo != null && profileInfo.model == 2 &&
                profileInfo.space != null;
        setTranslucent(translucent);
        notifyDataSetChanged();
    }

    // three actions per row
    @Override
    public int getCount() {
        // For example 9 actions give (9 + 1) / 3 = 3 rows and 6 actions give (6 + 1) / 3 = 2 rows.
        return itemList == null ? 0 : (itemList.size() + 1) / 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the first action of a row; the second and third are read directly from itemList
        // in getView.
        return itemList.get(position * 3);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionLineHolder holder = null;
        if (convertView == null) {
            holder = new ActionLineHolder();
            convertView = mInflater.inflate(R.layout.item_profile_action_line, parent, false);
            View itemContainer_1 = convertView.findViewById(R.id.item_container_1);
            View itemContainer_2 = convertView.findViewById(R.id.item_container_2);
            View itemContainer_3 = convertView.findViewById(R.id.item_container_3);
            ImageView iconView_1 = (ImageView) convertView.findViewById(R.id.item_icon_1);
            ImageView iconView_2 = (ImageView) convertView.findViewById(R.id.item_icon_2);
            ImageView iconView_3 = (ImageView) convertView.findViewById(R.id.item_icon_3);
            TextView nameView_1 = (TextView) convertView.findViewById(R.id.item_name_1);
            TextView nameView_2 = (TextView) convertView.findViewById(R.id.item_name_2);
            TextView nameView_3 = (TextView) convertView.findViewById(R.id.item_name_3);
            TextView countView_1 = (TextView) convertView.findViewById(R.id.item_count_1);
            TextView countView_2 = (TextView) convertView.findViewById(R.id.item_count_2);
            TextView countView_3 = (TextView) convertView.findViewById(R.id.item_count_3);
            holder.firstItem = new ActionLineHolder.ActionItemHolder(itemContainer_1, iconView_1,
                    nameView_1, countView_1);
            holder.secondItem = new ActionLineHolder.ActionItemHolder(itemContainer_2, iconView_2,
                    nameView_2, countView_2);
            holder.thirdItem = new ActionLineHolder.ActionItemHolder(itemContainer_3, iconView_3, nameView_3,
                    countView_3);
            holder.splitLine = convertView.findViewById(R.id.split);
            holder.splitVertical1 = convertView.findViewById(R.id.split_vertical);
            holder.splitVertical2 = convertView.findViewById(R.id.split_vertical2);
            convertView.setTag(holder);
        } else {
            holder = (ActionLineHolder) convertView.getTag();
        }
        // Split colours and entries are rebound on every call because the translucent flag and the
        // profile may have changed since the row was last bound.
        bindSplitColor(holder);
        bindItem(holder.firstItem, (ProfileActionItem) getItem(position));
        ProfileActionItem item = null;
        // Row p shows actions 3p, 3p + 1 and 3p + 2; an index past the end binds null, so a short
        // last row hides its missing cells.
        if (((position * 3) + 1) < itemList.size()) {
            item = itemList.get(position * 3 + 1);
        }
        bindItem(holder.secondItem, item);
        item = null;
        if ((position * 3 + 2) < itemList.size()) {
            item = itemList.get(position * 3 + 2);
        }
        bindItem(holder.thirdItem, item);
        return convertView;
    }

    private void bindSplitColor(ActionLineHolder holder) {
        int color = ThemeUtils.getColor(mContext,
                translucent ? R.attr.splitColorProfileTranslucent : R.attr.splitColor);
        holder.splitLine.setBackgroundColor(color);
        holder.splitVertical1.setBackgroundColor(color);
        holder.splitVertical2.setBackgroundColor(color);
    }

    public void setTranslucent(boolean translucent) {
        this.translucent = translucent;
        notifyDataSetChanged();
    }

    private void bindItem(ActionLineHolder.ActionItemHolder holder, ProfileActionItem item) {
        if (item == null) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the remaining entries
            // stay aligned in three columns.
            holder.itemContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.itemContainer.setVisibility(View.VISIBLE);
            // The selector is set on each bind so a recycled cell follows a later translucent
            // change.
            int selectorAttr = translucent ? R.attr.listSelectorProfileTranslucent
                    : R.attr.listSelectorProfile;
            holder.itemContainer.setBackgroundDrawable(ThemeUtils.getDrawable(mContext, selectorAttr));
            holder.nameView.setText(item.getName());
            holder.iconView.setImageResource(iconResIds[item.getIndex()]);
            holder.itemContainer.setTag(item.getIndex());
            holder.itemContainer.setOnClickListener(actionClickListener);
            // Counts are hidden entirely until a profile is set.
            if (profileInfo == null) {
                holder.countView.setVisibility(View.GONE);
            } else if (item.getIndex() < 5) {
                holder.countView.setVisibility(View.VISIBLE);
                long num = 0;
                String numStr = "";
                switch (item.getIndex()) {
                    case 0:
                        num = profileInfo.postCount;
                        break;

                    case 1:
                        num = profileInfo.commentCount;
                        break;

                    case 2:
                        num = profileInfo.favoriteCount;
                        break;

                    case 3:
                        numStr = profileInfo.getFollowingCountFormated();
                        break;

                    case 4:
                        numStr = profileInfo.getFollowerCountFormated();
                        break;
                }
                if (item.getIndex() == 3 || item.getIndex() == 4) {
                    holder.countView.setText(numStr);
                } else {
                    holder.countView.setText(FormatUtils.limitLength(String.valueOf(num), 5));
                }
            } else {
                // Entries 5 and up keep an invisible count view so their labels line up with the
                // entries that show counts.
                holder.countView.setVisibility(View.INVISIBLE);
            }

            // the day/night entry shows the mode it switches to
            if (item.getIndex() == 6) {
                boolean isNightMode = ThemeUtils.isNightMode();
                holder.nameView.setText(isNightMode ? R.string.day_mode : R.string.night_mode);
                int i = isNightMode ? R.drawable.ic_profile_day_mode : R.drawable.ic_profile_night_mode;
                holder.iconView.setImageResource(i);
            }
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter builder) {
        builder
                .brightness(R.id.item_icon_1, R.attr.valBrightness)
                .brightness(R.id.item_icon_2, R.attr.valBrightness)
                .brightness(R.id.item_icon_3, R.attr.valBrightness)
                .textColor(R.id.item_name_1,
                        android.R.attr.textColorSecondary)
                .textColor(R.id.item_name_2,
                        android.R.attr.textColorSecondary)
                .textColor(R.id.item_name_3,
                        android.R.attr.textColorSecondary)
                .textColor(R.id.item_count_1,
                        android.R.attr.textColorSecondary)
                .textColor(R.id.item_count_2,
                        android.R.attr.textColorSecondary)
                .textColor(R.id.item_count_3, android.R.attr.textColorSecondary);
    }

    /**
     * Holds the three cells and the three separator views of one row; bindSplitColor colours the
     * separators and bindItem fills each cell.
     */
    static class ActionLineHolder {
        ActionItemHolder firstItem;
        ActionItemHolder secondItem;
        ActionItemHolder thirdItem;
        View splitLine;
        View splitVertical1;
        View splitVertical2;

        static class ActionItemHolder {
            View itemContainer;
            ImageView iconView;
            TextView nameView;
            TextView countView;

            public ActionItemHolder(View container, ImageView icon, TextView nameView,
                    TextView countView) {
                this.itemContainer = container;
                this.iconView = icon;
                this.nameView = nameView;
                this.countView = countView;
            }
        }
    }
}
