/*
 * Backs a topic detail list as a BaseAdapter over a PageList, with four row kinds: the topic
 * itself at position 0, later TopicItem entries shown as recommended topics, CommentEmpty
 * placeholders, and every other entry bound as a CommentItem reply. getView picks the row kind,
 * reuses a holder kept in the row's tag, and hands off to a bind method. The bind methods share
 * helpers for avatar, nick, medals, scores, photo walls and linkified text. Rich topic bodies are
 * rebuilt block by block, and their GIF blocks are tracked in four lists of (view, picture) pairs.
 * playVisibleGifs, onPause and the tap handlers keep those lists in step as the list scrolls or
 * the screen pauses. State set from outside (post range, subarea, category, only-poster mode,
 * click listener) is read at bind time, so it shows once rows are bound again.
 */
package com.welvavan.ui.itemadapter.topic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.PageList;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.CommentEmpty;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichItem;
import com.welvavan.data.topic.ScoreItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.login.ImageFormatHelper;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.preview.PhotoPreview;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.richtext.RichTextView;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.HyperlinkEmojiTextView;
import com.welvavan.widget.textview.HyperlinkTextView;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.welvavan.widget.textview.movement.LinkConsumableTextView;
import com.welvavan.widget.textview.movement.LinkMovementBinder;
import com.welvavan.widget.textview.movement.LinkSpanBuilder;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Row data comes from the PageList that getPageList exposes, and callers fill it before notifying.
 * Theme bindings for every row layout are supplied through applySkin.
 */
public class TopicDetailItemAdapter extends BaseAdapter implements GameItemListener
{
    private static final String TAG = "TopicDetailItemAdapter";
    private LayoutInflater mInflater = null;
    /**
     * Sole source of rows: getCount and getItem read it directly. bindRemindUsers also takes the
     * remind-user list from here rather than from the topic item.
     */
    private PageList pageList = null;
    /**
     * Stays null until setTopicCategory is called; while it is null, setModeratorFlag hides the
     * moderator badge on every row.
     */
    private TopicCategory topicCategory = null;

