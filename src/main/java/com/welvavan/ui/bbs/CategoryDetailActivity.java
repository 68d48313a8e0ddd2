/*
 * Shows a category's detail page: icon, title, forum name, description, rules and a grid of
 * moderator avatars. onCreate sends a CategoryDetailRequest for the cat_id intent extra with the
 * activity as callback, then builds the grid and hides the body. onStart, onError and onSuccess
 * switch between the loading, error and content views. A response with status 1 fills the views
 * through setTopicCategory. The inner adapter sizes each avatar from the screen width and opens a
 * profile when an avatar is tapped.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.http.category.CategoryDetailRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.List;

public class CategoryDetailActivity extends HTBaseLoadingActivity {
    private long catId = 0;
    private CategoryDetailRequest categoryRequest = new CategoryDetailRequest();
    private GridView moderatorGrid;
    private ModeratorAdapter moderatorAdapter;

    private TopicCategory topicCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        // A missing extra yields 0, which is still sent as the category id.
        catId = getIntent().getLongExtra("cat_id", 0);
        categoryRequest.setCategoryId(catId);
        categoryRequest.setCallback(this);
        categoryRequest.execute();

        moderatorGrid = (GridView) findViewById(R.id.moderator_grid);
        moderatorAdapter = new ModeratorAdapter(this);
        // The avatar size is computed once per creation, from the screen width at that time.
        moderatorAdapter.setItemHeight(computeItemHeight());
        moderatorGrid.setAdapter(moderatorAdapter);
        // This grid listener does nothing; taps are handled by the click listener that getView
        // sets on each avatar container.
        moderatorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Hides the body and the download layout and blanks the title until a response fills them.
        resetViews();
    }

    private void resetViews() {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setTitleText("");
    }

    /**
     * Looks the views up on each call. The moderator list is handed to the adapter, whose
     * setModerators notifies the grid to redraw.
     */
    private void setTopicCategory(TopicCategory data) {
        PaintView icon = (PaintView) findViewById(R.id.icon);
        icon.setUri(UriUtils.parseUrl(data.getIcon()))
                .setRadius(DensityUtils.dipToPx(this, 3))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(data.getTitle());

        setTitleText(data.getTitle());

        TextView forumName = (TextView) findViewById(R.id.forum_name);
        forumName.setText(data.getForumname());

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(data.getDescription());

        moderatorAdapter.setModerators(data.getModerator());

        EmojiTextView rules = (EmojiTextView) findViewById(R.id.rules);
        rules.setText(data.getRule());
    }

    /**
     * Subtracts 36dp from the screen width, takes a sixth, then subtracts 12dp. For example, a
     * 1080 px screen at density 3 gives 1080 - 108 = 972, then 972 / 6 = 162, then 162 - 36 = 126
     * px.
     */
    private int computeItemHeight() {
        int width = DensityUtils.getScreenWidth(this) - DensityUtils.dipToPx(this, 36);
        return width / 6 - DensityUtils.dipToPx(this, 12);
    }

    @Override
    public void onStart(ResponseData data) {
        super.onStart(data);
        showLoading();
    }

    @Override
    public void onError(ResponseData data) {
        super.onError(data);
        showError();
    }

    @Override
    public void onSuccess(ResponseData data) {
        super.onSuccess(data);
        // Only status 1 is treated as success; a delivered response with any other status shows
        // the error view.
        if (data.getStatus() == 1) {
            topicCategory = (TopicCategory) data.getData();
            setTopicCategory(topicCategory);
            showContent();
        } else {
            showError();
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // The grid is skinned through a ListViewSkinSetter given the adapter, which implements
        // GameItemListener; its applySkin names the row views to recolour.
        ListViewSkinSetter setter = new ListViewSkinSetter(moderatorGrid);
        setter.setAdapter(moderatorAdapter);
        builder.backgroundColor(R.id.rly_content, R.attr.categoryDetailBg)
                .backgroundColor(R.id.view_bg, R.attr.categoryDetailTopViewBgColor)
                .backgroundDrawable(R.id.rly_title, R.attr.categoryDetailRoundRectBg)
                .backgroundDrawable(R.id.rly_moderator, R.attr.categoryDetailRoundRectBg)
                .backgroundDrawable(R.id.rly_rules, R.attr.categoryDetailRoundRectBg)
                .imageBrightness(R.id.icon, R.attr.valBrightness)
                .textColor(R.id.title, R.attr.categoryDetailTitleColor)
                .textColor(R.id.forum_name, R.attr.normalPrimaryGreen)
                .textColor(R.id.description, R.attr.categoryDetailDescColor)
                .textColor(R.id.moderator_text, R.attr.categoryDetailSecondTitleColor)
                .textColor(R.id.rule_text, R.attr.categoryDetailSecondTitleColor)
                .textColor(R.id.rules, R.attr.categoryDetailRulesColor)
                .addSetter(setter);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // The selector is resolved again from the current theme after every theme change.
        moderatorGrid.setSelector(ThemeUtils.resolveAttribute(this, R.attr.listSelector));
    }

    private class ModeratorAdapter extends BaseAdapter implements GameItemListener {
        private Context mContext;
        private LayoutInflater mInflater;
        private int itemHeight;
        private List<UserBaseInfo> moderators;
        /**
         * One listener is shared by all rows; it reads the UserBaseInfo that getView stores as the
         * tag of the clicked container.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBaseInfo info = (UserBaseInfo) v.getTag();
                ActivityLauncher.openProfileDetailById(mContext, info.userID);
            }
        };

        public ModeratorAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }

        public void setModerators(List<UserBaseInfo> data) {
            moderators = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return StringUtils.size(moderators);
        }

        @Override
        public Object getItem(int position) {
            return moderators.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModeratorViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its holder is kept in
            // the view tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_category_moderator, parent, false);
                holder = new ModeratorViewHolder();
                holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
                holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
                holder.avatarContainer = convertView.findViewById(R.id.avatar_container);
                convertView.setTag(holder);
            } else {
                holder = (ModeratorViewHolder) convertView.getTag();
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.avatarView.getLayoutParams();
            // The avatar is made square at itemHeight; recycled rows that already have that size
            // are left alone.
            if (params.height != itemHeight) {
                params.height = itemHeight;
                params.width = itemHeight;
            }
            UserBaseInfo item = (UserBaseInfo) getItem(position);
            // A radius of half the side rounds the avatar fully, for example 63 for a side of 126.
            ActivityLauncher.loadImageRadius(holder.avatarView, item.avatar, itemHeight / 2);
            holder.nickView.setText(item.nick);
            // The container's tag must be set before the shared click listener can read it.
            holder.avatarContainer.setTag(item);
            holder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.avatarContainer.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * Notifies the grid so rows already on screen are rebound at the new size.
         */
        public void setItemHeight(int height) {
            itemHeight = height;
            notifyDataSetChanged();
        }

        @Override
        public void applySkin(ListViewSkinSetter setter) {
            setter.childImageBrightness(R.id.avatar, R.attr.valBrightness)
                    .childTextColor(R.id.nick, R.attr.categoryDetailRulesColor);
        }

        class ModeratorViewHolder {
            PaintView avatarView;
            EmojiTextView nickView;
            View avatarContainer;
        }
    }
}
