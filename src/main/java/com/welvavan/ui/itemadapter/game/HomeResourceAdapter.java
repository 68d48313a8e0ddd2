/*
 * Turns a list of home-page entries into ListView rows, choosing each row's kind from the entry's
 * flag: a downloadable game, a label strip or zone strip built on a nested RecyclerView, a subject
 * cover, a digest card, or a plain split row. updateItems stores the raw entries.
 * rebuildDisplayItems then derives the displayed list by inserting split rows between entries of
 * different groups, and every position-based method reads that derived list. While binding, rows
 * store exposure data as view tags, and the nested strips keep per-row lists of their attached
 * children's exposure info current through attach listeners. Booking state and skin changes arrive
 * through the overriding methods at the end.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.game.HomeDigestItem;
import com.welvavan.data.game.HomeGameItem;
import com.welvavan.data.game.HomeLabelItem;
import com.welvavan.data.game.HomeSubjectItem;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.statistics.gameexposure.RecyclerViewExposureScrollListener;
import com.welvavan.tencentgame.data.HomeTenCentItem;
import com.welvavan.tencentgame.statistics.ExposureTracker;
import com.welvavan.tencentgame.statistics.RecyclerExposureListener;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Row adapter whose positions index displayItems, not the raw entries, so split rows count as real
 * positions everywhere: in getView, getCount, the booking loops and the split-line checks.
 */
