/*
 * Builds a header view for the news list that shows a horizontal strip of recommended apps. The
 * layout and the strip are set up once in the constructor. bindData creates the adapter on first
 * use and replaces the shown apps on every call. Each cell shows a shortened app title and a
 * rounded logo. Touches on the logo give press feedback, and a finished touch opens that app's
 * resource detail page with the statistics path given to the constructor.
 */
package com.welvavan.ui.area.news;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.module.GameInfo;
import com.welvavan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsListHeader extends LinearLayout {
    private HListView appList;
    private RecommendAppAdapter appAdapter;
    private String statPagePath;

    /**
     * Left public so callers can reach the inflated root container directly.
     */
    public LinearLayout rootView;

    public NewsListHeader(Context context, String statPagePath) {
        super(context);
        this.statPagePath = statPagePath;
        LayoutInflater.from(context).inflate(R.layout.include_news_list_title, this);

        appList = (HListView) findViewById(R.id.app_list);
        // A transparent selector hides the list's own highlight; press feedback comes from the
        // logo touch listener instead.
        appList.setSelector(context.getResources().getDrawable(R.drawable.transparent));

        rootView = (LinearLayout) findViewById(R.id.ll_root_view);
    }

    public void bindData(Context context, List<GameInfo> data) {
        // The adapter is built once and reused on later calls, which only swap its data.
        if (appAdapter == null) {
            appAdapter = new RecommendAppAdapter(context,statPagePath);
            appList.setAdapter(appAdapter);
        }

        appAdapter.setData(data);
        // Item clicks are cleared because opening an app is handled by the logo's touch listener.
        appList.setOnItemClickListener((AdapterView.OnItemClickListener) null);
    }

    private static class RecommendAppAdapter extends BaseAdapter {
        private Context context;
        private List<GameInfo> apps = new ArrayList<GameInfo>();
        private String statPagePath;

        public RecommendAppAdapter(Context context, String statPagePath) {
            this.context = context;
            this.statPagePath = statPagePath;
        }

        public void setData(List<GameInfo> data) {
            // Copies into the adapter's own list; a null or empty input leaves the strip empty.
            apps.clear();
            if (!StringUtils.isEmpty(data))
                apps.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps == null ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no row has a stable id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GameInfo item = (GameInfo) getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_recommend_apps, null);
                holder = new ViewHolder();
                holder.logoView = (PaintView) convertView.findViewById(R.id.app_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.nameView.setText(FormatUtils.truncate(item.getAppTitle(), 4));
            ActivityLauncher.loadImageRounded(holder.logoView, item.applogo, (float) ActivityLauncher.dipToPx(context, 8));
            // The app is stored on the logo view so the one shared touch listener knows which app
            // it is handling.
            holder.logoView.setTag(item);
            holder.logoView.setOnTouchListener(mTouchListener);

            return convertView;
        }


        private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v1, MotionEvent event) {
                ImageView img = (ImageView) v1;
                final GameInfo item = (GameInfo) v1.getTag();
                // Masking drops the pointer-index bits, so the switch sees only the action type.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (img.getDrawable() != null) {
                            // Darkens the logo while it is pressed; the filter is cleared on up or
                            // cancel.
                            img.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            img.invalidate();
                        }

                        break;
                    // Opens the detail page on every ACTION_UP, wherever the finger is lifted,
                    // then falls through to clear the press highlight.
                    case MotionEvent.ACTION_UP:
                        ResourceActivityParameter
                                builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                .setGameId(item.appid)
                                .setTongjiPage("news_center")
                                .setDownloadStatisticPage("page_news")
                                .setDownloadStatisticPagepath(statPagePath)
                                .build();
                        ActivityLauncher.openResourceDetail(context, builder);
                        // falls through to clear the pressed highlight
                    case MotionEvent.ACTION_CANCEL:
                        if (img.getDrawable() != null) {
                            img.getDrawable().clearColorFilter();
                            img.invalidate();
                        }
                        break;
                    default:
                        break;
                }

                // Consumes every event so the view goes on receiving the gesture through to
                // ACTION_UP.
                return true;
            }
        };

        private class ViewHolder {
            PaintView logoView;
            TextView nameView;
        }
    }

}
