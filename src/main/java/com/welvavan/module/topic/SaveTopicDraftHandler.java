/*
 * Saves a topic draft in two stages: it gathers the pictures the draft needs according to its
 * topic type, uploads them one at a time on dedicated threads, and writes each server url and fid
 * back into its picture unit. It then builds a save request from the draft and sends it through
 * TopicRequestManager. The single instance keeps one PendingDraft in a field, and each save
 * replaces it. The upload and publish steps read that field, while failure paths compare a
 * captured owner against it so that a replaced save stays silent. The isUpdateDraftContent flag,
 * chosen by the public entry point, decides whether a request updates the draft without location
 * or creates it with the current longitude and latitude.
 */
package com.welvavan.module.topic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.FilePaths;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.PublishTopicDraft;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.data.topic.TopicDraftCallbackItem;
import com.welvavan.data.topic.TopicPost;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.http.other.UploadImageRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.service.LocationInfo;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存草稿
 */
public class SaveTopicDraftHandler {

    private static final String TAG = "SaveTopicDraftHandler";
    /** 当上传视频封面找不到的时候, 出现的错误消息提示 */
    public static final String videoCoverMissingMsg = "草稿保存失败，请为视频添加封面";

    /**
     * Returns the one instance held by SingletonHolder; the holder class is initialised on first
     * access, so the constructor and its event registration run once.
     */
    public static synchronized SaveTopicDraftHandler getInstance() {
        return SaveTopicDraftHandler.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SaveTopicDraftHandler INSTANCE = new SaveTopicDraftHandler();
    }

    /**
     * The save in progress; startSave sets it, and within this class only onUploadFailed, through
     * clearPendingDraft, sets it back to null. The upload and publish steps read whatever this
     * field holds when they run.
     */
    private PendingDraft pendingDraft;

    /**
     * Lives as long as the singleton, because the constructor registers it with EventNotifyCenter
     * and nothing here removes it.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        // Both handlers ignore their arguments and only hide the loading indicator, so any event
        // posted under these message ids ends the loading state.
        @EventNotifyCenter.MessageHandler(message = 12856)
        public void onPostSave(int postType,
                               boolean succ,
                               String originPostType,
                               TopicDraftCallbackItem info) {
            notifyLoading(false);
        }

        @EventNotifyCenter.MessageHandler(message = 12865)
        public void onRecDetailResult(boolean succ, SimpleBaseInfo baseInfo) {
            notifyLoading(false);
        }
    };

    /**
     * Registration happens here because the constructor runs exactly once for the singleton.
     */
    private SaveTopicDraftHandler() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    /**
     * Passing a patcha always selects the create-with-location path (isUpdateDraftContent false).
     */
    public void saveDraft(@NonNull PublishTopicDraft topicDraft, String patcha, boolean isGamePower, String uniqueTag) {
        startSave(topicDraft, patcha, isGamePower, false, uniqueTag);
    }

    /**
     * Behaves the same as the saveDraft overload with a patcha: no update flag, and a location is
     * sent.
     */
    public void saveDraftContent(@NonNull PublishTopicDraft topicDraft, String patcha, boolean isGamePower, String uniqueTag) {
        startSave(topicDraft, patcha, isGamePower, false, uniqueTag);
    }

    /**
     * No patcha and not game power; still the create-with-location path.
     */
    public void saveDraft(@NonNull PublishTopicDraft topicDraft, String uniqueTag) {
        startSave(topicDraft, null, false, false, uniqueTag);
    }

    /**
     * Unlike the two-argument saveDraft, this overload sets isUpdateDraftContent to true, so the
     * request is an update without location.
     */
    public void saveDraft(@NonNull PublishTopicDraft topicDraft, boolean isGamePower, String uniqueTag) {
        startSave(topicDraft, null, isGamePower, true, uniqueTag);
    }

    /**
     * Update path without location, with the caller's game power flag.
     */
    public void saveDraftContent(@NonNull PublishTopicDraft topicDraft, boolean isGamePower, String uniqueTag) {
        startSave(topicDraft, null, isGamePower, true, uniqueTag);
    }

