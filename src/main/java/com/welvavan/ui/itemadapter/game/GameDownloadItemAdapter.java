/*
 * Feeds an Android list with game rows, forum ad posts and news rows, and runs a net-disk download
 * flow with captcha retries for those games. setData or setDataWithRecommends fill the source
 * lists, sortItems builds displayItems from them, and the overridden notifyDataSetChanged
 * recomputes per-position view types through assignViewTypes before the list redraws. getView
 * picks a layout and holder from the item's class and, for news, its cover type, then hands off to
 * a bind method. The download flow goes from reloadPatchImage or submitPatch into verifyPatch. Its
 * reply arrives in patchListener, which may call reloadPatchImage again, ask the host to show a
 * captcha, or open the resolved link.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.game.GameAdvPost;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.home.NewsRecommendList;
import com.welvavan.module.news.News;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.logger.Logger;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.GameDownloadPatch;
import com.welvavan.utils.JsonParamParser;
import com.welvavan.widget.progressbar.StateProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GameDownloadItemAdapter extends AbstractGameDownloadItemAdapter implements GameItemListener {

    private static final String TAG = "GameDownloadItemAdapter";

    /**
     * Source lists kept across calls. setData and setDataWithRecommends append to them and empty
     * them only when asked to clear, so each rebuild of displayItems covers everything loaded
     * since the last clear.
     */
    private List<GameInfo> gameapps = new ArrayList<>();
    private List<GameAdvPost> advPosts = new ArrayList<>();
    private List<NewsRecommendList> newsRecommends = new ArrayList<>();
    /**
     * The rows actually shown, in display order. getCount, getItem and assignViewTypes all read
     * it, and sortItems replaces it with a new list rather than changing it.
     */
    private List<Object> displayItems = new ArrayList<>();

    /**
     * Passed to the news list page when a news row's more button is clicked; set through
     * setSourceFlag.
     */
    private int sourceFlag = 0;
    private boolean exposureEnabled = true;
    /**
     * Host callbacks for the download flow, set through setDownloadListener. Each use checks it
     * for null first.
     */
    private GameDownloadListener downloadListener;

    /**
     * Map app types and news cover types to view-type ids. Nothing here clears them, so a type
     * keeps the id it was first given for the adapter's lifetime.
     */
    private Map<Integer, Integer> typeIdByAppType = new HashMap<>();
    private Map<String, Integer> typeIdByCoverType = new HashMap<>();

    /**
     * Position to view-type id, filled by assignViewTypes and read by getItemViewType.
     */
    private Map<Integer, Integer> viewTypeByPosition = new HashMap<>();
    /**
     * View-type id to the items of that type. Its key count is the next free id, and the first
     * item of each bucket is what the ad post branch of assignViewTypes compares classes against.
     */
    private Map<Integer, List<Object>> itemsByType = new HashMap<>();

    public GameDownloadItemAdapter(Activity ctx) {
        super(ctx);
    }

    public GameDownloadItemAdapter(Activity context, String tongjiPage) {
        super(context, tongjiPage);
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever rows are inserted before it.
        return position;
    }


    /**
     * Reads the type assignViewTypes stored for this position. The list hands getView a recycled
     * view only from a row of the same type, which is what lets getView cast the tag of
     * convertView to the holder class of the current item.
     */
    @Override
    public int getItemViewType(int position) {
        Integer displayType = viewTypeByPosition.get(position);
        if (displayType == null) {
            displayType = new Integer(0);
        }
        return displayType;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value returned by getItemViewType to lie from 0 up to one less
        // than this count.
        return 20;
    }

    /**
     * Picks the layout from the item's class, and for news from coverType. pic-1 and video-1 use
     * the big image layout, pic-2 the three image layout, pic-3 and video-2 the small image
     * layout, and any other value, null included, the text-only layout. A new view gets a holder
     * stored as its tag, and a recycled view's tag is cast back to that holder class. For an item
     * of any other class, convertView is returned as passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View contentView = convertView;

        if (item instanceof GameInfo) {
            GameItemHolder holder = null;
            if (contentView == null) {
                holder = new GameItemHolder();
                // Inflated with no parent, so the list does not apply the layout root's layout
                // params.
                contentView = (View) mInflater.inflate(R.layout.listitem_home_game_new, null);
                holder.rankLayout = (RelativeLayout) contentView.findViewById(R.id.appRankLayout);
                holder.rankText = (TextView) contentView.findViewById(R.id.apprank);
                holder.titleView = (TextView) contentView.findViewById(R.id.nick);
                holder.movieQualityTag = (TextView) contentView.findViewById(R.id.tv_movie_clear);
                holder.coverImage = (PaintView) contentView.findViewById(R.id.avatar);
                holder.actionButton = (Button) contentView.findViewById(R.id.btn_download);
                holder.progressBar = (StateProgressBar) contentView.findViewById(R.id.ProgressDown);
                holder.statusText = (TextView) contentView.findViewById(R.id.TextviewHint);
                holder.speedText = (TextView) contentView.findViewById(R.id.TextviewProgress);
                holder.percentText = (TextView) contentView.findViewById(R.id.tv_percent);
                holder.systemText = (TextView) contentView.findViewById(R.id.TextviewSize);
                holder.categoryText = (TextView) contentView.findViewById(R.id.TextviewCategory);
                holder.shortDescText = (TextView) contentView.findViewById(R.id.TextviewShortDesc);
                holder.rootView = contentView;
                holder.modTag = contentView.findViewById(R.id.iv_crack_badge);

                // The rank and smart-download views are hidden once, when the view is created, not
                // on every bind.
                holder.rankLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
                holder.smartDownloadView = (TextView) contentView.findViewById(R.id.tv_wifi_down_smart_tip);
                holder.smartDownloadView.setVisibility(View.GONE);
                holder.descriptionContainer = contentView.findViewById(R.id.cl_description_container);
                holder.noDescriptionView = contentView.findViewById(R.id.RlyDownProgress);
                holder.splitLine = contentView.findViewById(R.id.split_item);
                holder.originalNameText = (TextView) contentView.findViewById(R.id.tv_english_name);

                contentView.setTag(holder);
            } else {
                holder = (GameItemHolder) contentView.getTag();
            }

            GameInfo gameInfo = (GameInfo) item;
            bindItem(holder, gameInfo, position, showRank);
            // The exposure record is stored under its own tag key, so the holder set as the plain
            // tag stays in place for reuse.
            if (exposureEnabled) {
                contentView.setTag(R.id.game_exposure_save_data,
                        new ExposureInfo(gameInfo.appid, gameInfo.getAppTitle()));
            }
        } else if (item instanceof GameAdvPost) {
            AdvPostHolder holder = null;
            if (contentView == null) {
                holder = new AdvPostHolder();
                contentView = (View) mInflater.inflate(R.layout.listitem_forum_topic, null);
                holder.forumNameView = (TextView) contentView.findViewById(R.id.forum_name);
                holder.topicNameView = (TextView) contentView.findViewById(R.id.topic_name);
                holder.topicDescView = (TextView) contentView.findViewById(R.id.topic_desc);
                holder.postImage = (PaintView) contentView.findViewById(R.id.image);
                holder.itemView = contentView;
                contentView.setTag(holder);
            } else {
                holder = (AdvPostHolder) contentView.getTag();
            }

            bindAdvPost(holder, (GameAdvPost) item);
        } else if (item instanceof News) {
            News newsItem = (News) item;
            if ("pic-1".equals(newsItem.coverType) || "video-1".equals(newsItem.coverType)) {
                BigImgNewsHolder holder = null;
                if (contentView == null) {
                    contentView = mInflater.inflate(R.layout.item_news_big_img_home, null);
                    holder = new BigImgNewsHolder();
                    holder.coverView = contentView.findViewById(R.id.video_img);
                    holder.videoTagView = contentView.findViewById(R.id.iv_video_tag);
                    holder.moreView = contentView.findViewById(R.id.more);
                    holder.rootContainer = contentView.findViewById(R.id.root_container);
                    holder.splitView = contentView.findViewById(R.id.split_item);
                    // INVISIBLE rather than GONE, so the split line still takes up its space in
                    // the row.
                    holder.splitView.setVisibility(View.INVISIBLE);
                    holder.imgCountView = contentView.findViewById(R.id.img_counts);
                    holder.titleView = contentView.findViewById(R.id.title);
                    holder.timeView = contentView.findViewById(R.id.timing);
                    holder.commentCountView = contentView.findViewById(R.id.comment_counts);
                    contentView.setTag(holder);
                } else {
                    holder = (BigImgNewsHolder) contentView.getTag();
                }
                bindBigImgNews(holder, newsItem);
            } else if ("pic-2".equals(newsItem.coverType)) {
                TripleImgNewsHolder holder = null;
                if (contentView == null) {
                    contentView = mInflater.inflate(R.layout.item_news_triple_imgs_home, null);
                    holder = new TripleImgNewsHolder();
                    holder.cover1View = contentView.findViewById(R.id.img1);
                    holder.cover2View = contentView.findViewById(R.id.img2);
                    holder.cover3View = contentView.findViewById(R.id.img3);
                    holder.imgCountView = contentView.findViewById(R.id.img_counts);
                    holder.moreView = contentView.findViewById(R.id.more);
                    holder.splitView = contentView.findViewById(R.id.split_item);
                    holder.splitView.setVisibility(View.INVISIBLE);
                    holder.rootContainer = contentView.findViewById(R.id.root_container);
                    holder.titleView = contentView.findViewById(R.id.title);
                    holder.timeView = contentView.findViewById(R.id.timing);
                    holder.commentCountView = contentView.findViewById(R.id.comment_counts);
                    contentView.setTag(holder);
                } else {
                    holder = (TripleImgNewsHolder) contentView.getTag();
                }
                bindTripleImgNews(holder, newsItem);
            } else if ("pic-3".equals(newsItem.coverType) || "video-2".equals(newsItem.coverType)) {
                SmallImgNewsHolder holder = null;
                if (contentView == null) {
                    contentView = mInflater.inflate(R.layout.item_news_small_img_home, null);
                    holder = new SmallImgNewsHolder();
                    holder.coverView = contentView.findViewById(R.id.video_img);
                    holder.moreView = contentView.findViewById(R.id.more);
                    holder.splitView = contentView.findViewById(R.id.split_item);
                    holder.splitView.setVisibility(View.INVISIBLE);
                    holder.rootContainer = contentView.findViewById(R.id.root_container);
                    holder.videoTagView = contentView.findViewById(R.id.iv_video_tag);
                    holder.imgCountView = contentView.findViewById(R.id.img_counts);
                    holder.titleView = contentView.findViewById(R.id.title);
                    holder.timeView = contentView.findViewById(R.id.timing);
                    holder.commentCountView = contentView.findViewById(R.id.comment_counts);
                    contentView.setTag(holder);
                } else {
                    holder = (SmallImgNewsHolder) contentView.getTag();
                }
                bindSmallImgNews(holder, newsItem);
            } else {
                NoImgNewsHolder holder = null;
                if (contentView == null) {
                    contentView = mInflater.inflate(R.layout.item_news_no_img_home, null);
                    holder = new NoImgNewsHolder();
                    holder.titleView = contentView.findViewById(R.id.title);
                    holder.moreView = contentView.findViewById(R.id.more);
                    holder.rootContainer = contentView.findViewById(R.id.root_container);
                    holder.timeView = contentView.findViewById(R.id.timing);
                    holder.commentCountView = contentView.findViewById(R.id.comment_counts);
                    contentView.setTag(holder);
                } else {
                    holder = (NoImgNewsHolder) contentView.getTag();
                }
                bindNoImgNews(holder, newsItem);
            }
        }

        return contentView;
    }

    /**
     * Shows the first cover plus either a video tag or an image count badge. Visibility of the
     * cover, tag and badge is set on every bind because the view may be recycled from another news
     * item.
     */
    private void bindBigImgNews(BigImgNewsHolder holder, final News item) {
        // INVISIBLE keeps the cover's space, so the text does not shift when an item has no cover.
        holder.coverView.setVisibility(StringUtils.isEmpty(item.covers) ? View.INVISIBLE : View.VISIBLE);
        if ("video-1".equals(item.coverType)) {
            holder.videoTagView.setVisibility(View.VISIBLE);
            holder.imgCountView.setVisibility(View.GONE);
        } else {
            holder.videoTagView.setVisibility(View.GONE);
            holder.imgCountView.setVisibility(StringUtils.isEmpty(item.covers) ? View.GONE : View.VISIBLE);
        }
        // The later GONE below overrides the VISIBLE set above when there is at most one image.
        // For imgCount 5 the badge reads "5图". With no covers, the cover and the badge are hidden.
        if (!StringUtils.isEmpty(item.covers)) {
            loadCover(holder.coverView, item.covers.get(0));
            if (item.imgCount > 1) {
                holder.imgCountView.setText(String.format("%d图", item.imgCount));
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        }
        bindNewsText(holder.titleView, holder.timeView, holder.commentCountView, holder.moreView, holder.rootContainer, item);
    }

    /**
     * Works like bindBigImgNews, with video-2 instead of video-1 marking a video. For imgCount 1
     * or less the badge ends up hidden, and for 4 it reads "4图".
     */
    private void bindSmallImgNews(SmallImgNewsHolder holder, final News item) {
        holder.coverView.setVisibility(StringUtils.isEmpty(item.covers) ? View.INVISIBLE : View.VISIBLE);
        if ("video-2".equals(item.coverType)) {
            holder.videoTagView.setVisibility(View.VISIBLE);
            holder.imgCountView.setVisibility(View.GONE);
        } else {
            holder.videoTagView.setVisibility(View.GONE);
            holder.imgCountView.setVisibility(StringUtils.isEmpty(item.covers) ? View.GONE : View.VISIBLE);
        }
        if (!StringUtils.isEmpty(item.covers)) {
            loadCover(holder.coverView, item.covers.get(0));
            if (item.imgCount > 1) {
                holder.imgCountView.setText(String.format("%d图", item.imgCount));
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        }
        bindNewsText(holder.titleView, holder.timeView, holder.commentCountView, holder.moreView, holder.rootContainer, item);
    }

    /**
     * The badge appears only when there are more than three images. imgCount 3 hides it, while
     * imgCount 7 shows "7图".
     */
    private void bindTripleImgNews(TripleImgNewsHolder holder, final News item) {
        if (!StringUtils.isEmpty(item.covers)) {
            // Only the first three covers are loaded and any more are ignored. With fewer than
            // three, the remaining slots are hidden.
            holder.cover2View.setVisibility(item.covers.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            holder.cover3View.setVisibility(item.covers.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            for (int i = 0; i < item.covers.size(); i++) {
                switch (i) {
                    case 0:
                        loadCover(holder.cover1View, item.covers.get(0));
                        break;
                    case 1:
                        loadCover(holder.cover2View, item.covers.get(1));
                        break;
                    case 2:
                        loadCover(holder.cover3View, item.covers.get(2));
                        break;
                    default:
                        break;
                }
            }
            if (item.imgCount > 3) {
                holder.imgCountView.setVisibility(View.VISIBLE);
                holder.imgCountView.setText(String.format("%d图", item.imgCount));
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        }
        bindNewsText(holder.titleView, holder.timeView, holder.commentCountView, holder.moreView, holder.rootContainer, item);
    }

    private void bindNoImgNews(NoImgNewsHolder holder, final News item) {
        bindNewsText(holder.titleView, holder.timeView, holder.commentCountView, holder.moreView, holder.rootContainer, item);
    }

    /**
     * Fills the text shared by all news layouts and sets both click handlers anew on each bind, so
     * a recycled row acts on the item it now shows. For cmtCount 12 the comment text reads "12评论",
     * and the time text is DateUtils.formatTime of publishTime.
     */
    private void bindNewsText(TextView title, TextView time, TextView commentCounts, View more, View root, final News item) {
        title.setText(item.title);
        time.setText(DateUtils.formatTime(item.publishTime));
        commentCounts.setText(String.format("%d评论", item.cmtCount));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourceFlag is read at click time, not bind time, so a later setSourceFlag also
                // affects rows already on screen.
                ActivityLauncher.startNewsList(v.getContext(), 1, sourceFlag);
                Properties properties = StatisticsManager.buildProperties("home_news_more");
                StatisticsManager.getInstance().report(properties);
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page by infoId, with its enter-page statistic turned off.
                NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                        .setNewsId(item.infoId).setStatisticEnterPage(false);
                ActivityLauncher.startNewsDetail(v.getContext(), builder.build());
            }
        });
    }

    public void setSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public void setDownloadListener(GameDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * The net-disk page started the download of a game (event 534): its row follows that url.
     */
    public void handleWapDownload(String appId, String url, String name) {
        // Every game whose id, as text, equals appId gets the url, so duplicates are all updated.
        // displayItems holds these same GameInfo objects, and notifyDataSetChanged then redraws
        // the rows.
        for (GameInfo info : gameapps) {
            if (String.valueOf(info.appid).equals(appId)) {
                info.downloadingUrl = url;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Asks the net disk for a new captcha picture of the pending link.
     */
    public void reloadPatchImage(GameDownloadPatch.PatchInfo info) {
        // Changes info in place: request type 2 marks a captcha image request, its query is built
        // from varContext, and it carries no body. patchListener does not reload again when such a
        // request gets errno -20, so this never loops.
        if (info != null) {
            info.requestType = 2;
            info.queryParams = JsonParamParser.buildCaptchaQueryParams(info.varContext);
            info.dataParams = null;
            verifyPatch(info);
        }
    }

    /**
     * Sends the captcha typed by the user with the captcha's id, asking again for the file's link.
     */
    public void submitPatch(GameDownloadPatch.PatchInfo info, String input, String code) {
        if (info != null) {
            // A fresh PatchInfo leaves the original unchanged. It shares gameInfo, url and
            // varContext with the original, and the typed input and code go into its body.
            GameDownloadPatch.PatchInfo next = new GameDownloadPatch.PatchInfo();
            next.requestType = 3;
            next.gameInfo = info.gameInfo;
            next.url = info.url;
            next.varContext = info.varContext;
            next.queryParams = JsonParamParser.buildQueryParams(info.varContext);
            next.dataParams = JsonParamParser.buildCaptchaDataParams(info.varContext, input, code);
            verifyPatch(next);
        }
    }

    /**
     * Requires info.gameInfo to be set, since its localurl is read without a check. A missing
     * localurl becomes an empty string. The host's busy indicator is switched on here and switched
     * off at the top of patchListener, whatever the reply.
     */
    private void verifyPatch(GameDownloadPatch.PatchInfo info) {
        String localUrl = info.gameInfo.localurl == null ? "" : info.gameInfo.localurl.url;
        if (downloadListener != null) {
            downloadListener.showReadyDownload(true);
        }
        new GameDownloadPatch(patchListener, localUrl, info, info.url, info.requestType).verify();
    }

    /**
     * Errno -20 asks for a captcha, a captcha reply (step 2) is shown in the page's panel, a
     * link in "list" is downloaded; anything else means the link is gone.
     */
    private final GameDownloadPatch.VerifyListener patchListener = new GameDownloadPatch.VerifyListener() {
        // Parses text as JSON and reads errno, which is -1 when absent or unparsable. It then
        // reads the dlink of the first entry of list, which is empty when any step is missing. The
        // branches are tried in order, so a reply that is not JSON gets errno -1 and ends at the
        // error toast.
        @Override
        public void onVerifyResult(boolean isAvailable, String url, String localUrl, GameDownloadPatch.PatchInfo info,
                                   int requestType, String text) {
            if (downloadListener != null) {
                downloadListener.showReadyDownload(false);
            }
            JSONObject json = null;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                Logger.e(TAG, "net-disk reply is not json: " + text);
            }
            int errno = json == null ? -1 : json.optInt("errno", -1);
            JSONArray list = json == null ? null : json.optJSONArray("list");
            JSONObject file = list == null ? null : list.optJSONObject(0);
            String dlink = file == null ? "" : file.optString("dlink");
            // Example: errno -20 on a first link request reloads the captcha as type 2. Errno -20
            // on that type 2 request skips the next two branches and reaches the toast.
            if (errno == -20 && requestType != 2) {
                reloadPatchImage(info);
            } else if (errno == 0 && requestType == 2 && downloadListener != null) {
                // json is non-null here, because errno 0 can only come from a parsed reply. A
                // captcha request with no listener falls through to the link check below.
                downloadListener.showPatch(info, json.optString("vcode_img"), json.optString("vcode_str"), true);
            } else if (errno == 0 && StringUtils.isNotEmpty(dlink)) {
                // The resolved link is stored on the shared GameInfo before the link is opened.
                info.gameInfo.downloadingUrl = dlink;
                ActivityLauncher.openGameDownloadLink(activity, info.gameInfo, dlink, null, false);
            } else {
                ActivityLauncher.showErrorToast(activity, "资源失效，请于十分钟后重试");
            }
        }
    };

    /**
     * Loads a news cover in the 160 network format, center-cropped. Placeholder and error images
     * are picked by day or night theme at the time of the call.
     */
    private void loadCover(PaintView imageView, String cover) {
        imageView.setUriWithFormat(UriUtils.parseUrl(cover), Config.NetFormat.FORMAT_160).
                applyScaleType(ImageView.ScaleType.CENTER_CROP).setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                : R.drawable.place_holder_night_normal)
                .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.err_holder_normal
                        : R.drawable.err_holder_night_normal)
                .setFadeDuration(150).loadImage();
    }

    /**
     * Sets a theme-matched placeholder before loading imgurl. The click on the inner container is
     * bound anew each time, so a recycled row opens the topic of the post it now shows.
     */
    private void bindAdvPost(AdvPostHolder holder, final GameAdvPost data) {
        holder.postImage.setPlaceHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                : R.drawable.place_holder_night_normal);
        holder.postImage.loadUrl(data.imgurl);

        holder.forumNameView.setText(data.posttitle);
        holder.topicNameView.setText(data.catetitle);
        holder.topicDescView.setText(data.desc);

        holder.itemView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startTopicDetail(activity, data.postid, false);
            }
        });
    }

    /**
     * With clear false, appData and adData are added to what is already stored, and the whole
     * display list is rebuilt from all of it; empty lists add nothing. News recommendations stored
     * by an earlier setDataWithRecommends are not put back on display here.
     */
    public void setData(List<GameInfo> appData, List<GameAdvPost> adData, boolean clear) {
        if (clear) {
            this.gameapps.clear();
            advPosts.clear();
            newsRecommends.clear();
        }
        displayItems.clear();
        if (!StringUtils.isEmpty(appData)) {
            this.gameapps.addAll(appData);
        }
        if (!StringUtils.isEmpty(adData)) {
            advPosts.addAll(adData);
        }

        displayItems.addAll(gameapps);
        displayItems.addAll(advPosts);

        displayItems = sortItems(displayItems);
        notifyDataSetChanged();
    }

    /**
     * Same steps as setData, but it also stores recommendation lists, which sortItems turns into
     * single news rows at their positions.
     */
    public void setDataWithRecommends(List<GameInfo> appData, List<GameAdvPost> adData, List<NewsRecommendList> recommendData, boolean
            clear) {
        if (clear) {
            this.gameapps.clear();
            advPosts.clear();
            newsRecommends.clear();
        }
        displayItems.clear();
        if (!StringUtils.isEmpty(appData)) {
            this.gameapps.addAll(appData);
        }
        if (!StringUtils.isEmpty(adData)) {
            advPosts.addAll(adData);
        }
        if (!StringUtils.isEmpty(recommendData)) {
            newsRecommends.addAll(recommendData);
        }

        displayItems.addAll(gameapps);
        displayItems.addAll(advPosts);
        displayItems.addAll(newsRecommends);

        displayItems = sortItems(displayItems);
        notifyDataSetChanged();
    }

    /**
     * Keeps the plain items in order, leaves ad posts out and inserts one randomly
     * chosen news item of each recommendation list at its position.
     */
    private List<Object> sortItems(List<Object> raw) {
        // Returns a new list, so the caller replaces displayItems instead of the list being
        // changed in place.
        if (StringUtils.isEmpty(raw)) {
            return new ArrayList<Object>();
        }

        List<Object> sortData = new LinkedList<>();

        List<GameAdvPost> adData = new LinkedList<>();
        List<NewsRecommendList> newsData = new LinkedList<>();

        for (Object o : raw) {
            if (o instanceof GameAdvPost) {
                adData.add((GameAdvPost) o);
            } else if (o instanceof NewsRecommendList) {
                newsData.add((NewsRecommendList) o);
            } else {
                sortData.add(o);
            }
        }
        // Each list contributes one news item, picked by elapsedRealtime modulo its size. With 3
        // items and 1000 ms since boot, the index is 1000 % 3 = 1. Lists with no items add
        // nothing.
        for (NewsRecommendList newsList : newsData) {
            if (!StringUtils.isEmpty(newsList.listOnPosition)) {
                // Example: five games and lists at positions 2 and 10 put the first news item at
                // index 2. The second is appended at index 6, the end of what is by then a
                // six-item list.
                sortData.add(Math.min(newsList.position, sortData.size()), newsList.listOnPosition.get(
                        (int) (SystemClock.elapsedRealtime() % newsList.listOnPosition.size())));
            }
        }

        // Positions are applied one list at a time, so each insert shifts every later item,
        // including earlier inserts. A position past the current size of sortData appends.
        return sortData;
    }

    /**
     * Types are assigned before the base call, so getItemViewType already matches the new
     * displayItems when the list asks for views again.
     */
    @Override
    public void notifyDataSetChanged() {
        assignViewTypes();
        super.notifyDataSetChanged();
    }

    /**
     * Gives each app type, each ad post class and each news cover type its own view type.
     */
    private void assignViewTypes() {
        // A new key gets the current number of keys in itemsByType as its id, so ids run 0, 1, 2
        // in order of first appearance and survive later calls. Example: games of apptype 5, 5, 7,
        // then a pic-1 news item, get types 0, 0, 1, 2. A later call with a video-1 news item adds
        // type 3.
        Integer typeId = 0;
        // Each bucket keeps only its first item from earlier passes, so ids stay stable.
        for (List<Object> bucket : itemsByType.values()) {
            // Trimming to the first item keeps every key, which typeCount counts, and keeps the
            // sample item that the ad post branch compares against.
            bucket.subList(1, bucket.size()).clear();
        }
        int position = -1;
        for (Object object : displayItems) {
            position++;
            // Read for each item, because a type added earlier in the same pass raises the count.
            int typeCount = itemsByType.keySet().size();
            if (object instanceof GameInfo) {
                Integer type = ((GameInfo) object).getApptype();
                if (!typeIdByAppType.keySet().contains(type)) {
                    typeIdByAppType.put(type, typeCount);
                    List<Object> infos = new ArrayList<>();
                    infos.add(object);
                    typeId = typeCount;
                    itemsByType.put(typeCount, infos);
                } else {
                    typeId = typeIdByAppType.get(type);
                    List<Object> infos = itemsByType.get(typeId);
                    infos.add(object);
                }
                // Each position records its own type, so an item listed twice is recorded at both.
                // viewTypeByPosition is never cleared either. Entries past the
                // current size are never read, and positions with no entry fall back to 0 in
                // getItemViewType.
                viewTypeByPosition.put(position, typeId);
            } else if (object instanceof GameAdvPost) {
                List<Object> infos = null;
                boolean existAd = false;
                // An ad post joins any bucket whose first item has the same runtime class. Posts
                // of one class therefore share an id, while a subclass would get its own.
                for (int i = 0; i < typeCount; i++) {
                    infos = itemsByType.get(i);
                    if (object.getClass().getName().equals(infos.get(0).getClass().getName())) {
                        existAd = true;
                        typeId = i;
                        break;
                    }
                }
                if (!existAd) {
                    infos = new ArrayList<>();
                    typeId = typeCount;
                    itemsByType.put(typeCount, infos);
                }
                infos.add(object);
                viewTypeByPosition.put(position, typeId);
            } else if (object instanceof News) {
                // A null coverType is a valid HashMap key and gets its own id like any other
                // value.
                String convertType = ((News) object).coverType;
                if (!typeIdByCoverType.keySet().contains(convertType)) {
                    typeIdByCoverType.put(convertType, typeCount);
                    List<Object> infos = new ArrayList<>();
                    infos.add(object);
                    typeId = typeCount;
                    itemsByType.put(typeCount, infos);
                } else {
                    typeId = typeIdByCoverType.get(convertType);
                    List<Object> infos = itemsByType.get(typeId);
                    infos.add(object);
                }
                viewTypeByPosition.put(position, typeId);
            }
        }
    }

    /**
     * Empties only the shown rows. The stored source lists remain, so a later setData with clear
     * false shows them again.
     */
    public void clear() {
        displayItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter listViewSkinner) {
        // Registers, by view id, the theme attributes the skin setter applies to rows, covering
        // ids used across the game, news and divider layouts.
        listViewSkinner.backgroundDrawable(R.id.ly_game, R.attr.listSelector)
                .backgroundDrawable(R.id.root_container, R.attr.listSelector)
                .backgroundColor(R.id.split_item, R.attr.splitColor)
                .backgroundColor(R.id.split_news, R.attr.splitColor)
                .backgroundColor(R.id.block_split_top, R.attr.splitColor)
                .backgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .textColor(R.id.nick, R.attr.textColorSixthNew)
                .brightness(R.id.avatar, R.attr.valBrightness)
                .brightness(R.id.iv_crack_badge, R.attr.valBrightness)
                .backgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .textColor(R.id.tv_wifi_noopsyche_tip, R.attr.colorDownButtonGreen);

    }

    /**
     * View lookups for an ad post row, kept as the view's tag so a recycled row skips
     * findViewById.
     */
    private static class AdvPostHolder {
        public TextView forumNameView;
        public TextView topicNameView;
        public TextView topicDescView;
        public PaintView postImage;
        public View itemView;
    }

    /**
     * Holder for the big image news layout. The small image holder below has the same fields for
     * its own layout.
     */
    private static class BigImgNewsHolder {
        public TextView imgCountView;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView coverView;
        public View videoTagView;
        public View moreView;
        public View rootContainer;
        public View splitView;
    }

    private static class SmallImgNewsHolder {
        public TextView imgCountView;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView coverView;
        public View videoTagView;
        public View moreView;
        public View rootContainer;
        public View splitView;
    }

    /**
     * Holder for the three image news layout, with one image view per cover slot.
     */
    private static class TripleImgNewsHolder {
        public TextView titleView;
        public TextView timeView;
        public PaintView cover1View;
        public PaintView cover2View;
        public PaintView cover3View;
        public TextView imgCountView;
        public TextView commentCountView;
        public View moreView;
        public View rootContainer;
        public View splitView;
    }

    /**
     * Holder for the text-only news layout.
     */
    private static class NoImgNewsHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView coverView;
        public View moreView;
        public View rootContainer;
    }

    private static class ImageHolder {
        public ImageView badgeView;
        public PaintView imageView;
        public View itemView;
    }
}
