/*
 * Feeds a list view with tool sets, where each row shows a set title, a vertical list of tool
 * entries built inside the row, and a divider below the set. setData appends to or replaces the
 * backing list and refreshes the view. getView reuses row views through a holder, then bindSet
 * empties and refills the row's container by calling bindTool once per entry. Tapping an entry
 * opens the resource detail screen for that entry's game.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.game.DynamicToolListInfo;
import com.welvavan.module.game.ShortDescribe;
import com.welvavan.widget.HtImageView;

import java.util.ArrayList;
import java.util.List;

public class ResourceApplySetAdapter extends BaseAdapter implements GameItemListener
{
    /**
     * Backing rows, one per tool set. Only setData changes this list, so getCount and getView
     * index into it directly.
     */
    private List<DynamicToolListInfo> toolSets = new ArrayList<>();
    private Context mContext;

    public ResourceApplySetAdapter(Context context)
    {
        this.mContext = context;
    }

    /**
     * With isClear false the new sets are appended after the current ones. A null or empty list
     * adds nothing, but the list is still cleared when asked and the view still refreshes.
     */
    public void setData(List<DynamicToolListInfo> data, boolean isClear)
    {
        if (isClear) {
            toolSets.clear();
        }
        if (!StringUtils.isEmptyCollection(data)) {
            toolSets.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return StringUtils.collectionSize(toolSets);
    }

    @Override
    public Object getItem(int position)
    {
        return toolSets.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ApplySetHolder holder;
        // A new row is inflated once and its child views are cached in a holder on the view's tag;
        // a recycled row gets that holder back.
        if (convertView == null) {
            holder = new ApplySetHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_tool_set, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_tool_set_title);
            holder.toolContainer = (LinearLayout) convertView.findViewById(R.id.ll_tool_list_container);
            holder.divider = convertView.findViewById(R.id.bottom_split);
            convertView.setTag(holder);
        } else {
            holder = (ApplySetHolder) convertView.getTag();
        }
        DynamicToolListInfo info = toolSets.get(position);
        bindSet(holder, info, position);
        return convertView;
    }

    private void bindSet(ApplySetHolder holder, DynamicToolListInfo data, int position)
    {
        holder.titleView.setText(data.setTitle);
        // A recycled row still holds the entry views of the set it showed before, so the container
        // is emptied first.
        holder.toolContainer.removeAllViews();
        int size = StringUtils.collectionSize(data.toolList);
        for (int index = 0; index < size; index++) {
            // With three tools, only index 2 is flagged as last, so bindTool hides only that
            // entry's divider.
            boolean isLastItemInSet = index == size - 1;
            bindTool(holder, data.toolList.get(index), isLastItemInSet);
        }
        // With four sets, position 3 gives 3 + 1 == 4, which hides the divider; positions 0 to 2
        // show it.
        if (getCount() == position + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void bindTool(ApplySetHolder holder, final ShortDescribe info, boolean isLastItem)
    {
        // Each call inflates a new entry view and appends it, so entries appear in list order.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_new_tool_dynamic, null);
        holder.toolContainer.addView(itemView);
        PaintView appLogoPv = (PaintView) itemView.findViewById(R.id.item_new_tool_dynamic_header_image);
        HtImageView appCrackBadge = (HtImageView) itemView.findViewById(R.id.item_new_tool_dynamic_crack_badge);
        TextView appNameTv = (TextView) itemView.findViewById(R.id.item_new_tool_dynamic_name);
        TextView appDetailTv = (TextView) itemView.findViewById(R.id.item_new_tool_dynamic_detail);
        View dividerView = itemView.findViewById(R.id.item_new_tool_dynamic_divider);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click uses the entry captured at bind time and passes its game id and
                // teenager flag. It tags both the download statistics page and the path as
                // apply_set.
                ResourceActivityParameter parameter = ResourceActivityParameter.ResourceActivityParameterBuilder
                        .create().setGameId(info.appInfo.appid).setAstrictTeenagers(info.appInfo.isTeenagers)
                        .setDownloadStatisticPage("apply_set").setDownloadStatisticPagepath("apply_set").build();
                ActivityLauncher.openResourceDetail(mContext, parameter);
            }
        });
        // The placeholder follows the day or night theme, and the logo loads in the 160 network
        // format, center-cropped with rounded corners.
        appLogoPv
                .setPlaceHolderResId(
                        ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadiusResId(R.dimen.common_menu_dialog_divide_line_height).tagIgnored(mContext)
                .setUriWithFormat(UriUtils.parseUrl(info.appInfo.applogo), Config.NetFormat.FORMAT_160).loadImage();
        // A null tag string hides the badge.
        if (info.appInfo.apptags != null && info.appInfo.apptags.contains("畅玩")) {
            appCrackBadge.setVisibility(View.VISIBLE);
        } else {
            appCrackBadge.setVisibility(View.GONE);
        }
        appNameTv.setText(info.appInfo.getAppTitle());
        appDetailTv.setText(info.shortDescribe);
        if (isLastItem) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    private static class ApplySetHolder
    {
        public TextView titleView;
        public LinearLayout toolContainer;
        public View divider;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter)
    {
    }
}
