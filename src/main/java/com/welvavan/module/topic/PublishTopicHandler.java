/*
 * Publishes one forum topic from a draft, as a process-wide singleton. startPublish wraps the
 * draft in PublishState and checks the account. Pictures are then uploaded one at a time, followed
 * by an optional video cover and the video file, and finally the post request is sent. Control
 * moves between these steps through upload callbacks and through two EventNotifyCenter messages
 * that callbackHandler handles: an upload-token reply and a post-create result. That is why the
 * shared publishState must stay set until handlePublishResult or a failure path clears it.
 * Progress goes out as completed-of-total step events, and a video upload also shows a system
 * notification.
 */
package com.welvavan.module.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.HTApplication;
import com.welvavan.login.ActivityTracker;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.data.topic.PublishTopicDraft;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicPost;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.http.other.UploadVideoRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.res.R;
import com.welvavan.service.LocationInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.VirtualPhoneVerifyDialog;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach it only through getInstance(). The private constructor registers callbackHandler
 * once, for as long as the singleton exists.
 */
public class PublishTopicHandler {

    private static final String TAG = "PublishTopicHandler";

    /**
     * Default failure toast when the server gives no usable reply; it reads "topic sending failed,
     * saved to drafts".
     */
    public static final String FAIL_SAVED_TO_DRAFT_MSG = "主题发送失败，已保存至草稿箱";
    /**
     * Shown when no bitmap can be read from the video to build a cover; it reads "topic sending
     * failed, please add a cover to the video".
     */
    public static final String VIDEO_COVER_REQUIRED_MSG = "主题发送失败，请为视频添加封面";

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which happens on
     * the first getInstance() call.
     */
    private static class InstanceHolder {
        private static final PublishTopicHandler INSTANCE = new PublishTopicHandler();
    }

    /**
     * Maps localPath.hashCode() of an uploading video to the time its notification was first
     * shown. Progress updates reuse that time instead of moving it forward, and
     * cancelUploadNotification removes the entry.
     */
    private SparseArray<Long> uploadStartTimes = new SparseArray<>();

    /**
     * Per-publish state read by every step and callback. startPublish creates it, and clearState
     * nulls it once the result or a failure has been handled.
     */
    private static class PublishState {
        /**
         * startUpload overwrites totalSteps. The initial 1 only shows when a publish ends before
         * that: a rejected account check goes to finishWithFail, whose updateProgress(true) emits
         * 1 of 1.
         */
        int totalSteps = 1;
        int completedSteps = 0;

        /** 在界面上显示草稿，主题发布完成后，根据不同的值决定是否保存草稿 */
        PublishTopicDraft draft;

        /** 验证码 */
        String patchCode;

        /**
         * Set in startUpload to the exact list being uploaded; clearMediaUrls walks it before a
         * new draft is saved.
         */
        List<PictureUnit> pictureList;

        /**
         * When true, posts use the game variants of the post type, and normal posts switch to the
         * tagged detail format.
         */
        boolean isGamePower;

        /**
         * Preview item built from the draft and the logged-in user before any upload happens. The
         * start, end and success events pass it to listeners.
         */
        private TopicItem topicItem;

        /**
         * Builds the preview right away, so construction reads the logged-in user's fields from
         * UserManager.
         */
        public PublishState(PublishTopicDraft topicDraft, String patcha, boolean isGamePower) {
            draft = topicDraft;
            this.patchCode = patcha;
            this.isGamePower = isGamePower;
            initTopicItem(topicDraft);
        }

