/*
 * Shows one banner's products as a pull-to-refresh list whose rows each hold up to three product
 * cells. The first data comes from the fragment arguments or from saved state. Pull-to-refresh
 * asks ProfileApi for the first 18 items, and scrolling near the end asks for the next page from
 * the stored offset. Both requests carry a tag unique to this instance. The EventNotifyCenter
 * callback for message 564 acts only on replies with that tag. It merges each reply into
 * productsInfo, which is shared by the callback, the paging checks and state saving, and hands the
 * whole list to the adapter. Game entries open a game gift list, and other products open the
 * exchange submit screen.
 */
package com.welvavan.ui.profile.giftconversion.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.giftconversion.AllProductInfoList;
import com.welvavan.data.profile.giftconversion.ProductGameInfoList;
import com.welvavan.data.profile.giftconversion.ProductInfoList;
import com.welvavan.data.profile.giftconversion.ProductsBean;
import com.welvavan.data.profile.giftconversion.ProductsInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;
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
import com.welvavan.utils.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 兑换中心--全部兑换组件
 */

public class AllConversionTypeFragment extends BaseLoadingFragment
{
    private final static String DATA_KEY = "ALL_CONVERSION_TYPE_DATA";
    /**
     * Items asked for per request. Eighteen items fill six rows of three.
     */
    private final static int PAGE_SIZE = 18;
    private final static String TAG = AllConversionTypeFragment.class.getSimpleName();

    private PullToRefreshListView listView;
    private AllConversionTypeFragment.ProductAdapter adapter;
    private LoadMoreScrollListener scrollHelper;
    private ProductsInfo productsInfo;
    /**
     * The tag is unique per instance (class name plus a random suffix). Replies to requests made by
     * other instances are therefore ignored in the callback.
     */
    private final String requestTag = TAG + UUID.randomUUID();


    public static PagerFragment newInstance(ProductsInfo datas)
    {
        AllConversionTypeFragment fragment = new AllConversionTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_KEY, datas);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the current data with any appended pages, so a recreated fragment shows them again
        // without a new request.
        outState.putParcelable(DATA_KEY, productsInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Saved state wins over the arguments, because it holds the latest pages while the
        // arguments hold only the data the fragment was created with.
        if(savedInstanceState != null)
        {
            productsInfo = savedInstanceState.getParcelable(DATA_KEY);
        }
        else if(bundle != null)
        {
            productsInfo = bundle.getParcelable(DATA_KEY);
        }

        // No data shows the error view and an empty list shows the empty view. The event callback
        // is registered in every case so that reloads can be received.
        if(productsInfo == null)
        {
            showError();
        }
        else if(StringUtils.sizeOf(productsInfo.allProductInfoList) == 0)
        {
            showEmpty();
        }
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_all_conversion, container, false);
        setTitleBarVisible(false);
        // The adapter is created here, so this call must come before bindListeners and before
        // setData below. bindListeners also needs listView to be set.
        initListView(view);
        bindListeners();
        // Fills the adapter from the data loaded in onCreate. When it is null, the error view
        // shown there stays and the list stays empty.
        if(productsInfo != null)
        {
            adapter.setData(productsInfo);
        }
        return view;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    protected void onRetry()
    {
        super.onRetry();
        reload();
    }

    private void initListView(View view)
    {
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);

        int hPadding = DensityUtils.dipToPx(getContext(), 9);
        int vPadding = DensityUtils.dipToPx(getContext(), 12);

        // Adds 9dp on each side and 12dp on top, with no bottom padding. The side padding is part
        // of the 9dp × 4 that bindCell subtracts when sizing images.
        listView.getRefreshableView().setPadding(hPadding, vPadding, hPadding, 0);

