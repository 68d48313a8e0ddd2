/*
 * Hosts three pager tabs of ring fragments (recommended, library and local) and handles the
 * download results they trigger. onCreate stores the ringType extra in AppController, where the
 * list adapters read it when a ringtone is set. It also creates every fragment with the same
 * ringTag and uniqueTag, and registers downloadCallback with EventNotifyCenter. The callback acts
 * only on results tagged with this activity's uniqueTag and sets the downloaded file as the chosen
 * ringtone. onDestroy unregisters the callback and stops the shared player.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.ThemeDelegate;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.skin.theme.ThemeUtils;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.controller.AppController;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.io.File;

public class RingSelectionActivity extends HTBaseActivity
{
  public static final String TAG = "RingSelectionActivity";

  private Activity context;

  private ViewPager mPager;
  /**
   * Current time in milliseconds, fixed for the life of this activity; it tells this screen's
   * downloads apart from those of other instances.
   */
  private final String uniqueTag = String.valueOf(System.currentTimeMillis());
  private PagerSlidingTabStrip tabStrip;

  private String ringTag;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ring_center);

    // Registered before the pager exists, so results of downloads started by any of the fragments
    // can be received.
    EventNotifyCenter.add(TopicEvents.class, downloadCallback);

    context = this;

    String ringType = getIntent().getStringExtra("ringType");
    // Stored globally rather than passed on, because adapters and the download callback read
    // "ringType" back from AppController.
    AppController.getInstance().putString("ringType", ringType);
    ringTag = getIntent().getStringExtra("ringTag");
    setTitleText(ringType);

    mPager = (ViewPager) findViewById(R.id.view_pager);
    // Keeps one page on each side of the current one alive, so switching to a neighbouring tab
    // does not rebuild its fragment.
    mPager.setOffscreenPageLimit(1);
    mPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {

      @Override
      public PagerFragment getItem(int position)
      {
        // getCount returns 3, so positions are only 0, 1 or 2, and the null fallback is not
        // reached.
        switch (position) {
          case 0:
            return RingSettingRcmFragment.newInstance(ringTag, uniqueTag);
          case 1:
            return RingDownFragment.newInstance(ringTag, uniqueTag);
          case 2:
            return RingLocalFragment.newInstance(ringTag, uniqueTag);
        }

        return null;
      }

      @Override
      public int getCount()
      {
        return 3;
      }

      @Override
      public CharSequence getPageTitle(int position)
      {
        switch (position) {
          case 0:
            return "推荐";
          case 1:
            return "铃声库";
          case 2:
            return "本地";
        }

        return super.getPageTitle(position);
      }
    });

    mPager = (ViewPager) findViewById(R.id.view_pager);
    tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
    tabStrip.setTextColor(ThemeUtils.getColor(
        context, R.attr.textColorSecondaryNew));
    tabStrip.setIndicatorColorResource(R.color.color_text_green);
    tabStrip.setUnderlineColor(ThemeUtils.getColor(this, R.attr.splitColorDimNew));
    tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
    tabStrip.setShouldExpand(true);
    tabStrip.setAllCaps(true);
    tabStrip.setSelectedTextBold(true);
    tabStrip.setBackgroundResource(R.color.transparent);
    tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
    // The underline is half the indicator height by integer division, so a 3 dp indicator of 9 px
    // gives a 4 px underline.
    int indicatorHeight = DensityUtils.dipToPx(context, 3);
    tabStrip.setIndicatorHeight(indicatorHeight);
    tabStrip.setUnderlineHeight(indicatorHeight / 2);
    tabStrip.setDividerWidth(1);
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
    // Unregisters the handler added in onCreate and stops any preview that is still playing.
    EventNotifyCenter.remove(downloadCallback);
    RingMediaPlayer.getInstance().stop();
  }

  /**
   * Receives download results through EventNotifyCenter for the message id in the annotation; the
   * arguments are the success flag, the download's tag, the ring and its local file.
   */
  private CallbackHandler downloadCallback = new CallbackHandler() {
    @EventNotifyCenter.MessageHandler(message = 4359)
    public void onRecvDownloadResult(boolean success, String tag, RingInfo info, File pathFile)
    {
      // Results from other screens carry a different tag and are ignored.
      if (uniqueTag.equals(tag)) {
        if (success) {
          // flag 0 marks a download started from the select button, which alone gets the
          // completion toast; the ringtone is set either way.
          if (info.flag == 0) {
            ToastUtil.showShortToastIn(context, "铃声下载完成！");
          }
          // 设置铃声
          String ringType = AppController.getInstance().getString("ringType");
          if (ringType.equals("来电铃声"))
            RingtoneSettings.getInstance().setCallRingtone(context, pathFile.getAbsolutePath());
          else if (ringType.equals("短信铃声"))
            RingtoneSettings.getInstance().setSmsRingtone(context, pathFile.getAbsolutePath());
          else if (ringType.equals("闹钟铃声"))
            RingtoneSettings.getInstance().setAlarmRingtone(context, pathFile.getAbsolutePath());
        } else {
          // On failure the error is logged and the user is asked to retry; no ringtone is changed.
          Logger.e(TAG, "download ring error!");
          ToastUtil.showShortToastIn(context, "下载失败,请重试！");
        }
      }
    }
  };

  @Override
  protected void configureTheme(ThemeDelegate.ThemeBuilder builder)
  {
    super.configureTheme(builder);
    // The tab strip joins theming only when it is non-null, and the same check guards its refresh
    // in onThemeApplied.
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
      tabStrip.refreshTheme();
    }
  }
}
