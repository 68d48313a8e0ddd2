/*
 * Shows one gift category as a non-scrolling grid of product cards, built from the ProductsInfo
 * that newInstance packs into the fragment arguments. onCreate unpacks that data. onCreateView
 * inflates the layout, sets up the grid with its adapter, then calls bindData. bindData either
 * shows the empty view or records the user's credits and hands the product list to the adapter.
 * The adapter reads the fragment's userCredits field on every bind and click. That field decides
 * whether an item's exchange tag shows and is passed on to the exchange screen, so it must be set
 * before the adapter gets its data.
 */
package com.welvavan.ui.profile.giftconversion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.giftconversion.ProductInfoList;
import com.welvavan.data.profile.giftconversion.ProductsInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.listview.GridViewNotScroll;

import java.util.ArrayList;
import java.util.List;

public class OtherConversionTypeFragment extends BaseLoadingFragment {
    /**
     * newInstance stores the data under this key and onCreate reads it back, so both must use the
     * same key.
     */
    private static final String dataKey = "GIFT_CONVERSION_TYPE_DATA";
    /**
     * Stays null when the fragment has no arguments; bindData then shows the empty view.
     */
    private ProductsInfo productsInfo;
    private OtherConversionAdapter adapter;
    /**
     * Stays 0 when the data carries no user, so a logged-in user then sees the exchange tag only
     * on items costing 0 or less.
     */
    private long userCredits = 0L; //当前用户可用积分

    public static PagerFragment newInstance(ProductsInfo datas) {
        OtherConversionTypeFragment fragment = new OtherConversionTypeFragment();
        Bundle bundle = new Bundle();
        // Putting the data in the arguments Bundle lets the framework hand it back when the
        // fragment is recreated, so onCreate can always read it from there.
        bundle.putParcelable(dataKey, datas);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable data = bundle.getParcelable(dataKey);
            // The cast holds because newInstance is the only writer of this key and always stores
            // a ProductsInfo.
            productsInfo = (ProductsInfo) data;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_product_layout, container, false);
        setTitleBarVisible(false);
        // initViews must run first: it creates the adapter that bindData fills.
        initViews(view);
        bindData();
        return view;
    }

    private void initViews(View view) {
        GridViewNotScroll gridView = view.findViewById(R.id.gridview);
        // getView sizes each image as (screen width − 36dp) / 3, and 36dp is four of these 9dp
        // gaps (two side paddings plus two column spacings), so this value and that formula must
        // change together.
        int spacing = DensityUtils.dpToPx(getContext(), 9);
        int topMargin = DensityUtils.dpToPx(getContext(), 12);
        gridView.setHorizontalSpacing(spacing);
        gridView.setPadding(spacing, topMargin, spacing, 0);
        adapter = new OtherConversionAdapter(getContext());
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
    }

    @Override
    protected View getEmptyView() {
        TextView emptyView = new TextView(getContext());
        emptyView.setText("暂时没有礼包哦～");
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_view, 0, 0);
        emptyView.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 16));
        return emptyView;
    }

    private void bindData() {
        // productInfoList is read without a null check, so any ProductsInfo passed in must carry a
        // list.
        if (productsInfo == null || productsInfo.productInfoList.size() == 0) {
            showEmpty();
        } else {
            UserCredits user = productsInfo.user;
            if (user != null) {
                // Credits are read before setData so the very first getView already compares
                // against them.
                userCredits = user.getCredits();
            }
            adapter.setData(productsInfo.productInfoList);
        }
    }

    private class OtherConversionAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list; setData replaces its contents instead of holding the
         * caller's list.
         */
        private final List<ProductInfoList> items = new ArrayList<>();
        private final Context mContext;

        public OtherConversionAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ProductInfoList getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProductInfoList info = getItemAt(position);
            ViewHolder holder;
            // A view is inflated and its children looked up only once; recycled views reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_credit_gift, parent, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.img_gift);
                holder.title = convertView.findViewById(R.id.title);
                holder.credits = convertView.findViewById(R.id.credits);
                holder.exchangeTag = convertView.findViewById(R.id.iv_exchange_tag);
                holder.container = convertView.findViewById(R.id.ll_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Example: a 1080px screen at density 3 gives 36dp = 108px, so (1080 − 108) / 3 =
            // 324px for each square image.
            int imageWidth = (DensityUtils.getScreenWidth(mContext)
                    - DensityUtils.dpToPx(mContext, 36))
                    / 3;
            // Square size is set on every bind, recycled views included, and these params replace
            // the ones the item layout gave the image.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
            holder.image.setLayoutParams(params);
            int corner = DensityUtils.dpToPx(mContext, 3);
            // Only the top corners are rounded, and the placeholder is picked from the theme in
            // effect at bind time.
            holder.image.setUri(UriUtils.parseUrl(info.icon)).setTopLeftRadius(corner)
                    .setTopRightRadius(corner).setPlaceHolderResId(
                    ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                            R.drawable.place_holder_night_normal).loadImage();
            holder.title.setText(info.name);
            // Both branches set visibility because views are recycled. Example: with 500 credits,
            // an item costing 300 shows the tag and one costing 600 hides it; a logged-out user
            // never sees it.
            if (UserManager.getInstance().isLogin() && userCredits >= info.credits) {
                holder.exchangeTag.setVisibility(View.VISIBLE);
            } else {
                holder.exchangeTag.setVisibility(View.GONE);
            }
            // For example, credits of 300 produce the label "300葫芦".
            holder.credits.setText(String.format("%s葫芦", info.credits));
            // The listener is replaced on each bind so a recycled view opens the item it now
            // shows; userCredits is read at click time, not bind time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openExchangeSubmit(getActivity(), info, userCredits);
                }
            });
            return convertView;
        }

        /**
         * Only called from bindData, with a non-empty list; the list is cleared before adding, so
         * calling it again replaces the items rather than appending.
         */
        private void setData(List<ProductInfoList> data) {
            this.items.clear();
            this.items.addAll(data);
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            PaintView image;
            TextView title;
            TextView credits;
            LinearLayout container;
            ImageView exchangeTag;
        }
    }
}
