/*
 * Collects statistics entries attached as view tags to the visible rows of a ListView, or of a
 * RecyclerView with a LinearLayoutManager, and passes only entries not seen before to
 * ExposureStatistics. The track methods gather the tags and hand them to reportExposure.
 * reportExposure deduplicates them, collapses the entries of some scenes into one entry with a
 * comma-joined id list, and keeps a running set of what was already passed on. reportedInfos lives
 * as long as the tracker, so a row scrolled back into view is not reported again. pendingInfos is
 * rebuilt on each report.
 */
package com.welvavan.tencentgame.statistics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * desc : 曝光记录器
 *
 */
public class ExposureTracker {

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    /**
     * SCENE_GIFT and SCENE_GIFT_ALT both hold 201, so they name the same scene value;
     * mergeGiftInfos compares against SCENE_GIFT_ALT.
     */
    public static final int SCENE_GIFT = 201;
    public static final int CODE_102 = 102;
	public static final int SCENE_BANNER = 103;
    public static final int SCENE_GIFT_ALT = 201;
    public static final int SCENE_GAME = 202;
    public static final int SCENE_NEW_GAME = 260;
    public static final int CODE_0 = 0;
    public static final int CODE_303 = 303;
    public static final int CODE_1B = 1;
    public static final int CODE_2B = 2;
    public static final int CODE_3B = 3;
    public static final int CODE_4B = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_0B = 0;
    public static final int CODE_NEG1 = -1;
    public static final int CODE_0C = 0;
    public static final int CODE_1C = 1;
    public static final int CODE_2C = 2;
    public static final int CODE_514 = 514;
    public static final int CODE_513 = 513;
    public static final int CODE_608 = 608;
    /**
     * 上报记录
     */
    private Set<TencentZoneStatisticsInfo> reportedInfos = new HashSet<>();
    /**
     * 待上报记录
     */
    private List<TencentZoneStatisticsInfo> pendingInfos = new ArrayList<>();

    /**
     * 追踪 list view
     */
    public void trackListView(@NonNull final ListView listView) {
        Preconditions.checkNotNull(listView);

        // Posting defers the scan until the queued layout pass has run, so the first and last
        // visible positions and the children match the current layout rather than an older one.
        listView.post(new Runnable() {
            @Override
            public void run() {
                trackAbsListView(listView);
            }
        });
    }

    /**
     * 追踪 abs list view
     */
    public void trackAbsListView(@NonNull AbsListView listView) {
        // Adapter positions of the first and last visible rows, used as an inclusive range.
        int startPosition = listView.getFirstVisiblePosition();
        int endPosition = listView.getLastVisiblePosition();
        List<TencentZoneStatisticsInfo> parseList = new ArrayList<>();

        for (int i = startPosition; i <= endPosition; ++i) {
            // getChildAt takes an index among the attached children, not an adapter position, so
            // position i maps to child i - startPosition; with rows 12 to 15 visible, position 14
            // is child 2.
            View itemView = listView.getChildAt(i - startPosition);
            if (itemView != null) {
                List<TencentZoneStatisticsInfo> tempList = getExposureInfos(itemView);
                // Untagged rows give null and rows whose tag is neither an info nor a list give an
                // empty list; both are skipped.
                if (StringUtils.isNotEmpty(tempList)) {
                    parseList.addAll(tempList);
                }
            }
        }
        // An empty result is still passed on; reportExposure returns early on it.
        reportExposure(parseList);
    }

    /**
     * 追踪 recycler view
     */
    public void trackLayoutManager(@NonNull RecyclerView.LayoutManager layoutManager) {
        Preconditions.checkNotNull(layoutManager);

        // Only a LinearLayoutManager or its subclasses gives first and last visible positions
        // here; with any other layout manager nothing is collected or reported.
        if (layoutManager instanceof LinearLayoutManager) {
            int startPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            List<TencentZoneStatisticsInfo> parseList = new ArrayList<>();
            for (int i = startPosition; i <= endPosition; ++i) {
                // findViewByPosition takes adapter positions directly, so no offset is needed, and
                // it gives null for positions without an attached view.
                View itemView = layoutManager.findViewByPosition(i);
                if (itemView != null) {
                    List<TencentZoneStatisticsInfo> tempList = getExposureInfos(itemView);
                    if (StringUtils.isNotEmpty(tempList)) {
                        parseList.addAll(tempList);
                    }
                }
            }

            reportExposure(parseList);
        }
    }

