/*
 * Shows a recommendation cover image whose width tracks the screen and whose height follows the
 * item's image ratio. Tapping the cover opens a target chosen by the item's linkType, reports the
 * click and dismisses. The close button only dismisses. All views are built and sized in the
 * constructor, before the dialog is shown.
 */
package com.welvavan.ui.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.action.ActionDetailParameter;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.BookRecommendInfo;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.utils.ThemeDressUp;

/**
 * App预约推荐弹窗
 */
public class BookRecommendDialog extends Dialog {

    private BookRecommendInfo.BookRecommendItem bookItem;

    /**
     * Kept for sizing the cover and for every launch in handleLinkClick.
     */
    private Context mContext;

    private RelativeLayout coverContainer;
    private PaintView coverView;
    private ImageView closeButton;

    public BookRecommendDialog(@NonNull Context context, @NonNull BookRecommendInfo.BookRecommendItem book) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        // Checked before init, so a null item fails here rather than during layout.
        Preconditions.checkNotNull(book);
        bookItem = book;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_recommend_app_book);

        coverContainer = (RelativeLayout) findViewById(R.id.rly_cover_container);
        coverView = (PaintView) findViewById(R.id.pv_book_cover);
        // Sizes are applied before the image load starts, so the cover loads into its final
        // dimensions.
        applyCoverSize();
        coverView.setUri(UriUtils.parseUrl(bookItem.image))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .loadImage();
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is opened before the dialog is dismissed.
                handleLinkClick();
                dismiss();
            }
        });
        closeButton = (ImageView) findViewById(R.id.iv_book_close);
        if (ThemeUtils.isNightTheme()) {
            // In night theme, the close icon's drawable gets the brightness filter.
            ThemeDressUp.applyBrightnessFilter(closeButton.getContext(), closeButton.getDrawable());
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void applyCoverSize() {
        int coverW = (int) (DensityUtils.getScreenWidth(mContext) * 0.7F); // 随宽度不固定 图片宽高比不变
        // Example: on a 1080px-wide screen, coverW is 756. With imageRatio 1.2, coverH is (int)
        // 907.2, which is 907.
        int coverH = (int) (coverW * bookItem.imageRatio);
        // The container adds 68dp to each dimension. Where 68dp is 204px, the 756 by 907 cover
        // gets a 960 by 1111 container.
        int parentW = coverW + DensityUtils.dpToPx(mContext, 68);
        int parentH = coverH + DensityUtils.dpToPx(mContext, 68);

        // The existing layout params are mutated in place. This takes effect because it happens
        // before the first layout pass.
        ViewGroup.LayoutParams parentLp = coverContainer.getLayoutParams();
        parentLp.width = parentW;
        parentLp.height = parentH;

        ViewGroup.LayoutParams coverLp = coverView.getLayoutParams();
        coverLp.width = coverW;
        coverLp.height = coverH;
    }

    private void handleLinkClick() {
        // Cases 1 to 5 parse linkValue as a long id. Case 1 opens game detail with book channel 1,
        // cases 2 and 3 open topic detail with the flag false or true, case 4 opens action detail,
        // and case 5 opens news detail. A non-numeric or null linkValue throws
        // NumberFormatException, which is swallowed, so nothing opens.
        switch (bookItem.linkType) {
            case 1:
                try {
                    long gameId = Long.valueOf(bookItem.linkValue);
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder // 游戏详情
                            .create().setGameId(gameId).setTongjiPage(StatisticsKeys.homeVariant).setDownloadStatisticPage("page_recommend_dialog").setBookChannel(1);
                    ActivityLauncher.openResourceDetail(mContext, builder.build());
                } catch (NumberFormatException e) {
                    // ignore
                }
                break;
            case 2:
                try {
                    long guideId = Long.valueOf(bookItem.linkValue);
                    ActivityLauncher.openTopicDetail(mContext, guideId, false);
                } catch (NumberFormatException e) {
                    // ignore
                }
                break;
            case 3:
                try {
                    long surveyId = Long.valueOf(bookItem.linkValue);
                    ActivityLauncher.openTopicDetail(mContext, surveyId, true);
                } catch (NumberFormatException e) {
                    // ignore
                }
                break;
            case 4: // 活动详情
                try {
                    long actionId = Long.valueOf(bookItem.linkValue);
                    ActionDetailParameter.ActionDetailParameterBuilder builder = ActionDetailParameter.ActionDetailParameterBuilder
                            .create().setActionId(actionId).setAppBookChannel(1);
                    ActivityLauncher.openActionDetailWithParam(mContext, builder.build());
                } catch (NumberFormatException e) {
                    // ignore
                }
                break;
            case 5:
                try {
                    long newsId = Long.valueOf(bookItem.linkValue);
                    NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create().setNewsId(newsId).setDownloadStatisticPage("page_news_detail").setDownloadStatisticPagepath("首页弹窗推荐");
                    ActivityLauncher.openNewsDetail(mContext, builder.build());
                } catch (NumberFormatException e) {
                    // ignore
                }
                break;
            case 6:
                // Cases 6 and 7 pass linkValue through as a URL without any parsing.
                ActivityLauncher.openBrowser(mContext, bookItem.linkValue, null);
                break;
            case 7:
                ActivityLauncher.openUrl(mContext, bookItem.linkValue);
                break;
            default:
                break;
        }

        // The click is reported for every linkType, including unknown ones and failed id parses.
        ResourceRequester.getInstance().reportDialogClick(bookItem.id);
    }
}