public class HomeResourceAdapter extends AbstractGameDownloadItemAdapter implements
      GameItemListener {

    private static final String TAG = "HomeResourceAdapter";

    /**
     * Entries as supplied by updateItems, in order; only updateItems changes this list, and only
     * rebuildDisplayItems reads it.
     */
    private List<HomeGameItem> gameItems;
    /**
     * Derived from gameItems by rebuildDisplayItems; it holds the same entries plus synthetic
     * flag-4 split entries between groups.
     */
    private List<HomeGameItem> displayItems;

    /**
     * When null, label strips get no exposure scroll listener; rows still tag their exposure lists
     * either way.
     */
    @Nullable
    private PageExposureHelper pageExposureHelper;

    /**
     * When null, zone strips get no exposure scroll listener.
     */
    @Nullable
    private ExposureTracker exposureHelper;

    /**
     * Both lists start empty, so the adapter reports zero rows until updateItems is called.
     */
    public HomeResourceAdapter(Activity context, String tongJiName) {
        super(context, tongJiName);
        gameItems = new ArrayList<>();
        displayItems = new ArrayList<>();
    }

    public HomeResourceAdapter(Activity context) {
        // Delegates with an empty tongJiName.
        this(context, "");
    }

    public void setPageExposureHelper(PageExposureHelper pageExposureHelper) {
        this.pageExposureHelper = pageExposureHelper;
    }

    public void setExposureHelper(ExposureTracker exposureHelper) {
        this.exposureHelper = exposureHelper;
    }

    /**
     * With isClear true the new items replace the old ones; with false they are appended. If items
     * is empty, nothing is added, but the display list is still rebuilt and the view still
     * notified, so updateItems(null, true) empties the list.
     */
    public void updateItems(List<HomeGameItem> items, boolean isClear) {
        if (isClear) {
            gameItems.clear();
        }
        if (StringUtils.notEmpty(items)) {
            gameItems.addAll(items);
        }
        // Must run before notifyDataSetChanged, because getCount and getView read displayItems,
        // not gameItems.
        rebuildDisplayItems();
        notifyDataSetChanged();
    }

    /**
     * Inserts a split item between neighbouring items of different groups.
     */
    private void rebuildDisplayItems() {
        // Rebuilt from scratch each time, so split rows never pile up across calls.
        displayItems.clear();
        HomeGameItem last = null;
        for (HomeGameItem item : gameItems) {
            // A split goes only between two neighbours, never before the first entry or after the
            // last; e.g. [A(g1), B(g1), C(g2)] becomes [A, B, split, C], giving four rows.
            if (last != null && last.isDifferentGroup(item)) {
                HomeGameItem split = new HomeGameItem();
                // Only the flag is set on the split entry; getView routes flag 4 to getSplitView
                // and never reads its payload fields.
                split.flag = 4;
                displayItems.add(split);
            }
            displayItems.add(item);
            last = item;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the display entry, which for split rows is the synthetic split item.
        return getGameItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever a rebuild inserts or removes split
        // rows.
        return position;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    public HomeGameItem getGameItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value returned by getItemViewType to lie in 0..6, so any flag on
        // an entry must stay inside that range.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The flag doubles as the view type, so ListView only hands getView a recycled convertView
        // that came from a row with the same flag; each row builder relies on this when it casts
        // the tag to its holder.
        return displayItems.get(position).flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeGameItem resourceItem = getGameItem(position);
        switch (getItemViewType(position)) {
            case 0:
                return getGameView(convertView, resourceItem.game_info, position);
            case 1:
                return getLabelView(convertView, resourceItem.label_game, position);
            case 2:
                return getSubjectView(convertView, resourceItem.subject, position);
            case 3:
                return getDigestView(convertView, resourceItem.boutique, position);
            case 4:
                return getSplitView(convertView);
            case 5:
                return getTencentZoneView(convertView, resourceItem.tencent_label, position);
            // Flags with no case here get a new, unrecycled TextView showing a fixed message.
            default:
                TextView txtView = new TextView(activity);
                txtView.setText("不支持该类型");
                return txtView;
        }
    }

    private View getTencentZoneView(View convertView, HomeTenCentItem tencentItem, int position) {
        TencentZoneHolder holder;
        com.welvavan.tencentgame.adapter.TencentZoneAdapter zoneAdapter;
        // New, empty lists are made on every bind. The attach listener below fills them, and the
        // row's tags are pointed at them, so each bind starts a fresh exposure record for the row.
        final List<TencentZoneStatisticsInfo> exposureInfoList = new ArrayList<>();
        final List<ExposureInfo> welvavanExposureInfoList = new ArrayList<>();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_tencent_zone, null);
            holder = new TencentZoneHolder(convertView);

            // The nested adapter is created once per inflated row and stored as the RecyclerView's
            // tag, so rebinding a recycled row reuses it rather than building a new one.
            zoneAdapter = new com.welvavan.tencentgame.adapter.TencentZoneAdapter(activity);
            holder.zoneRecycler.setAdapter(zoneAdapter);
            holder.zoneRecycler.setTag(zoneAdapter);

            convertView.setTag(holder);
        } else {
            // Safe cast only because the view type guarantees this convertView was inflated by
            // this method.
            holder = (TencentZoneHolder) convertView.getTag();
            zoneAdapter = (com.welvavan.tencentgame.adapter.TencentZoneAdapter) holder.zoneRecycler.getTag();
        }

        holder.titleView.setText(tencentItem.title);
        holder.titleView.getPaint().setFakeBoldText(true);
        holder.moreClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click report uses the same constructor values as the exposure entry added
                // below, except for the fourth argument, which is 2 here and 1 there.
                TencentZoneStatisticsInfo info = new TencentZoneStatisticsInfo(1, 303,
                        0, 2, "", System.currentTimeMillis(), 0,
                        0);
                ZoneStatisticsReporter.getInstance().reportInfo(info);
                ActivityLauncher.openTenCentZone(activity);
            }
        });

        // The previous bind's listener holds the previous lists; removing it stops those stale
        // lists from receiving attach events and stops listeners from piling up on a recycled row.
        if (holder.attachListener != null) {
            holder.zoneRecycler.removeOnChildAttachStateChangeListener(holder.attachListener);
        }
        holder.attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Each child may carry two kinds of exposure data under separate tag keys; either,
                // both or neither may be present, and each is collected into its own list.
                Object tag = view.getTag(R.id.zone_exposure_save);
                if (tag instanceof TencentZoneStatisticsInfo) {
                    exposureInfoList.add((TencentZoneStatisticsInfo) tag);
                }
                Object t = view.getTag(R.id.game_exposure_save_data);
                if (t instanceof ExposureInfo) {
                    welvavanExposureInfoList.add((ExposureInfo) t);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Object tag = view.getTag(R.id.zone_exposure_save);
                if (tag instanceof TencentZoneStatisticsInfo) {
                    // Removal uses equals on the tag object, so a detached child takes out the
                    // same instance it added on attach.
                    exposureInfoList.remove(tag);
                }
                Object t = view.getTag(R.id.game_exposure_save_data);
                if (t instanceof ExposureInfo) {
                    welvavanExposureInfoList.remove(t);
                }
            }
        };
        holder.zoneRecycler.addOnChildAttachStateChangeListener(holder.attachListener);
        if (exposureHelper != null) {
            // setOnScrollListener replaces any earlier scroll listener, so rebinding does not
            // stack them.
            holder.zoneRecycler.setOnScrollListener(new RecyclerExposureListener(exposureHelper));
        }
        TencentZoneStatisticsInfo info = new TencentZoneStatisticsInfo(1, 303, 0,
                1, "", System.currentTimeMillis(), 0, 0);
        // The row's own exposure entry is added before any children, so this list is never empty
        // while the row is bound.
        exposureInfoList.add(info);
        // Two tags on the row view expose the live lists; because the listener above mutates these
        // same list objects, readers of the tags see children as they attach and detach.
        convertView.setTag(R.id.zone_exposure_save, exposureInfoList);
        convertView.setTag(R.id.game_exposure_save_data, welvavanExposureInfoList);
        // The true flag is passed on every bind, so the strip is refilled from this entry's
        // app_list each time.
        zoneAdapter.updateApps(tencentItem.app_list, true);

        updateSplitVisibility(holder.splitView, position);
        return convertView;
    }

    private View getGameView(View convertView, @NonNull GameInfo gameInfo, int pos) {
        GameItemHolder holder;
        if (convertView == null) {
            holder = new GameItemHolder();
            // View lookups run only on first inflation; recycled rows take them from the holder
            // tag.
            convertView = mInflater.inflate(R.layout.listitem_home_game_new, null);

            holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.appRankLayout);
            holder.rankText = (TextView) convertView.findViewById(R.id.apprank);
            holder.titleView = (TextView) convertView.findViewById(R.id.nick);
            holder.movieQualityTag = (TextView) convertView.findViewById(R.id.tv_movie_clear);
            holder.coverImage = (PaintView) convertView.findViewById(R.id.avatar);
            holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
            holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.ProgressDown);
            holder.statusText = (TextView) convertView.findViewById(R.id.TextviewHint);
            holder.speedText = (TextView) convertView.findViewById(R.id.TextviewProgress);
            holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.systemText = (TextView) convertView.findViewById(R.id.TextviewSize);
            holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
            holder.shortDescText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);
            holder.rootView = convertView;
            holder.modTag = convertView.findViewById(R.id.iv_crack_badge);
            // Rank views are hidden once, at inflation. Nothing in this adapter shows them again,
            // so recycled rows keep them hidden.
            holder.rankLayout.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.GONE);
            holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_down_smart_tip);
            holder.smartDownloadView.setVisibility(View.GONE);
            holder.descriptionContainer = convertView.findViewById(R.id.cl_description_container);
            holder.noDescriptionView = convertView.findViewById(R.id.RlyDownProgress);
            holder.splitLine = convertView.findViewById(R.id.split_item);
            holder.originalNameText = (TextView) convertView.findViewById(R.id.tv_english_name);
            convertView.setTag(holder);
        } else {
            holder = (GameItemHolder) convertView.getTag();
        }

        ExposureInfo exposureInfo = new ExposureInfo(gameInfo.appid, gameInfo.getAppTitle());
        // The exposure tag is replaced on every bind, so a recycled row always reports the game it
        // currently shows.
        convertView.setTag(R.id.game_exposure_save_data, exposureInfo);
        // Binding of title, cover, download state and buttons is done by the inherited bindItem,
        // using the inherited showRank flag.
        bindItem(holder, gameInfo, pos, showRank);
        updateSplitVisibility(holder.splitLine, pos);
        return convertView;
    }

    /**
     * Hides the bottom split line when the next item is already a split item.
     */
    private void updateSplitVisibility(View splitLine, int pos) {
        // Example with rows [A, B, split, C]: for pos 1 the next row is a split, so the line is
        // hidden; for pos 3, next is 4, which is not below the count of 4, so the line is shown.
        int next = pos + 1;
        if (next < getCount()) {
            HomeGameItem nextItem = getGameItem(next);
            if (nextItem.flag == 4) {
                splitLine.setVisibility(View.GONE);
                return;
            }
        }

        // Set explicitly because a recycled row may still have the line GONE from a previous
        // position.
        splitLine.setVisibility(View.VISIBLE);
    }

    private View getLabelView(View convertView, @NonNull final HomeLabelItem labelItem, int position) {
        LabelHolder holder;
        com.welvavan.ui.itemadapter.HomeLabelAdapter labelAdapter;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_label, null);
            holder = new LabelHolder(convertView);

            labelAdapter = new com.welvavan.ui.itemadapter.HomeLabelAdapter(activity);
            holder.labelsRecycler.setAdapter(labelAdapter);
            // The nested adapter lives in the RecyclerView's tag, as in the zone strip, and is
            // reused on rebind.
            holder.labelsRecycler.setTag(labelAdapter);

            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
            labelAdapter = (com.welvavan.ui.itemadapter.HomeLabelAdapter) holder.labelsRecycler.getTag();
        }

        holder.titleView.setText(labelItem.title);
        holder.titleView.getPaint().setFakeBoldText(true);
        // The listener is reattached on every bind so it captures the current labelItem, not the
        // one the recycled row first showed.
        holder.moreClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceLabel(activity, labelItem.id, labelItem.title);

                // The event records the label's title and, as a string, its id, alongside opening
                // the label page.
                Properties properties = StatisticsManager.newEventProperties("home_label_more_click");
                properties.put("title", labelItem.title);
                properties.put("label_id", String.valueOf(labelItem.id));
                StatisticsManager.getInstance().sendProperties(properties);
            }
        });

        final List<ExposureInfo> exposureInfoList = new ArrayList<>();
        // Track the exposure info of the children currently attached to the recycler
        if (holder.attachListener != null) {
            holder.labelsRecycler.removeOnChildAttachStateChangeListener(holder.attachListener);
        }
        // Same pattern as the zone strip, but only the game exposure tag is collected, and no
        // entry is added for the row itself.
        holder.attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

                Object t = view.getTag(R.id.game_exposure_save_data);
                if (t instanceof ExposureInfo) {
                    exposureInfoList.add((ExposureInfo) t);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Object t = view.getTag(R.id.game_exposure_save_data);
                if (t instanceof ExposureInfo) {
                    exposureInfoList.remove(t);
                }
            }
        };
        holder.labelsRecycler.addOnChildAttachStateChangeListener(holder.attachListener);

        if (pageExposureHelper != null) {
            holder.labelsRecycler.setOnScrollListener(new RecyclerViewExposureScrollListener(pageExposureHelper));
        }
        // Only one exposure tag is set here; the zone-specific tag is not set on label rows.
        convertView.setTag(R.id.game_exposure_save_data, exposureInfoList);
        // The label title is passed to the nested adapter along with the apps; true is passed on
        // every bind.
        labelAdapter.updateApps(labelItem.app_list, labelItem.title, true);

        updateSplitVisibility(holder.splitView, position);
        return convertView;
    }

    private View getSubjectView(View convertView, @NonNull final HomeSubjectItem subjectItem, int position) {
        SubjectHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_subject, null);
            holder = new SubjectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubjectHolder) convertView.getTag();
        }

        // Only bold styling is applied to the title here; its text is not set from subjectItem in
        // this method.
        holder.titleView.getPaint().setFakeBoldText(true);
        holder.moreClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is cast to Context to choose the openResourceTopic overload; the
                // topic type is GAME.
                ActivityLauncher.openResourceTopic((Context) activity, TopicType.GAME.value, "首页-列表-更多");

                Properties properties = StatisticsManager.newEventProperties("home_topic_more");
                StatisticsManager.getInstance().sendProperties(properties);
            }
        });

        // The cover is loaded with corners rounded to 8dp, converted to pixels for this activity's
        // density, and shows a landscape placeholder until the image arrives.
        holder.coverView
              .setUri(UriUtils.parseUrl(subjectItem.cover))
              .setRadius(DensityUtils.dipToPx(activity, 8))
              .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
              .loadImage();
        // The cover opens the detail page for this subject's id and title, while the more view
        // opens the general game topic list.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceTopicDetail(activity, subjectItem.id, subjectItem.title, TopicType.GAME, "首页-列表");
            }
        });
        updateSplitVisibility(holder.splitView, position);
        return convertView;
    }

    /**
     * Caches the subject row's child views; it is built once per inflated row and stored as the
     * row's tag.
     */
    private static class SubjectHolder {

        TextView titleView;
        View moreClickView;
        PaintView coverView;
        View splitView;

        public SubjectHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_subject_title);
            moreClickView = convertView.findViewById(R.id.view_more_click);
            coverView = (PaintView) convertView.findViewById(R.id.pv_cover);
            splitView = convertView.findViewById(R.id.split_item);
        }
    }

    /**
     * Only attachListener is mutable; each bind swaps it so getTencentZoneView can remove the one
     * it added last time.
     */
    private static class TencentZoneHolder {

        final TextView titleView;
        final View moreClickView;
        final RecyclerView zoneRecycler;
        final View splitView;
        RecyclerView.OnChildAttachStateChangeListener attachListener;

        public TencentZoneHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_ten_zone);
            moreClickView = convertView.findViewById(R.id.view_more_click);
            zoneRecycler = (RecyclerView) convertView.findViewById(R.id.rv_ten_zone);
            splitView = convertView.findViewById(R.id.split_item);
        }
    }

    private View getDigestView(View convertView, @NonNull final HomeDigestItem digestItem, int position) {
        DigestHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_digest, null);
            holder = new DigestHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DigestHolder) convertView.getTag();
        }

        holder.titleView.getPaint().setFakeBoldText(true);
        // One more click sends two statistics records: a plain event and a properties event.
        holder.moreClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openNewsDigest(activity, "首页-列表-更多");
                StatisticsManager.getInstance().sendEvent("home_digest_button_click");

                Properties properties = StatisticsManager.newEventProperties("home_digest_more");
                StatisticsManager.getInstance().sendProperties(properties);
            }
        });

        // Same 8dp rounded loading as the subject cover, but with the digest placeholder.
        holder.coverView
              .setUri(UriUtils.parseUrl(digestItem.cover))
              .setRadius(DensityUtils.dipToPx(activity, 8))
              .setPlaceHolderResId(R.drawable.placeholder_home_digest)
              .loadImage();

        // A click on the whole card opens this digest's news detail with fixed statistic page
        // fields; the cover itself gets no listener.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                                                                                 .setNewsId(digestItem.id)
                                                                                 .setDownloadStatisticPage("page_news_detail")
                                                                                 .setDownloadStatisticPagepath("首页-列表");
                ActivityLauncher.openNewsDetail(activity, builder.build());
                StatisticsManager.getInstance().sendEvent("click_digest_page_news_item_detail");
            }
        });

        // The digest title fills the content view; titleView only gets bold styling.
        holder.contentView.setText(digestItem.title);
        holder.contentView.getPaint().setFakeBoldText(true);
        updateSplitVisibility(holder.splitView, position);
        return convertView;
    }

    /**
     * Holds the label row's views plus the attach listener from its last bind, kept so the next
     * bind can remove it.
     */
    private static class LabelHolder {

        TextView titleView;
        View moreClickView;
        RecyclerView labelsRecycler;
        View splitView;
        RecyclerView.OnChildAttachStateChangeListener attachListener;

        public LabelHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_label_title);
            moreClickView = convertView.findViewById(R.id.view_more_click);
            labelsRecycler = (RecyclerView) convertView.findViewById(R.id.rv_labels);
            splitView = convertView.findViewById(R.id.split_item);
        }
    }

    /**
     * Caches the digest row's child views; built once per inflated row.
     */
    private static class DigestHolder {

        View container;
        TextView titleView;
        View moreClickView;
        PaintView coverView;
        TextView contentView;
        View splitView;

        public DigestHolder(View convertView) {
            container = convertView.findViewById(R.id.container);
            titleView = (TextView) convertView.findViewById(R.id.tv_digest_title);
            moreClickView = convertView.findViewById(R.id.view_more_click);
            coverView = (PaintView) convertView.findViewById(R.id.pv_cover);
            contentView = (TextView) convertView.findViewById(R.id.tv_content);
            splitView = convertView.findViewById(R.id.split_item);
        }
    }


    /**
     * Split rows keep no holder, since they have no per-item data to bind.
     */
    private View getSplitView(View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_split, null);
        }
        // The colour is read from the current theme on every bind, so a recycled split row picks
        // up a theme change the next time it is bound.
        int splitColor = ThemeUtils.getColor(activity, R.attr.splitColorDim);
        convertView.setBackgroundColor(splitColor);
        return convertView;
    }

    /**
     * Rebinds visible game rows in place, without notifyDataSetChanged. Example: one header, first
     * visible 0, last visible 5; positions 1 to 5 are checked, using child indexes 1 to 5 and
     * model indexes 0 to 4.
     */
    public void refreshVisibleGameItems(@Nullable ListView listView) {
        if (listView == null) {
            return;
        }

        int headerViewsCount = listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisibileItemPosition = listView.getLastVisiblePosition();
        // Starting at the header count skips header views, which have no model index.
        for (int itemPosition = Math.max(firstVisiblePosition, headerViewsCount);
             itemPosition <= lastVisibileItemPosition; itemPosition++) {
            View itemView = listView.getChildAt(itemPosition - firstVisiblePosition);
            int modelIndex = itemPosition - headerViewsCount;
            // Positions beyond the adapter's rows, such as footers, have no model entry and are
            // skipped.
            if (modelIndex >= getCount()) {
                continue;
            }
            int itemType = getItemViewType(modelIndex);
            switch (itemType) {
                case 0:
                    // The holder check keeps getView from casting the tag of a view that was not
                    // bound as a game row.
                    if (itemView.getTag() instanceof GameItemHolder) {
                        getView(modelIndex, itemView, listView);
                    }
                    break;
            }
        }
    }

    /**
     * 更新指定游戏的订阅状态
     */
    @Override
    public void updateBookStatus(long appId, int appBook) {
        // Scans display rows and updates only the first game matching appId, then stops; a
        // duplicate game later in the list is not updated.
        for (int i = 0; i < getCount(); i++) {
            HomeGameItem resItem = getGameItem(i);
            // The flag test comes first so game_info is read only on game rows; split entries set
            // only their flag.
            if (resItem.flag == 0 && resItem.game_info.appid == appId) {
                resItem.game_info.appBook.setUserBookStatus(appBook);
                // One full notify after the change; the loop breaks at once, so it never notifies
                // twice.
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 同步所有游戏的订阅状态
     */
    @Override
    public void syncAppBooks() {
        // Each bookable game row sends its own status request, so the number of requests equals
        // the number of such rows; this method does not wait for or apply the results.
        for (int i = 0; i < getCount(); i++) {
            HomeGameItem resItem = getGameItem(i);
            if (resItem.flag == 0) {
                GameInfo gameInfo = resItem.game_info;
                // Games with no appBook, or whose appBook reports it cannot be booked, are
                // skipped.
                if (gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
                    ResourceRequester.getInstance().requestAppBookStatusCheck(gameInfo.appid);
                }
            }
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Binds child view ids to theme attributes. Ids from every row kind (game, label, subject,
        // digest, zone strip) are listed, so one setter covers all rows the list may hold.
        setter.childBackgroundDrawable(R.id.ly_game, R.attr.listSelector)
              .childImageBrightness(R.id.avatar, R.attr.valBrightness)
              .childImageBrightness(R.id.iv_crack_badge, R.attr.valBrightness)
              .childTextColor(R.id.nick, R.attr.textColorSixthNew)
              .childBackgroundColor(R.id.split_item, R.attr.splitColor)
              .childTextColor(R.id.tv_label_title, R.attr.homeGameLabelTitle)
              .childTextColor(R.id.tv_english_name, R.attr.textColorSixthNew)
              .childTextColor(R.id.tv_subject_title, R.attr.homeGameLabelTitle)
              .childImageBrightness(R.id.pv_cover, R.attr.valBrightness)
              .childTextColor(R.id.tv_digest_title, R.attr.homeGameLabelTitle)
              .childTextColor(R.id.tv_ten_zone, R.attr.homeGameLabelTitle)
              .childTextColor(R.id.tv_content, R.attr.homeGameLabelTitle)
              .childBackgroundColor(R.id.home_split, R.attr.splitColorDim);
    }
}
