/*
 * Shows special-zone items as banner cards in a ViewPager that seems to scroll without end: it
 * reports a huge page count and wraps each page position back onto the item list. setItems fills
 * the data and notifies the pager. The pager then calls instantiateItem, which builds a
 * BannerHolder; the holder inflates a card, attaches it, tags it with exposure data, loads the
 * cover and sets up the click. destroyItem detaches the card again. isViewFromObject pairs each
 * page with its holder through the holder's root view.
 */
package com.welvavan.tencentgame.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.res.R;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.ZoneSpecialItem;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;

import java.util.ArrayList;
import java.util.List;

public class TenZoneBannerPagerAdapter  extends PagerAdapter {
    /**
     * Taken from the first container a BannerHolder sees and kept from then on; used to convert
     * the corner radius from dip to pixels.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setItems copies elements into it, so adding to or removing from the
     * caller's list later does not change the pager.
     */
    private List<ZoneSpecialItem> datas = new ArrayList<>();
    /**
     * 所有展示的item的view对象
     */
    public List<View> itemViews = new ArrayList<>();

    // Endless paging: positions are wrapped onto the data with a modulo.
    @Override
    public int getCount() {
        // An empty list gives zero pages, so instantiateItem never runs without data and the
        // modulo in BannerHolder never divides by zero.
        return StringUtils.size(datas) > 0 ? Integer.MAX_VALUE : 0;
    }

    public void setItems(List<ZoneSpecialItem> datas) {
        // A null or empty list leaves the current items in place, but the pager is still notified.
        if (StringUtils.isNotEmpty(datas)) {
            this.datas.clear();
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the holder, so a view matches only the holder that inflated it.
        return object instanceof BannerHolder && view == ((BannerHolder) object).rootView;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The holder adds its view to the container itself, so this method only has to return it.
        BannerHolder holder = new BannerHolder(position, container);
        // Records views only until there is one per data item, so the list never grows past the
        // data size; the pages created first are the ones kept.
        if (StringUtils.size(itemViews) < StringUtils.size(datas)) {
            itemViews.add(holder.rootView);
        }
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        BannerHolder holder = (BannerHolder) object;
        // Only detaches the card; the holder is dropped together with the page.
        container.removeView(holder.rootView);
    }

    private class BannerHolder {
        private final View rootView;
        PaintView cover;

        public BannerHolder(int position, ViewGroup container) {
            // The inflater and context come from the first container and are reused for every
            // later card.
            if (inflater == null) {
                mContext = container.getContext();
                inflater = LayoutInflater.from(container.getContext());
            }
            rootView = inflater.inflate(R.layout.item_zone_card, container, false);
            container.addView(rootView);

            cover = (PaintView) rootView.findViewById(R.id.pv_cover);
            // Wraps the pager position onto the data; for example, with 3 items, page 7 shows item
            // 7 % 3 = 1.
            final int currPos = position % datas.size();
            final ZoneSpecialItem item = datas.get(currPos);

            TencentZoneStatisticsInfo exposureInfo = new TencentZoneStatisticsInfo(
                    2,
                    103,
                    303,
                    1,
                    item.tencentId,
                    System.currentTimeMillis(),
                    0,
                    0);
            // Stored under two separate tag ids, so the zone exposure record and the game exposure
            // record sit side by side on the root view.
            rootView.setTag(R.id.zone_exposure_save, exposureInfo);
            ExposureInfo gameExposure = new ExposureInfo(item.appId, item.appTitle);
            rootView.setTag(R.id.game_exposure_save_data, gameExposure);

            cover.setUri(UriUtils.parseUrl(item.pictureUrl))
                    .setPlaceHolderResId(R.drawable.bg_def_tencent_recommend_banner)
                    .setErrorResId(R.drawable.bg_def_tencent_recommend_banner)
                    .setRadius(DensityUtils.dipToPx(mContext, 8))
                    .loadImage();

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This record differs from the exposure record only in its first argument. It
                    // goes into the builder and travels with the detail page.
                    TencentZoneStatisticsInfo info = new TencentZoneStatisticsInfo(
                            3,
                            103,
                            303,
                            1,
                            item.tencentId,
                            System.currentTimeMillis(),
                            0,
                            0);
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter
                            .ResourceActivityParameterBuilder.create()
                            .setGameId(item.appId)
                            .setAstrictTeenagers(item.isTeenagers)
                            .setDownloadStatisticPage("page_tencent_zone")
                            .setDownloadStatisticPagepath("\u9996\u9875-\u817e\u8baf\u4e13\u533a-\u5c0f\u7f16\u529b\u8350")
                            .setZoneStatisticsInfo(info);
                    // The detail page opens first; the banner click is reported after it, with the
                    // fourth argument set to 2 instead of the exposure record's 1.
                    ActivityLauncher.openResourceDetailFromPush(v.getContext(), builder.build(), false);

                    TencentZoneStatisticsInfo bannerStatisticsInfo = new TencentZoneStatisticsInfo(
                            2,
                            103,
                            303,
                            2,
                            item.tencentId,
                            System.currentTimeMillis(),
                            0,
                            0);
                    ZoneStatisticsReporter.getInstance().reportInfo(bannerStatisticsInfo);
                }
            });
        }
    }
}
