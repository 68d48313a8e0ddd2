/*
 * Builds a game listing screen whose results can be narrowed by categories and by four tag groups,
 * with one pager page per sort order returned by the server. In onCreate the intent extras pick
 * the resource type and an optional preselected category, and the activity subscribes to an event
 * callback. It then requests the filter conditions, showing a loading state until they arrive.
 * applyFilterInfo stores the reply, builds the tag buttons, the pager and the id-to-name maps. The
 * two popups edit the sorted id sets selectedCateIds and selectedTagIds. Each confirmed change
 * resets the current page's fragment and refilters it with comma-joined id strings; other pages
 * catch up when the user swipes to them.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.game.AppTypes;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameLabelFilterConditionInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureHelperProvider;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.ui.itemadapter.game.GameTagFilterAdapter;
import com.welvavan.ui.itemadapter.game.GroupLabelAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.LinearGradientView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Description :单机页、网游页
 */

public class ResourceGameLabelActivity extends HTBaseLoadingActivity implements ExposureHelperProvider, ResourceGameLabelFragment.FilterListener {
    /**
     * Intent extra keys read in onCreate: an int resource type (TypeConstants) and an optional
     * parcelable AppTypes whose type_id is preselected as a category.
     */
    public static final String EXTRA_RESOURCE_TYPE = "PARAM_RESOURCE_TYPE";
    public static final String EXTRA_GAME_LABEL_BEAN = "GAME_LABEL_BEAN";

    /**
     * TYPE_DEFAULT selects the 单机 variant, with the tag row shown; any other value selects the 网游
     * variant, which hides the tag row.
     */
    public static class TypeConstants {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_OTHER = 1;
    }

    /**
     * The four ids are given to the "不限" entry at the top of the matching tag group's popup.
     * getSelectedTagIdsString drops them, so choosing "不限" removes that group from the request.
     */
    public static final int TAG_NATURE = 0x302; //标签“不限”选项的id
    public static final int TAG_NETWORK = 0x303; //标签“不限”选项的id
    public static final int TAG_LANGUAGE = 0x304; //标签“不限”选项的id
    public static final int TAG_SIZE = 0x305; //标签“不限”选项的id

    /**
     * Set in onCreate to one of four labels, chosen by resource type and by whether a category was
     * passed in; returned as extra stat info.
     */
    private String pagePath;
    private int resourceType = TypeConstants.TYPE_DEFAULT;

    /**
     * Created before super.onCreate and never reassigned, so the NonNull getter has a value
     * throughout the activity's life.
     */
    private PageExposureHelper statPage;

    private ImageView backButton; // 顶部导航栏 返回按钮
    private ImageView searchButton; // 顶部导航栏 搜索按钮

    /**
     * Overlay made visible while the category popup is open; hidden again when the popup is
     * dismissed.
     */
    private LinearGradientView gradientBackground; // 背景

    private View llContainer; // tablayout 容器
    private TextView titleText; // 标题
    private SelectedViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView categoryFilterView; // 全部分类筛选

    private ImageView labelArrow; // 标签箭头
    /**
     * Badge that shows how many categories are selected; it is invisible when the count is zero.
     */
    private TextView selectedCountText; // 标签角标
    private TextView natureText, networkText, languageText, sizeText;

    /**
     * Row holding the four tag buttons; the tag popup drops down from it.
     */
    private View tagsListContainer;

    /**
     * Id-to-name lookups rebuilt in applyFilterInfo from the server reply. They are used for stat
     * reporting and for the name strings passed to the fragment.
     */
    private Map<Integer, String> cateNames = new HashMap();
    private Map<Integer, String> tagNames = new HashMap();

