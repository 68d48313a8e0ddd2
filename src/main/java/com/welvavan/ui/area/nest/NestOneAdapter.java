/*
 * Lays out a flat list of nest articles as list rows of up to four square tiles, each tile showing
 * an article's logo and title. setData appends or replaces the articles, then regroups the whole
 * list into LineData rows of four, so the adapter's count is the number of rows rather than
 * articles. getView binds each row's four slots and hides the empty ones. A shared click listener
 * reads the article stored as a tile's tag and opens either a browser page or another nest screen,
 * depending on the article's style.
 */
package com.welvavan.ui.area.nest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.module.area.nest.NestData.NestArticle;
import com.welvavan.framework.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

//4列显示
public class NestOneAdapter extends BaseAdapter {

    /**
     * All articles received so far, in order; every regrouping starts from this list.
     */
    private List<NestArticle> items = new ArrayList<NestArticle>();

    /**
     * Rows built from items, four per row, rebuilt after each setData.
     */
    private List<LineData> lineDataList = new ArrayList<LineData>();

    private Context context;

    /**
     * Side length in pixels of each square tile image, computed once from the screen width.
     */
    private final int imageSize;  //图片的大小

    /**
     * Shared by every tile, it relies on getView having stored that tile's NestArticle as the view
     * tag. Styles 0 and 5 open articleUrl in a browser, styles 8 and 9 open a nest screen with the
     * article's id, title, description, style and url, and other styles do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NestArticle info = (NestArticle) v.getTag();

            if(info != null){
                switch (info.style){
                    case 0:
                    case 5:
                        ActivityLauncher.openBrowser(v.getContext(), info.articleUrl, info.title);
                        break;
                    case 8:
                        ActivityLauncher.openNest(v.getContext(),info.id, info.title,info.desc, info.style, info.articleUrl);
                        break;
                    case 9:
                        ActivityLauncher.openNest(v.getContext(),info.id, info.title,info.desc, info.style, info.articleUrl);
                        break;
                }
            }

        }
    };


    public NestOneAdapter(Context context) {
        super();
        this.context = context;

        int column = 4;
        // Four columns need five gaps: one at each edge and three between tiles. For example, with
        // 10px padding on a 1080px-wide screen, spacing is 50 and each image is (1080 - 50) / 4 =
        // 257px, with the remainder dropped by integer division.
        int spacing = (column + 1) * context.getResources().getDimensionPixelSize(R.dimen.item_game_head_padding);
        imageSize = (DensityUtils.getScreenWidth(context) - spacing) / 4;
    }

    /**
     * With clear false, the new articles are appended after the existing ones; with clear true,
     * they replace them. data must not be null, since addAll is called on it.
     */
    public void setData(List<NestArticle> data, boolean clear){
        if(clear){
            this.items.clear();
            this.lineDataList.clear();
        }
        this.items.addAll(data);

        groupIntoLines();

        notifyDataSetChanged();
    }

    private void groupIntoLines(){
        // lines are rebuilt from all items each time
        lineDataList.clear();
        // Each pass starts a row with the current item and advances i up to three more times to
        // fill slots two to four, and the loop's own i++ then moves to the next row's first item.
        // For example, 6 items give rows [0,1,2,3] and [4,5], with the second row's item3 and
        // item4 left null; an empty list yields no rows.
        for(int i = 0; i < items.size(); i++){
            LineData lineData = new LineData();
            lineDataList.add(lineData);

            lineData.item1 = items.get(i);

            i++;
            if(i >= items.size())
                break;
            lineData.item2 = items.get(i);

            i++;
            if(i >= items.size())
                break;
            lineData.item3 = items.get(i);

            i++;
            if(i >= items.size())
                break;
            lineData.item4 = items.get(i);
        }
    }

    @Override
    public int getCount() {
        return lineDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getLineData(position);
    }