    /**
     * Public, so callers can also pass infos they collected themselves; null or empty input
     * returns at once. The order is fixed: copy into a set, merge banner and new-game entries,
     * subtract what was reported before, then merge gift and game entries only in the batch that
     * is sent.
     */
    public void reportExposure(@Nullable List<TencentZoneStatisticsInfo> exposureInfoList) {
        if (StringUtils.isEmpty(exposureInfoList)) {
            return;
        }
        // Copying into a HashSet drops entries that are equal under TencentZoneStatisticsInfo's
        // equals and hashCode. It also leaves the caller's list untouched, since both merges below
        // change the collection they receive.
        Set<TencentZoneStatisticsInfo> exposureInfos = new HashSet<>(exposureInfoList);
        // Both merges edit exposureInfos in place (mergeBannerInfos returns the same set), so the
        // subtraction below sees one combined banner entry and one combined new-game entry instead
        // of one per row.
        mergeNewGameInfos(mergeBannerInfos(exposureInfos));
        // 去重
        exposureInfos.removeAll(reportedInfos);
        if (StringUtils.isNotEmpty(exposureInfos)) {
            // pendingInfos is a reused field; clearing it drops the previous batch before the new
            // one is added.
            pendingInfos.clear();
            pendingInfos.addAll(exposureInfos);
            // Gift and game entries are merged only in pendingInfos, so reportedInfos keeps them
            // one by one and later calls filter them individually; banner and new-game entries are
            // recorded in merged form.
            mergeGameInfos(mergeGiftInfos(pendingInfos));
            ExposureStatistics.getInstance().addExposures(pendingInfos);
            reportedInfos.addAll(exposureInfos);
        }
    }

	/**
	 * Replaces every SCENE_BANNER entry with a single entry whose id_list joins theirs with
	 * commas; the other fields come from the last banner entry met. For example, entries with
	 * id_list 5 and 8 become one entry with "5,8". For a HashSet the id order follows its
	 * iteration and is not fixed. The collection is changed in place and also returned.
	 */
	private Collection<TencentZoneStatisticsInfo> mergeBannerInfos(Collection<TencentZoneStatisticsInfo> tempList) {
		List<TencentZoneStatisticsInfo> filtration_temInfos = new ArrayList<>();
		StringBuilder list_id_sb = new StringBuilder();
		TencentZoneStatisticsInfo tempInfo = null;
		for (TencentZoneStatisticsInfo info : tempList) {
			if (info.sence == SCENE_BANNER) {
				list_id_sb.append(info.id_list).append(",");
				filtration_temInfos.add(info);
				tempInfo = info;
			}
		}
		if (StringUtils.isNotEmpty(filtration_temInfos)) {
			// Cuts the comma appended after the last id; the builder is not empty here because at
			// least one entry matched.
			String list_id = list_id_sb.subSequence(0, list_id_sb.length() - 1).toString();
			tempList.removeAll(filtration_temInfos);
			filtration_temInfos.clear();
			tempList.add(new TencentZoneStatisticsInfo(tempInfo.location_id, tempInfo.sence, tempInfo.source_sence,
				tempInfo.event, list_id, tempInfo.event_time, tempInfo.status, tempInfo.type));
		}
		return tempList;
	}

