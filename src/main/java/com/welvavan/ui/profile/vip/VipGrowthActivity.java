/*
 * Shows a user's avatar, name, total growth value and a growth history list, loaded once when the
 * screen is created. init binds the views, applies night colors, points the title's right button
 * at the rules page, shows the loading indicator and calls VipModuleApi.fetchGrowthInfo. The
 * result comes back through GrowthInfoCallback to onGrowthInfoLoaded, which hides the indicator
 * and, on success, stores growthInfo and binds it. growthList is the adapter's data and is
 * replaced wholesale on each bind.
 */
package com.welvavan.ui.profile.vip;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.profile.vip.VipGrowth;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.vip.VipModuleApi;
import com.welvavan.module.profile.vip.VipUserGrowthInfo;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.vip.VipGrowthAdapter;
import com.welvavan.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VipGrowthActivity extends HTBaseActivity {

    /**
     * Avatar size in dp, used for both resize dimensions after conversion to pixels.
     */
    private static final int avatarSize = 50;

    private PaintView avatarView;
    private TextView userNameView;
    private TextView growthView;

    private RecyclerView historyList;

    /**
     * Registered in onCreate before the request is sent and removed in onDestroy.
     */
    private VipGrowthActivity.GrowthInfoCallback growthCallback = new GrowthInfoCallback(this);

    private List<VipGrowth> growthList = new ArrayList<>();
    /**
     * The adapter is built over growthList, which bindGrowthInfo refills in place before notifying
     * it.
     */
    private VipGrowthAdapter adapter = new VipGrowthAdapter(growthList);

    /**
     * Null until the first successful load; bindGrowthInfo reads it and is only called after it
     * has been set.
     */
    private VipUserGrowthInfo growthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_growth);

        EventNotifyCenter.add(TopicEvents.class, growthCallback);

        init();
    }

    private void init() {
        bindViews();
        initViews();
        setClickListeners();

        // The indicator stays up until onGrowthInfoLoaded, which hides it whether the request
        // succeeded or failed.
        setLoadingVisible(true);
        // Fetched only here, not in onResume, so the data is not reloaded when the user returns to
        // this screen.
        requestGrowthInfo();
    }

    private void bindViews() {
        avatarView = (PaintView) findViewById(R.id.vgrow_pv_user_avatar);
        userNameView = (TextView) findViewById(R.id.vgrow_tv_user_name);
        growthView = (TextView) findViewById(R.id.vgrow_tv_growth);
        historyList = (RecyclerView) findViewById(R.id.vgrow_rv_history);
    }

    private void initViews() {
        setupTitle();
        setupRecyclerView();
        applyNightMode();
    }

    private void setupTitle() {
        setTitleOptions(getString(R.string.vgrow_title), false, false);
        // rightButton is inherited from the base activity; here it gets the rules label and is
        // made visible.
        rightButton.setText(getText(R.string.vgrow_rule));
        rightButton.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        historyList.setLayoutManager(manager);
        historyList.setAdapter(adapter);
        // A fixed size lets RecyclerView skip re-measuring itself when adapter content changes.
        historyList.setHasFixedSize(true);
    }

    private void applyNightMode() {
        // Only night mode changes colors here; in day mode the layout defaults stay.
        if (ThemeUtils.isNightMode()) {
            findViewById(R.id.vgrow_cl_root).setBackgroundColor(Color.parseColor("#3E3E3E"));
            findViewById(R.id.vgrow_cl_user_info).setBackgroundColor(Color.parseColor("#323232"));
            ((TextView) findViewById(R.id.vgrow_tv_record_hint)).setTextColor(Color.parseColor("#BDBDBD"));

            userNameView.setTextColor(Color.parseColor("#DBDBDB"));
            growthView.setTextColor(Color.parseColor("#11B657"));
        }
    }

    private void setClickListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBrowser(VipGrowthActivity.this,
                        ApiEndpoints.growthRulesUrl, "成长值规则");
            }
        });
    }

    private void requestGrowthInfo() {
        VipModuleApi.fetchGrowthInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(growthCallback);
    }

    /**
     * The loading indicator is hidden first so it goes away on both outcomes; a failure leaves any
     * previously bound data untouched and shows the message.
     */
    private void onGrowthInfoLoaded(boolean succeed, String msg, VipUserGrowthInfo growthInfo) {
        setLoadingVisible(false);

        if (succeed) {
            this.growthInfo = growthInfo;
            bindGrowthInfo();
        } else {
            ToastUtil.showShortToast(msg);
        }
    }

    private void bindGrowthInfo() {
        userNameView.setText(growthInfo.nickName);
        // Loads the avatar the same way as the member screen, without circle clipping; the error
        // image follows night mode.
        avatarView.setUri(Uri.parse(growthInfo.avatar))
                .setPlaceHolderResId(R.drawable.ic_avatar_place_holder)
                .setErrorResId(ThemeUtils.isNightMode() ? R.drawable.ic_avatar_err_holder_night : R.drawable.ic_avatar_err_holder)
                .setResizeOptions(DensityUtils.dipToPx(avatarSize), DensityUtils.dipToPx(avatarSize))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .loadImage();

        showTotalGrowth(growthInfo.total);

        // 数据源变更，刷新
        growthList.clear();
        growthList.addAll(growthInfo.getGrowthList());
        adapter.notifyDataSetChanged();
    }

    private void showTotalGrowth(int totalGrowth) {
        // Formats the string resource with the total, so the resource must hold one integer
        // placeholder.
        String desc = String.format(Locale.getDefault(), getString(R.string.vgrow_tv_growth), totalGrowth);
        // Picks the description color from the current theme, with one value for night and another
        // for day.
        int descColor = ThemeUtils.isNightMode() ? Color.parseColor("#969696") : Color.parseColor("#646464");

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(desc);
        // Colors characters 0 to 3 of the formatted text and leaves the rest in growthView's own
        // color; the text must be at least three characters long, or setSpan throws
        // IndexOutOfBoundsException.
        spannable.setSpan(new ForegroundColorSpan(descColor), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        growthView.setText(spannable);
    }

    /**
     * Receives message 4355 and forwards it through a WeakReference, so the registration does not
     * keep a destroyed activity alive.
     */
    private static class GrowthInfoCallback extends CallbackHandler {

        private WeakReference<VipGrowthActivity> activityRef;

        private GrowthInfoCallback(VipGrowthActivity activity) {
            this.activityRef = new WeakReference<VipGrowthActivity>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4355)
        public void onGrowthInfo(boolean succeed, String msg, VipUserGrowthInfo growthInfo) {
            // A result that arrives after the activity has been collected is dropped.
            if (activityRef.get() != null) {
                activityRef.get().onGrowthInfoLoaded(succeed, msg, growthInfo);
            }
        }
    }
}