    public LineData getLineData(int position){
        return lineDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated and its twelve child views are looked up once, then kept in a
        // ViewHolder tag so that recycled rows skip the lookups.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_special_zone_one, parent, false);
            holder = new ViewHolder();
            holder.container1 = convertView.findViewById(R.id.container1);
            holder.desc1 = (TextView) convertView.findViewById(R.id.desc1);
            holder.image1 = (NetworkImageView) convertView.findViewById(R.id.image1);
            holder.container2 = convertView.findViewById(R.id.container2);
            holder.desc2 = (TextView) convertView.findViewById(R.id.desc2);
            holder.image2 = (NetworkImageView) convertView.findViewById(R.id.image2);
            holder.container3 = convertView.findViewById(R.id.container3);
            holder.desc3 = (TextView) convertView.findViewById(R.id.desc3);
            holder.image3 = (NetworkImageView) convertView.findViewById(R.id.image3);
            holder.container4 = convertView.findViewById(R.id.container4);
            holder.desc4 = (TextView) convertView.findViewById(R.id.desc4);
            holder.image4 = (NetworkImageView) convertView.findViewById(R.id.image4);

            // Sizing happens only at inflation, because recycled views already carry these layout
            // params.
            applyImageSize(holder.image1, imageSize);
            applyImageSize(holder.image2, imageSize);
            applyImageSize(holder.image3, imageSize);
            applyImageSize(holder.image4, imageSize);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        LineData info = getLineData(position);
        NestArticle itemInfo = info.item1;

        // A slot with an article is set VISIBLE because a recycled row may have hidden it earlier.
        // An empty slot is made INVISIBLE rather than GONE, so it still takes up space and the
        // remaining tiles keep their column positions.
        if(itemInfo != null){
            holder.image1.setImageUrl(itemInfo.logo, HttpConfig.getInstance().getImageLoader());
            holder.desc1.setText(itemInfo.title);
            holder.container1.setVisibility(View.VISIBLE);
            holder.container1.setTag(itemInfo);
            holder.container1.setOnClickListener(itemClickListener);
        }else{
            holder.container1.setVisibility(View.INVISIBLE);
        }

        itemInfo = info.item2;
        if(itemInfo != null){
            holder.image2.setImageUrl(itemInfo.logo, HttpConfig.getInstance().getImageLoader());
            holder.desc2.setText(itemInfo.title);
            holder.container2.setVisibility(View.VISIBLE);
            holder.container2.setTag(itemInfo);
            holder.container2.setOnClickListener(itemClickListener);
        }else{
            holder.container2.setVisibility(View.INVISIBLE);
        }

        itemInfo = info.item3;
        if(itemInfo != null){
            holder.image3.setImageUrl(itemInfo.logo, HttpConfig.getInstance().getImageLoader());
            holder.desc3.setText(itemInfo.title);
            holder.container3.setVisibility(View.VISIBLE);
            holder.container3.setTag(itemInfo);
            holder.container3.setOnClickListener(itemClickListener);
        }else{
            holder.container3.setVisibility(View.INVISIBLE);
        }

        itemInfo = info.item4;
        if(itemInfo != null){
            holder.image4.setImageUrl(itemInfo.logo, HttpConfig.getInstance().getImageLoader());
            holder.desc4.setText(itemInfo.title);
            holder.container4.setVisibility(View.VISIBLE);
            holder.container4.setTag(itemInfo);
            holder.container4.setOnClickListener(itemClickListener);
        }else{
            holder.container4.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Changes the image view's existing layout params in place so the view becomes a square of
     * imageSize pixels; the params must already exist from the inflated layout.
     */
    private void applyImageSize(NetworkImageView imageView, int imageSize) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = imageSize;
        lp.width = imageSize;
    }

    /**
     * One list row: up to four articles filled left to right, with trailing slots left null when
     * the list runs out.
     */
    private class LineData{
        NestArticle item1;
        NestArticle item2;
        NestArticle item3;
        NestArticle item4;
    }

    /**
     * Child views of one inflated row, cached in its tag so binding does not repeat the lookups.
     */
    private static class ViewHolder{
        private View container1;
        private NetworkImageView image1;
        private TextView desc1;

        private View container2;
        private NetworkImageView image2;
        private TextView desc2;

        private View container3;
        private NetworkImageView image3;
        private TextView desc3;

        private View container4;
        private NetworkImageView image4;
        private TextView desc4;
    }

}
