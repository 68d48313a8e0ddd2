/*
 * Shows a paged, pull-to-refresh list of game gifts for one gift id, two per row, and each gift
 * opens the detail screen when tapped. init reads the title and id from the Intent, builds the
 * list and adapter, then requests the first page through ProfileApi. The result comes back to the
 * registered CallbackHandler, which replaces or appends to the shared giftList and pushes it into
 * the adapter. Pull-to-refresh and retry reload from start 0, and the scroll listener requests
 * more from giftList.start while giftList.more is positive.
 */
package com.welvavan.ui.profile.giftconversion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.data.profile.giftconversion.GameGIftConversionList;
import com.welvavan.data.profile.giftconversion.GameGiftInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class GameGiftConversionListActivity extends HTBaseLoadingActivity {
    public static final String EXTRA_TITLE_NAME = "GAME_GIFT_TITLE_NAME";
    public static final String EXTRA_GIFT_ID = "GAME_GIFT_ID";
    /**
     * Number of gifts requested per page; each request sends it along with the current start
     * offset.
     */
    private static final int PAGE_SIZE = 20;

    private String titleName;
    private int giftId;
    /**
     * Latest merged result. A page starting at 0 replaces it and later pages extend it in place,
     * so its start and more fields drive the next load-more request.
     */
    private GameGIftConversionList giftList;
    private GiftAdapter adapter;
    private PullToRefreshListView listView;
    private LoadMoreScrollListener endlessScrollListener;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // start is the offset that came back with the reply. onRefreshComplete runs first so the
        // pull-to-refresh indicator stops on every outcome.
        @EventNotifyCenter.MessageHandler(message = 1132)
        public void onGameGiftConversionList(boolean succ, int start, GameGIftConversionList info) {
            listView.onRefreshComplete();
            if (succ && info != null) {
                showContent();
                // A non-zero start means a further page: its items are appended, and the start,
                // more and user fields are taken from the reply. A zero start (first load, refresh
                // or retry) replaces giftList wholesale. For example, after a first page of 20
                // gifts and a reply at start 20 with 7 items, the list holds 27 gifts.
                if (start != 0) {
                    giftList.start = info.start;
                    giftList.more = info.more;
                    giftList.user = info.user;
                    giftList.gameGiftInfoList.addAll(info.gameGiftInfoList);
                } else {
                    giftList = info;
                }

                // After merging, an empty list switches to the empty view. Otherwise the whole
                // list is pushed into the adapter again.
                if (StringUtils.getSize(giftList.gameGiftInfoList) == 0) {
                    showEmpty();
                } else {
                    adapter.setData(giftList.gameGiftInfoList, giftList.user);
                }
            } else if (getState() == 0) {
                showError();
            } else {
                ActivityLauncher.showNotice(GameGiftConversionListActivity.this,
                    info != null ? info.msg : getString(R.string.str_network_not_capable));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gift_conversion_list);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        init();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        requestGiftList(0);
    }

    @Override
    protected View getEmptyView() {
        // The empty view is a text with the empty icon drawn above it, 16 dp apart.
        TextView textView = new TextView(this);
        textView.setText("暂时没有礼包哦～");
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_view, 0, 0);
        textView.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 16));
        return textView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops list replies from reaching the adapter of a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * readIntentExtras comes first because setupTitle uses titleName and requestGiftList uses
     * giftId. The adapter is created in setupListView before the first request, so the handler has
     * an adapter to fill.
     */
    private void init() {
        readIntentExtras();
        setupTitle();
        findViews();
        setupListView();
        initListeners();
        showLoading();
        requestGiftList(0);
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestGiftList(0);
            }
        });
        endlessScrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
        endlessScrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page begins at the start value kept from the last reply, or at 0 when
                // nothing has loaded yet.
                int start = giftList == null ? 0 : giftList.start;
                requestGiftList(start);
            }

            @Override
            public boolean canLoadMore() {
                // More can be loaded only when a result exists and its more field is positive.
                // Before the first result, the listener is reset and false is returned.
                boolean hasMore = false;
                if (giftList == null) {
                    endlessScrollListener.reset();
                } else if (giftList.more > 0) {
                    hasMore = true;
                }
                return hasMore;
            }
        });
        listView.setOnScrollListener(endlessScrollListener);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        titleName = intent.getStringExtra(EXTRA_TITLE_NAME);
        // giftId falls back to 0 when the extra is missing.
        giftId = intent.getIntExtra(EXTRA_GIFT_ID, 0);
    }

    private void requestGiftList(int start) {
        ProfileApi.getInstance().requestGiftConversionList(giftId, start, PAGE_SIZE);
    }

    private void setupListView() {
        // The list gets 9 dp side padding and 12 dp top padding. bindItem subtracts the 18 dp
        // total of side padding from the screen width when sizing each cell.
        int space = DensityUtils.dipToPx(this, 9);
        int marginTop = DensityUtils.dipToPx(this, 12);
        listView.getRefreshableView().setPadding(space, marginTop, space, 0);
        adapter = new GiftAdapter(this);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(R.color.transparent);
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    private void setupTitle() {
        // Hides the base layout's bodyView and downloadLayout and uses the back button's text as
        // the title.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        backButton.setText(titleName);
    }

    // Each row shows two gifts side by side.
    private static class GiftAdapter extends BaseAdapter {
        /**
         * Flat list of gifts; row n shows the gifts at indices 2n and 2n + 1.
         */
        private final List<GameGiftInfo> gifts = new ArrayList<>();
        private final Context mContext;
        /**
         * Passed along when a cell is tapped, so the detail screen receives it with the gift.
         */
        private UserCredits userCredits;

        @Override
        public Object getItem(int position) {
            return getGiftAt(position);
        }

        public GiftAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return (gifts.size() + 1) / 2;
        }

        /**
         * position is a row index; this returns the left gift at index 2 * position.
         */
        public GameGiftInfo getGiftAt(int position) {
            return gifts.get(2 * position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GameGiftInfo info = getGiftAt(position);
            GameGiftInfo rightInfo = null;
            // The right slot is filled only when index 2 * position + 1 exists. With 5 gifts, row
            // 2 has left index 4 and no right gift, so rightInfo stays null and that cell is
            // hidden.
            if (2 * position + 1 < gifts.size()) {
                rightInfo = gifts.get(2 * position + 1);
            }

            GiftRowHolder holder;
            // A new row inflates the layout and looks up both cells' views once, storing them in
            // the view's tag. Recycled rows reuse that holder instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assign_game_gift, parent, false);
                holder = new GiftRowHolder();

                GiftRowHolder.GiftItemHolder leftItem = new GiftRowHolder.GiftItemHolder();
                leftItem.iconView = (PaintView) convertView.findViewById(R.id.img_gift);
                leftItem.titleView = (TextView) convertView.findViewById(R.id.title);
                leftItem.creditsView = (TextView) convertView.findViewById(R.id.credits);
                leftItem.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
                leftItem.exchangeTag = (ImageView) convertView.findViewById(R.id.iv_exchange_tag);
                holder.leftItem = leftItem;

                GiftRowHolder.GiftItemHolder rightItem = new GiftRowHolder.GiftItemHolder();
                rightItem.iconView = (PaintView) convertView.findViewById(R.id.img_gift2);
                rightItem.titleView = (TextView) convertView.findViewById(R.id.title2);
                rightItem.creditsView = (TextView) convertView.findViewById(R.id.credits2);
                rightItem.container = (LinearLayout) convertView.findViewById(R.id.ll_container2);
                rightItem.exchangeTag = (ImageView) convertView.findViewById(R.id.iv_exchange_tag2);
                holder.rightItem = rightItem;

                convertView.setTag(holder);
            } else {
                holder = (GiftRowHolder) convertView.getTag();
            }
            bindRow(holder, info, rightInfo, position);
            return convertView;
        }

        private void bindRow(GiftRowHolder holder, final GameGiftInfo info, GameGiftInfo rightInfo, int position) {
            // Each cell is bound on its own, and a null gift hides its cell.
            bindItem(holder.leftItem, info);
            bindItem(holder.rightItem, rightInfo);
        }

        private void bindItem(GiftRowHolder.GiftItemHolder itemViewHolder, final GameGiftInfo info) {
            // A null gift hides its container, so an odd last gift leaves the right half of its
            // row empty.
            if (info == null) {
                itemViewHolder.container.setVisibility(View.GONE);
            } else {
                itemViewHolder.container.setVisibility(View.VISIBLE);
                // Each cell's image is half of the screen width minus the 18 dp of list padding,
                // with height equal to width / 1.77. At 1080 px and density 3, 18 dp is 54 px, so
                // the width is (1080 - 54) / 2 = 513 and the height is 289. The top corners get a
                // 3 dp radius, and the placeholder follows day or night mode.
                int itemSizeWidth = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dipToPx(mContext, 18)) / 2;
                ViewGroup.LayoutParams layoutParams = itemViewHolder.iconView.getLayoutParams();
                layoutParams.width = itemSizeWidth;
                layoutParams.height = (int) (itemSizeWidth / 1.77);
                int radius = DensityUtils.dipToPx(mContext, 3);
                itemViewHolder.iconView.setUri(UriUtils.parseUrl(info.giftLogo)).setTopLeftRadius(radius).setTopRightRadius(radius)
                        .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                        .loadImage();

                itemViewHolder.titleView.setText(info.giftName);
                itemViewHolder.creditsView.setText(String.format("%s葫芦", info.credits));
                // The exchange tag shows only when isCash is nonzero, in line with the detail
                // screen, where isCash 0 disables redemption.
                itemViewHolder.exchangeTag.setVisibility(info.isCash == 0 ? View.GONE : View.VISIBLE);
                // The listener captures this cell's info, so a recycled row gets a fresh listener
                // for its current gift on each bind.
                itemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openConversionGameGiftDetail(mContext, userCredits, info);
                    }
                });
            }
        }

        public void setData(List<GameGiftInfo> data, UserCredits user) {
            // Copies the given gifts into the adapter's own list. Later additions to the
            // activity's list show only after the next setData call.
            gifts.clear();
            gifts.addAll(data);

            userCredits = user;
            notifyDataSetChanged();
        }

        /**
         * Holds one row's two cells and is kept in the row view's tag.
         */
        static class GiftRowHolder {
            GiftItemHolder leftItem;
            GiftItemHolder rightItem;

            static class GiftItemHolder {
                PaintView iconView;
                TextView titleView;
                TextView creditsView;
                LinearLayout container;
                ImageView exchangeTag;
            }
        }
    }
}
