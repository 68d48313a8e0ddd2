/*
 * Lists recently added tool entries grouped under sticky time headers, reusing the download-row
 * binding of AbstractGameDownloadItemAdapter. setData appends to or replaces the game list.
 * getHeaderId keys each item by the hash of its timeInterval text, and getHeaderView shows that
 * text; the sticky list starts a new header wherever the id changes between neighbours, so items
 * sharing a time text need to be adjacent. getView inflates each row once, chooses between a thin
 * divider and a group separator by looking at the next item, then hands the row to the inherited
 * bindItem.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.app.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ToolLatestPutAwayAdapter extends AbstractGameDownloadItemAdapter implements GameItemListener,
    StickyListHeadersAdapter
{

    private List<GameInfo> items = new ArrayList<>();

    @Override
    public Object getItem(int i)
    {
        return getGameAt(i);
    }

    public ToolLatestPutAwayAdapter(Activity activity, String tongjiPage)
    {
        super(activity, tongjiPage);
    }

    public void setData(List<GameInfo> data, boolean clear)
    {
        // A null list is ignored without a refresh, even when clear is true, so the old items stay
        // shown.
        if (data == null)
        {
            return;
        }
        if (clear)
        {
            this.items.clear();
        }
        // Appending with clear false lets a later page extend the last time group; duplicate
        // entries are kept as they are.
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public GameInfo getGameAt(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GameInfo _data = getGameAt(position);
        DownloadItemHolder holder;
        if (convertView == null)
        {
            holder = new DownloadItemHolder();
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = this.mInflater.inflate(R.layout.item_latest_tool, null);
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
            holder.rankLayout.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.GONE);
            holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_down_smart_tip);
            holder.smartDownloadView.setVisibility(View.GONE);
            holder.descriptionContainer = convertView.findViewById(R.id.cl_description_container);
            holder.noDescriptionView = convertView.findViewById(R.id.RlyDownProgress);
            holder.splitLine = convertView.findViewById(R.id.split_item);
            holder.splitItem2 = convertView.findViewById(R.id.split_item_2);
            holder.originalNameText = (TextView) convertView.findViewById(R.id.tv_english_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (DownloadItemHolder) convertView.getTag();
        }

        // The thin divider's colour is set on every bind, so a recycled row follows the current
        // day or night theme.
        if (ThemeUtils.isDayMode())
        {
            holder.splitLine.setBackgroundColor(activity.getResources()
                .getColor(R.color.topic_filter_shadow_color));
        }
        else
        {
            holder.splitLine.setBackgroundColor(activity.getResources()
                .getColor(R.color.color_split_dim_tertiary_night));
        }

        // The last item of a time group shows the group separator instead of the thin divider
        GameInfo next = getGameAt(getCount() > position + 1 ? position + 1 : position);
        // At the last position the index clamps to itself, so the hashes match and the final row
        // keeps the thin divider. With groups A, A, B, row 1 sees B next and gets the separator,
        // while row 2 compares with itself.
        if (_data.timeInterval.hashCode() != next.timeInterval.hashCode())
        {
            // INVISIBLE keeps the thin divider's space in the layout while the separator is shown.
            holder.splitLine.setVisibility(View.INVISIBLE);
            holder.splitItem2.setVisibility(View.VISIBLE);
            // The 26 dp top margin applies only while the separator is visible, since the other
            // branch hides it.
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) holder.splitItem2.getLayoutParams();
            param.setMargins(0, DensityUtils.dipToPx(activity, 26), 0, 0);
        }
        else
        {
            holder.splitLine.setVisibility(View.VISIBLE);
            holder.splitItem2.setVisibility(View.GONE);
        }

        // The shared binding lives in the base class and receives the holder, the game, its
        // position and the inherited showRank flag.
        bindItem(holder, _data, position, showRank);
        return convertView;
    }

    /**
     * Extends the base holder with the second separator view that getView toggles.
     */
    private static class DownloadItemHolder extends AbstractGameDownloadItemAdapter.GameItemHolder
    {
        View splitItem2;
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter)
    {
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {

        TimeHeaderHolder holder;
        if (convertView == null)
        {
            holder = new TimeHeaderHolder();
            convertView = mInflater.inflate(R.layout.item_tool_latest_put_away_time, null);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
            convertView.setTag(holder);
        }
        else
        {
            holder = (TimeHeaderHolder) convertView.getTag();
        }

        GameInfo gameInfo = getGameAt(position);
        // Header views are recycled between positions, so only the first header gets a 12 dp top
        // margin and every other header is reset to zero.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.createTime.getLayoutParams();
        if (position == 0)
        {
            param.setMargins(0, DensityUtils.dipToPx(activity, 12), 0, 0);
        }
        else
        {
            param.setMargins(0, 0, 0, 0);
        }
        holder.createTime.setLayoutParams(param);
        holder.createTime.setText(gameInfo.timeInterval);

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        GameInfo gameInfo = getGameAt(position);
        // Headers are keyed by the String hash of timeInterval, the same value getView compares,
        // so header boundaries and group separators line up.
        return gameInfo.timeInterval.hashCode();
    }

    // The served sticky list has no item-view hook: nothing calls this.
    public void h(@NonNull View cell, int state)
    {
    }

    private static class TimeHeaderHolder
    {
        TextView createTime;
    }
}
