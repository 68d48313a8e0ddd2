/*
 * Feeds a ListView with a flat list of help entries, where each entry's type selects either a
 * category header row or a help item row, and recycled views are reused through holders stored in
 * their tags. Tapping a header records a category click and opens the help list screen for that
 * category. Tapping an item records an item click and opens a browser page. That page's query
 * carries the app id, the entry's parent and own ids, and the current night-mode flag. setData
 * replaces the content as a whole.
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

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.game.UserHelpCompat;
import com.welvavan.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UseHelpCategoryAdapter extends BaseAdapter {

    /**
     * The adapter's own list, refilled by setData; the caller's list is not kept.
     */
    private List<UserHelpCompat> useHelpList = new ArrayList<>();

    /**
     * The app id passed both to the help list screen and into the item page URL.
     */
    private long appId;

    private Context mContext;
    private LayoutInflater mInflater;

    public UseHelpCategoryAdapter(Context context, long appId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.appId = appId;
    }

    @Override
    public int getCount() {
        return useHelpList.size();
    }

    @Override
    public Object getItem(int position) {
        return useHelpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay attached to an entry when setData changes the
        // content.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry type is used directly as the ListView view type, so it must be 0 or 1 to fit
        // the two types declared above; the same value picks the branch in getView.
        return useHelpList.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemViewType = getItemViewType(position);
        // type 0 is a category header, anything else is a help item
        if (itemViewType == 0) {
            HeaderHolder headerHolder;
            // With valid types, ListView only hands back a convertView of the same view type, so
            // the tag read in the else branch is a HeaderHolder here.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_resource_use_help_header, parent, false);

                headerHolder = new HeaderHolder();

                headerHolder.rootLayout = (ConstraintLayout) convertView.findViewById(R.id.layout_root);
                headerHolder.spaceTop = convertView.findViewById(R.id.space_top);
                headerHolder.logoView = (PaintView) convertView.findViewById(R.id.iv_header_logo);
                headerHolder.titleView = (TextView) convertView.findViewById(R.id.tv_header_title);
                headerHolder.moreView = (TextView) convertView.findViewById(R.id.tv_header_more);

                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }

            bindHeader(position, headerHolder);
        } else {
            CategoryHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_resource_use_help, parent, false);

                holder = new CategoryHolder();

                holder.rootLayout = (ConstraintLayout) convertView.findViewById(R.id.layout_root);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.nextIcon = (ImageView) convertView.findViewById(R.id.iv_next);

                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }

            bindItem(position, holder);
        }

        return convertView;
    }

    private void bindHeader(int position, HeaderHolder headerHolder) {

        final UserHelpCompat info = useHelpList.get(position);

        // The top spacer is hidden for the first row only, so the list does not open with a gap.
        headerHolder.spaceTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        headerHolder.logoView.setUri(UriUtils.parseUrl(info.logo))
            .setRadius(DensityUtils.dipToPx(mContext, 8))
            .setPlaceHolderResId(R.drawable.place_holder_normal)
            .loadImage();

        headerHolder.titleView.setText(info.title);

        headerHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded with the category's own id before navigating.
                StatisticsManager.getInstance().recordCategoryClick(info.id);
                ActivityLauncher.openResourceUseHelpList(mContext, appId, info.id, info.title);
            }
        });
    }

    private void bindItem(int position, CategoryHolder holder) {

        final UserHelpCompat info = useHelpList.get(position);

        holder.titleView.setText(info.title);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatisticsManager.getInstance().recordItemClick(info.parentId, info.id);

                // Locale.US keeps the numbers in ASCII digits. Example: appId 5, parentId 2 and id
                // 9 in day mode give "?appid=5&tid=2&cid=9&night=0", which is appended to the help
                // page base URL.
                String useHelpDetailUrlSuffix = String.format(Locale.US, "?appid=%d&tid=%d&cid=%d&night=%d",
                    appId, info.parentId, info.id, ThemeUtils.isNightMode() ? 1 : 0);
                ActivityLauncher.openSimpleBrowser(mContext, ApiEndpoints.helpPageUrl + useHelpDetailUrlSuffix);
            }
        });
    }

    /**
     * Copies the given entries into the adapter's own list and refreshes the ListView.
     */
    public void setData(List<UserHelpCompat> data) {

        useHelpList.clear();
        useHelpList.addAll(data);
        notifyDataSetChanged();
    }

    private static class HeaderHolder {

        private ConstraintLayout rootLayout;
        private View spaceTop;
        private PaintView logoView;
        private TextView titleView;
        private TextView moreView;
    }

    private static class CategoryHolder {

        private ConstraintLayout rootLayout;
        private TextView titleView;
        private ImageView nextIcon;
    }
}