    /**
     * 18dp converted to pixels once, used as the corner radius of the author avatar in both top
     * and reply rows.
     */
    private float avatarSize = 0;
    /**
     * Post ids that bound the run of recommended topics, set together by setPostRange. A recommend
     * row whose id equals startId gets a top spacer. One whose id equals endId gets a bottom
     * spacer unless it is the last row. When both ids are positive, the top row hides its bottom
     * divider.
     */
    private long startId;
    private long endId;
    private Activity activity;
    private String subareaName;
    private String gameId;
    /**
     * Expanded or collapsed state of long replies, keyed by floor number (seq). A recycled row can
     * therefore restore what the reader chose for that floor. Entries are removed only by
     * clearSpreadStates.
     */
    private Map<Long, Boolean> spreadStates;
    /**
     * When true, the top row's comment counter shows a plain label instead of the formatted count;
     * setOnlyPoster changes it and redraws.
     */
    private boolean isOnlyPoster;
    /**
     * Every GIF block of the rich body built last, in document order. bindRichContent clears it
     * and addGifImage appends one pair per GIF block.
     */
    private List<Pair<View, PictureUnit>> gifPictures = new ArrayList<>();
    /**
     * Pairs whose animated file has loaded at least once, so later passes replay instead of
     * downloading. Because each rich rebuild creates new pair objects, bindRichContent carries
     * entries over by matching url and gifUrl.
     */
    private List<Pair<View, PictureUnit>> loadedGifPictures = new ArrayList<>();
    /**
     * Pairs judged visible enough to animate on the last playVisibleGifs pass, plus pairs started
     * by a tap; onPause stops them all and empties it.
     */
    private List<Pair<View, PictureUnit>> playingGifPictures = new ArrayList<>();
    /**
     * Pairs with a GIF request in flight, checked before starting another so one block is not
     * requested twice; callbacks remove the pair on success and on failure.
     */
    private List<Pair<View, PictureUnit>> loadingGifPictures = new ArrayList<>();
    /**
     * The topic last bound into the top row. Reply rows compare their author id with its author to
     * show the host tag, and leave that tag untouched while this is still null.
     */
    private TopicItem topItem;
    /**
     * Shared by every medal strip; a tap anywhere on the strip opens the exchange center screen
     * through ActivityLauncher.
     */
    private View.OnClickListener medalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.openExchangeCenter(activity, 1);
        }
    };
    /**
     * Unique tags (post ids as strings) of recommended-topic links in rich text whose result
     * listener reported success. bindRichContent clears it per build and drops matching topics
     * from the link lists it builds for later text blocks.
     */
    private List<String> clickedTopicIds = new ArrayList<>();
    /**
     * 3dp in pixels, the corner radius applied to photo wall thumbnails in bindPhotoWall.
     */
    private int radius;
    /**
     * Praise counter of the app-topic row bound last, so setPraiseCount can update it in place
     * without rebinding; before any app topic is bound it is null and setPraiseCount does nothing.
     */
    private PreOrPostfixTextView topPraiseView;

    /**
     * Tag object put on score views so the single scoreClickListener knows which credit list to
     * open: the post id with isTopic true for the topic, the comment id with isTopic false for a
     * reply.
     */
    static class ClickInfo
    {
        long id;
        boolean isTopic;

        ClickInfo(long _id, boolean _isTopic)
        {
            id = _id;
            isTopic = _isTopic;
        }
    }
    /**
     * ListView requires types in the range 0 to getViewTypeCount() - 1, and each constant here
     * maps to exactly one layout in getView.
     */
    private static final int TYPE_TOP = 0;
    private static final int TYPE_OTHER = TYPE_TOP + 1;
    private static final int TYPE_RECOMMEND = TYPE_OTHER + 1;
    private static final int TYPE_EMPTY = TYPE_RECOMMEND + 1;

    /**
     * Calls are always preceded by a null check on clickListener, so a host that sets no listener
     * simply has these taps ignored.
     */
    public interface ItemClickListener
    {
        /**
         *
         * @param isTop 是否是点击头部的正文
         * @param comment 被点击的评论，只有点击评论时才不为null
         */
        void onItemClick(boolean isTop, CommentItem comment);
    }

    /**
     * Reads the ClickInfo that setScoreBindings or the score bind methods placed in the view tag,
     * so any view given this listener must receive such a tag first.
     */
    private View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickInfo clickInfo = (ClickInfo)view.getTag();
            ActivityLauncher.openCreditList(activity, clickInfo.id, clickInfo.isTopic);
        }
    };
    private TopicDetailItemAdapter.ItemClickListener clickListener;

    /**
     * Takes an Activity rather than a plain Context because screens are launched from it, and
     * bindAppTopic casts it to FragmentActivity for the photo preview. Pixel sizes depend only on
     * density, so they are computed once here.
     */
    public TopicDetailItemAdapter(Activity context)
    {
        pageList = new PageList();
        mInflater = LayoutInflater.from(context);
        activity = context;
        spreadStates = new HashMap<Long, Boolean>();

        avatarSize = DensityUtils.dipToPx(context, 18);
        radius = DensityUtils.dipToPx(context, 3);
    }

    /**
     * The type depends on both class and position: a TopicItem at 0 is the topic itself, and a
     * TopicItem anywhere else is a recommendation. For example, [TopicItem, CommentItem,
     * CommentEmpty, TopicItem] yields TOP, OTHER, EMPTY, RECOMMEND. Placing anything else at 0
     * turns the topic into a recommend row.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object item = getItem(position);

        if(item instanceof TopicItem && position == 0)
        {
            return TYPE_TOP;
        }
        else if(item instanceof TopicItem && position != 0)
        {
            return TYPE_RECOMMEND;
        }
        else if(item instanceof CommentEmpty)
        {
            return TYPE_EMPTY;
        }
        else
        {
            return TYPE_OTHER;
        }
    }

    /**
     * Must equal the number of type constants above; adding a row kind means raising this count
     * too.
     */
    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    /**
     * Each branch inflates its layout only when no recycled view is passed, and otherwise takes
     * the holder back from the tag. ListView hands back only views of the same type, so the cast
     * back to the matching holder holds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type;
        int p = position;
        type = getItemViewType(p);
        if(type == TYPE_TOP)
        {
            TopViewHolder topViewHolder;
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_topicdetail_one, parent, false);
                topViewHolder = new TopViewHolder(convertView);
                convertView.setTag(topViewHolder);
            }
            else
            {
                topViewHolder = (TopViewHolder) convertView.getTag();
            }
            bindTopHolder(topViewHolder, (TopicItem) getItem(p));
        }
        else if(type == TYPE_RECOMMEND)
        {
            RecommendViewHolder recommendViewHolder;
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_recommend_topic_list, parent, false);
                recommendViewHolder = new RecommendViewHolder(convertView);
                convertView.setTag(recommendViewHolder);
            }
            else
            {
                recommendViewHolder = (RecommendViewHolder) convertView.getTag();
            }
            bindRecommendHolder(recommendViewHolder, (TopicItem) getItem(p), p);
        }
        else if(type == TYPE_EMPTY)
        {
            // Empty rows keep no holder, since nothing in them is bound per position.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_topicdetail_empty, parent, false);
            }
            setEmptyClick(convertView);
        }
        else
        {
            OtherViewHolder otherViewHolder;
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_topicdetail_other, parent, false);
                otherViewHolder = new OtherViewHolder(convertView);
                convertView.setTag(otherViewHolder);
            }
            else
            {
                otherViewHolder = (OtherViewHolder) convertView.getTag();
            }
            bindOtherHolder(otherViewHolder, p);
        }
        return convertView;
    }

    /**
     * Meant to be fed from the list's scroll listener. Only the idle state triggers a GIF pass, so
     * playback does not start or stop in the middle of a fling.
     */
    public void onScrollStateChanged(int scrollState)
    {
        switch(scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                playVisibleGifs();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes which GIF blocks are on screen, then starts, loads or stops them. A block counts
     * as visible when at least a quarter of its height lies in its global visible rect. Blocks
     * that were already playing on the previous pass are left alone, and blocks that dropped out
     * are stopped at the end.
     */
    public void playVisibleGifs()
    {
        // The previous playing list is copied before clearing, because the final step compares
        // against it to find blocks that scrolled away.
        List<Pair<View, PictureUnit>> prePlayingGifList = new ArrayList<>(playingGifPictures);
        playingGifPictures.clear();

        for (int i = 0; i < gifPictures.size(); i++) {
            final Pair<View, PictureUnit> pair = gifPictures.get(i);
            final View gifView = pair.first;
            // getGlobalVisibleRect returns false when no part of the view is on screen; such
            // blocks are skipped and, if playing before, stopped at the end.
            Rect rect = new Rect();
            if (!gifView.getGlobalVisibleRect(rect)) {
                continue;
            }
            // Visible share of the block's height. For example, a 400px tall block with 90px
            // showing gives 0.225 and is skipped, while 100px showing gives exactly 0.25 and is
            // kept.
            float nVisibleRatio = (float) (rect.bottom - rect.top) / gifView.getHeight();
            if (nVisibleRatio < 0.25) {
                continue;
            }
            // Added before the already-playing check, so a block that stays visible remains in the
            // new list and survives the stop step at the end.
            playingGifPictures.add(pair);

            if (prePlayingGifList.contains(pair)) {
                continue;
            }

            final PipelineView pvCover = (PipelineView) gifView.findViewById(R.id.pv_gif_cover);
            final PipelineView pvGif = (PipelineView) gifView.findViewById(R.id.pv_gif);
            final ImageView ivGif = (ImageView) gifView.findViewById(R.id.iv_gif);
            final TextView tvProgress = (TextView) gifView.findViewById(R.id.tv_progress);

            // Loaded before: the tap icon and progress are hidden. If the GIF view is still shown,
            // only the animation is resumed; otherwise the file is requested again.
            if (loadedGifPictures.contains(pair)){
                ivGif.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                if (pvGif.getVisibility() == View.VISIBLE) {
                    pvGif.startAnimation();
                } else {
                    if (!loadingGifPictures.contains(pair)) {
                        File file = DrawableUtils.getCachedImageFileFromString(pair.second.gifUrl);
                        // A reload happens only when the file is in the local image cache or the
                        // device is on Wi-Fi, so a cached GIF replays on mobile data without a
                        // download.
                        if ((file != null && file.exists()) || NetworkUtils.isWifiConnected(activity)) {
                            loadingGifPictures.add(pair);
                            pvGif.setSource(UriUtils.parseUri(pair.second.gifUrl), Config.defaultConfig(), new PipelineView.ViewCallback() {
                                @Override
                                public void onProgress(float v) {

                                }
                                @Override
                                public void onSuccess(Drawable drawable) {
                                    loadingGifPictures.remove(pair);
                                    pvGif.setVisibility(View.VISIBLE);
                                    // Loading may finish after the block scrolled away, so
                                    // animation starts only if the pair is still in the playing
                                    // list; the view is made visible either way.
                                    if (playingGifPictures.contains(pair)) {
                                        pvGif.startAnimation();
                                    }
                                    // The static cover is hidden 200 ms after the GIF view becomes
                                    // visible rather than at once, so the cover stays on top
                                    // briefly while the GIF view appears.
                                    pvGif.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pvCover.setVisibility(View.GONE);
                                        }
                                    }, 200);
                                }
                                @Override
                                public void onFailure() {
                                    loadingGifPictures.remove(pair);
                                }
                            });
                        }
                    }
                }
            }
            else
            {
                // Never loaded: automatic loading happens only on Wi-Fi and when no request for
                // this pair is in flight. Otherwise the tap icon stays, and the tap handler from
                // addGifImage loads on demand.
                if (NetworkUtils.isWifiConnected(activity) && !loadingGifPictures.contains(pair))
                {
                    ivGif.setVisibility(View.GONE);
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText(" 0 %");
                    loadingGifPictures.add(pair);
                    pvGif.setSource(UriUtils.parseUri(pair.second.gifUrl), Config.defaultConfig(), new PipelineView.ViewCallback() {
                        @Override
                        public void onProgress(float v) {
                            // Converts the 0 to 1 fraction to a whole percent by truncation, e.g.
                            // 0.437 becomes 43 and is shown as " 43%".
                            int cur = (int)(v * 100);
                            tvProgress.setText(" " + cur + "%");
                        }

                        @Override
                        public void onSuccess(Drawable drawable) {
                            tvProgress.setVisibility(View.GONE);
                            loadingGifPictures.remove(pair);
                            // Once marked loaded, later passes take the replay branch above
                            // instead of downloading with a progress label.
                            loadedGifPictures.add(pair);
                            pvGif.setVisibility(View.VISIBLE);
                            if (playingGifPictures.contains(pair)) {
                                pvGif.startAnimation();
                            }
                            pvGif.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pvCover.setVisibility(View.GONE);
                                }
                            }, 200);
                        }

                        @Override
                        public void onFailure() {
                            // On failure the tap icon comes back, leaving a manual retry through
                            // the tap handler as the way to try again.
                            loadingGifPictures.remove(pair);
                            tvProgress.setVisibility(View.GONE);
                            ivGif.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        // 去除重复的
        prePlayingGifList.removeAll(playingGifPictures);

        // After the previous list loses every pair still visible, what remains are blocks that
        // were playing and have scrolled away. They are stopped with the tap icon shown again.
        for (Pair<View, PictureUnit> item : prePlayingGifList) {
            stopGif(item.first, true);
        }
    }

    /**
     * Forward from the host's resume. onPause emptied the playing list, so every visible block
     * counts as new here and is started again.
     */
    public void onResume()
    {
        playVisibleGifs();
    }

    /**
     * Stops each playing GIF without bringing back its tap icon. The list is then emptied so the
     * next playVisibleGifs pass treats visible blocks as new and restarts them.
     */
    public void onPause()
    {
        for (int i = 0; i < playingGifPictures.size(); i++) {
            View view = playingGifPictures.get(i).first;
            stopGif(view, false);
        }
        playingGifPictures.clear();
    }

    /**
     * Prefers the viewer's remark for the user over the nick, ellipsized to 8 through FormatUtils;
     * UserDisplayHelper picks the text color from the user.
     */
    private void setNick(EmojiTextView nick, UserBaseInfo user)
    {
        nick.setText(FormatUtils.ellipsize(StringUtils.isNotEmpty(user.getUserRemark()) ? user.getUserRemark() : user.getNick(), 8));
        nick.setTextColor(UserDisplayHelper.getNickColor(activity, user));
    }

    /**
     * The badge is hidden first on every call because rows are recycled, then shown only if the
     * user id is in the category's moderator list. The layout must give the badge a
     * GradientDrawable background for the cast to work.
     */
    private void setModeratorFlag(View flag, UserBaseInfo user)
    {
        GradientDrawable bgShape = (GradientDrawable) flag.getBackground();
        bgShape.setColor(Color.argb(255, 51, 181, 229));
        flag.setVisibility(View.GONE);
        if (topicCategory != null)
        {
            boolean isModerator = UserDisplayHelper.containsUser(user.getUserID(), topicCategory.getModerator());
            if (isModerator)
                flag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A gender value of 1 gets the female background and icon; any other value, including unknown
     * ones, gets the male styling.
     */
    private void setAgeAndGender(TextView tvUserAge, UserBaseInfo user)
    {
        tvUserAge.setText(String.valueOf(user.getAge()));
        if (user.getGender() == 1)
        {
            tvUserAge.setBackgroundResource(R.drawable.bg_gender_female);
            tvUserAge.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.user_female), null, null, null);
        }
        else
        {
            tvUserAge.setBackgroundResource(R.drawable.bg_gender_male);
            tvUserAge.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.user_male), null, null, null);
        }
    }

    /**
     * An identity color of 0 means no title, and the view is hidden. mutate() gives this view its
     * own copy of the background, so recoloring it does not change other views that share the same
     * drawable resource.
     */
    @TargetApi(16)
    private void setHonor(TextView tvHonor, UserBaseInfo user)
    {
        if (user.getIdentityColor() != 0)
        {
            tvHonor.setText(user.getIdentityTitle());
            tvHonor.setVisibility(View.VISIBLE);
            GradientDrawable bgShape = (GradientDrawable) tvHonor.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        }
        else
        {
            tvHonor.setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to six medal slots. All six are hidden first, then one is shown per medal in list
     * order; for example, three medals show slots 0 to 2 and leave 3 to 5 hidden. Medals past the
     * sixth have no case and are ignored. A null or empty list hides the whole strip.
     */
    private void setMedals(UserBaseInfo user, View lyMedal, PaintView ivMedal0, PaintView ivMedal1, PaintView ivMedal2,
                           PaintView ivMedal3, PaintView ivMedal4, PaintView ivMedal5)
    {
        if (user.getMedalList() != null && user.getMedalList().size() > 0)
        {
            lyMedal.setVisibility(View.VISIBLE);
            ivMedal0.setVisibility(View.GONE);
            ivMedal1.setVisibility(View.GONE);
            ivMedal2.setVisibility(View.GONE);
            ivMedal3.setVisibility(View.GONE);
            ivMedal4.setVisibility(View.GONE);
            ivMedal5.setVisibility(View.GONE);
            for (int i = 0; i < user.getMedalList().size(); i++)
            {
                switch (i)
                {
                    case 0:
                        ivMedal0.setVisibility(View.VISIBLE);
                        ivMedal0.setUri(UriUtils.parseUrl(user.getMedalList().get(i).getUrl()))
                                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .tagIgnored(activity)
                                .loadImage();
                        break;
                    case 1:
                        ivMedal1.setVisibility(View.VISIBLE);
                        ivMedal1.setUri(UriUtils.parseUrl(user.getMedalList().get(i).getUrl()))
                                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .tagIgnored(activity)
                                .loadImage();
                        break;
                    case 2:
                        ivMedal2.setVisibility(View.VISIBLE);
                        ivMedal2.setUri(UriUtils.parseUrl(user.getMedalList().get(i).getUrl()))
                                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .tagIgnored(activity)
                                .loadImage();
                        break;
                    case 3:
                        ivMedal3.setVisibility(View.VISIBLE);
                        ivMedal3.setUri(UriUtils.parseUrl(user.getMedalList().get(i).getUrl()))
                                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .tagIgnored(activity)
                                .loadImage();
                        break;
                    case 4:
                        ivMedal4.setVisibility(View.VISIBLE);
                        ivMedal4.setUri(UriUtils.parseUrl(user.getMedalList().get(i).getUrl()))
                                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .tagIgnored(activity)
                                .loadImage();
                        break;
                    case 5:
                        ivMedal5.setVisibility(View.VISIBLE);
                        ivMedal5.setUri(UriUtils.parseUrl(user.getMedalList().get(i).getUrl()))
                                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .tagIgnored(activity)
                                .loadImage();
                        break;
                }
            }
            lyMedal.setOnClickListener(medalClickListener);
        }
        else
        {
            lyMedal.setVisibility(View.GONE);
        }
    }

    /**
     * The count is passed to the format string as text. In only-poster mode the formatted count is
     * replaced by a plain label resource.
     */
    private void setCommentCount(TextView textView, long count)
    {
			String string = String.format(activity.getResources().getString(R.string.topic_comment_num), String.valueOf(count));
			if (isOnlyPoster)
				string = activity.getResources().getString(R.string.comment);
			textView.setText(string);
    }

    /**
     * The no-op listener makes the empty row clickable, so a tap on it is consumed by the row
     * itself and goes nowhere.
     */
    private void setEmptyClick(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Binds a reply row. The position both fetches the item and decides whether this is the last
     * row, which hides the bottom divider.
     */
    private void bindOtherHolder(OtherViewHolder otherHolder, int position)
    {
        // Every entry that is neither a TopicItem nor a CommentEmpty reaches here and must be a
        // CommentItem for this cast to succeed.
        final CommentItem data = (CommentItem) getItem(position);

        otherHolder.otherLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(false, data);
                }
            }
        });
        otherHolder.avatar.setUriWithFormat(UriUtils.parseUrl(data.getUserInfo().getAvatar()), Config.NetFormat.FORMAT_160)
                .setRadius(avatarSize)
                .setPlaceHolderResId(R.drawable.ic_avatar_place_holder)
                .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_avatar_err_holder : R.drawable.ic_avatar_err_holder_night)
                .tagIgnored(activity)
                .loadImage();
        // Tapping the header area opens the author's profile by user id and records a statistics
        // event.
        otherHolder.headerLayout.setOnClickListener(new UserAvatarClickListener(activity, data.getUserInfo().getUserID(), data.getUserInfo()));

        // A pinned reply hides its floor number and shows the pinned tag, whose stroked rounded
        // background is built in code with a 2dp corner radius.
        if(data.isCommentTop())
        {
            otherHolder.floor.setVisibility(View.GONE);
            otherHolder.commentTopTag.setVisibility(View.VISIBLE);
            Drawable background = DrawableUtils.createStrokeRoundRectPx(
                    Color.TRANSPARENT, 0, Color.parseColor("#5ca3e1"), DensityUtils.dipToPx(activity, 2));
            otherHolder.commentTopTag.setBackgroundDrawable(background);
        }
        else
        {
            otherHolder.floor.setVisibility(View.VISIBLE);
            otherHolder.commentTopTag.setVisibility(View.GONE);
            // The floor label is the seq followed by a suffix in the format string, e.g. seq 12
            // gives "12" plus that suffix.
            otherHolder.floor.setText(String.format("%s楼", data.getSeq()));
        }
        otherHolder.publishTime.setText(DateUtils.formatTime(data.getCreateTime()));
        // The host tag marks replies written by the topic's author, found by comparing user ids
        // with the last bound topic.
        if (topItem != null) {
				otherHolder.hostTag.setVisibility(data.getUserInfo().getUserID() == topItem.getUserInfo().getUserID() ? View.VISIBLE : View.GONE);
        }
        setNick(otherHolder.nick, data.getUserInfo());
        setAgeAndGender(otherHolder.userAge, data.getUserInfo());
        setHonor(otherHolder.honor, data.getUserInfo());
        setMedals(data.getUserInfo(), otherHolder.medalLayout, otherHolder.medal0, otherHolder.medal1,
                otherHolder.medal2,otherHolder.medal3, otherHolder.medal4, otherHolder.medal5);
        UserDisplayHelper.setRoleIconByUser(activity, otherHolder.roleIcon, data.getUserInfo());
        setModeratorFlag(otherHolder.moderatorFlag, data.getUserInfo());
        setIpAddress(otherHolder.ipAddress, data.getUserInfo());
        // Reset on every bind because rows are recycled; it is shown again below only for a reply
        // with score 0 and non-blank score text.
        otherHolder.scoreText.setVisibility(View.GONE);

        // State 2 shows only the deleted-content view and hides the text, quoted reply, toggle,
        // photos and scores. Other states bind the full reply.
        if (data.getState() == 2)
        {
            otherHolder.deletedContent.setVisibility(View.VISIBLE);
            otherHolder.contentShort.setVisibility(View.GONE);
            otherHolder.contentLong.setVisibility(View.GONE);
            otherHolder.more.setVisibility(View.GONE);
            otherHolder.retContentLayout.setVisibility(View.GONE);
            otherHolder.photoWall.setVisibility(View.GONE);
            otherHolder.scoreLayout.setVisibility(View.GONE);
        }
        else
        {
            otherHolder.deletedContent.setVisibility(View.GONE);
            otherHolder.retContentLayout.setVisibility(View.GONE);
            // The text is parsed once for emoji, sized to the short view's text size, and the same
            // spannable is set on both the short and the long view.
            Spannable sp = EmojiParser.getInstance().parse(activity, data.getText() + " ", (int)otherHolder.contentShort.getTextSize());
            otherHolder.contentShort.setText(sp);
            otherHolder.contentLong.setText(sp);
            // Each view gets its own binder and a fresh list of link builders, which puts URL
            // links and mentioned-user links on the short and long copies alike.
            new LinkMovementBinder().setTextView(otherHolder.contentShort)
                    .addLinks(buildRemindUserLinks(activity, data.remindUsers))
                    .apply();
            new LinkMovementBinder().setTextView(otherHolder.contentLong)
                    .addLinks(buildRemindUserLinks(activity, data.remindUsers))
                    .apply();
            // Runs after both views have their text, because it measures the long view's text to
            // decide whether the toggle is needed.
            setExpandableContent(otherHolder.contentShort, otherHolder.contentLong, otherHolder.more, data.getSeq());
            // A quoted reply shows the quoted author's remark or nick, ellipsized to 10, and the
            // quoted text ellipsized to 100. A quoted reply in state 2 has its text replaced by a
            // fixed placeholder.
            if (data.getRefComment() != null)
            {
                String szRetText = data.getRefComment().getText();
                if (data.getRefComment().getState() == 2)
                {
                    szRetText = "此评论已经删除";
                }
                String szRetContent = "回复 " + FormatUtils.ellipsize(StringUtils.isNotEmpty(data.getRefComment().getUserRemark()) ? data.getRefComment().getUserRemark() : data.getRefComment().getNick(), 10);
                otherHolder.retTip.setText(szRetContent);
                otherHolder.retContent.setText(FormatUtils.ellipsize(szRetText, 100));
                otherHolder.retContentLayout.setVisibility(View.VISIBLE);
            }

            List<String> images = data.getImages();
            // Reply photos report complaints with type 10 and the comment id, whereas the topic's
            // own photos use type 9 and the post id.
            otherHolder.photoWall.setComplaint(10, data.getCommentID());
            bindPhotoWall(otherHolder.photoWall, images, false);

            // Shows the free-text score line only for a zero score with non-blank text;
            // getScoreTxt must not return null here.
            if (data.getScore() == 0 && data.getScoreTxt().trim().length() > 0)
            {
                otherHolder.scoreText.setVisibility(View.VISIBLE);
                otherHolder.scoreText.setText(data.getScoreTxt());
            }
            // isTopic false makes the credit list open for this comment id rather than for the
            // post.
            bindOtherScoreList(otherHolder, data.getScoreCount(), data.getScoreList(), data.getCommentID(), false);
            otherHolder.splitItem.setVisibility(View.VISIBLE);
            // The last row hides its divider; for example, with 5 rows the reply at position 4 has
            // none.
            if (getCount() == position + 1)
            {
                otherHolder.splitItem.setVisibility(View.GONE);
            }
        }
    }

		/**
		 * Builds the URL link builder used first in every link list. A click records the link and
		 * an event, and opens the in-app browser; any exception there is only printed. The copy
		 * action puts the text on the clipboard and shows a short toast.
		 */
		public static LinkSpanBuilder createLinkMovement(final Context context) {
				return new LinkSpanBuilder().setPattern(HyperlinkTextView.URL_PATTERN)
								.setOnLinkClickListener(new LinkSpanBuilder.LinkClickListener() {

										@Override
										public void onLinkClick(String clickText) {
												try {
														StatisticsManager.getInstance().trackLink(clickText);
														StatisticsManager.getInstance().trackEvent("click_enter_link_page");
														String url = clickText;
														if (StringUtils.isNotEmpty(clickText) && clickText.toLowerCase().startsWith("www.")) {
																url = "http://" + clickText;
														}
														ActivityLauncher.openBrowser(context, url, null);
												} catch (Exception e) {
														e.printStackTrace();
												}
												if (StringUtils.isEmpty(clickText)) {
												}

										}
								})
								.setOnLinkCopyListener(new LinkSpanBuilder.LinkCopyListener() {
										@Override
										public void onLinkCopy(String clickText) {
												ClipboardUtils.copyText(clickText);
												ToastUtil.showShortToastIn(context, "复制成功");
										}
								});

		}

    /**
     * Returns the URL builder first, then one highlighted builder per mentioned user. Each of
     * these matches the span text built from the user's nick and opens that user's profile when
     * clicked. With a null or empty list, the result holds only the URL builder.
     */
    public static List<LinkSpanBuilder> buildRemindUserLinks(final Context context, List<CommentItem.RemindUser> remindUsers) {
				List<LinkSpanBuilder> links = new ArrayList<>();
        LinkSpanBuilder link = createLinkMovement(context);
        links.add(link);
        if (!StringUtils.isEmptyList(remindUsers)) {
            for (final CommentItem.RemindUser user : remindUsers) {
                LinkSpanBuilder lk = new LinkSpanBuilder().setText(SpEditText.buildSpanText(user.nick, 1))
                        .setHighlight(true)
                        .setOnLinkClickListener(new LinkSpanBuilder.LinkClickListener() {

                            @Override
                            public void onLinkClick(String clickText) {
                                ActivityLauncher.openProfileDetailById(context, user.userID);
                                StatisticsManager.getInstance().trackEvent("click_topic_detail_alt_user");
                            }
                        });
                links.add(lk);
            }
        }
        return links;
    }

    /**
     * Same shape as buildRemindUserLinks, but for RemindTopic entries. It matches the plain user
     * name and tags each link with the user id as its unique tag; a click opens that profile.
     */
    private List<LinkSpanBuilder> buildRemindTopicLinks(final Context context, List<RemindTopic> remindTopics) {
        List<LinkSpanBuilder> links = new ArrayList<>();
        LinkSpanBuilder link = createLinkMovement(context);
        links.add(link);
        if (!StringUtils.isEmptyList(remindTopics)) {
            for (final RemindTopic remindTopic : remindTopics) {
                LinkSpanBuilder lk = new LinkSpanBuilder().setText(remindTopic.userName)
                        .setUniqueTag(String.valueOf(remindTopic.userId))
                        .setHighlight(true)
                        .setOnLinkClickListener(new LinkSpanBuilder.LinkClickListener() {

                            @Override
                            public void onLinkClick(String clickText) {
                                ActivityLauncher.openProfileDetailById(context, remindTopic.userId);
                            }
                        });
                links.add(lk);
            }
        }
        return links;
    }

    /**
     * Builds highlighted links on recommended-topic titles, each tagged with its post id, that
     * open the topic and pass isVideoTopic == 1 as the flag. Only when isRich is true does each
     * link also report its result, recording successful tags in clickedTopicIds.
     */
    private List<LinkSpanBuilder> buildRecommendTopicLinks(final Context context, List<RecommendTopic> topicList, final boolean isRich) {
        List<LinkSpanBuilder> links = new ArrayList<>();
        LinkSpanBuilder link = createLinkMovement(context);
        links.add(link);
        if (!StringUtils.isEmptyList(topicList)) {
            for (final RecommendTopic recommendTopic : topicList) {
                LinkSpanBuilder lk = new LinkSpanBuilder().setText(recommendTopic.title)
                        .setUniqueTag(String.valueOf(recommendTopic.postID))
                        .setHighlight(true)
                        .setOnLinkClickListener(new LinkSpanBuilder.LinkClickListener() {

                            @Override
                            public void onLinkClick(String clickText) {
                                ActivityLauncher.openTopicDetail(context, recommendTopic.postID, recommendTopic.isVideoTopic == 1);
                                StatisticsManager.getInstance().trackEvent("click_topic_detail_alt_user");
                            }
                        });

                if (isRich) {
                    lk.setOnLinkResultListener(new LinkSpanBuilder.LinkResultListener() {

                        @Override
                        public void onResult(boolean succeed, String uniqueTag) {
                            if (succeed) {
                                clickedTopicIds.add(uniqueTag);
                            }
                        }
                    });
                }

                links.add(lk);
            }
        }
        return links;
    }

    /**
     * Binds the topic row and records it as topItem for later reply rows. postType 2 uses the app
     * layout. Types 1 and 4 use rich content, and any other type goes to bindTopicContent. The
     * divider order below matters: split2 and split3 are forced visible, then the remind and score
     * sections hide them when empty.
     */
    private void bindTopHolder(final TopViewHolder topHolder, TopicItem data)
    {
        topItem = data;
        topHolder.avatar.setUriWithFormat(UriUtils.parseUrl(data.getUserInfo().getAvatar()), Config.NetFormat.FORMAT_160)
                .setRadius(avatarSize)
                .setPlaceHolderResId(R.drawable.ic_avatar_place_holder)
                .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_avatar_err_holder : R.drawable.ic_avatar_err_holder_night)
                .tagIgnored(activity)
                .loadImage();
        topHolder.headerLayout.setOnClickListener(new UserAvatarClickListener(activity, data.getUserInfo().getUserID(), data.getUserInfo()));

        // The top row never shows a publish time.
        topHolder.publishTime.setVisibility(View.GONE);
        setNick(topHolder.nick, data.getUserInfo());
        setAgeAndGender(topHolder.userAge, data.getUserInfo());
        setHonor(topHolder.honor, data.getUserInfo());
        setMedals(data.getUserInfo(), topHolder.medalLayout, topHolder.medal0, topHolder.medal1, topHolder.medal2,
                topHolder.medal3, topHolder.medal4, topHolder.medal5);
        UserDisplayHelper.setRoleIconByUser(activity, topHolder.roleIcon, data.getUserInfo());
        setModeratorFlag(topHolder.moderatorFlag, data.getUserInfo());
        setCommentCount(topHolder.bottomCommentText, data.getCommentCount());
        setIpAddress(topHolder.ipAddress, data.getUserInfo());

        if (data.postType == 2) {
            topHolder.customTopicLayout.setVisibility(View.GONE);
            topHolder.appTopicLayout.setVisibility(View.VISIBLE);
            bindAppTopic(topHolder, data);
        } else {
            topHolder.customTopicLayout.setVisibility(View.VISIBLE);
            topHolder.appTopicLayout.setVisibility(View.GONE);

            if (data.postType == 1 || data.postType == 4) {
                topHolder.normalContent.setVisibility(View.GONE);
                topHolder.richContent.setVisibility(View.VISIBLE);
                bindRichContent(topHolder.richContent, data);
            } else {
							topHolder.normalContent.setVisibility(View.VISIBLE);
							topHolder.richContent.setVisibility(View.GONE);
							bindTopicContent(topHolder, data);
            }
            // Only the custom-topic branch wires this tap; for app topics, bindAppTopic wires its
            // own click layout to the same callback.
            topHolder.clickContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null)
                    {
                        clickListener.onItemClick(true, null);
                    }
                }
            });
        }

        // The score line starts hidden and is shown only for a zero score with non-blank text.
        topHolder.scoreText.setVisibility(View.GONE);
        topHolder.split3.setVisibility(View.GONE);
        if (data.getScore() == 0 && data.getScoreTxt().trim().length() > 0)
        {
            topHolder.scoreText.setVisibility(View.VISIBLE);
            topHolder.scoreText.setText(data.getScoreTxt());
        }

        // Both dividers are made visible here so the checks below decide alone. bindRemindUsers or
        // bindTopScoreList hides split3 when its section is empty, and split2 is hidden only when
        // both remind users and scores are empty.
        topHolder.split2.setVisibility(View.VISIBLE);
        topHolder.split3.setVisibility(View.VISIBLE);

        // When isRemindListShow() returns true the remind section is hidden. Otherwise
        // bindRemindUsers decides from the page list's users.
        if (!data.isRemindListShow()) {
            bindRemindUsers(topHolder);
        } else {
            topHolder.remindLayout.setVisibility(View.GONE);
            topHolder.split3.setVisibility(View.GONE);
        }

        bindTopScoreList(topHolder, data.getScoreCount(), data.getScoreList(), data.getPostID(), true);

        if (StringUtils.isEmptyList(pageList.getRemindUsers()) && StringUtils.isEmptyList(data.getScoreList())) {
            topHolder.split2.setVisibility(View.GONE);
        }
        // The moderator symbol appears for authenticated posts whose state is 1 or 3 and is hidden
        // for any other combination.
        if (data.isAuthention() && (data.getState() == 1 || data.getState() == 3)) {
            topHolder.moderatorSymbol.setVisibility(View.VISIBLE);
        } else {
            topHolder.moderatorSymbol.setVisibility(View.GONE);
        }

        // With a post range set (both ids positive), the top row drops its bottom divider.
        if (startId > 0 && endId > 0) {
            topHolder.splitItem.setVisibility(View.GONE);
        } else {
            topHolder.splitItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the label when the address is empty, but the text is set either way. The rounded
     * background is rebuilt on every bind from the current theme attribute, so it follows skin
     * changes.
     */
    private void setIpAddress(TextView tvIpAffiliation, UserBaseInfo data) {
        tvIpAffiliation.setVisibility(StringUtils.isNotEmpty(data.ipAddr) ? View.VISIBLE : View.GONE);
        tvIpAffiliation.setText(String.format("IP:%s", data.ipAddr));

        Drawable solidRectDrawable = DrawableUtils.createSolidRoundRect(activity, ThemeUtils.getColor(activity, R.attr.text_ip_bg_color), 3);
        tvIpAffiliation.setBackgroundDrawable(solidRectDrawable);
    }

    /**
     * Binds a recommended-topic row. Spacers and the divider are reset first because rows are
     * recycled, then adjusted by comparing the post id with startId and endId.
     */
    private void bindRecommendHolder(RecommendViewHolder holder, final TopicItem item, int position) {
        holder.topInterval.setVisibility(View.GONE);
        holder.bottomInterval.setVisibility(View.GONE);
        holder.splitRecommend.setVisibility(View.VISIBLE);

        if (startId == item.getPostID()) {
            holder.topInterval.setVisibility(View.VISIBLE);
        }
        // The bottom spacer marks the end of the recommended run, so it is skipped when that topic
        // is the list's last row, and the divider is hidden only when the spacer shows.
        if (endId == item.getPostID() && position < getCount() - 1) {
            holder.bottomInterval.setVisibility(View.VISIBLE);
            holder.splitRecommend.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this reads: (images non-empty and first image non-null) or
        // a non-empty voice string or at least one image in the rich detail. Any of these picks
        // the picture layout; otherwise the text-only layout is used.
        if(!StringUtils.isEmptyList(item.getImages()) && item.getImages().get(0) != null
                || !StringUtils.isEmpty(item.getVoice())
                || !StringUtils.isEmptyList(RichTextUtils.getImageInfosFromDetail(item.getDetail()))){
            holder.picLayout.setVisibility(View.VISIBLE);
            holder.wordLayout.setVisibility(View.GONE);

            // A non-empty voice string is parsed as VideoInfo and takes priority. Its cover image
            // fills the thumbnail with the video tag shown, and an unparsable string leaves the
            // cover unloaded.
            if (!StringUtils.isEmpty(item.getVoice())) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.picCountText.setVisibility(View.GONE);
                VideoInfo videoInfo = VideoInfo.convertFromString(item.getVoice());
                if (videoInfo != null) {
                    ActivityLauncher.loadSizedImageWithSize(holder.coverImage, videoInfo.imgurl, 180, 180);
                }
            } else if (!StringUtils.isEmptyList(item.getImages())) {
                holder.videoTag.setVisibility(View.GONE);
                holder.picCountText.setVisibility(View.GONE);
                ActivityLauncher.loadSizedImageWithSize(holder.coverImage, item.getImages().get(0), 180, 180);
                int picNum = item.getImages().size();
                // The count badge appears only for more than one image; a GIF topic shows a fixed
                // label instead of the count, e.g. 3 still images give "3" plus a suffix.
                if (picNum > 1) {
                    holder.picCountText.setVisibility(View.VISIBLE);
                    if (item.isGif()) {
                        holder.picCountText.setText("动图");
                    } else {
                        holder.picCountText.setText(String.valueOf(picNum) + "图");
                    }
                }
            } else {
                // Reached only when the voice string and the image list are both empty. The outer
                // check therefore guarantees at least one rich image, so the first one's url is
                // safe to read.
                if (item.getRich() == 1) {
                    holder.videoTag.setVisibility(View.GONE);
                    holder.picCountText.setVisibility(View.GONE);
                    ArrayList<ImageInfo> richImages = RichTextUtils.getImageInfosFromDetail(item.getDetail());
                    ActivityLauncher.loadSizedImageWithSize(holder.coverImage, richImages.get(0).url, 180, 180);
                    int picNum = richImages.size();
                    if (picNum > 1) {
                        holder.picCountText.setVisibility(View.VISIBLE);
                        if (item.isGif()) {
                            holder.picCountText.setText("动图");
                        } else {
                            holder.picCountText.setText(String.valueOf(picNum) + "图");
                        }
                    }
                }
            }
            holder.picTitle.setText(TopicAdapterFactory.buildTitle(activity, item));
            holder.picCreateTime.setText(DateUtils.formatTime(item.getCreateTime()));
        }else{
            holder.picLayout.setVisibility(View.GONE);
            holder.wordLayout.setVisibility(View.VISIBLE);
            holder.wordTitle.setText(TopicAdapterFactory.buildTitle(activity, item));
            holder.wordCreateTime.setText(DateUtils.formatTime(item.getCreateTime()));
        }

        // The flag passed to openTopicDetail is true exactly when the voice string is non-empty.
        // The subarea event is recorded only when a subarea name was set through setSubarea.
        holder.recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isTopic = false;
                if (!StringUtils.isEmpty(item.getVoice())) {
                    isTopic = true;
                }
                ActivityLauncher.openTopicDetail(activity, item.getPostID(), isTopic);
                if (!StringUtils.isEmpty(subareaName)) {
                    StatisticsManager.getInstance().trackCmsEvent("cms_topic_recommend", subareaName, gameId);
                }
            }
        });
    }

    /**
     * Fills the app-style topic: logo with a 12 radius, name from the title, version, and size. It
     * also wires the download area, the praise counter, the screenshots, the attribute rows, and
     * the introduction with recommended-topic links. A tap on the click layout reports a top-body
     * click.
     */
    private void bindAppTopic(final TopViewHolder holder, final TopicItem item) {
        holder.appLogo.setUriWithFormat(UriUtils.parseUrl(item.getAppLogo()), Config.NetFormat.FORMAT_160)
                .setRadius(12)
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .tagIgnored(activity)
                .loadImage();
        holder.appName.setText(item.getTitle());
        holder.appVersion.setText(String.format("版本号：%s", item.getAppVersion()));
        holder.appSize.setText(item.getAppSize());

        holder.yunFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = item.getAppUrl();
                if (StringUtils.isNotEmpty(item.getAppUrl()) && item.getAppUrl().toLowerCase().startsWith("www.")) {
                    url = "http://" + item.getAppUrl();
                }
                ActivityLauncher.openBrowser(activity, url, null);
            }
        });

        // Kept so setPraiseCount can change this counter later without rebinding; a zero or
        // negative count hides it.
        topPraiseView = holder.favorNum;
        if (item.getPraise() > 0) {
            holder.favorNum.setVisibility(View.VISIBLE);
            holder.favorNum.setValueText(String.valueOf(item.getPraise()));
        } else {
            holder.favorNum.setVisibility(View.GONE);
        }

        // A new adapter is created on each bind, with complaint type 9 and the post id. Photos are
        // set before it is attached, so the list gets the screenshots and orientation right away.
        ScreenshotAdapter adapter = new ScreenshotAdapter(activity, 9, item.getPostID());
        adapter.setPhotos(item.getScreenshots(), item.getAppOrientation());
        holder.screenshotList.setAdapter(adapter);
        adapter.setPhotoClickListener(new ScreenshotAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClick(int pos, ArrayList<String> mActualUrls, ArrayList<String> mPhotoWithSuffix, String statisticSource, int complaintType, long complaintId) {
                // The host must be a FragmentActivity for this cast; PhotoPreview is given both
                // url lists the screenshot adapter built, starting at the tapped index.
                PhotoPreview.from((FragmentActivity) activity)
                        .setIndicatorType(0)
                        .setSelectIndicatorColor(-1163714)
                        .setNormalIndicatorColor(-13020000)
                        .setAnimDuration(200L)
                        .setFullScreen(true)
                        .setStatisticsPage("topic_detail")
                        .setComplaint(complaintId, complaintType)
                        .setActualUrls(mActualUrls)
                        .setPhotoWithSuffixUrls(mPhotoWithSuffix)
                        .setDefaultShowPosition(pos)
                        .build()
                        .showWithThumbnailFinder(new ImageViewProvider() {
                            @Override
                            public View getImageView(int position) {
                                // Converts the adapter position to a child index by subtracting
                                // the first visible position, and returns null when that
                                // screenshot is not currently laid out.
                                View childView = holder.screenshotList.getChildAt(position - holder.screenshotList.getFirstVisiblePosition());
                                if(childView == null) {
                                    return null;
                                }
                                return childView.findViewById(R.id.photo);
                            }
                        });
            }
        });

        holder.appSystem.setValueText(item.getAppSystem());
        holder.appLanguage.setValueText(item.getAppLanguage());
        holder.appAuthor.setValueText(item.getUserInfo().getNick());
        // Shows the name of the first category tag whose id equals the topic's tag id, or an empty
        // string when none matches or the category has no tags.
        if (item.getCategory() != null && !StringUtils.isEmptyList(item.getCategory().getTags())) {
            String cate = "";
            for (TagInfo info : item.getCategory().getTags()) {
                if (info.getID() == item.getTagID()) {
                    cate = info.getName();
                    break;
                }
            }
            holder.appCate.setValueText(cate);
        } else {
            holder.appCate.setValueText("");
        }
        holder.appIntroduce.setText(item.getAppIntroduce());
        new LinkMovementBinder().setTextView(holder.appIntroduce)
                .addLinks(buildRecommendTopicLinks(activity, item.getRecommendTopics(), false))
                .apply();

        // The row divider follows the score list: hidden when there are no scores, visible
        // otherwise.
        if (StringUtils.isEmptyList(item.getScoreList())) {
            holder.splitItem.setVisibility(View.GONE);
        } else {
            holder.splitItem.setVisibility(View.VISIBLE);
        }

        holder.appTopicClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null)
                {
                    clickListener.onItemClick(true, null);
                }
            }
        });
    }

    /**
     * Values are read when rows are bound, so they show on rows bound after this call.
     */
    public void setPostRange(long startId, long endId) {
        this.startId = startId;
        this.endId = endId;
    }

    /**
     * The subarea name and game id are sent with the recommend-tap event, which is skipped while
     * the name is empty.
     */
    public void setSubarea(String subareaName, String gameId) {
        this.subareaName = subareaName;
        this.gameId = gameId;
    }

    /**
     * The number is written even when the view ends up hidden; a count of zero or less hides it.
     * Nothing happens until an app topic has been bound.
     */
    public void setPraiseCount(long num) {
        if (topPraiseView != null) {
            topPraiseView.setValueText(String.valueOf(num));
            if (num > 0) {
                topPraiseView.setVisibility(View.VISIBLE);
            } else {
                topPraiseView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * postType 3 renders the detail as rich content inside the normal container. Other types show
     * plain text with emoji, recommended-topic links and mentioned-user links. The photo wall is
     * hidden when a voice string is present and otherwise shows the topic images.
     */
    private void bindTopicContent(final TopViewHolder holder, final TopicItem topicItem) {
        if (topicItem.postType == 3) {
            holder.richNormalContent.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            bindRichContent(holder.richNormalContent, topicItem);
        } else {
            holder.richNormalContent.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            int faceWidth = (int) holder.contentText.getTextSize();
            // Empty or null detail is set as is, skipping the emoji parser.
            holder.contentText.setText(StringUtils.isEmpty(topicItem.getDetail())
                    ? topicItem.getDetail()
                    : EmojiParser.getInstance().parse(activity, topicItem.getDetail(), faceWidth, 0));
            List<LinkSpanBuilder> topicLinks = buildRecommendTopicLinks(activity, topicItem.getRecommendTopics(), false);
            List<LinkSpanBuilder> atUserLinks = buildRemindTopicLinks(activity, topicItem.getRemindTopics());
            new LinkMovementBinder().setTextView(holder.contentText)
                    .addLinks(topicLinks)
                    .addLinks(atUserLinks)
                    .apply();
        }

        if (!StringUtils.isEmpty(topicItem.getVoice())) {
            holder.photoWall.setVisibility(View.GONE);
        } else {
            holder.photoWall.setVisibility(View.VISIBLE);
            List<String> images = topicItem.getImages();
            holder.photoWall.setComplaint(9, topicItem.getPostID());
            bindPhotoWall(holder.photoWall, images, true);
        }
    }

    /**
     * Rebuilds the rich body from the parsed detail. It resets the link and GIF tracking (loaded
     * pairs are kept for the carry-over below), removes old blocks, then appends one block per
     * item: type 0 text, 3 GIF, 1 image, 2 game card. imageIndex counts images and GIFs together,
     * so each block's index lines up with the image infos set on the view.
     */
    private void bindRichContent(final RichTextView richTextView, final TopicItem topicItem) {
        clickedTopicIds.clear();
        gifPictures.clear();
        playingGifPictures.clear();
        loadingGifPictures.clear();
        richTextView.setComplaintInfo(9, topicItem.getPostID());
        richTextView.setCurrentTopicId(topicItem.getPostID());
        richTextView.removeAllViews();

        List<RichItem> richList = RichTextUtils.parseRichText(topicItem.getDetail());
        // Image infos are handed over before any block is added, so the indices given to image and
        // GIF blocks refer to this list.
        richTextView.setImageInfos(RichTextUtils.getImageInfosFromItems(richList));

        int imageIndex = 0;
        for (int i=0; i<richList.size(); i++) {
            RichItem item = richList.get(i);
            if (item.getCurrentType() == 0) {
                // Each text block is inserted at the current block count, which appends it after
                // the blocks added so far.
                final LinkConsumableTextView tv = richTextView.insertEditText(richTextView.getBlockCount(), "");
                tv.setText(EmojiParser.getInstance().parse(activity, item.getText(), (int)tv.getTextSize(), 0));
                // Works on a copy of the recommended topics minus those already recorded in
                // clickedTopicIds. Each recorded tag removes at most one topic; for example,
                // topics 11, 12, 13 with tag "12" recorded leave links for 11 and 13.
                List<RecommendTopic> tempTopics = new ArrayList<>();
                if (!StringUtils.isEmptyList(topicItem.getRecommendTopics())) {
                    List<RecommendTopic> copyLists = new ArrayList<>(topicItem.getRecommendTopics());
                    for (String uniqueTag : clickedTopicIds) {
                        Iterator<RecommendTopic> iterator = copyLists.iterator();
                        while (iterator.hasNext()) {
                            RecommendTopic topic = iterator.next();
                            if (uniqueTag.equals(String.valueOf(topic.postID))) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    tempTopics.addAll(copyLists);
                }
                List<LinkSpanBuilder> linkLists = buildRecommendTopicLinks(activity, tempTopics, true);
                List<LinkSpanBuilder> atUserLinks = buildRemindTopicLinks(activity, topicItem.getRemindTopics());
                new LinkMovementBinder().setTextView(tv)
                        .addLinks(linkLists)
                        .addLinks(atUserLinks)
                        .apply();
            }
            else if(item.getCurrentType() == 3)
            {
                // addGifImage appends the block, registers its pair, and returns the index
                // advanced by one.
                imageIndex = addGifImage(richTextView, imageIndex, item);
            }
            else if(item.getCurrentType() == 1)
            {
                int index = richTextView.getBlockCount();
                PictureUnit unit = RichTextUtils.toPictureUnit(item.getImageInfo());
                richTextView.addImageView(index, imageIndex, unit);
                imageIndex++;
            }
            else if(item.getCurrentType() == 2)
            {
                // A game block is added only when the topic's appLinks holds an entry with the
                // same app id; otherwise the item is skipped.
                RecommendGameInfo gameInfo = findGameInfo(topicItem.appLinks, item.getGameId());
                if(gameInfo != null)
                {
                    richTextView.addGameView(gameInfo);
                }
            }
        }
        // New pairs are created on each build, so old pairs would never match by contains(). The
        // new pair is kept when an old loaded pair has equal url and gifUrl; old pairs with no
        // match are dropped.
        List<Pair<View, PictureUnit>> tp = new ArrayList<Pair<View, PictureUnit>>();
        for (Pair<View, PictureUnit> item : gifPictures) {
            for (Pair<View, PictureUnit> succItem : loadedGifPictures) {
                if (succItem.second.url.equals(item.second.url) && succItem.second.gifUrl.equals(item.second.gifUrl)) {
                    tp.add(item);
                }
            }
        }
        loadedGifPictures.clear();
        if (!StringUtils.isEmptyList(tp)) {
            loadedGifPictures.addAll(tp);
        }

        // A tap on the rich content area reports a top-body click with no comment.
        richTextView.getContentLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(clickListener != null)
                {
                    clickListener.onItemClick(true, null);
                }
            }
        });
    }

    /**
     * Linear search that returns the first entry with a matching app id, or null for a null or
     * empty list or no match.
     */
    @Nullable
    private RecommendGameInfo findGameInfo(List<RecommendGameInfo> list, long appId)
    {
        RecommendGameInfo info = null;
        if(StringUtils.isNotEmptyList(list))
        {
            for(RecommendGameInfo gameInfo : list)
            {
                if(gameInfo.appID == appId)
                {
                    info = gameInfo;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Appends a GIF block at the end. Its static cover loads right away, and the pair is
     * registered in gifPictures so playVisibleGifs can manage it. The tap icon's handler loads or
     * replays on demand.
     */
    private int addGifImage(RichTextView richTextView, int imageIndex, RichItem item)
    {
        final PictureUnit unit = RichTextUtils.toPictureUnit(item.getImageInfo());
        int index = richTextView.getBlockCount();
        View gifView = richTextView.addGifView(index, imageIndex, unit);
        final PipelineView pvCover = (PipelineView) gifView.findViewById(R.id.pv_gif_cover);
        final PipelineView pvGif = (PipelineView) gifView.findViewById(R.id.pv_gif);
        pvCover.setSource(UriUtils.parseUri(unit.url), Config.defaultConfig(), null);
        final ImageView ivGif = (ImageView) gifView.findViewById(R.id.iv_gif);
        final TextView tvProgress = (TextView) gifView.findViewById(R.id.tv_progress);

        final Pair<View, PictureUnit> pair = new Pair<View, PictureUnit>(gifView, unit);
        gifPictures.add(pair);
        ivGif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ivGif.setVisibility(View.GONE);
                // Not loaded yet: loads with a progress label. On success the pair is marked
                // loaded and playing and the animation starts, while failure restores the tap
                // icon.
                if (!loadedGifPictures.contains(pair)) {
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText(" 0 %");
                    pvGif.setSource(UriUtils.parseUri(unit.gifUrl), Config.defaultConfig(), new PipelineView.ViewCallback() {

                        @Override
                        public void onSuccess(Drawable drawable) {
                            tvProgress.setVisibility(View.GONE);
                            loadedGifPictures.add(pair);
                            playingGifPictures.add(pair);
                            pvGif.setVisibility(View.VISIBLE);
                            pvGif.startAnimation();
                            pvGif.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pvCover.setVisibility(View.GONE);
                                }
                            }, 200);
                        }

                        @Override
                        public void onProgress(float progress) {
                            int cur = (int)(progress * 100);
                            tvProgress.setText(" " + cur + "%");
                        }

                        @Override
                        public void onFailure() {
                            tvProgress.setVisibility(View.GONE);
                            ivGif.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Already loaded: resumes the animation if the GIF view is shown; otherwise
                    // requests the file again without progress and plays it when ready.
                    if (pvGif.getVisibility() == View.VISIBLE) {
                        pvGif.startAnimation();
                    } else {
                        pvGif.setSource(UriUtils.parseUri(unit.gifUrl), Config.defaultConfig(), new PipelineView.ViewCallback() {

                            @Override
                            public void onSuccess(Drawable drawable) {
                                pvGif.setVisibility(View.VISIBLE);
                                pvGif.startAnimation();
                                pvGif.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pvCover.setVisibility(View.GONE);
                                    }
                                }, 200);
                            }

                            @Override
                            public void onProgress(float progress) {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }
            }
        });
        imageIndex++;
        return imageIndex;
    }

    /**
     * Acts only on a running animation. isShowGifIcon true brings the tap icon back, which is the
     * scroll-away case in playVisibleGifs; onPause passes false and leaves the icon hidden.
     */
    private void stopGif(View gifView, boolean isShowGifIcon) {
        PipelineView pv = (PipelineView) gifView.findViewById(R.id.pv_gif);
        if (pv.isAnimating()) {
            pv.stopAnimation();
            if (isShowGifIcon) {
                gifView.findViewById(R.id.iv_gif).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Users come from the page list, not the topic item. An empty list hides the section together
     * with split3.
     */
    private void bindRemindUsers(TopViewHolder topHolder)
    {
        List<UserBaseInfo> userList = pageList.getRemindUsers();
        if(StringUtils.isEmptyList(userList))
        {
            topHolder.remindLayout.setVisibility(View.GONE);
            topHolder.split3.setVisibility(View.GONE);
        }
        else
        {
            topHolder.remindLayout.setVisibility(View.VISIBLE);
            topHolder.remindUserText.setUserList(userList);
        }
    }

    /**
     * Looks up each child view once per inflated top row so binds avoid repeated findViewById;
     * fields cover both the custom and the app topic layouts of the same row.
     */
    private static class TopViewHolder
    {
        private View topLayout;
        private View clickContentLayout;
        private PaintView avatar;
        private View headerLayout;
        private TextView publishTime;
        private EmojiTextView nick;
        private TextView userAge;
        private TextView honor;
        private View medalLayout;
        private ImageView roleIcon;
        private View moderatorFlag;
        private RichTextView richContent;
        private RichTextView richNormalContent;
        private LinearLayout normalContent;
        private LinkConsumableTextView contentText;
        private PhotoWall photoWall;
        private LinearLayout remindLayout;
        private HyperlinkEmojiTextView remindUserText;
        private TextView scoreText;
        private LinearLayout scoreLayout;
        private ImageView moreIcon;
        private PaintView totalAvatar;
        private TextView totalScore;
        private TextView bottomCommentText;
        private TextView ipAddress;
        private View moderatorSymbol;
        private View scoreUser1;
        private View scoreUser2;
        private View scoreUser3;
        private View scoreUser4;
        private View scoreUser5;
        private PaintView medal0;
        private PaintView medal1;
        private PaintView medal2;
        private PaintView medal3;
        private PaintView medal4;
        private PaintView medal5;
        private PaintView scoreAvatar1;
        private PaintView scoreAvatar2;
        private PaintView scoreAvatar3;
        private PaintView scoreAvatar4;
        private PaintView scoreAvatar5;
        private TextView scoreCount1;
        private TextView scoreCount2;
        private TextView scoreCount3;
        private TextView scoreCount4;
        private TextView scoreCount5;
        private View split1;
        private View split2;
        private View split3;

        // app topic
        private View customTopicLayout;
        private View appTopicLayout;
        private View appTopicClickLayout;

        private View splitItem;
        private View yunFileLayout;
        private HListView screenshotList;
        private PaintView appLogo;
        private TextView appName;
        private TextView appVersion;
        private TextView appSize;
        private PreOrPostfixTextView favorNum;
        private PreOrPostfixTextView appSystem;
        private PreOrPostfixTextView appLanguage;
        private PreOrPostfixTextView appAuthor;
        private PreOrPostfixTextView appCate;
        private TextView appIntroduce;

        public TopViewHolder(View convertView)
        {
            clickContentLayout = convertView.findViewById(R.id.rly_click_content);
            avatar = (PaintView) convertView.findViewById(R.id.avatar);
            headerLayout = convertView.findViewById(R.id.layout_header);
            publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            nick = (EmojiTextView) convertView.findViewById(R.id.nick);
            userAge = (TextView) convertView.findViewById(R.id.user_age);
            honor = (TextView) convertView.findViewById(R.id.tv_honor);
            medalLayout = convertView.findViewById(R.id.ly_medal);
            roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
            moderatorFlag = convertView.findViewById(R.id.moderator_flag);
            richContent = (RichTextView)convertView.findViewById(R.id.rich_content);
            richNormalContent = (RichTextView)convertView.findViewById(R.id.rich_normal_content);
            normalContent = (LinearLayout)convertView.findViewById(R.id.normal_content);
            contentText = (LinkConsumableTextView)convertView.findViewById(R.id.content);
            photoWall = (PhotoWall)convertView.findViewById(R.id.photoWall);
            remindLayout = (LinearLayout)convertView.findViewById(R.id.ll_alt);
            remindUserText = (HyperlinkEmojiTextView)convertView.findViewById(R.id.tv_userlist);
            scoreText = (TextView)convertView.findViewById(R.id.tv_score);
            scoreLayout = (LinearLayout)convertView.findViewById(R.id.ly_score);
            moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
            totalAvatar = (PaintView)convertView.findViewById(R.id.iv_total);
            totalScore = (TextView)convertView.findViewById(R.id.tv_total);
            bottomCommentText = (TextView)convertView.findViewById(R.id.tv_bottom_comment);
            ipAddress = (TextView)convertView.findViewById(R.id.tv_ip_affiliation);
            moderatorSymbol = convertView.findViewById(R.id.iv_moderator_symbol);
            scoreUser1 = convertView.findViewById(R.id.rly_user1);
            scoreUser2 = convertView.findViewById(R.id.rly_user2);
            scoreUser3 = convertView.findViewById(R.id.rly_user3);
            scoreUser4 = convertView.findViewById(R.id.rly_user4);
            scoreUser5 = convertView.findViewById(R.id.rly_user5);
            medal0 = (PaintView)convertView.findViewById(R.id.iv_medal0);
            medal1 = (PaintView)convertView.findViewById(R.id.iv_medal1);
            medal2 = (PaintView)convertView.findViewById(R.id.iv_medal2);
            medal3 = (PaintView)convertView.findViewById(R.id.iv_medal3);
            medal4 = (PaintView)convertView.findViewById(R.id.iv_medal4);
            medal5 = (PaintView)convertView.findViewById(R.id.iv_medal5);
            scoreAvatar1 = (PaintView)convertView.findViewById(R.id.iv_userl);
            scoreAvatar2 = (PaintView)convertView.findViewById(R.id.iv_user2);
            scoreAvatar3 = (PaintView)convertView.findViewById(R.id.iv_user3);
            scoreAvatar4 = (PaintView)convertView.findViewById(R.id.iv_user4);
            scoreAvatar5 = (PaintView)convertView.findViewById(R.id.iv_user5);
            scoreCount1 = (TextView)convertView.findViewById(R.id.tv_countl);
            scoreCount2 = (TextView)convertView.findViewById(R.id.tv_count2);
            scoreCount3 = (TextView)convertView.findViewById(R.id.tv_count3);
            scoreCount4 = (TextView)convertView.findViewById(R.id.tv_count4);
            scoreCount5 = (TextView)convertView.findViewById(R.id.tv_count5);
            split1 = convertView.findViewById(R.id.split_item1);
            split2 = convertView.findViewById(R.id.split_item2);
            split3 = convertView.findViewById(R.id.split_item3);

            // app topic
            customTopicLayout = convertView.findViewById(R.id.ll_custom_topic_view);
            appTopicLayout = convertView.findViewById(R.id.ll_app_topic_view);
            appTopicClickLayout = convertView.findViewById(R.id.ll_app_topic_onclick_view);
            splitItem = convertView.findViewById(R.id.split_item);

            yunFileLayout = convertView.findViewById(R.id.rly_yun_file);
            screenshotList = (HListView) convertView.findViewById(R.id.hlv_app_screenshot);
            appLogo = (PaintView) convertView.findViewById(R.id.pv_app_logo);
            appName = (TextView) convertView.findViewById(R.id.tv_app_name);
            appVersion = (TextView) convertView.findViewById(R.id.tv_app_version);
            appSize = (TextView) convertView.findViewById(R.id.tv_app_size);
            favorNum = (PreOrPostfixTextView) convertView.findViewById(R.id.tv_favor_num);
            appSystem = (PreOrPostfixTextView) convertView.findViewById(R.id.tv_app_system);
            appLanguage = (PreOrPostfixTextView) convertView.findViewById(R.id.tv_app_language);
            appAuthor = (PreOrPostfixTextView) convertView.findViewById(R.id.tv_app_author);
            appCate = (PreOrPostfixTextView) convertView.findViewById(R.id.tv_app_cate);
            appIntroduce = (TextView) convertView.findViewById(R.id.tv_app_introduce);
        }
    }

    /**
     * Holds the picture and text-only variants of a recommend row; bindRecommendHolder shows one
     * and hides the other.
     */
    private static class RecommendViewHolder
    {
        private View recommendLayout;
        private View picLayout;
        private View wordLayout;
        private PaintView coverImage;
        private TextView picCountText;
        private ImageView videoTag;
        private EmojiTextView picTitle;
        private TextView picCreateTime;
        private EmojiTextView wordTitle;
        private TextView wordCreateTime;
        View topInterval;
        View bottomInterval;
        View splitRecommend;

        public RecommendViewHolder(View convertView)
        {
            recommendLayout = convertView.findViewById(R.id.ll_topic_recommend);
            picLayout = convertView.findViewById(R.id.topic_pic);
            wordLayout = convertView.findViewById(R.id.topic_w);
            coverImage = (PaintView)convertView.findViewById(R.id.iv_pic);
            picCountText = (TextView)convertView.findViewById(R.id.tv_pic);
            videoTag = (ImageView)convertView.findViewById(R.id.iv_video_tag);
            picTitle = (EmojiTextView)convertView.findViewById(R.id.title);
            picCreateTime = (TextView)convertView.findViewById(R.id.tv_create_time_pic);
            wordTitle = (EmojiTextView)convertView.findViewById(R.id.title_w);
            wordCreateTime = (TextView)convertView.findViewById(R.id.tv_create_time_w);
            topInterval= convertView.findViewById(R.id.item_top_interval);
            bottomInterval = convertView.findViewById(R.id.item_bottom_interval);
            splitRecommend = convertView.findViewById(R.id.item_split_recommend);
        }
    }

    /**
     * Reply-row views, looked up once per inflation. The score and medal slots mirror the top
     * row's so the shared helpers work on either holder.
     */
    private static class OtherViewHolder
    {
        private LinearLayout otherLayout;
        private PaintView avatar;
        private View headerLayout;
        private TextView floor;
        private TextView publishTime;
        private TextView hostTag;
        private TextView commentTopTag;
        private EmojiTextView nick;
        private TextView userAge;
        private TextView honor;
        private View medalLayout;
        private ImageView roleIcon;
        private View moderatorFlag;
        private TextView contentShort;
        private TextView contentLong;
        private TextView more;
        private LinearLayout retContentLayout;
        private EmojiTextView retContent;
        private EmojiTextView retTip;
        private TextView deletedContent;
        private PhotoWall photoWall;
        private TextView scoreText;
        private LinearLayout scoreLayout;
        private ImageView moreIcon;
        private PaintView totalAvatar;
        private TextView totalScore;
        private TextView ipAddress;
        private View splitItem;
        private View scoreUser1;
        private View scoreUser2;
        private View scoreUser3;
        private View scoreUser4;
        private View scoreUser5;
        private PaintView medal0;
        private PaintView medal1;
        private PaintView medal2;
        private PaintView medal3;
        private PaintView medal4;
        private PaintView medal5;
        private PaintView scoreAvatar1;
        private PaintView scoreAvatar2;
        private PaintView scoreAvatar3;
        private PaintView scoreAvatar4;
        private PaintView scoreAvatar5;
        private TextView scoreCount1;
        private TextView scoreCount2;
        private TextView scoreCount3;
        private TextView scoreCount4;
        private TextView scoreCount5;

        public OtherViewHolder(View convertView)
        {
            otherLayout = (LinearLayout)convertView.findViewById(R.id.topic_other);
            avatar = (PaintView)convertView.findViewById(R.id.avatar);
            headerLayout = convertView.findViewById(R.id.layout_header);
            floor = (TextView)convertView.findViewById(R.id.floor);
            publishTime = (TextView)convertView.findViewById(R.id.publish_time);
            hostTag = (TextView)convertView.findViewById(R.id.tv_host);
            commentTopTag = (TextView)convertView.findViewById(R.id.comment_top_tag);
            nick = (EmojiTextView)convertView.findViewById(R.id.nick);
            userAge = (TextView)convertView.findViewById(R.id.user_age);
            honor = (TextView)convertView.findViewById(R.id.tv_honor);
            medalLayout = convertView.findViewById(R.id.ly_medal);
            roleIcon = (ImageView)convertView.findViewById(R.id.iv_role);
            moderatorFlag = convertView.findViewById(R.id.moderator_flag);
            contentShort = (TextView)convertView.findViewById(R.id.content_short);
            contentLong = (TextView)convertView.findViewById(R.id.content_long);
            more = (TextView)convertView.findViewById(R.id.more);
            retContentLayout = (LinearLayout)convertView.findViewById(R.id.ll_ret_content);
            retContent = (EmojiTextView)convertView.findViewById(R.id.retcontent);
            retTip = (EmojiTextView)convertView.findViewById(R.id.tv_ret_tip);
            deletedContent = (TextView)convertView.findViewById(R.id.delcontent);
            photoWall = (PhotoWall)convertView.findViewById(R.id.photoWall);
            scoreText = (TextView)convertView.findViewById(R.id.tv_score);
            scoreLayout = (LinearLayout)convertView.findViewById(R.id.ly_score);
            moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
            totalAvatar = (PaintView)convertView.findViewById(R.id.iv_total);
            totalScore = (TextView)convertView.findViewById(R.id.tv_total);
            ipAddress = (TextView)convertView.findViewById(R.id.tv_ip_affiliation);
            splitItem = convertView.findViewById(R.id.split_item);
            medal0 = (PaintView)convertView.findViewById(R.id.iv_medal0);
            medal1 = (PaintView)convertView.findViewById(R.id.iv_medal1);
            medal2 = (PaintView)convertView.findViewById(R.id.iv_medal2);
            medal3 = (PaintView)convertView.findViewById(R.id.iv_medal3);
            medal4 = (PaintView)convertView.findViewById(R.id.iv_medal4);
            medal5 = (PaintView)convertView.findViewById(R.id.iv_medal5);
            scoreUser1 = convertView.findViewById(R.id.rly_user1);
            scoreUser2 = convertView.findViewById(R.id.rly_user2);
            scoreUser3 = convertView.findViewById(R.id.rly_user3);
            scoreUser4 = convertView.findViewById(R.id.rly_user4);
            scoreUser5 = convertView.findViewById(R.id.rly_user5);
            scoreAvatar1 = (PaintView)convertView.findViewById(R.id.iv_userl);
            scoreAvatar2 = (PaintView)convertView.findViewById(R.id.iv_user2);
            scoreAvatar3 = (PaintView)convertView.findViewById(R.id.iv_user3);
            scoreAvatar4 = (PaintView)convertView.findViewById(R.id.iv_user4);
            scoreAvatar5 = (PaintView)convertView.findViewById(R.id.iv_user5);
            scoreCount1 = (TextView)convertView.findViewById(R.id.tv_countl);
            scoreCount2 = (TextView)convertView.findViewById(R.id.tv_count2);
            scoreCount3 = (TextView)convertView.findViewById(R.id.tv_count3);
            scoreCount4 = (TextView)convertView.findViewById(R.id.tv_count4);
            scoreCount5 = (TextView)convertView.findViewById(R.id.tv_count5);
        }
    }

    /**
     * Callers add or change entries here and then notify the adapter; getCount and getItem read
     * this list directly.
     */
    public PageList getPageList() {
        return pageList;
    }

    /**
     * Only position 0 can yield TYPE_TOP, so at most one topic is inspected and the loop ends
     * right after it. The first app link with this id and booking info gets the new status, and
     * the list is redrawn.
     */
    public void updateBookStatus(long gameId, int status) {
        for(int i=0; i<getCount(); i++) {
            if(getItemViewType(i) != TYPE_TOP)
                continue;
            TopicItem item = (TopicItem)getItem(i);
            if(StringUtils.isNotEmptyList(item.appLinks)) {
                for(RecommendGameInfo gameInfo : item.appLinks) {
                    if(gameInfo.appID == gameId && gameInfo.dAppBookInfo != null) {
                        gameInfo.dAppBookInfo.setUserBookStatus(status);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            break;
        }
    }

    /**
     * Checks the topic row's app links and requests a booking status check for each app whose
     * booking info reports it can be booked.
     */
    public void bookAvailableApps() {
        for(int i=0; i<getCount(); i++) {
            if(getItemViewType(i) != TYPE_TOP)
                continue;
            TopicItem item = (TopicItem)getItem(i);
            if(StringUtils.isNotEmptyList(item.appLinks)) {
                for(RecommendGameInfo gameInfo : item.appLinks) {
                    if(gameInfo.dAppBookInfo != null && gameInfo.dAppBookInfo.canAppBook()) {
                        ResourceRequester.getInstance().requestAppBookStatusCheck(gameInfo.appID);
                    }
                }
            }
            break;
        }
    }

    /**
     * Read-only wall: photos are reset, the column layout is set from the image count, then each
     * url is appended as a unit. A null or empty list hides the wall.
     */
    private void bindPhotoWall(PhotoWall photoWall, List<String> images, boolean isTop)
    {
        photoWall.setReadOnly(true);
        photoWall.setImageFormat(ImageFormatHelper.getNetFormat(activity));
        photoWall.setTongjiPage("topic_detail");
        if(!StringUtils.isEmptyList(images))
        {
            photoWall.setRadius(radius);
            photoWall.resetPhotos();
            photoWall.setVisibility(View.VISIBLE);
            setPhotoWallColumns(photoWall, images.size(), isTop);

            for(String url : images)
            {
                PhotoWall.Unit un = new PhotoWall.Unit();
                un.setUrl(url);
                photoWall.replaceLastPhoto(un);
            }
        }
        else
        {
            photoWall.setVisibility(View.GONE);
        }
    }

    /**
     * Item width is a third of the screen minus a margin, 24dp for the topic and 70dp for replies.
     * On a 1080px screen at density 3, the topic gives (1080 - 72) / 3 = 336px. Then 2 images use
     * 2 columns and 672px, 4 images a 2x2 grid of 672px, and 7 images 3 columns of 1008px.
     */
    private void setPhotoWallColumns(PhotoWall photoWall, int size, boolean isTop)
    {
        int nitemW;
        if(isTop)
        {
            nitemW = (DensityUtils.getScreenWidth(photoWall.getContext()) - DensityUtils.dipToPx(activity, 24)) / 3;
        }
        else
        {
            nitemW = (DensityUtils.getScreenWidth(photoWall.getContext()) - DensityUtils.dipToPx(activity, 70)) / 3;
        }

        if(size < 4)
        {
            photoWall.getLayoutParams().width = nitemW * size;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(size);
        }
        else if(size == 4)
        {
            photoWall.getLayoutParams().width = nitemW * 2;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(2);
        }
        else
        {
            photoWall.getLayoutParams().width = nitemW * 3;
            photoWall.setMaxPhotoNum(size);
            photoWall.setNumColumns(3);
        }
    }

    @Override
    public int getCount()
    {
        return pageList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return pageList.get(position);
    }

    /**
     * Every row reports id 0; hasStableIds keeps BaseAdapter's default of false.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public void setTopicCategory(TopicCategory topicCategory)
    {
        this.topicCategory = topicCategory;
    }

    /**
     * Forgets every reply's expanded state, so later binds start collapsed again.
     */
    public void clearSpreadStates()
    {
        spreadStates.clear();
    }

    /**
     * Opens the profile for the stored user id and records an avatar-click event; the context is
     * the adapter's activity.
     */
    private class UserAvatarClickListener implements View.OnClickListener
    {
        Context context;
        long userID;
        UserBaseInfo userInfo;

        UserAvatarClickListener(Context context, long userID, UserBaseInfo info)
        {
            this.context = context;
            this.userID = userID;
            this.userInfo = info;
        }

        @Override
        public void onClick(View view)
        {
            ActivityLauncher.openProfileDetailById(context, userID);
            StatisticsManager.getInstance().trackEvent("click_topic_detail_user_avatar");
        }
    }

    /**
     * Shows up to five scorers. Slots 2 to 5 are hidden first, and the loop makes each filled slot
     * visible and clickable; entries past the fifth are ignored. The total is prefixed with + when
     * positive: 15 gives "+15", while 0 and -3 stay "0" and "-3". An empty list also hides split3.
     */
    private void bindTopScoreList(TopViewHolder topHolder, long scoreCount, List<ScoreItem> scoreList, long post_id, boolean isTopic)
    {
        if(scoreList == null || scoreList.isEmpty())
        {
            topHolder.scoreLayout.setVisibility(View.GONE);
            topHolder.split3.setVisibility(View.GONE);
        }
        else
        {
            ClickInfo clickInfo = new ClickInfo(post_id, isTopic);
            topHolder.scoreLayout.setVisibility(View.VISIBLE);
            topHolder.moreIcon.setVisibility(View.VISIBLE);
            topHolder.moreIcon.setTag(clickInfo);
            topHolder.moreIcon.setOnClickListener(scoreClickListener);
            topHolder.totalAvatar.setTag(clickInfo);
            topHolder.totalAvatar.setOnClickListener(scoreClickListener);
            if(scoreCount > 0)
            {
                topHolder.totalScore.setText(String.format("+%d", scoreCount));
            }
            else
            {
                topHolder.totalScore.setText(String.valueOf(scoreCount));
            }
            topHolder.scoreUser2.setVisibility(View.GONE);
            topHolder.scoreUser3.setVisibility(View.GONE);
            topHolder.scoreUser4.setVisibility(View.GONE);
            topHolder.scoreUser5.setVisibility(View.GONE);

            for(int i=0; i<scoreList.size(); i++)
            {
                switch(i)
                {
                    case 0:
                        setScoreBindings(topHolder.scoreUser1, clickInfo);
                        setScoreAvatar(scoreList.get(0), topHolder.scoreAvatar1);
                        setScoreText(scoreList.get(0), topHolder.scoreCount1);
                        break;
                    case 1:
                        setScoreBindings(topHolder.scoreUser2, clickInfo);
                        setScoreAvatar(scoreList.get(1), topHolder.scoreAvatar2);
                        setScoreText(scoreList.get(1), topHolder.scoreCount2);
                        break;
                    case 2:
                        setScoreBindings(topHolder.scoreUser3, clickInfo);
                        setScoreAvatar(scoreList.get(2), topHolder.scoreAvatar3);
                        setScoreText(scoreList.get(2), topHolder.scoreCount3);
                        break;
                    case 3:
                        setScoreBindings(topHolder.scoreUser4, clickInfo);
                        setScoreAvatar(scoreList.get(3), topHolder.scoreAvatar4);
                        setScoreText(scoreList.get(3), topHolder.scoreCount4);
                        break;
                    case 4:
                        setScoreBindings(topHolder.scoreUser5, clickInfo);
                        setScoreAvatar(scoreList.get(4), topHolder.scoreAvatar5);
                        setScoreText(scoreList.get(4), topHolder.scoreCount5);
                        break;
                }
            }
        }
    }

    /**
     * Reply counterpart of bindTopScoreList with the same slot and total rules; it has no split3
     * to hide.
     */
    private void bindOtherScoreList(OtherViewHolder otherHolder, long scoreCount, List<ScoreItem> scoreList, long post_id, boolean isTopic)
    {
        if(scoreList == null || scoreList.isEmpty())
        {
            otherHolder.scoreLayout.setVisibility(View.GONE);
        }
        else
        {
            ClickInfo clickInfo = new ClickInfo(post_id, isTopic);
            otherHolder.scoreLayout.setVisibility(View.VISIBLE);
            otherHolder.moreIcon.setVisibility(View.VISIBLE);
            otherHolder.moreIcon.setTag(clickInfo);
            otherHolder.moreIcon.setOnClickListener(scoreClickListener);
            otherHolder.totalAvatar.setTag(clickInfo);
            otherHolder.totalAvatar.setOnClickListener(scoreClickListener);
            if(scoreCount > 0)
            {
                otherHolder.totalScore.setText(String.format("+%d", scoreCount));
            }
            else
            {
                otherHolder.totalScore.setText(String.valueOf(scoreCount));
            }
            otherHolder.scoreUser2.setVisibility(View.GONE);
            otherHolder.scoreUser3.setVisibility(View.GONE);
            otherHolder.scoreUser4.setVisibility(View.GONE);
            otherHolder.scoreUser5.setVisibility(View.GONE);
            for(int i=0; i<scoreList.size(); i++)
            {
                switch(i)
                {
                    case 0:
                        setScoreBindings(otherHolder.scoreUser1, clickInfo);
                        setScoreAvatar(scoreList.get(0), otherHolder.scoreAvatar1);
                        setScoreText(scoreList.get(0), otherHolder.scoreCount1);
                        break;
                    case 1:
                        setScoreBindings(otherHolder.scoreUser2, clickInfo);
                        setScoreAvatar(scoreList.get(1), otherHolder.scoreAvatar2);
                        setScoreText(scoreList.get(1), otherHolder.scoreCount2);
                        break;
                    case 2:
                        setScoreBindings(otherHolder.scoreUser3, clickInfo);
                        setScoreAvatar(scoreList.get(2), otherHolder.scoreAvatar3);
                        setScoreText(scoreList.get(2), otherHolder.scoreCount3);
                        break;
                    case 3:
                        setScoreBindings(otherHolder.scoreUser4, clickInfo);
                        setScoreAvatar(scoreList.get(3), otherHolder.scoreAvatar4);
                        setScoreText(scoreList.get(3), otherHolder.scoreCount4);
                        break;
                    case 4:
                        setScoreBindings(otherHolder.scoreUser5, clickInfo);
                        setScoreAvatar(scoreList.get(4), otherHolder.scoreAvatar5);
                        setScoreText(scoreList.get(4), otherHolder.scoreCount5);
                        break;
                }
            }
        }
    }

    /**
     * Makes one scorer slot visible and tags it with the ClickInfo that scoreClickListener reads.
     */
    private void setScoreBindings(View view, ClickInfo clickInfo)
    {
        view.setVisibility(View.VISIBLE);
        view.setTag(clickInfo);
        view.setOnClickListener(scoreClickListener);
    }

    /**
     * Scores given by an admin take a separate theme color; all others use the primary text color
     * of the current skin.
     */
    private void setScoreText(ScoreItem scoreItem, TextView tv)
    {
        tv.setText(String.valueOf(scoreItem.getScore()));
        if(scoreItem.isIsadmin())
        {
            tv.setTextColor(ThemeUtils.getColor(activity, R.attr.textColorTopicHuluRed));
        }
        else
        {
            tv.setTextColor(ThemeUtils.getColor(activity, R.attr.textColorPrimaryNew));
        }
    }

    /**
     * Loads a scorer's avatar at the 160 format with an 18dp radius and day or night error images.
     */
    private void setScoreAvatar(ScoreItem scoreItem, PaintView iv)
    {
        iv.setUriWithFormat(UriUtils.parseUrl(scoreItem.getAvatar()), Config.NetFormat.FORMAT_160)
                .setRadius(ActivityLauncher.dipToPx(activity, 18))
                .setPlaceHolderResId(R.drawable.ic_avatar_place_holder)
                .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.ic_avatar_err_holder : R.drawable.ic_avatar_err_holder_night)
                .tagIgnored(activity)
                .loadImage();
    }

    /**
     * Collapses long replies behind a toggle. The long text is measured as one line with its paint
     * and compared with six times the usable width (screen minus 60dp). On a 1080px screen at
     * density 3 the limit is 6 × 900 = 5400px, so 5000px shows in full and 6000px gets the toggle.
     * Explicit line breaks are not counted by this measure.
     */
    private void setExpandableContent(TextView content_short,
                                      TextView content_long, TextView more_tv, final long seq)
    {
        boolean isSpread = false;
        final TextView content_s = content_short;
        final TextView content_l = content_long;
        final TextView more = more_tv;
        // The first bind of a floor stores false, so replies start collapsed.
        if (spreadStates.containsKey(seq))
        {
            isSpread = spreadStates.get(seq);
        }
        else
        {
            spreadStates.put(seq, isSpread);
        }
        TextPaint paint = content_l.getPaint();
        int len = (int) (paint.measureText(content_l.getText().toString()));
        int screenWidth = DensityUtils.getScreenWidth(activity);
        int txtWidth = screenWidth - DensityUtils.dipToPx(activity, 60);

        if (len <= (txtWidth * 6))
        {
            content_s.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            content_l.setVisibility(View.VISIBLE);
        }
        else
        {
            // The listener keeps its own copy of the state, so repeated taps toggle from the
            // current value and write each change back under this seq.
            final boolean btnVal = isSpread;
            more.setOnClickListener(new View.OnClickListener()
            {
                boolean spread = btnVal;

                @Override
                public void onClick(View v)
                {
                    spread = !spread;
                    spreadStates.put(seq, spread);

                    if (spread)
                    {
                        content_s.setVisibility(View.GONE);
                        content_l.setVisibility(View.VISIBLE);
                        more.setText(R.string.content_shrinkup);
                    }
                    else
                    {
                        content_s.setVisibility(View.VISIBLE);
                        content_l.setVisibility(View.GONE);
                        more.setText(R.string.content_spread);
                    }
                }
            });
            more.setVisibility(View.VISIBLE);
            if (isSpread)
            {
                content_s.setVisibility(View.GONE);
                content_l.setVisibility(View.VISIBLE);
                more.setText(R.string.content_shrinkup);
            }
            else
            {
                content_s.setVisibility(View.VISIBLE);
                content_l.setVisibility(View.GONE);
                more.setText(R.string.content_spread);
            }
        }
    }

    /**
     * Redraws at once so the top row's comment label switches between count and plain text.
     */
    public void setOnlyPoster(boolean isOnlyPoster)
    {
        this.isOnlyPoster = isOnlyPoster;
        this.notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener clickItemListener)
    {
        clickListener = clickItemListener;
    }

    /**
     * Maps view ids from all row layouts to theme attributes; a new themed view in any row layout
     * needs an entry here to follow skin changes.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter)
    {
        setter.background(R.id.topic_other, R.attr.listSelector)
                .background(R.id.topic_one, R.attr.listSelector)
                .textColor(R.id.content, R.attr.textColorTopicDetailContent)
                .textColor(R.id.content_short, R.attr.textColorPrimaryNew)
                .textColor(R.id.content_long, R.attr.textColorPrimaryNew)
                .background(R.id.ll_ret_content, R.attr.backgroundTopicReply)
                .backgroundColor(R.id.split_item, R.attr.backgroundTopicDetailDivider)
                .brightness(R.id.avatar, R.attr.valBrightness)
                .imageResource(R.id.iv_moderator_symbol, R.attr.drawableModeratorAuth)
                .textColor(R.id.tv_app_name, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_favor_num, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_app_system, R.attr.textColorTopicDetailApp)
                .textColor(R.id.tv_app_language, R.attr.textColorTopicDetailApp)
                .textColor(R.id.tv_app_author, R.attr.textColorTopicDetailApp)
                .textColor(R.id.tv_app_cate, R.attr.textColorTopicDetailApp)
                .textColor(R.id.tv_app_introduce_name, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_app_introduce, R.attr.textColorTopicDetailApp)
                .backgroundColor(R.id.app_split2, R.attr.backgroundTopicDetailDivider)
                .imageResource(R.id.iv_topic_app_yun_file, R.attr.topic_yun_file_icon)
                .textColor(R.id.tv_topic_app_download_url, R.attr.textColorPrimaryNew)
                .background(R.id.ll_topic_recommend, R.attr.listSelector)
                .textColor(R.id.title_w, R.attr.topicListTitleNormalColor)
                .textColor(R.id.title, R.attr.topicListTitleNormalColor)
                .textColor(R.id.tv_content_w, R.attr.topicListDescNormalColor)
                .textColor(R.id.tv_content, R.attr.topicListDescNormalColor)
                .textColor(R.id.tv_content2, R.attr.topicListDescNormalColor)
                .brightness(R.id.iv_pic, R.attr.valBrightness)
                .backgroundColor(R.id.item_split_recommend, R.attr.backgroundTopicDetailDivider)
                .backgroundColor(R.id.item_top_interval, R.attr.backgroundTopicDetailLargerDivider)
                .backgroundColor(R.id.item_bottom_interval, R.attr.backgroundTopicDetailLargerDivider)
                .backgroundColor(R.id.split_item1, R.attr.backgroundTopicDetailDivider)
                .backgroundColor(R.id.split_item2, R.attr.backgroundTopicDetailDivider)
                .backgroundColor(R.id.split_item3, R.attr.backgroundTopicDetailDivider)
                .backgroundColor(R.id.tv_countl, R.attr.textColorPrimaryNew)
                .backgroundColor(R.id.tv_count2, R.attr.textColorPrimaryNew)
                .backgroundColor(R.id.tv_count3, R.attr.textColorPrimaryNew)
                .backgroundColor(R.id.tv_count4, R.attr.textColorPrimaryNew)
                .backgroundColor(R.id.tv_count5, R.attr.textColorPrimaryNew)
                .textColor(R.id.tv_bottom_comment, R.attr.textColorTopicDetailContent)
                .imageResource(R.id.iv_comment_empty, R.attr.drawableCommentEmpty);
    }

    /**
     * Feeds the horizontal screenshot strip. Orientation 1 gives tall thumbnails and size-suffixed
     * preview urls; any other value gives wide thumbnails with the urls unchanged.
     */
    private static class ScreenshotAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> photoUrls = new ArrayList<>();
        private ArrayList<String> actualUrls = new ArrayList<>();
        private ArrayList<String> lowResUrls = new ArrayList<>();
        private PhotoClickListener photoClickListener;
        private int mOrientation;
        private int complaintType;
        private long complaintId;
        private int radius;

        /**
         * Returns the screenshot url at that position.
         */
        @Override
        public Object getItem(int i) {
            return getUrl2(i);
        }

        public ScreenshotAdapter(Context context, int complaintType, long complaintId) {
            this.mContext = context;
            radius = DensityUtils.dipToPx(context, 3);
            this.complaintType = complaintType;
            this.complaintId = complaintId;
        }

        /**
         * Replaces the shown urls, records the orientation, builds the full and preview url lists
         * when there are photos, and redraws.
         */
        public void setPhotos(List<String> photos, int imageResourceDirection) {
            photoUrls.clear();
            mOrientation = imageResourceDirection;
            if (!StringUtils.isEmptyList(photos)) {
                photoUrls.addAll(photos);
                buildImageUrls();// 设置url
            }
            notifyDataSetChanged();
        }

        /**
         * For orientation 1 the preview url is the original plus "_WxH.jpeg" from the device's net
         * format; for example "a" with 480x800 becomes "a_480x800.jpeg". Locale.US keeps the
         * digits in ASCII. Other orientations reuse the original url.
         */
        private void buildImageUrls() {
            if (!StringUtils.isEmptyList(photoUrls)) {
                // 设置分辨率
                for (String url : photoUrls) {
                    final String imageLowResolutionUrl;
                    if (mOrientation == 1) {
                        Config.NetFormat pictureFormat = ImageFormatHelper.getNetFormat(mContext);
                        imageLowResolutionUrl = String.format(Locale.US,
                                "%s_%dx%d.jpeg", url, pictureFormat.width,
                                pictureFormat.height);
                    } else {
                        imageLowResolutionUrl = url;
                    }
                    final String imageActualUrl = url;
                    actualUrls.add(imageActualUrl);
                    lowResUrls.add(imageLowResolutionUrl);
                }
            }
        }

        public void setPhotoClickListener(PhotoClickListener photoClickListener) {
            this.photoClickListener = photoClickListener;
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        public String getUrl2(int position) {
            return photoUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            PaintView photoView;
        }

        /**
         * Thumbnail size is set only when a view is inflated. Orientation 1 uses a quarter of the
         * display width and 1.7775 times that as height, so 1080 gives 270 by 479. Otherwise half
         * the width and 0.5625 times that, so 1080 gives 540 by 303.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app_topic_screenshot, null);
                holder = new ViewHolder();
                holder.photoView = (PaintView) convertView.findViewById(R.id.photo);

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.photoView.getLayoutParams();
                if (mOrientation == 1) {
                    llp.width = (int) (DensityUtils.getDisplayWidth(mContext) * 0.25);
                    llp.height = (int) (llp.width * 1.7775);
                } else {
                    llp.width = (int) (DensityUtils.getDisplayWidth(mContext) * 0.5);
                    llp.height = (int) (llp.width * 0.5625);
                }
                holder.photoView.setLayoutParams(llp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String imageUrl = getUrl2(position);
            holder.photoView.setUri(UriUtils.parseUrl(imageUrl))
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .setRadius(radius)
                    .loadImage();
            // The position is stored in the tag so the shared touch listener knows which
            // screenshot was touched.
            holder.photoView.setTag(position);
            holder.photoView.setOnTouchListener(mTouchListener);

            return convertView;
        }

        /**
         * Down tints the drawable with a color filter. Up reports the click with both url lists,
         * then falls through into the cancel case, which clears the tint. Returning true consumes
         * every event, so the strip sees no separate clicks on these views.
         */
        private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View target, MotionEvent event) {
                final ImageView view = (ImageView) target;
                final int pos = (Integer) target.getTag();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        if (view.getDrawable() != null) {
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        photoClickListener.onPhotoClick(pos, actualUrls, lowResUrls, "topic_detail", complaintType, complaintId);
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (view.getDrawable() != null) {
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                        }
                        break;
                    }
                }
                return true;
            }
        };

        /**
         * Receives the tapped index, the full urls, the preview urls, a statistics page name and
         * the complaint type and id given to the adapter.
         */
        public interface PhotoClickListener {
            void onPhotoClick(int pos, ArrayList<String> mActualUrls, ArrayList<String> mPhotoWithSuffix, String statisticSource, int complaintType, long complaintId);
        }
    }
}
