/*
 * Shows a user's comments in a list, each item being a CommentItem. getView binds the author
 * header, the comment body or a deletion notice, any quoted reply, the attached photos, the gifted
 * score, and the parent topic and category. The showAuditState flag switches between two modes.
 * When it is true, the floor view shows an audit label and deleted comments keep their text. When
 * it is false, the label is hidden and deleted comments are replaced by a notice. Rows come from
 * ArrayAdapter's own inflate-and-recycle logic, and child views are looked up again on every bind.
 */
package com.welvavan.ui.itemadapter.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.ui.itemadapter.topic.TopicDetailItemAdapter;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.movement.LinkMovementBinder;

import java.util.ArrayList;
import java.util.List;

public class ProfileCommentItemAdapter extends ArrayAdapter<Object> implements GameItemListener {

    /**
     * Comment state codes compared against CommentItem.getState(): 1 is under review, 2 is
     * deleted, and 6 and 7 are both treated as rejected.
     */
    public final static int STATE_AUDITING = 1;
    public final static int STATE_DELETED = 2;
    public final static int STATE_REJECTED_7 = 7;
    public final static int STATE_REJECTED_6 = 6;

    private Context context;
    private int avatarRadius = 0;
    private int photoRadius;

    /**
     * Set once in the constructor; controls the audit label and whether deleted comments get the
     * placeholder text.
     */
    private boolean showAuditState;

    public ProfileCommentItemAdapter(Context context, ArrayList<Object> data, boolean show) {
        // Because publish_time is passed as the text view ID, super.getView writes each item's
        // toString() into it. getView then overwrites it with the formatted creation time.
        super(context, R.layout.include_message_item, R.id.publish_time, data);
        this.context = context;
        this.showAuditState = show;

        // Corner radii in pixels: 18dp for avatars and 3dp for photo thumbnails.
        avatarRadius = DensityUtils.dipToPx(context, 18);
        photoRadius = DensityUtils.dipToPx(context, 3);
    }

    private void bindNick(View cv, UserBaseInfo user) {
        EmojiTextView nick = (EmojiTextView) cv.findViewById(R.id.nick);

        String displayName;
        // When the user has at least one medal, the name is cut with truncate(…, 4), presumably to
        // leave room for the medals; otherwise formatNickname is used. In both cases a non-empty
        // remark replaces the nickname.
        if (user.getMedalList() != null && user.getMedalList().size() > 0) {
            String nickStr = StringUtils.isNotEmpty(user.getUserRemark()) ? user.getUserRemark() : user.getNick();
            displayName = FormatUtils.truncate(nickStr, 4);
        } else {
            String nickStr = StringUtils.isNotEmpty(user.getUserRemark()) ? user.getUserRemark() : user.getNick();
            displayName = FormatUtils.formatNickname(nickStr);
        }
        nick.setText(displayName);
        nick.setTextColor(UserDisplayHelper.getNickColor(cv.getContext(), user));
    }

