/*
 * Shows a grid of gifts whose icons are sized for three per row, with click behaviour chosen by
 * the type given at construction. In the normal type, a click sends a logged-out user to login and
 * a logged-in user to the exchange center. In the credit type, a click opens a dialog with the
 * gift's description. setGifts swaps the list behind the adapter, and setUserInfo caches the
 * nickname that gates the exchange-center path. The grid and adapter are created in
 * initAttributes, so the setters rely on it having run.
 */
package com.welvavan.ui.profile;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.GiftInfo;
import com.welvavan.data.profile.ProductList;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.NetImageView;
import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftLayout extends BaseLoadingLayout implements AdapterView.OnItemClickListener, ThemeAware {

    private GridView gridView;
    private GiftAdapter adapter;

    private List<GiftInfo> gifts;
    private long userCredits = 0;
    private String nick;

    /**
     * The type values callers pass to the constructor; any other value makes clicks do nothing and
     * binds rows in the normal look.
     */
    private static final int NORMAL_STYLE = 0;
    private static final int CREDIT_STYLE = 1;
    private int mType = NORMAL_STYLE;

    private Context context;

    public GiftLayout(Context context, int type) {
        super(context);
        this.context = context;
        // mType is read on every click and every row bind, so it fixes the layout's look and
        // behaviour for its whole life.
        mType = type;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        // Inflated with attachToRoot false and then added, so the inflated root becomes a child of
        // this layout and the grid is found in it by id.
        this.addView(LayoutInflater.from(context).inflate(
                com.welvavan.bbs.R.layout.include_video_detail_drama, this, false));
        gridView = (GridView) findViewById(com.welvavan.bbs.R.id.drama);
        // The adapter starts over an empty list, which setGifts later replaces as a whole.
        gifts = new ArrayList<>();
        adapter = new GiftAdapter(gifts);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(com.welvavan.bbs.R.color.transparent);
    }

    public void setGifts(ProductList data) {
        // The adapter takes the same list reference and notifies the grid itself, so callers need
        // not call refreshGifts afterwards.
        gifts = data.getGifts();
        adapter.updateGifts(gifts);
    }

    public void setUserInfo(ProductList data) {
        // With no user, credits fall back to 0 and the nickname to an empty string before it is
        // shortened to length 10. nick stays null until this method runs, which keeps
        // handleGiftClick from opening the exchange center.
        userCredits = (data.getUser() == null) ? 0 : data.getUser().getCredits();
        nick = data.getUser() == null ? "" : data.getUser().getNick();
        nick = FormatUtils.ellipsize(nick, 10);
    }

    @Override
    public void onItemClick(AdapterView<?> adaptView, View v, int position, long id) {
        // The grid position indexes the adapter's list directly.
        GiftInfo info = (GiftInfo) adapter.getItem(position);
        if (mType == NORMAL_STYLE) {
            handleGiftClick(info);
        } else if (mType == CREDIT_STYLE) {
            showGiftDialog(info);
        }
    }

    public void refreshGifts() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleGiftClick(GiftInfo info) {
        // The login check comes first; a logged-in user reaches the exchange center only once
        // setUserInfo has set nick and the clicked item exists.
        if (!(UserManager.getInstance().isLoggedIn())) {
            ActivityLauncher.startLogin(context);
        } else if (nick != null && info != null) {
            ActivityLauncher.openExchangeCenter(context, 0);
        }
    }

    /**
     * 显示提示对话框
     */
    private void showGiftDialog(GiftInfo data) {
        final String msg = data.getDesc();
        // A gift without a description opens no dialog.
        if (msg != null) {
            final Dialog dialog = new Dialog(getContext(), ThemeUtils.getDialogTheme());
            View layout = LayoutInflater.from(getContext()).inflate(
                    com.welvavan.bbs.R.layout.include_dialog_one, null);
            TextView tv_msg = (TextView) layout.findViewById(com.welvavan.bbs.R.id.tv_msg);
            tv_msg.setText(msg);
            dialog.setContentView(layout);
            dialog.show();
            // The dialog is captured as final so the confirm button can dismiss it; the listener
            // is attached after show, which still works while the dialog is open.
            layout.findViewById(com.welvavan.bbs.R.id.tv_confirm).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Keeps the list reference it was last given. getItemId returns 0 for every position, so ids
     * cannot tell items apart.
     */
    private class GiftAdapter extends BaseAdapter {
        private List<GiftInfo> items;

        public GiftAdapter(List<GiftInfo> objs) {
            items = objs;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder;
            // Views are built once per recycled cell and looked up afterwards through the holder
            // kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        com.welvavan.bbs.R.layout.item_credit_gift, parent, false);
                holder = new GiftViewHolder();
                holder.icon = (NetImageView) convertView
                        .findViewById(com.welvavan.bbs.R.id.img_gift);
                holder.title = (TextView) convertView.findViewById(com.welvavan.bbs.R.id.title);
                holder.creditLayout = (FrameLayout) convertView
                        .findViewById(com.welvavan.bbs.R.id.fl_credit);
                holder.credits = (TextView) convertView
                        .findViewById(com.welvavan.bbs.R.id.credits);
                convertView.setTag(holder);

            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            GiftInfo info = (GiftInfo) getItem(position);

            // Icons are square, a third of the screen width after subtracting 16dp. For example, a
            // 1080px screen at density 3 gives (1080 - 48) / 3 = 344px.
            int size = (DensityUtils.getScreenWidth(context)
                    - DensityUtils.dipToPx(context, 16)) / 3;
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            holder.icon.loadImage(info.getIcon());
            holder.title.setText(info.getName());
            // The credit background and cup icon are applied only in the credit type. Because
            // mType never changes, a recycled cell never carries the other type's look.
            if (mType == CREDIT_STYLE) {
                holder.creditLayout.setBackgroundResource(com.welvavan.bbs.R.drawable.bg_exchange_integral);
                holder.credits.setCompoundDrawablesWithIntrinsicBounds(com.welvavan.bbs.R.drawable.ic_cup_white_small, 0, 0, 0);
            }
            holder.credits.setText(String.valueOf(info.getCredits()));

            return convertView;
        }

        public void updateGifts(List<GiftInfo> data) {
            items = data;
            notifyDataSetChanged();
        }

        class GiftViewHolder {
            NetImageView icon;
            TextView title;
            FrameLayout creditLayout;
            TextView credits;
        }
    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        // Binds the gift item background and the title colour to theme attributes so that a skin
        // change restyles the grid rows; onThemeChanged adds no extra work.
        ListViewSkinSetter setter = new ListViewSkinSetter(gridView);
        setter.backgroundDrawable(com.welvavan.bbs.R.id.item_gift, com.welvavan.bbs.R.attr.backgroundItemGift)
                .textColor(com.welvavan.bbs.R.id.title, android.R.attr.textColorPrimary);
        builder.add(setter);
        return builder;
    }

    @Override
    public void onThemeChanged() {

    }
}
