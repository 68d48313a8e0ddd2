/*
 * Hosts a game listing with a filter bar above it: a category popup, up to two tag-group filters
 * and an order selector, with one list page per order entry. onCreate reads the resource type and
 * an optional preselected category, then registers callbackHandler. onCreateView requests the
 * filter conditions under this instance's sessionId. A successful reply fills filterInfo and the
 * name maps and builds the pages. With resourceType 0 the pages are stacked in a frame container
 * and switched by show and hide; any other value uses a ViewPager with a tab strip. Confirmed
 * selections live in two sorted id sets, which are joined into comma-separated strings and pushed
 * into the current page through resetList and updateFilter(0, ...).
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.game.AppTypes;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameLabelFilterConditionInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposurePage;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GroupLabelAdapter;
import com.welvavan.ui.itemadapter.game.GameTagFilterAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.widget.LinearGradientView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 单机/网游筛选容器
 */
public class ResourceGameLabelContainerFragment extends BaseLoadingFragment implements ExposurePage,
        ResourceGameLabelFragment.FilterListener {

    /**
     * Argument key for the resource type; bindViews, setupViews, setupOrderTabs and
     * getCurrentFragment all branch on whether the stored value is 0.
     */
    public static final String PARAM_RESOURCE_TYPE = "PARAM_RESOURCE_TYPE"; // 单机 or 网游
    /**
     * Argument key for an optional AppTypes parcelable; onCreate adds its type_id to
     * selectedCategoryIds, so the first page request already carries that category.
     */
    public static final String GAME_LABEL_BEAN = "GAME_LABEL_BEAN";
    // Default tag ids selected when no tag is chosen; they are left out of the request
    public static final int NO_LIMIT_TAG_ID_1 = 770;
    /**
     * NO_LIMIT_TAG_ID_2 and NO_LIMIT_TAG_ID_4 also serve as ids of the "不限" row in the first and
     * second tag popups, as passed in bindTagFilters.
     */
    public static final int NO_LIMIT_TAG_ID_2 = 771;
    public static final int NO_LIMIT_TAG_ID_3 = 772;
    public static final int NO_LIMIT_TAG_ID_4 = 773;
    /**
     * Applied to the ViewPager in setupTabStrip, so pager mode keeps this many pages on each side
     * of the current one.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 2;

    /**
     * Stays 0 until onCreate reads the arguments; view binding and layout choices depend on it, so
     * they must run after onCreate.
     */
    private int resourceType = 0;
    /**
     * Id-to-name lookups rebuilt by applyFilterInfo; they feed joined names and statistics, and an
     * id absent from a map is appended by StringBuilder as the text null.
     */
    private Map<Integer, String> categoryNames = new HashMap<>();
    private Map<Integer, String> tagNames = new HashMap<>();

    /**
     * Sorted ascending through IntegerComparator, so joined id strings do not depend on the order
     * of selection: picking 12 and then 5 joins as "5,12". These sets hold committed selections;
     * popups edit copies or their own adapters until a choice is confirmed.
     */
    private TreeSet<Integer> selectedCategoryIds = new TreeSet<>(new IntegerComparator());
    private TreeSet<Integer> selectedTagIds = new TreeSet<>(new IntegerComparator());

    /**
     * Seeded with the current time and incremented once per instance, so every container in the
     * process gets a distinct sessionId for matching filter replies.
     */
    private static final AtomicLong SESSION_SEQ = new AtomicLong(System.currentTimeMillis());

    private final String sessionId = String.valueOf(SESSION_SEQ.incrementAndGet());

    private LinearGradientView gradientView;
    private TextView categoryView;
    private ImageView labelImageView;
    private TextView badgeView;
    private TextView orderTypeView;
    private TextView singleCateView;
    private TextView networkView;
    private TextView sizeView;
    private PageExposureHelper exposureTracker;
    /**
     * Set in onCreate to a type label, or to a category-id label when a preselected category was
     * passed; returned by getPageKey and getExtraStatInfo.
     */
    private String pageKey;

    private View containerView;
    private View tagContainer;
    private View singleGameContainer;
    /**
     * Filled only in the frame-mode branch of setupOrderTabs, at the same index as
     * filterInfo.orderList; selectOrderFragment relies on that alignment.
     */
    private List<ResourceGameLabelFragment> fragments = new ArrayList<>();
    /**
     * Page currently shown in frame mode; null until setupOrderTabs runs, and replaced by
     * selectOrderFragment.
     */
    private ResourceGameLabelFragment currentFragment = null;

    private SelectedViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Null until the first successful filter reply; showCategoryPopup and selectOrderFragment
     * return early while it is null.
     */
    private GameLabelFilterConditionInfo filterInfo;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Replies are broadcast through EventNotifyCenter to every registered handler, so a reply
        // whose session id differs from this instance's id is dropped here.
        @EventNotifyCenter.MessageHandler(message = 585)
        public void onRecvGameFilter(String sessionId, boolean success, GameLabelFilterConditionInfo info, String msg) {
            if (!ResourceGameLabelContainerFragment.this.sessionId.equals(sessionId)) {
                return;
            }

            // A success flag with null info counts as failure; showError lets the user trigger
            // onRetry, which sends the request again.
            if (success && info != null) {
                applyFilterInfo(info);
                showContent();
            } else {
                showError();
            }
        }
    };

    /**
     * True while either tag-filter view is marked selected, meaning its popup is open; the tag
     * click handlers use this so only one tag popup opens at a time.
     */
    private boolean isFilterSelected() {
        return networkView.isSelected() || sizeView.isSelected();
    }

    /**
     * Must run after onCreate, because the badge view it binds is picked by resourceType.
     */
    private void bindViews(View view) {
        gradientView = view.findViewById(R.id.lgv_backgroup);
        tabStrip = view.findViewById(R.id.sliding_tab);
        containerView = view.findViewById(R.id.ll_container);

        // Each mode has its own badge view, and updateSelectedCountBadge and the popup listeners
        // write to whichever one is bound here.
        if (resourceType == 0) {
            badgeView = view.findViewById(R.id.tv_single_game_cate_dm);
        } else {
            badgeView = view.findViewById(R.id.tv_dm);
        }

        viewPager = view.findViewById(R.id.svp_game);
        singleGameContainer = view.findViewById(R.id.fl_single_game_fragment_container);
        categoryView = view.findViewById(R.id.tv_category_filter);
        orderTypeView = view.findViewById(R.id.tv_game_order_type);
        networkView = view.findViewById(R.id.tv_network_circumstances);
        singleCateView = view.findViewById(R.id.tv_single_game_cate_filter);
        sizeView = view.findViewById(R.id.tv_game_size);
        tagContainer = view.findViewById(R.id.rly_tag_container);
        labelImageView = view.findViewById(R.id.img_label);
    }

    /**
     * In frame mode the tracked field is returned. In pager mode the page at the current item is
     * fetched from the adapter installed by setupOrderTabs, so this relies on filter data having
     * arrived.
     */
    private ResourceGameLabelFragment getCurrentFragment() {
        if (resourceType == 0) {
            return currentFragment;
        }

        PagerSelectedAdapter<ResourceGameLabelFragment> adapter =
                (PagerSelectedAdapter<ResourceGameLabelFragment>) viewPager.getAdapter();

        return (ResourceGameLabelFragment) adapter.getPosFragment(viewPager.getCurrentItem());
    }

    /**
     * Stores the type and the optional bean as arguments; when bean is null, onCreate finds no
     * parcelable and starts with no category selected.
     */
    public static ResourceGameLabelContainerFragment newInstance(int resourceType, AppTypes bean) {
        ResourceGameLabelContainerFragment fragment = new ResourceGameLabelContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_RESOURCE_TYPE, resourceType);
        if (bean != null) {
            bundle.putParcelable(GAME_LABEL_BEAN, bean);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Joins the committed category ids in ascending order and removes the trailing comma; for {3,
     * 7, 12} it gives "3,7,12", and for an empty set "".
     */
    @NonNull
    private String joinCategoryIds() {
        StringBuilder builder = new StringBuilder();
        for (Integer categoryId : selectedCategoryIds) {
            builder.append(categoryId).append(",");
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
            return builder.toString();
        }

        return "";
    }

    /**
     * Names follow the ascending id order, joined by separator; an empty selection yields the type
     * label chosen by resourceType instead of an empty string.
     */
    @NonNull
    private String joinCategoryNames(String separator) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Integer categoryId : selectedCategoryIds) {
            if (i != 0) {
                builder.append(separator);
            }

            builder.append(categoryNames.get(categoryId));
            i++;
        }

        if (i == 0) {
            return resourceType == 0 ? "单机" : "网游";
        }

        return builder.toString();
    }

    /**
     * Leaves out the four no-limit ids, so a "不限" choice adds nothing to the request; {771, 805,
     * 912} joins as "805,912", and a set holding only no-limit ids gives "".
     */
    @NonNull
    private String joinTagIds() {
        StringBuilder builder = new StringBuilder();
        for (Integer integer : selectedTagIds) {
            if (integer == NO_LIMIT_TAG_ID_1 ||
                    integer == NO_LIMIT_TAG_ID_2 ||
                    integer == NO_LIMIT_TAG_ID_3 ||
                    integer == NO_LIMIT_TAG_ID_4) {
                continue;
            }
            builder.append(integer).append(",");
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
            return builder.toString();
        }

        return builder.append("").toString();
    }

    /**
     * Unlike joinTagIds, no-limit ids are kept and looked up in tagNames like any other id; an
     * empty set gives "".
     */
    private String joinTagNames(String separator) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Integer tag : selectedTagIds) {
            if (i != 0) {
                builder.append(separator);
            }

            builder.append(tagNames.get(tag));
            i++;
        }

        return builder.toString();
    }

    /**
     * Expects cateList and tags to be non-null and orderList to be non-empty. The views and pages
     * are built before the name maps are refilled; pages read only the joined id strings, so that
     * order does not change their filters.
     */
    private void applyFilterInfo(@NonNull GameLabelFilterConditionInfo data) {
        filterInfo = data;
        updateSelectedCountBadge();
        bindTagFilters();
        setupOrderTabs();

        categoryNames.clear();
        for (GameLabelFilterConditionInfo.CateList cateList : data.cateList) {
            for (GameLabelFilterConditionInfo.CateList.AppTypes appType : cateList.appTypes) {
                categoryNames.put(appType.type_id, appType.type_name);
            }
        }

        tagNames.clear();
        for (GameLabelFilterConditionInfo.Tags tag : data.tags) {
            for (GameLabelFilterConditionInfo.Tags.TagVoInfos tagVoInfos : tag.tagVoInfos) {
                tagNames.put(tagVoInfos.tagId, tagVoInfos.tagName);
            }
        }
    }

    /**
     * bindViews must precede setupViews and setupClickListeners, which use the bound fields.
     * reportPageShown sends the request and showLoading covers the screen until callbackHandler
     * switches to content or error.
     */
    private void initViews(View view) {
        setLoadingVisible(false);
        bindViews(view);
        setupViews();
        setupClickListeners();
        reportPageShown();
        showLoading();
    }

    /**
     * Picks the resting fill of the category button and the popup arrow image by day or night
     * mode; the category click and popup dismiss paths restore these same resting colours.
     */
    private void applyThemeBackground() {
        Drawable categoryViewBg;
        Drawable labelImageDrawable;

        if (com.skin.theme.ThemeUtils.isDayMode()) {
            categoryViewBg = DrawableUtils.createRoundRectDrawable(getContext(), Color.parseColor("#F7F7F7"), 17);
            labelImageDrawable = getResources().getDrawable(R.drawable.ic_cate_popup_rect_day);
        } else {
            categoryViewBg = DrawableUtils.createRoundRectDrawable(getContext(), Color.parseColor("#323232"), 17);
            labelImageDrawable = getResources().getDrawable(R.drawable.ic_cate_popup_rect_night);
        }
        categoryView.setBackground(categoryViewBg);
        labelImageView.setImageDrawable(labelImageDrawable);
    }

    /**
     * The indicator is 6dp tall and offset by the strip height plus half of that. Before the first
     * layout pass getHeight returns 0, so at density 2 this gives 12px tall with an offset of 6px.
     */
    private void setupTabStrip() {
        tabStrip.setTextSize(DensityUtils.dipToPx(getContext(), 13));
        tabStrip.setShouldExpand(true);
        tabStrip.setRoundIndicator(true);
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setTextColor(com.skin.theme.ThemeUtils.getColor(getContext(), R.attr.categoryDetailDescColor));
        tabStrip.setSelectedTextBold(true);
        tabStrip.setIndicatorColor(Color.parseColor("#800CC85C"));

        int indicatorWidth = DensityUtils.dipToPx(getContext(), 6);

        tabStrip.setIndicatorHeight(indicatorWidth);
        tabStrip.setIndicatorOffset(tabStrip.getHeight() + indicatorWidth / 2);
        tabStrip.setIndicatorFitText(true);
        tabStrip.setSelectedTextColor(Color.parseColor(com.skin.theme.ThemeUtils.isDayMode() ? "#323232" : "#FFFFFF"));
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    /**
     * The category button uses its own 1500 ms throttle kept in the listener; the order and
     * frame-mode category buttons go through ViewClickUtils.
     */
    private void setupClickListeners() {
        categoryView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // A click within 1500 ms of the last accepted one is ignored, and lastClickTime
                // moves forward only when a click is accepted.
                if (currentTime - lastClickTime < 1500) {
                    return;
                }

                // On opening, the highlighted fill and arrow image are applied 100 ms later
                // through postDelayed; the popup's dismiss listener puts the resting look back.
                if (!categoryView.isSelected()) {
                    labelImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable selectDrawable;
                            if (com.skin.theme.ThemeUtils.isDayMode()) {
                                selectDrawable = DrawableUtils.createRoundRectDrawable(view.getContext(), Color.parseColor("#FFFFFF"), 17);
                            } else {
                                selectDrawable = DrawableUtils.createRoundRectDrawable(view.getContext(), Color.parseColor("#3E3E3E"), 17);
                            }

                            categoryView.setBackground(selectDrawable);
                            labelImageView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }

                // The selection is toggled before the popup opens; it is anchored under
                // containerView, the bar used in pager mode.
                categoryView.setSelected(!categoryView.isSelected());
                lastClickTime = currentTime;
                showCategoryPopup(containerView);
                StatisticsManager.getInstance().sendEvent("resource_label_tag_choice");
            }
        });

        ViewClickUtils.setSingleClickListener(orderTypeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderPopup();
            }
        });

        // Frame-mode category entry: the same category popup, anchored under tagContainer, and its
        // dismiss listener resets singleCateView.
        ViewClickUtils.setSingleClickListener(singleCateView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markFilterSelected(singleCateView);
                showCategoryPopup(tagContainer);
                StatisticsManager.getInstance().sendEvent("resource_label_tag_choice");
            }
        });
    }

    /**
     * The gradient overlay starts hidden and is shown only while the category popup is open. Type
     * 0 shows the tag bar and frame container, and any other type shows the tab bar and pager.
     */
    private void setupViews() {
        applyThemeBackground();
        gradientView.setVisibility(View.INVISIBLE);
        if (resourceType == 0) {
            tagContainer.setVisibility(View.VISIBLE);
            singleGameContainer.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.GONE);
            singleGameContainer.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
        setupTabStrip();
    }

    /**
     * Sends the filter-condition request tagged with sessionId; the answer arrives asynchronously
     * in callbackHandler. onReloadData calls this again on retry.
     */
    private void reportPageShown() {
        GameResourceRequester.getInstance().loadGameLabelFilter(sessionId, resourceType);
    }

    /**
     * Reflects the committed category set, not an open popup's pending choices; for example, three
     * confirmed ids show "3", and none hides the badge.
     */
    private void updateSelectedCountBadge() {
        if (selectedCategoryIds.size() > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(selectedCategoryIds.size()));
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses markFilterSelected: clears the selection, restores the unselected triangle and
     * applies the theme's primary text colour. mutate gives this view its own drawable state.
     */
    private void resetFilterView(TextView view) {
        view.setSelected(false);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_game_tag_unselect_triangle).mutate(), null);
        view.setTextColor(com.skin.theme.ThemeUtils.getColor(getContext(), R.attr.textColorPrimaryNew));
    }

    /**
     * Puts the first two tag-group titles back on networkView and sizeView after a reset; groups
     * past the second are ignored.
     */
    private void updateTagTitles() {
        TextView[] tvArr = new TextView[2];
        tvArr[0] = networkView;
        tvArr[1] = sizeView;
        if (filterInfo != null && filterInfo.tags != null) {

            for (int i = 0; i < filterInfo.tags.size(); i++) {
                if (i < tvArr.length) {
                    tvArr[i].setText(filterInfo.tags.get(i).title);
                }
            }
        }
    }

    /**
     * The order label starts with the first order entry's name. Frame mode creates or reuses one
     * page per entry and shows the first; pager mode installs an adapter that creates pages when
     * the pager asks for them.
     */
    private void setupOrderTabs() {
        orderTypeView.setText(filterInfo.orderList.get(0).name);

        if (resourceType == 0) {
            fragments.clear();
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction tran = childFragmentManager.beginTransaction();
            tran.setReorderingAllowed(true);
            for (int i = 0; i < StringUtils.getSize(filterInfo.orderList); i++) {
                GameLabelFilterConditionInfo.OrderList orderList = filterInfo.orderList.get(i);
                // A page left in the child fragment manager under this tag, for example after the
                // fragment was recreated, is reused instead of being added a second time.
                String tag = "ResourceGameLabelFragment_" + orderList.orderType;
                ResourceGameLabelFragment fragment = (ResourceGameLabelFragment) childFragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    String cateIds = joinCategoryIds();
                    String tagIds = joinTagIds();
                    fragment = ResourceGameLabelFragment.newInstance(cateIds, tagIds, orderList.orderType, resourceType);
                    tran.add(R.id.fl_single_game_fragment_container, fragment, tag);
                }

                fragments.add(fragment);
                // Only the first entry is visible and becomes currentFragment; the rest are hidden
                // and flagged as not visible to the user until selectOrderFragment picks them.
                if (i == 0) {
                    currentFragment = fragment;
                    fragment.setUserVisibleHint(true);
                    tran.show(fragment);
                } else {
                    fragment.setUserVisibleHint(false);
                    tran.hide(fragment);
                }
            }

            // Lets the commit go through even when the reply arrives after the fragment's state
            // was saved; the transaction is then not part of the saved state.
            tran.commitAllowingStateLoss();
        } else {
            PagerSelectedAdapter<ResourceGameLabelFragment> pagerSelectedAdapter =
                    new PagerSelectedAdapter<ResourceGameLabelFragment>(getChildFragmentManager()) {

                        @Override
                        public int getCount() {
                            return filterInfo.orderList.size();
                        }

                        @Override
                        public ResourceGameLabelFragment getItem(int pos) {
                            String cateIds = joinCategoryIds();
                            String tagIds = joinTagIds();
                            return ResourceGameLabelFragment.newInstance(cateIds, tagIds,
                                    filterInfo.orderList.get(pos).orderType, resourceType);
                        }

                        @Override
                        public CharSequence getPageTitle(int pos) {
                            return filterInfo.orderList.get(pos).name;
                        }
                    };
            viewPager.setAdapter(pagerSelectedAdapter);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                // Keys are MD5 hashes of the JSON form of the joined id strings, and the page says
                // whether they match its current filter. On a mismatch an idle pager reloads page
                // 0 of the list, while dragging or settling only clears it. Every scroll-state
                // change runs this check and can send the order statistic.
                @Override
                public void onPageScrollStateChanged(int state) {
                    String keyOld = Md5Utils.md5(JsonUtils.toJson(joinCategoryIds()));
                    String keyNew = Md5Utils.md5(JsonUtils.toJson(joinTagIds()));
                    ResourceGameLabelFragment currentFragment = getCurrentFragment();

                    if (!currentFragment.isSameFilter(keyOld, keyNew)) {
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            currentFragment
                                    .updateFilter(0, joinCategoryIds(), joinTagIds());
                        } else {
                            currentFragment
.resetList();
                        }

                        StatisticsManager.getInstance()
                                .sendEventWithValue("resource_label_select_order",
                                        filterInfo.orderList
                                                .get(viewPager.getCurrentItem())
                                                .name);
                    }
                }
            });
            tabStrip.setViewPager(viewPager);
        }
    }

    /**
     * Binds the first group to networkView with NO_LIMIT_TAG_ID_2 and the second to sizeView with
     * NO_LIMIT_TAG_ID_4; each listener captures its own group. A view whose group is missing keeps
     * its earlier visibility.
     */
    private void bindTagFilters() {
        if (filterInfo != null && filterInfo.tags != null) {
            for (int i = 0; i < filterInfo.tags.size(); i++) {
                if (i < 2) {
                    final GameLabelFilterConditionInfo.Tags tag =
                            filterInfo.tags.get(i);

                    if (i == 0) {
                        networkView.setVisibility(View.VISIBLE);
                        networkView.setText(tag.title);
                        networkView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When either tag view is already marked selected, another tag
                                // popup is open, so the click is ignored.
                                if (isFilterSelected()) {
                                    return;
                                }
                                markFilterSelected(networkView);
                                showTagPopup(tag, networkView, NO_LIMIT_TAG_ID_2);
                            }
                        });
                    } else if (i == 1) {
                        sizeView.setVisibility(View.VISIBLE);
                        sizeView.setText(tag.title);
                        sizeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isFilterSelected()) {
                                    return;
                                }

                                markFilterSelected(sizeView);
                                showTagPopup(tag, sizeView, NO_LIMIT_TAG_ID_4);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Does nothing before filter data arrives or once the fragment is detached. The popup is
     * capped at 65% of screen height, and its list at that minus 64dp: a 2000px screen at density
     * 3 gives 1300px and 1108px.
     */
    private void showCategoryPopup(View anchor) {
        if (filterInfo == null || getContext() == null) {
            return;
        }

        Drawable gradientBg;
        if (com.skin.theme.ThemeUtils.isDayMode()) {
            gradientView.setGradientColors(Color.parseColor("#00323232"), Color.parseColor("#B3767676"));
        } else {
            gradientView.setGradientColors(Color.parseColor("#0D000000"), Color.parseColor("#4D000000"));
        }

        gradientView.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_resource_game_category, null);
        gradientBg = DrawableUtils.createRoundRectDrawable(getContext(),
                com.skin.theme.ThemeUtils.getColor(contentView.getContext(), R.attr.backgroundTopicDetail), 10);
        Drawable btnCnclBg = DrawableUtils.createRoundRectDrawable(getContext(), Color.parseColor("#11B657"), 18);
        Drawable btnSureBg = DrawableUtils.createStrokeRoundRectDrawable(com.skin.theme.ThemeUtils.getColor(contentView.getContext(), R.attr.splitColorFifth),
                DensityUtils.dpToPx(1), DensityUtils.dpToPx(18));

        PopupWindow popWnd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorDrawable bgDrawable = new ColorDrawable();
        bgDrawable.setColor(com.skin.theme.ThemeUtils.getColor(getContext(), R.color.transparent));
        popWnd.setBackgroundDrawable(bgDrawable);
        // Together with the background drawable, these let a touch outside close the popup, which
        // runs the dismiss listener.
        popWnd.setFocusable(true);
        popWnd.setOutsideTouchable(true);

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_flex_box_layout_label);
        ConstraintLayout layout = contentView.findViewById(R.id.ctl_content_container);
        int maxHeight = (int) (DensityUtils.getScreenHeight(getContext()) * 0.65);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        params.matchConstraintMaxHeight = maxHeight - DensityUtils.dipToPx(getContext(), 64);
        layout.setMaxHeight(maxHeight);
        layout.setBackground(gradientBg);

        GroupLabelAdapter adapter = new GroupLabelAdapter(filterInfo.cateList);
        // Seeds the adapter with the committed category ids and the server's per-selection limit;
        // changes made in the adapter stay there until confirm copies them back.
        adapter.setSelected(selectedCategoryIds, filterInfo.cateMostSelectCount);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        TextView bt_cancel_selected = contentView.findViewById(R.id.tv_cancel_selected);
        bt_cancel_selected.setBackground(btnSureBg);
        bt_cancel_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the adapter's pending selection; the committed set keeps its ids
                // until confirm, so closing afterwards leaves the old filter in place.
                adapter.clearSelection();
                Set<Integer> selectedTags = adapter.getSelectedIds();

                if (selectedTags.size() > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(String.valueOf(selectedTags.size()));
                } else {
                    badgeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        Button bt_sure_selected = contentView.findViewById(R.id.bt_sure_selected);
        bt_sure_selected.setBackground(btnCnclBg);
        bt_sure_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm replaces the committed set with the adapter's ids, then resets the
                // current page and reloads it from page 0 with the new joined strings.
                Set<Integer> selectedTags = adapter.getSelectedIds();
                selectedCategoryIds.clear();
                selectedCategoryIds.addAll(selectedTags);

                ResourceGameLabelFragment currentFragment = getCurrentFragment();
                currentFragment
.resetList();
                currentFragment
                        .updateFilter(0, joinCategoryIds(), joinTagIds());

                popWnd.dismiss();
                // One statistics event is sent per confirmed category, valued with its name from
                // categoryNames.
                for (Integer tag : selectedTags) {
                    StatisticsManager.getInstance()
                            .sendEventWithValue("resource_label_select_category_id", categoryNames.get(tag));
                }
            }
        });

        // Shows the pending count while the user taps; on dismiss updateSelectedCountBadge sets it
        // back to the committed count.
        adapter.setSelectionListener(new GroupLabelAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                if (count > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(String.valueOf(count));
                } else {
                    badgeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Runs on confirm and on outside dismiss alike: hides the overlay, restores the resting
        // button look, resets the frame-mode category view and resyncs the badge.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gradientView.setVisibility(View.INVISIBLE);
                // The popup can be dismissed after the fragment detaches, and then no context is
                // available to build the drawable.
                if (getContext() != null) {
                    Drawable selectDrawable;
                    if (com.skin.theme.ThemeUtils.isDayMode()) {
                        selectDrawable = DrawableUtils.createRoundRectDrawable(getContext(), Color.parseColor("#F7F7F7"), 17);
                    } else {
                        selectDrawable = DrawableUtils.createRoundRectDrawable(getContext(), Color.parseColor("#323232"), 17);
                    }
                    categoryView.setBackground(selectDrawable);
                }

                categoryView.setSelected(false);
                labelImageView.setVisibility(View.INVISIBLE);
                resetFilterView(singleCateView);
                updateSelectedCountBadge();
            }
        });

        popWnd.showAsDropDown(anchor);
    }

    /**
     * Order entries are wrapped as TagVoInfos with orderType as the id so GameTagFilterAdapter can list
     * them. The current order is found by matching the displayed name, and stays 0 if none
     * matches.
     */
    private void showOrderPopup() {
        // Marks the order label as active; the dismiss listener below clears that with
        // resetFilterView.
        markFilterSelected(orderTypeView);

        String currentOrder = orderTypeView.getText().toString();
        List<GameLabelFilterConditionInfo.Tags.TagVoInfos> data = new ArrayList<>();

        int currentOrderType = 0;
        for (int i = 0; i < StringUtils.getSize(filterInfo.orderList); i++) {
            GameLabelFilterConditionInfo.OrderList order = filterInfo.orderList.get(i);
            if (order.name.equals(currentOrder)) {
                currentOrderType = order.orderType;
            }
            data.add(new GameLabelFilterConditionInfo.Tags.TagVoInfos(
                    order.name, order.orderType));
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tag_label, null);
        Drawable drawable = DrawableUtils.createRoundRectDrawable(getContext(),
                com.skin.theme.ThemeUtils.getColor(contentView.getContext(), R.attr.backgroundTopicDetail), 10);

        PopupWindow popWnd = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorDrawable bgDrawable = new ColorDrawable();
        bgDrawable.setColor(com.skin.theme.ThemeUtils.getColor(getContext(), R.color.transparent));
        popWnd.setBackgroundDrawable(bgDrawable);
        popWnd.setFocusable(true);
        popWnd.setOutsideTouchable(true);

        ConstraintLayout layout = contentView.findViewById(R.id.ctl_content_container);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_flex_box_layout_label);
        int maxHeight = (int) (DensityUtils.getScreenHeight(getContext()) * 0.7);
        layout.setMaxHeight(maxHeight);

        recyclerView.setBackground(drawable);
        GameTagFilterAdapter adapter = new GameTagFilterAdapter(data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Holds just the current order type, so the adapter highlights that single row.
        TreeSet<Integer> iset = new TreeSet<>();
        iset.add(currentOrderType);
        adapter.setSelectedTags(iset);

        adapter.setOnTagClickListener(new GameTagFilterAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(GameLabelFilterConditionInfo.Tags.TagVoInfos tagVoInfos) {
                // The new order name becomes the label text, and the next popup finds the current
                // order by matching that name. selectOrderFragment switches the page through the
                // frame-mode list.
                orderTypeView.setText(tagVoInfos.tagName);
                selectOrderFragment(tagVoInfos.tagId);
                popWnd.dismiss();
            }
        });
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetFilterView(orderTypeView);
            }
        });
        popWnd.showAsDropDown(tagContainer);
    }

    /**
     * Builds a one-group popup whose first row is "不限" with the passed no-limit id, followed by
     * that group's tags.
     */
    private void showTagPopup(final GameLabelFilterConditionInfo.Tags tag, final TextView tv, int type) {
        if (getContext() == null) {
            return;
        }

        final List<GameLabelFilterConditionInfo.Tags.TagVoInfos> data = new ArrayList<>();
        data.add(0, new GameLabelFilterConditionInfo.Tags.TagVoInfos("不限", type));
        data.addAll(tag.tagVoInfos);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tag_label, null);
        Drawable drawable = DrawableUtils.createRoundRectDrawable(getContext(),
                com.skin.theme.ThemeUtils.getColor(contentView.getContext(), R.attr.backgroundTopicDetail), 10);

        PopupWindow popWnd = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorDrawable bgDrawable = new ColorDrawable();
        bgDrawable.setColor(com.skin.theme.ThemeUtils.getColor(getContext(), R.color.transparent));
        popWnd.setBackgroundDrawable(bgDrawable);
        popWnd.setFocusable(true);
        popWnd.setOutsideTouchable(true);

        ConstraintLayout layout = contentView.findViewById(R.id.ctl_content_container);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_flex_box_layout_label);
        int maxHeight = (int) (DensityUtils.getScreenHeight(getContext()) * 0.7);
        layout.setMaxHeight(maxHeight);

        recyclerView.setBackground(drawable);
        GameTagFilterAdapter adapter = new GameTagFilterAdapter(data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // With nothing committed, all four no-limit ids are added, so the "不限" row shows as chosen
        // in either group; joinTagIds skips them, so the request is unchanged.
        if (selectedTagIds.isEmpty()) {
            selectedTagIds.add(NO_LIMIT_TAG_ID_1);
            selectedTagIds.add(NO_LIMIT_TAG_ID_2);
            selectedTagIds.add(NO_LIMIT_TAG_ID_3);
            selectedTagIds.add(NO_LIMIT_TAG_ID_4);
        }
        adapter.setSelectedTags(selectedTagIds);
        adapter.setOnTagClickListener(new GameTagFilterAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(GameLabelFilterConditionInfo.Tags.TagVoInfos tagVoInfos) {
                if (!tagVoInfos.tagName.equals("不限")) {
                    tv.setText(tagVoInfos.tagName);
                } else {
                    tv.setText(tag.title);
                }

                // Clears any horizontal scroll left over from an earlier long label before the new
                // text is measured.
                tv.setScrollX(0);

                // A label that spans more than one line is left-aligned and made horizontally
                // scrollable; otherwise it is centred and scrolling is switched off.
                if (tv.getLineCount() > 1) {
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tv.setHorizontallyScrolling(true);
                } else {
                    tv.setGravity(Gravity.CENTER);
                    tv.setMovementMethod(null);
                    tv.setHorizontallyScrolling(false);
                    tv.setFocusable(true);
                    tv.setClickable(true);
                }

                // Removes every id offered in this popup, including its "不限" id, before adding the
                // clicked one, so each group holds one choice and other groups stay as they were.
                // From {770, 771, 772, 773}, clicking 805 in the first group leaves {770, 772,
                // 773, 805}, which joins as "805".
                for (GameLabelFilterConditionInfo.Tags.TagVoInfos vo : data) {
                    selectedTagIds.remove(vo.tagId);
                }

                selectedTagIds.add(tagVoInfos.tagId);
                popWnd.dismiss();

                ResourceGameLabelFragment currentFragment = getCurrentFragment();
                currentFragment
.resetList();
                currentFragment
                        .updateFilter(0, joinCategoryIds(), joinTagIds());

                // One statistics event is sent per id in the set, no-limit ids included, each
                // valued with its name from tagNames.
                for (Integer tagId : selectedTagIds) {
                    StatisticsManager.getInstance()
                            .sendEventWithValue("resource_label_select_tag_id", tagNames.get(tagId));
                }
            }
        });
        // Resetting both tag views also makes isFilterSelected false again, so either tag view can
        // open a popup after this.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetFilterView(networkView);
                resetFilterView(sizeView);
            }
        });
        popWnd.showAsDropDown(tagContainer);
    }

    /**
     * Walks orderList and fragments by the same index, showing the page whose orderType matches
     * and hiding the rest. With orders of type 1 and 2, selecting 2 shows index 1 and hides index
     * 0. The newly shown page reloads only if its filter keys differ from the committed selection.
     */
    private void selectOrderFragment(int orderType) {
        if (filterInfo == null) {
            return;
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < StringUtils.getSize(filterInfo.orderList); i++) {
            GameLabelFilterConditionInfo.OrderList data = filterInfo.orderList.get(i);
            ResourceGameLabelFragment fragment = fragments.get(i);
            if (data.orderType == orderType) {
                transaction.show(fragment);
                fragment.setUserVisibleHint(true);
                String keyOld = Md5Utils.md5(JsonUtils.toJson(joinCategoryIds()));
                String keyNew = Md5Utils.md5(JsonUtils.toJson(joinTagIds()));
                if (!fragment.isSameFilter(keyOld, keyNew)) {
                    fragment
.resetList();
                    fragment
                            .updateFilter(0, joinCategoryIds(), joinTagIds());

                    StatisticsManager.getInstance()
                            .sendEventWithValue("resource_label_select_order", data.name);
                }
                // Becomes the target of later filter confirmations through getCurrentFragment.
                currentFragment = fragment;
            } else {
                transaction.hide(fragment);
            }
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Toggles the selected state each call and always sets the select triangle; the green text is
     * applied only on the step from unselected to selected. resetFilterView undoes both.
     */
    private void markFilterSelected(TextView view) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_game_tag_select_triangle).mutate();
        if (!view.isSelected()) {
            view.setTextColor(Color.parseColor("#FF11B657"));
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        view.setSelected(!view.isSelected());
    }

    @Override
    public String getPageKey() {
        return pageKey;
    }

    /**
     * Returns the name of the first order entry with this type, or "" when no data has arrived or
     * no entry matches.
     */
    @Override
    public String getOrderName(int orderType) {
        if (filterInfo != null && filterInfo.orderList != null) {
            for (GameLabelFilterConditionInfo.OrderList list : filterInfo.orderList) {
                if (orderType == list.orderType) {
                    return list.name;
                }
            }
        }
        return "";
    }

    /**
     * Natural ascending order, the same as a default TreeSet; a null element makes compareTo
     * throw.
     */
    private static class IntegerComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Clears both committed sets, hides the badge and restores the tag titles; it does not reload
     * any page or touch the order label.
     */
    @Override
    public void resetFilters() {
        selectedCategoryIds.clear();
        selectedTagIds.clear();
        updateSelectedCountBadge();
        updateTagTitles();
    }

    /**
     * super.onRetry reaches the base-class version, so the onRetry override below, which routes
     * here, does not recurse; the filter request is then sent again under the same sessionId.
     */
    @Override
    public void onReloadData() {
        super.onRetry();
        reportPageShown();
    }

    @Override
    protected void onRetry() {
        onReloadData();
    }

    // The filters as the pages of the label list read them for their statistics.
    @Override
    public void onFilterReset() {
        resetFilters();
    }

    /**
     * Gives the comma-joined category names from getCategoryNames, or the type label when none is
     * selected, not numeric ids.
     */
    @Override
    public String getCategoryIdStr() {
        return getCategoryNames();
    }

    @Override
    public String getTagsInfoIdStr() {
        // Gives the comma-joined tag names, no-limit ids included, since joinTagNames does not
        // filter them.
        return getTagNames();
    }

    @Override
    public String getExtraStatInfo() {
        return pageKey;
    }

    @Override
    public String getOrderTypeName(int orderType) {
        return getOrderName(orderType);
    }

    @Override
    public String getCategoryNames() {
        return joinCategoryNames(",");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreate has already set resourceType, which initViews needs for its view choices before
        // it sends the filter request.
        View view = inflater.inflate(R.layout.fragment_resource_game_label_container, container, false);
        initViews(view);
        return view;
    }

    @Override
    public String getTagNames() {
        return joinTagNames(",");
    }

    /**
     * The arguments are read before super.onCreate, so resourceType, pageKey and any preselected
     * category are set before the view is built. The handler registered at the end is removed in
     * onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppTypes cateTypeItem = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            resourceType = bundle.getInt(PARAM_RESOURCE_TYPE, 0);
            cateTypeItem = bundle.getParcelable(GAME_LABEL_BEAN);
        }

        // The exposure tracker is named by resource type and handed out through getStatTracker.
        exposureTracker = new PageExposureHelper(resourceType == 0 ? "单机页" : "网游页");

        if (cateTypeItem != null) {
            selectedCategoryIds.add(cateTypeItem.type_id);
            pageKey = resourceType == 0 ? "单机分类id" : "网游分类id";
        } else {
            pageKey = resourceType == 0 ? "单机" : "网游";
        }

        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @NonNull
    @Override
    public PageExposureHelper getStatTracker() {
        return exposureTracker;
    }
}
