/*
 * Lists the help articles for one app as tappable titles. setData replaces the list, and getView
 * recycles rows through UseHelpViewHolder. bindItem sets the title and a click handler that
 * records the tap and opens the help page in a simple browser. The page receives the app id, the
 * parent id, the article id and the night-mode flag as query parameters.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.game.UseHelpInfo;
import com.welvavan.statistics.StatisticsManager;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UseHelpAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<UseHelpInfo> items = new ArrayList<>();
    /**
     * The parent category id, sent both to statistics and as tid in the help URL.
     */
    private int parentId;
    private long appId;

    public UseHelpAdapter(Context context, int parentId, long appId)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.parentId = parentId;
        this.appId = appId;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent)
    {
        UseHelpViewHolder useHelpViewHolder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_resource_use_help, parent, false);
            useHelpViewHolder = new UseHelpViewHolder();
            useHelpViewHolder.root = (ConstraintLayout) convertView.findViewById(R.id.layout_root);
            useHelpViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            useHelpViewHolder.nextIcon = (ImageView) convertView.findViewById(R.id.iv_next);

            convertView.setTag(useHelpViewHolder);
        }
        else
        {
            useHelpViewHolder = (UseHelpViewHolder) convertView.getTag();
        }

        bindItem(i, useHelpViewHolder);
        return convertView;
    }

    private void bindItem(int i, UseHelpViewHolder useHelpViewHolder)
    {
        // Reads the item at bind time; the listener holds this instance, so a recycled row always
        // opens the article it currently shows.
        final UseHelpInfo info = items.get(i);
        useHelpViewHolder.title.setText(info.title);
        useHelpViewHolder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                StatisticsManager.getInstance().trackUseHelpClick(parentId, info.id);
                // Locale.US keeps the numbers in ASCII digits whatever the device locale. For
                // example, appId 7, parentId 3 and id 12 in night mode give
                // ?appid=7&tid=3&cid=12&night=1. Night mode is read when the row is clicked, not
                // when it is bound.
                String urlSuffix = String.format(Locale.US, "?appid=%d&tid=%d&cid=%d&night=%d",
                    appId, parentId, info.id, ThemeUtils.isNightMode() ? 1 : 0);
                ActivityLauncher.openSimpleBrowser(mContext, ApiEndpoints.helpPageUrl + urlSuffix);
            }
        });
    }

    /**
     * Replaces the whole list; the argument's entries are copied in, so the caller's list itself
     * is not kept.
     */
    public void setData(List<UseHelpInfo> info)
    {
        items.clear();
        items.addAll(info);
        notifyDataSetChanged();
    }

    public List<UseHelpInfo> getItems()
    {
        // Returns the live backing list; changes made through it are not shown until something
        // triggers a refresh.
        return items;
    }

    private static class UseHelpViewHolder
    {
        TextView title;
        ConstraintLayout root;
        ImageView nextIcon;
    }
}
