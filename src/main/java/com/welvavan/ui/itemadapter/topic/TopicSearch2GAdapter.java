/*
 * Lists topic search results, with the current keyword highlighted in each title, along with the
 * flag, nickname, active time and an optional category. Results arrive through addData, which
 * appends or replaces them, and clear empties them; both refresh the list. setKeyword only stores
 * the keyword, so it reaches only rows bound after the call.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.widget.textview.spannable.SpannableUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicSearch2GAdapter extends BaseAdapter implements GameItemListener
{
    private LayoutInflater mInflater;
    private List<TopicItem> items = new ArrayList<TopicItem>();
    /**
     * Starts empty and is passed to SpannableUtils.highlight on every bind.
     */
    private String keyword = "";
    private Context mContext;

    public TopicSearch2GAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null when the list is empty; otherwise returns the item at position.
        return items.size() == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchHolder holder;
        if (convertView == null) {
            holder = new SearchHolder();
            convertView = this.mInflater.inflate(R.layout.item_2g_topic_search, null);
            holder.titleView = (EmojiTextView) convertView.findViewById(R.id.tv_title_2g);
            holder.flagView = (TextView) convertView.findViewById(R.id.tv_topic_flag_2g);
            holder.nickView = (EmojiTextView) convertView.findViewById(R.id.tv_nick_2g);
            holder.publishTimeView = (TextView) convertView.findViewById(R.id.tv_publish_time_2g);
            holder.categoryView = (TextView) convertView.findViewById(R.id.tv_category_2g);
            convertView.setTag(holder);
        } else
            holder = (SearchHolder) convertView.getTag();

        TopicItem data = (TopicItem) getItem(position);
        bindSearch(holder, data);
        return convertView;
    }

    /**
     * Does not refresh the list; rows already shown keep their old highlight until they are bound
     * again.
     */
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    private void bindSearch(SearchHolder holder, TopicItem data)
    {
        // The highlight color is resolved from the theme's search-keyword attribute on every bind,
        // so a skin change reaches the next bound rows.
        holder.titleView.setText(SpannableUtils.highlight(
                data.getTitle(),
                keyword,
                ThemeUtils.getColor(mContext,
                        R.attr.topic_search_keyword_title)));
        holder.flagView.setText(TopicAdapterFactory.getTopicFlag(mContext, data));

        // The remark replaces the nick when it is not empty, and the result is shortened by
        // FormatUtils.truncate with a limit of 8.
        String nickname = data.getUserInfo().nick;
        if (StringUtils.isNotEmpty(data.getUserInfo().userRemark)) {
            nickname = data.getUserInfo().userRemark;
        }
        nickname = FormatUtils.truncate(nickname, 8);
        holder.nickView.setText(nickname);
        // Search rows always show active time; this adapter has no sort switch.
        holder.publishTimeView.setText(DateUtils.formatTime(data.getActiveTime()));
        TopicCategory category = data.getCategory();
        // A null category hides the label; otherwise its title is wrapped in 【】 brackets, so a
        // title "News" shows as 【News】.
        if (category != null) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText("【" + category.getTitle() + "】");
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }
    }

    public void addData(List<TopicItem> infos, boolean isClear)
    {
        // A null list is ignored entirely, even when isClear is true, so existing results stay and
        // no refresh happens; an empty list with isClear true clears them.
        if (infos != null) {
            if (isClear)
                items.clear();
            items.addAll(infos);
            notifyDataSetChanged();
        }
    }

    public void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter listViewSkinSetter)
    {

    }

    private static class SearchHolder
    {
        EmojiTextView titleView;
        TextView flagView;
        EmojiTextView nickView;
        TextView publishTimeView;
        TextView categoryView;
    }

}