    /**
     * Same in-place merge as mergeBannerInfos, applied to SCENE_NEW_GAME entries, without
     * returning the collection.
     */
    private void mergeNewGameInfos(Collection<TencentZoneStatisticsInfo> tempList) {
        List<TencentZoneStatisticsInfo> filtration_temInfos = new ArrayList<>();
        StringBuilder list_id_sb = new StringBuilder();
        TencentZoneStatisticsInfo tempInfo = null;
        for (TencentZoneStatisticsInfo info : tempList) {
            if (info.sence == SCENE_NEW_GAME) {
                list_id_sb.append(info.id_list).append(",");
                filtration_temInfos.add(info);
                tempInfo = info;
            }
        }
        if (StringUtils.isNotEmpty(filtration_temInfos)) {
            String list_id = list_id_sb.subSequence(0, list_id_sb.length() - 1).toString();
            tempList.removeAll(filtration_temInfos);
            filtration_temInfos.clear();
            tempList.add(new TencentZoneStatisticsInfo(tempInfo.location_id, tempInfo.sence, tempInfo.source_sence,
                    tempInfo.event, list_id, tempInfo.event_time, tempInfo.status, tempInfo.type));
        }
    }

    /**
     * Merges SCENE_GIFT_ALT entries into one comma-joined entry, except those whose event equals
     * CODE_17, which stay separate. Works on the list in place and returns it so mergeGameInfos
     * can chain on it.
     */
    private List<TencentZoneStatisticsInfo> mergeGiftInfos(List<TencentZoneStatisticsInfo> tempList) {
        List<TencentZoneStatisticsInfo> filtration_temInfos = new ArrayList<>();
        StringBuilder list_id_sb = new StringBuilder();
        TencentZoneStatisticsInfo tempInfo = null;
        for (TencentZoneStatisticsInfo info : tempList) {
            if (info.sence == SCENE_GIFT_ALT && info.event != CODE_17) {
                list_id_sb.append(info.id_list).append(",");
                filtration_temInfos.add(info);
                tempInfo = info;
            }
        }
        if (StringUtils.isNotEmpty(filtration_temInfos)) {
            String list_id = list_id_sb.subSequence(0, list_id_sb.length() - 1).toString();
            tempList.removeAll(filtration_temInfos);
            filtration_temInfos.clear();
            tempList.add(new TencentZoneStatisticsInfo(tempInfo.location_id, tempInfo.sence, tempInfo.source_sence,
                    tempInfo.event, list_id, tempInfo.event_time, tempInfo.status, tempInfo.type));
        }
        return tempList;
    }

    /**
     * Same merge for SCENE_GAME entries; on a list the joined ids follow list order and the merged
     * entry is appended at the end.
     */
    private void mergeGameInfos(List<TencentZoneStatisticsInfo> tempList) {
        List<TencentZoneStatisticsInfo> filtration_temInfos = new ArrayList<>();
        StringBuilder list_id_sb = new StringBuilder();
        TencentZoneStatisticsInfo tempInfo = null;
        for (TencentZoneStatisticsInfo info : tempList) {
            if (info.sence == SCENE_GAME) {
                list_id_sb.append(info.id_list).append(",");
                filtration_temInfos.add(info);
                tempInfo = info;
            }
        }
        if (StringUtils.isNotEmpty(filtration_temInfos)) {
            String list_id = list_id_sb.subSequence(0, list_id_sb.length() - 1).toString();
            tempList.removeAll(filtration_temInfos);
            filtration_temInfos.clear();
            tempList.add(new TencentZoneStatisticsInfo(tempInfo.location_id, tempInfo.sence, tempInfo.source_sence,
                    tempInfo.event, list_id, tempInfo.event_time, tempInfo.status, tempInfo.type));
        }
    }

    @Nullable
    private List<TencentZoneStatisticsInfo> getExposureInfos(View view) {
        // Row views carry their statistics under the zone_exposure_save tag key; a view without
        // that tag gives null.
        Object object = view.getTag(R.id.zone_exposure_save);
        return (object != null)? toExposureList(object) : null;
    }

    private List<TencentZoneStatisticsInfo> toExposureList(@NonNull Object object) {
        Preconditions.checkNotNull(object);

        List<TencentZoneStatisticsInfo> list = new ArrayList<>();
        // The tag may be a single info or a List of them; any other type gives an empty list. List
        // elements are added through a raw cast, so their type is not checked here.
        if (object instanceof TencentZoneStatisticsInfo) {
            list.add((TencentZoneStatisticsInfo) object);
        } else if (object instanceof List) {
            if (StringUtils.isNotEmpty((List) object)) {
                list.addAll((List) object);
            }
        }
        return list;
    }
}
