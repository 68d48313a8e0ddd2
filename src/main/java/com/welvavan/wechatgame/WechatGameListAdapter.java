/*
 * Backs a ListView of mini games: it keeps its own list of WechatGameEntry and inflates or
 * recycles one row layout per entry. It fills the logo, name and category label for each row. The
 * first row also gets a gradient background, and each row's open button reports the click and then
 * asks WXShareManager to launch the mini program. reportType is fixed when the adapter is built
 * and is sent with every click report.
 */
package com.welvavan.wechatgame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.home.HomeModule;
import com.welvavan.resource.R;
import com.welvavan.service.WXShareManager;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WechatGameListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned by the adapter. Callers change it only through updateEntries, which copies the given
     * elements in rather than keeping the caller's list.
     */
    private List<WechatGameEntry> entries = new ArrayList<>();
    /**
     * Built once and set on every row's open button, so all rows share this single drawable
     * instance.
     */
    private Drawable openButtonBackground;
    private int reportType;

    public WechatGameListAdapter(Context context, int reportType) {
        mContext = context;
        this.reportType = reportType;

        int openBtnColor = mContext.getResources().getColor(R.color.color_text_green);
        // A stroke drawable in the green text color, built with 1dp and 14dp converted to pixels
        // for the current screen density.
        openButtonBackground = DrawableUtils.createStrokeDrawable(openBtnColor, DensityUtils.dipToPx(mContext, 1), DensityUtils.dipToPx(mContext, 14));
    }

    /**
     * With clearOriData true, the rows become exactly newEntryList. With false, the new entries
     * are appended after the existing ones. A null or empty list adds nothing, but the view is
     * still told that the data changed.
     */
    public void updateEntries(List<WechatGameEntry> newEntryList, boolean clearOriData) {
        if (clearOriData) {
            entries.clear();
        }
        if (!StringUtils.isEmptyList(newEntryList)) {
            entries.addAll(newEntryList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public WechatGameEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        // A new row is inflated only when the ListView has no recycled view to offer. Its child
        // views are looked up once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wechat_game_list, null);
            vHolder = new ViewHolder();
            vHolder.gradientBgView = convertView.findViewById(R.id.view_gradient_bg);
            vHolder.logoView = (PaintView) convertView.findViewById(R.id.pv_app_logo);
            vHolder.openButton = (TextView) convertView.findViewById(R.id.tv_open_app);
            vHolder.appNameView = (TextView) convertView.findViewById(R.id.tv_app_name);
            vHolder.categoryView = (TextView) convertView.findViewById(R.id.tv_app_category);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bindView(vHolder, position);
        return convertView;
    }

    /**
     * Caches the row's child views so that binding a recycled row avoids repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        View gradientBgView;
        PaintView logoView;
        TextView appNameView;
        TextView categoryView;
        TextView openButton;
    }

    private void bindView(ViewHolder vHolder, final int position) {
        final WechatGameEntry entry = getEntry(position);
        // Rows are recycled, so every branch must set visibility. A row reused after showing
        // position 0 would otherwise keep its gradient.
        if (position == 0) {
            vHolder.gradientBgView.setVisibility(View.VISIBLE);
            int startColor = Color.parseColor("#D8FEF7");
            int endColor = Color.parseColor("#FCFFFF");
            int[] gradientColors = new int[]{startColor, endColor};
            Drawable gradientBackground = DrawableUtils.createGradientDrawable(gradientColors, 0, GradientDrawable.Orientation.TOP_BOTTOM);
            vHolder.gradientBgView.setBackground(gradientBackground);
        } else {
            vHolder.gradientBgView.setVisibility(View.GONE);
        }

        vHolder.logoView.setUri(UriUtils.getUri(entry.logoSquare)).setRadius(DensityUtils.dipToPx(mContext, 15))
                .setPlaceHolderResId(R.drawable.place_holder_normal).loadImage();
        vHolder.appNameView.setText(entry.appName);
        vHolder.categoryView.setText(entry.getDisplayCategoryName());

        vHolder.openButton.setBackground(openButtonBackground);
        vHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported positions are 1-based: tapping the first row (position 0) reports
                // position 1.
                HomeModule.getInstance().reportWechatGame(reportType, WechatGameReportInfo.newInstance(entry, position + 1));

                int errorCode = WXShareManager.getInstance().openWechatMiniProgram(entry.userName, entry.wechatAppPath, entry.extData);
                // A non-zero code means the launch failed, and WXShareManager supplies the message
                // shown in the toast.
                if (errorCode != 0) {
                    ToastUtil.show(WXShareManager.getInstance().getErrorMessage(errorCode));
                }
            }
        });
    }

}
