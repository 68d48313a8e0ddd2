/*
 * Builds and shows share menus for several kinds of content (topics, links, news, games, game
 * details, resource topics, rings and apps), then sends the chosen item to a WeChat page share, a
 * QQ friend or QQ zone share, the clipboard, or a game action. Each share method fills an
 * ArrayList of MenuItem2 entries, builds a click listener that switches on the SHARE_ITEM_* id,
 * and shows a ShareMenuDialog on the given Activity. The WeChat branches prepare a thumbnail with
 * loadShareBitmap and set attachInfo.shareToTimeline just before calling WXShareManager. The
 * single instance listens for WeChat share results and shows a toast only for results tagged with
 * its own session tag. Per-app share state is kept in a preferences file through recordShare and
 * read by isShareLimitReached.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.GlobalConfig;
import com.welvavan.resources.R;
import com.welvavan.build.BuildInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.prefs.BasePreferences;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.ShareMenuDialog;
import com.welvavan.framework.base.widget.dialog.ShareMenuDialog.MenuItem2;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.news.News;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.module.weixin.WXEventCodes;
import com.welvavan.service.ShareDispatcher;
import com.welvavan.service.WXShareManager;
import com.welvavan.service.WXShareManager.ShareAttachInfo;
import com.welvavan.statistics.StatisticsManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds both static share methods that take the caller's ShareAttachInfo and instance methods that
 * build their own, plus the WeChat result listener that only exists once the singleton has been
 * created.
 */
public class ShareHelper {

    /**
     * Ids given to each MenuItem2 and matched by the switch statements in the click listeners; the
     * order items are added to a menu does not depend on these values.
     */
    private static final int SHARE_ITEM_WX_SPACE = 0; // 微信朋友圈
    private static final int SHARE_ITEM_WX_FRIEND = 1; // 微信好友
    private static final int SHARE_ITEM_QQ_SPACE = 2; // QQ空间
    private static final int SHARE_ITEM_QQ_FRIEND = 3; // QQ好友
    private static final int SHARE_ITEM_COPY_URL = 4; // 复制链接

    /**
     * Ids used only by the game detail menu, next to the share ids so one listener can handle both
     * share and game actions.
     */
    private static final int SHARE_ITEM_FAVORITE = 5; // 收藏功能
    private static final int SHARE_ITEM_USE_HELP = 6; // 使用帮助
    private static final int SHARE_ITEM_COPYRIGHT = 7;// 版权申述

    /**
     * Cover used when a topic or news item has no image of its own, so the QQ and zone branches
     * always have at least one image URL.
     */
    private static final String DEFAULT_COVER_URL = "http://cdn.example/game/update/flooricon.jpg";

    /**
     * Holder class makes creation lazy and thread-safe: INSTANCE is built the first time
     * getInstance touches this class, which is also when the WeChat listener gets registered.
     */
    private static final class SingletonHolder {

        private static final ShareHelper INSTANCE = new ShareHelper();

    }

    /**
     * Registers the listener once per process; instance field initializers run before this
     * constructor body, so wechatShareCallback is already set here.
     */
    private ShareHelper() {
        EventNotifyCenter.add(WXEventCodes.class, wechatShareCallback);
    }

    public static ShareHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Tag built from the creation time of the singleton; shareRing and shareApp stamp it on their
     * ShareAttachInfo, and the WeChat callback only reacts to results carrying this same tag.
     */
    private final String shareSessionTag = String.valueOf(System.currentTimeMillis());

