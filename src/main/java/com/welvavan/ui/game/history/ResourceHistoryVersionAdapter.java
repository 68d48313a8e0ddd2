/*
 * Fills each row of the version history list from one GameInfo: a line with version, date and
 * size, the release notes, an optional special description, and a download button whose text,
 * color and progress bar follow the item's state. The state comes from ResourcePool and is reduced
 * to a small code by ResourceStatusMapper. For idle or ready-to-install items, the button is then
 * refined by checking the installed version of the package. The download and smart-download views
 * carry their GameInfo as a tag, so one shared click listener of each kind serves all rows.
 */
package com.welvavan.ui.game.history;

import android.app.Activity;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.login.ResourceStatusMapper;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceHistoryVersionAdapter extends BaseAdapter {
    /**
     * Backing list. Only updateList replaces or extends it, and the other methods read it by
     * position.
     */
    private List<GameInfo> gameList = new ArrayList<GameInfo>();
    private Activity activity;
    private GameResourceHelper downloadHelper;

    public ResourceHistoryVersionAdapter(Activity activity) {
        this.activity = activity;
        this.downloadHelper = new GameResourceHelper();
    }

    /**
     * With isClear true the old rows are dropped first. A null or empty list then adds nothing, so
     * updateList(null, true) empties the list. Without isClear the new items are appended. In
     * every case the view is told to redraw.
     */
    public void updateList(List<GameInfo> list, boolean isClear) {
        if (isClear) {
            gameList.clear();
        }
        if (StringUtils.isListNotEmpty(list)) {
            gameList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return StringUtils.listSize(gameList);
    }

    @Override
    public Object getItem(int position) {
        return getGameInfo(position);
    }

    /**
     * An out-of-range index throws, as List.get does; the list view only asks for positions below
     * getCount.
     */
    public GameInfo getGameInfo(int position) {
        return gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever updateList reorders or replaces
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View holder reuse. A new row is inflated, its child views are looked up once and the
        // holder is cached in the row's tag. Recycled rows fetch the holder back, so bindItem must
        // reset anything it changes on every call.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_resource_history_version, null);
            holder.versionView = (TextView) convertView.findViewById(R.id.tv_version);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_download_progress);
            holder.downloadView = (TextView) convertView.findViewById(R.id.tv_download);
            holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_smart_down);
            holder.updateContentView = (TextView) convertView.findViewById(R.id.tv_update_content);
            holder.crackDescView = (TextView) convertView.findViewById(R.id.tv_crackdesc);
            holder.specialExplainView = (TextView) convertView.findViewById(R.id.tv_column_special_explain);
            holder.notesDescView = (TextView) convertView.findViewById(R.id.tv_column_notes_desc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, getGameInfo(position));
        return convertView;
    }

    private void bindItem(ViewHolder holder, GameInfo resourceInfo) {
        // Joins the fixed prefix, version, formatted update time and size. For example, appversion
        // 2.1 and appsize 35 give the prefix, 2.1, three spaces, the date, two spaces, then 35M.
        String dateSize = "版本" + resourceInfo.appversion + "   " + DateUtils.formatDate(resourceInfo.updateTime) + "  "
                + resourceInfo.appsize + "M";
        holder.versionView.setText(dateSize);

        // Empty notes show a fixed placeholder; otherwise the trimmed notes are rendered as HTML.
        holder.updateContentView
                .setText(StringUtils.isEmpty(resourceInfo.releaseNotes) ? "无" : Html.fromHtml(resourceInfo.releaseNotes
                        .trim()));

        // Tagging both buttons with the item lets the shared click listeners tell which row was
        // clicked.
        holder.downloadView.setTag(resourceInfo);
        holder.downloadView.setOnClickListener(downloadClickListener);
        holder.smartDownloadView.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(ContextCompat.getColor(activity,
                R.color.color_text_green), DensityUtils.dpToPx(activity, 1), ContextCompat.getColor(
                activity, R.color.transparent), DensityUtils.dpToPx(activity, 10)));
        holder.smartDownloadView.setTag(resourceInfo);
        holder.smartDownloadView.setOnClickListener(smartDownloadClickListener);

        holder.notesDescView.getPaint().setFakeBoldText(true);

        // Both branches set visibility, because a recycled row may still show the description of a
        // previous item.
        if (StringUtils.isNotEmpty(resourceInfo.appcrackdesc)) {
            holder.specialExplainView.getPaint().setFakeBoldText(true);
            holder.specialExplainView.setVisibility(View.VISIBLE);

            holder.crackDescView.setVisibility(View.VISIBLE);
            holder.crackDescView.setText(Html.fromHtml(resourceInfo.appcrackdesc.trim()));
        } else {
            holder.specialExplainView.setVisibility(View.GONE);
            holder.crackDescView.setVisibility(View.GONE);
        }

        // When the flag is off, no state is bound. The button, progress bar and smart-download
        // view then keep whatever the layout or an earlier bind left on them.
        if (SettingsFlags.isAlwaysSupported()) {
            bindDownloadState(holder, resourceInfo);
            bindSmartDownloadVisibility(holder, resourceInfo);
        }
    }

    private void bindDownloadState(ViewHolder holder, GameInfo resourceInfo) {
        // Codes 1 to 7 each pick a button text, progress and color. Any other code falls to the
        // plain download button, followed by a check of the installed version.
        final ResourceState state = ResourcePool.getInstance().getGameState(resourceInfo);

        // A total of zero gives 0 instead of a division by zero. Otherwise, for example, 512 of
        // 2048 gives 512 / 2048 × 100 = 25.
        int currentDownloadProgress = (0 == state.getDownloadTotal()) ? 0
                : (int) ((float) state.getDownloadProgress() / state.getDownloadTotal() * 100.00f);
        switch (ResourceStatusMapper.getInstance().mapState(state)) {
            case 1:
                setDownloadButton(holder, activity.getString(R.string.waiting), 0, StatusColor.GRAY);
                break;
            case 2:
                setDownloadButton(holder, activity.getString(R.string.pause), currentDownloadProgress,
                        StatusColor.YELLOW);
                break;
            case 3:
                setDownloadButton(holder, activity.getString(R.string.resume), currentDownloadProgress,
                        StatusColor.YELLOW);
                break;
            case 4:
                // A failed download offers resume with its progress kept when DownloadErrorChecker
                // allows it. Otherwise it offers retry, with the progress shown as 0.
                if (DownloadErrorChecker.isResumable(state.getError())) {
                    setDownloadButton(holder, activity.getString(R.string.resume),
                            currentDownloadProgress, StatusColor.YELLOW);
                } else {
                    setDownloadButton(holder, activity.getString(R.string.retry), 0, StatusColor.YELLOW);
                }
                break;
            case 5:
                setDownloadButton(holder, activity.getString(R.string.unzip), 0, StatusColor.YELLOW);
                break;
            case 6:
                int unzipProgress = state.getUnzipTotal() == 0 ? 0 : (int) (state.getUnzipProgress()
                        / state.getUnzipTotal() * 100.0F);
                setDownloadButton(holder, activity.getString(R.string.download_unzipping_2),
                        unzipProgress, StatusColor.GRAY);
                break;
            case 7:
                setDownloadButton(holder, activity.getString(R.string.install), 0, StatusColor.YELLOW);
                // bindInstallState may overwrite the button just set, depending on the installed
                // version.
                bindInstallState(holder, resourceInfo, true);
                break;
            default:
                setDownloadButton(holder, activity.getString(R.string.download), 0, StatusColor.GREEN);
                bindInstallState(holder, resourceInfo, false);
                break;
        }
    }

    /**
     * Items known to SmartDownloadHandler show only the smart-download view. Their progress bar
     * and button become INVISIBLE and keep their space. For other items the smart view is GONE.
     */
    private void bindSmartDownloadVisibility(ViewHolder holder, GameInfo resourceInfo) {
    	final boolean isSmart = SmartDownloadHandler.getInstance().containsGame(resourceInfo);
        if (isSmart) {
            holder.smartDownloadView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.downloadView.setVisibility(View.INVISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.smartDownloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text and progress, then picks the colors. GREEN keeps the defaults, GRAY picks day
     * or night resources through ThemeUtils, and YELLOW uses its own. For GREEN and YELLOW, the
     * text color switches to a different resource once the progress is above 0.
     */
    private void setDownloadButton(ViewHolder holder, String buttonText,
                                   @IntRange(from = 0, to = 100) int currentProgress, int colorStatus) {
        holder.downloadView.setText(buttonText);
        holder.progressBar.setProgress(currentProgress);

        int textColorRes = currentProgress > 0 ? R.color.home_gdetail_down_text_green
                : R.color.color_text_green;
        int progressDrawableRes = R.drawable.bg_resource_history_down_green;
        switch (colorStatus) {
            case StatusColor.GRAY:
                textColorRes = ThemeUtils.isDayMode() ? R.color.text_color_fifth_new
                        : R.color.text_color_secondary_new_night;
                progressDrawableRes = ThemeUtils.isDayMode() ? R.drawable.bg_resource_history_down_gray
                        : R.drawable.bg_resource_history_down_gray_night;
                break;
            case StatusColor.YELLOW:
                textColorRes = currentProgress > 0 ? R.color.home_gdetail_down_text_yellow
                        : R.color.home_gdown_state_yellow;
                progressDrawableRes = R.drawable.bg_resource_history_down_yellow;
                break;
        }
        holder.downloadView.setTextColor(ContextCompat.getColor(activity, textColorRes));
        holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableRes));
    }

    /**
     * Changes the button only when the package is installed with a non-negative version code. A
     * lower code than the item's versionCode gives update, an equal one gives open. A higher one
     * gives install when hasSameVersionNeedReInstall is true, and download otherwise. If the
     * package is not installed, the caller's button stays. For example, installed 30 and item 31
     * give update.
     */
    private void bindInstallState(ViewHolder holder, GameInfo resourceInfo, boolean hasSameVersionNeedReInstall) {
        int installVersion = AndroidApkPackage.getInstalledVersionCode(activity, resourceInfo.packname);
        if (AndroidApkPackage.isInstalled(activity, resourceInfo.packname) && installVersion >= 0) {
            if (installVersion < resourceInfo.versionCode) {
                setDownloadButton(holder, activity.getString(R.string.update), 0, StatusColor.YELLOW);
            } else if (installVersion == resourceInfo.versionCode) {
                setDownloadButton(holder, activity.getString(R.string.open), 0, StatusColor.GREEN);
            } else {
                if (hasSameVersionNeedReInstall) {
                    setDownloadButton(holder, activity.getString(R.string.install), 0, StatusColor.YELLOW);
                } else {
                    setDownloadButton(holder, activity.getString(R.string.download), 0, StatusColor.GREEN);
                }
            }
        }
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without a tag is logged and ignored.
            GameInfo resourceInfo = (GameInfo) v.getTag();
            if (resourceInfo == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }
            // A new listener is created for each click and handed to the adapter's single
            // GameResourceHelper.
            final DownloadListener2 downloadListener = GameResourceHelper.createDownloadListener(activity, resourceInfo);
            downloadHelper.startDownload(resourceInfo, downloadListener);
        }
    };

    private View.OnClickListener smartDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo resourceInfo = (GameInfo) v.getTag();
            if (resourceInfo == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }
            // Starts no download itself; it only shows the activation dialog for the item.
            SmartDownloadHandler.getInstance().showActivationDialog(activity, resourceInfo);
        }
    };

    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    private static class ViewHolder {
        TextView versionView;
        ProgressBar progressBar;
        TextView downloadView;
        TextView smartDownloadView;
        TextView updateContentView;
        TextView notesDescView;
        TextView crackDescView;
        TextView specialExplainView;
    }

    // Color scheme of the download button and its progress bar
    private static class StatusColor {
        /**
         * Plain ints matched by the switch in setDownloadButton; any value that is not GRAY or
         * YELLOW behaves like GREEN.
         */
        public static final int GRAY = 2;
        public static final int GREEN = 0;
        public static final int YELLOW = 1;
    }
}
