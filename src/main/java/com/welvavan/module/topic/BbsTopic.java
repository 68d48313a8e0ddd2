/*
 * Holds one page of a post listing: ordinary posts, weighted or pinned posts, a flag for more
 * results, the start cursor for the next page, and the category. It round-trips through Parcel
 * with the BaseInfo fields first, then posts, weightAndTopPost, more, start and category, in an
 * order the reader and writer must share. The copy constructor gives a second instance its own
 * list containers, and decryptFieldsWithAES has each post decrypt itself in place.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取帖子列表；列表等
 */
public class BbsTopic
        extends BaseInfo
        implements Parcelable {

    /**
     * 首次或者下一次的页面开始
     */
    public String start;

    /**
     * 帖子列表
     */
    public List<TopicItem> posts = new ArrayList<TopicItem>();

    /**
     * 置顶加权帖子列表
     */
    public List<TopicItem> weightAndTopPost = new ArrayList<TopicItem>();

    /**
     * 下面是否有更多
     */
    public int more;

    public TopicCategory category;

    public BbsTopic() {
    }

    public BbsTopic(Parcel source) {
        super(source);
        // readTypedList fills the existing list. The list is non-null here because field
        // initializers run before this constructor body.
        source.readTypedList(posts, TopicItem.CREATOR);
        source.readTypedList(weightAndTopPost, TopicItem.CREATOR);
        more = source.readInt();
        start = source.readString();
        category = source.readParcelable(TopicCategory.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(posts);
        dest.writeTypedList(weightAndTopPost);
        dest.writeInt(more);
        dest.writeString(start);
        dest.writeParcelable(category, 0);
    }

    public static final Parcelable.Creator<BbsTopic> CREATOR = new Parcelable.Creator<BbsTopic>() {
        @Override
        public BbsTopic createFromParcel(Parcel source) {
            return new BbsTopic(source);
        }

        @Override
        public BbsTopic[] newArray(int size) {
            return new BbsTopic[size];
        }
    };

    /**
     * Lists are copied into new ArrayLists that hold the same TopicItem objects. Adding or
     * removing entries on the copy leaves the source alone, but edits to an item show in both.
     * When StringUtils reports a source list as empty, the copy keeps its own initializer list.
     */
    public BbsTopic(BbsTopic topic) {
        super(topic);
        this.more = topic.more;
        this.start = topic.start;
        this.category = topic.category;
        if (!StringUtils.isEmpty(topic.posts)) {
            posts = new ArrayList<>(topic.posts);
        }

        if (!StringUtils.isEmpty(topic.weightAndTopPost)) {
            weightAndTopPost = new ArrayList<>(topic.weightAndTopPost);
        }
    }

    /**
     * Only posts is walked. Items in weightAndTopPost are not touched, and a posts list that
     * StringUtils reports as empty is skipped.
     */
    public void decryptFieldsWithAES() {
        if (StringUtils.isNotEmpty(posts)) {
            for (TopicItem item : posts) {
                item.decryptTopicItemWithAES();
            }
        }
    }
}
