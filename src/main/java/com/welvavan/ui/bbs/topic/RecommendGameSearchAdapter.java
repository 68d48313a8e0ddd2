/*
 * Backs the search list with one mixed list of game entries and keyword strings, and picks the row
 * layout by whether an item is a GameInfo. A tapped game row is converted into a RecommendGameInfo
 * and handed to the listener, while a tapped keyword row passes its word. updateData either
 * replaces or appends to the list, then refreshes the view.
 */
package com.welvavan.ui.bbs.topic;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.app.R;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏模糊搜索关键词
 */
public class RecommendGameSearchAdapter extends AbstractGameDownloadItemAdapter implements GameItemListener {
  public static final String TAG = "GameFuzzySearchAdapter";

  /**
   * These ids must stay between 0 and getViewTypeCount() - 1, as ListView requires for recycling
   * rows by type.
   */
  public static final int TYPE_GAME = 0;
  public static final int TYPE_FUZZY = 1;

  /**
   * Holds GameInfo items and keyword strings; any item that is not a GameInfo is cast to String in
   * getView.
   */
  private List<Object> dataList = new ArrayList<>();
  private RecommendGameSearchListener itemClickListener;

  public RecommendGameSearchAdapter(Activity context) {
    super(context);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    Object obj = getItem(position);
    return obj instanceof GameInfo ? TYPE_GAME : TYPE_FUZZY;
  }

  @Override
  public int getCount() {
    return dataList.size();
  }

  @Override
  public Object getItem(int position) {
    return dataList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids do not stay stable across updates.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Object data = getItem(position);
    int viewType = getItemViewType(position);

    if (viewType == TYPE_GAME) {
      GameItemHolder holder;
      // Recycled views come from rows of the same view type, so the tag always holds the matching
      // holder class.
      if (convertView == null) {
        holder = new GameItemHolder();
        convertView = mInflater.inflate(R.layout.listitem_home_game_new, null);
        holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.appRankLayout);
        holder.rankText = (TextView) convertView.findViewById(R.id.apprank);
        holder.titleView = (TextView) convertView.findViewById(R.id.nick);
        holder.movieQualityTag = (TextView) convertView.findViewById(R.id.tv_movie_clear);
        holder.coverImage = (PaintView) convertView.findViewById(R.id.avatar);
        holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
        holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_down_smart_tip);
        holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.ProgressDown);
        holder.statusText = (TextView) convertView.findViewById(R.id.TextviewHint);
        holder.speedText = (TextView) convertView.findViewById(R.id.TextviewProgress);
        holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
        holder.systemText = (TextView) convertView.findViewById(R.id.TextviewSize);
        holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
        holder.shortDescText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);
        holder.rootView = convertView;
        holder.modTag = convertView.findViewById(R.id.iv_crack_badge);
        // Rank views are hidden when the row is first inflated.
        holder.rankLayout.setVisibility(View.GONE);
        holder.rankText.setVisibility(View.GONE);
        holder.descriptionContainer = convertView.findViewById(R.id.cl_description_container);
        holder.noDescriptionView = convertView.findViewById(R.id.RlyDownProgress);
        holder.splitLine = convertView.findViewById(R.id.split_item);
        holder.originalNameText = (TextView) convertView.findViewById(R.id.tv_english_name);

        convertView.setTag(holder);
      } else {
        holder = (GameItemHolder) convertView.getTag();
      }

      final GameInfo gameInfo = (GameInfo) data;
      bindItem(holder, gameInfo, position, showRank);
      View listItemBgView = holder.rootView.findViewById(R.id.ly_game);
      // Set on every bind so the listener captures the game at this position rather than one from
      // a recycled row.
      listItemBgView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (itemClickListener != null) {
            RecommendGameInfo recommendGameInfo = new RecommendGameInfo();
            recommendGameInfo.appID = gameInfo.appid;
            recommendGameInfo.title = gameInfo.getAppTitle();
            recommendGameInfo.category = gameInfo.categoryname;
            recommendGameInfo.categoryColor = gameInfo.categoryColor;
            try {
              // If appsize is not a number, size keeps the value it was created with.
              recommendGameInfo.size = Float.parseFloat(gameInfo.appsize);
            } catch (NumberFormatException e) {}
            recommendGameInfo.icon = gameInfo.applogo;
            itemClickListener.onGameSelected(recommendGameInfo);
          }
        }
      });
      // Hidden after bindItem runs, so whatever bindItem set, the download button does not show in
      // this picker.
      holder.actionButton.setVisibility(View.INVISIBLE);
    } else {
      FuzzyViewHolder holder;
      final String keyWord = (String) data;
      if (convertView == null) {
        holder = new FuzzyViewHolder();
        convertView = mInflater.inflate(R.layout.listitem_search_fuzzy, null);
        holder.fuzzyNameView = (TextView) convertView.findViewById(R.id.tv_fuzzy_name);
        holder.itemView = convertView;
        convertView.setTag(holder);
      } else {
        holder = (FuzzyViewHolder) convertView.getTag();
      }
      holder.fuzzyNameView.setText(keyWord);
      // Re-bound on every bind for the same reason as game rows: the captured word must match this
      // position.
      holder.itemView.findViewById(R.id.ll_fuzzy).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.onFuzzyWordSelected(keyWord);
          }
        }
      });
    }
    return convertView;
  }

  /**
   * 更新搜索结果
   *
   * @param clear 是否需要清空原有结果
   * @param data 搜索结果数据
   */
  public void updateData(boolean clear, @NonNull List<Object> data) {
    // With clear false the new items are appended, so 3 held rows plus 2 new ones give 5 rows;
    // with clear true only the 2 new rows remain.
    if (clear) {
      dataList.clear();
    }
    dataList.addAll(data);
    notifyDataSetChanged();
  }

  public void clear() {
    dataList.clear();
    notifyDataSetChanged();
  }

  /**
   * May be left unset, in which case row clicks are ignored.
   */
  public void setOnItemClickListener(RecommendGameSearchListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface RecommendGameSearchListener {
    void onFuzzyWordSelected(String word);

    void onGameSelected(@NonNull RecommendGameInfo game);
  }

  private static class FuzzyViewHolder {
    TextView fuzzyNameView;
    View itemView;
  }

  @Override
  public void applySkin(ListViewSkinSetter lv) {
  }
}
