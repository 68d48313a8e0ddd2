/*
 * Shows one recommended action as a full-width cover image with a title, and opens a detail screen
 * chosen by the action's type when the cover is tapped. The host calls bind with the inflated
 * parent to find and size the views, then setInfo, then bindData to fill them in and wire the
 * click. bindData also starts preloading the interim picture; the flag that preload sets is read
 * at tap time and handed to the detail screen, together with the cover's on-screen bottom edge and
 * that same picture URL. Every tap also reports a click count for the recommendation.
 */
package com.welvavan.ui.home.bbsheader;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.action.ActionRecommendInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.logger.Logger;
import com.welvavan.module.action.ActionModule;
import com.welvavan.ui.action.screenshot.ScreenshotCache;
import com.welvavan.utils.UtilsDownloadImage;
import com.welvavan.widget.Constants;

public class ActionRecommendHeader implements BbsHeaderView {
    private static final String TAG = "BbsActionRecommendHeader";

    private PaintView coverView;
    private TextView titleView;
    private ActionRecommendInfo info;
    private Activity activity;
    /**
     * Written only by the preload callbacks and read when the cover is tapped, so the detail
     * screen receives whatever the preload state is at the moment of the tap; it stays false if
     * the tap comes first.
     */
    private boolean mPreLoadActionCoverFinished = false;

    public ActionRecommendHeader(Activity mContext) {
        activity = mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_view_action_recommend;
    }

    @Override
    public void bind(@NonNull ViewGroup parent) {
        findViews(parent);
        // Must follow findViews, because the sizing reads coverView's layout params.
        updateCoverSize();
    }

    private void findViews(View parentView) {
        coverView = (PaintView) parentView.findViewById(R.id.pv_action_recommend_cover);
        titleView = (TextView) parentView.findViewById(R.id.tv_title);
    }

    private void updateCoverSize() {
        int width = DensityUtils.getScreenWidth(activity);
        // The multiply and divide are integer arithmetic, so the floor call has nothing left to
        // round: a 1080 px wide screen gives 450, and a 1000 px screen gives 5000 / 12 = 416.
        int height = (int) Math.floor(width * 5 / 12);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = width;
        params.height = height;
        coverView.setLayoutParams(params);
    }

    @Override
    public void applyTheme() {

    }

    /**
     * Must be called before bindData, since bindData and the click handler read info.recommend and
     * info.detail without null checks.
     */
    public void setInfo(@NonNull ActionRecommendInfo info) {
        this.info = info;
    }

    public void bindData() {
        // The preloaded picture is interim_picture, not the recommen_picture shown here; it is the
        // URL later passed to the detail screen as its cover.
        preloadCover(info.recommend.interim_picture);
        coverView.setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
                .setUri(UriUtils.parseUrl(info.recommend.recommen_picture))
                .loadImage();
        titleView.setText(info.recommend.title);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Rect rect = new Rect();
                // getGlobalVisibleRect returns false when no part of the cover is visible, in
                // which case -1 is passed on as the first height; otherwise the bottom of the
                // visible part in global coordinates is used.
                boolean getGlobalRectSuccess = coverView.getGlobalVisibleRect(rect);
                int firstHeight = -1;
                if (getGlobalRectSuccess) {
                    firstHeight = rect.bottom;
                }
                ScreenshotCache.getInstance().attach(activity);
                try {
                    int type = info.detail.type;
                    // For the game, news and topic types this string is parsed as a numeric id;
                    // the action-detail and advert branch ignores it and uses info.detail.id.
                    String idOrUrl = info.detail.jump_mode;
                    String coverUrl = info.recommend.interim_picture;
                    if (type == Constants.ActionType.GAME.Value()) {
                        ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                                ResourceActivityParameter.ResourceActivityParameterBuilder
                                        .create()
                                        .setGameId(Long.parseLong(idOrUrl))
                                        .setTongjiPage("gdetail_bbs_action_recommend")
                                        .setDownloadStatisticPage("page_bbs_action_recommend")
                                        .setActionGameCoverUrl(coverUrl)
                                        .setPreLoadActionGameCoverFinished(mPreLoadActionCoverFinished)
                                        .setOpenActionGameAnimation(true)
                                        .setCoverFirstHeight(firstHeight);
                        ActivityLauncher.openResourceDetail(activity, builder.build());
                    } else if (type == Constants.ActionType.NEWS.Value()) {
                        NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                                .setNewsId(Long.parseLong(idOrUrl))
                                .setDownloadStatisticPage("page_news_detail")
                                .setDownloadStatisticPagepath("社区页-活动")
                                .setActionNewsCoverUrl(coverUrl)
                                .setPreLoadActionNewsCoverFinished(mPreLoadActionCoverFinished)
                                .setOpenActionNewsAnimation(true)
                                .setCoverFirstHeight(firstHeight);
                        ActivityLauncher.openNewsDetail(activity, builder.build());
                    } else if (type == Constants.ActionType.TOPIC.Value()) {
                        boolean isVideoTopic = false;
                        // A topic is treated as a video topic exactly when info.voice is
                        // non-empty.
                        if (!StringUtils.isEmpty(info.voice)) {
                            isVideoTopic = true;
                        }
                        ActivityLauncher.openTopicDetailWithCover(activity,
                                Long.parseLong(idOrUrl),
                                coverUrl,
                                mPreLoadActionCoverFinished,
                                true,
                                firstHeight,
                                isVideoTopic);
                    } else if (type == Constants.ActionType.ACTION_DETAIL.Value() || type == Constants.ActionType.ADVERT.Value()) {
                        ActivityLauncher.openActionDetail(activity, info.detail.id,
                                coverUrl,
                                firstHeight,
                                mPreLoadActionCoverFinished,
                                true,
                                false);
                    }
                } catch (NumberFormatException e) {
                    // Reached when jump_mode is not a number for the game, news or topic types;
                    // nothing is opened, but the click count below is still requested.
                    Logger.error(TAG, "action recommend data parse error is " + e);
                }
                // Runs for every tap, including unmatched types and parse failures.
                ActionModule.getInstance().requestActionClickCount("recommend", info.recommend.id);
            }
        });
    }

    private void preloadCover(String url) {
        UtilsDownloadImage.preloadImage(url, new DataSubscriber() {

            @Override
            public void onNewResult(DataSource dataSource) {
                Logger.verbose(TAG, "onNewResultImpl...");
                // A result whose data source is not yet finished resets the flag, so it is true
                // only after a finished result.
                if (dataSource.isFinished()) {
                    mPreLoadActionCoverFinished = true;
                } else {
                    mPreLoadActionCoverFinished = false;
                }
            }

            @Override
            public void onFailure(DataSource dataSource) {
                // A failed preload leaves the flag false, which is also passed on to the detail
                // screen.
                mPreLoadActionCoverFinished = false;
            }
        });
    }
}
