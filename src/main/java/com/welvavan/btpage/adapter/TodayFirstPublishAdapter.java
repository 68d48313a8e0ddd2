/*
 * Feeds a sticky-header list with games grouped under date headers taken from each game's
 * timeInterval string. Callers load rows through appendGames or replaceGames, and each call
 * refreshes the list. The list then asks getView for game rows, and getHeaderId and getHeaderView
 * for the headers above them. Row binding is left to the base adapter's initViewHolder and
 * bindItem; this class adds a shared rounded background and a per-row exposure tag. Row and header
 * views are reused through holder objects kept as the view tag.
 */
package com.welvavan.btpage.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.bbs.R;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TodayFirstPublishAdapter extends BTBaseGameAdapter implements StickyListHeadersAdapter {

    private final boolean headerEnabled;
    private final Drawable itemBackground;
    private final int itemWidth;

    private final ArrayList<GameInfo> games = new ArrayList<>();

    public TodayFirstPublishAdapter(Activity activity) {
        super(activity);
        headerEnabled = true;
        // One rounded drawable is built here and set on every inflated row, with its fill color
        // picked by the base class's nightMode flag.
        itemBackground = nightMode ? DrawableUtils.createRoundedDrawable(activity, Color.WHITE, 14)
                : DrawableUtils.createRoundedDrawable(activity, Color.parseColor("#3E3E3E"), 14);
        // Pixel width returned by getTitleMaxWidth to the base class: screen width minus 220dp,
        // e.g. a 1080px screen at density 3 gives 1080 - 660 = 420px.
        itemWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dipToPx(activity, 220);
    }

    /**
     * The source list must be non-null, since addAll throws on null; new games go after the
     * existing ones, and the sticky list compares each row's header id with the row before it, so
     * games with the same date should arrive together.
     */
    public void appendGames(@NonNull List<GameInfo> source) {
        games.addAll(source);
        notifyDataSetChanged();
    }

    /**
     * Clearing before adding makes this a full replacement, and the single notify redraws the list
     * once for both steps.
     */
    public void replaceGames(@NonNull List<GameInfo> source) {
        games.clear();
        games.addAll(source);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever rows are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GameHolder holder;
        if (view == null) {
            holder = new GameHolder();
            view = inflater.inflate(R.layout.item_bt_today_first_publish_game, parent, false);
            // Base-class setup of the shared row fields must run before the holder is stored as
            // the tag, so a reused view carries a complete holder.
            initViewHolder(holder, view);
            holder.background = view.findViewById(R.id.item_background);
            holder.background.setBackground(itemBackground);
            view.setTag(holder);
        } else {
            holder = (GameHolder) view.getTag();
        }

        GameInfo game = (GameInfo) getItem(position);
        bindItem(holder, game, position);
        // Set again on every bind, so a reused view reports the game it now shows rather than the
        // one it showed before.
        view.setTag(R.id.game_exposure_save_data, new ExposureInfo(game.appid, game.getAppTitle()));
        return view;
    }

    @Override
    int getTitleMaxWidth() {
        return itemWidth;
    }

    // The served sticky list has no item-view hook: nothing calls this.
    public void setExposureTag(@NonNull View captureView, int position) {
        GameInfo game = (GameInfo) getItem(position);
        captureView.setTag(R.id.game_exposure_save_data, new ExposureInfo(game.appid, game.getAppTitle()));
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderHolder holder;
        if (view == null) {
            holder = new HeaderHolder();
            view = inflater.inflate(R.layout.item_bt_today_first_publish_header, parent, false);
            holder.dateBackground = view.findViewById(R.id.iv_date_background);
            holder.dateText = (TextView) view.findViewById(R.id.tv_date);
            // Set only when the view is inflated, because the bold paint stays with the TextView
            // when the header is reused.
            holder.dateText.getPaint().setFakeBoldText(true);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        GameInfo game = (GameInfo) getItem(position);
        holder.dateText.setText(game.timeInterval);

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        GameInfo game = (GameInfo) getItem(position);
        // Rows whose timeInterval strings are equal get equal ids and so share one header; a null
        // timeInterval throws here.
        return game.timeInterval.hashCode();
    }

    private static class HeaderHolder {

        View dateBackground;
        TextView dateText;
    }

    private static class GameHolder extends BTBaseGameAdapter.ViewHolder {

        View background;
    }
}
