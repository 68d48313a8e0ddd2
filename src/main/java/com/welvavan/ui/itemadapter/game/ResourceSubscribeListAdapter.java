/*
 * Lists games the user can reserve. Each row shows the icon, category tag, publish date, title,
 * and a button whose text and selected state follow bookStatus. Tapping the row opens the game's
 * detail page. The button first requires login. An unbooked game then goes through a dialog before
 * subscribe is called, and a booked one is unsubscribed directly. A button tap does not change
 * bookStatus itself: the caller reports the result through updateBookStatus, which updates the
 * matching entry and redraws.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.game.SubscribeInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.dialog.SubscribeDialog;
import com.skin.theme.ThemeUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约游戏的列表的adapter
 */
public class ResourceSubscribeListAdapter extends BaseAdapter {

    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    private static class ResourceSubscribeViewHolder {

        TextView titleText;
        TextView categoryText;
        TextView timeText;
        Button subscribeButton;
        PaintView iconImage;
        View rootLayout;

    }

    private Context mContext;

    /**
     * Created at declaration and only cleared or appended to, so getCount can read its size
     * without a null check.
     */
    private List<SubscribeInfo> subscribes = new ArrayList<>();

    public ResourceSubscribeListAdapter(Context context) {
        AppMethodBeat.i(32548);
        this.mContext = context;
        AppMethodBeat.o(32548);
    }

    /**
     * With isRefresh the old entries are replaced by the new ones; otherwise the new ones are
     * appended after them. Entries are not deduplicated by appId.
     */
    public void setSubscribes(List<SubscribeInfo> subscribes, boolean isRefresh) {
        AppMethodBeat.i(32549);
        if (isRefresh) {
            this.subscribes.clear();
        }
        this.subscribes.addAll(subscribes);
        notifyDataSetChanged();
        AppMethodBeat.o(32549);
    }

    /**
     * Scans linearly for the first entry with this appId, sets bookStatus to 1 or 0, and redraws.
     * If no entry matches, nothing changes and no redraw happens.
     */
    public void updateBookStatus(long appId, boolean isSubscribe) {
        AppMethodBeat.i(32550);
        for (SubscribeInfo subscribeInfo : subscribes) {
            if (subscribeInfo.appId == appId) {
                subscribeInfo.bookStatus = (isSubscribe ? 1 : 0);
                notifyDataSetChanged();
                break;
            }
        }
        AppMethodBeat.o(32550);
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(32551);
        int size = subscribes.size();
        AppMethodBeat.o(32551);
        return size;
    }

    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(32555);
        SubscribeInfo info = getSubscribeAt(position);
        AppMethodBeat.o(32555);
        return info;
    }

    /**
     * Reads the list directly, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public SubscribeInfo getSubscribeAt(int position) {
        AppMethodBeat.i(32552);
        SubscribeInfo info = subscribes.get(position);
        AppMethodBeat.o(32552);
        return info;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AppMethodBeat.i(32553);
        View view;
        ResourceSubscribeViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the layout's root size attributes be
            // resolved against the list without adding the row to it.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_resource_subscribe_list, viewGroup, false);
            holder = new ResourceSubscribeViewHolder();

            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.categoryText = (TextView) view.findViewById(R.id.tv_category);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.iconImage = (PaintView) view.findViewById(R.id.iv_icon);
            holder.subscribeButton = (Button) view.findViewById(R.id.btn_subscribe);
            holder.rootLayout = view.findViewById(R.id.rly_root);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ResourceSubscribeViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below capture this row's entry.
        final SubscribeInfo info = getSubscribeAt(position);
        holder.iconImage.setUri(UriUtils.toUri(info.appLogo))
            .applyScaleType(ImageView.ScaleType.CENTER_CROP)
            .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
            .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
            .setFadeDuration(150)
            .setRadius(ActivityLauncher.dipToPx(mContext, 12))
            .loadImage();

        if (StringUtils.notEmpty(info.categoryName)) {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setTextColor(DrawableUtils.getCategoryTextColor(info.categoryName, mContext));
            holder.categoryText.setBackgroundDrawable(
                DrawableUtils.getDefaultCategoryBackground(info.categoryName, mContext));
            holder.categoryText.setText(info.categoryName);
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }

        // Only 0 means not booked; any other value shows the booked text with the button selected.
        if (info.bookStatus == 0) {
            holder.subscribeButton.setText("预约");
            holder.subscribeButton.setSelected(false);
        } else {
            holder.subscribeButton.setText("已预约");
            holder.subscribeButton.setSelected(true);
        }

        holder.timeText.setText(info.publishDate);
        holder.titleText.setText(info.title);

        // Both listeners are replaced on every bind, so a recycled row acts on its current entry
        // rather than the one it showed before.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(32544);
                ActivityLauncher.openGameDetail(mContext, info.appId);
                AppMethodBeat.o(32544);
            }
        });
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(32545);
                // A logged-out user is sent to login, and neither subscribe nor unsubscribe is
                // called.
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.startLogin(mContext);
                    AppMethodBeat.o(32545);
                    return;
                }
                // The choice reads bookStatus as it is at tap time, which updateBookStatus may
                // have changed since the row was bound.
                if (info.bookStatus == 0) {
                    showSubscribeDialog(info);
                } else {
                    HomeModule.getInstance().unsubscribe(info.appId);
                }
                AppMethodBeat.o(32545);
            }
        });

        AppMethodBeat.o(32553);
        return view;
    }

    /**
     * Both outcomes subscribe the same app. Skip sends an empty string as the content, and confirm
     * sends the text the dialog passes back.
     */
    private void showSubscribeDialog(final SubscribeInfo subscribeInfo) {
        AppMethodBeat.i(32554);
        SubscribeDialog subscribeDialog = new SubscribeDialog(mContext);
        subscribeDialog.showDialog();
        subscribeDialog.setOnSubscribeListener(new SubscribeDialog.OnSubscribeListener() {
            @Override
            public void onSkip() {
                AppMethodBeat.i(32547);
                HomeModule.getInstance().subscribe(subscribeInfo.appId, "");
                AppMethodBeat.o(32547);
            }

            @Override
            public void onConfirm(String content) {
                AppMethodBeat.i(32546);
                HomeModule.getInstance().subscribe(subscribeInfo.appId, content);
                AppMethodBeat.o(32546);
            }
        });
        AppMethodBeat.o(32554);
    }

}
