/*
 * Shows one category of gift products as a three-column pull-to-refresh grid and pages in more
 * entries from ProfileApi. The starting ProductsInfo comes from the saved state or the fragment
 * arguments. Requests carry a tag unique to this instance, and their responses arrive later
 * through a handler that is registered in onCreate and removed in onDestroy. A response with start
 * 0 replaces the held ProductsInfo, any other start appends to it, and the adapter then copies the
 * list and redraws. Pulling down reloads from offset 0, and pulling up fetches the next page while
 * `more` is positive.
 */
package com.welvavan.ui.profile.giftconversion.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welvavan.resources.R;
import com.welvavan.data.profile.giftconversion.ProductGameInfoList;
import com.welvavan.data.profile.giftconversion.ProductsBean;
import com.welvavan.data.profile.giftconversion.ProductsInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GiftConversionTypeFragment extends BaseLoadingFragment {
    private static final String TAG = GiftConversionTypeFragment.class.getSimpleName();
    /**
     * One key serves both the argument bundle and the saved state, so onCreate reads either source
     * the same way.
     */
    private static final String dataKey = "GIFT_CONVERSION_TYPE_DATA";
    /**
     * Page size sent with both reloads and loadMore requests.
     */
    private static final int PAGE_SIZE = 12;

    private ProductAdapter adapter;
    private PullToRefreshGridView gridView;
    /**
     * The list currently shown together with its paging position; the handler, the refresh
     * listener and the adapter all read it, and it is null when no data was supplied.
     */
    private ProductsInfo productsInfo;
    /**
     * The random suffix makes the tag differ between instances, so each fragment picks out only the
     * responses to its own requests.
     */
    private final String requestTag = TAG + UUID.randomUUID();

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Handles the event that carries a page of products; responses tagged for other instances
        // pass through untouched.
        @EventNotifyCenter.MessageHandler(message = 564)
        public void onRecvProductList(boolean succ, ProductsBean info, int start, String tag) {
            if (requestTag.equals(tag)) {
                // The refresh spinner is stopped on success and on failure alike.
                gridView.onRefreshComplete();
                if (succ && info != null) {
                    showContent();
                    ProductsInfo newProductsInfo = info.products.get(0);
                    // a non-zero start means a further page: append it to the current list
                    if (start != 0) {
                        // loadMore sends productsInfo.start as the offset of its next request, so
                        // start and more are taken from the newest page while the existing entries
                        // are kept.
                        productsInfo.start = newProductsInfo.start;
                        productsInfo.more = newProductsInfo.more;
                        productsInfo.productGameInfoList.addAll(newProductsInfo.productGameInfoList);
                    } else {
                        productsInfo = newProductsInfo;
                    }
                    // The adapter keeps its own copy of the list, so it has to be given the data
                    // again after an append.
                    adapter.setData(productsInfo);
                } else {
                    // When getState() returns 0 the failure replaces the page with the error view;
                    // otherwise the shown content stays and a notice gives the response's message,
                    // or a generic network string if there was no response.
                    if (getState() == 0) {
                        showError();
                    } else {
                        ActivityLauncher.showNotice(getContext(),
                            info != null ? info.msg : getString(R.string.str_network_not_capable));
                    }
                }
            }
        }
    };

    /**
     * The ProductsInfo is placed in the arguments, so the fragment can rebuild its data after
     * being recreated.
     */
    public static PagerFragment newInstance(ProductsInfo info) {
        GiftConversionTypeFragment fragment = new GiftConversionTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(dataKey, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Saved state takes precedence because it also holds the pages loaded after the fragment
        // was created.
        if (savedInstanceState != null) {
            productsInfo = savedInstanceState.getParcelable(dataKey);
        } else if (bundle != null) {
            productsInfo = bundle.getParcelable(dataKey);
        }

        // A null list shows the error view and an empty list shows the empty view. The handler is
        // registered in every case so that reloads can be received.
        if (productsInfo == null) {
            showError();
        } else {
            if (StringUtils.size(productsInfo.productGameInfoList) == 0) {
                showEmpty();
            }
        }
        EventNotifyCenter.add(TopicEvents.class, this.callbackHandler);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is saved, appended pages included, along with its paging fields.
        outState.putParcelable(dataKey, productsInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_gift_conversion, viewGroup, false);
        setTitleBarVisible(false);
        initView(root);
        bindRefreshListener();
        // Runs after initView because the adapter is created there; it shows whatever onCreate
        // restored.
        adapter.setData(productsInfo);
        return root;
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Called from the base class's error view, so a retry issues a fresh first-page request.
        reload();
    }

    private void bindRefreshListener() {
        this.gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                reload();
                // Restores pull-up, which onPullUpToRefresh turns off once no more pages remain.
                gridView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no further pages the refresh ends at once and the mode drops to pull-down
                // only, so pulling up no longer sends requests.
                if (productsInfo != null && productsInfo.more > 0) {
                    loadMore();
                } else {
                    gridView.onRefreshComplete();
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    private void initView(View root) {
        this.gridView = (PullToRefreshGridView) root.findViewById(R.id.gridview);

        // These 9dp and 12dp values serve both as grid padding and as cell spacing; ProductAdapter
        // repeats the 9dp figure when it works out the cell width.
        int paddingLeftRight = DensityUtils.dipToPx(getContext(), 9);
        int paddingTopBottom = DensityUtils.dipToPx(getContext(), 12);
        this.gridView.getRefreshableView().setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        this.gridView.getRefreshableView().setVerticalSpacing(paddingTopBottom);
        this.gridView.getRefreshableView().setHorizontalSpacing(paddingLeftRight);

        adapter = new ProductAdapter(getContext());
        this.gridView.setAdapter(adapter);
        this.gridView.getRefreshableView().setSelector(R.color.transparent);
        this.gridView.getRefreshableView().setNumColumns(3);
        this.gridView.setMode(PullToRefreshBase.Mode.BOTH);
        this.gridView.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    private void loadMore() {
        // Asks for the page that starts at the stored offset, using the same tag so the handler
        // picks up the response.
        ProfileApi.getInstance().requestBannerProducts(productsInfo.bannerId, productsInfo.start, PAGE_SIZE, requestTag);
    }

    private void reload() {
        // Without product data there is no banner to request, so the error view stays.
        if (productsInfo == null) {
            gridView.onRefreshComplete();
            showError();
            return;
        }
        // Offset 0 makes the handler replace the current list instead of appending to it.
        ProfileApi.getInstance().requestBannerProducts(productsInfo.bannerId, 0, PAGE_SIZE, requestTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops responses from reaching a fragment that has been destroyed.
        EventNotifyCenter.remove(this.callbackHandler);
    }

    /**
     * Holds a private copy of the product entries, which only setData changes.
     */
    private static class ProductAdapter extends BaseAdapter {

        private final List<ProductGameInfoList> products = new ArrayList<>();
        private final Context mContext;

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids are not stable across data changes.
            return i;
        }

        @Override
        public Object getItem(int i) {
            return getProduct(i);
        }

        public ProductAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        public ProductGameInfoList getProduct(int index) {
            return products.get(index);
        }

        static class ViewHolder {
            PaintView image;
            TextView title;
            TextView credits;
            LinearLayout container;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ProductGameInfoList info = getProduct(i);
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // a ViewHolder kept in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_game_conversion_gift, viewGroup, false);
                holder = new ViewHolder();
                holder.image = (PaintView) view.findViewById(R.id.img_gift);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.credits = (TextView) view.findViewById(R.id.credits);
                holder.container = (LinearLayout) view.findViewById(R.id.ll_container);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Screen width less 36dp (9dp padding on each side plus two 9dp column gaps), split
            // three ways; for example, a 1080px screen at density 3 has 36dp equal to 108px, so
            // each cell is (1080 - 108) / 3 = 324px.
            int width = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dipToPx(mContext, 9 * 2 * 2)) / 3;
            // Width and height are equal, so every image is square.
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
            holder.image.setUri(UriUtils.parseUrl(info.gameImg))
                .setRadius(DensityUtils.dipToPx(mContext, 5))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).loadImage();
            holder.title.setText(info.gameName);
            // Shows the game's gift total as a count label.
            holder.credits.setText(String.format("%s个礼包", info.giftTotal));

            // The listener is set again on every bind; otherwise a recycled view would still open
            // the game it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.openGameGiftConversionList(mContext, info.gameName, info.gameId);
                }
            });
            return view;
        }

        public void setData(ProductsInfo productsInfo) {
            // Clearing first means a list that was appended to in place is not added twice, and a
            // null argument leaves the grid empty.
            this.products.clear();
            if (productsInfo != null) {
                this.products.addAll(productsInfo.productGameInfoList);
            }
            notifyDataSetChanged();
        }
    }
}