    /**
     * Update path without location and without game power.
     */
    public void saveDraftContent(@NonNull PublishTopicDraft topicDraft, String uniqueTag) {
        startSave(topicDraft, null, false, true, uniqueTag);
    }

    /**
     * Saves the edited content of an existing draft (update requests, no location).
     */
    public void saveHybridDraft(@NonNull PublishTopicDraft topicDraft, boolean isGamePower, String uniqueTag) {
        startSave(topicDraft, null, isGamePower, true, uniqueTag);
    }

    /**
     * Starting a new save overwrites any earlier PendingDraft without stopping its uploads. Later
     * failures from the earlier save are ignored by onUploadFailed, but its remaining steps read
     * this field.
     */
    private void startSave(@NonNull PublishTopicDraft topicDraft, String patcha, boolean isGamePower, boolean isUpdateDraftContent, String uniqueTag) {
        Preconditions.checkNotNull(topicDraft);
        pendingDraft = new PendingDraft(topicDraft, patcha, isGamePower, isUpdateDraftContent, uniqueTag);
        collectPictures(topicDraft);
    }

    /**
     * 收集所有需要上传的图片的, 来自 Draft 对象中
     *
     * @param topicDraft from {@link #pendingDraft}
     */
    @MainThread
    private void collectPictures(@NonNull PublishTopicDraft topicDraft) {
        // Holds references to the draft's own PictureUnit objects, so the url and fid written
        // during upload land in the draft itself, for example in normalData.photos.
        List<PictureUnit> list = new ArrayList<>();

        // For app topics the logo is added first. publishAppTopic and publishAppTopicWithLocation
        // remove index 0 as the logo, so this order must not change.
        if (topicDraft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            PublishTopicDraft.App appData = topicDraft.appData;
            list.add(appData.appLogo);
            list.addAll(appData.photos);
        } else if (topicDraft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            PublishTopicDraft.Hybrid hybridData = topicDraft.hybridData;
            List<PictureUnit> images = RichTextUtils.getPictureUnits(hybridData.richTextInfoList);
            // getPictureUnits may yield nothing, and then hybrid topics go straight to publishing
            // with an empty list.
            if (!StringUtils.isEmpty(images)) {
                list.addAll(images);
            }
        } else {
            PublishTopicDraft.Normal normalData = topicDraft.normalData;
            //FIXME 如果video和image并存
            if (normalData.videoUnit != null) {
                if (normalData.videoCoverUnit != null) {
                    list.add(normalData.videoCoverUnit);
                }
            } else if (StringUtils.isNotEmpty(normalData.photos)) {
                list.addAll(normalData.photos);
            }
        }

        // Loading is shown before the first upload. uploadPictures raises it again after each
        // successful upload and hides it on failure.
        notifyLoading(true);
        // Starts at index 0 with the field as owner; an empty list publishes immediately on the
        // calling thread.
        uploadPictures(pendingDraft, list, 0);
    }

    /**
     * 上传图片完成后, 根据话题类型进行发表
     */
    private void publishByType(List<PictureUnit> list) {
        // Runs on whichever thread finished the last upload step, and reads pendingDraft rather
        // than a captured owner.
        if (pendingDraft.draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            if (pendingDraft.isUpdateDraftContent)
                publishAppTopic(list);
            else publishAppTopicWithLocation(list);
        } else if (pendingDraft.draft.topicType == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            if (pendingDraft.isUpdateDraftContent)
                publishHybridTopic();
            else
                publishHybridTopicWithLocation();
        } else {
            if (pendingDraft.draft.normalData.videoUnit != null) {
                // The list is empty only when collectPictures found no cover unit, so the cover is
                // generated from the video file instead.
                if (StringUtils.isEmpty(list)) {// 有视频但没有封面图片时, 从视频生成封面上传
                    uploadVideoCover();
                } else {
                    // With a video, the list holds at most the cover, so index 0 is that cover.
                    // Its fid also goes into imgCoverFid, which videoInfoToJson then copies into
                    // the JSON.
                    pendingDraft.draft.normalData.videoUnit.imgurl = list.get(0).url;
                    pendingDraft.draft.normalData.videoUnit.imgfid = list.get(0).fid;
                    pendingDraft.draft.normalData.videoUnit.imgCoverFid = list.get(0).fid;
                    if (pendingDraft.isUpdateDraftContent)
                        publishNormalTopic();
                    else
                        publishNormalTopicWithLocation();
                }
            } else {
                // Photo-only or text-only normal topics: the photos were uploaded in place, so
                // collectFids reads their new fids.
                if (pendingDraft.isUpdateDraftContent)
                    publishNormalTopic();
                else publishNormalTopicWithLocation();
            }
        }
    }

