/*
 * Builds the top header of the game home screen: a row of up to five shortcut tabs above a
 * recommendation card with a cover image, title and description. The constructor inflates the
 * layout, finds the views and gives the tabs a default set of ids through initTabs. bindData then
 * replaces those ids from the server's nav list and fills the card from the head recommendation,
 * while setBannerList can fill the same card from a banner instead. setupTab maps each numeric tab
 * id to one of the shared click listeners, which log statistics events and open the matching
 * screen through ActivityLauncher. The card's exposure data is kept as a view tag, and the
 * ThemeAware methods recolor the tabs, texts and divider when the skin changes.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.home.GameMenuItem;
import com.welvavan.module.home.RecommendGame;
import com.welvavan.module.home.TabBtnInfo;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.ActivityLauncher;

import java.util.List;
import java.util.Properties;

public class GameRecommendTitle extends ConstraintLayout implements ThemeAware {
    private Context context;
    private PaintView coverView;
    private Group recommendGroup;
    private TextView titleText;
    private TextView contentText;
    private View dividerView;
    /**
     * Edge length in pixels of every tab icon, converted from 28 dp; setTabIcon uses it for both
     * width and height, so all tab icons get the same square bounds.
     */
    private int mSize;
    /**
     * Value forwarded to the news screen when a news tab is clicked. It stays 0 until setEntryFlag
     * is called, and the listener reads the field at click time, so a later call still affects
     * tabs that were already set up.
     */
    private int entryFlag = 0;

    public GameRecommendTitle(Context context) {
        super(context);

        // Inflating with this view as root attaches the layout's children to this
        // ConstraintLayout, so the findViewById calls below search the inflated header.
        LayoutInflater.from(context).inflate(R.layout.include_game_fragment_top, this);
        this.context = context;

        coverView = (PaintView) findViewById(R.id.pv_recommend_cover);
        titleText = (TextView) findViewById(R.id.tv_recommend_title);
        contentText = (TextView) findViewById(R.id.tv_recommend_content);
        recommendGroup = (Group) findViewById(R.id.recommend_view_group);

        // tabViews can be filled here even though it is declared further down, because field
        // initializers run before the constructor body. Its five slots are the five tab positions
        // that setTabItems later fills by list index.
        tabViews[0] = (TextView) findViewById(R.id.tv_home_movie);
        tabViews[1] = (TextView) findViewById(R.id.tv_home_game);
        tabViews[2] = (TextView) findViewById(R.id.tv_home_Res);
        tabViews[3] = (TextView) findViewById(R.id.tv_home_digest);
        tabViews[4] = (TextView) findViewById(R.id.tv_home_news); // 预留
        // The fifth slot starts hidden. initTabs still configures it, and setTabItems shows it
        // again only when the server list has at least five items.
        tabViews[4].setVisibility(GONE);

        dividerView = findViewById(R.id.view_divider);
        // This must run before initTabs, because setTabIcon sizes every icon from mSize; while
        // mSize is still 0 the icons would get empty bounds.
        mSize = DensityUtils.dipToPx(context, 28);
        initTabs();
    }

    private void initTabs() {
        // These default ids stay on screen until server data arrives, and they remain if bindData
        // gets an empty nav list. The slots get ids 2, 3, 7, 8 and 1, which are the game list,
        // tool, rank, online list and news handlers in setupTab.
        setupTab(tabViews[0], 2, "游戏");
        setupTab(tabViews[1], 3, "工具");
        setupTab(tabViews[2], 7, "排行榜");
        setupTab(tabViews[3], 8, "网游");
        setupTab(tabViews[4], 1, "资讯");
    }

    private View.OnClickListener wishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().logEvent("home_wish_button_click");
            ActivityLauncher.startWishActivity(context);
        }
    };

    private View.OnClickListener newsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().logEvent("home_television_button_click");
            Properties properties = StatisticsManager.buildProperties("home_news_button_click");
            StatisticsManager.getInstance().sendProperties(properties);
            ActivityLauncher.startNewsActivity(v.getContext(), 0, entryFlag);
        }
    };

    private View.OnClickListener gameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().logEvent("enter_resource_label_not_online");
            Properties properties = StatisticsManager.buildProperties("home_game_click");
            StatisticsManager.getInstance().sendProperties(properties);
            // onlineClickListener calls the same launcher with 1, so this argument is the only
            // difference between where the game tab and the online tab lead.
            ActivityLauncher.startGameList(v.getContext(), 0);
        }
    };
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().logEvent("home_resource_button_click");
            Properties properties = StatisticsManager.buildProperties("home_tool_click");
            StatisticsManager.getInstance().sendProperties(properties);
            // The tab's displayed text is passed to the tool screen, so a server-provided tabname
            // reaches that screen. The cast holds because setupTab only attaches listeners to
            // TextViews.
            ActivityLauncher.startToolActivity(v.getContext(), ((TextView) v).getText().toString());
        }
    };

    private View.OnClickListener digestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().logEvent("home_digest_button_click");
            Properties properties = StatisticsManager.buildProperties("home_digest_button_click");
            StatisticsManager.getInstance().sendProperties(properties);
            ActivityLauncher.startDigestActivity(v.getContext(), "首页-精品tab");
        }
    };

    private View.OnClickListener specialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().logEvent("home_special_button_click");
            ActivityLauncher.startTopicActivity(v.getContext(), TopicType.GAME.value, "首页-专题tab");
        }
    };

    private View.OnClickListener rankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityLauncher.startRankActivity(getContext());
            Properties properties = StatisticsManager.buildProperties("home_rank_click");
            StatisticsManager.getInstance().sendProperties(properties);
        }
    };

    private View.OnClickListener onlineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityLauncher.startGameList(getContext(), 1);
            StatisticsManager.getInstance().logEvent("enter_resource_label_online");
            Properties properties = StatisticsManager.buildProperties("home_online_click");
            StatisticsManager.getInstance().sendProperties(properties);
        }
    };

    // binds the click handler, label and icon that belong to the given tab id
    private void setupTab(TextView tabView, int sign, String tagName) {
        // Ids outside 0 to 8 match no case, so the tab keeps the listener, text and icon it had
        // before, even though setTabItems has already made it visible. Ids 1 and 6 share
        // newsClickListener and differ only in their icon.
        switch (sign) {
            case 0:
                tabView.setOnClickListener(wishClickListener);
                tabView.setText(tagName);
                // The wish, information, special, digest and movie icons are read from theme
                // attributes, so they follow the current skin; the game, tool, rank and online
                // icons are fixed drawables.
                setTabIcon(tabView, ThemeUtils.getAttrDrawable(context, R.attr.drawableButtonWish));
                return;

            case 1:
                tabView.setOnClickListener(newsClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, ThemeUtils.getAttrDrawable(context, R.attr.drawableButtonInformation));
                return;

            case 2:
                tabView.setOnClickListener(gameClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, context.getResources().getDrawable(R.drawable.ic_home_game));
                return;

            case 3:
                tabView.setOnClickListener(toolClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, context.getResources().getDrawable(R.drawable.ic_home_tool));
                return;
            case 4:
                tabView.setOnClickListener(specialClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, ThemeUtils.getAttrDrawable(context, R.attr.drawableButtonSpecial));
                return;
            case 5:
                tabView.setOnClickListener(digestClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, ThemeUtils.getAttrDrawable(context, R.attr.drawableButtonDigest));
                return;
            case 6:
                tabView.setOnClickListener(newsClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, ThemeUtils.getAttrDrawable(context, R.attr.drawableButtonMovie));
                return;
            case 7:
                tabView.setOnClickListener(rankClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, context.getResources().getDrawable(R.drawable.ic_home_rank));
                return;
            case 8:
                tabView.setOnClickListener(onlineClickListener);
                tabView.setText(tagName);
                setTabIcon(tabView, context.getResources().getDrawable(R.drawable.ic_home_online));
                return;
        }
    }

    private void setTabIcon(TextView tabView, Drawable drawable) {
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // here; the icon goes in the top slot, above the label.
        drawable.setBounds(0, 0, mSize, mSize);
        tabView.setCompoundDrawables(null, drawable, null, null);
    }

    TextView[] tabViews = new TextView[5];

    public void bindData(@NonNull TabBtnInfo tabBtnInfo) {
        Preconditions.checkNotNull(tabBtnInfo);
        setTabItems(tabBtnInfo.nav_list);

        bindRecommend(tabBtnInfo.head_recommend);
    }

    private void bindRecommend(@Nullable final RecommendGame recommendGame) {
        // The exposure tag is written on every bind, as null when there is no game, so a reader of
        // the tag never sees a game left over from an earlier bind.
        ExposureInfo exposureInfo = null;
        if (recommendGame != null)
            exposureInfo = new ExposureInfo(recommendGame.app_id, recommendGame.app_title);
        setTag(R.id.game_exposure_save_data, exposureInfo);
        if (recommendGame == null) {
            recommendGroup.setVisibility(GONE);
        } else {
            recommendGroup.setVisibility(VISIBLE);
            // set cover view
            coverView.setUri(UriUtils.parseUrl(recommendGame.cover_url))
                    .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                    .setRadius(DensityUtils.dipToPx(context, 8))
                    .loadImage();
            // set title and content
            titleText.getPaint().setFakeBoldText(true);
            titleText.setText(recommendGame.app_title);
            contentText.setText(recommendGame.short_desc);
            // Each bind sets a new listener that captures this recommendGame, so a click opens the
            // game from the most recent bindData call; setBannerList removes this listener.
            coverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the launch parameters for the game's resource page, tagged with the
                    // home page and the daily recommendation source for download statistics.
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder
                            .create()
                            .setGameId(recommendGame.app_id)
                            .setTongjiPage(StatisticsKeys.homeVariant)
                            .setDownloadStatisticPage("page_home")
                            .setDownloadStatisticPagepath("每日推荐")
                            .setDownloadStatisticFrom("home");
                    ActivityLauncher.startResourceActivity(context, builder.build());
                    Properties properties = StatisticsManager.buildProperties("click_home_everyday_recommend");
                    // The click event carries the game's id as a string property, so the
                    // statistics can be split per game.
                    properties.put("appid", String.valueOf(recommendGame.app_id));
                    StatisticsManager.getInstance().sendProperties(properties);
                }
            });
        }
    }

    private void setTabItems(List<TabBtnItem> btnListInfo) {
        // An empty list leaves all tabs exactly as they were, so the defaults from initTabs or the
        // previous bind stay on screen.
        if (!StringUtils.isEmptyList(btnListInfo)) {
            // len becomes the smaller of the list size and 5. For example, a list of 3 items shows
            // tabs 0 to 2 and hides 3 and 4, while a list of 7 fills all five and ignores the last
            // two.
            int max = 5;
            int len = max;
            if (btnListInfo.size() > max) {
                len = max;
            } else {
                len = btnListInfo.size();
            }
            // The loop runs over all five slots rather than only len slots, so it also hides slots
            // left visible by a longer earlier list.
            for (int i = 0; i < max; i++) {
                if (i < len) {
                    tabViews[i].setVisibility(VISIBLE);
                    TabBtnItem item = btnListInfo.get(i);
                    setupTab(tabViews[i], item.tabid, item.tabname);
                } else
                    tabViews[i].setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the first banner of the list (its picture and title) in the recommendation card; an
     * empty list hides the card.
     */
    public void setBannerList(List<GameMenuItem> banners) {
        // The tag is cleared first, so exposure data set by bindRecommend does not survive when
        // the card switches to a banner or is hidden.
        setTag(R.id.game_exposure_save_data, null);
        if (StringUtils.isEmptyList(banners)) {
            recommendGroup.setVisibility(GONE);
            return;
        }
        GameMenuItem banner = banners.get(0);
        recommendGroup.setVisibility(VISIBLE);
        coverView.setUri(UriUtils.parseUrl(banner.menulogo))
                .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                .setRadius(DensityUtils.dipToPx(context, 8))
                .loadImage();
        titleText.setText(banner.categorytitle);
        // The description is blanked and the click listener removed, so no text or game click from
        // an earlier bindRecommend stays on the banner card.
        contentText.setText("");
        coverView.setOnClickListener(null);
    }

    public void setEntryFlag(int flag) {
        this.entryFlag = flag;
    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        // Registers a theme attribute for each view with the skin builder and returns the builder
        // so callers can chain further calls; onThemeChanged applies the same colors directly.
        builder.backgroundColor(dividerView, R.attr.splitColorDim)
                .textColor(tabViews[0], R.attr.textColorPrimaryNew)
                .textColor(tabViews[1], R.attr.textColorPrimaryNew)
                .textColor(tabViews[2], R.attr.textColorPrimaryNew)
                .textColor(tabViews[3], R.attr.textColorPrimaryNew)
                .textColor(tabViews[4], R.attr.textColorPrimaryNew)
                .textColor(titleText, R.attr.textColorSeventhNew)
                .textColor(contentText, R.attr.homeGameRecommendContent)
                .backgroundColor(dividerView, R.attr.splitColorDim)
                .brightness(coverView, R.attr.valBrightness);
        return builder;
    }

    @Override
    public void onThemeChanged() {
        // Re-reads each color from the current theme and applies it at once; the cover's
        // brightness is registered only in buildTheme and is not set here.
        dividerView.setBackgroundColor(ThemeUtils.getColor(getContext(), R.attr.splitColorDim));

        tabViews[0].setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));
        tabViews[1].setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));
        tabViews[2].setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));
        tabViews[3].setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));
        tabViews[4].setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));

        titleText.setTextColor(ThemeUtils.getColor(context, R.attr.textColorSeventhNew));
        contentText.setTextColor(ThemeUtils.getColor(context, R.attr.homeGameRecommendContent));
    }

}
