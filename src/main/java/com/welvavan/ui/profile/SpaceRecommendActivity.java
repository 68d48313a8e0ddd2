/*
 * Shows a pull-to-refresh list of space background styles under a header with album and camera
 * buttons, and uploads a picture the user chooses as the profile space background. List pages are
 * requested from ProfileApi with category 0. They arrive as message 625 on styleCallback, which is
 * registered in onCreate, and that handler replaces or extends styleList and hands it to the
 * adapter. A picked or captured image goes from onActivityResult into the UploadImageRequest. Its
 * onSuccess sends the uploaded file id to ProfileApi, and the 1281 handler ends the busy state and
 * opens the profile detail page when it succeeds.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.res.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.SpaceStyleListInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.SpaceRecommendAdapter;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.utils.LoadMoreScrollListener;

import java.io.File;
import java.util.List;

public class SpaceRecommendActivity extends HTBaseActivity {

    public static final String EXTRA_PROFILE_INFO = "EXTRA_PROFILE_INFO";
    private static final int PAGE_SIZE = 20;

    private Activity activity;
    private PullToRefreshListView listView;
    private SpaceRecommendAdapter adapter;
    private LoadMoreScrollListener loadMoreHelper;
    private BaseLoadingLayout loadingLayout;
    private TextView albumButton;
    private TextView takePhotoButton;

    private SpaceStyleListInfo styleList;
    private ProfileInfo profileInfo;
    /**
     * Temp file that the album crop writes its output to; it is kept across the crop round trip
     * and set back to null once its upload has started.
     */
    private String photoPath;

    /**
     * onCreate sets its request type to 1 and makes this activity its callback, so its results
     * reach onSuccess and onError, where type 1 identifies them.
     */
    private UploadImageRequest uploader = new UploadImageRequest(4);

    private CallbackHandler styleCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 625)
        public void onRecvSpaceStyleList(boolean succ, long catId, SpaceStyleListInfo data) {
            // Only category 0 is handled, matching the 0 that reload and loadMore send; responses
            // for other categories are ignored here.
            if (catId != 0) {
                return;
            }

            // The refresh spinner is stopped and the load-more helper is re-armed on both success
            // and failure.
            listView.onRefreshComplete();
            loadMoreHelper.reset();
            if (succ) {
                // A start past one page marks an appended page. For example, a response with start
                // 40 adds its items to the current list and stores 40, so the next loadMore asks
                // from there. A start of 0 or 20 replaces the list outright. Appending expects
                // styleList to hold an earlier page already.
                if (data.start > PAGE_SIZE) {
                    styleList.start = data.start;
                    styleList.more = data.more;
                    styleList.spacelist.addAll(data.spacelist);
                } else {
                    styleList = data;
                }

                adapter.setSpaceList(styleList.spacelist);
                loadingLayout.showContent();
            } else if (loadingLayout.getState() == 0) {
                // nothing shown yet: switch to the error view
                loadingLayout.showError();
                if (data != null) {
                    ActivityLauncher.showNotice(activity, data.msg);
                }
            } else {
                // Content is already on screen, so it stays and only a notice is shown; the
                // generic network string is used when no data came back.
                ActivityLauncher.showNotice(activity, data == null ? getString(R.string.str_network_not_capable) : data.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1281)
        public void onRecCutstomSpace(boolean succ, SimpleBaseInfo data, String name) {
            // The busy state is cleared first, so both picker buttons work again whatever the
            // outcome.
            setUploading(false);

            if (succ && data != null) {
                if (!StringUtils.isEmpty(data.msg)) {
                    ActivityLauncher.showMessage(activity, data.msg);
                } else {
                    ActivityLauncher.showError(activity, "背景上传成功");
                }

                ActivityLauncher.openProfileDetailClearTop(activity);
            } else {
                ActivityLauncher.showNotice(activity, data == null ? getString(R.string.str_network_not_capable) : data.msg);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, styleCallback);
        profileInfo = getIntent().getParcelableExtra(EXTRA_PROFILE_INFO);
        activity = this;
        setContentView(R.layout.activity_space_recommend);

        // styleCallback uses listView, adapter and loadingLayout, so these are built before reload
        // sends the first request.
        initListView();
        initLoadingLayout();
        reload();
        initTitleBar();

        // Request type 1 is what onSuccess checks to recognise this uploader's responses.
        uploader.setRequestType(1);
        uploader.setCallback(this);
        setProgressText("正在提交");
    }

    private void initLoadingLayout() {
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                reload();
            }
        });
        // The layout starts in the loading state; the 625 handler later switches it to content or
        // error.
        loadingLayout.showLoading();
    }

    private void initTitleBar() {
        setTitleText("空间背景");
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the handler from touching views after the activity is destroyed.
        EventNotifyCenter.remove(styleCallback);
        StatisticsManager.getInstance().trackEvent("click_profile_background_back");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // 540: picture picked from the album, crop it with request code 542
            if (requestCode == 540 && data != null) {
                // The chooser returns its selection under this key. Only the first picture is
                // used, and it is cropped at a 1:1 ratio into a fresh temp file whose path is kept
                // in photoPath for request code 542.
                List<PictureUnit> photos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                if (!StringUtils.isEmptyList(photos)) {
                    photoPath = FilePaths.newTempFilePath();
                    String localPath = photos.get(0).localPath;
                    ActivityLauncher.openCrop(this, 542, Uri.fromFile(new File(localPath)), Uri
                            .fromFile(new File(photoPath)), 1.0f, 1.0f);
                }
            }

            // This runs for every OK result. When the crop result (542) comes back, the cropped
            // file exists at photoPath, so it is uploaded and photoPath is cleared so it is not
            // sent a second time. Nothing is uploaded until a file actually exists at that path.
            if (FileUtils.exists(photoPath)) {
                uploader.setFilePath(photoPath);
                uploader.upload();
                photoPath = null;
                setUploading(true);
            }

            // Camera results are handled by StringHelper with a 1:1 ratio; the path it returns is
            // uploaded only if a file exists there.
            String path = StringHelper.handleCameraResult(resultCode, requestCode, data, activity, null, 1.f, 1.f);
            if (FileUtils.exists(path)) {
                uploader.setFilePath(path);
                uploader.upload();
                setUploading(true);
            }
        }
    }

    /**
     * Toggles the progress overlay and disables both picker buttons while an upload is running, so
     * no second upload can be started from them.
     */
    private void setUploading(boolean uploading) {
        setLoadingVisible(uploading);
        albumButton.setEnabled(!uploading);
        takePhotoButton.setEnabled(!uploading);
    }

    @Override
    public void onError(ResponseData response) {
        setUploading(false);

        if (response != null) {
            ActivityLauncher.showNotice(activity,
                                        response.getErrorMsg() == null ? getString(R.string.str_network_not_capable) : response
                                                .getErrorMsg());
        } else {
            ActivityLauncher.showNotice(activity, getString(R.string.str_network_not_capable));
        }
    }

    @Override
    public void onSuccess(ResponseData responseData) {
        // On status 1 the uploaded file id is passed to ProfileApi and the busy state stays on;
        // the 1281 handler or a failure path clears it later.
        if (responseData.getRequestType() == 1) {
            if (responseData.getStatus() == 1) {
                HTUploadInfo info = (HTUploadInfo) responseData.getData();
                ProfileApi.getInstance().requestSpaceImage(info.getFid());

            } else {
                setUploading(false);
                ActivityLauncher.showNotice(activity,
                                            responseData.getErrorMsg() == null ? getString(R.string.str_network_not_capable)
                                                    : responseData.getErrorMsg());
            }
        }
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new SpaceRecommendAdapter(this);
        // Marks the profile's current space as selected when the caller passed a profile that has
        // one.
        if (profileInfo != null && profileInfo.space != null) {
            adapter.setSelectedSpaceId(profileInfo.space.id);
        }

        listView.getRefreshableView().setSelector(R.color.transparent);


        // 头布局
        View titleView = LayoutInflater.from(activity).inflate(R.layout.space_recommend_title, null, false);
        albumButton = (TextView) titleView.findViewById(R.id.tv_album);
        takePhotoButton = (TextView) titleView.findViewById(R.id.tv_take_photo);

        // The album button opens the picture chooser with request code 540, which onActivityResult
        // handles.
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openPictureChooser(activity, 540, false);
                StatisticsManager.getInstance().trackEvent("click_profile_background_pick_picture_from_album");
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera capture result is read back by handleCameraResult in
                // onActivityResult.
                StringHelper.takePhoto(activity);
                StatisticsManager.getInstance().trackEvent("click_profile_background_take_photo");
            }
        });

        listView.getRefreshableView().addHeaderView(titleView);
        listView.setAdapter(adapter);

        // Sizes the grid images from the screen width. For example, 1080 px at density 3 gives 360
        // - 36 = 324 px of width and 486 px of height (1.5 times the width).
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenWidth = DensityUtils.getScreenWidth(activity);
                int wi = screenWidth / 3;
                int gridWidth = wi - DensityUtils.dipToPx(activity, 12);
                int gridHeight = (int) (gridWidth * 1.5);
                adapter.setImageHeight(gridHeight);

                // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
                // older name; removing the listener makes the sizing run only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // With no list loaded yet, the helper is reset and paging is refused; otherwise
                // paging continues while the last response reported more > 0.
                if (styleList == null) {
                    loadMoreHelper.reset();
                } else if (styleList.more > 0) {
                    return true;
                }
                return false;
            }
        });
    }

    private void reload() {
        // Requests category 0 from offset 0 with one page size.
        ProfileApi.getInstance().requestSpaceStyles(0, 0, PAGE_SIZE);
    }

    private void loadMore() {
        // Continues from the start value stored from the last response, or from 0 before any list
        // has loaded.
        ProfileApi.getInstance()
            .requestSpaceStyles(0, styleList == null ? 0 : styleList.start, PAGE_SIZE);
    }

    @Override
    protected void configureTheme(ThemeBuilder builder) {
        super.configureTheme(builder);
        // Binds the list and its adapter to the skin so item views are restyled; onThemeApplied
        // then redraws them.
        ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
        setter.bindAdapter(adapter);
        builder.addSetter(setter).setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        adapter.notifyDataSetChanged();
    }
}