    /**
     * 发表APP话题
     */
    private void publishAppTopic(List<PictureUnit> list) {
        PublishTopicDraft.App appData = pendingDraft.draft.appData;
        // An empty string when there are no recommended topics or serialization fails.
        String recommendTopicStr = toRecommendTopicJson(appData.recommendTopicLocations);

        // Mutates the caller's list so the loop below sees only the photos. collectPictures always
        // adds appLogo first, so the list has at least one entry.
        PictureUnit logoPicture = list.remove(0);
        List<String> images = new ArrayList<>();
        for (PictureUnit photo : list) {
            images.add(photo.fid);
            Logger.logFormat(TAG, "fid(%s)", photo.fid);
        }

        // Update request: no coordinates and no uniqueTag. It passes 1 where the create request
        // passes 0.
        TopicRequestManager.getInstance().requestAppPostDraftUpdate(pendingDraft.draft.draftId, pendingDraft.draft.catId, appData.appName, appData.appVersion,
                appData.appSize, appData.appSystem, appData.appLink, logoPicture.fid, appData.appOrientation, images,
                appData.appIntroduce, appData.appLanguage, pendingDraft.draft.tagId, 1, recommendTopicStr);
    }

    private void publishAppTopicWithLocation(List<PictureUnit> list) {
        // Coordinates are read when the request is built, not when the save started.
        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();

        PublishTopicDraft.App appData = pendingDraft.draft.appData;
        String recommendTopicStr = toRecommendTopicJson(appData.recommendTopicLocations);

        PictureUnit logoPicture = list.remove(0);
        List<String> images = new ArrayList<>();
        for (PictureUnit photo : list) {
            images.add(photo.fid);
            Logger.logFormat(TAG, "fid(%s)", photo.fid);
        }
        // Create request: it carries longitude, latitude and uniqueTag, unlike the update variant
        // above.
        TopicRequestManager.getInstance().requestAppPostDraftCreate(pendingDraft.draft.draftId, appData.appName, appData.appVersion,
                appData.appSize, appData.appSystem, appData.appLink, logoPicture.fid, images, appData.appIntroduce, appData.appLanguage,
                appData.appOrientation, pendingDraft.draft.catId, pendingDraft.draft.tagId, 0, longitude, latitude, recommendTopicStr,
                pendingDraft.uniqueTag);
    }

    /**
     * 发表混合类型的话题
     */
    private void publishHybridTopic() {
        PublishTopicDraft.Hybrid hybridData = pendingDraft.draft.hybridData;
        // The game power flag only switches the post type here; the detail is always the tagged
        // rich text.
        int postType = TopicPost.POST_TYPE_HYBRID;
        if (pendingDraft.isGamePower) {
            postType = TopicPost.POST_TYPE_HYBRID_GAME;
        }
        TopicPost info = TopicPost.TopicPostBuilder.create()
                .setCatId(pendingDraft.draft.catId)
                .setTagId(pendingDraft.draft.tagId)
                .setPostType(postType)
                .setTitle(hybridData.title)
                .setPatcha(pendingDraft.extra)
                .setRemindUsers(hybridData.remindUsers)
                .setRecommendTopics(toRecommendTopicJson(RichTextUtils.getRecommendTopicLocations(hybridData.richTextInfoList)))
                .setRemindTopics(toRemindTopicJson(RichTextUtils.getRecommendOthersLocations(hybridData.richTextInfoList)))
                .setDetail(buildRichText(hybridData.richTextInfoList))
                .build();
        // Update call: no coordinates are set on the builder.
        TopicRequestManager.getInstance().requestSaveOtherPostDraftUpdate(info, pendingDraft.draft.draftId, pendingDraft.uniqueTag);
    }

