/*
 * Runs an auto-advancing, seemingly endless banner of recommended topics. The adapter repeats the
 * topic list LOOP_MULTIPLIER times and maps each page back to a topic by position modulo the list
 * size. A Handler keeps a single pending advance: scheduleAutoScroll sends MSG_SHOW_NEXT carrying
 * the next position and the current item, and the handler replaces any pending advance with one
 * delayed by that item's showTime, or 3000 ms. A drag or detaching the pager sends MSG_STOP to
 * cancel it, while selecting a page, ending a drag or reattaching schedules the next one. The
 * expected order is bind, then setTopics, then refresh.
 */
package com.welvavan.ui.home.bbsheader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.topic.BbsRecommendTopicInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.component.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BbsRecommendTopicHeader implements BbsHeaderView {
    private static final int MSG_SHOW_NEXT = 1;
    private static final int MSG_STOP = 2;
    private static final int DEFAULT_SHOW_TIME = 3000;

    private ViewGroup container;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private BannerPagerAdapter bannerAdapter;

    private Context mContext;

    private List<BbsRecommendTopicInfo.BbsRecommendTopicList> topics = new ArrayList<>();

    private int currentPosition = 0;

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * this header.
     */
    private Handler mHandler = new Handler() {
        // At most one advance is pending: each MSG_SHOW_NEXT cancels the previous runnable before
        // posting a new one.
        private Runnable pendingRunnable;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_NEXT) {
                BbsRecommendTopicInfo.BbsRecommendTopicList item = (BbsRecommendTopicInfo.BbsRecommendTopicList) msg.obj;
                final int position = msg.arg1;
                if (pendingRunnable != null) {
                    removeCallbacks(pendingRunnable);
                }
                // A showTime of zero or less falls back to 3000 ms; an item with showTime 5000
                // stays for 5 seconds.
                long l = item.showTime > 0 ? item.showTime : DEFAULT_SHOW_TIME;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The animated page change leads to onPageSelected, which schedules the
                        // following advance and keeps the loop going.
                        viewPager.setCurrentItem(position, true);
                    }
                };
                postDelayed(pendingRunnable, l);
            } else if (msg.what == MSG_STOP) {
                if (pendingRunnable != null) {
                    removeCallbacks(pendingRunnable);
                }
            }
        }
    };

    public BbsRecommendTopicHeader(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_bbs_recommend_topic;
    }

    @Override
    public void bind(@NonNull ViewGroup parent) {
        findViews(parent);
        updateViewPagerSize();
        setupPager();
    }

    private void findViews(ViewGroup parent) {
        container = parent;
        viewPager = (ViewPager) parent.findViewById(R.id.vp_banner);
        pageIndicator = (CirclePageIndicator) parent.findViewById(R.id.circle_page_indicator);
    }

    private void updateViewPagerSize() {
        final int screenWidth = DensityUtils.getScreenWidth(mContext);
        // Half the screen width: a 1080 px screen gives a 540 px tall pager, 4 dp narrower than
        // the screen.
        final int viewPagerHeight = screenWidth / 2;
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = screenWidth - DensityUtils.dpToPx(2) * 2;
        layoutParams.height = viewPagerHeight;
    }

    private void setupPager() {
        pageIndicator.setSnap(true);
        // Keeps three pages on each side alive, with an 8 dp gap between neighbouring pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtils.dpToPx(8));
        bannerAdapter = new BannerPagerAdapter(mContext);
        viewPager.setAdapter(bannerAdapter);
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The guard is required because scheduleAutoScroll takes a position modulo the
                // topic count, which throws ArithmeticException when the list is empty.
                if (!StringUtils.isEmptyList(topics)) {
                    scheduleAutoScroll(currentPosition);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHandler.sendEmptyMessage(MSG_STOP);
            }
        });
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean isDragging = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Near the end of the looped pages, continue from the middle again
                if (position >= StringUtils.size(topics) * BannerPagerAdapter.LOOP_MULTIPLIER - 1) {
                    // The jump keeps the same topic: with 4 topics there are 2000 pages, and
                    // reaching page 1999 (topic 3) resets the position to 999, which is also topic
                    // 3, so the next advance goes to page 1000, topic 0. Only the tracked position
                    // changes here; the pager is moved there by that next advance.
                    position = StringUtils.size(topics) * BannerPagerAdapter.LOOP_MULTIPLIER / 2 - 1;
                }
                currentPosition = position;
                scheduleAutoScroll(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a drag ends, the advance restarts from currentPosition, which
                // onPageSelected has already updated if the drag changed pages.
                if (state == ViewPager.SCROLL_STATE_IDLE && isDragging) {
                    isDragging = false;
                    scheduleAutoScroll(currentPosition);
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                    // Cancels the pending advance so it does not move the pager while the user is
                    // dragging.
                    mHandler.sendEmptyMessage(MSG_STOP);
                }
            }
        });
    }

    private void scheduleAutoScroll(int currentPosition) {
        // The current item's showTime sets how long it stays on screen, and arg1 is the page to
        // move to next; the topics list must not be empty.
        BbsRecommendTopicInfo.BbsRecommendTopicList item = topics.get(currentPosition % StringUtils.size(topics));
        Message message = new Message();
        message.what = MSG_SHOW_NEXT;
        message.arg1 = currentPosition + 1;
        message.obj = item;
        mHandler.sendMessage(message);
    }

    /**
     * The indicator is given the real topic count, not the looped page count, so it shows one dot
     * per topic.
     */
    public void refresh() {
        pageIndicator.setPageCount(StringUtils.size(topics));
        bannerAdapter.setItems(topics);
        pageIndicator.notifyDataSetChanged();
        if (!StringUtils.isEmptyList(topics)) {
            // On the first refresh with 4 topics this yields 999, so the pager opens on page 1000
            // (topic 0) in the middle and can scroll both ways; later refreshes subtract and
            // re-add one, leaving the pager on currentPosition.
            int position = currentPosition == 0 ? StringUtils.size(topics) * BannerPagerAdapter.LOOP_MULTIPLIER / 2 - 1 : currentPosition - 1;
            viewPager.setCurrentItem(position + 1);
        }
    }

    /**
     * Only replaces the stored list; refresh must be called afterwards to push it to the adapter
     * and indicator.
     */
    public void setTopics(@NonNull List<BbsRecommendTopicInfo.BbsRecommendTopicList> list) {
        topics.clear();
        topics.addAll(list);
    }

    @Override
    public void applyTheme() {

    }

    private static class BannerPagerAdapter extends PagerAdapter {
        // Items are repeated this many times to allow endless scrolling
        public static final int LOOP_MULTIPLIER = 500;
        private Context mContext;
        private List<BbsRecommendTopicInfo.BbsRecommendTopicList> items = new ArrayList<>();

        public BannerPagerAdapter(Context context) {
            mContext = context;
        }

        public void setItems(@NonNull List<BbsRecommendTopicInfo.BbsRecommendTopicList> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty list gives zero pages, so instantiateItem never runs its modulo on an empty
            // list.
            return StringUtils.size(items) > 0 ? StringUtils.size(items) * LOOP_MULTIPLIER : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page get rebuilt on notifyDataSetChanged, so
            // pages already on screen pick up new items after setItems.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated view is added to the container and returned as its own page key, which
            // is what isViewFromObject compares against.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_bbs_recommend_topic, null);
            container.addView(itemView);

            PaintView pv = (PaintView) itemView.findViewById(R.id.pv_cover);
            // Maps a looped page back to a topic: page 1001 with 4 items shows item 1.
            final int correctPosition = position % items.size();
            final BbsRecommendTopicInfo.BbsRecommendTopicList item = items.get(correctPosition);
            pv.setUri(UriUtils.parseUrl(item.coverUrl))
                    .setRadius(DensityUtils.dipToPx(mContext, 5))
                    .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                    .loadImage();
            pv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(item);
                }
            });

            TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            title.setText(item.title);
            return itemView;
        }

        private void handleItemClick(BbsRecommendTopicInfo.BbsRecommendTopicList item) {
            // Recorded for every click before dispatch, even for types that open nothing.
            StatisticsManager.getInstance().recordEvent("click_bbs_recommend_topic");
            // Types 1, 2, 4 and 6 parse jumpMode as a numeric id, and types 3 and 5 pass it on as
            // a URL; any other type does nothing.
            switch (item.type) {
                case 1:
                    ActivityLauncher.openTopicDetail(mContext,
                            Long.parseLong(item.jumpMode), item.isVideoPost());
                    break;
                case 2:
                    ResourceActivityParameter.ResourceActivityParameterBuilder gameBuilder =
                            ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                    .setGameId(Long.parseLong(item.jumpMode))
                                    .setTongjiPage("page_bbs")
                                    .setDownloadStatisticPage("page_bbs")
                                    .setDownloadStatisticPagepath("轮播图推荐");
                    ActivityLauncher.openResourceDetail(mContext, gameBuilder.build());
                    break;
                case 3:
                    ActivityLauncher.openBrowser(mContext, item.jumpMode, null);
                    break;
                case 4:
                    NewsDetailParameter.Builder newsBuilder =
                            NewsDetailParameter.Builder.create()
                                    .setNewsId(Long.parseLong(item.jumpMode))
                                    .setDownloadStatisticPage("page_news_detail")
                                    .setDownloadStatisticPagepath("社区页-轮播图");
                    ActivityLauncher.openNewsDetail(mContext, newsBuilder.build());
                    break;
                case 5:
                    ActivityLauncher.openUrl(mContext, item.jumpMode);
                    break;
                case 6:
                    ActivityLauncher.openActionDetailById(mContext, Long.parseLong(item.jumpMode), false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as its key.
            container.removeView((View) object);
        }
    }
}
