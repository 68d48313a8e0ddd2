/*
 * Shows a grid of gift products with each price in credits, marking the ones the logged-in user
 * can afford. bindProductInfo stores the user's credit balance and hands the product list to the
 * adapter, which copies it and redraws. setActivity must be called before the grid draws items,
 * because the adapter uses the activity for sizing and to open a product's details together with
 * the stored balance.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.ProductItmInfo;
import com.welvavan.data.profile.ProductListInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductLayout extends BaseLoadingLayout {

    /**
     * Balance from the last bindProductInfo; it stays 0 until one arrives and keeps its old value
     * when a later info has no user.
     */
    private long credits = 0;

    private Activity activity;
    private ProductAdapter productAdapter;

    public ProductLayout(Context context) {
        super(context);
        init();
    }

    public ProductLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // Inflated without attaching and then added, so the layout's root is a direct child of
        // this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_product_layout, this, false);
        addView(view);

        // Looked up from this view, which works only because the inflated layout was added just
        // before.
        GridViewNotScroll gridView = (GridViewNotScroll) findViewById(R.id.gridview);
        // The same 9dp serves as the gap between columns and as the left and right padding.
        int margin = DensityUtils.dipToPx(getContext(), 9);
        int paddingTop = DensityUtils.dipToPx(getContext(), 12);
        gridView.setHorizontalSpacing(margin);
        gridView.setPadding(margin, paddingTop, margin, 0);

        productAdapter = new ProductAdapter();
        gridView.setAdapter(productAdapter);
    }

    public void bindProductInfo(ProductListInfo info) {
        UserCredits userCredits = info.getUser();
        if (userCredits != null) {
            credits = userCredits.getCredits();
        }
        productAdapter.replaceProducts(info.getProducts());
    }

    private class ProductAdapter extends BaseAdapter {

        private List<ProductItmInfo> products = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getProduct(position);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        public ProductItmInfo getProduct(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProductItmInfo product = getProduct(position);

            ProductViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_gift, parent, false);

                holder = new ProductViewHolder();
                holder.giftImage = (PaintView) convertView.findViewById(R.id.img_gift);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.creditsView = (TextView) convertView.findViewById(R.id.credits);
                holder.exchangeTag = (ImageView) convertView.findViewById(R.id.iv_exchange_tag);
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);

                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            // Three square cells across the screen after 36dp of margins; e.g. 1080px at density 3
            // gives (1080 - 108) / 3 = 324px per side.
            int screenWidth = DensityUtils.getScreenWidth(activity);
            int hMargin = DensityUtils.dipToPx(activity, 36);
            int itemWidth = (screenWidth - hMargin) / 3;
            holder.giftImage.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));

            int radius = DensityUtils.dipToPx(activity, 3);
            holder.giftImage.setUri(UriUtils.getUri(product.getThumb())).setRadius(radius)
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).loadImage();

            holder.titleView.setText(product.getName());

            // The tag requires a login and at least as many credits as the price, so an exactly
            // equal balance shows the tag.
            if (UserManager.getInstance().isLogin() && credits >= product.getCredits()) {
                holder.exchangeTag.setVisibility(VISIBLE);
            } else {
                holder.exchangeTag.setVisibility(GONE);
            }

            // Shows the price number followed by a unit suffix.
            holder.creditsView.setText(String.format("%s葫芦", String.valueOf(product.getCredits())));

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored balance along, so the detail screen gets the same value
                    // that decided the tag.
                    ActivityLauncher.openProductDetail(activity, product, credits);
                }
            });

            return convertView;
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * have no effect; products must not be null.
         */
        public void replaceProducts(List<ProductItmInfo> products) {
            this.products.clear();
            this.products.addAll(products);
            notifyDataSetChanged();
        }

        class ProductViewHolder {

            LinearLayout container;
            PaintView giftImage;
            TextView titleView;
            TextView creditsView;
            ImageView exchangeTag;

        }

    }

}
