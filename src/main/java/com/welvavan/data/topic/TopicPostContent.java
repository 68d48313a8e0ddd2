/*
 * Plain public-field holder grouping post text, pictures, spans, reminded users and a post id.
 */
package com.welvavan.data.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.util.List;

public class TopicPostContent {
    public String content;
    public List<PictureUnit> photos;
    public List<SpEditText.SpEditTextSpan> spans;
    public List<UserBaseInfo> remindUsers;
    public long postId;
}
