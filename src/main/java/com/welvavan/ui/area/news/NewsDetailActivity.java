/*
 * Shows one news item as a header above a pull-to-refresh comment list, with a comment box,
 * favorite and share buttons, and an optional panel for a linked game with a download or booking
 * button. onCreate reads a NewsDetailParameter from the intent or saved state, registers four
 * CallbackHandlers with EventNotifyCenter and a login broadcast receiver, and then sends
 * NewsRequest calls. Their replies come back as annotated handler methods that fill the header,
 * the list, the footer, the favorite icon and the game panel. Every download, install and booking
 * event leads to refreshGameButton, which either draws a booking button or turns the game's
 * ResourceState into button text, colour and a progress display. When the parameter asks for it,
 * an opening animation slides a cover image over a screenshot of the previous screen before the
 * content appears, and onDestroy removes the handlers and the receiver.
 */
package com.welvavan.ui.area.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.news.NewsInfo;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.KeyboardResizeLayout;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.news.News;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.module.news.NewsCommentResult;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.module.news.NewsShareAddress;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.weixin.WXEventCodes;
import com.welvavan.res.R;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.comment.CommentChain;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.service.WXShareManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.action.screenshot.ScreenshotCache;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.game.dialog.AppBookDialog;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.news.NewsCommentItemAdapter;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiEditText;
import com.welvavan.widget.textview.EmojiTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;

import java.util.Locale;
import java.util.Properties;

/**
 * 资讯详情界面
 */
public class NewsDetailActivity extends HTBaseActivity {

    /**
     * Key for the NewsDetailParameter, used both as the intent extra and in the saved-state
     * bundle; onCreate finishes the activity when nothing is stored under it.
     */
    public static final String PARAMETER_ALL_KEY = "PARAMETER_ALL";
    public static final String NEWS_ID_KEY = "NEWS_ID";
    private static final String TAG = "NewsDetailActivity";
    /**
     * Saved-state key for firstLoad, so a recreated activity does not replay the opening animation
     * or log the entry statistic a second time.
     */
    private static final String FIRST_LOAD_KEY = "first_load_activity";
    /**
     * Limit enforced by mTextWatcher, which cuts any longer input back to this many characters.
     */
    private static final int MAX_COMMENT_LENGTH = 100;

    /**
     * Static, so one value is shared by every instance of this activity in the process. Once a
     * share-address reply sets it, later instances skip requestNewsShareAddress in loadNewsData,
     * and sharing is refused while it is still empty.
     */
    private static String shareUrl = null;

    /**
     * Id of the shown news item, taken from parameter. It is sent with every NewsRequest call, and
     * onRecvNewsInfo compares each reply against it.
     */
    private long newsId;
    /**
     * Stays null until onRecvNewsInfo succeeds. The share click checks it first because shareNews
     * reads its infoId.
     */
    private News news;
    /**
     * Linked game, set only by onRecvNewsGameInfo. Every download and install handler checks it
     * for null before it redraws the button, so events that arrive before the game is known are
     * ignored.
     */
    private GameInfo gameInfo;
    /**
     * Favorite state as last confirmed by the server. Only the check reply and the like reply
     * change it, never the click itself, so the icon always shows a server answer.
     */
    private boolean isFavorite;
    private Context mContext;
    private NewsDetailHeader newsHeader;
    private NewsDetailFooter newsFooter;
    private PullToRefreshListView commentListView;
    private NewsCommentResult commentResult = new NewsCommentResult();
    private NewsCommentItemAdapter commentAdapter;
    private TextView commentCountView;
    private EmojiEditText commentEditText;
    private View sendButton;
    private View favorContainer;
    private KeyboardResizeLayout keyboardResizeLayout;
    /**
     * Mirrors the KeyboardResizeLayout callback. onTouchEvent reads it to swallow a touch-down and
     * close the keyboard.
     */
    private boolean keyboardShown;
    /**
     * When true, submitComment sends the text as a reply to replyToComment; when false it sends a
     * top-level comment with parent id 0. It is reset whenever the keyboard closes.
     */
    private boolean isReplying = false;
    /**
     * Non-null from the point where onCreate's check passes, because onCreate returns early
     * otherwise; later code therefore reads it without null checks.
     */
    @NonNull
    private NewsDetailParameter parameter;
    private ImageView favoriteButton;
    private ImageView shareButton;
    /**
     * Comment picked from the reply menu; it is read only while isReplying is true.
     */
    private NewsCommentItem replyToComment;
    private GameResourceHelper downloadController;
    /**
     * Copied from parameter. It decides whether startOpenAnimation loads actionNewsCoverUrl into
     * the cover or shows a placeholder drawable.
     */
    private boolean preLoadCoverFinished = false;
    private boolean openAnimation = false;
    private String actionNewsCoverUrl;
    /**
     * Screen-space height where the cover's bottom edge starts. startOpenAnimation sets the
     * full-screen cover's top margin to this value minus the screen height; for a 1920 px screen
     * and a value of 600 that margin is -1320.
     */
    private int mCoverFirstHeight;

    /**
     * True until the first onResume. It gates the opening animation and the entry statistic, and
     * it is saved, so a recreated activity restores it as false.
     */
    private boolean firstLoad = true;

