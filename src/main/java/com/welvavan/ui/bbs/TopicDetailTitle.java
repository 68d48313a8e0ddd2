/*
 * Draws the header of a topic detail page: the title, date, category chip, praise, hit and comment
 * counts, and badges for video, images, hot, digest and new posts. bindData fills the views from a
 * TopicItem and sets the category tap action. When catIsHide is true, that action asks the server
 * for the category's access rules, then opens the login screen, a limit notice or the category
 * screen. updateFavor refreshes only the praise count. The video flag picks the top bar color both
 * when it is set and when the theme changes.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.textview.EmojiTextView;

public class TopicDetailTitle extends LinearLayout implements ThemeAware {
    /**
     * Starts false and changes only through setVideoTopic; onThemeChanged reads it to choose the
     * bar color.
     */
    private boolean isVideoTopic;
    /**
     * Assigned only in bindData, which updateFavor relies on.
     */
    private TextView favorNumText;
    private View topBar;

    public TopicDetailTitle(Context context) {
        super(context);
        isVideoTopic = false;
        // Inflates the header into this view; topBar is looked up once here, while the other views
        // are found again in each bindData call.
        LayoutInflater.from(context).inflate(R.layout.include_topic_top, this);
        topBar = findViewById(R.id.topic_top);
    }

    public void bindData(final TopicItem data, final boolean catIsHide) {
        // A null item leaves every view untouched.
        if (data != null) {
            
            EmojiTextView title = (EmojiTextView) findViewById(R.id.title);
            title.setText(data.getTitle());

            TextView tvDate = (TextView) findViewById(R.id.tv_date);
            tvDate.setText(DateUtils.formatDate(data.getCreateTime()));

            TextView tv_class = (TextView) findViewById(R.id.tv_class);
            // With no category, the chip keeps its layout visibility and gets no click listener.
            if (data.getCategory() != null) {
                tv_class.setVisibility(View.VISIBLE);
                tv_class.setText(data.getCategory().getTitle());
                tv_class.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A true catIsHide opens the category after the server check; false only
                        // shows a toast saying the board is closed.
                        if (catIsHide) {
                            openCategory(data.getCategory());
                        } else {
                            ToastUtil.showShortToast("该板块已关闭");
                        }
                    }
                });
            }

            favorNumText = (TextView) findViewById(R.id.favor_num);
            favorNumText.setText(String.valueOf(data.getPraise()));

            TextView hit_num1 = (TextView) findViewById(R.id.hit_num1);
            hit_num1.setText(String.valueOf(data.getHit()));

            TextView comment_num1 = (TextView) findViewById(R.id.comment_num1);
            comment_num1.setText(String.valueOf(data.getCommentCount()));

            // A non-empty voice value takes priority: the video badge shows and the image badge is
            // hidden even when images exist.
            if (!StringUtils.isEmpty(data.getVoice())) {
                findViewById(R.id.iv_video).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_tu).setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_video).setVisibility(View.GONE);
                if (!StringUtils.isEmptyList(data.getImages())) {
                    findViewById(R.id.iv_tu).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_tu).setVisibility(View.GONE);
                }
            }
            // Needs strictly more than 200 comments, so a count of exactly 200 shows no hot badge.
            if (data.getCommentCount() > 200) {
                findViewById(R.id.iv_hot).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_hot).setVisibility(View.GONE);
            }
            if (data.isGood()) {
                findViewById(R.id.iv_digest).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_digest).setVisibility(View.GONE);
            }
            // The window is 1000 * 60 * 60 * 12 = 43,200,000 ms, which is twelve hours. A topic
            // created 11 hours ago shows the new badge; one created 13 hours ago does not.
            if (System.currentTimeMillis() - data.getCreateTime() < (1000 * 60 * 60 * 12)) {
                findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_new).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Must follow a bindData call with non-null data, because favorNumText is null until then.
     */
    public void updateFavor(final TopicItem data){
        favorNumText.setText(String.valueOf(data.getPraise()));
    }

    public boolean isVideoTopic() {
        return isVideoTopic;
    }

    /**
     * Applies the color at once; onThemeChanged repeats the same choice after a theme switch so
     * the bar keeps the matching color.
     */
    public void setVideoTopic(boolean videoTopic) {
        isVideoTopic = videoTopic;
        if (isVideoTopic) {
            topBar.setBackgroundColor(ThemeUtils.getColor(getContext(),
                    R.attr.backgroundDefault));
        } else {
            topBar.setBackgroundColor(ThemeUtils.getColor(getContext(),
                    R.attr.backgroundTopicDetail));
        }
    }

    /**
     * Sends the category id with the common params and handles the reply on the UI thread
     * executor, so the toasts and activity launches below run on the main thread.
     */
    private void openCategory(final TopicCategory data) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .addParam("cat_id", Long.toString(data.categoryID))
                .setUrl(ApiEndpoints.categoryLimitConfigUrl)
                .build();
        JsonRequestSource<AuthenticationPlateLimitInfo> dataSource = RequestFactory.newJsonRequest(httpRequest, AuthenticationPlateLimitInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AuthenticationPlateLimitInfo>() {
            @Override
            protected void onNewResult(DataSource<AuthenticationPlateLimitInfo> dataSource) {
                AuthenticationPlateLimitInfo info = dataSource.getResult();
                // A successful reply is checked in order: first whether login is needed, then
                // whether a limit page applies; the category opens only when neither does.
                if(info != null && info.isSucc()) {
                    if(info.isNeedJumpLogin()) {
                        ActivityLauncher.startLogin(getContext());
                    } else if(info.isNeedOpenLimitPage()) {
                        ActivityLauncher.openAuthenticationLimitTip(getContext(), info);
                    } else {
                        jumpToCategory(data);
                    }
                } else {
                    // An unsuccessful or missing reply shows the server message when there is one,
                    // otherwise a fixed network-error text; a transport failure always uses that
                    // fixed text.
                    String msg = "网络错误，跳转失败";
                    if(info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ToastUtil.showShortToast(msg);
                }
            }

            @Override
            protected void onFailure(DataSource<AuthenticationPlateLimitInfo> dataSource) {
                ToastUtil.showShortToast("网络错误，跳转失败");
            }
        }, DataExecutors.uiThreadExecutor());
    }

    private void jumpToCategory(TopicCategory data) {
        // More than one tag on API 16 or later opens the software category screen; otherwise,
        // including the cases of zero or one tag, the topic list drawer opens. The click is logged
        // in both cases.
        if (StringUtils.sizeOf(data.tags) > 1 && AndroidVersion.isAtLeastApi16()) {
            ActivityLauncher.openSoftwareCategory(getContext(),
                    data.categoryID);
        } else {
            ActivityLauncher.openTopicListDrawer(getContext(),
                    data.categoryID);
        }
        StatisticsManager.getInstance().logEvent(
                "click_topic_detail_bbs_class");
    }

    /**
     * Registers the text colors, backgrounds and image brightness that the theme engine applies to
     * the header views.
     */
    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        TextView hitNum = (TextView) findViewById(R.id.hit_num);
        TextView commentNum = (TextView) findViewById(R.id.comment_num);
        TextView classBtn = (TextView) findViewById(R.id.tv_class);
        builder.textColor((TextView) findViewById(R.id.title), R.attr.textColorPrimaryNew)
                .textColor(hitNum, android.R.attr.textColorSecondary)
                .textColor(commentNum, android.R.attr.textColorSecondary)
                .backgroundColor(topBar, R.attr.splitColorDim)
                .backgroundColor(topBar, R.attr.backgroundDefault)
                .textColor(classBtn, R.attr.textColorTopicClass)
                .backgroundColor(findViewById(R.id.split_topic_top), R.attr.backgroundTopicDetailDivider)
                .brightness((ImageView) findViewById(R.id.iv_tu), R.attr.valBrightness)
                .brightness((ImageView) findViewById(R.id.iv_digest), R.attr.valBrightness)
                .brightness((ImageView) findViewById(R.id.iv_new), R.attr.valBrightness)
                .brightness((ImageView) findViewById(R.id.iv_hot), R.attr.valBrightness);

        return builder;
    }

    @Override
    public void onThemeChanged() {
        // Re-applies the bar color after a theme change, using the same rule as setVideoTopic.
        if (isVideoTopic) {
            topBar.setBackgroundColor(ThemeUtils.getColor(getContext(),
                    R.attr.backgroundDefault));
        } else {
            topBar.setBackgroundColor(ThemeUtils.getColor(getContext(),
                    R.attr.backgroundTopicDetail));
        }
    }
}