    private void bindAgeAndGender(View cv, UserBaseInfo user) {
        TextView userAge = (TextView) cv.findViewById(R.id.user_age);

        userAge.setText(Integer.toString(user.getAge()));
        // Gender value 1 is styled as female and any other value as male. The icon is drawn to the
        // left of the age text.
        if (user.getGender() == 1) {
            userAge.setBackgroundResource(R.drawable.bg_gender_female);
            userAge.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.user_female), null, null, null);
        } else {
            userAge.setBackgroundResource(R.drawable.bg_gender_male);
            userAge.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                            .getDrawable(R.drawable.user_male), null, null, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindHonor(View cv, UserBaseInfo user) {
        TextView honorView = (TextView) cv.findViewById(R.id.tv_honor);
        // An identity color of 0 hides the honor badge. mutate() keeps the recolor from tinting
        // other rows that share the background drawable, which must be a GradientDrawable.
        if (user.getIdentityColor() != 0) {
            honorView.setText(user.getIdentityTitle());
            honorView.setVisibility(View.VISIBLE);
            GradientDrawable bgShape = (GradientDrawable) honorView.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        } else {
            honorView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the row, so no holder is kept and every child lookup
        // below runs on each bind.
        View cv = super.getView(position, convertView, parent);
        CommentItem data = (CommentItem) getItem(position);
        // The row's tag is the comment ID, not a view holder.
        cv.setTag(data.getCommentID());

        PaintView avatar = (PaintView) cv.findViewById(R.id.avatar);
        ActivityLauncher.loadImageRounded(avatar, data.getUserInfo().getAvatar(), avatarRadius);

        TextView floor = (TextView) cv.findViewById(R.id.floor);
        // bindAuditState may hide the label again when the state is not one it recognizes.
        if (showAuditState) {
            floor.setVisibility(View.VISIBLE);
            bindAuditState(floor, data.getState());
        } else {
            floor.setVisibility(View.GONE);
        }

        TextView publishTime = (TextView) cv.findViewById(R.id.publish_time);
        publishTime.setText(DateUtils.formatTime(data.getCreateTime()));

        bindNick(cv, data.getUserInfo());
        bindAgeAndGender(cv, data.getUserInfo());
        cv.findViewById(R.id.moderator_flag).setVisibility(View.GONE);
        bindHonor(cv, data.getUserInfo());
        UserDisplayHelper.setRoleIconByUser(context, (ImageView) cv.findViewById(R.id.iv_role), data
                .getUserInfo());

        TextView content = (TextView) cv.findViewById(R.id.content);
        RelativeLayout rlyRetContent = (RelativeLayout) cv.findViewById(R.id.rly_ret_content);
        EmojiTextView tvReplyTip = (EmojiTextView) cv.findViewById(R.id.tv_ret_tip);
        EmojiTextView retcontent = (EmojiTextView) cv.findViewById(R.id.retcontent);
        PhotoWall photoWall = (PhotoWall) cv.findViewById(R.id.photoWall);

        // Recycled rows may still show the previous item's reply block and styling, so both are
        // reset before binding.
        rlyRetContent.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // The placeholder is used only outside audit mode. In audit mode a deleted comment keeps
        // its real text and the label reads as rejected.
        if (data.getState() == STATE_DELETED && !showAuditState) {
            content.setText("此用户已经将评论删除");
            content.setBackgroundResource(R.drawable.ret_comment_bg);
            int color = cv.getContext().getResources().getColor(R.color.dark_background);
            content.setTextColor(color);
            photoWall.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setBackgroundResource(0);
            content.setTextColor(ThemeUtils.getColor(context, R.attr.textColorPrimaryNew));
            // The current text size is used as the emoji image size, so inline faces match the
            // text height.
            float faceWidth = content.getTextSize();
            Spannable sp = EmojiParser.getInstance().parse(context, data.getText() + " ", (int) faceWidth);
            content.setText(sp);
            // Mentioned users in remindUsers become clickable links over the parsed content.
            new LinkMovementBinder().setTextView(content).addLinks(TopicDetailItemAdapter
                    .buildRemindUserLinks(context, data.remindUsers)).apply();
            // The quoted reply shows the replied-to author (remark preferred, cut with truncate(…,
            // 10)) and that comment's text (cut with truncate(…, 100)). If the quoted comment is
            // deleted, a fixed notice replaces its text.
            if (data.getRefComment() != null) {
                String szRetText = data.getRefComment().getText();
                if (data.getRefComment().getState() == STATE_DELETED) {
                    szRetText = "此评论已经删除";
                }
                tvReplyTip.setText("回复 " + FormatUtils.truncate(StringUtils.isNotEmpty(data.getRefComment().getUserRemark()) ? data
                        .getRefComment().getUserRemark() : data.getRefComment().getNick(), 10));
                retcontent.setText(FormatUtils.truncate(szRetText, 100));
                rlyRetContent.setVisibility(View.VISIBLE);
            }

            List<String> images = data.getImages();
            // getImages() must not return null, since bindImages calls size() on it.
            bindImages(photoWall, images);
        }

        EmojiTextView credit = (EmojiTextView) cv.findViewById(R.id.credit);
        // A score of 0 hides the credit line. Any other value, for example 5, is rendered as HTML
        // with the number in a colored font tag.
        if (data.getScore() != 0) {
            credit.setVisibility(View.VISIBLE);
            credit.setText(Html.fromHtml("送出：<font color='#f6525a'>" + String.valueOf(data.getScore()) + "</font>葫芦"));
        } else {
            credit.setVisibility(View.GONE);
        }

        EmojiTextView topic = (EmojiTextView) cv.findViewById(R.id.topic);
        // The prefix is added before truncating, so it counts toward the limit of 25.
        String topicTitle = "原帖：" + data.getTopicItem().getTitle();
        topic.setText(FormatUtils.truncate(topicTitle, 25));

        EmojiTextView category = (EmojiTextView) cv.findViewById(R.id.category);
        String cateTitle = "版块：" + data.getTopicCategory().getTitle();
        category.setText(FormatUtils.truncate(cateTitle, 25));

        return cv;
    }

    private void bindAuditState(TextView auditView, int status) {
        // States 2, 6 and 7 show the reject label and state 1 shows the under-review label. Any
        // other state hides the view.
        if (status == STATE_DELETED || status == STATE_REJECTED_6 || status == STATE_REJECTED_7) {
            auditView.setText(R.string.audit_reject);
            auditView.setTextColor(ThemeUtils.getColor(context, R.attr.textColorAuditReject));
        } else if (status == STATE_AUDITING) {
            auditView.setText(R.string.auditing);
            auditView.setTextColor(ThemeUtils.getColor(context, R.attr.textColorAuditing));
        } else {
            auditView.setVisibility(View.GONE);
        }
    }

    /**
     * The wall is read-only here. resetPhotos clears the previous row's photos before each URL is
     * added through replaceLastPhoto.
     */
    private void bindImages(PhotoWall photoWall, List<String> images) {
        photoWall.setReadOnly(true);
        if (images.size() > 0) {
            photoWall.resetPhotos();
            photoWall.setVisibility(View.VISIBLE);
            photoWall.setRadius(photoRadius);
            setPhotoWallLayout(photoWall, images.size());
            for (String url : images) {
                PhotoWall.Unit un = new PhotoWall.Unit();
                un.setUrl(url);
                photoWall.replaceLastPhoto(un);
            }
        } else {
            photoWall.setVisibility(View.GONE);
        }
    }

    /**
     * Each column is one third of the screen width minus 70dp. For example, on a 1080 px screen at
     * density 3.0, 70dp is 210 px, so scw is 870 and nitemW is 290. With 2 images the wall is 580
     * px wide with 2 columns. With 4 images it is 580 px wide in a 2×2 grid. With 7 images it is
     * 870 px wide with 3 columns. bindImages only calls this when there is at least one image.
     */
    private void setPhotoWallLayout(PhotoWall photoWall, int size) {
        int scw = DensityUtils.getScreenWidth(photoWall.getContext()) - DensityUtils
                .dipToPx(context, 70);
        int nitemW = scw / 3;
        if (size < 4) {
            photoWall.getLayoutParams().width = nitemW * size;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(size);
        } else if (size == 4) {
            photoWall.getLayoutParams().width = nitemW * 2;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(2);
        } else {
            photoWall.getLayoutParams().width = nitemW * 3;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(3);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Ties the row's view IDs to theme attributes so the skin system can restyle rows on a
        // theme change.
        setter.backgroundDrawable(R.id.topic_other, R.attr.listSelector)
                .textColor(R.id.content, R.attr.textColorPrimaryNew)
                .backgroundDrawable(R.id.rly_ret_content, R.attr.backgroundTopicReply)
                .textColor(R.id.content, R.attr.textColorPrimaryNew)
                .backgroundDrawable(R.id.cately, R.attr.backgroundTopicReplyCate)
                .backgroundColor(R.id.item_split, R.attr.splitColorDimNew)
                .textColor(R.id.credit, R.attr.textColorTertiaryNew)
                .textColor(R.id.topic, R.attr.textColorTertiaryNew)
                .textColor(R.id.category, R.attr.textColorTertiaryNew)
                .imageBrightness(R.id.avatar, R.attr.valBrightness);
    }
}
