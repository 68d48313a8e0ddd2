/*
 * Shows a list of tags, each row with the tag's name and a check icon that is visible only when
 * the tag's id is in the selected set. The selection never changes here: the owner passes it in
 * through setSelectedTags. A tap on a row only sends the bound tag entry to the registered
 * listener, so the listener is expected to update the owner's selection and push it back.
 * getItemId reports each tag's own id instead of its row position.
 */
package com.welvavan.ui.itemadapter.game;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.game.GameLabelFilterConditionInfo;
import com.welvavan.resource.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

public class GameTagFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Receives the tapped tag entry. The adapter does not toggle anything itself, so the receiver
   * must call setSelectedTags for the check icon to change.
   */
  public interface OnTagClickListener {
    void onTagClick(GameLabelFilterConditionInfo.Tags.TagVoInfos info);
  }

  private OnTagClickListener listener;
  /**
   * Ids of the tags whose check icon is shown. setSelectedTags replaces the whole set each time.
   */
  private LinkedHashSet<Integer> selectedTagIds = new LinkedHashSet<>();
  private List<GameLabelFilterConditionInfo.Tags.TagVoInfos> tagInfos;

  public GameTagFilterAdapter(List<GameLabelFilterConditionInfo.Tags.TagVoInfos> info) {
    this.tagInfos = info;
  }

  public void setOnTagClickListener(OnTagClickListener listener) {
    this.listener = listener;
  }

  /**
   * Replaces the selection with the given ids, and a null or empty set clears every check. Every
   * row is rebound because any row may have changed; for example, {3, 7} shows the check on the
   * rows whose tagId is 3 or 7.
   */
  public void setSelectedTags(TreeSet<Integer> selected) {
    selectedTagIds.clear();
    if (StringUtils.isNotEmpty(selected)) {
      selectedTagIds.addAll(selected);
    }
    notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {
    // Returns the tag's id rather than the position, so the same tag keeps the same id even if the
    // list is reordered.
    return tagInfos.get(position).tagId;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.item_tags_classify, parent, false);
    return new TagViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TagViewHolder) {
      final GameLabelFilterConditionInfo.Tags.TagVoInfos info = tagInfos.get(position);
      ((TagViewHolder) holder).nameText.setText(info.tagName);

      // Both branches set the visibility because recycled holders still carry the previous row's
      // icon state.
      if (selectedTagIds.contains(info.tagId) ) {
        ((TagViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
      } else {
        ((TagViewHolder) holder).checkIcon.setVisibility(View.GONE);
      }
      // The listener field is read at click time, so a listener set after binding still receives
      // the click. info is the entry bound at this moment.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onTagClick(info);
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return tagInfos.size();
  }

  private static class TagViewHolder extends RecyclerView.ViewHolder {
    private final ImageView checkIcon;
    private TextView nameText;
    public TagViewHolder(View item) {
      super(item);
      checkIcon = item.findViewById(R.id.img_check_cate);
      nameText = item.findViewById(R.id.tv_group_label_name);
    }
  }
}
