/*
 * Fills a ListView with news comments. Each row shows the author's avatar, nick, age, honor badge
 * and role icon, the time, the comment text with emoji and links, an optional quote of the comment
 * being replied to, the news title and a fixed category label. Data enters through appendComments,
 * which replaces or extends the list and then refreshes the view. getView reuses convertView
 * without a holder and looks up every child on each bind. It also resets optional parts on each
 * bind, so a recycled row does not keep state from an earlier comment. applySkin pairs row views
 * with theme attributes for the skin system.
 */
package com.welvavan.ui.itemadapter.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.res.R;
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

public class NewsReplyCommentAdapter extends BaseAdapter implements GameItemListener{
    private Context mContext; 
    private List<NewsCommentItem> comments = new ArrayList<NewsCommentItem>();
    private LayoutInflater mInflater;
    /**
     * Avatar edge in pixels, converted once from 18dp in the constructor.
     */
    private int avatarSize = 0;
    
    public NewsReplyCommentAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        avatarSize = DensityUtils.dipToPx(mContext, 18);
    }
    
    /**
     * The data must not be null because addAll is called on it. With isClear true the list is
     * replaced, and with false the items are appended; duplicates are not filtered.
     */
    public void appendComments(List<NewsCommentItem> data,boolean isClear){
    	if (isClear)
    		comments.clear();
        comments.addAll(data);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return StringUtils.isEmpty(comments) ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty. getView casts and dereferences the result, so
        // it relies on being called only for positions below getCount.
        return StringUtils.isEmpty(comments) ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            // Inflated without a parent, so the row root's layout_ attributes from XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.include_message_item ,null);
        }
        
        NewsCommentItem data = (NewsCommentItem) getItem(position);
        PaintView avatar = (PaintView) convertView.findViewById(R.id.avatar);
        // A comment without a user gets an empty avatar, so a recycled row drops the last author's.
        ActivityLauncher.loadImageRounded(avatar, data.user != null ? data.user.getAvatar() : "", avatarSize);
        
        TextView floor = (TextView) convertView.findViewById(R.id.floor);
        floor.setText(String.format("%s楼",String.valueOf(data.seq)));
        floor.setVisibility(View.GONE);
        TextView publish_time = (TextView) convertView.findViewById(R.id.publish_time);
        publish_time.setText(DateUtils.formatTime(data.createTime));
        bindNick(convertView,data.user);
        bindAge(convertView,data.user);
        // The moderator flag is hidden in every row of this list.
        convertView.findViewById(R.id.moderator_flag).setVisibility(View.GONE);
        bindHonor(convertView,data.user);
        
        //显示用户角色图标
        UserDisplayHelper.setRoleIcon(mContext,(ImageView)convertView.findViewById(R.id.iv_role),data.user != null ? data.user.getRole() : 0);
        
        final TextView content = (TextView) convertView.findViewById(R.id.content);
        final RelativeLayout rlyRetContent = (RelativeLayout)convertView.findViewById(R.id.rly_ret_content);
        final EmojiTextView tvReplyTip  = (EmojiTextView) convertView.findViewById(R.id.tv_ret_tip);
        final EmojiTextView retcontent = (EmojiTextView) convertView.findViewById(R.id.retcontent);
        PhotoWall photoWall = (PhotoWall) convertView.findViewById(R.id.photoWall);
        
        // The quoted block is reset to hidden on each bind. It is shown again below only when the
        // comment has a refComment, so a recycled row never shows an old quote.
        rlyRetContent.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // State 2 replaces the text with a fixed notice that the user deleted the comment, gives
        // it the quote background and a dark color, and hides the photo wall.
        if (data.state == 2){
            content.setText("此用户已经将评论删除");
            content.setBackgroundResource(R.drawable.ret_comment_bg);
            int color = convertView.getContext().getResources().getColor(R.color.dark_background);
            content.setTextColor(color);
            photoWall.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setBackgroundResource(0);
            // Reads textColorPrimaryNew from the current theme. If the theme does not define it,
            // the view's current color is kept. The TypedArray must be recycled after use.
            TypedArray ta = mContext.obtainStyledAttributes(new int[]{R.attr.textColorPrimaryNew});
            content.setTextColor(ta.getColor(0, content.getCurrentTextColor()));
            ta.recycle();
            // Emoji images are sized to the text size in pixels, so they match the surrounding
            // text.
            float faceWidth = content.getTextSize();
            Spannable sp = EmojiParser.getInstance().parse(mContext,data.text + " ",(int)faceWidth);
            content.setText(sp);
            
            // Attaches the link handling used by topic details to the comment text.
            new LinkMovementBinder().setTextView(content)
                .addLink(TopicDetailItemAdapter.createLinkMovement(mContext)).apply();
            
            if (data.refComment != null){
                String szRetText = data.refComment.text;
                // A quoted comment with state 2 shows a fixed deleted notice instead of its text.
                if (data.refComment.state == 2){
                    szRetText = "此评论已经删除";
                }
                // The quoted author's remark wins over the nick. The name is cut at 10 and the
                // quoted text at 100 through FormatUtils.ellipsize.
                tvReplyTip.setText("回复 " + FormatUtils.ellipsize(StringUtils.isNotEmpty(data.refComment.userRemark)
                        ? data.refComment.userRemark : data.refComment.nick, 10));
                retcontent.setText(FormatUtils.ellipsize(szRetText,100));
                rlyRetContent.setVisibility(View.VISIBLE);
            }
        }
        
        EmojiTextView credit = (EmojiTextView) convertView.findViewById(R.id.credit);
        // The credit view is hidden in every row.
        credit.setVisibility(View.GONE);
        EmojiTextView topic = (EmojiTextView) convertView.findViewById(R.id.topic);
        // The title line appears only when the comment carries its news. The text is a title
        // prefix plus the news title, cut at 25 through FormatUtils.ellipsize.
        if (data.news != null){
            topic.setVisibility(View.VISIBLE);
            String topicTitle= "标题：" + data.news.title;
            topic.setText(FormatUtils.ellipsize(topicTitle,25));
        }else{
            topic.setVisibility(View.GONE);
        }
        
        EmojiTextView category = (EmojiTextView) convertView.findViewById(R.id.category);
        // Every row gets the same category label.
        String cateTitle = "资讯评论";
        category.setText(FormatUtils.ellipsize(cateTitle,25));
        
        return convertView;
    }

    /**
     * Clears the nick when user is null. A user with at least one medal has the name ellipsized at
     * 4. Everyone else goes through ellipsizeNick. The remark takes priority over the nick in both
     * cases.
     */
    private void bindNick(View v, UserBaseInfo user){
        if(user != null){
            EmojiTextView nick = (EmojiTextView) v.findViewById(R.id.nick);
            String nickname;
            if (user.getMedalList() != null && user.getMedalList().size() > 0){
                nickname = FormatUtils
                        .ellipsize(StringUtils.isNotEmpty(user.getUserRemark()) ? user.getUserRemark()
                                : user.getNick(), 4);
            }else{
                nickname = FormatUtils
                        .ellipsizeNick(StringUtils.isNotEmpty(user.getUserRemark()) ? user.getUserRemark()
                                : user.getNick());
            }
            nick.setText(nickname);
            nick.setTextColor(UserDisplayHelper.getNickColor(v.getContext(), user));
        } else {
            ((TextView) v.findViewById(R.id.nick)).setText("");
        }
    }
    
    /**
     * Gender 1 gets the female background and icon. Every other value gets the male ones. Without
     * a user the age is hidden.
     */
    private void bindAge(View view,UserBaseInfo user){
        if(user != null){
            TextView user_age = (TextView) view.findViewById(R.id.user_age);
            user_age.setVisibility(View.VISIBLE);
            user_age.setText(Integer.toString(user.getAge()));
            if(user.getGender()==1){
                user_age.setBackgroundResource(R.drawable.bg_gender_female);
                user_age.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.user_female),null,null,null);
            } else {
                user_age.setBackgroundResource(R.drawable.bg_gender_male);
                user_age.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.user_male),null,null,null);
            }
        } else {
            view.findViewById(R.id.user_age).setVisibility(View.GONE);
        }
    }
    
    /**
     * The annotation only marks the API level for lint. An identity color of 0 means there is no
     * honor, so the badge is hidden, as it is without a user. Otherwise the badge background is
     * cast to GradientDrawable, so the layout must give tv_honor a shape drawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindHonor(View v, UserBaseInfo user) {
        if (user != null) {
            TextView tv_honor = (TextView) v.findViewById(R.id.tv_honor);
            if (user.getIdentityColor() != 0) {
                tv_honor.setText(user.getIdentityTitle());
                tv_honor.setVisibility(View.VISIBLE);
                GradientDrawable bgShape = (GradientDrawable) tv_honor.getBackground().mutate();
                bgShape.setColor(user.getIdentityColor());
            } else {
                tv_honor.setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.tv_honor).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Each call pairs a view id in the row with a theme attribute for its background, text
        // color or, for the avatar, brightness.
        setter.background(R.id.topic_other, R.attr.listSelector).textColor(R.id.content, R.attr.textColorPrimaryNew)
                .background(R.id.rly_ret_content, R.attr.backgroundTopicReply)
                .textColor(R.id.content, R.attr.textColorPrimaryNew)
                .background(R.id.cately, R.attr.backgroundTopicReplyCate).backgroundColor(R.id.item_split, R.attr.splitColorDimNew)
                .textColor(R.id.credit, R.attr.textColorTertiaryNew).textColor(R.id.topic, R.attr.textColorTertiaryNew)
                .textColor(R.id.category, R.attr.textColorTertiaryNew)
                .brightness(R.id.avatar, R.attr.valBrightness);
    }
    
}
