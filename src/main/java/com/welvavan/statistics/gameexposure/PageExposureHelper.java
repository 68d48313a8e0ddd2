/*
 * Collects exposure records for one page and forwards only new ones to ExposureManager, which
 * batches them for reporting. Records come from a keyed tag on the visible item views of a
 * ListView, or of a RecyclerView with a LinearLayoutManager. Collection runs either when scrolling
 * stops or through a collect posted to the view. Each record is stamped with this helper's page
 * path. exposedInfos remembers everything already forwarded, so an app is counted once per helper
 * however often its row is seen.
 */
package com.welvavan.statistics.gameexposure;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.resources.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于收集上报项并将其转发到 ExposureManager 中，由其延迟 30 秒批量上报
 */
public class PageExposureHelper {
    /**
     * 按页面分类的上报页面路径
     */
    public static final String PAGE_HOME = "首页";
    /**
     * These constants are the page path values passed to the constructor and stamped onto every
     * record.
     */
    public static final String PAGE_SINGLE_GAME = "单机页";
    public static final String PAGE_ONLINE_GAME = "网游页";
    public static final String PAGE_TOOL = "工具页";
    public static final String PAGE_RANKING = "排行榜页";
    public static final String PAGE_SEARCH = "搜索页";
    public static final String PAGE_APP_DETAIL = "应用详情页";
    public static final String PAGE_TOPIC_DETAIL = "专题详情页";
    public static final String PAGE_TAG_DETAIL = "标签详情页";
    public static final String PAGE_SPACE_GAME_FAVORITE = "空间-游戏收藏";
    public static final String PAGE_SPACE_GAME_COMMENT = "空间-游戏评论";
    public static final String PAGE_TENCENT_ZONE = "腾讯专区页";

    /**
     * Nothing is ever removed from this set, so it grows for the helper's lifetime; counting items
     * again needs a new helper.
     */
    private Set<ExposureInfo> exposedInfos = new HashSet<>();

    private String pagePath;

    public PageExposureHelper(@NonNull String pagePath) {
        Preconditions.checkNotNull(pagePath);
        this.pagePath = pagePath;
    }

    /**
     * 添加单个曝光上报项
     */
    public void addExposure(@Nullable ExposureInfo exposureInfo) {
        if (exposureInfo != null) {
            List<ExposureInfo> exposureInfoList = new ArrayList<>();
            exposureInfoList.add(exposureInfo);

            addExposures(exposureInfoList);
        }
    }

    /**
     * 批量添加曝光上报项
     */
    public void addExposures(@Nullable List<ExposureInfo> exposureInfoList) {
        if (!StringUtils.isEmpty(exposureInfoList)) {
            for (ExposureInfo exposureInfo : exposureInfoList) {
                // Overwrites the path on the caller's own objects, including ones stored in view
                // tags. This way the same instance hashes under this page from now on.
                exposureInfo.pagePath = pagePath;
            }

            // The set drops repeats within this batch; for example, two rows tagged with appid 7
            // yield one record.
            Set<ExposureInfo> exposureInfos = new HashSet<>(exposureInfoList);

            // Comparison includes pagePath. Incoming items were stamped with this helper's path
            // above, so they match the stored items that carry the same path.
            exposureInfos.removeAll(exposedInfos);
            if (StringUtils.isNotEmpty(exposureInfos)) {
                for (ExposureInfo exposureInfo : exposureInfos) {
                    exposureInfo.pagePath = pagePath;
                }

                // Only records not seen before are forwarded. If exposedInfos already holds appid
                // 7, a batch of 7 and 9 forwards just 9.
                ExposureManager.getInstance().addExposures(exposureInfos);

                // 更新曝光记录集合
                exposedInfos.addAll(exposureInfos);
            }
        }
    }

    /**
     * 从 RecyclerView 的 LayoutManager 中按照 postion 依次去找可见的 itemView
     */
    public void collectFromLayoutManager(@NonNull RecyclerView.LayoutManager layoutManager) {
        Preconditions.checkNotNull(layoutManager);

        // Only LinearLayoutManager and its subclasses are handled; any other layout manager
        // collects nothing.
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            List<ExposureInfo> newItems = new ArrayList<>();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                // Positions that are not laid out give a null view, which the check below skips.
                View itemView = layoutManager.findViewByPosition(i);

                if (itemView != null) {
                    List<ExposureInfo> infos = getExposureInfos(itemView);
                    if (StringUtils.isNotEmpty(infos)) {
                        newItems.addAll(infos);
                    }
                }
            }

            // An empty list is fine here, because addExposures ignores it.
            addExposures(newItems);
        }
    }

    /**
     * 获取 AbsListView 中当前可见 itemView 对应的 ExposureInfo 数据
     */
    public void collectFromListView(AbsListView listView) {
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        List<ExposureInfo> newItems = new ArrayList<>();
        for (int i = firstVisibleItemPosition; i <= lastVisiblePosition; i++) {
            // getChildAt takes an index among on-screen children, so the adapter position is
            // shifted by the first visible one; positions 10 to 14 map to children 0 to 4.
            View itemView = listView.getChildAt(i - firstVisibleItemPosition);

            if (itemView != null) {
                List<ExposureInfo> infos = getExposureInfos(itemView);
                if (StringUtils.isNotEmpty(infos)) {
                    newItems.addAll(infos);
                }
            }
        }

        addExposures(newItems);
    }

    @Nullable
    private List<ExposureInfo> getExposureInfos(View view) {
        // Item views opt in by setting this keyed tag to one ExposureInfo or a List of them. Views
        // without the tag add nothing.
        Object tagObj = view.getTag(R.id.game_exposure_save_data);
        if (tagObj != null) {
            return parseTagObject(tagObj);
        }
        return null;
    }

    /**
     * 把 View 的 tag 对象解析成 ExposureInfo list
     */
    private List<ExposureInfo> parseTagObject(@NonNull Object obj) {
        Preconditions.checkNotNull(obj);

        List<ExposureInfo> infos = new ArrayList<>();
        // Any other tag type yields an empty list rather than null.
        if (obj instanceof ExposureInfo) {
            infos.add((ExposureInfo) obj);
        } else if (obj instanceof List) {
            if (StringUtils.isNotEmpty((List<?>) obj)) {
                infos.addAll((List) obj);
            }
        }
        return infos;
    }

    /**
     * 调度收集 ListView 上 itemView 对应的曝光信息
     */
    public void scheduleListViewCollect(@NonNull final ListView listView) {
        Preconditions.checkNotNull(listView);

        // Posting runs the collect later on the view's message queue. Items laid out after this
        // call, such as the first screen after data is set, can then be counted without a scroll.
        listView.post(new Runnable() {
            @Override
            public void run() {
                collectFromListView(listView);
            }
        });
    }

    /**
     * 调度收集 RecyclerView 上 itemView 对应的曝光信息
     */
    public void scheduleRecyclerViewCollect(@NonNull final RecyclerView recyclerView) {
        Preconditions.checkNotNull(recyclerView);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // A layout manager must be set by the time this runs, because
                // collectFromLayoutManager checks its argument for null.
                collectFromLayoutManager(recyclerView.getLayoutManager());
            }
        });
    }
}
