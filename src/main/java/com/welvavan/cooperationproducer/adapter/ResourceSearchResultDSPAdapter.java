/*
 * Backs a search-result list that mixes ordinary games with bid (DSP) games, keeping everything in
 * one `items` list of GameInfo and PlaceholderGameInfo objects. setGameList fills the list and,
 * when the global config enables the DSP scene, inserts a block at the configured position:
 * placeholder rows if no DSP data has arrived yet, or the DSP games themselves if it has.
 * setDspResult converts bids into GameInfo and swaps the placeholder block for those games, but
 * only after setGameList has set `loaded`. getView draws placeholders as grey skeleton rows and
 * games through bindItem. Clicks and download taps on DSP games are routed through
 * `dspInfoByAppId`.
 */
package com.welvavan.cooperationproducer.adapter;

import com.skin.theme.GameItemListener;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.cooperationproducer.DSPGameDetailActivity;
import com.welvavan.cooperationproducer.data.DSPGameGlobalConfig;
import com.welvavan.cooperationproducer.data.DSPGameListInfo;
import com.welvavan.cooperationproducer.data.PlaceholderGameInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.manager.CooperationGameProducerManager;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceSearchResultDSPAdapter extends AbstractGameDownloadItemAdapter implements GameItemListener {
    // 包含佔位的全部列表
    private List<Object> items = new ArrayList<>();
    /**
     * Raw bid entries from the latest successful DSP response, in response order; rebuilt by
     * setDspResult.
     */
    private List<DSPGameListInfo.DSPGameInfo> bidList = new ArrayList<>();
    /**
     * DSP bids converted to GameInfo, in the same order as bidList; these are the rows that
     * replace placeholders.
     */
    List<GameInfo> gameInfos = new ArrayList<>();
    /**
     * Looks up the DSP entry for a row by appid, so clicks and downloads can tell DSP games from
     * ordinary ones. A repeated appid keeps the last bid seen.
     */
    Map<Long, DSPGameListInfo.DSPGameInfo> dspInfoByAppId = new HashMap<>();
    // 第一次请求结构返回,重新整合数据,填充占位
    boolean loaded = false;
    /**
     * Title width in pixels for rows without a tag, and the base for the tagged-title limit.
     */
    private int itemWidth;
    private Drawable backgroundDrawable;

    public ResourceSearchResultDSPAdapter(Activity context) {
        super(context);

        initLayout();
    }

    public ResourceSearchResultDSPAdapter(Activity context, String entrance) {
        super(context, entrance);

        initLayout();
    }

    private void initLayout() {
        // Screen width minus 192dp; for example a 1080px screen at density 3 gives 1080 - 576 =
        // 504px.
        itemWidth = DensityUtils.getScreenWidth(activity) - ActivityLauncher.dipToPx(activity, 192);
        coverWidth = DensityUtils.dipToPx(activity, 70);
        coverHeight = DensityUtils.dipToPx(activity, 70);

        // Built once per adapter, so a day/night switch only shows after a new adapter is created.
        backgroundDrawable = com.skin.theme.ThemeUtils.isDayMode() ? DrawableUtils.createGradientDrawable(new int[]{
            Color.parseColor("#E2FEC1"), Color.parseColor("#FFFFFF")}, 0) :
            DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#405628"),
                Color.parseColor("#3E3E3E")}, 0);
    }

    /**
     * With no DSP games yet, returns `num` empty placeholders to reserve the slot; once DSP games
     * exist they are returned instead, so a DSP result that arrives before the list is inserted
     * directly.
     */
    private List<Object> buildPlaceholders(int num) {
        List<Object> objectList = new ArrayList<>();
        if (StringUtils.isEmpty(gameInfos)) {
            for (int i = 0; i < num; i++) {
                objectList.add(new PlaceholderGameInfo());
            }
        } else {
            objectList.addAll(gameInfos);
        }

        return objectList;
    }

    /**
     * Drops all DSP state together, so bidList, gameInfos and dspInfoByAppId never describe
     * different responses.
     */
    private void clearLists() {
        bidList.clear();
        gameInfos.clear();
        dspInfoByAppId.clear();
    }

    /**
     * With reset false the objects are appended, which is how later pages are added; the list is
     * redrawn even when nothing was added.
     */
    private void applyItems(List<Object> objectList, boolean reset) {
        if (reset) {
            this.items.clear();
        }
        if (StringUtils.isNotEmpty(objectList)) {
            this.items.addAll(objectList);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Empties only the displayed rows; DSP data and the loaded flag stay.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Forgets DSP data and marks the list unloaded, so a DSP result that arrives next only fills
     * lists and waits to be merged by the next setGameList.
     */
    public void reset() {
        loaded = false;
        clearLists();
    }

    /**
     * Used for untagged titles: fixes the title to the full itemWidth and hides the tag label,
     * undoing a tag left by a recycled row.
     */
    private void bindPlainTitle(GameItemHolder holder, String title) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        layoutParams.width = itemWidth;
        holder.titleView.setLayoutParams(layoutParams);
        holder.titleView.setText(title);
        holder.nickLabel.setVisibility(View.GONE);
    }

    /**
     * Shrinks the title to its measured text width so the tag sits right after it, capped at two
     * thirds of itemWidth; with itemWidth 504px a title measuring 400px is clipped to 336px.
     */
    private void bindTitleWithTag(GameItemHolder holder, String title, String tag) {
        holder.titleView.setText(title);
        // 依据字符串设置宽度
        int maxWidth = (int) (itemWidth * 2.0f / 3);
        int width = (int) Layout.getDesiredWidth(title, 0, title.length(), holder.titleView.getPaint());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        layoutParams.width = Math.min(width, maxWidth);
        holder.titleView.setLayoutParams(layoutParams);
        Drawable drawable = com.skin.theme.ThemeUtils.isDayMode() ?
            DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#FFA735"), 3) :
            DrawableUtils.createRoundRectDrawable(activity, Color.parseColor("#E68231"), 3);
        holder.nickLabel.setBackground(drawable);
        holder.nickLabel.setText(tag);
        holder.nickLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the list loaded even when dataList is empty, so a later DSP result will try to merge
     * into it.
     */
    public void setGameList(List<GameInfo> dataList, boolean isRefresh) {
        loaded = true;
        List<Object> objectList = new ArrayList<>();
        if (StringUtils.isEmpty(dataList)) {
            applyItems(objectList, isRefresh);
            return;
        }
        objectList.addAll(dataList);
        DSPGameGlobalConfig globalConfig = CooperationGameProducerManager.getInstance().getGlobalConfig();
        // The DSP block is only inserted on a refresh or into an empty list, so loading later
        // pages never adds a second block.
        if ((isRefresh || this.items.isEmpty()) && (globalConfig != null) && globalConfig.isOpenDspSolrResultScene()) {
            List<Object> placeholderList = buildPlaceholders(globalConfig.dspSolrResultNum);
            if (StringUtils.isNotEmpty(placeholderList)) {
                // dspSolrResultIndex counts from 1. With index 3 and 10 results the block goes in
                // at position 2; with index 15 and 10 results it is appended at the end.
                if ((globalConfig.dspSolrResultIndex - 1) >= dataList.size()) {
                    objectList.addAll(placeholderList);
                } else {
                    objectList.addAll(globalConfig.dspSolrResultIndex - 1, placeholderList);
                }
            }
        }

        applyItems(objectList, isRefresh);
    }

    /**
     * Runs in either order relative to setGameList. A failed or null response still clears the old
     * DSP data, leaving any placeholders on screen.
     */
    public void setDspResult(DSPGameListInfo data) {
        clearLists();
        if ((data != null) && data.isSuccess()) {
            bidList.addAll(data.bidList);
            // Each bid is converted once and indexed by appid; the map is what marks a row as a
            // DSP game later.
            for (int i = 0; i < StringUtils.size(bidList); i++) {
                DSPGameListInfo.DSPGameInfo dspGameInfo = bidList.get(i);
                GameInfo gameInfo = DSPGameListInfo.covertToGameInfo(dspGameInfo);
                gameInfos.add(gameInfo);
                dspInfoByAppId.put(gameInfo.appid, dspGameInfo);
            }
            // 重新整合数据,用dsp数据替换占位
            if (loaded) {
                // All DSP games go in at the first placeholder, and the rest of the placeholders
                // are dropped. For example [A, B, P, P, P, C] with two bids becomes [A, B, D1, D2,
                // C].
                boolean placeAppended = false;
                List<Object> objectList = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    Object object = getItem(i);
                    if (object instanceof PlaceholderGameInfo) {
                        if (!placeAppended) {
                            objectList.addAll(gameInfos);
                            placeAppended = true;
                        }
                    } else {
                        objectList.add(object);
                    }
                }
                // If the rebuilt list is empty, the current rows are left unchanged.
                if (StringUtils.isNotEmpty(objectList)) {
                    applyItems(objectList, true);
                }
            }
        }
    }

    /**
     * The base adapter binds the shared download parts first; this override then sets title,
     * description and click handling for search rows.
     */
    @Override
    public void bindItem(GameItemHolder holder, final GameInfo info, int pos, int eventType) {
        super.bindItem(holder, info, pos, eventType);
        String fullName = info.getAppTitle();
        // Only BT SDK games have their title split into name and tag; if the tag part is blank the
        // full title is shown untagged.
        if (info.appIsBtSdkGame()) {
            Pair<String, String> pair = FormatUtils.splitTitle(fullName);
            if (StringUtils.isEmptyText(pair.second)) {
                bindPlainTitle(holder, fullName);
            } else {
                bindTitleWithTag(holder, pair.first, pair.second);
            }
        } else {
            bindPlainTitle(holder, fullName);
        }
        holder.systemText.setVisibility(View.GONE);
        holder.originalNameText.setVisibility(View.GONE);
        holder.shortDescBackground.setBackground(backgroundDrawable);
        // Description priority: the original-name line comes first, then the cooperation
        // producer's short description, and otherwise the category plus welfare text. Each branch
        // sets visibility explicitly because rows are recycled.
        if (StringUtils.isNotEmptyText(info.appEname)) {
            //展示appEname
            holder.shortDescBackground.setVisibility(View.VISIBLE);
            holder.shortDescText.setVisibility(View.VISIBLE);
            holder.shortDescText.setText("原名：" + info.appEname);
        } else if (info.isCooperationProducerGame()) {
            holder.categoryText.setVisibility(View.GONE);
            holder.shortDescBackground.setVisibility(View.VISIBLE);
            holder.shortDescText.setVisibility(View.VISIBLE);
            holder.shortDescText.setText(info.shortdesc);
        } else {
            //展示分类
            if (StringUtils.isNotEmptyText(info.categoryname)) {
                holder.categoryText.setVisibility(View.VISIBLE);
            } else {
                holder.categoryText.setVisibility(View.GONE);
            }

            //展示简介
            if (StringUtils.isNotEmptyText(info.appWelfareDesc)) {
                holder.shortDescBackground.setVisibility(View.VISIBLE);
                holder.shortDescText.setVisibility(View.VISIBLE);
                holder.shortDescText.setText(info.appWelfareDesc);
            } else {
                holder.shortDescBackground.setVisibility(View.GONE);
                holder.shortDescText.setVisibility(View.GONE);
            }
        }

        holder.splitLine.setVisibility(View.GONE);  // 不显示分隔线
        View viewGame = holder.rootView.findViewById(R.id.ly_game);
        // A new listener is set on every bind, so a recycled row always opens the game it
        // currently shows.
        viewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up when clicked, not when bound, so it reflects the latest DSP result
                // even after the row was drawn.
                DSPGameListInfo.DSPGameInfo info1 = dspInfoByAppId.get(info.appid);
                if (info1 != null) {
                    // dsp走dsp详情页
                    DSPGameDetailActivity.launch(activity, info1);
                } else {
                    // The first setDownloadStatisticFrom uses the page; the originStatistics block
                    // below overrides it when present.
                    ResourceActivityParameter.ResourceActivityParameterBuilder param = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(info.appid)
                        .setAstrictTeenagers(info.isTeenagers)
                        .setDownloadStatisticFrom(tongjiPage)
                        .setResourceSearchStatisticKey(searchKey)
                        .setTongjiPage(tongjiPage);
                    if (originStatistics != null) {
                        param.setDownloadStatisticPage(originStatistics.page)
                            .setDownloadStatisticPagepath(originStatistics.pagepath)
                            .setDownloadStatisticFrom(originStatistics.from)
                            .setDownloadStatisticCate(originStatistics.catename)
                            .setDownloadStatisticTag(originStatistics.tagname)
                            .setDownloadStatisticOrder(originStatistics.ordername)
                            .setDownloadStatisticTopic(originStatistics.topicname);
                    }

                    ActivityLauncher.startResourceDetail(activity, param.build());

                    // The click is reported only on the ordinary path; DSP clicks go straight to
                    // the DSP detail screen.
                    reportClickStatistics();
                }
            }
        });
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; the id is just the position.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep game rows and placeholder rows from being recycled into each other,
        // which getView relies on when it reuses convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return (item instanceof PlaceholderGameInfo) ? 0 : 1;
    }

    /**
     * Fixed page size of 20 items.
     */
    protected int getPageSize() {
        return (20);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof GameInfo) {
            GameItemHolder holder = null;
            View resultView = convertView;
            if (convertView == null) {
                holder = new GameItemHolder();
                // A new row builds its holder once and stores it as the view tag; recycled rows of
                // the same type read it back.
                resultView = mInflater.inflate(R.layout.item_resource_search_adapter_new, null);
                holder.rankLayout = (RelativeLayout) resultView
                    .findViewById(R.id.appRankLayout);
                holder.rankText = (TextView) resultView.findViewById(R.id.apprank);
                holder.titleView = (TextView) resultView.findViewById(R.id.nick);
                holder.movieQualityTag = (TextView) resultView.findViewById(R.id.tv_movie_clear);
                holder.coverImage = (PaintView) resultView.findViewById(R.id.avatar);
                holder.actionButton = (Button) resultView.findViewById(R.id.btn_download);
                holder.smartDownloadView = (TextView) resultView.findViewById(R.id.tv_wifi_down_smart_tip);
                holder.progressBar = (StateProgressBar) resultView.findViewById(R.id.ProgressDown);
                holder.statusText = (TextView) resultView.findViewById(R.id.TextviewHint);

                holder.speedText = (TextView) resultView.findViewById(R.id.TextviewProgress);
                holder.percentText = (TextView) resultView.findViewById(R.id.tv_percent);
                holder.systemText = (TextView) resultView.findViewById(R.id.TextviewSize);
                holder.categoryText = (TextView) resultView.findViewById(R.id.TextviewCategory);
                holder.shortDescText = (TextView) resultView.findViewById(R.id.TextviewShortDesc);
                holder.rootView = resultView;
                holder.modTag = resultView.findViewById(R.id.iv_crack_badge);

                // Search results never show a rank, so these views are hidden once at creation.
                holder.rankLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);

                holder.descriptionContainer = resultView.findViewById(R.id.cl_description_container);
                holder.noDescriptionView = resultView.findViewById(R.id.RlyDownProgress);
                holder.splitLine = resultView.findViewById(R.id.split_item);
                holder.originalNameText = (TextView) resultView.findViewById(R.id.tv_english_name);
                holder.nickLabel = (TextView) resultView.findViewById(R.id.tv_nick_label);
                holder.shortDescBackground = resultView.findViewById(R.id.bg_short_desc);
                resultView.setTag(holder);
            } else {
                holder = (GameItemHolder) resultView.getTag();
            }
            GameInfo geminfo = (GameInfo) item;
            // 游戏信息
            bindItem(holder, geminfo, position, showRank);
            // Stores appid and title on the row for exposure tracking, refreshed on every bind.
            resultView.setTag(R.id.game_exposure_save_data, new ExposureInfo(geminfo.appid, geminfo.getAppTitle()));
            return resultView;
        } else {
            // Placeholder rows have no data to bind; once inflated and styled they are reused as
            // they are.
            View resultView = convertView;
            if (convertView == null) {
                resultView = mInflater.inflate(R.layout.item_game_show_empty_holder, null);
                new EmptyHolder(resultView);
            }

            return resultView;
        }
    }

    /**
     * The base download handling always runs; for DSP games the bid's click URL is also reported.
     */
    @Override
    protected void onDownloadClick(@NonNull GameInfo info) {
        super.onDownloadClick(info);
        DSPGameListInfo.DSPGameInfo dspGameInfo = dspInfoByAppId.get(info.appid);
        // 如果是dsp游戏,上报click_url
        if (dspGameInfo != null) {
            CooperationGameProducerManager.getInstance().reportUrl(dspGameInfo.click_url);
        }
    }

    /**
     * Finds the skeleton blocks of a placeholder row and paints them; the instance is not kept,
     * because nothing is bound to these rows later.
     */
    private static class EmptyHolder {
        View avatarView;
        View nickView;
        View categoryView;
        View shortDescView;
        View downloadView;

        public EmptyHolder(View view) {
            this.avatarView = view.findViewById(R.id.view_holder_avatar);
            this.nickView = view.findViewById(R.id.view_holder_nick);
            this.categoryView = view.findViewById(R.id.view_holder_category);
            this.shortDescView = view.findViewById(R.id.view_holder_short_desc);
            this.downloadView = view.findViewById(R.id.view_holder_down);

            this.applyBackground(view.getContext());
        }

        /**
         * One grey shade per theme for every block, with different corner radii per block shape.
         */
        private void applyBackground(Context context) {
            final int color = Color.parseColor(com.skin.theme.ThemeUtils.isDayMode() ? "#F0F0F0" : "#4F4F4F");
            this.avatarView.setBackground(DrawableUtils.createRoundRectDrawable(context, color, 20));
            this.nickView.setBackground(DrawableUtils.createRoundRectDrawable(context, color, 5));
            this.categoryView.setBackground(DrawableUtils.createRoundRectDrawable(context, color, 3));
            this.shortDescView.setBackground(DrawableUtils.createRoundRectDrawable(context, color, 3));
            this.downloadView.setBackground(DrawableUtils.createRoundRectDrawable(context, color, 66));
        }
    }
}