        /**
         * Each picture resolves to its edited file if that exists, else its original file, and
         * falls back to the remote url only when neither file exists. For example, a unit whose
         * original was deleted but whose edited copy remains shows the edited file; a unit with
         * both files gone shows unit.url.
         */
        private void initTopicItem(@NonNull PublishTopicDraft topicDraft) {
            topicItem = new TopicItem();
            LoginUserInfo loginUserInfo = UserManager.getInstance().getLoginUserInfo();
            UserBaseInfo userInfo = new UserBaseInfo();
            userInfo.userID = loginUserInfo.userID;
            userInfo.nick = loginUserInfo.nick;
            userInfo.age = loginUserInfo.age;
            userInfo.gender = loginUserInfo.gender;
            userInfo.avatar = loginUserInfo.avatar;
            userInfo.role = loginUserInfo.role;
            userInfo.level = loginUserInfo.level;
            topicItem.setUserInfo(userInfo);
            // Create and active times come from the device clock. postID stays -1 until
            // handlePublishResult stores the id the server returns.
            topicItem.setCreateTime(System.currentTimeMillis());
            topicItem.setActiveTime(System.currentTimeMillis());
            topicItem.setHit(0);
            topicItem.setCommentCount(0);
            topicItem.setLine(1);
            topicItem.setNotice(false);
            topicItem.setPostID(-1);

            String title, detail;
            // App posts take their title and detail from the app's name and introduction, and the
            // logo is listed ahead of the screenshots.
            if (topicDraft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                PublishTopicDraft.App appData = topicDraft.appData;
                title = appData.appName;
                detail = appData.appIntroduce;
                // The logo has no remote-url fallback, unlike the screenshots that follow.
                String logoPath = appData.appLogo.localPath;
                if (FileUtils.pathExists(appData.appLogo.editedLocalPath)) {
                    logoPath = appData.appLogo.editedLocalPath;
                }
                topicItem.setPostTopicLocalUrl(logoPath);
                topicItem.getImages().add(logoPath);
                for (PictureUnit unit : appData.photos) {
                    String image = unit.localPath;
                    if (FileUtils.pathExists(unit.editedLocalPath)) {
                        image = unit.editedLocalPath;
                    }
                    if (!FileUtils.pathExists(unit.localPath) && !FileUtils.pathExists(unit.editedLocalPath)) {
                        image = unit.url;
                    }
                    topicItem.getImages().add(image);
                }
            } else if (topicDraft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                PublishTopicDraft.Hybrid hybridData = topicDraft.hybridData;
                title = hybridData.title;
                // The detail is the text extracted from the rich-text entries, and the pictures
                // come from its image entries.
                detail = RichTextUtils.extractTextContent(hybridData.richTextInfoList);

                List<PictureUnit> images = RichTextUtils.getPictureUnits(hybridData.richTextInfoList);
                if (!StringUtils.isEmptyList(images)) {
                    for (PictureUnit unit : images) {
                        String image = unit.localPath;
                        if (FileUtils.pathExists(unit.editedLocalPath)) {
                            image = unit.editedLocalPath;
                        }
                        if (!FileUtils.pathExists(unit.localPath) && !FileUtils.pathExists(unit.editedLocalPath)) {
                            image = unit.url;
                        }
                        topicItem.getImages().add(image);
                    }
                    // The local preview image is set only when the first image is an existing
                    // local file. A first image that resolved to a remote url leaves it unset.
                    if (FileUtils.pathExists(topicItem.getImages().get(0))) {
                        topicItem.setPostTopicLocalUrl(topicItem.getImages().get(0));
                    }
                }
            } else {
                PublishTopicDraft.Normal normalData = topicDraft.normalData;
                title = normalData.title;
                detail = RichTextUtils.extractTextContent(normalData.richTextInfoList);
                if (!StringUtils.isEmptyList(normalData.photos)) {
                    for (PictureUnit unit : normalData.photos) {
                        String image = unit.localPath;
                        if (FileUtils.pathExists(unit.editedLocalPath)) {
                            image = unit.editedLocalPath;
                        }
                        if (!FileUtils.pathExists(unit.localPath) && !FileUtils.pathExists(unit.editedLocalPath)) {
                            image = unit.url;
                        }
                        topicItem.getImages().add(image);
                    }
                    if (FileUtils.pathExists(topicItem.getImages().get(0))) {
                        topicItem.setPostTopicLocalUrl(topicItem.getImages().get(0));
                    }
                }

                // For a video post the voice field holds the video's local path for now; postTopic
                // later replaces it with the JSON built by videoToJson.
                if (normalData.videoUnit != null) {
                    topicItem.setVoice(normalData.videoUnit.localPath);
                    if (normalData.videoCoverUnit != null) {
                        String image = normalData.videoCoverUnit.localPath;
                        if (FileUtils.pathExists(normalData.videoCoverUnit.editedLocalPath)) {
                            image = normalData.videoCoverUnit.editedLocalPath;
                        }
                        if (!FileUtils.pathExists(normalData.videoCoverUnit.localPath)
                                && !FileUtils.pathExists(normalData.videoCoverUnit.editedLocalPath)) {
                            image = normalData.videoCoverUnit.url;
                        }
                        // The cover is appended after any photos, so getImages().get(0) is the
                        // cover only when there are no photos.
                        topicItem.getImages().add(image);
                        if (FileUtils.pathExists(topicItem.getImages().get(0))) {
                            topicItem.setPostTopicLocalUrl(topicItem.getImages().get(0));
                        }
                    } else {
                        // Without a cover, the video file's local path serves as the preview.
                        topicItem.setPostTopicLocalUrl(normalData.videoUnit.localPath);
                    }
                }
            }
            topicItem.setTitle(title);
            topicItem.setDetail(detail);
        }
    }

    private PublishState publishState;

    /**
     * Receives TopicEvents messages; each annotated method handles the message number it names.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        // postType and succ are not consulted. handlePublishResult decides from info alone and
        // treats null as a failure; app, hybrid and normal posts all end here.
        @EventNotifyCenter.MessageHandler(message = 660)
        public void onPostCreate(int postType, boolean succ, TopicCallbackItem info) {
            handlePublishResult(info);
        }

        @EventNotifyCenter.MessageHandler(message = 785)
        public void recvQiniuUploadToken(boolean succ, QiniuUploadToken info) {
            // A usable token (success, canUse() true, non-empty upToken) goes to the Qiniu upload.
            // Any other reply falls back to UploadVideoRequest, so a token failure does not end
            // the publish by itself.
            if (succ && info != null && info.canUse() && !StringUtils.isEmpty(info.upToken)) {
                uploadVideoToQiniu(info.upToken);
            } else {
                uploadVideo();
            }
        }
    };

    /**
     * Registers the handler once for the life of the singleton. Registering it inside the
     * constructor means no event can arrive before the instance exists.
     */
    private PublishTopicHandler() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    public static synchronized PublishTopicHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replaces any publishState already present, so every later step and callback sees only the
     * newest draft. The null check fails before any state is touched.
     */
    private void startPublish(@NonNull PublishTopicDraft topicDraft, String patcha, boolean isGamePower) {
        Preconditions.checkNotNull(topicDraft);
        publishState = new PublishState(topicDraft, patcha, isGamePower);
        checkAccountAndPublish(topicDraft);
    }

    /**
     * Forwards the verification code and game flag unchanged; it behaves exactly like
     * publishWithGamePower.
     */
    public void publishWithPatch(@NonNull PublishTopicDraft topicDraft, String patcha, boolean isGamePower) {
        startPublish(topicDraft, patcha, isGamePower);
    }

    /**
     * Identical to publishWithPatch; the method name makes no difference to the flow.
     */
    public void publishWithGamePower(@NonNull PublishTopicDraft topicDraft, String patcha, boolean isGamePower) {
        startPublish(topicDraft, patcha, isGamePower);
    }

