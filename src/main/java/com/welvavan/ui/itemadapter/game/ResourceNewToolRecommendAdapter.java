/*
 * Shows a scrolling list of recommended tools. Each row has a wide cover image sized from the
 * screen width, a short description, the app icon, an optional badge, the name, a category tag,
 * the size, and a divider that is hidden on the last row. setTools fills the shared tools list and
 * asks the list to redraw. getView then reuses rows through a holder kept in each view's tag and
 * hands the filling to bindView. applySkin ties row view ids to theme attributes so that a skin
 * change can recolor the rows.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.game.RecommendTool;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.HtImageView;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/*
 * 资源-新版工具-软件推荐页adapter
 */
public class ResourceNewToolRecommendAdapter extends BaseAdapter implements GameItemListener {

    /**
     * Caches the row's child views once at inflation so that rebinding a recycled row does not
     * repeat the findViewById lookups.
     */
    private static class ResourceNewToolViewHolder {

        PaintView coverImage;
        TextView describeText;

        PaintView headerImage;
        HtImageView crackBadge;
        TextView nameText;
        TextView categoryText;
        TextView sizeText;

        View divider;
    }

    /**
     * Created empty in the constructor and only cleared or appended to afterwards, so it is never
     * null.
     */
    private List<RecommendTool> tools;
    private Context mContext;

    private int itemWidth;
    private int itemHeight;
    private int imageCornerRadius;

    public ResourceNewToolRecommendAdapter(Context context) {
        AppMethodBeat.i(32503);

        this.tools = new ArrayList<>();
        this.mContext = context;

        // The cover spans the screen minus 30dp of margin, and its height is half of that. For
        // example, if dipToPx(30) gives 90 on a 1080-pixel-wide screen, each cover is 990 by 495.
        this.itemWidth = DensityUtils.getScreenWidth(mContext) - DensityUtils.dipToPx(mContext, 30);
        this.itemHeight = itemWidth / 2;
        this.imageCornerRadius = DensityUtils.dipToPx(mContext, 5);

        AppMethodBeat.o(32503);
    }

    /**
     * A null list is ignored, with no change and no redraw. With isRefresh the old rows are
     * replaced; otherwise the new tools are appended after the current ones, as for loading
     * another page. Duplicates are not filtered.
     */
    public void setTools(List<RecommendTool> tools, boolean isRefresh) {
        AppMethodBeat.i(32504);

        if (tools == null) {
            AppMethodBeat.o(32504);
            return;
        }

        if (isRefresh) {
            this.tools.clear();
        }
        this.tools.addAll(tools);

        notifyDataSetChanged();

        AppMethodBeat.o(32504);
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(32505);
        int count = StringUtils.size(tools);
        AppMethodBeat.o(32505);
        return count;
    }

    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(32506);
        RecommendTool tool = tools.get(position);
        AppMethodBeat.o(32506);
        return tool;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppMethodBeat.i(32507);

        View view = null;
        ResourceNewToolViewHolder toolViewHolder = null;
        RecommendTool tool = (RecommendTool) getItem(position);

        // A fresh row is inflated and its holder is built and stored in the tag. A recycled
        // convertView already carries that holder, so it is read back from the tag instead.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_resource_new_tool_recommend, null);

            toolViewHolder = new ResourceNewToolViewHolder();
            toolViewHolder.coverImage = (PaintView) view.findViewById(R.id.item_new_tool_recommend_cover);
            toolViewHolder.describeText = (TextView) view.findViewById(R.id.item_new_tool_recommend_describe);

            toolViewHolder.headerImage = (PaintView) view.findViewById(R.id.item_new_tool_recommend_header_image);
            toolViewHolder.crackBadge = (HtImageView) view.findViewById(R.id.item_new_tool_recommend_crack_badge);
            toolViewHolder.nameText = (TextView) view.findViewById(R.id.item_new_tool_recommend_name);
            toolViewHolder.categoryText = (TextView) view.findViewById(R.id.item_new_tool_recommend_category);
            toolViewHolder.sizeText = (TextView) view.findViewById(R.id.item_new_tool_recommend_size);

            toolViewHolder.divider = view.findViewById(R.id.item_new_tool_recommend_divider);

            view.setTag(toolViewHolder);

        } else {
            toolViewHolder = (ResourceNewToolViewHolder) convertView.getTag();
            view = convertView;
        }

        // Binding runs for both new and recycled rows, so every field shown must be set again
        // here, including visibility, or old values from a reused row would stay on screen.
        bindView(tool, position, toolViewHolder);

        AppMethodBeat.o(32507);
        return view;
    }

    private void bindView(final RecommendTool tool, int position, final ResourceNewToolViewHolder holder) {
        AppMethodBeat.i(32508);

        // Writes the precomputed width and height into the cover's existing layout params, keeping
        // every cover at the same 2:1 size.
        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        // The placeholder drawable is picked by day or night mode at bind time, so rows redrawn
        // after a mode switch get the matching one.
        holder.coverImage.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(imageCornerRadius)
                .setUri(UriUtils.toUri(tool.coverImageUrl))
                .loadImage();
        holder.describeText.setText(tool.shortDescribe);

        // The icon is requested in the 160 network format rather than at the cover's size.
        holder.headerImage.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUriWithFormat(UriUtils.toUri(tool.appInfo.applogo), Config.NetFormat.FORMAT_160)
                .loadImage();

        // The badge shows only when the app's tags exist and contain the text 畅玩. A null tag value
        // counts as no badge.
        if (tool.appInfo.apptags != null && tool.appInfo.apptags.contains("畅玩")) {
            holder.crackBadge.setVisibility(View.VISIBLE);
        } else {
            holder.crackBadge.setVisibility(View.GONE);
        }

        holder.nameText.setText(tool.appInfo.getAppTitle());
        // An empty category hides the tag entirely. Otherwise its text color and background are
        // both derived from the category name, so rows in the same category look alike.
        if (StringUtils.notEmpty(tool.appInfo.categoryname)) {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setTextColor(
                    DrawableUtils.getCategoryTextColor(tool.appInfo.categoryname, mContext));
            holder.categoryText.setBackgroundDrawable(
                    DrawableUtils.getCategoryBackground(tool.appInfo.categoryname, mContext, 1, 4.0F));
            holder.categoryText.setText(tool.appInfo.categoryname);
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }
        // Appends the unit to the raw size value. For example, appsize "12.5" is shown as
        // "12.5MB".
        holder.sizeText.setText(String.format("%sMB", tool.appInfo.appsize));

        // Hides the divider under the last row only. With 5 tools, position 4 gives getCount() ==
        // 5, so the divider is hidden, while positions 0 to 3 show it.
        if (getCount() == position + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        AppMethodBeat.o(32508);
    }

    /**
     * Registers the id-to-attribute pairs the skin setter uses to recolor the divider background,
     * the three text views, and the arrow image when the theme changes.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter) {
        AppMethodBeat.i(32509);

        setter.backgroundColor(R.id.item_new_tool_recommend_divider, R.attr.splitColorDimNew)
                .textColor(R.id.item_new_tool_recommend_name, R.attr.resourceNewToolDynamicTextTitle)
                .textColor(R.id.item_new_tool_recommend_describe, R.attr.resourceNewToolTip)
                .textColor(R.id.item_new_tool_recommend_size, R.attr.textColorSecondaryNew)
                .imageResource(R.id.item_new_tool_recommend_arrow, R.attr.resourceNewToolItemArrow);

        AppMethodBeat.o(32509);
    }
}
