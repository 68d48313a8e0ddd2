/*
 * Backs a search-suggestion list that mixes two kinds of rows in one backing list. GameInfo
 * entries are drawn as full game download rows through the inherited bindItem, and every other
 * entry is treated as a String keyword row. getItemViewType picks the row kind with an instanceof
 * check, and getView uses that same type both to choose the layout and to cast the recycled view's
 * tag, so the two must stay in step. addItems filters incoming entries before they are shown, and
 * a registered FuzzyItemListener receives keyword taps.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

public class GameFuzzySearchAdapter extends AbstractGameDownloadItemAdapter implements
        GameItemListener {

    public static final String TAG = "GameFuzzySearchAdapter";

    public static final int TYPE_GAME = 0;
    public static final int TYPE_KEYWORD = 1;

    /**
     * Holds GameInfo and String entries in display order; any entry that is not a GameInfo is cast
     * to String when bound.
     */
    private List<Object> mData;
    private FuzzyItemListener fuzzyItemListener;

    public GameFuzzySearchAdapter(Activity context) {
        super(context);
        mData = new ArrayList<>();
    }

    public GameFuzzySearchAdapter(Activity context, String tongjiPage) {
        super(context, tongjiPage);
        mData = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        // One count for each of TYPE_GAME and TYPE_KEYWORD; the list only hands back a convertView
        // inflated for the same type, which keeps the holder cast in getView valid.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a GameInfo falls to the keyword type, e.g. the String "abc" gives
        // TYPE_KEYWORD (1).
        Object item = getItem(position);
        int type = TYPE_KEYWORD;
        if (item instanceof GameInfo) {
            type = TYPE_GAME;
        }
        return type;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View view = null;
        int type = getItemViewType(position);

        if (type == TYPE_GAME) {
            GameItemHolder holder = null;
            if (convertView == null) {
                holder = new GameItemHolder();
                view = mInflater.inflate(R.layout.listitem_home_game_new, null);
                holder.rankLayout = (RelativeLayout) view.findViewById(R.id.appRankLayout);
                holder.rankText = (TextView) view.findViewById(R.id.apprank);
                holder.titleView = (TextView) view.findViewById(R.id.nick);
                holder.movieQualityTag = (TextView) view.findViewById(R.id.tv_movie_clear);
                holder.coverImage = (PaintView) view.findViewById(R.id.avatar);
                holder.actionButton = (Button) view.findViewById(R.id.btn_download);
                holder.smartDownloadView = (TextView) view.findViewById(R.id.tv_wifi_down_smart_tip);
                holder.progressBar = (StateProgressBar) view.findViewById(R.id.ProgressDown);
                holder.statusText = (TextView) view.findViewById(R.id.TextviewHint);
                holder.speedText = (TextView) view.findViewById(R.id.TextviewProgress);
                holder.percentText = (TextView) view.findViewById(R.id.tv_percent);
                holder.systemText = (TextView) view.findViewById(R.id.TextviewSize);
                holder.categoryText = (TextView) view.findViewById(R.id.TextviewCategory);
                holder.shortDescText = (TextView) view.findViewById(R.id.TextviewShortDesc);
                holder.rootView = view;
                holder.modTag = view.findViewById(R.id.iv_crack_badge);
                // Rank views are hidden once, when the row is first inflated; recycled rows keep
                // whatever bindItem later sets.
                holder.rankLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
                holder.descriptionContainer = view.findViewById(R.id.cl_description_container);
                holder.noDescriptionView = view.findViewById(R.id.RlyDownProgress);
                holder.splitLine = view.findViewById(R.id.split_item);
                holder.originalNameText = (TextView) view.findViewById(R.id.tv_english_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GameItemHolder) view.getTag();
            }
            // bindItem and showRank come from the parent adapter.
            bindItem(holder, (GameInfo) item, position, showRank);
        } else {
            // Non-GameInfo entries must be Strings, or this cast throws ClassCastException.
            final String keyWord = (String) item;
            FuzzySearchHolder holder = null;
            if (convertView == null) {
                holder = new FuzzySearchHolder();
                view = mInflater.inflate(R.layout.listitem_search_fuzzy, null);
                holder.fuzzyNameView = (TextView) view.findViewById(R.id.tv_fuzzy_name);
                holder.rootView = view;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FuzzySearchHolder) view.getTag();
            }
            holder.fuzzyNameView.setText(keyWord);
            // A new listener is attached on every bind so that the captured keyWord belongs to the
            // current row, not to the entry the recycled view showed before.
            holder.rootView.findViewById(R.id.ll_fuzzy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing until setFuzzyItemListener has supplied a listener.
                    if (fuzzyItemListener != null) {
                        fuzzyItemListener.onKeywordClick(keyWord);
                    }
                }
            });
        }
        return view;
    }


    /**
     * Appends only usable entries: null items and GameInfo items with an empty title are skipped,
     * e.g. [game "A", null, game "", "kw"] appends game "A" and "kw". A null list appends nothing
     * but still clears, if asked, and notifies.
     */
    public void addItems(boolean clearFirst, List<Object> items) {
        if (clearFirst) {
            mData.clear();
        }

        List<Object> tempData = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == null) {
                    continue;
                }
                if (items.get(i) instanceof GameInfo) {
                    GameInfo info = (GameInfo) items.get(i);
                    if (info == null || StringUtils.isEmpty(info.getAppTitle())) {
                        continue;
                    }
                }
                tempData.add(items.get(i));
            }
        }
        mData.addAll(tempData);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Left empty, so skin changes do not restyle these rows.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter) {

    }

    public FuzzyItemListener getFuzzyItemListener() {
        return fuzzyItemListener;
    }

    public void setFuzzyItemListener(FuzzyItemListener fuzzyItemListener) {
        this.fuzzyItemListener = fuzzyItemListener;
    }


    private static class FuzzySearchHolder {
        TextView fuzzyNameView;
        View rootView;
    }

    /**
     * Receives the keyword text of a tapped suggestion row.
     */
    public interface FuzzyItemListener {
        public void onKeywordClick(String keyWord);
    }
}
