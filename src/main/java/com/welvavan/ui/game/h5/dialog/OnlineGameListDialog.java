/*
 * Bottom-sheet dialog that lists H5 games, where each row opens its game or closes it through
 * GameH5Manager. While started, the dialog is registered as a GameH5Listener, and each add or
 * remove callback replaces the adapter's rows with the list it is given. onStart reloads the list
 * passed to the constructor. The adapter copies whatever list it receives, so later changes to a
 * caller's list show only on the next setGames.
 */
package com.welvavan.ui.game.h5.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.res.R;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineGameListDialog extends Dialog implements GameH5Manager.GameH5Listener {

    private View container;

    private ListView listView;

    /**
     * The caller's list, held without copying; each onStart copies its current contents into the
     * adapter.
     */
    private final List<GameInfo> games;

    private GameListAdapter adapter;

    public OnlineGameListDialog(@NonNull Context context, List<GameInfo> games) {
        super(context, R.style.Dialog_Input);
        this.games = games;
        this.adapter = new GameListAdapter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_bottom_h5_online_list);
        container = findViewById(R.id.fl_container);
        listView = findViewById(R.id.h5_online_list);
        listView.setAdapter(adapter);
        // 5 dp converted to pixels, used for the first four of the eight corner radii; the last
        // four are zero.
        int shadowSize = DensityUtils.dpToPx(getContext(), 5);
        container.setBackground(DrawableUtils
                .createCornerRadiiDrawable(ThemeUtils.getColor(getContext(), R.attr.topicFilterShadowColor),
                        new float[]{shadowSize, shadowSize, shadowSize, shadowSize, 0, 0, 0, 0}));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens only while shown; the list is read again, as it may have changed meanwhile.
        GameH5Manager.getInstance().addListener(this);
        adapter.setGames(games);
        // The window attributes are set on each start to span the full width, wrap the height and
        // sit at the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the manager stops notifying a dialog that is
        // no longer visible.
        GameH5Manager.getInstance().removeListener(this);
    }

    @Override
    public void onGamesAdded(List<GameInfo> data) {
        adapter.setGames(data);
    }

    @Override
    public void onGamesRemoved(List<GameInfo> data) {
        adapter.setGames(data);
    }

    /**
     * Keeps its own copy of the games; item ids are plain positions, so an id does not follow a
     * game when the list changes.
     */
    private static class GameListAdapter extends BaseAdapter {

        private final List<GameInfo> games = new ArrayList<>();

        private Context mContext;

        public GameListAdapter(Context ctx) {
            mContext = ctx;
        }

        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }

        public GameInfo getGame(int index) {
            return games.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameViewHolder holder;
            // Rows are inflated once and then reused, with the holder cached in the row's tag;
            // bindItem resets every value and listener, so a reused row never shows the previous
            // game.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_h5_game_item, parent, false);
                holder = new GameViewHolder();
                holder.cover = convertView.findViewById(R.id.pv_h5_game_photo);
                holder.nameView = convertView.findViewById(R.id.tv_h5_game_name);
                holder.closeButton = convertView.findViewById(R.id.iv_close_h5_game);
                holder.itemContainer = convertView.findViewById(R.id.ll_container);
                convertView.setTag(holder);
            } else {
                holder = (GameViewHolder) convertView.getTag();
            }
            bindItem(convertView, holder, getGame(position));
            return convertView;
        }

        private void bindItem(View convertView, GameViewHolder holder, final GameInfo item) {
            // Tapping the row opens this game with the view's context; the close icon has its own
            // listener, which closes the same game.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameH5Manager.getInstance().openGame(v.getContext(), item);
                }

            });
            // The row background is white in day mode and a fixed ARGB colour otherwise, with a
            // radius of 5.
            holder.itemContainer.setBackground(DrawableUtils.createSolidRoundRect(mContext,
                    ThemeUtils.isDayMode() ? mContext.getResources().getColor(R.color.white) : Color
                            .parseColor("#4D646464"), 5));
            // The logo loads in the 160 format with an 8 dp corner radius, showing a day or night
            // placeholder until it arrives.
            holder.cover.setUriWithFormat(UriUtils.parseUrl(item.applogo), Config.NetFormat.FORMAT_160)
                    .setPlaceHolderResId(
                            ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .setRadius(DensityUtils.dpToPx(mContext, 8))
                    .loadImage();
            holder.nameView.setText(item.getAppTitle());
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameH5Manager.getInstance().closeGame(item);
                }
            });
        }

        /**
         * The list is cleared first, so null or empty input leaves it empty, and the ListView is
         * always notified; for example, setGames(null) after three games shows zero rows.
         */
        public void setGames(List<GameInfo> data) {
            this.games.clear();
            if (StringUtils.isNotEmptyList(data)) {
                this.games.addAll(data);
            }
            notifyDataSetChanged();
        }

        static class GameViewHolder {
            PaintView cover;
            TextView nameView;
            ImageView closeButton;
            View itemContainer;
        }
    }
}
