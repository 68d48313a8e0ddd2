package com.welvavan.wechatgame;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.home.HomeModule;
import com.welvavan.resource.R;
import com.welvavan.service.WXShareManager;
import com.welvavan.utils.ToastUtil;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended mini-games side by side: logo and name. A tap reports the game (with the list page
 * it came from, and its 1-based position) and opens the mini program in WeChat.
 */
public class WechatGameAdapter extends RecyclerView.Adapter<WechatGameAdapter.GameHolder> {
    private final FragmentActivity activity;
    private final List<WechatGameEntry> entries = new ArrayList<>();
    private int listPage;

    public WechatGameAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The list page the games came from; it goes with each report. */
    public void setListPage(int listPage) {
        this.listPage = listPage;
    }

    /** Replaces the games (clear) or adds them after the current ones. */
    public void setData(List<WechatGameEntry> entries, boolean clear) {
        if (clear) {
            this.entries.clear();
        }
        if (entries != null) {
            this.entries.addAll(entries);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = DensityUtils.dipToPx(activity, 8);
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);
        item.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dipToPx(activity, 76),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        PaintView logo = new PaintView(activity);
        int size = DensityUtils.dipToPx(activity, 56);
        item.addView(logo, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(activity);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, padding / 2, 0, 0);
        item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GameHolder(item, logo, name);
    }

    @Override
    public void onBindViewHolder(GameHolder holder, int position) {
        final WechatGameEntry entry = entries.get(position);
        final int posInCard = position + 1;
        holder.logo.setUri(UriUtils.getUri(entry.logoSquare)).setRadius(DensityUtils.dipToPx(activity, 15))
                .setPlaceHolderResId(R.drawable.place_holder_normal).loadImage();
        holder.name.setText(entry.appName);
        holder.name.setTextColor(ThemeUtils.isDayMode() ? 0xFF333333 : 0xFF969696);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeModule.getInstance().reportWechatGame(listPage, WechatGameReportInfo.newInstance(entry, posInCard));
                int errorCode = WXShareManager.getInstance().openWechatMiniProgram(entry.userName, entry.wechatAppPath,
                        entry.extData);
                if (errorCode != 0) {
                    ToastUtil.show(WXShareManager.getInstance().getErrorMessage(errorCode));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class GameHolder extends RecyclerView.ViewHolder {
        final PaintView logo;
        final TextView name;

        GameHolder(View itemView, PaintView logo, TextView name) {
            super(itemView);
            this.logo = logo;
            this.name = name;
        }
    }
}