    private void publishHybridTopicWithLocation() {
        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();

        int postType = TopicPost.POST_TYPE_HYBRID;
        if (pendingDraft.isGamePower) {
            postType = TopicPost.POST_TYPE_HYBRID_GAME;
        }

        PublishTopicDraft.Hybrid hybridData = pendingDraft.draft.hybridData;

        TopicPost info = TopicPost.TopicPostBuilder.create()
                .setCatId(pendingDraft.draft.catId)
                .setTagId(pendingDraft.draft.tagId)
                .setPostType(postType)
                .setTitle(hybridData.title)
                .setPatcha(pendingDraft.extra)
                .setLongitude(longitude)
                .setLatitude(latitude)
                .setRemindUsers(hybridData.remindUsers)
                .setRecommendTopics(toRecommendTopicJson(RichTextUtils.getRecommendTopicLocations(hybridData.richTextInfoList)))
                .setRemindTopics(toRemindTopicJson(RichTextUtils.getRecommendOthersLocations(hybridData.richTextInfoList)))
                .setDetail(buildRichText(hybridData.richTextInfoList))
                .build();
        // Same payload as publishHybridTopic plus coordinates, sent with requestSaveDraft.
        TopicRequestManager.getInstance().requestSaveDraft(info, pendingDraft.draft.draftId, pendingDraft.uniqueTag);
    }

    /**
     * 发表普通类型的话题
     */
    private void publishNormalTopic() {
        PublishTopicDraft.Normal normalData = pendingDraft.draft.normalData;

        // Null unless the video unit has both imgfid and localPath. The cover fid is set by
        // publishByType or uploadVideoCover before this runs.
        String voice = videoInfoToJson(normalData.videoUnit);

        int postType = TopicPost.POST_TYPE_NORMAL;
        // Plain text is the default. With game power the detail switches to buildRichText, so
        // images and game entries are kept as tags.
        String detail = buildPlainText(normalData.richTextInfoList);
        if (pendingDraft.isGamePower) {
            detail = buildRichText(normalData.richTextInfoList);
            postType = TopicPost.POST_TYPE_NORMAL_GAME;
        }

        // Photos go through collectFids even when a video is set, with whatever fid each already
        // holds, since uploads skipped them in that case.
        TopicPost info = TopicPost.TopicPostBuilder.create()
                .setCatId(pendingDraft.draft.catId)
                .setTagId(pendingDraft.draft.tagId)
                .setPostType(postType)
                .setTitle(normalData.title)
                .setPatcha(pendingDraft.extra)
                .setImages(collectFids(normalData.photos))
                .setVoice(voice)
                .setRemindUsers(normalData.remindUsers)
                .setRecommendTopics(toRecommendTopicJson(RichTextUtils.getRecommendTopicLocations(normalData.richTextInfoList)))
                .setRemindTopics(toRemindTopicJson(RichTextUtils.getRecommendOthersLocations(normalData.richTextInfoList)))
                .setDetail(detail)
                .build();
        // Update call, like the hybrid update, with no coordinates.
        TopicRequestManager.getInstance().requestSaveOtherPostDraftUpdate(info, pendingDraft.draft.draftId, pendingDraft.uniqueTag);
    }

