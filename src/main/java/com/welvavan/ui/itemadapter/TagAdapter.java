/*
 * Lists tags as text rows and highlights the one whose id equals selectedId. Only TagInfo items
 * get a name, an id and a click tag. The shared click listener reads the TagInfo from the clicked
 * view, reports its id and name to the optional TagSelectListener, stores that id as the selection
 * and redraws. setSelectedId lets the caller choose the highlighted tag without a click.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.TagInfo;
import com.welvavan.res.R;
import com.welvavan.statistics.StatisticsManager;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.List;

/**
 * 标签列表适配器
 * 
 */
public class TagAdapter<T> extends BaseAdapter implements GameItemListener {

    public interface TagSelectListener {
        void onTagSelected(long tagId, String tagName);
    }

    private Context mContext;
    private List<T> data;
    /**
     * Starts at 0, so before any selection a tag whose id is 0 shows as selected.
     */
    private long selectedId = 0;
    private TagSelectListener selectListener;

    private LayoutInflater mInflater;

    public TagAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list rather than copying it; a null list gives zero rows.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public TagSelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(TagSelectListener mTagSelectListener) {
        this.selectListener = mTagSelectListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * 刷新ListView
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder eholder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tag, parent, false);

            eholder = new TagViewHolder();

            eholder.textView = (TextView) convertView.findViewById(R.id.txt);

            convertView.setTag(eholder);
        } else {
            eholder = (TagViewHolder) convertView.getTag();
        }

        T data = (T) getItem(position);
        // Items that are not TagInfo keep id 0 and a null name, so they show no text and count as
        // selected while selectedId is 0.
        long id = 0;
        String name = null;
        if (data instanceof TagInfo) {
            TagInfo item = (TagInfo) data;
            id = item.getID();
            name = item.getName();
            // The TagInfo is stored on the text view so the shared click listener knows which tag
            // was clicked.
            eholder.textView.setTag(item);
        }
        eholder.textView.setText(name);
        eholder.textView.setOnClickListener(clickListener);
        // Set on every bind so a recycled row loses an old highlight.
        eholder.textView.setSelected(id == selectedId);

        return convertView;
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Registers theme attributes: the brightness of the avatar view and the secondary text
        // color of the nick view.
        setter.setImageBrightnessAttr(R.id.avatar, R.attr.valBrightness).setTextColorAttr(R.id.nick, android.R.attr.textColorSecondary);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            T data = (T) view.getTag();

            if (data instanceof TagInfo) {
                TagInfo tag = (TagInfo) data;
                // The statistics event is sent only when a listener is set, but the selection
                // below is stored either way.
                if (selectListener != null) {
                    selectListener.onTagSelected(tag.getID(), tag.getName());

                    StatisticsManager.getInstance().sendEvent("click_publish_topic_select_category");
                }
                selectedId = tag.getID();
            }

            // Redraws even when the clicked view holds no TagInfo, leaving the selection
            // unchanged.
            notifyDataSetChanged();
        }
    };

    class TagViewHolder {
        TextView textView;
    }
}