    /**
     * Creation time as a string, used as a per-instance tag. WeChat share results and complaint
     * replies that carry a different tag are ignored by this instance.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());

    private RelativeLayout rootLayout;
    private RelativeLayout gameContainer;
    private PipelineView coverAnimationView;
    private ImageView preActivityScreenshot;
    private PaintView avatarView;
    private EmojiTextView nickView;
    private TextView categoryView;
    private TextView sizeView;
    private TextView hintView;
    private TextView progressTextView;
    private TextView percentView;
    private StateProgressBar progressBar;
    private Button downloadButton;
    private View describeContainer;
    private View progressContainer;
    private LinearLayout wifiDownloadContainer;
    private LinearLayout footerContainer;
    private BaseLoadingLayout loadingLayout;

    private TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Trims after each edit. The setText call runs this watcher again, but the new text is
        // within the limit, so the second pass does nothing. Example: pasting 130 characters keeps
        // the first 100 and puts the cursor after the 100th.
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            if (temp.length() > MAX_COMMENT_LENGTH) {
                commentEditText.setText(temp.substring(0, MAX_COMMENT_LENGTH));
                commentEditText.setSelection(MAX_COMMENT_LENGTH);
            }
        }
    };

    /**
     * Shared by the share button, the comment field and the comment-count area; the action is
     * chosen by view id.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_news_share) {
                // shareNews reads news.infoId and builds its link from the static shareUrl, so
                // both must be present before sharing.
                if (news != null && !StringUtils.isEmpty(shareUrl)) {
                    shareNews();
                } else {
                    ActivityLauncher.showMessage(NewsDetailActivity.this, "暂时无法分享");
                }
            } else if (id == R.id.et_comment) {
                commentEditText.setFocusable(true);
                commentEditText.requestFocus();
            } else if (id == R.id.rly_comment_container) {
                // The comment-count area opens the full comment list for this newsId.
                ActivityLauncher.openNewsCommentList(NewsDetailActivity.this, newsId);
            }
        }
    };
    /**
     * A logged-out user is sent to the login gate. Otherwise the button is disabled until
     * onRecvLikeNews enables it again, so quick repeated taps cannot send overlapping requests;
     * the icon changes only when the reply arrives.
     */
    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!UserManager.getInstance().isLoggedIn()) {
                ActivityLauncher.openLoginGate(NewsDetailActivity.this);
            } else {
                // 资讯点赞
                favoriteButton.setEnabled(false);

                if (!isFavorite) {
                    NewsRequest.getInstance().setNewsLike(newsId, true);
                    StatisticsManager.getInstance().logEvent("click_news_detail_favor");
                } else {
                    NewsRequest.getInstance().setNewsLike(newsId, false);
                    StatisticsManager.getInstance().logEvent("click_news_detail_not_favor");
                }
            }
        }
    };

    /**
     * Registered through PushBroadcasts.registerLoginReceiver in onCreate. After a login it checks
     * the favorite state again and, for a bookable game, the booking status, since both depend on
     * the current user.
     */
    private BroadcastReceiver appBookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            favoriteButton.setEnabled(false);
            NewsRequest.getInstance().checkNewsLike(newsId);

            if (gameInfo != null && gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
                ResourceRequester.getInstance().requestAppBookStatusCheck(gameInfo.appid);
            }
        }
    };

    /**
     * Registered under TopicEvents. Each method is called with the arguments of the message number
     * in its annotation.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler newsCallbackHandler = new CallbackHandler() {
        // 资讯推荐详情
        @EventNotifyCenter.MessageHandler(message = 1039)
        public void onRecvNewsInfo(long infoId, boolean succ, NewsInfo info) {
            // Replies for other news ids, for example those meant for another instance of this
            // screen, are dropped.
            if (infoId != newsId) {
                return;
            }

            if (succ && info != null) {
                // The header, the comment count and the footer are all fed from this entity; a
                // successful reply whose entity is null changes nothing.
                news = info.entity;

                if (news != null) {
                    updateCommentCount(news.cmtCount);

                    newsHeader.bindNews(news);

                    // The footer is created once, from the first successful reply, and reused on
                    // later refreshes.
                    if (newsFooter == null) {
                        newsFooter = new NewsDetailFooter(NewsDetailActivity.this, news);
                    }

                    // With more than three comments the footer is attached; with three or fewer it
                    // is removed. Calling removeAllViews in both branches means a refresh never
                    // adds the footer twice, and a count that drops to three or fewer hides it
                    // again.
                    if (news.cmtCount > 3) {
                        footerContainer.removeAllViews();
                        footerContainer.addView(newsFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        footerContainer.removeAllViews();
                    }
                    loadingLayout.showContent();
                }
            } else {
                // On failure the error view replaces the page only while getState returns 0; in
                // any other state the current view stays and only the server message, when info is
                // not null, is shown.
                if (loadingLayout.getState() == 0) {
                    loadingLayout.showError();
                }

                if (info != null) {
                    ActivityLauncher.showNotice(NewsDetailActivity.this, info.msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1025)
        public void onRecvNewsDetailComment(boolean succ, NewsCommentResult info) {
            // Stops the pull-to-refresh spinner whether the request succeeded or failed.
            commentListView.onRefreshComplete();
            if (succ && commentAdapter != null) {
                // Replaces commentResult as a whole and hands its list to the adapter with true as
                // the second argument.
                commentResult = info;
                commentAdapter.updateData(commentResult.list, true);
            } else {
                // A failure notice that suggests pulling down to retry is shown only while
                // getState returns 3; when info is null, fixed fallback text is used instead of
                // the server message.
                if (loadingLayout.getState() == 3) {
                    String s = info != null ? info.msg : "数据请求失败";
                    ActivityLauncher.showNotice(NewsDetailActivity.this, s + ",请下拉刷新重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1035)
        public void onRecvNewsGameInfo(boolean succ, GameInfo info) {
            // A failed or empty reply leaves the game panel as it is.
            if (succ && info != null) {
                gameInfo = info;
                bindGameInfo(gameInfo);
            }
        }

        // 检查是否已收藏
        @EventNotifyCenter.MessageHandler(message = 1029)
        public void onRecvCheckNewsLike(boolean succ, boolean isFavorite, String msg) {
            // Enables the button that checkFavorite or appBookReceiver disabled, whether the check
            // succeeded or not; on failure the previous icon stays.
            favoriteButton.setEnabled(true);
            if (succ) {
                // Written with the class qualifier because the isFavorite parameter hides the
                // field.
                NewsDetailActivity.this.isFavorite = isFavorite;
                updateFavoriteIcon();
            }
        }

        // 资讯点赞
        @EventNotifyCenter.MessageHandler(message = 1028)
        public void onRecvLikeNews(boolean succ, boolean favor, String msg) {
            // Enables the button that favoriteClickListener disabled. On failure isFavorite and
            // the icon keep their old values and the server message is shown.
            favoriteButton.setEnabled(true);
            if (succ) {
                isFavorite = favor;
                updateFavoriteIcon();
                String s = favor ? "收藏成功" : "取消收藏成功";
                ActivityLauncher.showMessage(NewsDetailActivity.this, s);
            } else {
                ActivityLauncher.showNotice(NewsDetailActivity.this, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1536)
        public void onRecvNewsShareUrl(boolean succ, NewsShareAddress info) {
            if (succ) {
                // Writes the static field, so all later instances can share without asking for the
                // address again; a failed reply leaves it unchanged.
                shareUrl = info.address;
            }
        }

        // 刷新页面
        @EventNotifyCenter.MessageHandler(message = 1030)
        public void onRecvWebRefresh(boolean succ) {
            // Ends the pull-to-refresh spinner when the detail request started by onRefresh or
            // loadNewsData answers.
            commentListView.onRefreshComplete();
        }

        // 回复和评论接口回调
        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onRecvCommentCreate(boolean succ, SimpleBaseInfo info, String context) {
            // Comment replies carry the context string that submitComment passes, and only replies
            // tagged with this screen's string are handled here.
            if (context.equals("NewsDetailActivity")) {
                // Undoes what submitComment did, enabling the send button and hiding the loading
                // overlay, before the result is shown.
                sendButton.setEnabled(true);
                setLoadingVisible(false);
                if (succ) {
                    ActivityLauncher.showError(NewsDetailActivity.this, info.msg);
                    StatisticsManager.getInstance().logEvent("click_news_detail_send_comment_success");

                } else {
                    // Error code 9001 opens a dialog whose confirm button opens the authentication
                    // screen and then cancels the dialog. Any other failure, including a null
                    // info, gets a generic notice and a failure statistic.
                    if (info != null && info.code == 9001) {
                        // 需要实名认证
                        final TitleDialog dialog = new TitleDialog(mContext);
                        dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                        dialog.centerMessage();
                        dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
                        dialog.setConfirmText("实名认证");
                        dialog.showDialog();
                        dialog.setCallback(new TitleDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                ActivityLauncher.openAuthentication(mContext, false);
                                dialog.cancel();
                            }
                        });
                    } else {
                        ActivityLauncher.showNotice(NewsDetailActivity.this, "评论失败！");
                        StatisticsManager.getInstance().logEvent("click_news_detail_send_comment_failed");
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            // Virtual-app install events only redraw the game button from the current ResourcePool
            // state; the package name and id are not compared with the linked game.
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String tag, boolean succ, String msg) {
            // Only complaint replies tagged with this instance's requestTag, sent from
            // showReportMenu, are shown.
            if (!requestTag.equals(tag)) {
                return;
            }
            ToastUtil.showShortToastIn(mContext, msg);
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            // Successful status replies go to updateBookStatus, which ignores any app other than
            // the linked game.
            if (bookStatus != null && bookStatus.isSucc()) {
                updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            // Called after a booking succeeds; the new status goes through the same per-game check
            // as the status reply.
            updateBookStatus(appId, currentStatus);
        }
    };

    /**
     * Registered under WXEventCodes. A share result counts only when its attach info carries this
     * instance's requestTag and the response code is ERR_OK.
     */
    private CallbackHandler wechatCallbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onRecvWechatShareResult(WXShareManager.ShareAttachInfo attachInfo, BaseResp resp) {
            if (attachInfo == null) {
                return;
            }

            if (requestTag.equals(attachInfo.tag) && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showShortToast("成功分享到微信");
                // Asks for the share reward with the source id stored in attachInfo, then reports
                // the share as moments or as chat depending on shareToTimeline.
                NewsRequest.getInstance().requestShareReward(attachInfo.sourceId, newsId);
                if (attachInfo.shareToTimeline) {
                    StatisticsManager.getInstance().reportShare(attachInfo.resourceId, Constants.ShareType.WECHATMOMENT.Value());
                } else {
                    StatisticsManager.getInstance().reportShare(attachInfo.resourceId, Constants.ShareType.WECHAT.Value());
                }
            }
        }
    };

    /**
     * Registered under NetworkEvents. A connectivity change runs refreshDownloadState again, which
     * updates the panel only when the linked game is queued in SmartDownloadHandler.
     */
    private CallbackHandler noopsycheCallbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isAvailable) {
            refreshDownloadState();
        }
    };

    /**
     * Registered under OrderController. Every download and unzip lifecycle message, whatever its
     * arguments, only redraws the game button from the current ResourcePool state.
     */
    private CallbackHandler downloadCallbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (gameInfo != null) {
                refreshGameButton(gameInfo);
            }
        }

    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The GameInfo comes from the button's tag, which bindGameInfo sets.
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }

            // A bookable game opens the booking dialog instead of downloading, matching the
            // booking button that refreshGameButton draws for it.
            if (info.appBook != null && info.appBook.canAppBook()) {
                AppBookDialog.showBookDialog(mContext, info.appid, info.appBook, 6);
                return;
            } else {
                // Marks the page the download came from, then hands the game to downloadController
                // with a listener created for this activity.
                info.tongjiPage = "news_detail";

                DownloadListener2 gameListener = GameResourceHelper.createDownloadListener((Activity) mContext, info);
                downloadController.startDownload(info, gameListener);
            }
        }
    };

    private View.OnClickListener wifiDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The wifi container replaces the download button when refreshDownloadState finds the
            // game queued; its tag holds the same GameInfo as the button.
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }

            SmartDownloadHandler.getInstance().showActivationDialog((Activity) mContext, info);
        }
    };

    /**
     * Kept as a field so showCommentMenu can avoid opening a second menu while one is still
     * showing.
     */
    private MenuDialog commentMenuDialog = null;
    private MenuDialog reportMenuDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mContext = this;

        downloadController = new GameResourceHelper();

        // The handlers are registered before loadNewsData sends any request, so no reply is
        // missed. onDestroy removes all four.
        EventNotifyCenter.add(TopicEvents.class, newsCallbackHandler);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheCallbackHandler);
        EventNotifyCenter.add(OrderController.class, downloadCallbackHandler);
        EventNotifyCenter.add(WXEventCodes.class, wechatCallbackHandler);

        PushBroadcasts.registerLoginReceiver(appBookReceiver);

        // A fresh launch reads the intent. A recreation reads the saved bundle and also restores
        // firstLoad, which blocks the animation and the entry statistic.
        if (savedInstanceState == null) {
            parameter = getIntent().getParcelableExtra(PARAMETER_ALL_KEY);
        } else {
            parameter = savedInstanceState.getParcelable(PARAMETER_ALL_KEY);
            firstLoad = savedInstanceState.getBoolean(FIRST_LOAD_KEY);
        }
        // Finishing here leaves the handlers and receiver registered until onDestroy removes them;
        // the null checks in onDestroy cover the views that were never set up.
        if (parameter == null) {
            Logger.e(TAG, "mParameter is null");
            finish();
            return;
        }

        newsId = parameter.getNewsId();
        preLoadCoverFinished = parameter.isPreLoadActionNewsCoverFinished();
        actionNewsCoverUrl = parameter.getActionNewsCoverUrl();
        openAnimation = parameter.isOpenActionNewsAnimation();
        mCoverFirstHeight = parameter.getCoverFirstHeight();
        // The order matters: initCommentViews uses loadingLayout and the animation views that
        // bindViews looks up, and loadNewsData comes after the header, adapter and footer exist,
        // because its replies update them.
        initActionBar();
        bindViews();
        initCommentViews();
        loadNewsData();

        loadingLayout.showLoading();

        KeyboardResizeWorkaround.assistActivity(this);

        // The entry statistic with source page and news id is logged once per opening and never
        // after recreation; the event logged below is logged on every onCreate.
        if (firstLoad && parameter.isStatisticEnterPage()) {
            Properties properties = StatisticsManager.createProperties("click_news_detail_page");
            properties.put("from", StringUtils.formatPagePath(parameter.getDownloadStatisticPagepath()));
            properties.put("newsid", String.valueOf(newsId));
            StatisticsManager.getInstance().logProperties(properties);
        }
        StatisticsManager.getInstance().logEvent("enter_news_detail_page");
    }

    private void initActionBar() {
        // Hides two inherited views and turns the inherited right image button into a report
        // button, with a day or night icon chosen by the current theme.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText("");
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(ThemeUtils.isNightTheme() ? R.drawable.ic_report_night : R.drawable.ic_report);
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the game version when a linked game is known, or null otherwise.
                ActivityLauncher.openReportDefault(mContext,
                        newsId,
                        gameInfo != null ? gameInfo.appversion : null);
            }
        });

        favoriteButton = (ImageView) findViewById(R.id.iv_news_favorite);
        favoriteButton.setOnClickListener(favoriteClickListener);
        // Draws the current icon first (the not-favorite one, since isFavorite starts false) and
        // then asks the server when the user is logged in.
        updateFavoriteIcon();
        checkFavorite();

        shareButton = (ImageView) findViewById(R.id.iv_news_share);
        initShareButton();
        shareButton.setOnClickListener(mainClickListener);
    }

    /**
     * For a logged-out user no request is sent and the button stays enabled, so a tap leads to the
     * login gate.
     */
    private void checkFavorite() {
        if (UserManager.getInstance().isLoggedIn()) {
            favoriteButton.setEnabled(false);
            NewsRequest.getInstance().checkNewsLike(newsId);
        }
    }

    public void updateFavoriteIcon() {
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.ic_home_favoriteed);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_home_favorite);
        }
    }

    private void initShareButton() {
        shareButton.setImageDrawable(ThemeUtils.getThemeDrawable(this, R.attr.drawableTitleShare));
    }

    private void initCommentViews() {
        keyboardResizeLayout = (KeyboardResizeLayout) findViewById(R.id.root);
        keyboardResizeLayout.setKeyboardListener(new KeyboardResizeLayout.KeyboardListener() {
            @Override
            public void onKeyboardStateChanged(boolean isShowing) {
                keyboardShown = isShowing;
                keyboardResizeLayout.post(new Runnable() {
                    public void run() {
                        if (keyboardShown) {
                            favorContainer.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                        } else {
                            favorContainer.setVisibility(View.VISIBLE);
                            sendButton.setVisibility(View.INVISIBLE);
                            commentEditText.setHint(getResources().getString(R.string.comment_hint1));
                            isReplying = false;
                        }
                    }
                });
            }
        });

        favorContainer = findViewById(R.id.favor_container);
        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    // The field is cleared only when submitComment actually sent the request, so
                    // text that was rejected stays in place for editing.
                    if (submitComment()) {
                        commentEditText.setText("");
                    }
                } else {
                    ActivityLauncher.openLoginGate(NewsDetailActivity.this);
                }
            }
        });

        commentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        newsHeader = new NewsDetailHeader(this);
        // The header is added before setAdapter, the order older ListView versions require.
        commentListView.getRefreshableView().addHeaderView(newsHeader);

        commentAdapter = new NewsCommentItemAdapter(this, commentResult.list, true);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // Pull-to-refresh reloads the header and asks for comments and detail again. The news
            // info itself is not requested here, so the comment count and footer stay as they are
            // until loadNewsData runs.
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                newsHeader.refresh();
                NewsRequest.getInstance().requestNewsComments(newsId);
                NewsRequest.getInstance().requestNewsDetail(newsId);
            }
        });

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the ListView's own adapter, which accounts for the
                // header row. Header and footer rows give null data and are ignored.
                NewsCommentItem item = (NewsCommentItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    showCommentMenu(item);
                }
            }
        });

        // One empty container is added as the footer once; onRecvNewsInfo fills or empties it, so
        // the footer itself never has to be removed from the ListView.
        footerContainer = new LinearLayout(this);
        commentListView.getRefreshableView().addFooterView(footerContainer);

        commentEditText = (EmojiEditText) findViewById(R.id.et_comment);
        commentEditText.addTextChangedListener(mTextWatcher);
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the identity check chain runs. When the check fails, returning true
                // consumes the touch, so the field never takes focus.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    CommentChain filter = new CommentChain();
                    return !filter.check(IdentityChecks.create(mContext));
                }
                return false;
            }
        });

        commentCountView = (TextView) findViewById(R.id.tv_comment_count);

        findViewById(R.id.rly_comment_container).setOnClickListener(mainClickListener);

        // Retry shows the loading view and sends all requests again.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                loadingLayout.showLoading();
                loadNewsData();
            }
        });

        // The animation runs only on the first creation and only when parameter asked for it.
        if (firstLoad && openAnimation) {
            startOpenAnimation();
        }
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.framework_root);
        gameContainer = (RelativeLayout) findViewById(R.id.rly_game_container);
        avatarView = (PaintView) findViewById(R.id.avatar);
        describeContainer = findViewById(R.id.rly_describe_container);
        progressContainer = findViewById(R.id.rly_progress_container);
        nickView = (EmojiTextView) findViewById(R.id.nick);
        categoryView = (TextView) findViewById(R.id.TextviewCategory);
        sizeView = (TextView) findViewById(R.id.TextviewSize);
        progressBar = (StateProgressBar) findViewById(R.id.ProgressDown);
        hintView = (TextView) findViewById(R.id.TextviewHint);
        progressTextView = (TextView) findViewById(R.id.TextviewProgress);
        percentView = (TextView) findViewById(R.id.tv_percent);
        downloadButton = (Button) findViewById(R.id.btn_download);
        wifiDownloadContainer = (LinearLayout) findViewById(R.id.ll_wifi_noopsyche_download);
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.news_base_loading_layout);
        coverAnimationView = (PipelineView) findViewById(R.id.iv_news_animation_cover);
        preActivityScreenshot = (ImageView) findViewById(R.id.iv_pre_activity_screenshot);
    }

    /**
     * Sends three requests for this newsId; their replies reach newsCallbackHandler in no fixed
     * order. The share address is requested only while the static shareUrl is still empty.
     */
    private void loadNewsData() {
        NewsRequest.getInstance().requestNewsInfo(newsId);
        NewsRequest.getInstance().requestNewsComments(newsId);
        NewsRequest.getInstance().requestNewsDetail(newsId);

        if (StringUtils.isEmpty(shareUrl)) {
            NewsRequest.getInstance().requestNewsShareAddress();
        }
    }

    /**
     * Places the previous screen's screenshot full screen, places a full-screen cover above it
     * with its bottom edge at mCoverFirstHeight, and hides the content. It then fades the cover
     * in, slides it down with the screenshot, and finishOpenAnimation restores the content.
     */
    private void startOpenAnimation() {
        Bitmap screenshot = ScreenshotCache.getInstance().getScreenshot();
        // Without a cached screenshot, the cover animates over the bare translucent window.
        if (screenshot == null) {
            preActivityScreenshot.setVisibility(View.GONE);
        } else {
            preActivityScreenshot.setVisibility(View.VISIBLE);
            preActivityScreenshot.setImageBitmap(screenshot);
        }

        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) coverAnimationView.getLayoutParams();
        coverLayoutParams.height = DensityUtils.getScreenHeight(this);
        coverLayoutParams.width = DensityUtils.getScreenWidth(this);
        // Example: screen height 1920 and mCoverFirstHeight 600 give a top margin of -1320, so
        // only the lowest 600 px of the cover are on screen.
        coverLayoutParams.topMargin = mCoverFirstHeight - DensityUtils.getScreenHeight(this);

        RelativeLayout.LayoutParams screenshotParams = (RelativeLayout.LayoutParams) preActivityScreenshot.getLayoutParams();
        screenshotParams.height = DensityUtils.getScreenHeight(this);
        screenshotParams.width = DensityUtils.getScreenWidth(this);
        screenshotParams.bottomMargin = 0;
        screenshotParams.topMargin = 0;

        // INVISIBLE rather than GONE keeps the loading layout measured, so the content can lay out
        // while it is hidden.
        loadingLayout.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.GONE);

        // When the cover was preloaded it is set from its URL, and the fade starts either way, on
        // success or failure. The success path posts to the view so the fade starts on the UI
        // thread.
        if (preLoadCoverFinished) {
            final Config config = Config.defaultConfig();

            coverAnimationView.setSource(UriUtils.parseUrl(actionNewsCoverUrl), config, new PipelineView.ViewCallback() {
                @Override
                public void onSuccess(Drawable drawable) {
                    coverAnimationView.post(new Runnable() {
                        @Override
                        public void run() {
                            fadeInCover();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    fadeInCover();
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        } else {
            // Without a finished preload, a placeholder drawable is shown and the fade starts at
            // once.
            coverAnimationView.setImageResource(R.drawable.icon_action_default_loading);
            fadeInCover();
        }
    }

    private void fadeInCover() {
        // A 500 ms value from 0 to 1, speeding up. A ValueAnimator only computes values, so the
        // update listener applies each one as the cover's alpha.
        ValueAnimator alpha = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500);
        alpha.setTarget(coverAnimationView);
        alpha.setInterpolator(new AccelerateInterpolator(1.5f));
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                coverAnimationView.post(new Runnable() {
                    @Override
                    public void run() {
                        coverAnimationView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The slide starts only after the fade has finished.
                coverAnimationView.post(new Runnable() {
                    @Override
                    public void run() {
                        animateCoverUp();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                ViewCompat.setAlpha(coverAnimationView, animatedValue);
            }
        });
        alpha.start();
    }

    private void animateCoverUp() {
        // Animates the cover's top margin from its start offset up to 0 over 750 ms, slowing down.
        // With 1920 and 600 it runs from -1320 to 0, so the cover ends up covering the whole
        // screen.
        ValueAnimator animatorCover = ValueAnimator.ofInt(mCoverFirstHeight - DensityUtils.getScreenHeight(mContext), 0);
        animatorCover.setTarget(coverAnimationView);
        animatorCover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Keeps the screenshot's top edge on the cover's bottom edge. With 1920 and 600,
                // value -1320 gives a margin of 0 and value 0 gives 1320, so both views move down
                // 1320 px together.
                int screenShotMargin = DensityUtils.getScreenHeight(mContext) + value - mCoverFirstHeight;

                RelativeLayout.LayoutParams palyLayoutParams = (RelativeLayout.LayoutParams) coverAnimationView.getLayoutParams();
                palyLayoutParams.topMargin = value;

                if (preActivityScreenshot.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams screenshotParams = (RelativeLayout.LayoutParams) preActivityScreenshot.getLayoutParams();
                    screenshotParams.topMargin = screenShotMargin;
                    // The matching negative bottom margin keeps the screenshot's height, so it
                    // moves down instead of shrinking.
                    screenshotParams.bottomMargin = -screenShotMargin;
                    preActivityScreenshot.requestLayout();
                }

                coverAnimationView.requestLayout();
            }
        });
        animatorCover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                coverAnimationView.post(new Runnable() {
                    @Override
                    public void run() {
                        finishOpenAnimation();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorCover.setInterpolator(new DecelerateInterpolator(1.5f));
        animatorCover.setDuration(750);
        animatorCover.start();
    }

    /**
     * Undoes the hiding done in startOpenAnimation and removes both animation views.
     */
    private void finishOpenAnimation() {
        preActivityScreenshot.setVisibility(View.GONE);
        coverAnimationView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the request was sent. Text shorter than five characters after
     * trimming is refused with a notice, and a false account-status check also sends nothing.
     */
    private boolean submitComment() {
        boolean flag = false;
        String detail = commentEditText.getText() == null ? "" : commentEditText.getText().toString();
        // Trimmed before counting, so padding does not count: "  ab  " is 2 characters and is
        // refused.
        if (detail.trim().length() < 5) {
            ActivityLauncher.showNotice(this, "内容不能少于5个字符");
        } else if (AccountSecurityDialogs.checkAccountStatus(mContext)) {
            sendButton.setEnabled(false);
            setProgressText("正在提交");
            setLoadingVisible(true);
            // Parent id 0 makes a top-level comment. The context string must match the one
            // onRecvCommentCreate compares against, or the reply is never handled.
            NewsRequest.getInstance().replyToComment(newsId,
                    isReplying ? replyToComment.commentID : 0L, detail,
                    "NewsDetailActivity");

            DensityUtils.hideKeyboard(this, commentEditText);
            flag = true;
        }
        return flag;
    }

    protected void onPause() {
        super.onPause();
        if (newsHeader != null) {
            newsHeader.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (newsHeader != null) {
            newsHeader.resume();
        }

        // Flips once on the first resume. onCreate has already read it by then, so it only affects
        // a later recreation through onSaveInstanceState.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAMETER_ALL_KEY, parameter);
        outState.putBoolean(FIRST_LOAD_KEY, firstLoad);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // When the screen returns to portrait, the root layout is given fresh match-parent
        // parameters and laid out again.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(params);
            rootLayout.requestLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results for these two request codes to the Tencent SDK; 10104 is treated as a
        // QZone share and 10103 as a QQ share. A completed share asks for the reward with source
        // id 2, the same id shareNews gives WeChat shares.
        if (requestCode == 10104 || requestCode == 10103) {
            final boolean isQZone = requestCode == 10104;
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    NewsRequest.getInstance().requestShareReward(2, newsId);
                    if (isQZone) {
                        StatisticsManager.getInstance().reportShare(newsId, Constants.ShareType.QQZONE.Value());
                    } else {
                        StatisticsManager.getInstance().reportShare(newsId, Constants.ShareType.QQ.Value());
                    }
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onWarning(int i) {
                }
            });
        }
    }

    private void shareNews() {
        // The local variable hides the static field, which is read here by its class-qualified
        // name. Example: a static address A and infoId 123 give "A?info_id=123&product=" followed
        // by the product flavor.
        String shareUrl = String.format(Locale.getDefault(),
                "%s?info_id=%s&product=%s",
                NewsDetailActivity.shareUrl, String.valueOf(news.infoId), HTApplication.getProductFlavor());
        // The attach info carries requestTag so wechatCallbackHandler can tell its own share
        // results apart.
        WXShareManager.ShareAttachInfo attachInfo = new WXShareManager.ShareAttachInfo();
        attachInfo.tag = requestTag;
        attachInfo.sourceId = 2;
        attachInfo.resourceId = news.infoId;
        ShareHelper.shareNews(this, news, shareUrl, attachInfo);
    }

    private void refreshDownloadState() {
        // Applies only when the linked game is queued in SmartDownloadHandler. It then shows the
        // progress from the stored download record, draws the bar as stopped, and replaces the
        // download button with the wifi container.
        if (gameInfo != null && SmartDownloadHandler.getInstance().containsGame(gameInfo)) {
            // 将数据库状态转换为用户展示的状态
            ResDbInfo resDbInfo = DownloadDbHelper.getInstance().queryByAppId(gameInfo.appid);
            GameInfo info = ResDbInfo.getInfo(resDbInfo);
            ResourceState state = ResourcePool.getInstance().getGameState(info);

            if (state.getDownloadTotal() > 0) {
                progressTextView.setText(FormatUtils.formatProgressSize(state.getDownloadProgress(), state.getDownloadTotal()));
                percentView.setText(FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(), 2));

                // getProgressPair turns the long progress and total into an int pair for the
                // progress bar, as setProgressInfo does.
                Pair<Integer, Integer> pair = FormatUtils.getProgressPair(state.getDownloadProgress(), state.getDownloadTotal());
                progressBar.setMax(pair.second);
                progressBar.setProgress(pair.first);
                progressBar.setStopped(true);
            } else {
                progressTextView.setText("");
                percentView.setText("");

                progressBar.setProgress(0);
                progressBar.setMax(100);
            }

            downloadButton.setVisibility(View.INVISIBLE);
            wifiDownloadContainer.setVisibility(View.VISIBLE);
            // Shows the progress panel instead of the description panel while the game waits in
            // the smart-download queue.
            setDownloadPanelVisible(false);
        } else {
            // For a game that is not queued, the normal download button is shown again and the
            // wifi container is removed from the layout.
            downloadButton.setVisibility(View.VISIBLE);
            wifiDownloadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the two panels is visible: true shows the description, false shows the
     * progress.
     */
    private void setDownloadPanelVisible(boolean show) {
        if (show) {
            describeContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        } else {
            describeContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixed "recommend" origin with empty category, tag, order and topic names; only page and path
     * come from parameter. It is used only when the game arrives without an origin.
     */
    private DownloadOriginStatistics buildDownloadOrigin() {
        DownloadOriginStatistics originSta = new DownloadOriginStatistics();
        originSta.from = "recommend";
        originSta.catename = "";
        originSta.tagname = "";
        originSta.ordername = "";
        originSta.topicname = "";
        originSta.page = parameter.getDownloadStatisticPage();
        originSta.pagepath = parameter.getDownloadStatisticPagepath();
        return originSta;
    }

    private void updateCommentCount(int counts) {
        if (counts > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            // Example: 150 is shown as "99+", 42 as "42", and zero or fewer hides the view.
            String s = counts > 99 ? "99+" : String.valueOf(counts);
            commentCountView.setText(s);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {

        // The cached screenshot used by the opening animation is released before the activity is
        // torn down.
        ScreenshotCache.getInstance().destroy();
        super.onDestroy();
        if (newsHeader != null) {
            newsHeader.recycle();
        }

        if (commentEditText != null) {
            commentEditText.removeTextChangedListener(mTextWatcher);
        }

        PushBroadcasts.unregisterReceiver(appBookReceiver);

        EventNotifyCenter.remove(newsCallbackHandler);
        EventNotifyCenter.remove(noopsycheCallbackHandler);
        EventNotifyCenter.remove(downloadCallbackHandler);
        EventNotifyCenter.remove(wechatCallbackHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        // A touch-down that reaches the activity while the keyboard is open clears focus, hides
        // the keyboard, and is consumed, so it does nothing else.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && keyboardShown) {
            commentEditText.clearFocus();
            DensityUtils.hideKeyboard(this, commentEditText);
            consume = true;
        } else {
            consume = super.onTouchEvent(event);
        }

        return consume;
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // Both the news header and the loading layout take their background from the theme's
        // default background attribute.
        builder.themeView(newsHeader, R.attr.backgroundDefault)
                .themeViewById(R.id.news_base_loading_layout, R.attr.backgroundDefault);
    }

    /**
     * 资讯下载显示部分
     */

    private void bindGameInfo(final GameInfo info) {
        if (info != null) {
            // An origin is filled in only when the game came without one, so an existing origin is
            // never replaced.
            if (info.originSta == null) {
                info.originSta = buildDownloadOrigin();
            }

            gameContainer.setVisibility(View.VISIBLE);

            gameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the game panel opens the resource detail screen with the same
                    // statistics page and path this screen received.
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                            .setGameId(info.appid)
                            .setAstrictTeenagers(info.isTeenagers)
                            .setTongjiPage("recommend")
                            .setDownloadStatisticPage(parameter.getDownloadStatisticPage())
                            .setDownloadStatisticPagepath(parameter.getDownloadStatisticPagepath());
                    ActivityLauncher.openResourceDetail(mContext, builder.build());
                }
            });

            ActivityLauncher.loadImageRounded(avatarView, info.applogo, ActivityLauncher.dipToPx(this, 5));
            nickView.setText(FormatUtils.ellipsize(info.getAppTitle(), 10));

            sizeView.setText(info.appsize + "MB");
            // The size is shown only for games whose category is 2.
            sizeView.setVisibility(info.category != 2 ? View.GONE : View.VISIBLE);

            categoryView.setText(info.categoryname);
            // parseColor throws on a null or malformed colour string; the catch falls back to a
            // colour derived from the category name.
            try {
                categoryView.setTextColor(Color.parseColor(info.categoryColor));
            } catch (Exception e) {
                categoryView.setTextColor(DrawableUtils.getCategoryColor(info.categoryname, mContext));
            }

            downloadButton.setTag(info);
            downloadButton.setOnClickListener(downloadClickListener);

            wifiDownloadContainer.setTag(info);
            wifiDownloadContainer.setOnClickListener(wifiDownloadClickListener);

            wifiDownloadContainer.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(
                    mContext, mContext.getResources().getColor(R.color.home_gdown_state_green)));
            // Once the button has been laid out, the wifi container gets the same width so that
            // swapping them does not shift the layout. The listener removes itself after the first
            // callback even when the width is still 0.
            downloadButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = downloadButton.getWidth();
                    if (width > 0) {
                        wifiDownloadContainer.getLayoutParams().width = width;
                    }
                    downloadButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            refreshGameButton(info);
        }
    }

    /**
     * Booking takes priority over download state. Otherwise updateDownloadState draws the state,
     * and refreshDownloadState may then override the button's visibility for a game in the
     * smart-download queue.
     */
    private void refreshGameButton(GameInfo gameInfo) {
        if (gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
            updateBookButton(gameInfo.appBook);
        } else {
            updateDownloadState(gameInfo);
            refreshDownloadState();
        }
    }

    private void updateBookStatus(long appId, int status) {
        // Only updates the linked game, and expects its appBook to be non-null.
        if (gameInfo != null && appId == gameInfo.appid) {
            gameInfo.appBook.setUserBookStatus(status);
            updateBookButton(gameInfo.appBook);
        }
    }

    private void updateBookButton(@NonNull AppBookInfo bookInfo) {
        // Fails at once on a null bookInfo instead of failing later inside the branches.
        Preconditions.checkNotNull(bookInfo);
        if (bookInfo.isUserBooked()) {
            downloadButton.setText(mContext.getString(R.string.home_new_game_booked));
            int color = ThemeUtils.getColor(mContext, R.attr.homeGameBooked);
            downloadButton.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(mContext, color));
            downloadButton.setTextColor(color);
        } else {
            downloadButton.setText(mContext.getString(R.string.home_new_game_book));
            downloadButton.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(
                    mContext, mContext.getResources().getColor(R.color.home_game_book)));
            downloadButton.setTextColor(mContext.getResources().getColor(R.color.home_game_book));
        }
    }

    private void updateDownloadState(GameInfo info) {
        // The download state is drawn only when SettingsFlags.isAlwaysSupported is true; otherwise
        // only a warning is logged and the button keeps its old look.
        if (SettingsFlags.isAlwaysSupported()) applyResourceState(info);
        else Logger.w(TAG, "game not in stream download.");
    }

    private void applyResourceState(GameInfo info) {
        // A free-CDN download gets its own running-bar drawable, a yellow progress text, and,
        // while downloading, its own hint text.
        boolean isFreeCdnDownload = GameInfo.isFreeCdnDownload(info.cdnUrls3);

        if (isFreeCdnDownload) {
            progressBar.setStateDrawables(ThemeUtils.getThemeDrawable(mContext, R.attr.homeGdownProgressFreeCdnRun),
                    ThemeUtils.getThemeDrawable(mContext, R.attr.homeGdownProgressStop));
            progressTextView.setTextColor(mContext.getResources().getColor(R.color.home_gdetail_down_yellow));
        } else {
            progressBar.setStateDrawables(ThemeUtils.getThemeDrawable(mContext, R.attr.homeGdownProgressRun),
                    ThemeUtils.getThemeDrawable(mContext, R.attr.homeGdownProgressStop));
            progressTextView.setTextColor(mContext.getResources().getColor(R.color.text_color_tertiary_new));
        }

        ResourceState state = ResourcePool.getInstance().getGameState(info);
        String downProgress = "";
        String downPercent = "";

        // Both strings stay empty until the total size is known, so the states below show no size
        // or percent before then.
        if (state.getDownloadTotal() > 0) {
            downProgress = FormatUtils.formatProgressSize(state.getDownloadProgress(), state.getDownloadTotal());
            downPercent = FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(), 2);
        }

        // Each branch picks a panel, a button label with whether it can be clicked, and for
        // progress states the hint and bar values. The idle, file-deleted and success states also
        // check whether the app is installed.
        if (state.getState() == ResourceState.State.INIT) {
            setDownloadPanelVisible(true);

            styleButton(downloadButton, R.string.download, true);

            updateInstalledState(info);
        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START
                || state.getState() == ResourceState.State.CONNECTING) {
            setDownloadPanelVisible(false);

            styleButton(downloadButton, R.string.waiting, false);

            // Waiting-type states show a bar at 0 of 100 even if sizes are known; only the text
            // reflects the real progress.
            setProgressInfo(downProgress, downPercent, R.string.waiting, 0, 100, false);
        } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            setDownloadPanelVisible(false);

            styleButton(downloadButton, R.string.waiting, false);

            // After a connection failure the bar keeps the real progress when the total is known,
            // otherwise it shows 0 of 100 with empty text.
            if (state.getDownloadTotal() > 0) {
                setProgressInfo(downProgress, downPercent, R.string.download_network_connecting_failure,
                        state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else {
                setProgressInfo("", "", R.string.download_network_connecting_failure,
                        0, 100, false);
            }
        } else if (state.getState() == ResourceState.State.FILE_DELETE || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            setDownloadPanelVisible(true);

            styleButton(downloadButton, R.string.download, true);

            updateInstalledState(info);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            setDownloadPanelVisible(false);

            // The error is turned into a string resource for the hint, and the bar is drawn
            // stopped at the real progress with a clickable resume button.
            int status = DownloadErrorMapper.getDownloadErrorResId(state.getError());
            setProgressInfo("", "", status, state.getDownloadProgress(), state.getDownloadTotal(), true);

            styleButton(downloadButton, R.string.resume, true);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            setDownloadPanelVisible(false);

            styleButton(downloadButton, R.string.resume, true);

            setProgressInfo(downProgress, downPercent, R.string.download_paused,
                    state.getDownloadProgress(), state.getDownloadTotal(), true);
        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            setDownloadPanelVisible(true);

            styleButton(downloadButton, R.string.unzip, true);
        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            setDownloadPanelVisible(true);

            styleButton(downloadButton, R.string.download_unzip_starting, false);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            setDownloadPanelVisible(false);

            styleButton(downloadButton, R.string.download_unzipping_2, false);

            // Example: 30 of 120 units gives 0.25 and "25%"; a total of 0 gives "0%" and avoids
            // dividing by zero.
            float percent = state.getUnzipTotal() == 0 ? 0 : state.getUnzipProgress() / ((float) state.getUnzipTotal());
            String txt = (int) (percent * 100) + "%";
            setProgressInfo("", txt, R.string.download_unzipping, state.getUnzipProgress(), state.getUnzipTotal(), false);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            setDownloadPanelVisible(true);

            styleButton(downloadButton, R.string.installing, false);
        } else if (state.getState() == ResourceState.State.READ_SUCCESS) {
            setDownloadPanelVisible(false);

            styleButton(downloadButton, R.string.waiting, false);

            setProgressInfo(downProgress, downPercent, R.string.download_read_success,
                    state.getDownloadProgress(), state.getDownloadTotal(), false);
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            setDownloadPanelVisible(true);

            // A downloaded file of app type offers install; any other type offers open.
            if (GameInfo.isAppType(info.downFileType)) {
                styleButton(downloadButton, R.string.install, true);
            } else {
                styleButton(downloadButton, R.string.open, true);
            }

            updateInstalledState(info);
        } else {
            // Any state not listed counts as downloading: with a known total it shows real
            // progress and a pause button, otherwise the same waiting display as before.
            if (state.getDownloadTotal() > 0) {
                setDownloadPanelVisible(false);

                styleButton(downloadButton, R.string.pause, true);

                setProgressInfo(downProgress, downPercent,
                        isFreeCdnDownload ? R.string.free_cdn_download_tip : R.string.downloading,
                        state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else {
                setDownloadPanelVisible(false);

                styleButton(downloadButton, R.string.waiting, false);

                setProgressInfo(downProgress, downPercent, R.string.waiting, 0, 100, false);
            }
        }
    }

    /**
     * stateStr is a string resource id for the hint. The bar values go through getProgressPair, so
     * long sizes fit the progress bar's int range.
     */
    private void setProgressInfo(String downProgress, String downPercent, int stateStr, long progress, long max, boolean stop) {
        final Pair<Integer, Integer> pair = FormatUtils.getProgressPair(progress, max);
        progressTextView.setText(downProgress);
        percentView.setText(downPercent);
        hintView.setText(stateStr);

        progressBar.setMax(pair.second);
        progressBar.setProgress(pair.first);
        progressBar.setStopped(stop);
    }

    /**
     * Changes the button only for an installed package, to update or open depending on the version
     * code; when it is not installed, the label chosen by the caller stays.
     */
    private void updateInstalledState(GameInfo info) {
        if (AndroidApkPackage.isInstalled(this, info.packname)) {
            if (AndroidApkPackage.needsUpdate(this, info.packname, info.versionCode)) {
                styleButton(downloadButton, R.string.update, true);
            } else {
                styleButton(downloadButton, R.string.open, true);
            }
        }
    }

    /**
     * The colour follows the label. Any button that cannot be clicked is grey; clickable waiting
     * or unzipping is grey; download and open are green; pause, resume, update, install and unzip
     * are yellow; any other label stays green. Example: a clickable resume button is yellow.
     */
    private void styleButton(Button button, int txt, boolean clickable) {
        button.setText(txt);
        button.setClickable(clickable);

        int colorAttr = R.color.home_gdown_state_green;
        if (clickable) {
            if (txt == R.string.waiting || txt == R.string.download_unzipping_2) {
                colorAttr = R.color.home_gdown_state_grey;
            } else if (txt == R.string.download || txt == R.string.open) {
                colorAttr = R.color.home_gdown_state_green;
            } else if (txt == R.string.pause
                    || txt == R.string.resume
                    || txt == R.string.update
                    || txt == R.string.install
                    || txt == R.string.unzip) {
                colorAttr = R.color.home_gdown_state_yellow;
            }
        } else {
            colorAttr = R.color.home_gdown_state_grey;
        }
        button.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(
                mContext, mContext.getResources().getColor(colorAttr)));
        button.setTextColor(mContext.getResources().getColor(colorAttr));
    }

    @Override
    protected int getDayThemeRes() {
        return R.style.TransBgAppTheme;
    }

    @Override
    protected int getNightThemeRes() {
        return R.style.TransBgAppTheme_Night;
    }

    /**
     * 评论菜单
     */

    private void showCommentMenu(final NewsCommentItem item) {
        // A new menu is built only when no menu exists or the last one is no longer showing.
        if (commentMenuDialog == null || !commentMenuDialog.isShowing()) {
            MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    commentMenuDialog.dismiss();
                    // Menu positions are compared with enum ordinals, so the menu's item order
                    // must match UtilsMenu.MENU_VALUE.
                    if (position == UtilsMenu.MENU_VALUE.REPLY.ordinal()) {
                        CommentChain filter = new CommentChain();
                        if (filter.check(IdentityChecks.create(mContext))) {
                            // Replying to your own comment is refused with a toast.
                            if (UserManager.getInstance().getUserid() == item.user.userID) {
                                ToastUtil.showShortToastIn(mContext, "亲，不能回复自己！");
                            } else {
                                replyToComment = item;
                                isReplying = true;
                                commentEditText.setHint("回复：" + item.user.nick);
                                commentEditText.requestFocus();

                                // The keyboard is shown after a 300 ms delay instead of at once,
                                // after the menu has been dismissed and focus requested.
                                DensityUtils.showKeyboardDelayed(commentEditText, 300L);
                            }
                        }
                    } else if (position == UtilsMenu.MENU_VALUE.REPORT_COMMENT.ordinal()) {
                        showReportMenu(item);
                    }
                }
            };
            commentMenuDialog = UtilsMenu.createCommentMenu(mContext, menuListener);
            commentMenuDialog.createDialog(null);
        }
    }

    private void showReportMenu(final NewsCommentItem item) {
        MenuDialog.OnItemSelectedListener menuListener = new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                reportMenuDialog.dismiss();
                // The custom complaint opens the report screen with the comment id and type 8. Any
                // other position is sent as the complaint reason, tagged with requestTag so that
                // onCompliant shows the reply.
                if (position == UtilsMenu.COMPLAINT_VALUE.CUSTOM.Value()) {
                    ActivityLauncher.openBbsReport(mContext, item.commentID, 8);
                } else {
                    ProfileApi.getInstance().reportNewsComment(requestTag, item.commentID, position);
                }
            }
        };
        reportMenuDialog = UtilsMenu.createComplaintMenu(mContext, false, menuListener);
        reportMenuDialog.createDialog(null);
    }
}