    private void publishNormalTopicWithLocation() {
        double longitude = LocationInfo.getInstance().getLongitude();
        double latitude = LocationInfo.getInstance().getLatitude();
        PublishTopicDraft.Normal normalData = pendingDraft.draft.normalData;

        String voice = videoInfoToJson(normalData.videoUnit);

        // Same post-type and detail choice as publishNormalTopic.
        int postType = TopicPost.POST_TYPE_NORMAL;
        String detail = buildPlainText(normalData.richTextInfoList);
        if (pendingDraft.isGamePower) {
            detail = buildRichText(normalData.richTextInfoList);
            postType = TopicPost.POST_TYPE_NORMAL_GAME;
        }

        TopicPost info = TopicPost.TopicPostBuilder.create()
                .setCatId(pendingDraft.draft.catId)
                .setTagId(pendingDraft.draft.tagId)
                .setPostType(postType)
                .setTitle(normalData.title)
                .setPatcha(pendingDraft.extra)
                .setLongitude(longitude)
                .setLatitude(latitude)
                .setImages(collectFids(normalData.photos))
                .setVoice(voice)
                .setRemindUsers(normalData.remindUsers)
                .setRecommendTopics(toRecommendTopicJson(RichTextUtils.getRecommendTopicLocations(normalData.richTextInfoList)))
                .setRemindTopics(toRemindTopicJson(RichTextUtils.getRecommendOthersLocations(normalData.richTextInfoList)))
                .setDetail(detail)
                .build();
        // Create call with coordinates, matching publishHybridTopicWithLocation.
        TopicRequestManager.getInstance().requestSaveDraft(info, pendingDraft.draft.draftId, pendingDraft.uniqueTag);
    }

