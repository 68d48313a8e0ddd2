/*
 * Backs a list of zone sub-categories, each row showing an icon, a title, view and post counts and
 * a follow toggle. setItems replaces or extends the backing list. getView binds rows through a
 * ViewHolder cached on each recycled view. The toggle sends a subscribe or unsubscribe request
 * through TopicRequestManager, flips the item's isSubscribe flag in place and refreshes the list.
 */
package com.welvavan.ui.bbs.addzone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.topic.BbsZoneSubCategoryItem;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class ZoneSubCategoryAdapter extends BaseAdapter implements GameItemListener
{
    /**
     * Owned by the adapter: setItems copies elements in, so later changes to the caller's list
     * don't alter the rows.
     */
    private List<BbsZoneSubCategoryItem> subCategoryItems = new ArrayList<BbsZoneSubCategoryItem>();
    private LayoutInflater mInflater;
    private Activity activity;

    public ZoneSubCategoryAdapter(Activity context)
    {
        activity = context;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * With clear true the rows are replaced by items; with clear false they are appended, so 10
     * rows plus a batch of 5 gives 15. notifyDataSetChanged runs in every case, so a clear with
     * nothing to add still refreshes the display.
     */
    public void setItems(List<BbsZoneSubCategoryItem> items, boolean clear)
    {
        if (clear)
            subCategoryItems.clear();
        if (!StringUtils.isEmpty(items))
        {
            subCategoryItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return StringUtils.size(subCategoryItems);
    }

    @Override
    public Object getItem(int i)
    {
        return getItemAt(i);
    }

    public BbsZoneSubCategoryItem getItemAt(int i)
    {
        return subCategoryItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the row id, so ids change whenever setItems shifts rows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        // A null view means there is no recycled row: the layout is inflated once and its children
        // are cached in a ViewHolder tag, so later binds skip findViewById.
        if (view == null)
        {
            view = mInflater.inflate(R.layout.item_sub_zone_category, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (PaintView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.hot = (TextView) view.findViewById(R.id.hot);
            holder.topic = (TextView) view.findViewById(R.id.topic);
            holder.attention = (TextView) view.findViewById(R.id.attention);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        final BbsZoneSubCategoryItem item = getItemAt(i);

        // Runs on each bind, so a recycled row is re-pointed at the current item's icon, drawn
        // with 5dp corners and a placeholder until it loads.
        holder.icon.setUriWithFormat(UriUtils.parseUrl(item.icon), Config.NetFormat.FORMAT_160).setRadius(ActivityLauncher.dipToPx(activity, 5)).setPlaceHolderResId(R.drawable.place_holder_sub_zone).loadImage();
        holder.title.setText(item.title);
        // Only isSubscribe == 1 counts as followed; any other value is treated as not followed,
        // both here and in the toggle below.
        holder.attention.setText(item.isSubscribe == 1?"取消":"关注");
        holder.hot.setText(FormatUtils.formatCount(item.viewCount));
        holder.topic.setText(FormatUtils.formatCount(item.postCount));
        if(item.isSubscribe == 1)
        {
            holder.attention.setTextColor(activity.getResources().getColor(R.color.zone_sub_zone_category_item_static_text_color));
        }else {
            holder.attention.setTextColor(activity.getResources().getColor(R.color.zone_sub_zone_category_item_high_light_color));
        }

        // A new listener is set on each bind and captures this position's item, so a recycled view
        // never toggles the item it showed before.
        holder.attention.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logged-out users get a confirm dialog instead; confirming opens the login gate,
                // cancelling does nothing, and the item stays unchanged.
                if(!UserManager.getInstance().isLoggedIn())
                {
                    DialogHelper.showMessageOkCancelLabels(activity, "需要登录以后才能进行操作", "登录", "取消", new DialogHelper.DialogListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            ActivityLauncher.openLoginGate(activity);
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });

                }
                else
                {
                    // The flag is flipped locally right after the request is sent, without waiting
                    // for its result, and the following notifyDataSetChanged redraws the label and
                    // color from it.
                    if(item.isSubscribe == 1)
                    {
                        TopicRequestManager.getInstance().subscribeZone(item.categoryID,false);
                        StatisticsManager.getInstance().logEvent("click_add_board_page_unfollow_item");
                        item.isSubscribe = 0;
                    }
                    else {
                        TopicRequestManager.getInstance().subscribeZone(item.categoryID,true);
                        StatisticsManager.getInstance().logEvent("click_add_board_page_follow_item");
                        item.isSubscribe = 1;
                    }

                    notifyDataSetChanged();
                }
            }
        });


        return view;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter)
    {
        // Title, counts and background follow the active theme; hot and topic share one color
        // attribute.
        setter.setTextColor(R.id.title, R.attr.zoneSubcategoryTitleColor)
                .setTextColor(R.id.hot, R.attr.zoneSubcategoryHotColor)
                .setTextColor(R.id.topic, R.attr.zoneSubcategoryHotColor)
                .setBackground(R.id.item_container, R.attr.listSelector)

                .setImageBrightness(R.id.icon, R.attr.valBrightness)
        ;
    }

    private class ViewHolder
    {
        public PaintView icon;
        public TextView title;
        public TextView hot;
        public TextView topic;
        public TextView attention;
    }
}
