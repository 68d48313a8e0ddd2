/*
 * Renders a grid of page numbers for jumping between the pages of a topic. The current, start and
 * end indices and the page count are set in the constructor and never change afterwards. The
 * adapter reports dataPageCount cells, labels the first visiblePageCount of them with absolute
 * page numbers starting at mStartIndex, and highlights the cell equal to mCurIndex. A tap on a
 * number within the range is passed, as the absolute index, to the registered
 * PageItemClickListener.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.statistics.StatisticsManager;

public class TopicDetailPageTurnLayout extends LinearLayout {
    private Activity mActivity;
    private GridView pageGrid;

    /**
     * Absolute page numbers; grid position pos stands for page mStartIndex + pos.
     */
    private int mCurIndex;
    private int mStartIndex;
    private int endIndex;

    /**
     * dataPageCount sets how many cells the grid shows; visiblePageCount, computed as endIndex -
     * mStartIndex + 1, sets how many of them get a number.
     */
    private int dataPageCount;
    private int visiblePageCount;

    private PageItemClickListener pageItemClickListener;

    private BaseAdapter pageAdapter = new BaseAdapter() {
        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public int getCount() {
            return dataPageCount;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the absolute page number as a string, or null for cells past the labeled
            // range.
            if (pos == -1 || pos >= visiblePageCount)
                return null;
            else
                return String.valueOf(mStartIndex + pos);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            PageItemHolder holder;
            // for recyle
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.topic_detail_item_page_number, null);
                holder = new PageItemHolder();
                holder.container = convertView.findViewById(R.id.LyContainer);
                holder.numberText = (TextView) convertView.findViewById(R.id.tvPageItemNumText);
                holder.circleBg = (ImageView) convertView.findViewById(R.id.circle_bg);
                convertView.setTag(holder);
            } else {
                holder = (PageItemHolder) convertView.getTag();
            }

            holder.circleBg.setVisibility(View.GONE);

            // Numbers past endIndex are disabled. With start 11 and end 18, visiblePageCount is 8.
            // Position 7 shows page 18, enabled. Position 9 maps to 20, so it is disabled, and
            // because it is past the visible count its text is empty.
            holder.numberText.setEnabled(mStartIndex + pos <= endIndex);

            if (pos == -1 || pos >= visiblePageCount) {
                holder.numberText.setText("");
            } else {
                // Pages up to 99 are padded to two digits, so page 5 reads 05 while page 100 reads
                // 100.
                if (mStartIndex + pos <= 99)
                    holder.numberText.setText(String.format("%02d", mStartIndex + pos));
                else
                    holder.numberText.setText(String.valueOf(mStartIndex + pos));
            }

            // The highlight is set on every bind because views are recycled; without this, a
            // reused cell could keep another page's circle and color.
            if (mStartIndex + pos == mCurIndex) {
                holder.circleBg.setVisibility(View.VISIBLE);
                holder.circleBg.setBackgroundDrawable(ThemeUtils.getDrawable(mActivity,
                        R.attr.drawableTurnPageItem));
                holder.numberText.setTextColor(ThemeUtils.getColor(mActivity,
                        R.attr.textColorThinWhite));
            } else {
                holder.circleBg.setVisibility(View.GONE);
                holder.numberText.setTextColor(ThemeUtils.getColor(mActivity,
                        R.attr.textColorFifthNew));
            }

            // Positions 0 to 4 and 10 to 14 get the head color; positions 5 to 9 and 15 onward get
            // the other color, giving bands of five.
            if (pos >= 0 && pos <= 4 || pos >= 10 && pos <= 14)
                holder.container.setBackgroundColor(ThemeUtils.getColor(mActivity,
                        R.attr.pageturn_head_color));
            else
                holder.container.setBackgroundColor(ThemeUtils.getColor(mActivity,
                        R.attr.textColorPageNumDouble));

            // The tag carries the absolute page number that the click handler reads back.
            holder.numberText.setTag(mStartIndex + pos);
            holder.numberText.setOnClickListener(pageItemClickHandler);
            return convertView;
        }
    };

    private View.OnClickListener pageItemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tmpPressIndex = (Integer) v.getTag();

            // Taps past endIndex are ignored, and nothing is reported or logged when no listener
            // is set.
            if (tmpPressIndex <= endIndex) {
                if (pageItemClickListener != null) {
                    pageItemClickListener.onPageItemClick(tmpPressIndex);
                    StatisticsManager.getInstance().logEvent(
                            "click_topic_detail_turn_page_customize");
                }
            }

            // The grid redraws after every tap; the highlight still follows mCurIndex, which the
            // tap does not change.
            pageAdapter.notifyDataSetChanged();
        }
    };

    public TopicDetailPageTurnLayout(Activity context, int inputCurIndex, int inputStartIndex,
            int inputEndIndex, int inputDataPageCnt) {
        super(context);

        int layout = R.layout.layout_topic_detail_pageturn;
        LayoutInflater.from(context).inflate(layout, this);
        mActivity = context;

        mCurIndex = inputCurIndex;
        mStartIndex = inputStartIndex;
        endIndex = inputEndIndex;
        dataPageCount = inputDataPageCnt;
        // For example, start 1 and end 10 give 10 labeled cells.
        visiblePageCount = endIndex - mStartIndex + 1;

        initGrid();
    }

    private void initGrid() {
        pageGrid = (GridView) findViewById(R.id.gvPageItemList);
        pageGrid.setAdapter(pageAdapter);
    }

    /**
     * May be set at any time, because the click handler reads the field on each tap.
     */
    public void setOnPageItemClickListener(PageItemClickListener onPageItemClick) {
        pageItemClickListener = onPageItemClick;
    }

    public static interface PageItemClickListener {
        public void onPageItemClick(int index);
    }

    private static class PageItemHolder {
        View container;
        TextView numberText;
        ImageView circleBg;
        int spareIndex;
    }
}