    /**
     * Sends no verification code and the non-game post type.
     */
    public void publishTopic(@NonNull PublishTopicDraft topicDraft) {
        startPublish(topicDraft, null, false);
    }

    /**
     * Fallback video upload through the app's own endpoint. On success it stores the url and fid,
     * counts one step and sends the post. On error, a non-empty server message replaces the
     * default "video upload failed, please retry" text.
     */
    private void uploadVideo() {
        UploadVideoRequest uploadVideoRequest = new UploadVideoRequest();
        uploadVideoRequest.setFilename(publishState.draft.normalData.videoUnit.localPath);
        uploadVideoRequest.setCallback(new LoadingCallback() {
            @Override
            public void onStart(ResponseData response) {

            }

            @Override
            public void onError(ResponseData response) {
                String msg = "视频上传失败，请重试";
                if (StringUtils.isNotEmpty(response.getMsg())) {
                    msg = response.getMsg();
                }
                showFailAndFinish(msg);
            }

            @Override
            public void onSuccess(ResponseData response) {
                final HTUploadInfo info = (HTUploadInfo) response.getData();
                publishState.draft.normalData.videoUnit.url = info.getUrl();
                publishState.draft.normalData.videoUnit.fid = info.getFid();
                updateProgress(false);
                postTopic();
            }
        });
        uploadVideoRequest.upload();
    }

    /**
     * Uploads the video to Qiniu storage with the fetched token. A put threshold of 0 sends every
     * file through the chunked upload path, which is the path the recorder can resume.
     */
    private void uploadVideoToQiniu(String uploadToken) {
        UploadManager uploadManager;
        try {
            // The recorder keeps upload progress files in the Qiniu directory, named by the key
            // generator below, so an interrupted upload of the same file can continue.
            com.qiniu.android.storage.Configuration configuration = new com.qiniu.android.storage.Configuration.Builder().putThreshhold(0)
                    .zone(com.qiniu.android.common.FixedZone.zone0)
                    .recorder(new com.qiniu.android.storage.persistent.FileRecorder(FilePaths.getQiniuDir()), new com.qiniu.android.storage.KeyGenerator() {
                        @Override
                        public String gen(String key, File file) {
                            // The record name changes whenever the file's path, modification time
                            // or size changes, so an altered file never resumes from an old
                            // record. URL-safe Base64 keeps the name free of path separators.
                            return UrlSafeBase64.encodeToString(com.welvavan.framework.base.utils.crypto.Md5Utils.md5(file.getAbsolutePath() + ":" + file
                                    .lastModified() + ":" + file.length())) + ".progress";
                        }
                    })
                    .build();
            uploadManager = new UploadManager(configuration);
        } catch (IOException e) {
            Logger.e(TAG, "create file err " + e);
            com.qiniu.android.storage.Configuration configuration = new com.qiniu.android.storage.Configuration.Builder().zone(com.qiniu.android.common.FixedZone.zone0)
                    .putThreshhold(0)
                    .build();
            uploadManager = new UploadManager(configuration);
        }

        final String localPath = publishState.draft.normalData.videoUnit.localPath;
        File uploadFile = new File(localPath);
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new com.qiniu.android.storage.UpProgressHandler() {
            @Override
            public void progress(String s, double percent) {
                Logger.v(TAG, "current progress " + percent);
                // percent runs from 0 to 1, and the int cast truncates: 0.456 becomes 45.
                int progress = (int) (percent * 100);
                updateUploadProgress(localPath, progress);
            }
        }, null);

        // Shown before put() so the first progress callback already finds a recorded start time.
        showUploadNotification(localPath);

        String encryptName;
        try {
            // The file name is hashed so the storage key does not carry the original name; if
            // hashing throws, the plain name is used.
            encryptName = Md5Utils.md5(uploadFile.getName().getBytes());
        } catch (Exception e) {
            encryptName = uploadFile.getName();
        }