    /**
     * 上传视频封面图片
     */
    private void uploadVideoCover() {
        // Captured so that failure reports can be matched against the save that started this step.
        final PendingDraft owner = pendingDraft;
        AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
            @Override
            public void run() {
                //FIXME 加一个长边不超过800px的控制
                Bitmap bm = BitmapUtils.getBitmap(pendingDraft.draft.normalData.videoUnit.localPath);
                // A video whose file yields no bitmap ends the save with videoCoverMissingMsg.
                if (bm == null) {
                    onUploadFailed(owner, videoCoverMissingMsg);
                } else {
                    // The frame is compressed into a new temp file, which is then uploaded.
                    String path = ImageUtils.compressBitmap(bm, FilePaths.newTempFilePath(), 300 * 1000L);
                    UploadImageRequest request = new UploadImageRequest(8);
                    request.setFilePath(path);
                    request.setCallback(new LoadingCallback() {
                        @Override
                        public void onStart(ResponseData response) {

                        }

                        @Override
                        public void onError(ResponseData response) {
                            onUploadFailed(owner, "视频封面上传失败，请重试");
                        }

                        @Override
                        public void onSuccess(ResponseData response) {
                            HTUploadInfo info = (HTUploadInfo) response.getData();
                            // Only imgurl and imgfid are set here; imgCoverFid keeps whatever it
                            // held before.
                            pendingDraft.draft.normalData.videoUnit.imgurl = info.getUrl();
                            pendingDraft.draft.normalData.videoUnit.imgfid = info.getFid();
                            // Loading is raised again before the request, because publishing
                            // continues only on this success path.
                            notifyLoading(true);
                            if (pendingDraft.isUpdateDraftContent)
                                publishNormalTopic();
                            else
                                publishNormalTopicWithLocation();
                        }
                    });
                    request.upload();
                }
            }
        });
    }

    /**
     * 将多张图片依次上传 TODO: 以后可以将多张同时上传
     */
    private void uploadPictures(final PendingDraft owner, final List<PictureUnit> list, final int index) {
        // Ends the recursion once every index has been handled. For a list of 3 whose second item
        // already has a fid: 0 uploads, 1 is skipped, 2 uploads, and at 3 publishByType runs.
        if (StringUtils.sizeOf(list) == index) {
            publishByType(list);
        } else {
            // Each step runs on a dedicated thread, and the next step starts only after this one
            // succeeds or is skipped, so uploads are strictly sequential.
            AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
                @Override
                public void run() {
                    final PictureUnit photo = list.get(index);
                    // An empty fid means the picture has not been uploaded yet. Units that already
                    // have a fid keep it and are skipped.
                    if (StringUtils.isEmptyString(photo.fid)) {
                        final File file;
                        // GIFs are sent as the original file with no compression step.
                        if (photo.getIsGif()) {
                            file = new File(photo.localPath);
                        } else {
                            File imageFile;
                            // An edited copy on disk wins over the original path.
                            if (FileUtils.pathExists(photo.editedLocalPath)) {
                                imageFile = new File(photo.editedLocalPath);
                            } else {
                                imageFile = new File(photo.localPath);
                            }
                            // Compression writes to a new temp file. The existence check below
                            // catches a result that was not produced.
                            file = ImageUtils.compressImage(
                                    imageFile,
                                    new File(FilePaths.newTempFilePath())
                            );
                        }

                        if (FileUtils.fileExists(file)) {
                            UploadImageRequest request = new UploadImageRequest(8);
                            request.setFilePath(file.getAbsolutePath());
                            request.setCallback(new LoadingCallback() {
                                @Override
                                public void onStart(ResponseData response) {

                                }

                                @Override
                                public void onError(ResponseData response) {
                                    // Reaching this callback ends the whole save: its pending
                                    // draft is cleared and later pictures are not uploaded.
                                    onUploadFailed(owner, "图片上传失败，请重试");
                                }

                                @Override
                                public void onSuccess(ResponseData response) {
                                    HTUploadInfo info = (HTUploadInfo) response.getData();
                                    // Written into the shared PictureUnit, which is the draft's
                                    // own object for normal and app photos.
                                    photo.url = info.getUrl();
                                    photo.fid = info.getFid();
                                    photo.gifUrl = info.getGifUrl();
                                    photo.gifFid = info.getGifFid();
                                    notifyLoading(true);
                                    // Moves on only after success. A failure reports through
                                    // onUploadFailed and stops the chain.
                                    uploadPictures(owner, list, index + 1);
                                }
                            });
                            request.upload();
                        } else {
                            onUploadFailed(owner, "图片上传失败，有张图片不存在");
                        }
                    } else {
                        // Already uploaded: this continues from the current background thread,
                        // queueing the next step or publishing if this was the last item.
                        uploadPictures(owner, list, index + 1);
                    }
                }
            });
        }
    }

    private void onUploadFailed(PendingDraft owner, String msg) {
        // 没有等待中的草稿时不再提示. A failed save that a newer save replaced leaves the newer
        // one running.
        if (pendingDraft != null && pendingDraft == owner) {
            // The toast and loading reset run only for the current save, so stale failures produce
            // no UI.
            ToastUtil.showShortToastIn(AppConfig.getInstance().getAppContext(), msg);
            notifyLoading(false);
            clearPendingDraft();
        }
    }

    /**
     * 将推荐话题转换为json字符串
     */
    @NonNull
    private String toRecommendTopicJson(List<RichTextInfo.RecommendTopicLocation> topics) {
        // Returns an empty string both for a null or empty list and when JsonUtils.toJson throws.
        if (StringUtils.isNotEmpty(topics)) {
            List<RecommendTopic> topicList = new ArrayList<>();
            for (RichTextInfo.RecommendTopicLocation item : topics) {
                topicList.add(item.recommendTopic);
            }
            try {
                // Serializes only the recommendTopic of each location, in list order.
                return JsonUtils.toJson(topicList);
            } catch (Exception ignored) {

            }
        }
        return "";
    }

    /**
     * 将提醒话题转换为json字符串
     */
    @NonNull
    private String toRemindTopicJson(List<RichTextInfo.RecommendOthersLocation> remindTopics) {
        // Same fallback as toRecommendTopicJson: an empty string for no topics or a serialization
        // failure.
        if (StringUtils.isNotEmpty(remindTopics)) {
            List<RemindTopic> topicList = new ArrayList<>();
            for (RichTextInfo.RecommendOthersLocation topic : remindTopics) {
                topicList.add(topic.remindTopic);
            }
            try {
                return JsonUtils.toJson(topicList);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * 从富文本数据生成纯文本话题内容
     */
    public static String buildPlainText(@NonNull List<RichTextInfo> list) {
        // Rejects a null list. Only text entries are kept, each followed by a newline: texts "a"
        // and "b" give "a\nb\n". An empty list gives "".
        Preconditions.checkNotNull(list);

        StringBuilder detail = new StringBuilder();
        // Image and game entries are dropped from plain text.
        for (RichTextInfo info : list) {
            if (info.isTextType()) {
                detail.append(info.wordageInfo.content).append("\n");
            }
        }
        return detail.toString();
    }

    /**
     * 从富文本数据生成富文本话题内容
     */
    public static String buildRichText(@NonNull List<RichTextInfo> list) {
        // Builds the tagged form: a text "hi" followed by an image with fid "f1", width 100 and
        // height 50 gives "<text>hi</text><image>f1,100,50</image>".
        Preconditions.checkNotNull(list);

        StringBuilder detail = new StringBuilder();
        for (RichTextInfo info : list) {
            // Text content is appended as is, without escaping angle brackets.
            if (info.isTextType()) {
                detail.append("<text>").append(info.wordageInfo.content).append("</text>");
            } else if (info.isImageType()) {
                // The %d conversions need width and height to be integral values, or String.format
                // throws.
                detail.append("<image>")
                        .append(String.format("%s,%d,%d", info.pictureInfo.fid, info.pictureInfo.width, info.pictureInfo.height))
                        .append("</image>");
            } else if (info.isGameType()) {
                detail.append("<hlx_game>").append(info.recommendGameInfo.appID).append("</hlx_game>");
            }
        }
        return detail.toString();
    }

    /**
     * 将本地的视频信息转化为json字符串
     */
    @Nullable
    private String videoInfoToJson(@Nullable VideoUnit videoUnit) {
        // Stays null when the unit is missing, lacks imgfid or localPath, or JSON conversion
        // fails; a failure is only logged.
        String convertString = null;
        if (videoUnit != null && videoUnit.imgfid != null && videoUnit.localPath != null) {
            VideoInfo info = new VideoInfo(videoUnit.imgfid, videoUnit.localPath, videoUnit.length);
            info.height = videoUnit.height;
            info.width = videoUnit.width;
            info.videoSize = videoUnit.size;
            // imgCoverFid is copied only when set; otherwise VideoInfo keeps its own value.
            if (videoUnit.imgCoverFid != null) {
                info.imgCoverFid = videoUnit.imgCoverFid;
            }
            try {
                convertString = JsonUtils.toJson(info);
            } catch (Exception e) {
                Logger.e(TAG, "convertVideo method toJsonString " + e);
            }
        }
        return convertString;
    }

    @NonNull
    private List<String> collectFids(List<PictureUnit> pictures) {
        // Always returns a list, empty for null or empty input. A unit with a null fid adds null
        // as is.
        List<String> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(pictures)) {
            for (PictureUnit unit : pictures) {
                list.add(unit.fid);
            }
        }
        return list;
    }

    /**
     * Called only from onUploadFailed, after the owner check.
     */
    private void clearPendingDraft() {
        this.pendingDraft = null;
    }

    private void notifyLoading(boolean isShow) {
        // Posted to the UI thread because uploads and callbacks call this from background threads.
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 9716, isShow);
    }

    /**
     * 发帖草稿等待中的草稿, 上传失败时清除该对象
     * 如果该对象等于null, 则说明当前没有等待发送的草稿
     */
    private static class PendingDraft {
        /**
         * The draft whose picture units are mutated during upload and then read to build the
         * request.
         */
        PublishTopicDraft draft;
        /**
         * Holds the patcha argument, which the hybrid and normal builders pass to setPatcha; it is
         * null for every entry point without a patcha.
         */
        String extra;
        String uniqueTag;
        boolean isGamePower;
        boolean isUpdateDraftContent;

        /**
         * Stores the arguments of one startSave call, so each save keeps its own flags until it is
         * replaced.
         */
        public PendingDraft(PublishTopicDraft draft, String extra, boolean isGamePower, boolean isUpdateDraftContent, String uniqueTag) {
            this.draft = draft;
            this.extra = extra;
            this.isGamePower = isGamePower;
            this.uniqueTag = uniqueTag;
            this.isUpdateDraftContent = isUpdateDraftContent;
        }
    }
}
