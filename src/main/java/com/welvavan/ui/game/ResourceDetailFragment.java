package com.welvavan.ui.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.ActivityLauncher;
import com.welvavan.DownloadManagerHelper;
import com.welvavan.HTApplication;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.bbs.R;
import com.welvavan.controller.AppController;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.controller.resource.bean.ResTaskFactory;
import com.welvavan.data.UserManager;
import com.welvavan.db.DatabaseManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AppUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.module.DownloadInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.module.area.AreaInfo;
import com.welvavan.module.area.SimilarAppInfo;
import com.welvavan.module.area.detail.GameDetailRequester;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.NetPanLinkChecker;
import com.welvavan.utils.NetPanMessage;
import com.welvavan.utils.ShareHelper;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.widget.NetImageView;
import com.welvavan.framework.base.widget.dialog.ConfirmDialog;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;
import com.welvavan.widget.listview.GridViewNotScroll;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceDetailFragment extends BaseThemeFragment {

    /**
     * Used as the log tag and also passed to ShareHelper.shareGame as the caller name when the
     * share icon is tapped.
     */
    public static final String TAG = "ResourceDetailFragment";
    /**
     * 资源id
     */
    public static final String ARG_GAME_ID = "GAME_ID";
    /**
     * 统计来源
     */
    private static final String ARG_TONGJI_PAGE = "TONGJI_PAGE";
    /**
     * 资源详情数据
     */
    public static final String ARG_GAME_DETAIL = "GAME_DETAIL";

    private View rootView;

    private LayoutInflater mInflater;
    /**
     * Package-private so helper classes can reach it; sent with like and like-check requests and
     * handed to AvatarAdapter, and saved and restored across recreation together with areaInfo.
     */
    long gameId;
    private String tongjiPage;

    private TextView systemText;
    private TextView columnVersion;
    private TextView columnLanguage;
    private TextView languageText;
    private TextView columnCate;
    private TextView cateText;
    private TextView columnAuthor;
    /**
     * 作者
     */
    private TextView authorText;
    private RelativeLayout crackDescLayout;   // 破解说明 整个view
    private TextView columnDesc;
    CheckedTextView descCheck;
    private RelativeLayout descLayout;
    private HListView photoWall;
    private TextView crackDescText;

    private View appLayout;
    private GridViewNotScroll recommendGrid;
    private AvatarAdapter recommendAdapter;
    AreaInfo areaInfo;
    /**
     * Holds the full list last given to setSimilarApps, not the filtered list shown;
     * refreshSimilarAdapter only checks it for emptiness before redrawing the grid.
     */
    private List<SimilarAppInfo> similarInfos;

    private ViewSwitcher footerSwitcher;
    /**
     * Created in onCreate from the host activity; the fragment drives its starting, deleting and
     * refreshing-link flags and asks it whether a download is already busy.
     */
    GameDownloadHelper downloadHelper;
    private ImageView pauseImage;
    private ImageView deleteImage;
    ImageView favorImage;
    private ImageView shareImage;
    private TextView downloadActionText;
    private TextView progressHint;
    /**
     * Built in onCreate as a ResourceDetailReceiver that wraps this fragment, and registered with
     * DownloadService alongside the unzip and task receivers.
     */
    private BroadcastReceiver downloadReceiver;
    private View loadingLayout;
    private ProgressBar downloadProgress;

    /**
     * Toggles the favourite state; without a login it only opens the login screen, otherwise it
     * sends the opposite of the state stored in the view tag.
     */
    private OnClickListener favorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!UserManager.getInstance().isLoggedIn()) {
                ActivityLauncher.startLogin(getActivity());
            } else {
                // The tag is a Boolean kept by setFavorState and set to false in initFooter; a
                // missing tag is treated as not favourited, so the request asks to add the
                // favourite.
                Boolean fav = (Boolean) v.getTag();
                // Disabled until a like callback arrives, which prevents a second request while
                // the first is in flight; both handlers in gameLikeCallback re-enable it whether
                // or not the request succeeded.
                favorImage.setEnabled(false);
                if (fav != null && fav) {
                    GameDetailRequester.getInstance().requestLikeGame(gameId, false);
                } else {
                    GameDetailRequester.getInstance().requestLikeGame(gameId, true);
                }
            }
        }
    };

    /**
     * Gives each recommended app image a pressed look by hand and opens that app's detail page on
     * release; the SimilarAppInfo must be stored in the image's tag.
     */
    private OnTouchListener recommendTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            ImageView img = (ImageView) v;
            SimilarAppInfo info = (SimilarAppInfo) img.getTag();
            // Masking drops the pointer index bits so multi-touch variants of these actions still
            // match the plain constants.
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // A translucent black colour filter drawn over the image acts as the pressed
                    // highlight; invalidate forces the tinted drawable to be redrawn at once.
                    img.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    img.invalidate();
                }
                return true;
                // No return follows the launch, so execution continues into the cancel case and
                // the tint is cleared on release as well as on cancel.
                case MotionEvent.ACTION_UP: {
                    try {
                        // A non-numeric or null appid throws here, and the exception is swallowed,
                        // so a bad entry simply does nothing when tapped.
                        ActivityLauncher.openGameDetail(getActivity(), Long.parseLong(info.appid), "recommend_0");
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
                case MotionEvent.ACTION_CANCEL: {
                    img.getDrawable().clearColorFilter();
                    img.invalidate();
                }
                return true;
            }
            return true;
        }
    };

    /**
     * Registered in onCreate under NetworkEvents.class; each handler is bound to its message code
     * by the annotation and repaints the footer from areaInfo.gameinfo.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgressInfo info) {
            if (areaInfo != null) {
                // Events that arrive while the fragment is paused are dropped; onResume repaints
                // once, so the footer is still right when the page comes back.
                if (!isResumed())
                    return;
                // Only the progress handler honours suppressProgress, so a delete in progress is
                // not overdrawn by late progress ticks while success, cancel and error events
                // still repaint.
                if (!suppressProgress) {
                    refreshDownloadState(areaInfo.gameinfo);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object obj) {
            Logger.error(this, "onDownloadError url(%s) path(%s) ", url, path);
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        // Forwards without an isResumed check, because onDeleteRecord must clear the database row
        // and the suppress flag even when the page is in the background.
        @EventNotifyCenter.MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean success, String url) {
            if (areaInfo != null) {
                onDeleteRecord(success, url);
            }
        }
    };

    /**
     * Registered under DbTypeCodes.class; unlike the download handlers it does not check
     * isResumed, and the two target methods filter on the current appid themselves.
     */
    public CallbackHandler dbCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onSaveDownloadGameInfo(boolean succ, DownloadInfo info, Object result) {
            onDownloadInfoSaved(info, result);
        }

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onDelDownloadGameInfo(boolean succ, long appid, Object result) {
            Logger.debug(TAG, "onDelDownloadGameInfo appid = " + appid);
            onDownloadInfoDeleted(appid, result);
        }
    };

    /**
     * Handles the result of the initial like check and of a like toggle; both always re-enable the
     * favour icon and update the icon only when the request succeeded.
     */
    private CallbackHandler gameLikeCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 536)
        public void onRecvCheckGameLike(boolean succ, boolean likeStatus, String tip) {
            favorImage.setEnabled(true);
            if (succ) {
                setFavorState(likeStatus);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 583)
        public void onReceLikeGame(boolean succ, boolean likeStatus, String tip) {
            favorImage.setEnabled(true);
            if (succ) {
                setFavorState(likeStatus);

                // Only the toggle reply shows a toast, with the text chosen by the new state; a
                // failed toggle shows the server tip as a warning instead.
                String showMsg = (likeStatus) ? "收藏成功" : "取消收藏成功";
                ActivityLauncher.showToast(getActivity(), showMsg);
            } else {
                ActivityLauncher.showWarningToast(getActivity(), tip);
            }
        }
    };

    /**
     * Registered under OrderController.class while downloadCallback uses NetworkEvents.class, so
     * the same numeric codes here are tied to different handler methods; every handler just
     * repaints the footer when resumed.
     */
    private CallbackHandler taskStateCallback = new CallbackHandler() {


        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadErrorRetry(String url, String path, long waitSeconds) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (areaInfo != null) {
                if (!isResumed())
                    return;
                refreshDownloadState(areaInfo.gameinfo);
            }
        }
    };
    /**
     * Set by deleteDownloadedFile and cleared by onDeleteRecord and by each new download click;
     * while true, progress events do not repaint the footer.
     */
    boolean suppressProgress = false;

    /**
     * The tagged GameInfo is set in bindAreaInfo; deletion is started and the delete action is
     * counted in statistics even if the info turns out to have no download row.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            deleteDownloadedFile(info, false);
            StatisticsManager.getInstance().trackDeleteDownload();
        }
    };

    /**
     * Attached to both the pause icon and the progress hint text, so either one toggles between
     * pausing and resuming the current task.
     */
    private View.OnClickListener resumeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info != null) {
                resumeDownload(info);
            }
        }
    };

    /**
     * Reads the GameInfo tagged in bindAreaInfo; before any binding the tag is null and the click
     * does nothing.
     */
    private OnClickListener downloadClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info != null) {
                handleDownloadClick(info);
            }
        }
    };

    /**
     * A missing success extra reads as 0, which counts as a failure and shows the unzip-failed
     * toast; the footer is repainted either way, even when not resumed.
     */
    private BroadcastReceiver unzipResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("taskid");
            int succ = intent.getIntExtra("success", 0);
            boolean isSucc = (succ == 1);
            if (!isSucc) {
                ActivityLauncher.showWarningToast(getActivity(), "解压失败，请重试。");
            }

            if (areaInfo != null) {
                refreshDownloadState(areaInfo.gameinfo);
            }
        }
    };

    /**
     * Repaints on any task broadcast without checking isResumed.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("taskid");

            if (areaInfo != null) {
                refreshDownloadState(areaInfo.gameinfo);
            }
        }
    };

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment; each message must carry a NetPanMessage in obj.
     */
    Handler unzipHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            NetPanMessage downmsg = (NetPanMessage) msg.obj;
            handleDownloadMessage(downmsg);
        }
    };
    EditText patchEditText;
    View patchLayout;
    NetImageView patchImage;
    Button patchConfirmButton;
    Button patchCancelButton;


    /**
     * Arguments are the only way state reaches a new instance; the AreaInfo must be Parcelable,
     * since it is stored with putParcelable.
     */
    public static ResourceDetailFragment newInstance(long gameId, String tongjiPage, AreaInfo info) {
        ResourceDetailFragment fragment = new ResourceDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GAME_ID, gameId);
        args.putString(ARG_TONGJI_PAGE, tongjiPage);
        args.putParcelable(ARG_GAME_DETAIL, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadReceiver = new ResourceDetailReceiver(this);

        // Each registration here has a matching removal in onDestroy; registering before any view
        // exists means handlers must tolerate events that arrive before onCreateView.
        EventNotifyCenter.add(TopicEvents.class, gameLikeCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);  // 监听download 状态
        EventNotifyCenter.add(DbTypeCodes.class, dbCallback);
        EventNotifyCenter.add(OrderController.class, taskStateCallback);

        DownloadService.registerUnzipReceiver(unzipResultReceiver);
        DownloadService.registerTaskReceiver(taskReceiver);
        DownloadService.registerDownloadReceiver(downloadReceiver);

        // Saved state wins over the arguments, so an areaInfo updated during the previous life,
        // for example with extract360 filled in, is the one restored.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(ARG_GAME_ID);
            areaInfo = getArguments().getParcelable(ARG_GAME_DETAIL);
        } else {
            gameId = savedInstanceState.getLong(ARG_GAME_ID);
            areaInfo = savedInstanceState.getParcelable(ARG_GAME_DETAIL);
        }

        downloadHelper = new GameDownloadHelper(getActivity());
        // tongjiPage is always reread from the arguments because onSaveInstanceState does not
        // store it.
        tongjiPage = getArguments().getString(ARG_TONGJI_PAGE);
        // Built after gameId is resolved, since the adapter is given that id at construction.
        recommendAdapter = new AvatarAdapter(getActivity(), gameId);
    }

    /**
     * Mirrors onCreate exactly: the four event-bus handlers and the three DownloadService
     * receivers are all removed so no callback reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(gameLikeCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(dbCallback);
        EventNotifyCenter.remove(taskStateCallback);

        DownloadService.unregisterReceiver(unzipResultReceiver);
        DownloadService.unregisterReceiver(taskReceiver);
        DownloadService.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(ARG_GAME_ID, gameId);
        outState.putParcelable(ARG_GAME_DETAIL, areaInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The layout supplies the footer ViewSwitcher whose child 0 holds the action text and
        // child 1 the progress views, which the refresh code switches between.
        View view = inflater.inflate(R.layout.fragment_resource_detail_old, container, false);
        rootView = view;

        columnVersion = (TextView) view.findViewById(R.id.column_version);
        systemText = (TextView) view.findViewById(R.id.tv_system);
        columnLanguage = (TextView) view.findViewById(R.id.column_language);
        languageText = (TextView) view.findViewById(R.id.tv_language);
        columnCate = (TextView) view.findViewById(R.id.tv_cate);
        cateText = (TextView) view.findViewById(R.id.tv_cate);
        columnAuthor = (TextView) view.findViewById(R.id.column_author);
        authorText = (TextView) view.findViewById(R.id.tv_author);
        // 破解说明
        crackDescLayout = (RelativeLayout) view.findViewById(R.id.rly_crackdesc);
        columnLanguage = (TextView) view.findViewById(R.id.column_language);
        columnCate = (TextView) view.findViewById(R.id.column_cate);
        crackDescText = (TextView) view.findViewById(R.id.tv_crackdesc);
        // 应用简介
        descLayout = (RelativeLayout) view.findViewById(R.id.rly_desc);
        columnDesc = (TextView) view.findViewById(R.id.column_desc);
        descCheck = (CheckedTextView) view.findViewById(R.id.tv_desc);
        // Tapping the description flips its checked state, showing the full text when checked and
        // clamping it to two lines otherwise.
        descCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                descCheck.toggle();
                if (descCheck.isChecked()) {
                    descCheck.setMaxLines(Integer.MAX_VALUE);
                } else {
                    descCheck.setMaxLines(2);
                }
            }
        });

        photoWall = (HListView) view.findViewById(R.id.photoWall);

        appLayout = view.findViewById(R.id.app_layout); // 为您推荐 那个view
        // The recommendation block starts hidden and is shown by setSimilarApps only when at least
        // one app survives the filter.
        appLayout.setVisibility(View.GONE);
        recommendGrid = (GridViewNotScroll) view.findViewById(R.id.recommend_app_pager);            // 为你推荐
        recommendGrid.setAdapter(recommendAdapter); // 为你推荐下面的proile head
        // Must run before bindAreaInfo, which tags the footer views created here and repaints them
        // through refreshDownloadState.
        initFooter(view);

        loadingLayout = view.findViewById(R.id.rly_load);

        // patch
        patchLayout = view.findViewById(R.id.rly_patch);
        patchImage = (NetImageView) view.findViewById(R.id.iv_patch);
        patchEditText = (EditText) view.findViewById(R.id.tv_patch);
        patchConfirmButton = (Button) view.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);

        // A null areaInfo makes this a no-op, leaving the page empty and the footer unset until
        // data is bound.
        bindAreaInfo(areaInfo);

        return view;
    }

    /**
     * Looks up the footer views, wires their listeners and, for a logged-in user, starts the like
     * check whose reply sets the favour icon.
     */
    private void initFooter(View view) {
        footerSwitcher = (ViewSwitcher) view.findViewById(R.id.footer);
        downloadActionText = (TextView) view.findViewById(R.id.tv_download_action);
        downloadActionText.setOnClickListener(downloadClickListener);
        progressHint = (TextView) view.findViewById(R.id.progress_hint);
        downloadProgress = (ProgressBar) view.findViewById(R.id.progress_download);
        progressHint.setOnClickListener(resumeClickListener);


        favorImage = (ImageView) view.findViewById(R.id.iv_favor);
        favorImage.setOnClickListener(favorClickListener);
        // Seeding the tag with false means a click before the like check returns treats the
        // resource as not favourited.
        favorImage.setTag(false);

        shareImage = (ImageView) view.findViewById(R.id.iv_share);
        pauseImage = (ImageView) view.findViewById(R.id.AppInfoDownPause);
        deleteImage = (ImageView) view.findViewById(R.id.AppInfoDownDelete);

        pauseImage.setOnClickListener(resumeClickListener);
        deleteImage.setOnClickListener(deleteClickListener);
        shareImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (areaInfo != null) {
                    ShareHelper.getInstance().shareGame(TAG, getActivity(), areaInfo.gameinfo, false);
                } else {
                    ActivityLauncher.showToast(getActivity(), "请重新加载本页面");
                }
            }
        });

        // The icon is disabled until onRecvCheckGameLike runs; when logged out it stays enabled
        // and a tap leads to the login screen.
        if (UserManager.getInstance().isLoggedIn()) {
            favorImage.setEnabled(false);
            GameDetailRequester.getInstance().checkGameLike(gameId);
        }
    }
    /**
     * Repaints on every resume because many event handlers drop their updates while the fragment
     * is not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (areaInfo != null) {
            refreshDownloadState(areaInfo.gameinfo);
        }
    }

    /**
     * The tag written here is what favorClickListener reads to decide whether the next tap adds or
     * removes the favourite.
     */
    public void setFavorState(boolean isFaved) {
        favorImage.setTag(isFaved);
        if (isFaved) {
            favorImage.setImageResource(R.drawable.ic_down_favor_selected);
        } else {
            favorImage.setImageResource(R.drawable.ic_down_favor);
        }
    }

    /**
     * Every text field of gameinfo is trimmed and checked for length, so these strings are
     * expected to be non-null; empty fields hide their row or fall back to a placeholder.
     */
    private void bindAreaInfo(AreaInfo info) {
        if (info == null)
            return;

        areaInfo = info;
        // The system row is never hidden; an empty value shows the placeholder text instead.
        if (areaInfo.gameinfo.system.trim().length() > 0) {
            systemText.setText(areaInfo.gameinfo.system.trim());
        } else {
            systemText.setText("未知");
        }
        // 语言
        if (areaInfo.gameinfo.applanguage.trim().length() > 0) {        // 语言
            languageText.setText(areaInfo.gameinfo.applanguage.trim());
        } else {
            languageText.setVisibility(View.GONE);
            columnLanguage.setVisibility(View.GONE);
        }
        // 分类
        if (areaInfo.gameinfo.categoryname.trim().length() > 0) {        // 分类
            cateText.setText(areaInfo.gameinfo.categoryname.trim());
        } else {
            cateText.setVisibility(View.GONE);
            columnCate.setVisibility(View.GONE);
        }
        // 作者
        if (areaInfo.gameinfo.username.trim().length() > 0) {
            authorText.setText(areaInfo.gameinfo.username.trim());
            authorText.setVisibility(View.VISIBLE);
        } else {
            authorText.setVisibility(View.GONE);
        }

        // 破解说明
        if (areaInfo.gameinfo.appcrackdesc.trim().length() > 0) {
            crackDescLayout.setVisibility(View.VISIBLE);
            crackDescText.setText(Html.fromHtml(areaInfo.gameinfo.appcrackdesc.trim()));
        }
        // The parsed value from the crack notes is stored on gameinfo only when non-null, so an
        // existing extract360 is kept when nothing is found.
        String extract360 = FormatUtils.parseExtract360(areaInfo.gameinfo.appcrackdesc.trim());
        if (extract360 != null) {
            areaInfo.gameinfo.extract360 = extract360;
        }
        // 应用简介
        if (areaInfo.gameinfo.appdesc.trim().length() > 0) {
            descLayout.setVisibility(View.VISIBLE);
            descCheck.setText(Html.fromHtml(areaInfo.gameinfo.appdesc.trim()));
        }

        // The screenshot list is passed straight to bindPhotoWall, which reads its size, so it
        // must not be null.
        List<String> photoUrls = areaInfo.gameinfo.imageresource;
        bindPhotoWall(photoWall, photoUrls);

        // 为你推荐
        setSimilarApps(areaInfo.similarList, String.valueOf(areaInfo.gameinfo.appid));

        // Every footer view gets the same GameInfo tag, which the click listeners read back; the
        // statistics source is attached before any download can start.
        areaInfo.gameinfo.tongjiPage = tongjiPage;
        downloadActionText.setTag(areaInfo.gameinfo);
        pauseImage.setTag(areaInfo.gameinfo);
        progressHint.setTag(areaInfo.gameinfo);
        deleteImage.setTag(areaInfo.gameinfo);

        refreshDownloadState(areaInfo.gameinfo);
    }

    /**
     * Takes items from the first eight, skipping any whose appid equals id, then adds the item at
     * index 8 if something was skipped. Example: ten infos with index 3 matching id keeps seven,
     * then appends index 8 for eight in total.
     */
    public void setSimilarApps(List<SimilarAppInfo> infos, String id) {//为你推荐
        Logger.info(this, "setAppInfos infos = " + (infos == null ? 0 : infos.size()));
        List<SimilarAppInfo> list = new ArrayList<>();
        appLayout.setVisibility(View.GONE);
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size() && i < 8; i++) {
                if (infos.get(i).appid == null || !infos.get(i).appid.equals(id)) {
                    list.add(infos.get(i));
                }
            }
            // At most one extra item is appended, so two matches among the first eight leave seven
            // items shown.
            if (list.size() < 8 && infos.size() > 8) {
                list.add(infos.get(8));
            }

            if (list.size() > 0) {
                appLayout.setVisibility(View.VISIBLE);
                recommendAdapter.setItems(list);
                recommendAdapter.notifyDataSetChanged();
            }
        }
        // Stores the unfiltered input, including the null case, for refreshSimilarAdapter.
        similarInfos = infos;
    }

    /**
     * Only notifies the adapter; the filtered items already handed to it by setSimilarApps are
     * reused.
     */
    private void refreshSimilarAdapter() {
        if (similarInfos == null || similarInfos.isEmpty())
            return;

        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * A fresh adapter is built on each bind; with an empty list the wall is simply hidden.
     */
    private void bindPhotoWall(HListView photoWall, final List<String> images) {
        if (images.size() > 0) {
            photoWall.setVisibility(View.VISIBLE);
            PhotoWallAdapter photoAdapter = new PhotoWallAdapter(getActivity());
            photoWall.setAdapter(photoAdapter);
            photoAdapter.setImages(images);

            photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The viewer gets a new ArrayList copy of the URLs plus the tapped position,
                    // so each tap opens the viewer at that screenshot.
                    ActivityLauncher.openPhotoViewer(getActivity(), new ArrayList<>(images), position, null);
                }
            });
        } else {
            photoWall.setVisibility(View.GONE);
        }
    }

    /**
     * The branches are checked in order: a movie with no cloud links shows a delisted label,
     * online resources show open, installed apps show update or open, and only otherwise is the
     * download row and task state consulted.
     */
    protected void refreshDownloadState(GameInfo info) {
        if (info.businessType == UtilsEnumBiz.MOVIE.getIndex() && StringUtils.isEmptyList(info.clouddownlist)) {
            downloadActionText.setText("资源已下架");
            // Removing the click listener here is not undone elsewhere in this class, so the
            // action text stays inert for this binding.
            downloadActionText.setOnClickListener(null);
        } else if (info.businessType == UtilsEnumBiz.ONLINE.getIndex()) {
            footerSwitcher.setDisplayedChild(0);
            downloadActionText.setText("打开");
            downloadActionText.setTextColor(getResources().getColorStateList(R.color.progress_text_open));
            downloadActionText.getBackground().setLevel(2);
        } else if (AppUtils.isInstalled(getActivity(), info.packname)) {
            footerSwitcher.setDisplayedChild(0);
            // The installed branch compares the installed package with versionCode; a newer
            // versionCode yields the update label with the default colours.
            if (AppUtils.hasUpdate(getActivity(), info.packname, info.versionCode)) {
                downloadActionText.setText("更新");
            } else {
                downloadActionText.setText("打开");
                downloadActionText.getBackground().setLevel(2);
                downloadActionText.setTextColor(getResources().getColorStateList(R.color.progress_text_open));
            }
        } else {
            DownloadInfo downloadInfo = DatabaseManager.getInstance().getDownloadInfo(info.appid);
            if (downloadInfo != null) {
                // The task key is dataDownUrl when present, else downloadingUrl; resumeDownload,
                // startDownload, tryOpenCompletedFile and deleteDownloadedFile pick the key the
                // same way, so every lookup finds the same task.
                String downloadkey = StringUtils.isEmpty(downloadInfo.dataDownUrl) ?
                        downloadInfo.downloadingUrl : downloadInfo.dataDownUrl;
                refreshTaskState(downloadkey, info);
            } else {
                downloadActionText.setText("下载(" + info.appsize + "MB)");
                footerSwitcher.setDisplayedChild(0);
            }
        }
    }
    /**
     * Maps the ResTaskManager task state for the url onto the footer, with child 1 showing
     * progress and pause or delete icons and child 0 showing a single action label; without a task
     * it falls back to the sized download label.
     */
    public void refreshTaskState(String url, GameInfo info) {
        ResTaskInfo taskInfo = ResTaskManager.getInstance().getTask(url, info.downFileType);
        if (taskInfo != null) {
            footerSwitcher.setDisplayedChild(1);
            // On error the icon becomes the continue picture; each of the three error branches
            // then sets the hint to retry, resets the bar and shows a toast, replacing the failed
            // text written just before.
            if (taskInfo.state == ResTaskInfo.State.DOWNLOAD_ERROR.ordinal()) {
                DownloadRecord record = taskInfo.record;
                Logger.info(TAG, "reloadProgress when error = " + record.error);
                pauseImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_download_con_selector));
                if (record.total > 0) {
                    showDownloadProgress(record);
                    progressHint.setText("下载失败");
                }
                if (DownloadErrorChecker.isResumable(record.error)) {
                    ActivityLauncher.showWarningToast(getActivity(), "下载中断啦，请继续下载");
                    progressHint.setText("重试");
                    resetProgress();
                } else if (record.error == 34) {
                    ActivityLauncher.showWarningToast(getActivity(), "创建文件目录失败，请检查内存卡情况");
                    progressHint.setText("重试");
                    resetProgress();
                } else {
                    ActivityLauncher.showWarningToast(getActivity(), "出错啦, 请删除后重新下载");
                    progressHint.setText("重试");
                    resetProgress();
                }
            } else if (taskInfo.state == ResTaskInfo.State.INIT.ordinal()
                    || taskInfo.state == ResTaskInfo.State.WAITING.ordinal()
                    || taskInfo.state == ResTaskInfo.State.PREPARE.ordinal()
                    || taskInfo.state == ResTaskInfo.State.DOWNLOAD_START.ordinal()) {
                // Covers the not-yet-running states: with a zero total the bar is reset, with
                // total known but zero progress the real scaled progress is shown, and if progress
                // is already above zero the hint and bar are left as they are.
                Logger.info(TAG, "reloadProgress when init ");
                pauseImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_download_pause_selector));
                DownloadRecord record = taskInfo.record;
                if (record != null) {
                    if (record.total == 0) {
                        progressHint.setText("任务等待中...");
                        resetProgress();
                    } else if (record.progress == 0) {
                        progressHint.setText("任务等待中...");

                        showDownloadProgress(record);
                    }
                } else {
                    progressHint.setText("任务等待中...");

                    resetProgress();
                }
            } else if (taskInfo.state == ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal()) {
                // A paused task with a known total keeps its scaled progress and labels the hint
                // as continue; with no record or an unknown total it shows paused with an empty
                // bar.
                DownloadRecord record = taskInfo.record;
                Logger.info(TAG, "reloadProgress when pause ");
                pauseImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_download_con_selector));
                if (record != null) {
                    if (record.total > 0) {
                        // scaleProgress is called twice with the same inputs, taking its second
                        // element as the bar maximum and the first as the position, so the values
                        // fit the int-based ProgressBar.
                        downloadProgress.setMax(FormatUtils.scaleProgress(record.progress, record.total).second);
                        downloadProgress.setProgress(FormatUtils.scaleProgress(record.progress, record.total).first);
                        progressHint.setText("继续");
                    } else {
                        progressHint.setText("已暂停");
                        resetProgress();
                    }
                } else {
                    progressHint.setText("已暂停");
                    resetProgress();
                }
            } else if (taskInfo.state == ResTaskInfo.State.FILE_DELETE.ordinal()) {
                // A deleted file switches back to the action face with the plain background level
                // and white text, asking the user to download again.
                Logger.info(TAG, "reloadProgress when file not exist ");
                downloadActionText.setText("文件已删除, 请重新下载");
                downloadActionText.getBackground().setLevel(0);
                downloadActionText.setTextColor(Color.WHITE);
                footerSwitcher.setDisplayedChild(0);
            } else if (taskInfo.state == ResTaskInfo.State.XOR_DECODE_START.ordinal()) {
                // The decoding states reuse the action face with the same level 0 background and
                // white text, differing only in the label.
                Logger.info(TAG, "reloadProgress when apk data packet decode starting");
                downloadActionText.setText("解码中, 请等待");
                downloadActionText.getBackground().setLevel(0);
                downloadActionText.setTextColor(Color.WHITE);
                footerSwitcher.setDisplayedChild(0);
            } else if (taskInfo.state == ResTaskInfo.State.XOR_ERROR.ordinal()) {
                Logger.info(TAG, "reloadProgress when apk data packet decode failed");
                downloadActionText.setText("解码失败, 请重试");
                downloadActionText.getBackground().setLevel(0);
                downloadActionText.setTextColor(Color.WHITE);
                footerSwitcher.setDisplayedChild(0);
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal()) {
                // A downloaded package waiting to be unpacked shows an unzip-and-install label;
                // the hint's click listener is removed so tapping it no longer pauses or resumes.
                Logger.info(TAG, "reloadProgress when hpk file not start unzip ");
                footerSwitcher.setDisplayedChild(0);
                downloadActionText.setText("解压安装");
                downloadActionText.getBackground().setLevel(1);
                progressHint.setOnClickListener(null);
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_START.ordinal()) {
                // Only the hint text changes here; the bar and icons keep whatever they showed
                // before.
                footerSwitcher.setDisplayedChild(1);
                progressHint.setText("解压开始");
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_PROGRESSING.ordinal()) {
                // A zero length skips the update entirely, which also keeps showUnzipProgress from
                // dividing by zero.
                if (taskInfo.unzipProgress.length > 0) {
                    pauseImage.setVisibility(View.INVISIBLE);
                    deleteImage.setVisibility(View.INVISIBLE);
                    showUnzipProgress(taskInfo);
                }
            } else if (taskInfo.state == ResTaskInfo.State.SUCC.ordinal()) {
                // Completion removes the hint's resume listener and chooses the label by file
                // type: types 0 and 5 get the install label, any other type gets open.
                Logger.info(TAG, "reloadProgress when COMPLETION ");
                progressHint.setOnClickListener(null);
                if (taskInfo.fileType == 0 || taskInfo.fileType == 5) {
                    downloadActionText.setText("安裝");
                    downloadActionText.getBackground().setLevel(1);
                } else {
                    downloadActionText.setText("打开");
                    downloadActionText.getBackground().setLevel(2);
                    downloadActionText.setTextColor(getResources().getColorStateList(R.color.progress_text_open));
                }
                footerSwitcher.setDisplayedChild(0);
            } else {
                // Any state not listed above is treated as active downloading, showing real
                // progress when the total is known and the waiting hint otherwise.
                DownloadRecord record = taskInfo.record;
                pauseImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_download_pause_selector));
                if (record != null) {
                    if (record.total > 0) {
                        showDownloadProgress(record);
                    } else {
                        progressHint.setText("任务等待中...");
                        resetProgress();
                    }
                } else {
                    progressHint.setText("任务等待中...");
                    resetProgress();
                }
            }
        } else {
            // No task for the key even though a download row exists, so the plain download label
            // with the size in MB is shown.
            Logger.info(TAG, "reloadProgress when record null ");
            footerSwitcher.setDisplayedChild(0);
            downloadActionText.setText("下载(" + info.appsize + "MB)");
        }
    }



    /**
     * Shows unzip progress as a whole percentage and hides the pause and delete icons; for example
     * progress 3 of length 4 gives 0.75, shown as 75 percent with the bar at 3 of 4.
     */
    private void showUnzipProgress(ResTaskInfo taskInfo) {
        StringBuilder sb = new StringBuilder();
        float progressRatio = (float) taskInfo.unzipProgress.progress / (float) taskInfo.unzipProgress.length;
        int progressInt = (int) (progressRatio * 100);
        sb.append("解压");
        sb.append("(" + progressInt + "%)");
        progressHint.setText(sb.toString());
        pauseImage.setVisibility(View.INVISIBLE);
        deleteImage.setVisibility(View.INVISIBLE);
        // Bar values are cast to int directly, unlike the download bar, which goes through
        // scaleProgress.
        downloadProgress.setMax((int) taskInfo.unzipProgress.length);
        downloadProgress.setProgress((int) taskInfo.unzipProgress.progress);
    }

    /**
     * The percentage is truncated, not rounded; for example progress 25 of total 200 gives 0.125,
     * which becomes 12 percent in the hint.
     */
    private void showDownloadProgress(DownloadRecord record) {
        StringBuilder sb = new StringBuilder();

        float progressRatio = (float) record.progress / (float) record.total;

        int progressInt = (int) (progressRatio * 100);
        sb.append("下载中");
        sb.append(progressInt + "%");
        progressHint.setText(sb.toString());
        downloadProgress.setMax(FormatUtils.scaleProgress(record.progress, record.total).second);
        downloadProgress.setProgress(FormatUtils.scaleProgress(record.progress, record.total).first);
    }

    /**
     * Used whenever the total is unknown or the hint is replaced by a retry or waiting message.
     */
    private void resetProgress() {
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
    }

    /**
     * Toggles the current task: a running task is paused, while a paused one is restarted only
     * after checkDownloadAllowed passes; without a download row, task or record nothing happens.
     */
    final void resumeDownload(GameInfo info) {
        DownloadInfo downloadInfo = DatabaseManager.getInstance().getDownloadInfo(info.appid);
        if (downloadInfo != null) {
            String url = StringUtils.isEmpty(downloadInfo.dataDownUrl) ?
                    downloadInfo.downloadingUrl : downloadInfo.dataDownUrl;
            ResTaskInfo taskInfo = ResTaskManager.getInstance().getTask(url, info.downFileType);
            DownloadRecord record = taskInfo != null ? taskInfo.record : null;
            if (taskInfo != null && record != null) {
                // The row's downloadingUrl is copied onto the GameInfo before restarting, so the
                // helper resumes from the stored link rather than a fresh one.
                info.downloadingUrl = downloadInfo.downloadingUrl;
                if (!record.pause) {
                    ResTaskManager.getInstance().pauseTask(taskInfo);
                } else if (checkDownloadAllowed(info, true)){//已经暂停
                    downloadHelper.startDownloadTask(info, GameInfo.getFileName(info),false);
                }
                refreshDownloadState(info);
            }
        }
    }

    /**
     * The checks run in order and each failing one clears the helper's starting flag: an already
     * busy download, a finished task that is opened instead, or a failed permission check.
     */
    final void handleDownloadClick(GameInfo info) {
        // Clearing the flag here means a new click always lets progress events repaint again, even
        // if an earlier delete never reported back.
        suppressProgress = false;
        if (downloadHelper.isBusy(info)) {
            downloadHelper.setDownloadStarting(false);
        } else if (tryOpenCompletedFile(info)) {
            downloadHelper.setDownloadStarting(false);
        } else if (!checkDownloadAllowed(info, false)) {
            downloadHelper.setDownloadStarting(false);
        } else {
            startDownload(info);
        }
    }

    /**
     * Dispatches a download by source: online resources open play links, a cloud list of several
     * links opens a chooser, a single cloud link is fetched when no row exists, and otherwise the
     * local url or the stored task is used.
     */
    final void startDownload(GameInfo info) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ActivityLauncher.showWarningToast(getActivity(),"当前没有网络，请稍后重试!");
            return;
        }
        if (info.businessType == UtilsEnumBiz.ONLINE.getIndex()) {
            openPlayUrls(info.onlineurllist, info.onlineurl.url);
        } else {
            DownloadInfo downloadInfo = DatabaseManager.getInstance().getDownloadInfo(info.appid);
            // A non-empty cloud list takes priority; a list with more than one entry always goes
            // to the chooser dialog and stops here.
            if (!StringUtils.isEmptyList(info.clouddownlist)) {
                if (info.clouddownlist.size() != 1) {
                    showCloudDialog(info);
                    return;
                }
                String url = info.clouddownlist.get(0).url;
                if (StringUtils.isEmpty(url)) {
                    ActivityLauncher.showWarningToast(getActivity(),"该资源已经下架。");
                    return;
                }
                // A single cloud link with an existing download row falls through to the
                // stored-task path below instead of starting a fresh cloud download.
                if(downloadInfo == null){
                    downloadHelper.downloadFromCloud(getActivity(),info,url);
                    return ;
                }
            }
            // A movie type with an empty cloud list counts as delisted even when a local url
            // exists.
            if (DownFileType.isMovie(info.downFileType) && info.clouddownlist.size() == 0) {
                ActivityLauncher.showWarningToast(getActivity(),"该资源已经下架。");
                return;
            }
            // Without a row, a fresh download needs both a localurl object and a non-null url
            // inside it; either missing shows the delisted toast.
            if (downloadInfo == null) {
                if(info.localurl == null){
                    ActivityLauncher.showWarningToast(getActivity(),"该资源已经下架。");
                    return;
                }else if(info.localurl.url == null){
                    ActivityLauncher.showWarningToast(getActivity(),"该资源已经下架。");
                    return;
                }
                String downUrl = info.localurl.url;
                downloadHelper.downloadUrl(info, downUrl);
            } else {
                // A row exists, so its key is used to find the task, and downloadingUrl is copied
                // back onto the GameInfo for later steps.
                String download = StringUtils.isEmpty(downloadInfo.dataDownUrl) ? downloadInfo.downloadingUrl : downloadInfo.dataDownUrl;
                ResTaskInfo taskInfo = ResTaskManager.getInstance().getTask(download, info.downFileType);
                info.downloadingUrl = downloadInfo.downloadingUrl;

                // No task for the row: free space must be at least 1.3 times pageSize. For
                // example, pageSize 1000 needs 1300 free; with 1200 the space toast is shown and
                // nothing is queued.
                if (taskInfo == null) {
                    long leftSize = FileUtils.getAvailableSpace(AppController.getInstance().getDownloadDir());
                    if (leftSize < (long) (info.pageSize * 1.3f)) {
                        ActivityLauncher.showWarningToast(getActivity(),"下载空间不足，请清理空间后重试");
                        return;
                    } else {
                        // The new task takes dataDownUrl as its url when present, else
                        // downloadingUrl, matching the key rule used for lookups, plus title, file
                        // names, encode flag and file type.
                        ResTaskInfo TaskInfo = ResTaskFactory.create();
                        if (!StringUtils.isEmpty(info.dataDownUrl)) {
                            TaskInfo.url = info.dataDownUrl;
                            TaskInfo.dataDownUrl = info.dataDownUrl;
                        } else {
                            TaskInfo.url = info.downloadingUrl;
                        }
                        if(info.localurl != null){
                            TaskInfo.localUrl = (info.localurl.url == null) ? "" : info.localurl.url;
                        }
                        TaskInfo.filename = GameInfo.getFileName(info);
                        // businessType 14 forces fileType 14; every other business type uses
                        // downFileType.
                        if (info.businessType == 14) {
                            TaskInfo.fileType = 14;
                        } else {
                            TaskInfo.fileType = info.downFileType;
                        }
                        TaskInfo.appTitle = info.getAppTitle();
                        TaskInfo.gameFilename = info.filename;
                        TaskInfo.encode = info.encode;
                        ResTaskManager.getInstance().addTask(TaskInfo);
                        // Returns before refreshDownloadState; the footer is then updated through
                        // the task and database callbacks rather than here.
                        return;
                    }
                } else {
                    // An existing task needs only the part not yet downloaded when its record has
                    // no error or a resumable one. For example, pageSize 1000 with progress 400
                    // needs 600, so 780 must be free.
                    long needSize = info.pageSize;
                    if (taskInfo.record != null && (taskInfo.record.error == 0 || DownloadErrorChecker.isResumable(taskInfo.record.error))) {
                        needSize = needSize - taskInfo.record.progress;
                    }
                    long leftSize = FileUtils.getAvailableSpace(AppController.getInstance().getDownloadDir());
                    if (leftSize < (long) (needSize * 1.3f)) {
                        ActivityLauncher.showWarningToast(getActivity(),"下载空间不足，请清理空间后重试");
                        return;
                    } else {
                        // Only tasks that are deleted, paused, waiting to unzip or failed decoding
                        // are refreshed and re-queued; a running or finished task is left alone
                        // and just repainted.
                        if (taskInfo.state == ResTaskInfo.State.FILE_DELETE.ordinal()
                                || taskInfo.state == ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal()
                                || taskInfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal()
                                || taskInfo.state == ResTaskInfo.State.XOR_ERROR.ordinal()) {
                            if(info.localurl != null){
                                taskInfo.localUrl = (info.localurl.url == null) ? "" : info.localurl.url;
                            }
                            taskInfo.appTitle = info.getAppTitle();
                            taskInfo.gameFilename = info.filename;
                            taskInfo.encode = info.encode;
                            taskInfo.dataDownUrl = downloadInfo.dataDownUrl;
                            ResTaskManager.getInstance().addTask(taskInfo);
                        }
                    }
                }
            }
            // Reached after an existing task is handled or after the helper starts a fresh local
            // download; the cloud and delisted paths return earlier and skip this repaint.
            refreshDownloadState(info);
        }
    }

    /**
     * The menu is built from clouddownlist; each item's tag carries its url, and the listener is
     * set right after show, before any tap can reach it.
     */
    private void showCloudDialog(final GameInfo info) {
        final MenuDialog dialog = UtilsMenu.createCloudMenu(getActivity(), info.clouddownlist);
        dialog.show();
        dialog.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem2 item) {
                dialog.dismiss();
                String url = (String) item.getTag();
                if (StringUtils.isEmpty(url)) {
                    Logger.error(this, "download click but url is NULL");
                } else {
                    String name = item.getTitle();
                    // An item titled for online watching opens its url in a browser and is counted
                    // as an online watch instead of downloaded; any other title starts a cloud
                    // download.
                    if (name != null && name.equals("在线观看")) {
                        ActivityLauncher.openUrl(getActivity(),url);
                        StatisticsManager.getInstance().trackOnlineWatch(url);
                        return;
                    } else {
                        downloadHelper.downloadFromCloud(getActivity(), info, url);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Returns the local url only when the cloud list is empty; with no source it returns null, and
     * with one or more cloud links it starts a link request or chooser and returns null.
     */
    private String resolveDownloadUrl(GameInfo info) {
        String downloadUrl;

        if (info.localurl == null) {
            downloadUrl = "";
        } else {
            downloadUrl = info.localurl.url;
        }
        if (StringUtils.isEmptyList(info.clouddownlist) && StringUtils.isEmpty(downloadUrl)) {
            downloadUrl = null;
        } else if (info.clouddownlist.size() == 0) {

        } else if (info.clouddownlist.size() == 1) {
            String purl = info.clouddownlist.get(0).url;
            downloadHelper.requestCloudLink(info, purl);
            downloadUrl = null;
        } else {
            showCloudDialog(info);
            downloadUrl = null;
        }
        return downloadUrl;
    }




    /**
     * Uses the downloading url from the helper; if NetPanLinkChecker decides a refresh is needed
     * the helper is marked as refreshing and the result arrives through DownloadLinkCallback.
     */
    private void handleDownloadMessage(NetPanMessage downmsg) {
        GameInfo info = downmsg.gameInfo;
        String downloadingUrl = downloadHelper.getDownloadingUrl(info);
        DownloadLinkCallback callback = new DownloadLinkCallback(this);
        // The refresh check comes first, so even a known url is not used while a refresh is under
        // way; with no url and no refresh the user is told to retry later.
        if (new NetPanLinkChecker(callback, downloadingUrl, downmsg, downmsg.flag, downmsg.extra).refreshIfNeeded()) {
            downloadHelper.setRefreshingLink(true);
        } else if (downloadingUrl != null) {
            startDownloadWithUrl(downmsg.gameInfo, downloadingUrl);
        } else {
            ActivityLauncher.showWarningToast(getActivity(),"资源失效，请于十分钟后重试");
        }
    }

    /**
     * Marks the helper as starting, then either hands the link to the browser or queues an in-app
     * task; both paths record statistics, add a DownloadManagerHelper record and report the click.
     */
    final void startNetPanDownload(Context context, final GameInfo info, String downloadingUrl) {
        downloadHelper.setDownloadStarting(true);
        Logger.debug("downloadNetPan", "appid(%d) dlink(%s)", info.appid, downloadingUrl);
        // The browser path applies only when the preference is on and the type is a game APK or a
        // movie; the starting flag is cleared at once, as no save callback will follow.
        if (AppPreferences.getInstance().isBrowserDownload() &&
                (UtilsEnumBiz.isGameApk(info.businessType) ||
                        UtilsEnumBiz.isMovie(info.businessType))) {
            StatisticsManager.getInstance().trackDownload(String.valueOf(info.appid));
            DownloadManagerHelper.getInstance(HTApplication.getAppContext()).addRecord(downloadingUrl, info);
            ResourceRequester.getInstance().reportAppClick(info.appid);
            ActivityLauncher.openUrl(context, downloadingUrl);
            downloadHelper.setDownloadStarting(false);
        } else {
            Logger.debug("downloadNetPan", "appid(%d) dlink(%s)", info.appid, downloadingUrl);

            Activity activity = getActivity();
            // The toast is skipped when the fragment is detached or its activity is finishing,
            // since getActivity may then be null.
            if (activity != null && !activity.isFinishing()) {
                ActivityLauncher.showToast(activity, "下载即将开始...");
            }
            info.downloadingUrl = downloadingUrl;
            String name = GameInfo.getFileName(info);
            downloadHelper.startDownloadTask(info, name, true);
            // Message 534 is posted on TopicEvents with the appid, link and title so other
            // listeners learn a download began; the starting flag stays set until
            // onDownloadInfoSaved clears it.
            EventNotifyCenter.notifyEvent(TopicEvents.class,
                    534,
                    String.valueOf(info.appid),
                    downloadingUrl,
                    info.getAppTitle());
            StatisticsManager.getInstance().trackDownload(String.valueOf(info.appid));
            DownloadManagerHelper.getInstance(HTApplication.getAppContext()).addRecord(downloadingUrl, info);
            ResourceRequester.getInstance().reportAppClick(info.appid);
        }
    }

    /**
     * Does nothing without a download row; otherwise it suppresses progress, deletes the task,
     * removes the downloaded file and its record, or drops the database row directly when no
     * record exists.
     */
    private void deleteDownloadedFile(GameInfo info, boolean forUpdating) {
        if (info != null) {
            Logger.info(TAG, "delete file ever download");
            DownloadInfo downloadInfo = DatabaseManager.getInstance().getDownloadInfo(info.appid);
            if (downloadInfo != null) {
                // Both flags stay set until callbacks arrive: onDeleteRecord clears
                // suppressProgress and onDownloadInfoDeleted clears the helper's deleting flag.
                suppressProgress = true;
                downloadHelper.setDeleting(true);
                // A fresh task descriptor is built with the same key and file-type rules as
                // startDownload so deleteTask can match the queued task.
                ResTaskInfo taskInfo = ResTaskFactory.create();
                if (!StringUtils.isEmpty(downloadInfo.dataDownUrl)) {
                    taskInfo.url = downloadInfo.dataDownUrl;
                    taskInfo.dataDownUrl = downloadInfo.dataDownUrl;
                } else {
                    taskInfo.url = downloadInfo.downloadingUrl;
                }
                taskInfo.filename = GameInfo.getFileName(info);
                if (info.businessType == 14) {
                    taskInfo.fileType = 14;
                } else {
                    taskInfo.fileType = info.downFileType;
                }

                ResTaskManager.getInstance().deleteTask(taskInfo);
                String url;
                if (!StringUtils.isEmpty(downloadInfo.dataDownUrl)) {
                    url = downloadInfo.dataDownUrl;
                } else {
                    url = downloadInfo.downloadingUrl;
                }
                // The record is looked up under the same key; its dir and name give the file on
                // disk, which is removed before the record itself.
                DownloadRecord record = DownloadRecordManager.getInstance().getRecord(url);
                if (record != null) {
                    File f = new File(record.dir, record.name);
                    if (f.exists()) {
                        f.delete();
                    }
                    DownloadRecordManager.getInstance().removeRecord(url);
                } else {
                    // With no record there is no file to remove, so only the database row for this
                    // appid is deleted.
                    DatabaseManager.getInstance().deleteDownloadInfo(info.appid);
                }
            }
        }
    }

    /**
     * Assumes areaInfo is bound, as the forwarding handler checks; the row is deleted only when
     * the url matches either stored url, so a result for another download leaves it.
     */
    public void onDeleteRecord(boolean succ, String url) {
        DownloadInfo downloadInfo = DatabaseManager.getInstance().getDownloadInfo(areaInfo.gameinfo.appid);
        if (downloadInfo != null) {
            if (TextUtils.equals(downloadInfo.downloadingUrl, url) || TextUtils.equals(downloadInfo.dataDownUrl, url)) {
                DatabaseManager.getInstance().deleteDownloadInfo(downloadInfo.appid);
            }
        }
        // Cleared before the isResumed check so progress repaints resume even if the delete
        // finishes while the page is hidden.
        suppressProgress = false;
        if (!isResumed()) {
            return;
        }
        refreshDownloadState(areaInfo.gameinfo);
    }

    /**
     * Ignores saves for other apps; for this app it repaints and clears the helper's starting flag
     * set by startNetPanDownload.
     */
    public void onDownloadInfoSaved(DownloadInfo info, Object addedResTsak) {
        if (areaInfo != null && info.appid == areaInfo.gameinfo.appid) {
            refreshDownloadState(areaInfo.gameinfo);
            Logger.debug(TAG, "onSaveDownloadGameInfoCallback...");
            downloadHelper.setDownloadStarting(false);
        }
    }

    /**
     * Matches the appid like onDownloadInfoSaved and ends the delete started by
     * deleteDownloadedFile by clearing the helper's deleting flag.
     */
    public void onDownloadInfoDeleted(long appid, Object deleteResTask) {
        if (areaInfo != null && appid == areaInfo.gameinfo.appid) {
            refreshDownloadState(areaInfo.gameinfo);
            Logger.debug(TAG, "onDelDownloadGameInfoCallback...");
            downloadHelper.setDeleting(false);
        }
    }

    /**
     * Returns true whenever the task is finished, even if the file could not be opened, so a click
     * on a finished download never starts a new download.
     */
    private boolean tryOpenCompletedFile(GameInfo info) {
        DownloadInfo downloadInfo = DatabaseManager.getInstance().getDownloadInfo(info.appid);
        if (downloadInfo != null) {
            String url = StringUtils.isEmpty(downloadInfo.dataDownUrl) ? downloadInfo.downloadingUrl : downloadInfo.dataDownUrl;
            ResTaskInfo taskInfo = ResTaskManager.getInstance().getTask(url, info.downFileType);
            if (taskInfo != null && taskInfo.state == ResTaskInfo.State.SUCC.ordinal()) {
                File file;
                // File type 5 keeps its output in localPath; other types use the download record's
                // dir and name, and the file stays null without a record.
                if (taskInfo.fileType == 5) {
                    file = new File(taskInfo.localPath);
                } else {
                    file = taskInfo.record != null ? new File(taskInfo.record.dir, taskInfo.record.name) : null;
                }
                // The record must also report completion and the file must still exist before it
                // is opened.
                if (taskInfo.record != null && taskInfo.record.state == DownloadRecord.State.COMPLETION.state &&
                        file.exists()) {
                    downloadHelper.openDownloadedFile(getActivity(), file, info);
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Returns true only when no dialog or login screen was needed; each false result shows login,
     * a share prompt or a Wi-Fi prompt, and the caller then abandons the click.
     */
    private boolean checkDownloadAllowed(GameInfo info, boolean forNetpan) {
        boolean allowDown = true;
        if (info.needlogin && !UserManager.getInstance().isLoggedIn()) {
            allowDown = false;
            ActivityLauncher.startLogin(getActivity());
        } else if (!forNetpan && info.share && FormatUtils.isHttpUrl(info.shareurl)
                && !ShareHelper.isShareLimitReached(String.valueOf(info.appid))) {

            // Share gating applies only outside the net-disk path, for resources flagged for
            // sharing with a valid http url whose share limit is not reached; ShareConfirmCallback
            // handles the user's choice.
            allowDown = false;
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ShareConfirmCallback(getActivity(), info));
            dialog.setMessage(null, "该资源需要分享后才能下载。开始分享?");
            dialog.setButtons("取消", null, "确定");
            dialog.showDialog();
        } else if (!NetworkUtils.isWifiConnected(getActivity())) {
            allowDown = false;

            String message = "当前没有wifi，是否继续下载？";
            String positiveMsg = "下载";
            if (info.businessType == UtilsEnumBiz.ONLINE.getIndex()) {
                message = "当前没有wifi，是否开始播放？";
                positiveMsg = "播放";
            }
            final Dialog dialog = new Dialog(getActivity(), ThemeUtils.getDialogTheme());
            View dlgView = mInflater.inflate(R.layout.dialog_alert, null);
            TextView msgTxt = (TextView) dlgView.findViewById(R.id.alert_msg);
            msgTxt.setText(message);
            TextView cancelBtn = (TextView) dlgView.findViewById(R.id.tv_cancel);
            final TextView positiveBtn = (TextView) dlgView.findViewById(R.id.tv_confirm);
            positiveBtn.setText(positiveMsg);

            dialog.setContentView(dlgView);
            dialog.show();

            cancelBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            positiveBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming calls startDownload directly, bypassing handleDownloadClick, so
                    // the busy, finished-file and login checks are not repeated; startDownload
                    // still checks for a network.
                    startDownload(info);
                    dialog.dismiss();
                }
            });
        }

        return allowDown;
    }

    /**
     * The footer is repainted right after handing the url to the helper, before any save callback
     * arrives.
     */
    private void startDownloadWithUrl(GameInfo info, String downloadUrl) {
        downloadHelper.downloadUrl(info, downloadUrl);
        refreshDownloadState(info);
    }

    /**
     * An empty or null list falls back to backupUrl if present; otherwise the first url is counted
     * as an online play.
     */
    private void openPlayUrls(List<GameDownloadUrl> urlList, String backupUrl) {
        if (urlList == null || urlList.isEmpty()) {
            if (backupUrl != null) {
                ActivityLauncher.openUrl(getActivity(), backupUrl);
            }
            return;
        }
        String firstUrl = urlList.get(0).url;
        StatisticsManager.getInstance().trackOnlinePlay(firstUrl);
        // A single link opens directly; two or more open the online list screen with the whole
        // list.
        if (urlList.size() < 2) {
            ActivityLauncher.openUrl(getActivity(), firstUrl);
        } else {
            ActivityLauncher.showOnlineList(getActivity(), (ArrayList) urlList);
        }
    }


    /**
     * Binds each view to a theme attribute so skin changes recolour backgrounds, text and
     * dividers; the view fields must already be set, or null views are handed to the builder.
     */
    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);
        builder.background(rootView, R.attr.backgroundDefault)
                .textColor(columnVersion, android.R.attr.textColorSecondary)
                .textColor(systemText, android.R.attr.textColorSecondary)
                .textColor(columnLanguage, android.R.attr.textColorSecondary)
                .textColor(languageText, android.R.attr.textColorSecondary)
                .textColor(columnCate, android.R.attr.textColorSecondary)
                .textColor(cateText, android.R.attr.textColorSecondary)
                .textColor(columnAuthor, android.R.attr.textColorSecondary)
                .textColor(authorText, android.R.attr.textColorSecondary)
                .textColor(columnDesc, android.R.attr.textColorSecondary)
                .textColor(descCheck, android.R.attr.textColorSecondary)
                .backgroundById(R.id.split_item, R.attr.splitColor)
                .backgroundById(R.id.split_item1, R.attr.splitColor)
                .backgroundById(R.id.split_item2, R.attr.splitColor)
                .backgroundById(R.id.split_item3, R.attr.splitColor)
                .backgroundById(R.id.split_footer, R.attr.splitColorDim)
                .background(footerSwitcher, R.attr.backgroundDim)
                .textColor(downloadActionText, android.R.attr.textColorPrimaryInverse)
                .backgroundDrawable(downloadActionText, R.attr.drawableDownButton);
        // The grid is redrawn after theming so recommendation items pick up the new colours, but
        // only when a non-empty recommendation list was bound.
        refreshSimilarAdapter();
    }
}