    /**
     * Orders Integers by their natural ascending value. A null element would throw from compareTo.
     */
    private static class IntegerComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIntegers((Integer) o1, (Integer) o2);
        }

        public int compareIntegers(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Sorted sets, so every joined id string lists ids in ascending order. For example, selecting
     * 12 then 5 gives "5,12". This stable order lets the MD5 comparison in setupPager treat the
     * same selection as the same filter. Duplicates are stored once.
     */
    private TreeSet<Integer> selectedCateIds = new TreeSet<>(new IntegerComparator());
    private TreeSet<Integer> selectedTagIds = new TreeSet<>(new IntegerComparator());

    /**
     * Fixed per instance when the activity is created, from the creation time in milliseconds.
     * onRecvGameFilter ignores any reply whose tag differs, so replies to other screens' requests
     * are not applied here.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());
    /**
     * Null until the first successful reply. showCategoryPopup checks for this; the pager and tag
     * buttons are only built after it is set.
     */
    private GameLabelFilterConditionInfo filterInfo;

    @Override
    @NonNull
    public PageExposureHelper getExposureHelper() {
        return statPage;
    }

    /**
     * Clears both selections, hides the badge and puts the four tag buttons back to their group
     * titles. It relies on filterInfo being loaded, because bindTagTitles reads its tags.
     */
    @Override
    public void onFilterReset() {
        selectedCateIds.clear();
        selectedTagIds.clear();
        updateSelectedCount();
        bindTagTitles();
    }

    /**
     * Despite the name, returns the selected category names joined by commas, or the page title
     * when nothing is selected.
     */
    @Override
    public String getCategoryIdStr() {
        return joinCateNames(",");
    }

    /**
     * Returns the names of the selected tag ids, comma-joined in ascending id order, or "" when no
     * tag is selected.
     */
    @Override
    public String getTagsInfoIdStr() {
        return joinTagNames(",");
    }

    /**
     * Linear search of the server's order list for a matching orderType. It returns that entry's
     * name, or "" when none matches.
     */
    @Override
    public String getOrderTypeName(int currentOrderType) {
        String name;
        for (GameLabelFilterConditionInfo.OrderList order : filterInfo.orderList) {
            if (currentOrderType == order.orderType) {
                name = order.name;
                return name;
            }
        }
        return "";
    }

    @Override
    public String getExtraStatInfo() {
        return pagePath;
    }

    /**
     * The resource type must be read first, because the exposure helper's page name depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        resourceType = getIntent().getIntExtra(EXTRA_RESOURCE_TYPE, TypeConstants.TYPE_DEFAULT);
        statPage = new PageExposureHelper(resourceType == TypeConstants.TYPE_DEFAULT ? "单机页" : "网游页");
        // statPage already exists here, so any use of getExposureHelper during the base class's
        // creation gets a value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_game_label);

        // When a category arrives from the caller, its id is seeded into the selection. It is then
        // shown in the badge and sent with the first page request once filters load.
        AppTypes appTypes = getIntent().getParcelableExtra(EXTRA_GAME_LABEL_BEAN);
        if (appTypes != null) {
            selectedCateIds.add(appTypes.type_id);
            pagePath = resourceType == TypeConstants.TYPE_DEFAULT ? "单机分类id" : "网游分类id";
        } else {
            pagePath = resourceType == TypeConstants.TYPE_DEFAULT ? "单机" : "网游";
        }

        // Subscribes filterCallback before the request is sent in init, so the reply cannot arrive
        // unheard; onDestroy removes it.
        EventNotifyCenter.add(TopicEvents.class, filterCallback);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(filterCallback);
    }

    /**
     * Order matters: views are looked up before they are styled, and listeners are attached before
     * the request. The loading state is shown last; the callback replaces it with content or an
     * error.
     */
    private void init() {
        // 沉浸式状态栏
        applyImmersionBar();

        // 初始化View
        initTopBar();
        initViews();

        // 设置UI
        setupHeader();

        // 设置监听
        setupClickListeners();

        requestFilterCondition();

        showLoading();
    }

    /**
     * Only in day mode is the status bar set to dark icons and drawn without fitting system
     * windows; night mode leaves it untouched.
     */
    private void applyImmersionBar() {
        if (ThemeUtils.isDayMode()) {
            ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).init();
        }
    }

    /**
     * Hides the base title bar and uses the layout's own back and search icons. Both are tinted
     * dark for day mode and white for night mode.
     */
    private void initTopBar() {
        setTitleBarVisible(false);
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchButton = (ImageView) findViewById(R.id.iv_search);

        backButton.setImageDrawable(DrawableUtils.tintDrawable(backButton.getDrawable(), Color.parseColor(ThemeUtils.isDayMode() ? "#323232" : "#ffffff")));
        searchButton.setImageDrawable(DrawableUtils.tintDrawable(searchButton.getDrawable(), Color.parseColor(ThemeUtils.isDayMode() ? "#323232" : "#ffffff")));
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_cate_title);
        gradientBackground = (LinearGradientView) findViewById(R.id.lgv_backgroup);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        llContainer = findViewById(R.id.ll_container);
        selectedCountText = (TextView) findViewById(R.id.tv_dm);

        viewPager = (SelectedViewPager) findViewById(R.id.svp_game);

        categoryFilterView = (TextView) findViewById(R.id.tv_category_filter);

        natureText = (TextView) findViewById(R.id.tv_game_nature);
        networkText = (TextView) findViewById(R.id.tv_network_circumstances);
        languageText = (TextView) findViewById(R.id.tv_game_language);
        sizeText = (TextView) findViewById(R.id.tv_game_size);
        tagsListContainer = findViewById(R.id.ll_tags_list);

        labelArrow = (ImageView) findViewById(R.id.img_label);
    }

    /**
     * The overlay starts hidden; it only appears while the category popup is open. The tag row is
     * visible only for TYPE_DEFAULT.
     */
    private void setupHeader() {
        // 分类筛选设置
        updateCategoryStyle();

        gradientBackground.setVisibility(View.INVISIBLE);

        titleText.setText(resourceType == TypeConstants.TYPE_DEFAULT ? "单机" : "网游");

        // 标签设置
        tagsListContainer.setVisibility(resourceType == TypeConstants.TYPE_DEFAULT ? View.VISIBLE : View.GONE);

        setupTabStrip();
    }

    /**
     * Styles the category chip and the arrow for the current theme, using a rounded background
     * with radius 17. The onDismiss handler of the category popup rebuilds the same day/night
     * background after the popup closes.
     */
    private void updateCategoryStyle() {
        Drawable bgCategoryDrawable;
        Drawable bgCategoryLabelDownDrawable;
        if (ThemeUtils.isDayMode()) {
            titleText.setTextColor(Color.parseColor("#323232"));
            bgCategoryDrawable = DrawableUtils.createSolidRoundRect(this, Color.parseColor("#F7F7F7"), 17);
            bgCategoryLabelDownDrawable = getResources().getDrawable(R.drawable.ic_cate_popup_rect_day);
        } else {
            titleText.setTextColor(Color.parseColor("#FFFFFF"));
            bgCategoryDrawable = DrawableUtils.createSolidRoundRect(this, Color.parseColor("#323232"), 17);
            bgCategoryLabelDownDrawable = getResources().getDrawable(R.drawable.ic_cate_popup_rect_night);
        }
        categoryFilterView.setBackground(bgCategoryDrawable);
        labelArrow.setImageDrawable(bgCategoryLabelDownDrawable);
    }

    /**
     * Configures the tab strip once; the tab titles come later, when setupPager attaches the
     * ViewPager.
     */
    private void setupTabStrip() {
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 13));// 字号
        tabStrip.setShouldExpand(true);
        tabStrip.setRoundIndicator(true);
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setTextColor(ThemeUtils.getColor(this, R.attr.categoryDetailDescColor));//设置默认文字颜色
        tabStrip.setIndicatorFitText(true);
        tabStrip.setIndicatorColor(Color.parseColor("#800CC85C")); // 设置Tab底部指示线的颜色
        int indicatorHeight = DensityUtils.dipToPx(this, 6);
        tabStrip.setIndicatorHeight(indicatorHeight); // 设置Tab底部线的高
        // Runs in onCreate before layout, when getHeight() is still 0. The offset is then half the
        // indicator height: for example, 6dp at density 3 is 18px, giving an offset of 9.
        tabStrip.setIndicatorOffset(tabStrip.getHeight() + indicatorHeight / 2);
        tabStrip.setSelectedTextBold(true);
        tabStrip.setSelectedTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF")); // 设置Tab标题文字的选中颜色

        // Keeps up to two pages on each side of the current one alive, so nearby sort pages keep
        // their fragments while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Sends the same request again with the same requestTag, so the reply still passes the tag
     * check in the callback.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        requestFilterCondition();
    }

    /**
     * Back finishes the activity and search opens resource search. The category chip opens the
     * category popup, with its own debounce and styling.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearch(ResourceGameLabelActivity.this);
            }
        });

        //标签点击
        categoryFilterView.setOnClickListener(new View.OnClickListener() {

            // Per-listener timestamp: a second click within 1500 ms of the last accepted one is
            // ignored. This stops a double tap from opening two popups.
            private long lastClickTime = 0;

            @Override
            public void onClick(final View v) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) < 1500) {
                    return;
                }
                lastClickTime = currentTime;

                // Only when opening, the highlighted background and the arrow appear after a 100
                // ms delay. Closing is handled by the popup's dismiss listener instead.
                if (!categoryFilterView.isSelected()) {
                    labelArrow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable bgCategoryDrawable = DrawableUtils.createSolidRoundRect(v.getContext(), ThemeUtils.isDayMode() ? Color.parseColor("#FFFFFF") : Color.parseColor("#3E3E3E"), 17);
                            categoryFilterView.setBackground(bgCategoryDrawable);
                            labelArrow.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }

                // Selection is toggled after the delayed post is queued, so the isSelected check
                // above reads the state from before this click.
                categoryFilterView.setSelected(!categoryFilterView.isSelected());

                // 显示背景
                gradientBackground.setVisibility(View.VISIBLE);
                if (ThemeUtils.isDayMode()) {
                    gradientBackground.setGradientColors(Color.parseColor("#00323232"), Color.parseColor("#B3767676"));
                } else {
                    gradientBackground.setGradientColors(Color.parseColor("#0D000000"), Color.parseColor("#4D000000"));
                }

                // Returns early without a popup if filter data has not loaded. The overlay made
                // visible above then stays until the next successful popup is dismissed.
                showCategoryPopup();

                StatisticsManager.getInstance().report("resource_label_tag_choice");
            }
        });

    }

    /**
     * Shows the category picker below the tab container. The picker edits a copy of the selection
     * held by the adapter; only the confirm button writes it back into selectedCateIds.
     */
    private void showCategoryPopup() {
        if (filterInfo == null)
            return;

        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_resource_game_category, null);

        Drawable bgOrder = DrawableUtils.createSolidRoundRect(this, ThemeUtils.getColor(popupView.getContext(), R.attr.backgroundTopicDetail), 10);
        Drawable bgComplete = DrawableUtils.createSolidRoundRect(this, Color.parseColor("#11B657"), 18);
        Drawable bgReset = DrawableUtils.createTransparentStrokeDrawable(ThemeUtils.getColor(popupView.getContext(), R.attr.splitColorFifth), DensityUtils.dpToPx(1), DensityUtils.dpToPx(18));

        // The transparent background together with focusable and outside-touchable lets a tap
        // outside or back dismiss the popup, which triggers onDismiss below.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ThemeUtils.getColor(this, R.color.transparent));
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        RecyclerView mRvCategoryLabelLayout = (RecyclerView) popupView.findViewById(R.id.rv_flex_box_layout_label);
        ConstraintLayout contentContainer = (ConstraintLayout) popupView.findViewById(R.id.ctl_content_container);

        // The card is capped at 65% of screen height, and the list at that cap minus 64dp so the
        // buttons stay inside. For example, a 2000px screen at density 3 gives 1300px for the card
        // and 1108px for the list.
        int contentMaxHeight = (int) (0.65 * DensityUtils.getScreenHeight(this));
        ConstraintLayout.LayoutParams rvLayoutParams = (ConstraintLayout.LayoutParams) mRvCategoryLabelLayout.getLayoutParams();
        rvLayoutParams.matchConstraintMaxHeight = contentMaxHeight - DensityUtils.dipToPx(this, 64);
        contentContainer.setMaxHeight(contentMaxHeight);

        contentContainer.setBackground(bgOrder);

        final GroupLabelAdapter labelAdapter = new GroupLabelAdapter(filterInfo.cateList);
        // Gives the adapter the current selection and the server's cateMostSelectCount.
        labelAdapter.setSelected(selectedCateIds, filterInfo.cateMostSelectCount);
        mRvCategoryLabelLayout.setLayoutManager(new LinearLayoutManager(this));
        mRvCategoryLabelLayout.setAdapter(labelAdapter);

        TextView mTvCancelSelected = (TextView) popupView.findViewById(R.id.tv_cancel_selected);
        mTvCancelSelected.setBackground(bgReset);
        // Reset clears only the adapter's selection and badge; selectedCateIds is unchanged. If
        // the popup is then closed without confirming, onDismiss restores the badge from the saved
        // selection.
        mTvCancelSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelAdapter.clearSelection();
                Set<Integer> selectedSet = labelAdapter.getSelectedIds();
                if (selectedSet.size() > 0) {
                    selectedCountText.setVisibility(View.VISIBLE);
                    selectedCountText.setText(String.valueOf(selectedSet.size()));
                } else {
                    selectedCountText.setVisibility(View.INVISIBLE);
                }
            }
        });

        Button mBtSureSelected = (Button) popupView.findViewById(R.id.bt_sure_selected);
        mBtSureSelected.setBackground(bgComplete);
        mBtSureSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm replaces the saved selection with the adapter's. Only the fragment of
                // the visible page is reset and refiltered now; other pages compare filters when
                // they are swiped to.
                Set<Integer> selectedSet = labelAdapter.getSelectedIds();
                selectedCateIds.clear();
                selectedCateIds.addAll(selectedSet);

                ResourceGameLabelFragment fragment = (ResourceGameLabelFragment) ((PagerSelectedAdapter) viewPager.getAdapter()).getPosFragment(viewPager.getCurrentItem());

                fragment.resetList();
                // Passes 0 as the first argument with the new sorted category id string and the
                // tag id string.
                fragment.updateFilter(0, getSelectedCateIdsString(), getSelectedTagIdsString());
                popupWindow.dismiss();

                // Reports each chosen category by name from cateNames; an id missing from the map
                // reports null.
                for (Integer cateid :
                        selectedSet) {
                    StatisticsManager.getInstance().reportWithValue("resource_label_select_category_id", cateNames.get(cateid));
                }
            }
        });

        // Keeps the badge in step with live taps inside the popup, before any confirmation.
        labelAdapter.setSelectionListener(new GroupLabelAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectNumber) {
                if (selectNumber > 0) {
                    selectedCountText.setVisibility(View.VISIBLE);
                    selectedCountText.setText(String.valueOf(selectNumber));
                } else {
                    selectedCountText.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Undoes the open-state styling and recomputes the badge from selectedCateIds. After a
        // cancel the badge therefore shows the saved count, not the popup's unconfirmed one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gradientBackground.setVisibility(View.INVISIBLE);

                Drawable bgCategoryDrawable = DrawableUtils.createSolidRoundRect(ResourceGameLabelActivity.this, ThemeUtils.isDayMode() ? Color.parseColor("#F7F7F7") : Color.parseColor("#323232"), 17);
                categoryFilterView.setBackground(bgCategoryDrawable);
                categoryFilterView.setSelected(false);
                labelArrow.setVisibility(View.INVISIBLE);

                updateSelectedCount();
            }
        });

        popupWindow.showAsDropDown(llContainer);
    }

    /**
     * Shows the count of saved categories, for example 1 when a category came in through the
     * intent, or hides the badge when the set is empty.
     */
    private void updateSelectedCount() {
        if (selectedCateIds.size() > 0) {
            selectedCountText.setVisibility(View.VISIBLE);
            selectedCountText.setText(String.valueOf(selectedCateIds.size()));
        } else {
            selectedCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Joins the sorted category ids with commas and removes the trailing comma: {5, 12} gives
     * "5,12". An empty set gives "".
     */
    @NonNull
    private String getSelectedCateIdsString() {
        StringBuilder typeIdSb = new StringBuilder();
        Iterator iterator = selectedCateIds.iterator();
        while (iterator.hasNext()) {
            Integer typeNameId = (Integer) iterator.next();
            typeIdSb.append(typeNameId).append(",");
        }
        return typeIdSb.length() > 0 ? typeIdSb.deleteCharAt(typeIdSb.lastIndexOf(",")).toString() : "";
    }

    /**
     * Same join as for categories, but skips the four "不限" sentinel ids. For example, {17, 40,
     * 0x302} gives "17,40"; a set holding only sentinels gives "".
     */
    @NonNull
    private String getSelectedTagIdsString() {
        StringBuilder tagsTypeIdSb = new StringBuilder();
        Iterator tagsId = selectedTagIds.iterator();
        while (tagsId.hasNext()) {
            Integer tagId = (Integer) tagsId.next();
            // 过滤掉默认选中的“不限”标记
            if (tagId == TAG_NATURE || tagId == TAG_NETWORK ||
                    tagId == TAG_LANGUAGE || tagId == TAG_SIZE) {
                continue;
            }
            tagsTypeIdSb.append(tagId).append(",");
        }
        return tagsTypeIdSb.length() > 0 ?
                tagsTypeIdSb.deleteCharAt(tagsTypeIdSb.lastIndexOf(",")).toString() : tagsTypeIdSb.append("").toString();
    }

    /**
     * Joins names in ascending id order, so {5, 12} mapped to "A" and "B" gives "A,B". An id with
     * no name appends the text null. With nothing selected it returns the title text instead.
     */
    @NonNull
    private String joinCateNames(String delimiters) {
        StringBuilder typeNameSb = new StringBuilder();
        int index = 0;
        Iterator iterator = selectedCateIds.iterator();
        while (iterator.hasNext()) {
            Integer typeNameId = (Integer) iterator.next();
            if (index != 0) {
                typeNameSb.append(delimiters);
            }
            typeNameSb.append(cateNames.get(typeNameId));
            index++;
        }

        return index != 0 ? typeNameSb.toString() : titleText.getText().toString();
    }

    /**
     * Unlike the id join, this keeps every selected id. Ids that have no entry in tagNames, such
     * as the sentinels, append the text null.
     */
    private String joinTagNames(String delimiters) {
        StringBuilder sbTags = new StringBuilder();
        int index = 0;
        Iterator iterator = selectedTagIds.iterator();
        while (iterator.hasNext()) {
            Integer tagId = (Integer) iterator.next();
            if (index != 0) {
                sbTags.append(delimiters);
            }
            sbTags.append(tagNames.get(tagId));
            index++;
        }

        return sbTags.toString();
    }

    /**
     * The reply comes back through filterCallback, carrying requestTag.
     */
    private void requestFilterCondition() {
        GameResourceRequester.getInstance().loadGameLabelFilter(requestTag, resourceType);
    }

    /**
     * Handler for the filter reply event; registered in onCreate and removed in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private final CallbackHandler filterCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 585)
        public void onRecvGameFilter(String tag, boolean succ, GameLabelFilterConditionInfo info, String msg) {
            // Replies with another tag are dropped. A failed reply or a null info shows the error
            // state, from which onRetry requests again.
            if (requestTag.equals(tag)) {
                if (!succ || info == null) {
                    showError();
                    return;
                }

                applyFilterInfo(info);

                showContent();
            }
        }
    };

    /**
     * A tag button is selected only while its popup is open, because onDismiss unselects all four.
     * This check therefore blocks opening a second tag popup over the first.
     */
    private boolean isFilterLocked() {
        return natureText.isSelected() || networkText.isSelected() || languageText.isSelected() || sizeText.isSelected();
    }

    /**
     * Restores each of the first four buttons to its group title; groups past the fourth have no
     * button.
     */
    private void bindTagTitles() {
        TextView groupText[] = new TextView[]{natureText, networkText, languageText, sizeText};
        for (int i = 0; i < filterInfo.tags.size(); i++) {
            if (i > 3) {
                continue;
            }

            groupText[i].setText(filterInfo.tags.get(i).title);
        }
    }

    /**
     * Shows a single-choice list for one tag group, anchored below the tag row. tagsTitle is the
     * button that opened it, and soleTag is that group's "不限" sentinel id.
     */
    private void showTagPopup(final GameLabelFilterConditionInfo.Tags info, final TextView tagsTitle, int soleTag) {
        final List<GameLabelFilterConditionInfo.Tags.TagVoInfos> infos = new ArrayList<>();
        // The "不限" entry is placed first and carries the sentinel id, so choosing it is recorded
        // in selectedTagIds like any other tag.
        infos.add(0, new GameLabelFilterConditionInfo.Tags.TagVoInfos("不限", soleTag));
        infos.addAll(info.tagVoInfos);

        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_tag_label, null);

        Drawable bgOrder = DrawableUtils.createSolidRoundRect(this, ThemeUtils.getColor(popupView.getContext(), R.attr.backgroundTopicDetail), 10);

        final PopupWindow tagsPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ThemeUtils.getColor(this, R.color.transparent));
        tagsPopupWindow.setBackgroundDrawable(colorDrawable);
        tagsPopupWindow.setFocusable(true);
        tagsPopupWindow.setOutsideTouchable(true);

        ConstraintLayout contentContainer = (ConstraintLayout) popupView.findViewById(R.id.ctl_content_container);
        RecyclerView mRvCategoryLabelLayout = (RecyclerView) popupView.findViewById(R.id.rv_flex_box_layout_label);

        int contentMaxHeight = (int) (0.7 * DensityUtils.getScreenHeight(this));
        contentContainer.setMaxHeight(contentMaxHeight);

        mRvCategoryLabelLayout.setBackground(bgOrder);

        final GameTagFilterAdapter labelAdapter = new GameTagFilterAdapter(infos);
        mRvCategoryLabelLayout.setLayoutManager(new LinearLayoutManager(this));
        mRvCategoryLabelLayout.setAdapter(labelAdapter);

        // When nothing is selected yet, all four sentinels are seeded, so every group's popup
        // shows "不限" as chosen. After a reset the set is empty again and is reseeded on the next
        // open.
        if (selectedTagIds.isEmpty()) {
            selectedTagIds.add(TAG_NATURE);
            selectedTagIds.add(TAG_NETWORK);
            selectedTagIds.add(TAG_LANGUAGE);
            selectedTagIds.add(TAG_SIZE);
        }

        labelAdapter.setSelectedTags(selectedTagIds);

        labelAdapter.setOnTagClickListener(new GameTagFilterAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(GameLabelFilterConditionInfo.Tags.TagVoInfos data) {
                // The button shows the chosen tag's name, or falls back to the group title when
                // "不限" is picked.
                if (!data.tagName.equals("不限")) {
                    tagsTitle.setText(data.tagName);
                } else {
                    tagsTitle.setText(info.title);
                }
                // 标题超过一行时可横向滚动
                tagsTitle.setScrollX(0);
                // A title wider than one line becomes a single horizontally scrollable line,
                // left-aligned. A short title is centred and scrolling is turned off.
                // setScrollX(0) above clears the scroll left over from a longer previous title.
                if (tagsTitle.getLineCount() > 1) {
                    tagsTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tagsTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tagsTitle.setHorizontallyScrolling(true);
                } else {
                    tagsTitle.setGravity(Gravity.CENTER);
                    tagsTitle.setMovementMethod(null);
                    tagsTitle.setHorizontallyScrolling(false);
                    tagsTitle.setFocusable(true);
                    tagsTitle.setClickable(true);
                }

                // 适配单选交互样式
                for (GameLabelFilterConditionInfo.Tags.TagVoInfos voInfos : infos) {
                    selectedTagIds.remove(voInfos.tagId);
                }

                // Every id listed in this popup, the sentinel included, was removed just above.
                // Adding the clicked id leaves exactly one choice for this group, while other
                // groups' choices stay.
                selectedTagIds.add(data.tagId);

                tagsPopupWindow.dismiss();

                // Refilters the visible page right away with the new tag string. The category
                // string is unchanged.
                ResourceGameLabelFragment fragment = (ResourceGameLabelFragment) ((PagerSelectedAdapter) viewPager.getAdapter()).getPosFragment(viewPager.getCurrentItem());
                fragment.resetList();
                fragment.updateFilter(0, getSelectedCateIdsString(), getSelectedTagIdsString());

                // Reports a name for every selected tag across all groups, not just the one
                // clicked; sentinels have no name and report null.
                for (Integer tagid :
                        selectedTagIds) {
                    StatisticsManager.getInstance().reportWithValue("resource_label_select_tag_id", tagNames.get(tagid));
                }
            }

        });

        // Puts all four buttons back to their closed look, which also releases the isFilterLocked
        // guard.
        tagsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                natureText.setSelected(false);
                networkText.setSelected(false);
                languageText.setSelected(false);
                sizeText.setSelected(false);
                // One mutated copy of the drawable is shared by the four buttons, so changing it
                // here does not alter the resource's shared drawable state.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_game_tag_unselect_triangle).mutate();
                natureText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                networkText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                languageText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                sizeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                natureText.setTextColor(ThemeUtils.getColor(ResourceGameLabelActivity.this, R.attr.textColorPrimaryNew));
                networkText.setTextColor(ThemeUtils.getColor(ResourceGameLabelActivity.this, R.attr.textColorPrimaryNew));
                languageText.setTextColor(ThemeUtils.getColor(ResourceGameLabelActivity.this, R.attr.textColorPrimaryNew));
                sizeText.setTextColor(ThemeUtils.getColor(ResourceGameLabelActivity.this, R.attr.textColorPrimaryNew));
            }
        });

        tagsPopupWindow.showAsDropDown(tagsListContainer);
    }

    /**
     * Wires at most the first four tag groups, one per button, in server order. Each click handler
     * captures its own group and sentinel id.
     */
    private void setupTagButtons() {
        for (int i = 0; i < filterInfo.tags.size(); i++) {
            if (i > 3) {
                continue;
            }

            final GameLabelFilterConditionInfo.Tags tags = filterInfo.tags.get(i);

            // A mutated drawable per button, used as the open-state arrow when that button's popup
            // opens.
            final Drawable drawable = getResources().getDrawable(R.drawable.ic_game_tag_select_triangle).mutate();
            if (i == 0) {
                natureText.setVisibility(View.VISIBLE);
                natureText.setText(tags.title);
                natureText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening turns the title green, shows the open arrow and marks the button
                        // selected before showing the popup. The dismiss listener reverses all
                        // three.
                        if (!isFilterLocked()) {
                            // show sub category
                            if (!natureText.isSelected()) {
                                natureText.setTextColor(Color.parseColor("#FF11B657"));
                            }

                            natureText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            natureText.setSelected(!natureText.isSelected());
                            showTagPopup(tags, natureText, TAG_NATURE);
                        }
                    }
                });
            } else if (i == 1) {
                networkText.setVisibility(View.VISIBLE);
                networkText.setText(tags.title);
                networkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFilterLocked()) {
                            // show sub category
                            if (!networkText.isSelected()) {
                                networkText.setTextColor(Color.parseColor("#FF11B657"));
                            }

                            networkText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            networkText.setSelected(!networkText.isSelected());
                            showTagPopup(tags, networkText, TAG_NETWORK);
                        }
                    }
                });
            } else if (i == 2) {
                languageText.setVisibility(View.VISIBLE);
                languageText.setText(tags.title);
                languageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFilterLocked()) {
                            // show sub category
                            if (!languageText.isSelected()) {
                                languageText.setTextColor(Color.parseColor("#FF11B657"));
                            }

                            languageText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            languageText.setSelected(!languageText.isSelected());
                            showTagPopup(tags, languageText, TAG_LANGUAGE);
                        }
                    }
                });
            } else {
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(tags.title);
                sizeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFilterLocked()) {
                            // show sub category
                            if (!sizeText.isSelected()) {
                                sizeText.setTextColor(Color.parseColor("#FF11B657"));
                            }

                            sizeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            sizeText.setSelected(!sizeText.isSelected());
                            showTagPopup(tags, sizeText, TAG_SIZE);
                        }
                    }
                });
            }
        }
    }

    /**
     * One pager page per server sort order. Each page's fragment is built on demand with the
     * selection at that moment and the page's orderType.
     */
    private void setupPager() {
        viewPager.setAdapter(new PagerSelectedAdapter<PagerFragment>(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return filterInfo.orderList.size();
            }

            @Override
            public PagerFragment getItem(int position) {
                return ResourceGameLabelFragment.newInstance(getSelectedCateIdsString(),
                        getSelectedTagIdsString(),
                        filterInfo.orderList.get(position).orderType,
                        resourceType);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return filterInfo.orderList.get(position).name;
            }
        });

        // Compares the visible fragment's filter with the current selection on every scroll state
        // change, using MD5 hashes of the JSON-encoded id strings. When they differ, the list is
        // cleared while scrolling and refetched only once scrolling reaches state 0. The sort
        // order name is reported each time.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                String orderedCategoryIdStrMd5 = Md5Utils.md5(JsonUtils.toJson(getSelectedCateIdsString()));
                String tagsInfoIdStrMd5 = Md5Utils.md5(JsonUtils.toJson(getSelectedTagIdsString()));

                ResourceGameLabelFragment fragment = (ResourceGameLabelFragment) ((PagerSelectedAdapter) viewPager.getAdapter()).getPosFragment(viewPager.getCurrentItem());
                if (!fragment.isSameFilter(orderedCategoryIdStrMd5, tagsInfoIdStrMd5)) {
                    if (state == 0) { // 滑动停止才请求
                        fragment.updateFilter(0, getSelectedCateIdsString(), getSelectedTagIdsString());
                    } else {
                        fragment.resetList();
                    }
                    StatisticsManager.getInstance().reportWithValue("resource_label_select_order", filterInfo.orderList.get(viewPager.getCurrentItem()).name);
                }
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Called once per successful reply. filterInfo must be set first, because everything after it
     * reads it.
     */
    private void applyFilterInfo(@NonNull GameLabelFilterConditionInfo info) {
        filterInfo = info;

        // Shows the badge for any category seeded from the intent before the first popup opens.
        updateSelectedCount();

        setupTagButtons();

        // Builds the pager here, so first fragments get their filter strings from the selections
        // made so far, including the seeded category.
        setupPager();

        // 分类id与名称的映射
        cateNames.clear();
        // Maps every category id in every group to its name. A repeated id keeps the last name
        // seen.
        for (GameLabelFilterConditionInfo.CateList cateItem : info.cateList) {
            for (GameLabelFilterConditionInfo.CateList.AppTypes appType : cateItem.appTypes) {
                cateNames.put(appType.type_id, appType.type_name);
            }
        }
        // Maps every tag id in every group to its name; the "不限" sentinels are not added.
        tagNames.clear();
        for (GameLabelFilterConditionInfo.Tags tag : info.tags) {
            for (GameLabelFilterConditionInfo.Tags.TagVoInfos tagInfo : tag.tagVoInfos) {
                tagNames.put(tagInfo.tagId, tagInfo.tagName);
            }
        }
    }
}