    /**
     * Result handler dispatched by EventNotifyCenter for the annotated message; it receives the
     * ShareAttachInfo that was passed into the WeChat share together with the SDK response.
     */
    private CallbackHandler wechatShareCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onRecvWechatShareResult(ShareAttachInfo attachInfo, BaseResp resp) {
            // Results from shares tagged with a caller's uniqueTag or with the caller's own
            // attachInfo are ignored here unless that tag happens to equal shareSessionTag, so
            // only this helper's own shares get the success toast.
            if (attachInfo != null && shareSessionTag.equals(attachInfo.tag)) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    ToastUtil.showShortToast("成功分享到微信"); // 分享成功提示
                }
            }
        }

    };

    /**
     * Shows the topic share menu; the text and images are worked out at click time from the
     * topic's postType, and the caller's attachInfo is changed in place when a WeChat target is
     * chosen.
     */
    public static void shareTopic(final Activity context, final TopicItem topicItem, final String shareUrl,
            final ShareAttachInfo attachInfo) {
        ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                = new ShareMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int inIndex) {
                String desc;
                ArrayList<String> imageUrls = new ArrayList<>();

                // Chooses where the description and images come from: types 1 and 4 read both from
                // the rich text detail, type 3 reads the text from the detail but images from
                // getImages, and any other type uses the raw detail with getImages.
                switch (topicItem.postType) {
                    case 1:
                    case 4:
                        // Plain text is extracted from the rich detail, and the image list is
                        // rebuilt from the parsed rich text items rather than from getImages.
                        desc = RichTextUtils.extractTextFromDetail(topicItem.getDetail());
                        ArrayList<ImageInfo> imageInfos = RichTextUtils.getImageInfosFromItems(
                                RichTextUtils.parseRichText(topicItem.getDetail()));
                        for (ImageInfo imageInfo : imageInfos) {
                            imageUrls.add(imageInfo.url);
                        }
                        break;
                    case 3:
                        desc = RichTextUtils.extractTextFromDetail(topicItem.getDetail());
                        if (StringUtils.isNotEmptyList(topicItem.getImages())) {
                            imageUrls.addAll(topicItem.getImages());
                        }
                        break;
                    // For example a postType of 2 uses getDetail unchanged as the description, so
                    // any markup in it is passed on as is.
                    default:
                        desc = topicItem.getDetail();
                        if (StringUtils.isNotEmptyList(topicItem.getImages())) {
                            imageUrls.addAll(topicItem.getImages());
                        }
                        break;
                }
                // Guarantees at least one entry, so the get(0) calls in the WeChat and QQ friend
                // branches below always have a URL.
                if (StringUtils.isEmptyList(imageUrls)) {
                    imageUrls.add(DEFAULT_COVER_URL);
                }
                // WeChat targets get the description truncated to 30 characters, while QQ friend
                // and QQ zone get the full text; QQ zone is the only target that receives every
                // image.
                switch (inIndex) {
                    case SHARE_ITEM_WX_FRIEND: {
                        // Only the first image is turned into the WeChat thumbnail; the flag on
                        // attachInfo then tells WXShareManager whether this is a friend share
                        // (false) or a timeline share (true).
                        Bitmap bitmap = loadShareBitmap(context, imageUrls.get(0));
                        attachInfo.shareToTimeline = false;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, topicItem.getTitle(), FormatUtils.truncate(desc, 30), bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_WX_SPACE: {
                        Bitmap bitmap = loadShareBitmap(context, imageUrls.get(0));
                        attachInfo.shareToTimeline = true;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, topicItem.getTitle(), FormatUtils.truncate(desc, 30), bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_QQ_FRIEND:
                        ShareDispatcher.getInstance(context).shareToQQ(topicItem.getTitle(), desc, imageUrls.get(0), shareUrl);
                        break;
                    case SHARE_ITEM_QQ_SPACE:
                        ShareDispatcher.getInstance(context).shareToQzone(topicItem.getTitle(), desc, imageUrls, shareUrl);
                        break;
                    default:
                        break;
                }
            }
        };

        // QQ friend and QQ zone entries are always shown; the two WeChat entries are added only
        // when GlobalConfig.FLAVOR is 1.
        ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_friend), SHARE_ITEM_QQ_FRIEND,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_friend), 0));
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));
        if (GlobalConfig.FLAVOR == 1) {
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_friend), SHARE_ITEM_WX_FRIEND,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_friend), 0));
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));
        }

        // The menu is shown with the night mode flag from ThemeUtils, so icons and dialog follow
        // the current theme.
        ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                ThemeUtils.isNightMode(), shareItemArrayList.size());
        commonShareDialog.show(context);
    }

    /**
     * Appends the thumbnail suffix to the cover URL, e.g. "a/b.png" becomes
     * "a/b.png_160x160.jpeg", the same form loadShareBitmap requests.
     */
    private String buildThumbnailUrl(String coverUrl) {
        return String.format("%s_160x160.jpeg", coverUrl);
    }

    /**
     * Shows the share menu for an arbitrary link; every target uses content truncated to 20
     * characters and the same coverUrl.
     */
    public static void shareLink(final Activity context, final String title, final String content,
            final String coverUrl, final String shareUrl, final ShareAttachInfo attachInfo) {
        ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                = new ShareMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int inIndex) {
                switch (inIndex) {
                    case SHARE_ITEM_WX_FRIEND: {
                        Bitmap bitmap = null;
                        // An empty coverUrl leaves the bitmap null and skips loadShareBitmap, so
                        // the WeChat share goes out without the bundled icon fallback.
                        if (!StringUtils.isEmpty(coverUrl)) {
                            bitmap = loadShareBitmap(context, coverUrl);
                        }
                        attachInfo.shareToTimeline = false;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, title, FormatUtils.truncate(content, 20), bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_WX_SPACE: {
                        Bitmap bitmap = null;
                        if (!StringUtils.isEmpty(coverUrl)) {
                            bitmap = loadShareBitmap(context, coverUrl);
                        }
                        attachInfo.shareToTimeline = true;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, title, FormatUtils.truncate(content, 20), bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_QQ_FRIEND:
                        // Both QQ branches clear the ShareDispatcher share flag before sharing,
                        // which the other share methods never do.
                        ShareDispatcher.setShareFlag(false);
                        ShareDispatcher.getInstance(context).shareToQQ(title, FormatUtils.truncate(content, 20), coverUrl, shareUrl);
                        break;
                    case SHARE_ITEM_QQ_SPACE:
                        ShareDispatcher.setShareFlag(false);
                        // The zone share takes a list, so the single cover is wrapped in a
                        // one-element list.
                        ArrayList<String> imageUrls = new ArrayList<>();
                        imageUrls.add(coverUrl);
                        ShareDispatcher.getInstance(context).shareToQzone(title, FormatUtils.truncate(content, 20), imageUrls, shareUrl);
                        break;
                    default:
                        break;
                }
            }
        };

        ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_friend), SHARE_ITEM_QQ_FRIEND,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_friend), 0));
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));
        if (GlobalConfig.FLAVOR == 1) {
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_friend), SHARE_ITEM_WX_FRIEND,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_friend), 0));
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));
        }
        ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                ThemeUtils.isNightMode(), shareItemArrayList.size());
        commonShareDialog.show(context);
    }

    /**
     * Shows the news share menu; a null news item returns before any menu is built.
     */
    public static void shareNews(final Activity context, final News newsItem, final String shareUrl,
            final ShareAttachInfo attachInfo) {
        if (newsItem == null) {
            return;
        }
        ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                = new ShareMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int inIndex) {
                // Every target uses this fixed line as the description instead of text from the
                // news item.
                String detail = "更多精彩尽在示例资讯";
                switch (inIndex) {
                    case SHARE_ITEM_WX_FRIEND: {
                        Bitmap bitmap = null;
                        // With no covers the bitmap stays null, so the WeChat share is sent
                        // without loadShareBitmap's bundled icon.
                        if (!StringUtils.isEmptyList(newsItem.covers)) {
                            bitmap = loadShareBitmap(context, newsItem.covers.get(0));
                        }
                        attachInfo.shareToTimeline = false;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, newsItem.title, detail, bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_WX_SPACE: {
                        Bitmap bitmap = null;
                        if (!StringUtils.isEmptyList(newsItem.covers)) {
                            bitmap = loadShareBitmap(context, newsItem.covers.get(0));
                        }
                        attachInfo.shareToTimeline = true;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, newsItem.title, detail, bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_QQ_FRIEND:
                        // QQ friend takes one image: the first cover, or the default cover when
                        // the list is empty.
                        String cover = DEFAULT_COVER_URL;
                        if (StringUtils.isNotEmptyList(newsItem.covers)) {
                            cover = newsItem.covers.get(0);
                        }
                        ShareDispatcher.getInstance(context)
                                .shareToQQ(newsItem.title, detail, cover, shareUrl);
                        break;
                    case SHARE_ITEM_QQ_SPACE:
                        // QQ zone takes every cover, falling back to a one-element list with the
                        // default cover.
                        ArrayList<String> imageUrls = new ArrayList<>();
                        if (StringUtils.isNotEmptyList(newsItem.covers)) {
                            imageUrls.addAll(newsItem.covers);
                        } else {
                            imageUrls.add(DEFAULT_COVER_URL);
                        }
                        ShareDispatcher.getInstance(context)
                                .shareToQzone(newsItem.title, detail, imageUrls, shareUrl);
                        break;
                    default:
                        break;
                }
            }
        };
        ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_friend), SHARE_ITEM_QQ_FRIEND,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_friend), 0));
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));
        if (GlobalConfig.FLAVOR == 1) {
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_friend), SHARE_ITEM_WX_FRIEND,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_friend), 0));
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));
        }
        ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                ThemeUtils.isNightMode(), shareItemArrayList.size());
        commonShareDialog.show(context);
    }

    /**
     * Shows the game share menu with all four share targets and copy URL; nothing happens when
     * data is null.
     */
    public void shareGame(final String uniqueTag, final Activity context, final GameInfo data, boolean setApp) {
        if (data != null) {
            // A fresh ShareAttachInfo tagged with the caller's uniqueTag is shared by every WeChat
            // branch of this menu, each branch setting shareToTimeline before use.
            final ShareAttachInfo attachInfo = new ShareAttachInfo();
            attachInfo.tag = uniqueTag;
            attachInfo.sourceId = 4;
            // The share is recorded as successful for the app as soon as the menu opens, before
            // the user picks any target.
            if (setApp) {
                ShareHelper.recordShare(data.appid, true);
            }
            ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                    = new ShareMenuDialog.OnMenuItemClickListener() {

                @Override
                public void onItemClick(int inIndex) {
                    switch (inIndex) {
                        // WeChat, QQ friend and QQ zone all use the game logo as image and the app
                        // description truncated to 30 characters.
                        case SHARE_ITEM_WX_SPACE: {
                            Bitmap bitmap = loadShareBitmap(context, data.applogo);
                            attachInfo.shareToTimeline = true;
                            WXShareManager.getInstance()
                                    .shareWebpage(data.shareurl, data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                            bitmap, attachInfo);
                            break;
                        }
                        case SHARE_ITEM_WX_FRIEND: {
                            Bitmap bitmap = loadShareBitmap(context, data.applogo);
                            attachInfo.shareToTimeline = false;
                            WXShareManager.getInstance()
                                    .shareWebpage(data.shareurl, data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                            bitmap, attachInfo);
                            break;
                        }
                        case SHARE_ITEM_QQ_FRIEND:
                            ShareDispatcher.getInstance(context)
                                    .shareToQQ(data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                            data.applogo, data.shareurl);
                            break;
                        case SHARE_ITEM_QQ_SPACE:
                            ArrayList<String> imageUrls = new ArrayList<>();
                            imageUrls.add(data.applogo);
                            ShareDispatcher.getInstance(context)
                                    .shareToQzone(data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                            imageUrls, data.shareurl);
                            break;
                        // Copies the share URL, shows a toast and reports a
                        // "new_game_detail_share" event with type "6" and the app id.
                        case SHARE_ITEM_COPY_URL:
                            ClipboardUtils.copyToClipboard(data.shareurl);
                            ToastUtil.showShortToastIn(context, "复制成功");
                            Properties properties = StatisticsManager.createProperties(
                                    "new_game_detail_share");
                            properties.put("appid", String.valueOf(data.appid));
                            properties.put("type", "6");
                            StatisticsManager.getInstance().sendProperties(properties);
                            break;
                        default:
                            break;
                    }
                }
            };

            // Unlike the topic, link and news menus, the WeChat entries here are added without
            // checking GlobalConfig.FLAVOR, and a copy URL entry with a local drawable is
            // appended.
            ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_friend), SHARE_ITEM_QQ_FRIEND,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_friend), 0));
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));

            shareItemArrayList.add(new MenuItem2(context.getString(R.string.wx_friend), SHARE_ITEM_WX_FRIEND,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_friend), 0));
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));

            shareItemArrayList.add(new MenuItem2(context.getString(R.string.copy_url), SHARE_ITEM_COPY_URL,
                    context.getResources().getDrawable(R.drawable.ic_gdetail_share_copyurl), 0));

            ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                    ThemeUtils.isNightMode(), shareItemArrayList.size());
            commonShareDialog.show(context);
        }
    }

    public void shareGameDetail(final String uniqueTag, final Activity context, final GameDetail detail,
            boolean isCanShare, final boolean isFavorite, boolean setApp) {
        // Needs both the detail and its gameinfo; either null returns without showing a menu.
        if (detail == null || detail.gameinfo == null) {
            return;
        }

        final GameInfo data = detail.gameinfo;
        ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();

        // With isCanShare false or an empty share URL, the menu only holds the three game actions,
        // and recordShare is not called.
        if (isCanShare && StringUtils.isNotEmpty(data.shareurl)) {
            if (setApp) {
                ShareHelper.recordShare(data.appid, true);
            }
            shareItemArrayList.add(
                    new MenuItem2(context.getString(R.string.qq_friend), SHARE_ITEM_QQ_FRIEND,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_friend), 0));
            shareItemArrayList.add(
                    new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));

            shareItemArrayList.add(
                    new MenuItem2(context.getString(R.string.wx_friend), SHARE_ITEM_WX_FRIEND,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_friend), 0));
            shareItemArrayList.add(
                    new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));

            shareItemArrayList.add(
                    new MenuItem2(context.getString(R.string.copy_url), SHARE_ITEM_COPY_URL,
                            context.getResources().getDrawable(R.drawable.ic_gdetail_share_copyurl),
                            0));
        }

        // Picks the favorite icon from isFavorite and, when already favored, from night mode too;
        // the label below follows isFavorite in the same way.
        Drawable favoriteDrawable = isFavorite ?
                context.getResources().getDrawable(ThemeUtils.isNightMode() ?
                        R.drawable.ic_gdetail_favorite_night :
                        R.drawable.ic_gdetail_favorite_day) :
                context.getResources().getDrawable(R.drawable.ic_gdetail_un_favorite);
        shareItemArrayList
                .add(new MenuItem2(isFavorite ? "取消收藏" : "收藏", SHARE_ITEM_FAVORITE, favoriteDrawable, 0));

        shareItemArrayList.add(new MenuItem2("使用帮助", SHARE_ITEM_USE_HELP,
                context.getResources().getDrawable(R.drawable.ic_gdetail_use_help), 0));

		shareItemArrayList.add(new MenuItem2("版权申诉", SHARE_ITEM_COPYRIGHT,
				context.getResources().getDrawable(R.drawable.ic_gdetail_copyright_complain), 0));

        // The attach info is built after the menu items but before the listener, which captures it
        // for both WeChat branches.
        final ShareAttachInfo attachInfo = new ShareAttachInfo();
        attachInfo.tag = uniqueTag;
        attachInfo.sourceId = 4;
        ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                = new ShareMenuDialog.OnMenuItemClickListener() {

            @Override
            public void onItemClick(int inIndex) {
                switch (inIndex) {
                    case SHARE_ITEM_WX_SPACE: {
                        Bitmap bitmap = loadShareBitmap(context, data.applogo);
                        attachInfo.shareToTimeline = true;
                        WXShareManager.getInstance()
                                .shareWebpage(data.shareurl, data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                        bitmap, attachInfo);
                        // Each share target also reports a click through recordGameShare, with
                        // type "1".
                        recordGameShare(data);
                        break;
                    }
                    case SHARE_ITEM_WX_FRIEND: {
                        Bitmap bitmap = loadShareBitmap(context, data.applogo);
                        attachInfo.shareToTimeline = false;
                        WXShareManager.getInstance()
                                .shareWebpage(data.shareurl, data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                        bitmap, attachInfo);
                        recordGameShare(data);
                        break;
                    }
                    case SHARE_ITEM_QQ_FRIEND:
                        ShareDispatcher.getInstance(context)
                                .shareToQQ(data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                        data.applogo, data.shareurl);
                        recordGameShare(data);
                        break;
                    case SHARE_ITEM_QQ_SPACE:
                        ArrayList<String> imageUrls = new ArrayList<>();
                        imageUrls.add(data.applogo);
                        ShareDispatcher.getInstance(context)
                                .shareToQzone(data.getAppTitle(), FormatUtils.truncate(data.appdesc, 30),
                                        imageUrls, data.shareurl);
                        recordGameShare(data);
                        break;
                    case SHARE_ITEM_COPY_URL:
                        ClipboardUtils.copyToClipboard(data.shareurl);
                        ToastUtil.showShortToastIn(context, "复制成功");
                        Properties properties = StatisticsManager.createProperties(
                                "new_game_detail_share");
                        properties.put("appid", String.valueOf(data.appid));
                        properties.put("type", "6");
                        StatisticsManager.getInstance().sendProperties(properties);
                        // Copy URL reports twice: once with type "6" above and once with type "1"
                        // through recordGameShare.
                        recordGameShare(data);
                        break;
                    case SHARE_ITEM_FAVORITE:
                        // A user who is not logged in is sent to the login gate and no like
                        // request is made.
                        if (!UserManager.getInstance().isLoggedIn()) {
                            ActivityLauncher.openLoginGate(context);
                        } else {
                            // isFavorite is the value captured when the menu was opened, so a
                            // click sends the opposite state: a favored game sends false, an
                            // unfavored one sends true.
                            if (isFavorite) {
                                GameDetailModule.getInstance().requestGameLike(data.appid, false);
                                StatisticsManager.getInstance().sendEvent("click_app_detail_not_favor");
                            } else {
                                GameDetailModule.getInstance().requestGameLike(data.appid, true);
                                StatisticsManager.getInstance().sendEvent("click_app_detail_favor");
                            }
                        }
                        break;
                    case SHARE_ITEM_USE_HELP:
                        ActivityLauncher.openResourceHelpAndFeedback(context, data.appid, data.applogo,
                                data.getAppTitle(), data.appversion, data.system);
                        break;
					case SHARE_ITEM_COPYRIGHT:
						// Adds the theme to the appeal page URL as "?night=1" in night mode and
						// "?night=0" otherwise; Locale.US keeps the digit in plain ASCII form.
						final String copyrightAppealUrlSuffix = String.format(Locale.US, "?night=%d",
								ThemeUtils.isNightMode() ? 1 : 0);
						ActivityLauncher.openSimpleBrowser(context, ApiEndpoints.copyrightAppealPageUrl + copyrightAppealUrlSuffix);
						break;
                    default:
                        break;
                }
            }
        };

        // The column value passed here is fixed at 5 instead of the item count used by the other
        // menus.
        ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                ThemeUtils.isNightMode(), 5);
        commonShareDialog.show(context);
    }

    /**
     * Sends the plain share click event and a "new_game_detail_share" property event with the app
     * id and type "1".
     */
    private void recordGameShare(GameInfo gameinfo) {
        StatisticsManager.getInstance().sendEvent("click_app_detail_share");
        Properties properties = StatisticsManager.createProperties("new_game_detail_share");
        properties.put("appid", String.valueOf(gameinfo.appid));
        properties.put("type", "1");
        StatisticsManager.getInstance().sendProperties(properties);
    }

    /**
     * Shows the resource topic share menu with four share targets plus copy URL; nothing happens
     * when data is null.
     */
    public void shareResourceTopic(final String uniqueTag, final Activity context,
            final ResourceTopicDetail data, final String coverUrl, boolean setApp) {
        if (data != null) {
            final ShareAttachInfo attachInfo = new ShareAttachInfo();
            attachInfo.tag = uniqueTag;
            attachInfo.sourceId = 4;
            // As in shareGame, the topic id is recorded as a successful share when the menu opens.
            if (setApp) {
                ShareHelper.recordShare(data.topicid, true);
            }
            ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                    = new ShareMenuDialog.OnMenuItemClickListener() {
                @Override
                public void onItemClick(int inIndex) {
                    switch (inIndex) {
                        case SHARE_ITEM_WX_FRIEND: {
                            // loadShareBitmap adds the thumbnail suffix itself, so the raw
                            // coverUrl is passed here while the QQ branches call buildThumbnailUrl
                            // first; both end up with the same suffixed URL.
                            Bitmap bitmap = loadShareBitmap(context, coverUrl);
                            attachInfo.shareToTimeline = false;
                            WXShareManager.getInstance()
                                    .shareWebpage(data.topicShareUrl, data.topictitle, data.topicdesc, bitmap, attachInfo);
                            break;
                        }
                        case SHARE_ITEM_WX_SPACE: {
                            Bitmap bitmap = loadShareBitmap(context, coverUrl);
                            attachInfo.shareToTimeline = true;
                            WXShareManager.getInstance()
                                    .shareWebpage(data.topicShareUrl, data.topictitle, data.topicdesc, bitmap, attachInfo);
                            break;
                        }
                        case SHARE_ITEM_QQ_FRIEND: {
                            // QQ friend gets the description truncated to 30 characters, while QQ
                            // zone and both WeChat targets get topicdesc in full.
                            String cover = buildThumbnailUrl(coverUrl);
                            ShareDispatcher.getInstance(context)
                                    .shareToQQ(data.topictitle, FormatUtils.truncate(data.topicdesc, 30), cover,
                                            data.topicShareUrl);
                            break;
                        }
                        case SHARE_ITEM_QQ_SPACE: {
                            String cover = buildThumbnailUrl(coverUrl);
                            ArrayList<String> imageUrls = new ArrayList<>();
                            imageUrls.add(cover);
                            ShareDispatcher.getInstance(context)
                                    .shareToQzone(data.topictitle, data.topicdesc, imageUrls, data.topicShareUrl);
                            break;
                        }
                        // Copy URL reports a "new_topic_detail_share" event keyed by topicid with
                        // type "6".
                        case SHARE_ITEM_COPY_URL:
                            ClipboardUtils.copyToClipboard(data.topicShareUrl);
                            ToastUtil.showShortToastIn(context, "复制成功");
                            Properties properties = StatisticsManager.createProperties(
                                    "new_topic_detail_share");
                            properties.put("topicid", String.valueOf(data.topicid));
                            properties.put("type", "6");
                            StatisticsManager.getInstance().sendProperties(properties);
                            break;
                        default:
                            break;
                    }
                }
            };

            ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_friend), SHARE_ITEM_QQ_FRIEND,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_friend), 0));
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));

            shareItemArrayList.add(new MenuItem2(context.getString(R.string.wx_friend), SHARE_ITEM_WX_FRIEND,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_friend), 0));
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));

            shareItemArrayList.add(new MenuItem2(context.getString(R.string.copy_url), SHARE_ITEM_COPY_URL,
                    context.getResources().getDrawable(R.drawable.ic_gdetail_share_copyurl), 0));

            ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                    ThemeUtils.isNightMode(), shareItemArrayList.size());
            commonShareDialog.show(context);
        }
    }

    /**
     * Shows the ring share menu; every target shares the same fixed page URL and logo, and only
     * the ring's name and intro come from data.
     */
    public void shareRing(final Activity context, final RingInfo data) {
        final String shareurl = "http://wap.example";
        final String logo = "http://cdn2.example/avatar/1/201406/19/07ceb0ca9fcbea5f84f528b1be9535fc.png_80x80.jpeg";
        if (data != null) {
            final ShareAttachInfo attachInfo = new ShareAttachInfo();
            // Uses the singleton's session tag, so a successful WeChat share from this menu
            // triggers the success toast in wechatShareCallback.
            attachInfo.tag = shareSessionTag;
            attachInfo.sourceId = 5;
            ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                    = new ShareMenuDialog.OnMenuItemClickListener() {
                @Override
                public void onItemClick(int inIndex) {
                    switch (inIndex) {
                        case SHARE_ITEM_WX_FRIEND: {
                            // The WeChat thumbnail is decoded from the bundled ring drawable
                            // instead of going through loadShareBitmap.
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.icon_ring);
                            attachInfo.shareToTimeline = false;
                            WXShareManager.getInstance()
                                    .shareWebpage(shareurl, data.name, FormatUtils.truncate(data.intro, 30), bitmap, attachInfo);
                            break;
                        }
                        case SHARE_ITEM_WX_SPACE: {
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.icon_ring);
                            attachInfo.shareToTimeline = true;
                            WXShareManager.getInstance()
                                    .shareWebpage(shareurl, data.name, FormatUtils.truncate(data.intro, 30), bitmap, attachInfo);
                            break;
                        }
                        case SHARE_ITEM_QQ_FRIEND:
                            ShareDispatcher.getInstance(context)
                                    .shareToQQ(data.name, FormatUtils.truncate(data.intro, 30), logo, shareurl);
                            break;
                        case SHARE_ITEM_QQ_SPACE:
                            ArrayList<String> imageUrls = new ArrayList<>();
                            imageUrls.add(logo);
                            ShareDispatcher.getInstance(context)
                                    .shareToQzone(data.name, FormatUtils.truncate(data.intro, 30), imageUrls, shareurl);
                            break;
                        default:
                            break;
                    }
                }
            };

            // Only QQ zone is always listed, with WeChat timeline added when GlobalConfig.FLAVOR
            // is 1; the listener also has friend branches, but those ids have no menu entry here.
            ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
            shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                    ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));
            if (GlobalConfig.FLAVOR == 1) {
                shareItemArrayList.add(
                        new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                                ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));
            }

            ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                    ThemeUtils.isNightMode(), shareItemArrayList.size());
            commonShareDialog.show(context);
        }
    }

    /**
     * Returns a thumbnail for a share: first the suffixed image from BitmapUtils, and if the URL
     * is null or no bitmap comes back, the bundled app icon.
     */
    private static Bitmap loadShareBitmap(Context context, String urlString) {
        if (urlString != null) {
            // The URL gets the same suffix as buildThumbnailUrl, e.g. "x.png" is fetched as
            // "x.png_160x160.jpeg".
            Bitmap bitmap = BitmapUtils
                    .getBitmap(String.format("%s_160x160.jpeg", urlString));
            if (bitmap != null) {
                return bitmap;
            }
        }

        // fall back to the bundled app icon
        InputStream in = null;
        // The fallback icon depends on which app build is running, as reported by
        // ActivityLauncher.isGameToolsApp.
        if (ActivityLauncher.isGameToolsApp()) {
            in = context.getResources().openRawResource(R.raw.tool_app_icon);
        } else {
            in = context.getResources().openRawResource(R.raw.floor_app_icon);
        }
        BitmapDrawable bitmapDrawable;
        try {
            // BitmapDrawable decodes the whole stream here, so the stream can be closed straight
            // after in the finally block.
            bitmapDrawable = new BitmapDrawable(context.getResources(), in);
        } finally {
            // A failure on close is ignored, because the bitmap has already been decoded by then.
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
        return bitmapDrawable.getBitmap();
    }

    /**
     * Reports whether the app should stop asking for a share: true once a success has been
     * recorded, or once the failure counter goes past 2.
     */
    public static boolean isShareLimitReached(String appId) {
        // Reads the same preferences file that recordShare writes, named after the application id
        // with "_preferences" appended, opened with mode 0.
        BasePreferences sp = new BasePreferences(AppConfig.getInstance().getAppContext(),
                BuildInfo.getApplicationId() + "_preferences", 0);
        // Keys are the prefix plus the app id as text, so the string id here must match the
        // decimal form of the long id that recordShare appends.
        String key = "share" + appId;
        int share = sp.getInt(key, 0);
        key = "sharesuccess" + appId;
        boolean finishShare = sp.getInt(key, 0) != 0;
        // For example with "share42" at 3 this returns true, while with "share42" at 2 and no
        // "sharesuccess42" entry it returns false.
        if (share > 2 || finishShare) {
            return true;
        }
        return false;
    }

    /**
     * Stores share outcomes per app: a success sets a flag, a failure adds one to a counter; an id
     * of 0 is ignored.
     */
    public static void recordShare(long appId, boolean success) {
        if (appId != 0) {
            BasePreferences sp = new BasePreferences(AppConfig.getInstance().getAppContext(),
                    BuildInfo.getApplicationId() + "_preferences", 0);
            // The success flag is always written as 1, so recording it again leaves the same
            // state.
            if (success) {
                String key = "sharesuccess" + appId;
                sp.putInt(key, 1);
            } else {
                // Read-then-write increment: a missing key starts at 0, so the first failure
                // stores 1 and the third failure stores 3, which isShareLimitReached then treats
                // as over the limit.
                String key = "share" + appId;
                int share = sp.getInt(key, 0);
                sp.putInt(key, ++share);
            }
        }
    }

    /**
     * Shows the app share menu once description, logo, title and share URL are all present; appId
     * is only used for recordShare.
     */
    public void shareApp(final Activity context, long appId, final String desc, final String logo,
            final String title, final String shareUrl, final boolean setApp) {
        // Any empty field returns before the share is recorded or any menu is shown.
        if (StringUtils.isEmpty(desc) ||
                StringUtils.isEmpty(logo) || StringUtils.isEmpty(title) || StringUtils.isEmpty(shareUrl)) {
            return;
        }

        if (setApp) {
            ShareHelper.recordShare(appId, true);
        }

        // Tagged with the singleton's session tag, so WeChat success results from this menu get
        // the toast.
        final ShareAttachInfo attachInfo = new ShareAttachInfo();
        attachInfo.tag = shareSessionTag;
        attachInfo.sourceId = 4;
        ShareMenuDialog.OnMenuItemClickListener mCommonShareDialogListener
                = new ShareMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int inIndex) {
                switch (inIndex) {
                    case SHARE_ITEM_WX_FRIEND: {
                        Bitmap bitmap = loadShareBitmap(context, logo);
                        attachInfo.shareToTimeline = false;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, title, FormatUtils.truncate(desc, 30), bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_WX_SPACE: {
                        Bitmap bitmap = loadShareBitmap(context, logo);
                        attachInfo.shareToTimeline = true;
                        WXShareManager.getInstance()
                                .shareWebpage(shareUrl, title, FormatUtils.truncate(desc, 30), bitmap, attachInfo);
                        break;
                    }
                    case SHARE_ITEM_QQ_FRIEND:
                        ShareDispatcher.getInstance(context)
                                .shareToQQ(title, FormatUtils.truncate(desc, 30), logo, shareUrl);
                        break;
                    case SHARE_ITEM_QQ_SPACE:
                        ArrayList<String> imageUrls = new ArrayList<>();
                        imageUrls.add(logo);
                        ShareDispatcher.getInstance(context)
                                .shareToQzone(title, FormatUtils.truncate(desc, 30), imageUrls, shareUrl);
                        break;
                    default:
                        break;
                }
            }
        };

        // As in shareRing, only QQ zone and, when GlobalConfig.FLAVOR is 1, WeChat timeline appear
        // in the menu.
        ArrayList<MenuItem2> shareItemArrayList = new ArrayList<>();
        shareItemArrayList.add(new MenuItem2(context.getString(R.string.qq_space), SHARE_ITEM_QQ_SPACE,
                ThemeUtils.getAttrDrawable(context, R.attr.share_to_qq_space), 0));
        if (GlobalConfig.FLAVOR == 1) {
            shareItemArrayList
                    .add(new MenuItem2(context.getString(R.string.wx_space), SHARE_ITEM_WX_SPACE,
                            ThemeUtils.getAttrDrawable(context, R.attr.share_to_wx_space), 0));
        }
        ShareMenuDialog commonShareDialog = new ShareMenuDialog(shareItemArrayList, mCommonShareDialogListener,
                ThemeUtils.isNightMode(), shareItemArrayList.size());
        commonShareDialog.show(context);
    }

}
