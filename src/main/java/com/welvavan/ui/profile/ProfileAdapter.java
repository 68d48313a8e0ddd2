/*
 * Feeds a profile menu list with two entries per row, built from parallel title and icon arrays
 * indexed 0 to 7. The constructor picks "his" or "my" wording and the album or history icon from
 * the isOther flag, then pairs the entries into four rows. The user's own profile gets one extra
 * last row that shows download counts and opens the download manager. Each cell carries its index
 * as a view tag, and one shared click listener maps that index to a screen using the ProfileInfo
 * given to setProfileInfo. setCounts feeds the extra row.
 */
package com.welvavan.ui.profile;

import com.skin.theme.setter.ListViewSkinSetter;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.ProfileItem;
import com.welvavan.utils.FormatUtils;
import com.skin.theme.GameItemListener;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends BaseAdapter implements GameItemListener {

    /**
     * Null until setProfileInfo runs; until then every count shows 0 and cell clicks after the
     * login check do nothing.
     */
    private ProfileInfo profileInfo;

    /**
     * Each pair is one list row, holding its left cell and its right cell.
     */
    private List<Pair<ProfileItem, ProfileItem>> rowPairs;
    private LayoutInflater mInflater = null;

    /**
     * Both arrays are indexed by ProfileItem index, and bindCell and the click switch depend on
     * the same order, so they must stay the same length and keep entries aligned.
     */
    private int[] titleIds;
    private int[] iconIds;

    private int downCount;
    private int finCount;

    private Context context;

    /**
     * Only decides whether the downloads row exists. The click on index 2 decides "other user"
     * separately, by comparing user ids.
     */
    private boolean isOtherProfile = false;

    public ProfileAdapter(Context context, boolean isOther) {
        this.context = context;
        isOtherProfile = isOther;
        mInflater = LayoutInflater.from(context);
        rowPairs = new ArrayList<Pair<ProfileItem, ProfileItem>>();

        // The first four titles switch between "his" and "my" strings; the last four are the same
        // for both.
        titleIds = new int[]{
                isOther ? R.string.his_topics : R.string.my_topics, isOther ? R.string.his_comments : R.string.my_comments,
                isOther ? R.string.his_ablum : R.string.view_history, isOther ? R.string.his_favorite : R.string.my_favorite,
                R.string.my_idol, R.string.my_fans, R.string.my_jifen, R.string.my_hulu
        };

        // Only entry 2 differs: the album icon for another user, the history icon otherwise.
        iconIds = new int[]{
                R.drawable.ic_space_topic, R.drawable.ic_space_comment,
                isOther ? R.drawable.ic_space_album : R.drawable.ic_space_history, R.drawable.ic_space_favor,
                R.drawable.ic_space_idol, R.drawable.ic_space_fans, R.drawable.ic_space_jifen2, R.drawable.ic_space_hulu2
        };

        initRows();
    }

    /**
     * init items
     */
    private void initRows() {
        // The row count is iconIds.length / 2, so 8 entries give 4 rows; an odd length would leave
        // its last entry without a row. For example, i = 1 pairs titleIds[2] and titleIds[3] under
        // indexes 2 and 3.
        int profileItemCount = iconIds.length;

        for (int i = 0; i < profileItemCount / 2; i++) {
            // Each item keeps its array index, which later selects its icon, title, count and
            // click target.
            ProfileItem item1 = new ProfileItem(context.getResources().getString(titleIds[i * 2]), i * 2);
            ProfileItem item2 = new ProfileItem(context.getResources().getString(titleIds[i * 2 + 1]), i * 2 + 1);
            rowPairs.add(Pair.create(item1, item2));
        }
    }

    public void setProfileInfo(ProfileInfo info) {
        profileInfo = info;
        notifyDataSetChanged();
    }

    public void setCounts(int down, int fin) {
        downCount = down;
        finCount = fin;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives 4 rows for another user's profile and 5 for the user's own, the fifth being the
        // downloads row.
        return rowPairs.size() + (isOtherProfile ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Positions past the pairs map to null, and getView uses that null to pick the downloads
        // row.
        return position < rowPairs.size() ? rowPairs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is returned only for the downloads row, so a recycled view from one layout is
        // never handed to the other. This matches the two types declared below.
        return position == rowPairs.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) == null) {
            // The downloads row is inflated once, then reused; its counts are rewritten from the
            // setCounts values on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_space_row, parent, false);
            }
            TextView downcount = (TextView) convertView.findViewById(R.id.downcount);
            TextView fincount = (TextView) convertView.findViewById(R.id.fincount);
            downcount.setText(String.valueOf(downCount));
            fincount.setText(String.valueOf(finCount));

            // The whole downloads row is the click target.
            convertView.setOnClickListener(settingsClickListener);
        } else {
            ProfileRowHolder holder;
            if (convertView == null) {
                // Both cells' views are looked up once and cached in a holder stored as the row
                // view's tag.
                holder = new ProfileRowHolder();
                convertView = mInflater.inflate(R.layout.item_profile_line, parent, false);
                holder.left = new ProfileRowHolder.RowCellHolder();
                holder.left.container = convertView.findViewById(R.id.item_container);
                holder.left.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.left.title = (TextView) convertView.findViewById(R.id.title);
                holder.left.count = (TextView) convertView.findViewById(R.id.count);
                holder.right = new ProfileRowHolder.RowCellHolder();
                holder.right.container = convertView.findViewById(R.id.item_container2);
                holder.right.icon = (ImageView) convertView.findViewById(R.id.icon2);
                holder.right.title = (TextView) convertView.findViewById(R.id.title2);
                holder.right.count = (TextView) convertView.findViewById(R.id.count2);
                convertView.setTag(holder);
            } else {
                holder = (ProfileRowHolder) convertView.getTag();
            }

            // getItem returns a pair here, because the null case was handled above.
            Pair<ProfileItem, ProfileItem> items = (Pair<ProfileItem, ProfileItem>) getItem(position);
            bindCell(holder.left, items.first);
            bindCell(holder.right, items.second);
        }

        return convertView;
    }

    /**
     * bind data to cell
     */
    private void bindCell(ProfileRowHolder.RowCellHolder item, ProfileItem info) {
        if (item == null || info == null) {
            item.container.setVisibility(View.GONE);
            return;
        } else {
            // The container is made visible again because a recycled row may carry a cell hidden
            // earlier.
            item.container.setVisibility(View.VISIBLE);
        }

        // The index selects both resources; for example, index 3 gives the favourite title for
        // this profile type and ic_space_favor.
        int icon = iconIds[info.getIndex()];
        int title = titleIds[info.getIndex()];

        item.icon.setImageResource(icon);

        item.title.setText(title);

        // In the credits edition, a title whose displayed text equals "葫芦" is shown as "积分"
        // instead; the comparison uses the text after the resource lookup.
        if (ActivityLauncher.isCreditsEdition() && item.title.getText().equals("葫芦")) {
            item.title.setText("积分");
        }

        // Indexes 4 to 7 show following, follower, integral and credits counts, or 0 without
        // profile info, each shortened to length 5. Other indexes hide the count view, because a
        // recycled cell may still show one.
        if (info.getIndex() == 4) {
            long count = profileInfo != null ? profileInfo.getFollowingCount() : 0;
            item.count.setText(FormatUtils.ellipsize(String.valueOf(count), 5));
            item.count.setVisibility(View.VISIBLE);
        } else if (info.getIndex() == 5) {
            long count = profileInfo != null ? profileInfo.getFollowerCount() : 0;
            item.count.setText(FormatUtils.ellipsize(String.valueOf(count), 5));
            item.count.setVisibility(View.VISIBLE);
        } else if (info.getIndex() == 6) {
            long count = profileInfo != null ? profileInfo.getIntegral() : 0;
            item.count.setText(FormatUtils.ellipsize(String.valueOf(count), 5));
            item.count.setVisibility(View.VISIBLE);
        } else if (info.getIndex() == 7) {
            long count = profileInfo != null ? profileInfo.getCredits() : 0;
            item.count.setText(FormatUtils.ellipsize(String.valueOf(count), 5));
            item.count.setVisibility(View.VISIBLE);
        } else {
            item.count.setVisibility(View.GONE);
        }

        // itemClickListener reads the tag back to find which entry was tapped.
        item.container.setTag(info.getIndex());
        item.container.setOnClickListener(itemClickListener);
    }

    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startDownloadManager(context, 0, false);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login is required before any entry opens, even on the user's own profile.
            if (!(UserManager.getInstance().isLoggedIn())) {
                ActivityLauncher.startLogin(context);
                return;
            }

            if (profileInfo == null) {
                return;
            }

            // bindCell stores the tag as an int, and it is parsed back through its string form.
            int index = Integer.valueOf(String.valueOf(v.getTag()));
            switch (index) {
                case 0:
                    // 我的帖子
                    ActivityLauncher.openProfileTopicList(context, profileInfo.getUserID());
                    break;
                case 1:
                    // 我的评论
                    ActivityLauncher.openProfileCommentList(context, profileInfo.getUserID());
                    break;
                case 2: {
                    // 相册或浏览历史
                    boolean isOther = UserManager.getInstance().getUserid() != profileInfo.getUserID() ? true : false;
                    if (isOther && profileInfo.getPhotos().isEmpty()) {
                        ActivityLauncher.showToast(context, context.getResources().
                                getString(R.string.no_user_album));
                        return;
                    }

                    if (isOther) {
                        ActivityLauncher.openPhotoWall(context);
                    } else {
                        ActivityLauncher.openProfileReadTopicList(context);
                    }
                }
                break;
                case 3:
                    // 我的收藏
                    ActivityLauncher.openProfileFavor(context, profileInfo.getUserID());
                    break;
                case 4:
                    // 我的关注
                    ActivityLauncher.openFollowingList(context, profileInfo.getUserID());
                    break;
                case 5:
                    // 我的粉丝
                    ActivityLauncher.openFollowerList(context, profileInfo.getUserID());
                    break;
                case 6:
                    // 我的积分
                    ActivityLauncher.openProfileScore(context, profileInfo, ProfileScoreActivity.FLAG_INTEGRAL);
                    break;
                case 7:
                    // 我的葫芦
                    ActivityLauncher.openProfileScore(context, profileInfo, ProfileScoreActivity.FLAG_HULU);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the left and right cells of one pair row.
     */
    static class ProfileRowHolder {
        static class RowCellHolder {
            View container;
            ImageView icon;
            TextView title;
            TextView count;
        }

        RowCellHolder left;
        RowCellHolder right;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Binds ids from both row layouts, the pair rows and the downloads row, to theme
        // attributes so that a skin change restyles every row.
        setter.backgroundDrawable(R.id.item_container, R.attr.listSelector)
                .backgroundDrawable(R.id.item_container2, R.attr.listSelector)
                .backgroundDrawable(R.id.container_down, R.attr.listSelector)
                .backgroundColor(R.id.item_split_horizontal, R.attr.splitColor)
                .backgroundColor(R.id.item_split_vertical, R.attr.splitColor)
                .textColor(R.id.title, android.R.attr.textColorSecondary)
                .textColor(R.id.title2, android.R.attr.textColorSecondary)
                .textColor(R.id.count, android.R.attr.textColorSecondary)
                .textColor(R.id.count2, android.R.attr.textColorSecondary)
                .textColor(R.id.down, android.R.attr.textColorSecondary)
                .textColor(R.id.downcount, android.R.attr.textColorSecondary)
                .textColor(R.id.fin, android.R.attr.textColorSecondary)
                .textColor(R.id.fincount, android.R.attr.textColorSecondary)
                .compoundDrawable(R.id.count, R.attr.drawableProfileArrowRight, 2)
                .compoundDrawable(R.id.count2, R.attr.drawableProfileArrowRight, 2).imageResource(R.id.iv_down_arrow,
                R.attr.drawableProfileArrowRight);
    }
}
