/*
 * Lists the user's booked games, one row each, showing the logo, title, category, booked state and
 * an optional crack description. Tapping a row's game area expands or collapses an option panel
 * below it. selectedIds holds the expanded app id, and the click handler keeps at most one. The
 * panel offers the detail screen and an unhook action. The unhook action asks for confirmation and
 * then sends an app-book request through ResourceRequester. removeGame is separate from that
 * request; it drops a game's row from the list by id.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.resources.R;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppBookAdapter extends BaseAdapter implements GameItemListener {

    /**
     * Backing rows; setBookList appends to or replaces them, and removeGame deletes from them.
     */
    private List<GameInfo> bookList = new ArrayList<>();
    protected Context mContext;
    /**
     * App ids whose option panel is open. The ids are keyed by game and not by view, so the open
     * state survives row recycling and is restored on each bind.
     */
    private Set<Long> selectedIds = new HashSet<>();

    @Override
    public Object getItem(int position) {
        return getGameInfo(position);
    }

    public AppBookAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * With clear true the list is replaced; with false the new games are appended. An empty or
     * null input adds nothing but still notifies, so setBookList(null, true) empties the adapter.
     */
    public void setBookList(List<GameInfo> bookList, boolean clear) {
        if (clear) {
            this.bookList.clear();
        }
        if (!StringUtils.isEmpty(bookList)) {
            this.bookList.addAll(bookList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    /**
     * position must be in 0..getCount()-1; List.get throws otherwise.
     */
    public GameInfo getGameInfo(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItemHolder holder;
        if (convertView == null) {
            holder = new BookItemHolder();
            convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_app_book, null);
            holder.nickText = (TextView) convertView.findViewById(R.id.nick);
            holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
            holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
            holder.shortDescText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);
            // The row root is kept so bindView can find the R.id.ly_game click area on each bind.
            holder.itemRoot = convertView;
            holder.crackBadge = convertView.findViewById(R.id.iv_crack_badge);
            holder.settingLayout = convertView.findViewById(R.id.ll_app_book_setting);
            holder.detailLayout = convertView.findViewById(R.id.ll_app_book_detail);
            holder.unhookLayout = convertView.findViewById(R.id.ll_unhook_book);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.cancelText = (TextView) convertView.findViewById(R.id.tv_cancel_book);
            convertView.setTag(holder);
        } else {
            holder = (BookItemHolder) convertView.getTag();
        }
        bindView(holder, getGameInfo(position), position);
        return convertView;
    }

    private void bindView(BookItemHolder holder, final GameInfo info, final int position) {
        // The logo is requested at FORMAT_160 and center-cropped with an 8dp radius. Its
        // placeholder is picked from the current day or night mode.
        holder.avatarView.setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtils.dipToPx(mContext, 8))
                .tagIgnored(mContext)
                .setUriWithFormat(UriUtils.parseUrl(info.applogo), Config.NetFormat.FORMAT_160)
                .loadImage();

        holder.nickText.setText(info.getAppTitle());
        holder.nickText.getPaint().setFakeBoldText(true);
        // categoryColor is parsed as a colour string. A missing or malformed value makes
        // Color.parseColor throw, and the catch then falls back to a colour derived from the
        // category name.
        try {
            holder.categoryText.setTextColor(Color.parseColor(info.categoryColor));
        } catch (Exception e1) {
            holder.categoryText.setTextColor(DrawableUtils
                    .getCategoryColor(info.categoryname, mContext));
        }
        holder.categoryText.setText(info.categoryname);

        final List<String> tags = info.getTagList();
        // The badge shows only when the tag list marks the game as a mod game, and is hidden
        // otherwise so recycled rows do not keep it.
        holder.crackBadge.setVisibility(GameInfo.isModGame(tags) ? View.VISIBLE : View.GONE);

        // A booked game gets the booked label, with its text and button outline coloured from the
        // theme attribute. An unbooked game gets the book label in the fixed book colour. Both
        // backgrounds come from the same helper as the text colour.
        if (info.appBook.isUserBooked()) {
            holder.downloadButton.setText(mContext.getString(R.string.home_new_game_booked));
            int color = ThemeUtils
                    .getColor(mContext, R.attr.homeGameBooked);
            holder.downloadButton.setBackgroundDrawable(
                    AbstractGameDownloadItemAdapter.createButtonBackground(mContext, color));
            holder.downloadButton
                .setTextColor(color);
        } else {
            holder.downloadButton.setText(mContext.getString(R.string.home_new_game_book));
            holder.downloadButton.setBackgroundDrawable(
                    AbstractGameDownloadItemAdapter.createButtonBackground(
                            mContext, mContext.getResources().getColor(R.color.home_game_book)));
            holder.downloadButton
                .setTextColor(mContext.getResources().getColor(
                        R.color.home_game_book));
        }

        // The description is hidden and its text cleared when empty, so a recycled row never shows
        // the previous game's crack text.
        if (StringUtils.isNotEmpty(info.appcrackdesc)) {
            holder.shortDescText.setVisibility(View.VISIBLE);
            holder.shortDescText.setTextColor(mContext.getResources().getColor(
                    R.color.home_gdetail_rapp_crashdesc));
            holder.shortDescText.setText(info.appcrackdesc);
        } else {
            holder.shortDescText.setVisibility(View.GONE);
            holder.shortDescText.setTextColor(mContext.getResources().getColor(
                    R.color.home_gdetail_rapp_crashdesc));
            holder.shortDescText.setText("");
        }

        // The unhook label reads "cancel booking" while the game can still be booked, and "delete"
        // otherwise. The confirmation dialog below chooses its message by the same test.
        if (info.appBook != null && info.appBook.canAppBook()) {
            holder.cancelText.setText("取消预约");
        } else {
            holder.cancelText.setText("删除");
        }

        // Visibility and arrow icon both read selectedIds, so the panel and the arrow always agree
        // after a rebind.
        if (selectedIds.contains(info.appid)) {
            holder.settingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.settingLayout.setVisibility(View.GONE);
        }

        holder.arrowView.setImageDrawable(selectedIds.contains(info.appid) ?
            mContext.getResources().getDrawable(R.drawable.ic_home_downcenter_option_close) :
            mContext.getResources().getDrawable(R.drawable.ic_home_downcenter_option_open));

        // Only one item's option panel is expanded at a time
        holder.itemRoot.findViewById(R.id.ly_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With {5} selected, tapping game 5 leaves the set empty (collapse), and tapping
                // game 7 gives {7}. notifyDataSetChanged rebinds every visible row, so the
                // previously open row closes.
                if (selectedIds.contains(info.appid)) {
                    selectedIds.clear();
                } else {
                    selectedIds.clear();
                    selectedIds.add(info.appid);
                }
                notifyDataSetChanged();
            }
        });

        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the game detail with the teen restriction flag and statistics tags naming
                // the download-center booking list as the source.
                ResourceActivityParameter parameter = ResourceActivityParameter
                        .ResourceActivityParameterBuilder
                        .create()
                        .setGameId(info.appid)
                        .setAstrictTeenagers(info.isTeenagers)
                        .setTongjiPage("gdetail_download_center")
                        .setDownloadStatisticPage("page_download_center")
                        .setDownloadStatisticPagepath("预约列表")
                        .build();
                ActivityLauncher.openResourceDetail(mContext, parameter);
            }
        });

        holder.unhookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and choice texts share one colour from the current theme's
                // dialog-title attribute.
                int color = ThemeUtils.getColor(mContext, R.attr.textColorDialogTitle);
                final ThreeChoiceDialog dialog = new ThreeChoiceDialog(mContext);
                dialog.setTitleText("温馨提示");
                dialog.setTitleColor(color);
                if (info.appBook.canAppBook()) {
                    dialog.setMessage(mContext.getString(R.string.home_cancel_app_book_tip));
                } else {
                    dialog.setMessage(mContext.getString(R.string.home_cancel_app_from_book_list));
                }
                dialog.setLeftChoiceText("取消");
                dialog.setLeftChoiceColor(color);
                dialog.setRightChoiceText("确定");
                dialog.setRightChoiceColor(color);
                // The left and center choices only dismiss. Only the right choice sends the
                // request, and it does not remove the row itself.
                dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onLeftChoice() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCenterChoice() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightChoice() {
                        ResourceRequester.getInstance().requestAppBook(info.appid);
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
            }
        });
    }

    /**
     * Scans linearly and removes only the first game whose appid matches, so duplicates stay. It
     * notifies only when something was removed, and returns the removed game or null.
     */
    @Nullable
    public GameInfo removeGame(long gameId) {
        GameInfo removeInfo = null;
        for (GameInfo gameInfo : bookList) {
            if (gameInfo.appid == gameId) {
                removeInfo = gameInfo;
                break;
            }
        }
        if (removeInfo != null) {
            bookList.remove(removeInfo);
            notifyDataSetChanged();
        }
        return removeInfo;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
    }

    private static class BookItemHolder {
        public TextView nickText;
        public PaintView avatarView;
        public Button downloadButton;
        public TextView categoryText;
        public TextView shortDescText;
        public View itemRoot;
        public View crackBadge;
        View settingLayout;
        View detailLayout;
        View unhookLayout;
        ImageView arrowView;
        TextView cancelText;
    }

}
