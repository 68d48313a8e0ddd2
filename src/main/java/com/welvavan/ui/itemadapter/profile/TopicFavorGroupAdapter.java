/*
 * Shows the user's favourite groups as rows with a cover image, title, description, item count and
 * default-group marker, plus an optional selection checkbox. setGroups copies incoming groups into
 * the adapter's own list, getView binds each row through bindView with a cached holder, and
 * checkedIds collects the ids of selected groups. Checkboxes appear only when the adapter was
 * built checkable and checkState has been turned on. toggleItem and onCheckedChanged update
 * checkedIds, and removeCheckedItems drops the selected groups and leaves selection mode.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.app.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.topic.PostFavorGroupInfo;
import com.welvavan.widget.LinearGradientView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TopicFavorGroupAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, GameItemListener {
    /**
     * Owned by the adapter: setGroups copies into this list rather than keeping the caller's list.
     */
    private List<PostFavorGroupInfo> groups = new ArrayList<>();

    boolean checkable = false;
    boolean checkState = false;

    Set<Long> checkedIds = new HashSet<>();

    private final Context mContext;

    public TopicFavorGroupAdapter(Context context, boolean checkable) {
        mContext = context;
        this.checkable = checkable;
    }

    public void clear() {
        if (groups != null) {
            groups.clear();
        }
        checkedIds.clear();
        notifyDataSetChanged();
    }

    public Set<Long> getCheckedIds() {
        return this.checkedIds;
    }

    /**
     * Scans checkedIds linearly for each group; ids that match nothing are returned, with
     * duplicates merged by the set.
     */
    public Set<Long> getUncheckedIds() {
        Set<Long> result = new HashSet<>();
        for (int i = 0; i < groups.size(); ++i) {
            boolean contain = false;
            Iterator<Long> it = this.checkedIds.iterator();
            long id = groups.get(i).id;
            while (it.hasNext()) {
                if (it.next() == id) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                result.add(id);
            }
        }
        return result;
    }

    public void removeCheckedItems() {
        List<PostFavorGroupInfo> newItemList = new ArrayList<>();
        for (PostFavorGroupInfo o : groups) {
            long id = o.id;
            if (!this.checkedIds.contains(id)) {
                newItemList.add(o);
            }
        }
        this.checkedIds.clear();
        // Replaces the list with a fresh one that holds only the unselected groups, then clears
        // the selection and turns checkState off before the list redraws.
        this.groups = newItemList;
        this.checkState = false;
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public boolean getCheckState() {
        return this.checkState;
    }

    public boolean toggleItem(int index) {
        // index counts from 1, so index 1 toggles the first group. Both branches redraw so that
        // the checkbox reflects the new state.
        PostFavorGroupInfo msg = groups.get(index - 1);
        long id = msg.id;
        boolean changeTo;
        if (!this.checkedIds.contains(id)) {
            this.checkedIds.add(id);
            changeTo = true;
            notifyDataSetChanged();
        } else {
            this.checkedIds.remove(id);
            changeTo = false;
            notifyDataSetChanged();
        }
        return changeTo;
    }

    public void checkAll() {
        this.checkedIds.clear();
        for (Object item : groups) {
            PostFavorGroupInfo msg = (PostFavorGroupInfo) item;
            long id = msg.id;
            this.checkedIds.add(id);
        }
    }

    public void uncheckAll() {
        this.checkedIds.clear();
        notifyDataSetChanged();
    }

    public void setGroups(List<PostFavorGroupInfo> groups) {
        // Clearing before adding makes the adapter show exactly the given groups. Passing null
        // makes addAll throw a NullPointerException after the old groups have already been
        // cleared.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return getGroup(i);
    }

    public PostFavorGroupInfo getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when groups are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, getGroup(position));
    }

    /**
     * Reuses the holder from a recycled view's tag, or inflates item_post_group and caches its
     * children; when data is null the view is returned without binding.
     */
    private View bindView(View view, @NonNull PostFavorGroupInfo data) {
        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = LayoutInflater.from(this.mContext).inflate(R.layout.item_post_group, null);
            holder.photo = (PaintView) view.findViewById(R.id.pv_post_group_photo);
            holder.groupTitle = (TextView) view.findViewById(R.id.tv_group_title);
            holder.groupContent = (TextView) view.findViewById(R.id.tv_group_content);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_favor);
            holder.topicCount = (TextView) view.findViewById(R.id.tv_topic_count);
            holder.titleGradient = (LinearGradientView) view.findViewById(R.id.gradient_group_title);
            holder.defaultFlag = (ImageView) view.findViewById(R.id.img_default_group);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        if (data != null) {
            // Only defaultFavorite == 1 shows the default marker; every other value hides it.
            holder.defaultFlag.setVisibility(data.defaultFavorite == 1 ? View.VISIBLE : View.GONE);

            // The corner radius is 3dp converted to pixels for the current screen density before
            // the image load starts.
            holder.photo.setUri(UriUtils.parseUrl(data.imageUrl))
                    .setRadius(DensityUtils.dipToPx(this.mContext, 3)).loadImage();

            holder.titleGradient.setGradientColors(
                    Color.parseColor("#4D000000"), this.mContext.getResources().getColor(R.color.transparent)
            );

            holder.groupTitle.setText(data.title);
            holder.groupContent.setText(data.context);
            // The count text is the number followed by a fixed suffix; for example, a count of 12
            // yields "12" plus that suffix.
            holder.topicCount.setText(data.count + "个内容");

            // Works as in the topic adapter. The checkbox shows only when checkable and checkState
            // are both true, and its state is read from checkedIds by group id. It takes no clicks
            // or focus, so what it shows changes only on rebinding.
            if (checkable && checkState) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // 避免因为view复用导致的 CheckedChangeListener重复调用
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(checkedIds.contains(data.id));
                // The tag lets onCheckedChanged map the checkbox back to its group.
                holder.checkBox.setTag(data);
                holder.checkBox.setOnCheckedChangeListener(this);
                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the group from the tag set in bindView and adds or removes its id; because
        // checkedIds is a set, a repeated event leaves it unchanged.
        PostFavorGroupInfo group = (PostFavorGroupInfo) buttonView.getTag();
        long id = group.id;
        if (isChecked) {
            checkedIds.add(id);
        } else {
            checkedIds.remove(id);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter) {
        if (skinSetter != null) {
            // Styles the divider and text colours by view id; a null setter does nothing.
            skinSetter.backgroundColor(R.id.item_split_group, R.attr.splitColor)
                    .textColor(R.id.tv_group_title, android.R.attr.textColorSecondary)
                    .textColor(R.id.tv_group_content, android.R.attr.textColorTertiary);
        }
    }

    private class GroupViewHolder {
        private PaintView photo;
        private TextView groupTitle;
        private TextView groupContent;
        private TextView topicCount;
        private CheckBox checkBox;
        private LinearGradientView titleGradient;
        private ImageView defaultFlag;
    }
}
