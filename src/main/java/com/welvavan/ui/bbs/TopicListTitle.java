package com.welvavan.ui.bbs;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeAware;
import com.skin.theme.ThemeDelegate;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;

import java.util.Locale;

/**
 * Header of a forum's topic list: the forum's icon, name, heat and topic counts and description,
 * with the follow, experts, sign-in, strategy and search buttons that the list screens wire up; the
 * strategy and search buttons stay hidden unless a screen wires them up and shows them.
 */
public class TopicListTitle extends LinearLayout implements ThemeAware {

    public TopicListTitle(Context context) {
        this(context, null);
    }

    public TopicListTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.include_topic_list_title_header, this);
    }

    public void setTopicCategory(TopicCategory category) {
        if (category == null) {
            return;
        }
        PaintView icon = (PaintView) findViewById(R.id.iv_topic_list_icon);
        if (StringUtils.isNotEmpty(category.getIcon())) {
            icon.setUri(Uri.parse(category.getIcon())).loadImage();
        }
        ((TextView) findViewById(R.id.topic_title)).setText(category.getTitle());
        ((TextView) findViewById(R.id.tv_topic_list_count)).setText(String.format(Locale.getDefault(),
                "热度 %d | 话题 %d", category.viewCount, category.postCount));
        ((TextView) findViewById(R.id.tv_topic_list_desc)).setText(
                category.getDescription() == null ? "" : category.getDescription());
        TextView follow = (TextView) findViewById(R.id.ic_add_class);
        follow.setSelected(category.getIsSubscribe() == 1);
        follow.setText(category.getIsSubscribe() == 1 ? "已关注" : "关注");
    }

    @Override
    public ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder) {
        return builder.backgroundColor(this, R.attr.backgroundDefault)
                .textColor(R.id.topic_title, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_topic_list_count, R.attr.textColorSecondaryNew)
                .textColor(R.id.tv_topic_list_desc, R.attr.textColorSecondaryNew);
    }

    @Override
    public void onThemeChanged() {
    }
}
