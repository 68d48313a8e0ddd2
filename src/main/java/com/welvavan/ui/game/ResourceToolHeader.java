/*
 * Builds the header shown above the resource tool page: a recommended-app banner, up to four
 * navigation tabs, a latest-items entry, a more-tools link and a horizontal row of newly listed
 * apps. The owner pushes data in through setTabInfo, setCreateItems and setCategoryList, and these
 * methods rebind the views inflated once in init. A single exposure list is kept in the view tag,
 * so it can be read from the view itself; setCreateItems clears it and bindRecommend adds to it,
 * so their call order decides what it holds. Clicks on tabs, the banner and list rows open other
 * screens through ActivityLauncher, and some also send statistics events.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.game.CategoryList;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.ResourceToolCreateItem;
import com.welvavan.data.game.ResourceToolRecommend;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.module.home.ToolTabBtnInfo;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.HtImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ResourceToolHeader extends ConstraintLayout {
    private PaintView coverView;
    private PaintView logoView;
    private TextView recommendTitleView;
    private TextView recommendContentView;
    private Group recommendGroup;
    /**
     * Fixed at four slots that initTabViews fills in layout order; bindNavTabs never shows more
     * items than this length.
     */
    TextView [] tabViews = new TextView[4];
    private TextView latestView;
    private View viewMoreView;
    private RecyclerView labelsView;
    private LabelAdapter labelAdapter;
    private CategoryList categoryList;
    /**
     * The same list object is stored as a view tag in init, so it is cleared and refilled in place
     * and never replaced; a new instance would break the link to the tag.
     */
    private List<ExposureInfo> exposureList = new ArrayList<>();

    public ResourceToolHeader(Context context) {
        this(context, null);
    }

    public ResourceToolHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children directly, so every
        // findViewById below searches this header.
        LayoutInflater.from(getContext()).inflate(R.layout.header_resource_tool, this);
        coverView = (PaintView) findViewById(R.id.pv_recommend_cover);
        logoView = (PaintView) findViewById(R.id.pv_recommend_logo);
        recommendTitleView = (TextView) findViewById(R.id.tv_recommend_title);
        recommendContentView = (TextView) findViewById(R.id.tv_recommend_content);
        recommendGroup = (Group) findViewById(R.id.recommend_view_group);

        initTabViews();

        viewMoreView = findViewById(R.id.view_more_click);

        labelsView = (RecyclerView) findViewById(R.id.rv_labels);

        latestView = (TextView) findViewById(R.id.tv_latest);
        // Fake bold draws the text thicker through the paint, with no need for a bold typeface.
        latestView.getPaint().setFakeBoldText(true);

        // Runs after viewMoreView and latestView are assigned, because initListeners dereferences
        // both.
        initListeners();

        // save the exposure list to the view tag
        setTag(R.id.game_exposure_save_data, exposureList);
    }

    private void initTabViews() {
        tabViews[0] = (TextView) findViewById(R.id.tv_tool_classify_item);
        tabViews[1] = (TextView) findViewById(R.id.tv_tool_rank_item);
        tabViews[2] = (TextView) findViewById(R.id.tv_tool_topic_item);
        tabViews[3] = (TextView) findViewById(R.id.tv_tool_app_set_item);

        // Gives each tab a default id and label so the tabs work even if setTabInfo never supplies
        // a nav list; bindNavTabs later replaces them.
        bindTab(tabViews[0], 9, "分类");
        bindTab(tabViews[1], 10, "排行榜");
        bindTab(tabViews[2], 11, "专题");
        bindTab(tabViews[3], 12, "应用集");
    }

    /**
     * Only ids 9 to 12 rebind the view; any other id leaves the view's previous tag, text and
     * listener in place, so it keeps its old action.
     */
    private void bindTab(TextView textView, int tabId, String tagName) {
        switch (tabId) {
            case 9:
            case 10:
            case 11:
            case 12:
                // All four views share one listener, which chooses its action by the tabId stored
                // in the view tag.
                textView.setTag(tabId);
                textView.setOnClickListener(tabClickListener);
                textView.setText(tagName);
                break;
            default:
                break;
        }
    }

    private void initListeners() {
        viewMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startMoreTools(view.getContext());
            }
        });
        // Opens the category screen only once categories have been supplied through
        // setCategoryList; until then a click asks the requester to load them and opens nothing.
        latestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != categoryList && !StringUtils.isEmpty(categoryList.cate_list)) {
                    // The category screen gets a copy of cate_list, so later changes to
                    // categoryList do not reach the opened screen.
                    ActivityLauncher.startToolCategory(getContext(),
                            new ArrayList<GameFilterConditionInfo.CateInfo>(categoryList.cate_list));
                    Properties properties = StatisticsManager.createProperties("resource_tool_page_popular");
                    StatisticsManager.getInstance().sendEvent(properties);
                } else {
                    GameResourceRequester.getInstance().loadToolCategories();
                }
            }
        });
    }

    /**
     * Clears the exposure list before the labels are shown, which also drops the entry
     * bindRecommend added; call this before setTabInfo when both are used, or the banner's
     * exposure is lost.
     */
    public void setCreateItems(@Nullable List<ResourceToolCreateItem> createItem) {
        exposureList.clear();

        showLabels(createItem);
    }

    private void showLabels(List<ResourceToolCreateItem> createItem) {
        // A null list keeps whatever adapter and rows are already shown, while a non-null list
        // always replaces the adapter with a new one.
        if (null != createItem) {
            labelAdapter = new LabelAdapter(getContext(), "最新上架");
            labelsView.setAdapter(labelAdapter);
            labelAdapter.setItems(createItem);
        }
    }

    /**
     * Redraws the header's app rows, after a download or install changed.
     */
    public void refreshStatus() {
        // Nothing to redraw until setCreateItems has set an adapter at least once.
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }
    }

    public void setCategoryList(CategoryList list) {
        this.categoryList = list;
    }

    public void setTabInfo(ToolTabBtnInfo info) {
        // Fails fast on a null info, because both binders below read its fields.
        Preconditions.checkNotNull(info);

        bindNavTabs(info.nav_list);
        bindRecommend(info.head_recommend);
    }

    private void bindNavTabs(List<TabBtnItem> btnListInfo) {
        // An empty or null nav list changes nothing, so the four default tabs from initTabViews
        // stay visible.
        if (!StringUtils.isEmpty(btnListInfo)) {
            // For example, a list of 2 items gives count 2: tabs 0 and 1 are rebound and shown,
            // tabs 2 and 3 are hidden; a list of 6 gives count 4, and items 4 and 5 are ignored.
            int count = Math.min(btnListInfo.size(), tabViews.length);
            for (int i = 0; i < tabViews.length; i++) {
                if (i < count) {
                    tabViews[i].setVisibility(VISIBLE);
                    TabBtnItem item = btnListInfo.get(i);
                    // The click action follows the item's tab id, not the view's position.
                    bindTab(tabViews[i], item.tabid, item.tabname);
                } else {
                    tabViews[i].setVisibility(GONE);
                }
            }
        }
    }

    private void bindRecommend(@Nullable final ResourceToolRecommend toolRecommend) {
        // The group hides and shows the banner's logo, cover, title and text together, so a null
        // recommend removes the whole banner.
        if (toolRecommend == null) {
            recommendGroup.setVisibility(GONE);
        } else {
            recommendGroup.setVisibility(VISIBLE);
            // One radius, 8dp turned into pixels for the current screen density, is used for both
            // the logo and the cover, so their corners match.
            int radius = DensityUtils.dipToPx(getContext(), 8);
            logoView.setUri(UriUtils.parseUrl(toolRecommend.app_logo))
                    .setRadius(radius)
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                            R.drawable.place_holder_night_normal)
                    .loadImage();
            recommendTitleView.getPaint().setFakeBoldText(true);
            recommendTitleView.setText(toolRecommend.app_title);
            recommendContentView.setText(toolRecommend.short_desc);

            coverView.setUri(UriUtils.parseUrl(toolRecommend.cover_image))
                    .setRadius(radius)
                    .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                    .loadImage();
            // The listener holds on to toolRecommend because it is final, so each click opens the
            // app that was bound at that time.
            coverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                            ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                    .setGameId(toolRecommend.app_id)
                                    .setTongjiPage("gdetail_resource_tool")
                                    .setDownloadStatisticPage("page_resource_tool")
                                    .setDownloadStatisticPagepath("安利墙");
                    ActivityLauncher.startResourceDetail(getContext(), builder.build());
                    Properties properties = StatisticsManager.createProperties("resource_tool_page_amway_wall");
                    properties.put("appid", String.valueOf(toolRecommend.app_id));
                    StatisticsManager.getInstance().sendEvent(properties);
                }
            });

            // Each non-null bind appends one entry; nothing here removes the previous one, so only
            // setCreateItems resets the list.
            exposureList.add(new ExposureInfo(toolRecommend.app_id, toolRecommend.app_title));
        }
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is always an Integer here, because bindTab sets it just before it attaches
            // this listener.
            int tabId = (Integer) view.getTag();
            if (tabId == 9) {
                // Same fallback as the latest entry: with no categories yet, the click only asks
                // the requester to load them.
                if (categoryList == null || StringUtils.isEmpty(categoryList.cate_list)) {
                    GameResourceRequester.getInstance().loadToolCategories();
                } else {
                    ActivityLauncher.startToolCategory(view.getContext(),
                            new ArrayList<GameFilterConditionInfo.CateInfo>(categoryList.cate_list));
                }
            } else if (tabId == 10) {
                ActivityLauncher.startToolRank(view.getContext(), 0);
            } else if (tabId == 11) {
                ActivityLauncher.startTopicList(getContext(), TopicType.TOOL.value, "首页-工具-工具专题");
                Properties properties = StatisticsManager.createProperties("resource_tool_page_tool_topic");
                StatisticsManager.getInstance().sendEvent(properties);
            } else if (tabId == 12) {
                ActivityLauncher.startAppSet(view.getContext());
            }
        }
    };

    private static class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
        private List<ResourceToolCreateItem> items = new ArrayList<>();
        private Context mContext;
        private final String labelTitle;

        public LabelAdapter(Context context, String labelTitle) {
            mContext = context;
            this.labelTitle = labelTitle;
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not change the rows; null or empty data gives zero rows.
         */
        public void setItems(List<ResourceToolCreateItem> data) {
            items.clear();
            if (StringUtils.isNotEmpty(data)) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_label_item, null);
            LabelViewHolder holder = new LabelViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            final ResourceToolCreateItem data = items.get(position);

            holder.titleView.setText(data.appTitle);

            // The colour is set on every bind because rows are recycled, and a row bound in one
            // theme could otherwise keep the other theme's colour.
            if (ThemeUtils.isDayMode()) {
                holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title));
            } else {
                holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title_night));
            }

            // A null result hides the badge; any other value is a drawable resource id used as the
            // badge background.
            Integer iconTag = GameResourceUtils.getTagIcon(data.appTags);
            if (iconTag != null) {
                ViewGroup.LayoutParams lp = holder.badgeView.getLayoutParams();
                // The larger badge is drawn as a 33dp square, and every other badge as 28dp wide
                // by 15dp tall; the layout params are changed on each bind because a recycled row
                // may still hold the other size.
                if (iconTag == R.drawable.idc_crack_badge_larger) {
                    lp.height = lp.width = DensityUtils.dipToPx(mContext, 33);
                } else {
                    lp.width = DensityUtils.dipToPx(mContext, 28);
                    lp.height = DensityUtils.dipToPx(mContext, 15);
                }
                holder.badgeView.setLayoutParams(lp);
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setBackgroundResource(iconTag);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }

            holder.logoView.setUriWithFormat(UriUtils.parseUrl(data.appLogo), Config.NetFormat.FORMAT_160).setRadius(DensityUtils.dipToPx(mContext, 8))
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .loadImage();

            // A new listener is attached on each bind so that it holds this position's item, not
            // the item a recycled row showed before.
            holder.containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                            ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                    .setGameId(data.appId)
                                    .setAstrictTeenagers(data.isTeenagers)
                                    .setTongjiPage("gdetail_label")
                                    .setDownloadStatisticPage("page_label")
                                    .setDownloadStatisticTag(labelTitle)
                                    .setDownloadStatisticPagepath("首页");
                    ActivityLauncher.startResourceDetail(mContext, builder.build());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private static class LabelViewHolder extends RecyclerView.ViewHolder {
            View containerView;
            PaintView logoView;
            TextView titleView;
            HtImageView badgeView;

            public LabelViewHolder(View itemView) {
                super(itemView);

                containerView = itemView.findViewById(R.id.cl_label_container);
                logoView = (PaintView) itemView.findViewById(R.id.pv_app_logo);
                titleView = (TextView) itemView.findViewById(R.id.tv_app_title);
                badgeView = (HtImageView) itemView.findViewById(R.id.iv_crack_badge);
            }
        }
    }
}