        // Example: user 42 uploading clip.mp4 at millisecond time T gets qiniu/42/T/ followed by
        // the hash of clip.mp4. The timestamp keeps repeated uploads of the same name apart.
        String key = "qiniu/" + UserManager.getInstance().getUserid() + File.separator + System.currentTimeMillis() +
                File.separator + encryptName;
        uploadManager.put(uploadFile, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonData) {
                // Cleared before the result is checked, so the notification disappears on success
                // and on failure alike.
                cancelUploadNotification(localPath);
                if (responseInfo != null && responseInfo.isOK()) {
                    try {
                        // Only the returned key is kept, as the video's fid; url stays unset on
                        // this path. getString throws JSONException when the reply has no key, and
                        // that ends the publish as a failure.
                        String fileKey = jsonData.getString("key");
                        if (!StringUtils.isEmpty(fileKey)) {
                            publishState.draft.normalData.videoUnit.fid = fileKey;
                            updateProgress(false);
                            postTopic();
                        } else {
                            Logger.e(TAG, "upload video key is NULL");
                            showFailAndFinish("主题发送失败，已保存至草稿箱");
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "Json err " + e);
                        showFailAndFinish("主题发送失败，已保存至草稿箱");
                    }
                    Logger.v(TAG, "yy");
                } else {
                    Logger.e(TAG, "upload err " + responseInfo.toString());
                    showFailAndFinish("主题发送失败，已保存至草稿箱");
                }
            }
        }, uploadOptions);
    }

    /**
     * Posts the 0% notification under the path's hash and records its start time for later
     * updates.
     */
    private void showUploadNotification(String localPath) {
        Context context = AppConfig.getInstance().getAppContext();
        long when = System.currentTimeMillis();
        uploadStartTimes.put(localPath.hashCode(), when);
        Intent notifyIntent = new Intent();

        // Tapping the notification opens the topic list for the draft's category. Request code 0
        // with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent, updated with the
        // latest extras.
        String intentClass = "com.welvavan.ui.bbs.TopicListDrawerActivity";
        notifyIntent.setClassName(context.getPackageName(), intentClass);
        notifyIntent.putExtra("EXTRA_CAT_ID", publishState.draft.catId);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) AppConfig
                .getInstance()
                .getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Newer platforms need a channel. Its id is also the path hash, so each video path gets
        // its own low-importance channel, and creating an existing id again does not add a second
        // one.
        if (AndroidVersion.isAboveApi25()) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    String.valueOf(localPath.hashCode()),
                    "upload",
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder mBuilder = new Notification.Builder(context, String.valueOf(localPath.hashCode()))
                    .setSmallIcon(HTApplication.getAppIconRes())
                    .setContentTitle("视频上传")
                    .setContentText("准备上传....")
                    .setProgress(100, 0, false)
                    .setOngoing(false)
                    .setWhen(when)
                    .setDefaults(96)
                    .setContentIntent(notifyPendingIntent);
            notification = mBuilder.build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(HTApplication.getAppIconRes())
                    .setContentTitle("视频上传")
                    .setContentText("准备上传....")
                    .setProgress(100, 0, false)
                    .setOngoing(false)
                    .setWhen(when)
                    .setDefaults(96)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(notifyPendingIntent);
            notification = mBuilder.build();
        }
        mNotificationManager.notify(localPath.hashCode(), notification);
    }

    /**
     * Rebuilds the whole notification on every progress callback under the same id, so each one
     * replaces the last. The recorded start time keeps the shown time fixed, falling back to now
     * when none was recorded.
     */
    private void updateUploadProgress(String localPath, int progress) {
        Context context = AppConfig.getInstance().getAppContext();
        Long value = uploadStartTimes.get(localPath.hashCode());
        long when;
        if (value != null) {
            when = value;
        } else {
            when = System.currentTimeMillis();
        }
        Intent notifyIntent = new Intent();

        String intentClass = "com.welvavan.ui.bbs.TopicListDrawerActivity";
        notifyIntent.setClassName(context.getPackageName(), intentClass);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("EXTRA_CAT_ID", publishState.draft.catId);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) AppConfig
                .getInstance()
                .getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (AndroidVersion.isAboveApi25()) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    String.valueOf(localPath.hashCode()),
                    "upload",
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // Progress 45 shows the text 已上传(45%); %% in the format prints a literal percent sign.
            Notification.Builder mBuilder = new Notification.Builder(context, String.valueOf(localPath.hashCode()))
                    .setSmallIcon(HTApplication.getAppIconRes())
                    .setContentTitle("视频上传")
                    .setContentText(String.format(Locale.getDefault(), "已上传(%d%%)", progress))
                    .setProgress(100, progress, false)
                    .setOngoing(false)
                    .setWhen(when)
                    .setDefaults(96)
                    .setContentIntent(notifyPendingIntent);
            notification = mBuilder.build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(HTApplication.getAppIconRes())
                    .setContentTitle("视频上传")
                    .setContentText(String.format(Locale.getDefault(), "已上传(%d%%)", progress))
                    .setProgress(100, progress, false)
                    .setOngoing(false)
                    .setWhen(when)
                    .setDefaults(96)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(notifyPendingIntent);
            notification = mBuilder.build();
        }
        mNotificationManager.notify(localPath.hashCode(), notification);
    }

    /**
     * Removes the start time and the notification using the same hash id they were stored under.
     */
    private void cancelUploadNotification(String localPath) {
        uploadStartTimes.remove(localPath.hashCode());
        NotificationManager mNotificationManager = (NotificationManager) AppConfig
                .getInstance()
                .getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(localPath.hashCode());
    }

    /**
     * Sends a normal post: text with photos, or a video once its cover and file are uploaded. It
     * reads only normalData, so it is reached only for drafts that are neither app nor hybrid.
     */
    private void postTopic() {
        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();
        PublishTopicDraft.Normal normalData = publishState.draft.normalData;

        // Overwrites the local path that initTopicItem put into the preview's voice field. It
        // becomes null when there is no video.
        String voice = videoToJson(normalData.videoUnit);
        publishState.topicItem.setVoice(voice);

        // Game mode swaps the newline-joined text for the tagged format, which also carries images
        // and games.
        String detail = buildPlainDetail(normalData.richTextInfoList);
        int postType = TopicPost.POST_TYPE_NORMAL;
        if (publishState.isGamePower) {
            detail = buildTaggedDetail(normalData.richTextInfoList);
            postType = TopicPost.POST_TYPE_NORMAL_GAME;
        }

        // Photos are sent as fids in their original order. Null or empty photos give an empty
        // list, and empty topic lists give empty strings.
        TopicPost info = TopicPost.TopicPostBuilder.create()
                .setCatId(publishState.draft.catId)
                .setTagId(publishState.draft.tagId)
                .setDraftId(publishState.draft.draftId)
                .setPostType(postType)
                .setTitle(normalData.title)
                .setPatcha(publishState.patchCode)
                .setLongitude(longitude)
                .setLatitude(latitude)
                .setImages(collectPictureFids(normalData.photos))
                .setVoice(voice)
                .setRemindUsers(normalData.remindUsers)
                .setRecommendTopics(
                        toRecommendTopicJson(RichTextUtils.getRecommendTopicLocations(normalData.richTextInfoList)))
                .setRemindTopics(
                        toRemindTopicJson(RichTextUtils.getRecommendOthersLocations(normalData.richTextInfoList)))
                .setDetail(detail)
                .build();
        TopicRequestManager.getInstance().requestPostCreate(info);
    }

    /**
     * Keeps only text entries, each followed by a newline. For example, text "a", then an image,
     * then text "b" gives "a\nb\n"; an empty list gives an empty string.
     */
    public static String buildPlainDetail(@NonNull List<RichTextInfo> list) {
        Preconditions.checkNotNull(list);
        StringBuilder detail = new StringBuilder();
        for (RichTextInfo info : list) {
            if (info.isTextType()) {
                detail.append(info.wordageInfo.content).append("\n");
            }
        }
        return detail.toString();
    }

    /**
     * Encodes text, image and game entries as tags in list order and drops any other entry type.
     * Example: text "hi", image fid f1 at 800x600, then game 7 gives
     * <text>hi</text><image>f1,800,600</image><hlx_game>7</hlx_game>. Images need their fids, so
     * this is called only after uploading.
     */
    public static String buildTaggedDetail(@NonNull List<RichTextInfo> list) {
        Preconditions.checkNotNull(list);
        StringBuilder detail = new StringBuilder();
        for (RichTextInfo info : list) {
            if (info.isTextType()) {
                detail.append("<text>").append(info.wordageInfo.content).append("</text>");
            } else if (info.isImageType()) {
                detail.append("<image>")
                        .append(String.format("%s,%d,%d", info.pictureInfo.fid, info.pictureInfo.width,
                                info.pictureInfo.height))
                        .append("</image>");
            } else if (info.isGameType()) {
                detail.append("<hlx_game>").append(info.recommendGameInfo.appID).append("</hlx_game>");
            }
        }
        return detail.toString();
    }

    /**
     * Returns null when the unit is null, when the cover fid or the video fid is null, or when
     * serialization throws; the post then carries no video.
     */
    @Nullable
    private String videoToJson(@Nullable VideoUnit videoUnit) {
        String convertString = null;
        if (videoUnit != null && videoUnit.imgfid != null && videoUnit.fid != null) {
            VideoInfo info = new VideoInfo(videoUnit.imgfid, videoUnit.fid, videoUnit.length);
            info.height = videoUnit.height;
            info.width = videoUnit.width;
            info.videoSize = videoUnit.size;
            try {
                convertString = JsonUtils.toJson(info);
            } catch (Exception e) {
                Logger.e(TAG, "convertVideo method toJsonString " + e);
            }
        }
        return convertString;
    }

    /**
     * Never returns null, and the order of the fids follows the pictures.
     */
    @NonNull
    private List<String> collectPictureFids(List<PictureUnit> pictures) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isNotEmptyList(pictures)) {
            for (PictureUnit unit : pictures) {
                list.add(unit.fid);
            }
        }
        return list;
    }

    /**
     * Toast with centered white text on a custom layout, built from the application context rather
     * than an activity.
     */
    private void showToast(String msg) {
        Context context = AppConfig.getInstance().getAppContext();
        int color = context.getResources().getColor(R.color.white);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        TextView toast_msg = (TextView) view.findViewById(R.id.toast_msg);
        toast_msg.setTextColor(color);
        toast_msg.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Reads the current publish. It is only usable while hasDraft() is true, because publishState
     * is null otherwise.
     */
    public long getCatId() {
        return publishState.draft.catId;
    }

    /**
     * True from startPublish until clearState, that is, while a publish is in progress.
     */
    public boolean hasDraft() {
        return publishState != null;
    }

    public TopicItem getTopicItem() {
        return publishState.topicItem;
    }

    /**
     * Message 606 carries the preview item and the category; notifyPublishEnd sends 607 with the
     * same arguments.
     */
    private void notifyPublishStart() {
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 606, publishState.topicItem,
                publishState.draft.catId);
    }

    private void notifyPublishEnd() {
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 607, publishState.topicItem,
                publishState.draft.catId);
    }

    /**
     * Must be the last step of every finishing path, because the steps before it read
     * publishState.
     */
    private void clearState() {
        publishState = null;
    }

    /**
     * 预发帖，检查帐号是否可以发帖
     */
    private void checkAccountAndPublish(@NonNull final PublishTopicDraft topicDraft) {
        // Results are delivered through the UI-thread executor, which is why startUpload can be
        // marked @MainThread. A null or unsuccessful reply, or one that does not allow publishing,
        // ends the publish with the account-error toast.
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .setUrl(ApiEndpoints.securityInfoUrl)
                .build();
        JsonRequestSource<AccountSecurityInfo> dataSource =
                RequestFactory.newJsonRequest(httpRequest, AccountSecurityInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AccountSecurityInfo>() {
            @Override
            protected void onResult(DataSource<AccountSecurityInfo> dataSource) {
                AccountSecurityInfo info = dataSource.getResult();
                if (info != null && info.isSucc() && info.isAllowPublishTopic()) {
                    startUpload(topicDraft);
                } else {
                    showFailAndFinish("当前账号异常，不能发帖");
                }
            }

            @Override
            protected void onFailure(DataSource<AccountSecurityInfo> dataSource) {
                Logger.e(TAG, "publishToPreStart response error" + dataSource.getFailureCause());
                // A network failure also goes through showFailAndFinish. That saves a new draft
                // and emits the end event even though no start event has been sent yet.
                showFailAndFinish("网络出错了，请重试");
            }
        }, ExecutorsProvider.uiThreadExecutor());
    }

    /**
     * Emits the start event, collects the pictures, sets totalSteps and starts the sequential
     * upload. The steps are one for this start, one per picture and one for the final result, so 3
     * photos give 5 steps.
     */
    @MainThread
    private void startUpload(@NonNull PublishTopicDraft topicDraft) {
        notifyPublishStart();

        List<PictureUnit> list = new ArrayList<>();

        if (topicDraft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            PublishTopicDraft.App appData = topicDraft.appData;
            list.add(appData.appLogo);
            list.addAll(appData.photos);
            publishState.totalSteps = StringUtils.sizeOf(list) + 2;
        } else if (topicDraft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            PublishTopicDraft.Hybrid hybridData = topicDraft.hybridData;
            List<PictureUnit> images = RichTextUtils.getPictureUnits(hybridData.richTextInfoList);
            if (!StringUtils.isEmptyList(images)) {
                list.addAll(images);
            }
            publishState.totalSteps = StringUtils.sizeOf(list) + 2;
        } else {
            PublishTopicDraft.Normal normalData = topicDraft.normalData;
            if (normalData.videoUnit != null) {
                if (normalData.videoCoverUnit != null) {
                    list.add(normalData.videoCoverUnit);
                }
                // Video posts use 4 steps whether or not a cover was picked: start, cover
                // (uploaded here or generated later), video file and result. Photos are not
                // uploaded on this path.
                publishState.totalSteps = 4;
            } else {
                if (StringUtils.isNotEmptyList(normalData.photos)) {
                    list.addAll(normalData.photos);
                }
                publishState.totalSteps = StringUtils.sizeOf(list) + 2;
            }
        }

        // Counts the start step, so the first event reports 1 of totalSteps.
        updateProgress(false);
        // The same list object is handed on to uploadPicture and then to dispatchPublish.
        publishState.pictureList = list;
        uploadPicture(list, 0);
    }

    /**
     * 依次上传尚无 fid 的图片，全部完成后发布主题
     */
    private void uploadPicture(final List<PictureUnit> list, final int index) {
        // An index equal to the list size ends the chain. For an empty list this runs at once, on
        // the caller's thread.
        if (StringUtils.sizeOf(list) == index) {
            dispatchPublish(list);
        } else {
            // Each picture is prepared on a dedicated background thread because compression does
            // file I/O. The next index is scheduled only after the previous upload succeeds or is
            // skipped, so uploads never overlap.
            AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
                @Override
                public void run() {
                    final PictureUnit photo = list.get(index);
                    // Pictures that already carry a fid are skipped without counting a step.
                    // completedSteps can therefore stay below totalSteps, and the final
                    // updateProgress(true) still reports it full.
                    if (StringUtils.isEmpty(photo.fid)) {
                        File file;
                        // GIFs are sent as the original local file, without the edited copy and
                        // without compression.
                        if (photo.getIsGif()) {
                            file = new File(photo.localPath);
                        } else {
                            File imageFile;
                            if (FileUtils.pathExists(photo.editedLocalPath)) {
                                imageFile = new File(photo.editedLocalPath);
                            } else {
                                imageFile = new File(photo.localPath);
                            }
                            // Other pictures prefer the edited file and are compressed into a new
                            // temp file before sending.
                            file = ImageUtils.compressImage(imageFile, new File(FilePaths.newTempFilePath()));
                        }
                        // If the file to send does not exist, the whole publish fails instead of
                        // skipping that picture.
                        if (FileUtils.fileExists(file)) {
                            UploadImageRequest uploader = new UploadImageRequest(1);
                            uploader.setFilePath(file.getAbsolutePath());
                            uploader.setCallback(new LoadingCallback() {
                                @Override
                                public void onStart(ResponseData response) {
                                }

                                @Override
                                public void onError(ResponseData response) {
                                    showFailAndFinish("图片上传失败，请重试");
                                }

                                @Override
                                public void onSuccess(ResponseData response) {
                                    final HTUploadInfo info = (HTUploadInfo) response.getData();
                                    // The fid written back here is what the later post request
                                    // sends, and what clearMediaUrls blanks before a draft is
                                    // saved.
                                    photo.url = info.getUrl();
                                    photo.fid = info.getFid();
                                    photo.gifUrl = info.getGifUrl();
                                    photo.gifFid = info.getGifFid();
                                    updateProgress(false);
                                    uploadPicture(list, index + 1);
                                }
                            });
                            uploader.upload();
                        } else {
                            showFailAndFinish("图片上传失败，有张图片不存在");
                        }
                    } else {
                        uploadPicture(list, index + 1);
                    }
                }
            });
        }
    }

    /**
     * Picks the final request by draft type once every picture has been uploaded or skipped.
     */
    private void dispatchPublish(List<PictureUnit> list) {
        if (publishState.draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            postAppTopic(list);
        } else if (publishState.draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            postHybridTopic();
        } else if (publishState.draft.normalData.videoUnit != null) {
            // For a video post the list holds at most the picked cover. An empty list means no
            // cover was chosen, so one is generated from the video.
            if (StringUtils.isEmptyList(list)) {
                uploadVideoCover();
            } else {
                publishState.draft.normalData.videoUnit.imgurl = list.get(0).url;
                publishState.draft.normalData.videoUnit.imgfid = list.get(0).fid;
                postVideoTopic();
            }
        } else {
            postTopic();
        }
    }

    /**
     * Hybrid posts send the tagged detail, which names images by their uploaded fids; no separate
     * image list is passed.
     */
    private void postHybridTopic() {
        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();
        int postType = TopicPost.POST_TYPE_HYBRID;
        if (publishState.isGamePower) {
            postType = TopicPost.POST_TYPE_HYBRID_GAME;
        }

        PublishTopicDraft.Hybrid hybridData = publishState.draft.hybridData;

        TopicPost info = TopicPost.TopicPostBuilder.create()
                .setCatId(publishState.draft.catId)
                .setTagId(publishState.draft.tagId)
                .setDraftId(publishState.draft.draftId)
                .setPostType(postType)
                .setTitle(hybridData.title)
                .setPatcha(publishState.patchCode)
                .setLongitude(longitude)
                .setLatitude(latitude)
                .setRemindUsers(hybridData.remindUsers)
                .setRecommendTopics(
                        toRecommendTopicJson(RichTextUtils.getRecommendTopicLocations(hybridData.richTextInfoList)))
                .setRemindTopics(
                        toRemindTopicJson(RichTextUtils.getRecommendOthersLocations(hybridData.richTextInfoList)))
                .setDetail(buildTaggedDetail(hybridData.richTextInfoList))
                .build();
        TopicRequestManager.getInstance().requestPostCreate(info);
    }

    /**
     * Only asks for a storage upload token. The video itself is uploaded later, from the token
     * handler in callbackHandler.
     */
    private void postVideoTopic() {
        TopicRequestManager.getInstance().requestQiniuUploadToken();
    }

    /**
     * Builds a cover when none was picked. It reads a bitmap from the video path, compresses it
     * into a temp file with the 300000L limit, uploads it, then continues to the token request.
     */
    private void uploadVideoCover() {
        AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = BitmapUtils.getBitmap(publishState.draft.normalData.videoUnit.localPath);

                if (bm != null) {
                    String path = ImageUtils.compressBitmap(bm, FilePaths.newTempFilePath(), 300000L);
                    UploadImageRequest uploader = new UploadImageRequest(1);
                    uploader.setFilePath(path);
                    uploader.setCallback(new LoadingCallback() {
                        @Override
                        public void onStart(ResponseData response) {
                        }

                        @Override
                        public void onError(ResponseData response) {
                            PublishTopicHandler.this.showFailAndFinish("视频封面上传失败，请重试");
                        }

                        @Override
                        public void onSuccess(ResponseData response) {
                            final HTUploadInfo info = (HTUploadInfo) response.getData();
                            publishState.draft.normalData.videoUnit.imgurl = info.getUrl();
                            publishState.draft.normalData.videoUnit.imgfid = info.getFid();
                            updateProgress(false);
                            postVideoTopic();
                        }
                    });
                    uploader.upload();
                } else {
                    // Without a bitmap there is no cover, and the video post is not sent.
                    PublishTopicHandler.this.showFailAndFinish(VIDEO_COVER_REQUIRED_MSG);
                }
            }
        });
    }

    /**
     * The first entry is the logo because startUpload added it first, so removing it leaves only
     * screenshots. The list is publishState.pictureList itself, so the logo also drops out of that
     * list.
     */
    private void postAppTopic(List<PictureUnit> list) {
        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();

        PublishTopicDraft.App appData = publishState.draft.appData;

        String recommendTopicStr = toRecommendTopicJson(appData.recommendTopicLocations);

        // 第一张为应用图标，其余为截图
        PictureUnit logoPicture = list.remove(0);
        List<String> images = new ArrayList<>();
        for (PictureUnit photo : list) {
            images.add(photo.fid);
            Logger.logFormat(TAG, "fid(%s)", photo.fid);
        }

        TopicRequestManager.getInstance()
                .requestAppPostCreate(appData.appName, appData.appVersion, appData.appSize, appData.appSystem,
                        appData.appLink, logoPicture.fid,
                        images, appData.appIntroduce,
                        appData.appLanguage, appData.appOrientation, publishState.draft.draftId, publishState.draft
                                .catId, publishState.draft.tagId,
                        0, longitude, latitude, recommendTopicStr);

        // This statistics event goes out when the request is made, before the result is known.
        StatisticsManager.getInstance().sendEvent("publish_app_edit_topic");
    }

    /**
     * Serializes only the recommendTopic of each location. Null or empty input, or a failed
     * serialization, gives an empty string, never null.
     */
    @NonNull
    private String toRecommendTopicJson(List<RichTextInfo.RecommendTopicLocation> topics) {
        if (StringUtils.isNotEmptyList(topics)) {
            List<RecommendTopic> topicList = new ArrayList<>();
            for (RichTextInfo.RecommendTopicLocation item : topics) {
                topicList.add(item.recommendTopic);
            }
            try {
                return JsonUtils.toJson(topicList);
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Same contract as toRecommendTopicJson, built from each location's remindTopic.
     */
    @NonNull
    private String toRemindTopicJson(List<RichTextInfo.RecommendOthersLocation> remindTopics) {
        if (StringUtils.isNotEmptyList(remindTopics)) {
            List<RemindTopic> topicList = new ArrayList<>();
            for (RichTextInfo.RecommendOthersLocation topic : remindTopics) {
                topicList.add(topic.remindTopic);
            }
            try {
                return JsonUtils.toJson(topicList);
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Counts one step and emits message 9713 with done and total. An end call, or a count that
     * reaches total, reports total of total, so the bar ends full even when steps were skipped.
     * With a total of 5, the third call sends 3 of 5 and updateProgress(true) sends 5 of 5.
     */
    private void updateProgress(boolean isEnd) {
        publishState.completedSteps++;
        Logger.d(TAG, "current progress " + publishState.completedSteps);
        if (!isEnd && publishState.completedSteps < publishState.totalSteps) {
            EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 9713,
                    publishState.completedSteps, publishState.totalSteps);
        } else {
            EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 9713,
                    publishState.totalSteps, publishState.totalSteps);
        }
    }

    /**
     * Handles the post-create reply. A success shows a toast, sends statistics and handles the
     * draft, then completes the progress and clears the state. Codes 9001 and 9002 show a dialog
     * when an activity is in front. Any other reply, including null, is a failure whose text comes
     * from ErrorMessageUtils when info exists.
     */
    private void handlePublishResult(@Nullable TopicCallbackItem info) {
        if (info != null && info.isSucc()) {
            // Code 201 still counts as success, but it emits the end event with the server's
            // message instead of the posted-item event with the new postID.
            if (201 == info.code) {
                showToast(info.msg);
                notifyPublishEnd();

                StatisticsManager.getInstance().sendEvent("click_publish_topic_trigger_key_word");
            } else {
                showToast(TextUtils.isEmpty(info.msg) ? "发布成功" : info.msg);

                // The preview gets its real id before message 9714 broadcasts it with the category
                // and tag.
                publishState.topicItem.setPostID(info.postID);
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 9714,
                        publishState.topicItem, publishState.draft.catId, publishState.draft.tagId);
            }
            StatisticsManager.getInstance().sendEvent("click_publish_topic_submit_success");

            // keepEditor 202 keeps a new draft, with media ids blanked, and sets the failure-tip
            // flag. Any other value deletes the stored draft.
            if (info.keepEditor == 202) {
                if (publishState.draft.draftId == 0L) {
                    DraftPrefs.getInstance().putBoolean("show_publish_topic_fail_tip", true);
                }
                saveDraftIfNew();
            } else {
                DraftPrefs.getInstance().remove("PUBLISH_TOPIC_DRAFT_KEY");
            }

            // Runs before clearState because it reads publishState.
            updateProgress(true);
            clearState();
        } else if (info != null && 9001 == info.code) {
            // 需要实名认证
            final Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
            // With no foreground activity no dialog appears, but the publish still ends as a
            // failure.
            if (currentActivity != null) {
                final TitleDialog dialog = new TitleDialog(currentActivity);
                dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                dialog.centerMessage();
                dialog.setMessage("根据相关政策要求，你需要进行实名认证方可正常使用");
                dialog.setConfirmText("实名认证");
                dialog.showDialog();
                dialog.setCallback(new TitleDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        ActivityLauncher.openAuthentication(currentActivity, false);
                        dialog.cancel();
                    }
                });
            }
            finishWithFail();
        } else if (info != null && 9002 == info.code) {
            // 需要验证绑定的手机号
            final Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
            AccountSecurityInfo securityInfo = UserDataManager.getInstance().getAccountSecurityInfo();
            String virtualPhone = "";
            if (securityInfo != null && securityInfo.hasBindPhone()) {
                virtualPhone = securityInfo.phone;
            }
            // The verify dialog needs both an activity and a bound phone. Without either, the
            // server message is shown as a toast and the publish fails.
            if (currentActivity != null && StringUtils.isNotEmpty(virtualPhone)) {
                VirtualPhoneVerifyDialog vDialog = new VirtualPhoneVerifyDialog(currentActivity, info.msg, virtualPhone,
                        publishState.draft.catId, 1);
                DialogWindowUtil.showSafely(currentActivity, vDialog);

                finishWithFail();
            } else {
                showFailAndFinish(info.msg);
            }
        } else {
            String msg = PublishTopicHandler.FAIL_SAVED_TO_DRAFT_MSG;
            if (info != null) {
                // A non-null reply with any other code also sends a filter-word statistics event.
                msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);

                StatisticsManager.getInstance().sendEvent("click_publish_topic_trigger_filter_word");
            }
            showFailAndFinish(msg);

            StatisticsManager.getInstance().sendEvent("click_publish_topic_submit_failed");
        }
    }

    /**
     * Once the first failure report clears the state, any later report does nothing, so a failure
     * is only handled once.
     */
    private void showFailAndFinish(String msg) {
        if (publishState != null) {
            ToastUtil.showShortToastIn(AppConfig.getInstance().getAppContext(), msg);
            finishWithFail();
        }
    }

    /**
     * Order matters: the tip flag, the end event, the final progress and the draft save all read
     * publishState, so clearState comes last.
     */
    private void finishWithFail() {
        if (publishState.draft.draftId == 0L) {
            DraftPrefs.getInstance().putBoolean("show_publish_topic_fail_tip", true);
        }
        notifyPublishEnd();
        updateProgress(true);
        saveDraftIfNew();
        clearState();
    }

    /**
     * Only a draft with id 0 is blanked and stored as JSON under PUBLISH_TOPIC_DRAFT_KEY,
     * replacing any previously stored one. A draft that already has an id is left untouched here.
     */
    private void saveDraftIfNew() {
        if (publishState.draft.draftId == 0L) {
            clearMediaUrls();
            DraftPrefs.getInstance().putString("PUBLISH_TOPIC_DRAFT_KEY", JsonUtils.toJson(publishState.draft));
        }
    }

    /**
     * 保存草稿前清空媒体资源 Url，防止保存无效媒体资源 Url
     */
    private void clearMediaUrls() {
        // For pictures added from the draft's own lists, these are the same objects the draft
        // holds, so the saved draft loses its fids. Publishing it again uploads every picture,
        // since uploadPicture skips only pictures with a non-empty fid.
        if (StringUtils.isNotEmptyList(publishState.pictureList)) {
            for (PictureUnit entry : publishState.pictureList) {
                entry.url = "";
                entry.fid = "";
                entry.gifUrl = "";
                entry.gifFid = "";
            }
        }
        // Only normal drafts can carry a video. Blanking both the cover and video ids makes
        // videoToJson return null until they are uploaded again.
        if (publishState.draft.normalData != null) {
            VideoUnit videoUnit = publishState.draft.normalData.videoUnit;
            if (videoUnit != null) {
                videoUnit.imgurl = "";
                videoUnit.imgfid = "";
                videoUnit.fid = "";
                videoUnit.url = "";
            }
        }
    }
}
