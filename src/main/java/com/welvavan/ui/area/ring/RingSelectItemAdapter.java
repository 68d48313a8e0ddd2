/*
 * Shows a list of ringtones that the user can preview and set as the call, SMS or alarm ringtone,
 * picking among the three by the "ringType" string stored in AppController. Each row binds a
 * ring's title, intro, play icon and download progress, all read from the shared ResourcePool
 * state for that ring. Tapping a row toggles playback through RingMediaPlayer and clears the
 * playing state of every other row. Tapping the select button applies a content URI or an already
 * downloaded file at once, or else starts a download tagged with uniqueTag. The owner calls the
 * onDownload* methods to redraw progress while the download runs.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.controller.AppController;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.res.R;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.ring.RingListener;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingSelectItemAdapter extends BaseAdapter implements GameItemListener
{
  private static final String TAG = "RingListItemAdapter";

  private Activity context = null;
  private LayoutInflater mInflater = null;

  // 铃声列表
  private List<RingInfo> ringList = new ArrayList<RingInfo>();

  // 播放的铃声id
  private int playingId;

  // 标签
  private String uniqueTag;

  // 标签
  private String ringTag;

  // 铃声准备对话框
  private ReadyDownloadDialogListener readyDownloadDialog;

  // 已经播放的频次
  private int playCountInSession = 0;

  /**
   * uniqueTag goes with every download this adapter starts, so the listener that receives the
   * finished download can tell which screen started it.
   */
  public RingSelectItemAdapter(Activity context, String ringTag, @NonNull String uniqueTag)
  {
    this.context = context;
    mInflater = LayoutInflater.from(context);
    this.ringTag = ringTag;
    this.uniqueTag = uniqueTag;
  }

  @Override
  public int getCount()
  {
    return ringList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return ringList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Object data = getItem(position);

    ViewHolder holder;
    // Rows are recycled: a new row is inflated and its views cached in a ViewHolder only when
    // convertView is null, and otherwise the cached holder is reused.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mInflater.inflate(R.layout.item_ring_select, null);
      holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
      holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
      holder.titleText = (TextView) convertView.findViewById(R.id.tv_ring_title);
      holder.introText = (TextView) convertView.findViewById(R.id.tv_ring_intro);
      holder.selectButton = (Button) convertView.findViewById(R.id.btn_select);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // The index shown is 1-based, so position 0 shows "1".
    holder.indexText.setText(String.valueOf(position + 1));
    bindItem(convertView, holder, (RingInfo) data);
    return convertView;
  }

  /**
   * Binding runs again on every notifyDataSetChanged, so the listeners are recreated each time and
   * close over the current RingInfo of the row.
   */
  private void bindItem(View view, ViewHolder holder, final RingInfo info)
  {
    holder.titleText.setText(info.name);
    holder.introText.setText(info.intro);

    updateProgress(view, holder, info);

    holder.selectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        String ringType = AppController.getInstance().getString("ringType");

        // 判断url是否为本地地址
        Uri uri = Uri.parse(info.downUrl);
        // A content scheme means the ring is already on the device, so its URI is handed to
        // RingtoneSettings as is, without any download.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
          if (ringType.equals("来电铃声"))
            RingtoneSettings.getInstance().setCallRingtoneUri(context, Uri.parse(info.downUrl));
          else if (ringType.equals("短信铃声"))
            RingtoneSettings.getInstance().setSmsRingtoneUri(context, Uri.parse(info.downUrl));
          else if (ringType.equals("闹钟铃声"))
            RingtoneSettings.getInstance().setAlarmRingtoneUri(context, Uri.parse(info.downUrl));
        } else {
          // 已经下载了，直接设置
          if (isRingDownloaded(info)) {
            if (ringType.equals("来电铃声"))
              RingtoneSettings.getInstance().setCallRingtone(context, getRingFilePath(info));
            else if (ringType.equals("短信铃声"))
              RingtoneSettings.getInstance().setSmsRingtone(context, getRingFilePath(info));
            else if (ringType.equals("闹钟铃声"))
              RingtoneSettings.getInstance().setAlarmRingtone(context, getRingFilePath(info));
          } else { // 未下载，先下载铃声
            // Setting flag to 0 marks a download the user started from the select button; the
            // activity's download handler shows its "download finished" toast only when flag is 0.
            info.flag = 0;
            downloadRing(info);
          }
        }
        // Statistics are recorded for the chosen ring type whether the ringtone was set at once or
        // only a download was started.
        if (ringType.equals("来电铃声")) {
          RingStatistics.getInstance().trackRingCallSet(info, ringTag);
        } else if (ringType.equals("短信铃声")) {
          RingStatistics.getInstance().trackRingSmsSet(info, ringTag);
        } else if (ringType.equals("闹钟铃声")) {
          RingStatistics.getInstance().trackRingBellSet(info, ringTag);
        }
      }
    });

    // The row tap toggles preview playback: a playing ring is paused, and otherwise its downUrl is
    // played.
    view.findViewById(R.id.ly_ring).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // 播放或者暂停铃声
        if (info.playing) {
          RingMediaPlayer.getInstance().pause();
        } else {
          // 播放铃声
          RingMediaPlayer.getInstance().play(Uri.parse(info.downUrl));
          RingStatistics.getInstance().trackRingDownload(info, ringTag);
          // playCountInSession is shared by all rows, so info.playCount rises once until bindItem
          // resets the counter; for example, with playingId 7, binding any row whose id is not 7
          // sets it back to 0.
          if (playCountInSession == 0) {
            info.playCount++;
            playCountInSession++;
          }
        }

        // 更新播放状态
        info.playing = !info.playing;

        // 更新点击状态
        info.everClick = true;

        // 其他铃声状态重置
        for (RingInfo ringInfo : ringList) {
          // Every other row loses its playing and everClick flags, so at most one row shows the
          // pause icon after the refresh below.
          if (!ringInfo.equals(info)) {
            ringInfo.setPlaying(false);
            ringInfo.setEverClick(false);
          }
        }
        notifyDataSetChanged();
      }
    });

    // playingId comes only from setPlayingId; until it is set it is 0, so binding any row with a
    // non-zero id resets the counter.
    if (playingId != info.id) {
      playCountInSession = 0;
    }

    // The pause icon comes from the current theme, while the play icon is a fixed drawable.
    if (info.playing) {
      holder.playIcon.setImageDrawable(ThemeUtils.getDrawable(context,
          R.attr.drawableRingPause));
    } else {
      holder.playIcon.setImageResource(R.drawable.ic_ring_play);
    }
  }

  /**
   * The recommend-set statistic is recorded even when the download below does not run.
   */
  private void downloadRing(RingInfo info)
  {
    RingStatistics.getInstance().trackRingRecommendSet(info, ringTag);

    // The download is requested only when SettingsFlags.isAlwaysSupported() returns true;
    // otherwise nothing is downloaded.
    if (SettingsFlags.isAlwaysSupported()) {
      RingResource request =
          new RingResource.Builder().setRingInfo(info).build();

      // The result is delivered elsewhere under uniqueTag; this listener only handles the
      // no-network case by showing a notice.
      ResourcePool.getInstance().downloadRing(uniqueTag, request, new RingListener() {
        @Override
        public void notifyNetworkError(RingInfo info)
        {
          ActivityLauncher.showNotice(context, "当前没有网络，请稍后重试!");
        }
      });
    }
  }

  // 铃声是否已经下载
  private boolean isRingDownloaded(RingInfo info)
  {
    // A ring counts as downloaded only if all three hold: a cache record exists for its downUrl,
    // its pool state is SUCCESS, and the file exists on disk.
    RingDbInfo dbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
    if (dbInfo != null) {
      ResourceState state = ResourcePool.getInstance().getRingState(info);
      File file = state.getFile();
      if (state.getState() == ResourceState.State.SUCCESS && file != null && file.exists())
        return true;
    }
    return false;
  }

  // 获取已下载的响铃路径
  private String getRingFilePath(RingInfo info)
  {
    // Unlike isRingDownloaded, this does not check for SUCCESS state; it returns null when there
    // is no cache record or no existing file.
    RingDbInfo ringDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
    if (ringDbInfo != null) {
      ResourceState state = ResourcePool.getInstance().getRingState(info);
      File file = state.getFile();
      if (file != null && file.exists()) {
        return file.getAbsolutePath();
      }
    }
    return null;
  }

  /**
   * Caches the row's views so findViewById runs once for each inflated row.
   */
  private static class ViewHolder
  {
    public TextView indexText;
    public ImageView playIcon;
    public TextView titleText;
    public TextView introText;
    public Button selectButton;
  }

  /**
   * Lets the owner show or hide a dialog before a download starts; setDialogVisible forwards to it
   * only when one has been set.
   */
  public interface ReadyDownloadDialogListener
  {
    public void onVisibilityChanged(boolean show);
  }

  private void setDialogVisible(boolean show)
  {
    if (readyDownloadDialog != null) {
      readyDownloadDialog.onVisibilityChanged(show);
    }
  }

  public void setReadyDownloadDialog(ReadyDownloadDialogListener readyDownloadDialog)
  {
    this.readyDownloadDialog = readyDownloadDialog;
  }

  /**
   * With clearCurrentData false the new rings are appended after the current ones, which suits
   * paged loading.
   */
  public void setRings(List<RingInfo> ringInfos, boolean clearCurrentData)
  {

    if (clearCurrentData) {
      ringList.clear();
    }

    List<RingInfo> tempList = ringInfos;
    // Only a non-empty list goes through the filter; an empty one is added as is, which adds
    // nothing.
    if (!StringUtils.isEmpty(ringInfos)) {
      tempList = filterValidRings(ringInfos);
    }
    ringList.addAll(tempList);
    notifyDataSetChanged();
  }

  /**
   * Drops null entries and clears playing and everClick on each kept ring, so reused RingInfo
   * objects never show a stale pause icon.
   */
  private List<RingInfo> filterValidRings(List<RingInfo> ringInfos)
  {
    List<RingInfo> rings = new ArrayList<RingInfo>();
    for (RingInfo ring : ringInfos) {
      if (ring != null) {
        ring.setPlaying(false);
        ring.setEverClick(false);
        rings.add(ring);
      }
    }
    return rings;
  }

  /**
   * Sets the id that bindItem compares each row against to decide whether to reset
   * playCountInSession.
   */
  public void setPlayingId(int playingId)
  {
    this.playingId = playingId;
  }

  /**
   * Time of the last progress-driven refresh on the elapsedRealtime clock; 0 means no progress
   * event has refreshed yet.
   */
  private long lastRefreshTime = 0;

  public void onDownloadStart(String url)
  {
    notifyDataSetChanged();
  }

  public void onDownloadProgress(String url, DownloadProgressInfo progressInfo)
  {
    // Progress refreshes are throttled: the first event refreshes at once and records time T, and
    // later events refresh only after more than 5000 ms. For example, events at T+3000 and T+5000
    // are skipped and T+5001 refreshes. Nothing here sets the time back to 0.
    if (lastRefreshTime == 0) {
      notifyDataSetChanged();
      lastRefreshTime = SystemClock.elapsedRealtime();
    } else {
      long curr = SystemClock.elapsedRealtime();
      if (curr - lastRefreshTime > 5000) {
        lastRefreshTime = curr;
        notifyDataSetChanged();
      }
    }
  }

  public void onDownloadStop(String url)
  {
    notifyDataSetChanged();
  }

  public void onDownloadSuccess(String url)
  {
    notifyDataSetChanged();
  }

  public void onReload()
  {
    notifyDataSetChanged();
  }

  /**
   * Picks the row's layout from the ring's pool state: error or any unlisted state shows the intro
   * text, while waiting, preparing, started or reading states show the progress block in its
   * place.
   */
  public void updateProgress(View view, ViewHolder holder, RingInfo info)
  {
    RelativeLayout rlyDownloadRing =
        (RelativeLayout) view.findViewById(R.id.rly_download_ring);
    TextView progressSize =
        (TextView) view.findViewById(R.id.DownlistItemProgSize);
    TextView progressbarPercent =
        (TextView) view.findViewById(R.id.DownlistItemPercent);
    StateProgressBar progressBar =
        (StateProgressBar) view.findViewById(R.id.DownlistItemProgress);

    ResourceState state = ResourcePool.getInstance().getRingState(info);
    if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
      holder.introText.setVisibility(View.VISIBLE);
      rlyDownloadRing.setVisibility(View.GONE);
    } else if (state.getState() == ResourceState.State.WAITING
        || state.getState() == ResourceState.State.PREPARE
        || state.getState() == ResourceState.State.DOWNLOAD_START) {
      holder.introText.setVisibility(View.GONE);
      rlyDownloadRing.setVisibility(View.VISIBLE);
      // A total of 0 means the size is not known yet, so the bar is set to 0 out of 100 with an
      // empty size label.
      if (state.getDownloadTotal() == 0) {
        progressSize.setText("");
        progressbarPercent.setText("0%");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setStopped(false);
      } else {
        String text = FormatUtils.formatSize((int) state.getDownloadProgress(),
            (int) state.getDownloadTotal());
        progressSize.setText(text);

        progressbarPercent.setText("0%");
        progressBar.setMax((int) state.getDownloadTotal());
        progressBar.setProgress(0);
        progressBar.setStopped(false);
      }
    } else if (state.getState() == ResourceState.State.READING) {
      holder.introText.setVisibility(View.GONE);
      rlyDownloadRing.setVisibility(View.VISIBLE);
      String strProg =
          FormatUtils.formatSize((int) state.getDownloadProgress(), (int) state.getDownloadTotal());
      // The percentage is truncated, not rounded: 300 of 1200 bytes gives 0.25, which shows as
      // "25%".
      float progress = (float) state.getDownloadProgress() / state.getDownloadTotal();
      progressSize.setText(strProg);
      strProg = ((int) (progress * 100)) + "%";
      progressbarPercent.setText(strProg);
      progressBar.setMax((int) state.getDownloadTotal());
      progressBar.setProgress((int) state.getDownloadProgress());
      progressBar.setStopped(false);
    } else {
      holder.introText.setVisibility(View.VISIBLE);
      rlyDownloadRing.setVisibility(View.GONE);
    }
  }

  /**
   * Maps row view ids to theme attributes so row colours follow the active skin.
   */
  @Override
  public void applySkin(ListViewSkinSetter setter)
  {
    setter.textColor(R.id.tv_index, R.attr.textColorSixthNew)
        .textColor(R.id.tv_ring_title, R.attr.textColorSixthNew)
        .textColor(R.id.tv_ring_intro, android.R.attr.textColorTertiaryInverse)
        .textColor(R.id.tv_ring_duration, R.attr.textColorGreen)
        .textColor(R.id.tv_play_times, android.R.attr.textColorTertiary)
        .background(R.id.split_item, R.attr.splitColorDimNew)
        .textColor(R.id.DownlistItemPercent,
            R.attr.textColorSecondaryNew)
        .textColor(R.id.DownlistItemProgSize,
            R.attr.textColorTertiaryNew);
  }

  /**
   * Public wrapper so callers outside the adapter can force a refresh of all rows.
   */
  public void notifyChanged()
  {
    notifyDataSetChanged();
  }
}
