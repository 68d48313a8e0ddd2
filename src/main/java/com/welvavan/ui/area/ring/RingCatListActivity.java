/*
 * Hosts three ring list pages, built by RingRecommendFragment, RingHottestFragment and
 * RingNewestFragment, in a ViewPager with a sliding tab strip, and acts on ring download results.
 * Each page fragment gets this activity's requestTag, and the download handler only reacts to
 * results carrying that same tag. The handler is registered in onCreate and removed in onDestroy,
 * which also stops the shared ring player. The page shown first comes from the "typeId" intent
 * extra.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.ThemeDelegate;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.io.File;

public class RingCatListActivity extends HTBaseActivity
{
    public static final String TAG = "RingCatListActivity";

    private Activity activity;

    private ViewPager mPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * The creation time in milliseconds, as a string, tags this screen's download requests; two
     * instances created in the same millisecond would share a tag.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * On success the ring's flag picks one action: 0 only shows a toast, 1 sets the call ringtone,
     * 16 the SMS ringtone, 256 the alarm ringtone, and 4096 opens the contacts screen with the
     * file path. Any other flag does nothing. On failure it logs and shows an error toast.
     */
    private CallbackHandler downloadHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 4359)
        public void onRecvDownloadResult(boolean succ, String tag, RingInfo ringInfo, File pathFile)
        {
            // Results tagged by other screens are ignored, so only downloads started from these
            // pages trigger a ringtone change.
            if (requestTag.equals(tag)) {
                if (succ) {
                    String path = pathFile.getAbsolutePath();
                    if (ringInfo.flag == 0) {
                        ToastUtil.showShortToastIn(activity, "铃声下载完成！");
                    } else if (ringInfo.flag == 1) {
                        RingtoneSettings.getInstance().setCallRingtone(activity, path);
                    } else if (ringInfo.flag == 16) {
                        RingtoneSettings.getInstance().setSmsRingtone(activity, path);
                    } else if (ringInfo.flag == 256) {
                        RingtoneSettings.getInstance().setAlarmRingtone(activity, path);
                    } else if (ringInfo.flag == 4096) {
                        ActivityLauncher.openRingContacts(activity, path, ringInfo);
                    }
                } else {
                    Logger.e(TAG, "download ring error!");
                    ToastUtil.showShortToastIn(activity, "下载失败,请重试！");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_center);
        // Registered before the pages are built, so the handler is in place before any page can
        // start a download.
        EventNotifyCenter.add(TopicEvents.class, downloadHandler);
        activity = this;

        // A missing extra gives 0, the first page.
        int typeId = getIntent().getIntExtra("typeId", 0);

        setTitleText("精彩铃声");
        // Hides base-class views that this screen does not use.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        // With three pages and a limit of 2, every page stays alive whichever page is selected, so
        // switching tabs does not rebuild fragments.
        mPager.setOffscreenPageLimit(2);
        PagerSelectedAdapter adapter = new PagerSelectedAdapter(getSupportFragmentManager())
        {
            @Override
            public PagerFragment getItem(int position)
            {
                // Positions outside 0 to 2 would return null, but getCount keeps the pager to
                // exactly these three.
                BaseThemeFragment result = null;
                switch (position) {
                    case 0:
                        result = RingRecommendFragment.newInstance(requestTag);
                        break;
                    case 1:
                        result = RingHottestFragment.newInstance(requestTag);
                        break;
                    case 2:
                        result = RingNewestFragment.newInstance(requestTag);
                        break;
                }
                return result;
            }

            @Override
            public int getCount()
            {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                CharSequence result;
                switch (position) {
                    case 0:
                        result = "推荐";
                        break;
                    case 1:
                        result = "最热";
                        break;
                    case 2:
                        result = "最新";
                        break;
                    default:
                        result = super.getPageTitle(position);
                }
                return result;
            }
        };
        mPager.setAdapter(adapter);
        // Called after setAdapter because the pager needs its page count; ViewPager clamps an
        // out-of-range typeId, so 5 would show the last page.
        mPager.setCurrentItem(typeId);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        // 15dp converted to pixels for the current screen density.
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(true);
        tabStrip.setSelectedTextBold(true);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setUnderlineColor(ThemeUtils.getColor(this, R.attr.splitColorDimNew));

        // At density 2.0 this gives 6px for the indicator and 3px for the underline; integer
        // division rounds odd values down.
        int px = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(px);
        tabStrip.setUnderlineHeight(px / 2);
        tabStrip.setDividerWidth(1);
        // Binds the strip to the pager so tab labels come from getPageTitle and the indicator
        // follows page changes.
        tabStrip.setViewPager(mPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the handler stops download results reaching a destroyed activity; stopping the
        // player ends any preview still playing.
        EventNotifyCenter.remove(downloadHandler);
        RingMediaPlayer.getInstance().stop();
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder)
    {
        super.configureTheme(builder);
        // Guards against tabStrip not having been assigned yet.
        if (tabStrip != null) {
            builder.add(tabStrip);
        }
        builder.backgroundColor(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int themeId)
    {
        super.onThemeApplied(themeId);
        if (tabStrip != null) {
            // Lets the strip redraw with the colours of the newly applied theme.
            tabStrip.refreshTheme();
        }
    }

}