        adapter = new AllConversionTypeFragment.ProductAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(R.color.transparent);
    }

    private void bindListeners()
    {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();
            }
        });
        scrollHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadMore();
            }

            @Override
            public boolean canLoadMore()
            {
                // With no data there is no banner id or offset to page from, so the footer is
                // reset and paging stays off. Otherwise paging continues while more > 0.
                if(productsInfo == null)
                {
                    scrollHelper.reset();
                    return false;
                }
                return productsInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollHelper);
    }

    private void loadMore()
    {
        // Requests the next page of the same banner from the offset stored by the last reply. A
        // non-zero offset makes the callback append.
        ProfileApi.getInstance().requestBannerProducts(productsInfo.bannerId, productsInfo.start, PAGE_SIZE, requestTag);
    }

    private void reload()
    {
        // Without data there is no banner id to request, so the refresh indicator is stopped here,
        // since no reply will come to stop it.
        if(productsInfo == null)
        {
            listView.onRefreshComplete();
            showError();
            return;
        }
        // Offset 0 tells the callback to replace the stored data rather than append to it.
        ProfileApi.getInstance().requestBannerProducts(productsInfo.bannerId, 0, PAGE_SIZE, requestTag);
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 564)
        public void onRecvProductList(boolean succ, ProductsBean info, int start, String tag)
        {
            // Every fragment instance gets every message 564 reply. The tag check keeps one
            // instance from applying another's pages, and also stops this one from ending its
            // refresh on someone else's reply.
            if(requestTag.equals(tag))
            {
                listView.onRefreshComplete();

                if(succ && info != null)
                {
                    scrollHelper.reset();
                    showContent();


                    // The local variable shadows the field, which is why the field is written
                    // through AllConversionTypeFragment.this below. Only the first entry of the
                    // reply's product list is used.
                    ProductsInfo productsInfo = info.products.get(0);
                    // The start here is the offset that was requested, not the one in the reply.
                    // For example, a request at 18 appends, and its reply's own start and more
                    // values become the new paging state.
                    if(start != 0)
                    { //处理翻页
                        AllConversionTypeFragment.this.productsInfo.start = productsInfo.start;
                        AllConversionTypeFragment.this.productsInfo.more = productsInfo.more;
                        AllConversionTypeFragment.this.productsInfo.allProductInfoList.addAll(productsInfo.allProductInfoList);
                    }
                    else
                    {
                        AllConversionTypeFragment.this.productsInfo = productsInfo;
                    }
                    // Whether the reply was appended or replaced, the adapter gets the whole
                    // accumulated list and rebuilds its rows.
                    adapter.setData(AllConversionTypeFragment.this.productsInfo);
                }
                else
                {
                    // When the base loading state is 0, the error view is shown. Otherwise the
                    // list on screen is left as it is, and a notice shows the server's message or
                    // the network string when no reply object came back.
                    if(getState() == 0)
                    {
                        showError();
                    }
                    else
                    {
                        final String msg = info != null ? info.msg : getString(R.string.str_network_not_capable);
                        ActivityLauncher.showNotice(getContext(), msg);
                    }

                }

            }
        }
    };


    /**
     * 商品Item-适配器
     */
    private static class ProductAdapter extends BaseAdapter
    {
        /**
         * Used to inflate rows, compute sizes from the screen width, and launch screens from cell
         * clicks.
         */
        private final Activity activity;
        /**
         * A flat list of products. Rows are built three at a time from it, so row r shows the
         * products at 3r, 3r+1 and 3r+2.
         */
        private final List<AllProductInfoList> products = new ArrayList<>();
        /**
         * The user's credits from the latest data that carried them. They drive the exchange tag
         * and the credit count passed to the submit screen.
         */
        private UserCredits userCredits;

        public ProductAdapter(Activity mContext)
        {
            activity = mContext;
        }

        public void setData(ProductsInfo data)
        {
            this.products.clear();
            // A page without user info keeps the credits from earlier data instead of clearing
            // them.
            if(data.user != null)
            {
                this.userCredits = data.user;
            }
            // The list is cleared first and then refilled with the whole list given, so calling
            // this with accumulated data never duplicates rows.
            if(!StringUtils.isEmptyList(data.allProductInfoList))
            {
                this.products.addAll(data.allProductInfoList);
            }
            notifyDataSetChanged();
        }


        @Override
        public Object getItem(int i)
        {
            // The item for a row is that row's first product only.
            return getProductAt(i);
        }

        // 每行显示三个商品
        @Override
        public int getCount()
        {
            // Rounds up so a partly filled last row still counts. For example, 7 products give (7
            // + 2) / 3 = 3 rows, and 6 give 2.
            return (products.size() + 2) / 3;
        }

        public AllProductInfoList getProductAt(int position)
        {
            // The position is a row index, so it is multiplied by three to reach that row's first
            // product.
            return products.get(position * 3);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The second and third cells of a row may not exist. For example, with 7 products row
            // 2 asks for indexes 7 and 8, both out of range, so they stay null and bindCell hides
            // those cells.
            int secondPosition = position * 3 + 1;
            int thirdPosition = position * 3 + 2;

            AllProductInfoList firstInfoList = getProductAt(position);
            AllProductInfoList secondInfoList = null, thirdInfoList = null;
            if(secondPosition < products.size())
            {
                secondInfoList = products.get(secondPosition);
            }

            if(thirdPosition < products.size())
            {
                thirdInfoList = products.get(thirdPosition);
            }

            final ViewHolder holder;
            // A new row is inflated only when no recycled view is given. Its three cells are
            // looked up once and kept in the tag, and recycled rows reuse that tag.
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_all_product_type, null);
                ViewHolder.CellHolder cellHolder = new ViewHolder.CellHolder();
                holder.firstCell = cellHolder;

                cellHolder.titleView = (TextView) convertView.findViewById(R.id.tv_all_product_title);
                cellHolder.productImage = (PaintView) convertView.findViewById(R.id.img_product_photo);
                cellHolder.numberView = (TextView) convertView.findViewById(R.id.tv_product_number);
                cellHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
                cellHolder.exchangeTag = (ImageView) convertView.findViewById(R.id.iv_exchange_tag);

                // The second and third cells use the same layout ids with the suffixes 2 and 3.
                cellHolder = new ViewHolder.CellHolder();
                holder.secondCell = cellHolder;
                cellHolder.titleView = (TextView) convertView.findViewById(R.id.tv_all_product_title2);
                cellHolder.productImage = (PaintView) convertView.findViewById(R.id.img_product_photo2);
                cellHolder.numberView = (TextView) convertView.findViewById(R.id.tv_product_number2);
                cellHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_container2);
                cellHolder.exchangeTag = (ImageView) convertView.findViewById(R.id.iv_exchange_tag2);

                cellHolder = new ViewHolder.CellHolder();
                holder.thirdCell = cellHolder;
                cellHolder.titleView = (TextView) convertView.findViewById(R.id.tv_all_product_title3);
                cellHolder.productImage = (PaintView) convertView.findViewById(R.id.img_product_photo3);
                cellHolder.numberView = (TextView) convertView.findViewById(R.id.tv_product_number3);
                cellHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_container3);
                cellHolder.exchangeTag = (ImageView) convertView.findViewById(R.id.iv_exchange_tag3);


                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            bindRow(holder, firstInfoList, secondInfoList, thirdInfoList);
            return convertView;
        }

        private void bindRow(ViewHolder holder, AllProductInfoList firstInfo, AllProductInfoList secondInfo, AllProductInfoList thirdInfo)
        {
            bindCell(holder.firstCell, firstInfo);
            bindCell(holder.secondCell, secondInfo);
            bindCell(holder.thirdCell, thirdInfo);
        }

        private void bindCell(ViewHolder.CellHolder holder, AllProductInfoList data)
        {
            // Both views are hidden first, because a recycled row may still show the tag or the
            // cell from its earlier product.
            holder.exchangeTag.setVisibility(View.GONE);
            holder.container.setVisibility(View.GONE);
            if(data == null)
            {
                return;
            }
            holder.container.setVisibility(View.VISIBLE);

            // Each image is a square one third of what remains after 36dp is taken from the screen
            // width. For example, a 1080px screen at density 3 loses 108px, which leaves (1080 −
            // 108) / 3 = 324px per image.
            int width = (DensityUtils.getScreenWidth(activity) - DensityUtils.dipToPx(activity, 9 * 4)) / 3;
            holder.productImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

            // A struct type of 1 marks a game entry, shown with its gift count and opening that
            // game's gift list. Any other value is treated as a product with a credit price.
            if(data.structType == 1)
            {
                final ProductGameInfoList info = data.gameInfo;
                holder.productImage
                        .setUri(UriUtils.parseUrl(info.gameImg))
                        .setRadius(DensityUtils.dipToPx(activity, 5))
                        .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                        .loadImage();
                holder.titleView.setText(info.gameName);
                holder.numberView.setText(String.format("%s个礼包", info.giftTotal));
                holder.container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ActivityLauncher.openGameGiftConversionList(activity, info.gameName, info.gameId);
                    }
                });
            }
            else
            {
                final ProductInfoList info = data.productInfo;
                holder.productImage
                        .setUri(UriUtils.parseUrl(info.icon))
                        .setRadius(DensityUtils.dipToPx(activity, 5))
                        .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                        .loadImage();
                holder.titleView.setText(info.name);
                holder.numberView.setText(String.format("%s葫芦", info.credits));
                // The tag appears only for a logged-in user whose credits are at least the price.
                if(UserManager.getInstance().isLoggedIn() && userCredits != null && userCredits.getCredits() >= info.credits)
                {
                    holder.exchangeTag.setVisibility(View.VISIBLE);
                }
                holder.container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The submit screen gets 0 credits when none are known.
                        ActivityLauncher.openExchangeSubmit(activity, info, userCredits != null ? userCredits.getCredits() : 0);
                    }
                });
            }
        }

        /**
         * Holds the views of one row, with one cell holder for each of its three product
         * positions.
         */
        private static class ViewHolder
        {
            CellHolder firstCell;
            CellHolder secondCell;
            CellHolder thirdCell;

            static class CellHolder
            {
                PaintView productImage;
                TextView titleView;
                TextView numberView;
                LinearLayout container;
                ImageView exchangeTag;
            }
        }
    }


}
