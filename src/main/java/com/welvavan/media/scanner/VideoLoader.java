/*
 * Builds and caches, in a single process-wide instance, in-memory sets of the videos and other
 * files found on external storage. A load runs as a background task. It first queries the media
 * store for videos, dropping and deleting rows whose file is gone, and reports partial progress.
 * On the first load only, it then walks each available storage root a few levels deep. That walk
 * sorts videos and apk, zip, music, doc and ebook files into per-kind hash sets kept in videoSets.
 * Registered callbacks hear onLoadProgress(false) after the media store pass, onLoadProgress(true)
 * at the end, and onScanFinished from the completion callback handed to AsyncTaskCenter. Readers
 * copy a set under that set's own lock, optionally pruning entries whose file no longer exists.
 * groupByTag buckets videos by their first-level folder under the storage root.
 */
package com.welvavan.media.scanner;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.FileTypeUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StorageUtils;
import com.welvavan.framework.base.utils.StorageUtils.StorageInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only one instance exists, held by InstanceHolder, so every set and flag here lives for the whole
 * process. The system video set is replaced on each load, while the scanned sets only grow by
 * scanning and shrink by remove or prune calls.
 */
public class VideoLoader {
    // inner class
    public static class VideoTag implements Parcelable {

        public String path;
        public String alias;
        public String topDir;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final VideoTag videoTag = (VideoTag) o;

            // Equality and hashCode use only path, so two tags built for the same folder fall into
            // one map bucket even when their alias or topDir differ.
            return path != null ? path.equals(videoTag.path) : videoTag.path == null;
        }

        @Override
        public String toString() {
            return "VideoTag{" + "path='" + path + '\'' + ", alias='" + alias + '\'' + ", topDir='" + topDir + '\''
                + '}';
        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the order read back in the Parcel constructor; otherwise
            // the values land in the wrong fields.
            dest.writeString(this.path);
            dest.writeString(this.alias);
            dest.writeString(this.topDir);
        }

        public VideoTag() {
        }

        /**
         * Reads path, alias and topDir in exactly the order writeToParcel wrote them.
         */
        protected VideoTag(Parcel in) {
            this.path = in.readString();
            this.alias = in.readString();
            this.topDir = in.readString();
        }

        public VideoTag(String path) {
            this.path = path;
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild tags and arrays of tags from a
         * Parcel.
         */
        public static final Parcelable.Creator<VideoTag> CREATOR = new Parcelable.Creator<VideoTag>() {
            public VideoTag createFromParcel(Parcel source) {
                return new VideoTag(source);
            }

            public VideoTag[] newArray(int size) {
                return new VideoTag[size];
            }
        };

    }
    // end inner class

    /* 扫描多级目录最大深度 */
    private final static int MAX_SCAN_DEPTH = 5;
    /* 用于在videoSets里查找的key */
    private final static String SDCARD_VIDEO_KEY = "SDCARD_VIDEO";
    private final static String SYSTEM_VIDEO_KEY = "SYSTEM_VIDEO";
    private final static String APK_KEY = "APK";
    private final static String MUSIC_KEY = "MUSIC";
    private final static String EBOOK_KEY = "EBOOK";
    private final static String DOC_KEY = "DOC";
    private final static String ZIP_KEY = "ZIP";
    // 文件类型key组
    private final static String[] FILE_TYPE_KEYS = { APK_KEY, MUSIC_KEY, EBOOK_KEY, DOC_KEY, ZIP_KEY };

    private static final String TAG = "VideoLoader";

    /**
     * The JVM initialises this holder class, and with it the single VideoLoader, only on the first
     * getInstance call.
     */
    private static class InstanceHolder {

        public static VideoLoader INSTANCE = new VideoLoader();
    }

    public static VideoLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Filled by the background task only while empty, so the storage list found on the first
     * successful load is reused by every later load.
     */
    private List<StorageInfo> storageCards;
    /**
     * Besides holding the callbacks, this list is the lock that also guards listenerCallbacks.
     */
    private List<LoadCallback> mCallbacks;
    /**
     * Lets removeListener find the wrapper LoadCallback that loadVideos(Context, LoadListener)
     * created for a listener.
     */
    private final Map<LoadListener, LoadCallback> listenerCallbacks = new HashMap<>();
    /**
     * Set before the task is queued and cleared by the task, so a second load request made while
     * one is running only registers its callback and returns.
     */
    private volatile boolean loading = false;
    // 系统视频是否已载入
    private volatile boolean systemLoaded = false;
    /**
     * Holds two VideoItem sets (system and sdcard) plus one FileItem set per FILE_TYPE_KEYS entry.
     * Each set is also the monitor that guards its own contents.
     */
    private final Map<String, HashSet<?>> videoSets;

    private VideoLoader() {
        storageCards = new ArrayList<>();
        mCallbacks = new ArrayList<>();

        // Sized for the two video keys plus the five file keys, 7 entries in all.
        videoSets = new HashMap<>(2 + FILE_TYPE_KEYS.length);
        videoSets.put(SDCARD_VIDEO_KEY, new HashSet<VideoItem>());
        videoSets.put(SYSTEM_VIDEO_KEY, new HashSet<VideoItem>());

        // 初始化文件类型
        for (final String key : FILE_TYPE_KEYS) {
            videoSets.put(key, new HashSet<FileItem>());
        }
    }

    // 根据key 获取文件集合
    private HashSet<FileItem> getFileSet(@NonNull String key) {
        // Accepts only the five file keys; a video key or any other string throws, so this method
        // never hands out a VideoItem set typed as FileItem.
        if (!StringUtils.contains(key, FILE_TYPE_KEYS)) {
            throw new IllegalArgumentException();
        }
        // The unchecked cast holds because the constructor stores a FileItem set under every file
        // key.
        return (HashSet<FileItem>) videoSets.get(key);
    }

    // 根据sdcard 参数获取视频文件集合
    private HashSet<VideoItem> getVideoSet(boolean sdcard) {
        return (HashSet<VideoItem>) videoSets.get(sdcard ? SDCARD_VIDEO_KEY : SYSTEM_VIDEO_KEY);
    }

    private void addFile(String key, FileItem item) {
        HashSet<FileItem> files = getFileSet(key);
        // Writers lock the same set object that the readers lock, so no reader ever copies the set
        // mid-add.
        synchronized (files) {
            files.add(item);
        }
    }

    private void addVideo(VideoItem item, boolean sdcard) {
        HashSet<VideoItem> files = getVideoSet(sdcard);
        synchronized (files) {
            files.add(item);
        }
    }

    /**
     * With clear true, emptying and refilling happen under one lock hold, so a reader sees either
     * the old contents or the new ones.
     */
    private void addVideos(HashSet<VideoItem> videos, boolean sdcard, boolean clear) {
        HashSet<VideoItem> files = getVideoSet(sdcard);
        synchronized (files) {
            if (clear) {
                files.clear();
            }
            files.addAll(videos);
        }
    }

    /* 载入视频 */
    public void loadVideos(@NonNull final Context context) {
        // Starts a load with no callback; results are only visible through the getters.
        loadVideosWithCallback(context, null);
    }

    public void loadVideosWithCallback(@NonNull final Context context, @Nullable LoadCallback callback) {
        // Both storage permissions must be granted; if not, nothing is scanned and the caller's
        // callback is told at once that loading is done.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The callback is registered even when a load is already running, so it still receives
            // that load's notifications.
            if (callback != null) {
                synchronized (mCallbacks) {
                    mCallbacks.add(callback);
                }
            }

            // A concurrent caller stops here; the task already running will notify every callback
            // in mCallbacks, including the one just added.
            if (loading) {
                Logger.i(this, "loading video now!!!");
                return;
            } else {
                loading = true;
            }

            // The background task keeps only the application context, not the caller's context.
            final Context applicationContext = context.getApplicationContext();

            AsyncTaskCenter.getInstance().execute3(new Runnable() {

                @Override
                public void run() {
                    // Storage roots are looked up once; an empty result is retried on the next
                    // load.
                    if (StringUtils.isEmptyCollection(storageCards)) {
                        storageCards.addAll(getAvailableStorages());
                    }

                    // With no usable storage, callbacks get the final progress event and the flag
                    // is reset without any query or scan.
                    if (StringUtils.isEmptyCollection(storageCards)) {
                        notifyLoadProgress(true);
                        loading = false;
                    } else {
                        loadAllVideos(applicationContext);
                    }
                }
            }, new AsyncTaskCenter.Callback() {

                @Override
                public void onCallback() {
                    // Sends onScanFinished through the completion callback passed alongside the
                    // task.
                    notifyScanFinished();
                }
            });
        } else {
            // 权限问题
            Logger.w(TAG, "no permission to w/r sd cards");

            // Without permission the callback is not registered; it gets both the final progress
            // event and onScanFinished immediately, on the calling thread.
            if (callback != null) {
                callback.onLoadProgress(true);
                callback.onScanFinished();
            }

            return;
        }
    }

    /**
     * Filters StorageUtils' list in place, keeping only roots whose directory exists and that
     * report both available and accessible.
     */
    private List<StorageInfo> getAvailableStorages() {
        final List<StorageInfo> sdcards = StorageUtils.getStorageList();

        Iterator<StorageInfo> iterator = sdcards.iterator();
        while (iterator.hasNext()) {
            StorageInfo sdcard = iterator.next();
            if (!(new File(sdcard.path).exists() && sdcard.available && sdcard.accessible)) {
                iterator.remove();
            }
        }

        return sdcards;
    }

    private void loadAllVideos(Context context) {
        // firstLoad is captured before the flag flips, so only the very first load goes on to walk
        // the storage roots.
        final boolean firstLoad = !systemLoaded;
        systemLoaded = true;

        // 系统里的视频
        final HashSet<VideoItem> systemVideo = queryMediaStoreVideos(context, storageCards);
        Logger.d(TAG, "load system videos end " + StringUtils.size(systemVideo));
        // Replaces the system set wholesale, so media store rows that vanished since the last load
        // drop out of the cache.
        addVideos(systemVideo, false, true);

        // Partial event: media store videos are now readable, while the slower disk walk may still
        // be pending.
        notifyLoadProgress(false);

        // Later loads skip the walk, so files added to storage after the first scan show up only
        // if the media store lists them.
        if (firstLoad) {
            // 遍历sd卡
            scanStorages(context, storageCards);
            Logger.d(TAG, "load sdcard videos end");
        }

        // The flag is cleared before the final event, so a callback reacting to it can start a new
        // load.
        loading = false;

        notifyLoadProgress(true);
    }

    /**
     * Passes all=false after the media store pass and all=true once loading has ended.
     */
    private void notifyLoadProgress(boolean all) {
        Logger.d(TAG, "VideoLoader loadVideo done: " + all);
        // Callbacks run on the notifying thread while this method holds the mCallbacks lock.
        synchronized (mCallbacks) {
            for (LoadCallback progressCallback : mCallbacks) {
                progressCallback.onLoadProgress(all);
            }
        }
    }

    private void notifyScanFinished() {
        synchronized (mCallbacks) {
            for (LoadCallback progressCallback : mCallbacks) {
                progressCallback.onScanFinished();
            }
        }
    }

    public void removeCallback(@NonNull LoadCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(Preconditions.checkNotNull(callback));
        }
    }

    public void addCallback(@NonNull LoadCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(Preconditions.checkNotNull(callback));
        }
    }

    /**
     * Starts the first load when the app starts, so the lists are filled before a page asks.
     */
    public void init(@NonNull Context context) {
        loadVideos(context);
    }

    /**
     * Loads with a LoadListener: onLoadUpdate after the quick media store pass, onLoadFinished(true)
     * at the end. The listener stays registered until removeListener.
     */
    public void loadVideos(@NonNull Context context, @NonNull final LoadListener listener) {
        // Adapts a LoadListener to a LoadCallback: the final progress event becomes
        // onLoadFinished(true), the partial one becomes onLoadUpdate, and onScanFinished is
        // dropped.
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoadProgress(boolean loadFinished) {
                if (loadFinished) {
                    listener.onLoadFinished(true);
                } else {
                    listener.onLoadUpdate();
                }
            }

            @Override
            public void onScanFinished() {
            }
        };
        synchronized (mCallbacks) {
            // Registering the same listener again swaps out its earlier wrapper, so the listener
            // receives each event once rather than once per registration.
            LoadCallback previous = listenerCallbacks.put(listener, callback);
            if (previous != null) {
                mCallbacks.remove(previous);
            }
        }
        // The new wrapper is added to mCallbacks inside loadVideosWithCallback; if permissions are
        // missing, it is instead invoked once and never added.
        loadVideosWithCallback(context, callback);
    }

    public void removeListener(@NonNull LoadListener listener) {
        LoadCallback callback;
        synchronized (mCallbacks) {
            // Looked up under the mCallbacks lock, since that is the lock that guards
            // listenerCallbacks.
            callback = listenerCallbacks.remove(listener);
        }
        if (callback != null) {
            removeCallback(callback);
        }
    }

    /**
     * Becomes true as soon as the first load begins its media store pass, which is before that
     * pass has finished.
     */
    public boolean isSystemLoaded() {
        return systemLoaded;
    }

    /**
     * rename video name;
     * @param videoItem the video to rename
     * @param title new title
     * @return true if find the videoItem and renamed it. false if not.
     */
    public boolean renameVideo(VideoItem videoItem, String title) {
        {
            final HashSet<VideoItem> videos = getVideoSet(false);
            synchronized (videos) {
                final Iterator<VideoItem> iterator = videos.iterator();
                while (iterator.hasNext()) {
                    final VideoItem item = iterator.next();
                    if (StringUtils.equals(item, videoItem)) {
                        item.setTitle(title);
                        // Example: title "clip" with postfix "mp4" gives fullName "clip.mp4", and
                        // path "/sdcard/DCIM/old.mp4" becomes "/sdcard/DCIM/clip.mp4". With an
                        // empty postfix the full name is just "clip".
                        String fullName = title;
                        if (!StringUtils.isEmpty(item.getPostfix())) {
                            fullName = title + "." + item.getPostfix();
                        }
                        item.setFullName(fullName);
                        item.setPath(new File(item.getPath()).getParent() + File.separator + item.getFullName());
                        return true;
                    }
                }
            }
        }
        {
            final HashSet<VideoItem> videos = getVideoSet(true);
            synchronized (videos) {
                final Iterator<VideoItem> iterator = videos.iterator();
                while (iterator.hasNext()) {
                    final VideoItem item = iterator.next();
                    if (StringUtils.equals(item, videoItem)) {
                        item.setTitle(title);
                        // Scanned items always have a postfix, taken from the text after the last
                        // dot of the file name.
                        item.setFullName(title + "." + item.getPostfix());
                        item.setPath(new File(item.getPath()).getParent() + File.separator + item.getFullName());

                        return true;
                    }
                }
            }
        }

        return false;
    }

    // @return true if remove the videoItem
    public boolean removeVideo(VideoItem videoItem) {
        {
            // Tries the system set first and stops there on success; otherwise it tries the sdcard
            // set. Matching follows VideoItem's equals and hashCode.
            final HashSet<VideoItem> videos = getVideoSet(false);
            synchronized (videos) {
                boolean remove = videos.remove(videoItem);
                if (remove) {
                    return true;
                }
            }
        }

        final HashSet<VideoItem> videos = getVideoSet(true);
        synchronized (videos) {
            return videos.remove(videoItem);
        }
    }

    public List<VideoItem> getAllVideos() {
        return getVideos(true, true);
    }

    /**
     * Merges both cached sets into one HashSet, so an item present in both (as far as
     * VideoItem.equals says) appears once. With checkExist true, missing files are removed from
     * the cached sets themselves, not only from the returned list.
     */
    public List<VideoItem> getVideos(boolean checkExist, boolean sort) {
        // 去重
        Set<VideoItem> allVideoSet = new HashSet<>();
        final HashSet<VideoItem> systemVideos = getVideoSet(false);
        if (checkExist) {
            synchronized (systemVideos) {
                // 去除不存在的文件
                removeMissingVideos(systemVideos);

                allVideoSet.addAll(systemVideos);
            }
        } else {
            synchronized (systemVideos) {
                allVideoSet.addAll(systemVideos);
            }
        }

        final HashSet<VideoItem> sdcardVideos = getVideoSet(true);
        if (checkExist) {
            synchronized (sdcardVideos) {
                // 去除不存在的文件
                removeMissingVideos(sdcardVideos);

                allVideoSet.addAll(sdcardVideos);
            }
        } else {
            synchronized (sdcardVideos) {
                allVideoSet.addAll(sdcardVideos);
            }
        }

        // The result is a fresh list that callers may modify; with sort true it is ordered newest
        // first by create time.
        List<VideoItem> allVideos = new ArrayList<>(allVideoSet);
        if (sort) {
            Collections.sort(allVideos, CREATE_TIME_COMPARATOR);
        }
        return allVideos;
    }

    /**
     * Buckets videos by VideoTag. Videos with no storage root are left out of the result, and tags
     * with equal paths share one list.
     */
    public static Map<VideoTag, List<VideoItem>> groupByTag(@NonNull List<VideoItem> videos) {
        Map<VideoTag, List<VideoItem>> videosSortedInPath = new HashMap<>();

        for (VideoItem videoMsg : videos) {
            // 取出路径
            VideoTag tag = getVideoTag(videoMsg);

            if (tag == null) {
                continue;
            }

            List<VideoItem> videoMsgs = videosSortedInPath.get(tag);
            if (videoMsgs == null) {
                videoMsgs = new ArrayList<>();
                videosSortedInPath.put(tag, videoMsgs);
            }
            videoMsgs.add(videoMsg);
        }
        return videosSortedInPath;
    }

    // create videotag
    private static VideoTag getVideoTag(VideoItem item) {
        // 存储卡路径
        final String root = item.getPathRoot();

        if (root == null) {
            return null;
        }

        // 在存储卡的路径
        final String child = item.getPath().substring(item.getPathRoot().length());

        VideoTag videoTag;
        // An empty remainder means the path is the root itself, so the item goes into the root
        // group under a fixed alias.
        if (StringUtils.isEmpty(child)) {
            videoTag = new VideoTag();
            videoTag.path = root;
            videoTag.topDir = root;
            videoTag.alias = "手机存储";
        } else {
            int subIndex;
            // 可以作为标签的路径
            String subPath = child;

            if (subPath.startsWith(File.separator)) {
                subPath = subPath.substring(1);
            }

            // Continuing the example: subPath "Movies/a/b.mp4" has its first separator at index 6.
            // A file directly under the root, such as "/b.mp4", has none.
            subIndex = subPath.indexOf(File.separator);
            // Files sitting directly in the storage root join the same root group as the case
            // above.
            if (subIndex < 0) {
                // root 目录下的放到手机目录里
                // rooted path
                videoTag = new VideoTag();
                videoTag.path = root;
                videoTag.topDir = root;
                videoTag.alias = "手机存储";
            } else {
                // The search for subPath starts at root.length() (19 in the example), finding
                // "Movies" at 20. The cut at 20 + 6 = 26 gives "/storage/emulated/0/Movies" as the
                // tag path.
                subPath = subPath.substring(0, subIndex);
                // Cuts the full path just after the first occurrence of the top folder name past
                // the storage root, giving the absolute path of that folder.
                subIndex = item.getPath().indexOf(subPath, root.length()) + subPath.length();
                String path = item.getPath().substring(0, subIndex);

                videoTag = new VideoTag();
                videoTag.path = path;
                videoTag.topDir = subPath;

                applyTagAlias(videoTag, item);
            }
        }
        return videoTag;
    }

    // process videotag's path and alias
    private static void applyTagAlias(VideoTag videoTag, VideoItem videoItem) {
        if (videoTag != null && videoTag.path != null) {
            // tencent
            if (videoTag.path.endsWith("tencent")) {
                // indexOf > 0 means the subfolder name occurs somewhere after the first character
                // of the path.
                if (videoItem.getPath().indexOf("MicroMsg") > 0) {
                    videoTag.path += (File.separator + "MicroMsg");
                    videoTag.alias = "微信";
                } else if (videoItem.getPath().indexOf("MobileQQ") > 0) {
                    videoTag.path += (File.separator + "MobileQQ");
                    videoTag.alias = "QQ";
                }
            } else if (videoTag.path.endsWith("welvavan")) {
                videoTag.alias = "示例应用";
            } else if (videoTag.path.endsWith("UCDownloads")) {
                videoTag.alias = "UC下载";
            }
        }
    }

    /**
     * Reads every media store video row, newest first, into VideoItems. Rows whose file is missing
     * are collected and then deleted from the media store after the cursor is closed.
     */
    private static HashSet<VideoItem> queryMediaStoreVideos(Context context, List<StorageInfo> sdcards) {
        Cursor mCursor = null;
        HashSet<VideoItem> videoMsgs = new HashSet<>();
        HashSet<Integer> deletedIds = new HashSet<>();

        try {
            String sort_order = MediaStore.Video.Media.DATE_ADDED + " DESC";
            mCursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sort_order);

            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    // Each row has its own try, so one bad row is logged and skipped while the
                    // remaining rows are still read.
                    try {
                        // 视频ID
                        int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                        // 视频名称
                        String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                        // 视频完整文件名称
                        String fullName = mCursor
                            .getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        // 视频路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));

                        // Missing files are not cached; their ids are collected so the stale media
                        // store rows can be deleted later.
                        if (!new File(path).exists()) {
                            deletedIds.add(id);

                            Logger.d(TAG, "system video file not exists path " + path);

                            continue;
                        }

                        // 视频时长
                        int duration = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // 视频大小
                        long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                        VideoItem videoMsg = new VideoItem();
                        videoMsg.setDbId(id);
                        videoMsg.setTitle(title);
                        videoMsg.setFullName(fullName);
                        // Postfix is the text after the last dot: "movie.mp4" gives "mp4". With no
                        // dot, lastIndexOf returns -1 and the whole name is kept.
                        videoMsg.setPostfix(fullName.substring(fullName.lastIndexOf(".") + 1));
                        videoMsg.setPath(path);
                        videoMsg.setSize(size);
                        // A stored duration of zero triggers reading the duration from the file
                        // itself through MediaMetadataRetriever.
                        if (duration == 0) {
                            fillDuration(context, videoMsg);
                        } else {
                            videoMsg.setDuration(duration);
                        }
                        videoMsg.setCreateTime(new File(path));

                        // 表示是否存在sd卡上
                        for (StorageInfo info : sdcards) {
                            if (videoMsg.getPath().indexOf(info.path) < 0) {
                                continue;
                            }

                            videoMsg.setPathRoot(info.path);
                            break;
                        }

                        videoMsgs.add(videoMsg);
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
                // Thumbnail ids are looked up only when at least one video was kept.
                if (!StringUtils.isEmptyCollection(videoMsgs)) {
                    // 查询视频封面
                    fillThumbnailIds(context, videoMsgs);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "get system video error ", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        // Deletion happens after the cursor is closed. A SecurityException on one row is logged
        // and the remaining rows are still tried.
        if (!StringUtils.isEmptyCollection(deletedIds)) {
            // 删除文件已不存在的媒体库记录
            for (final Integer id : deletedIds) {
                final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                Logger.d(TAG, "delete ids uri " + uri);
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (SecurityException e) {
                    Logger.w(TAG, "delete media store row " + e);
                }
            }
        }

        return videoMsgs;
    }

    /**
     * rename file name;
     * @param fileItem the file to rename
     * @param title new title
     * @return true if find the fileItem and renamed it. false if not.
     */
    public boolean renameFile(@NonNull FileItem fileItem, @NonNull String title) {
        String type = null;
        if (FileTypeUtils.isApk(fileItem.getPostfix())) {
            type = APK_KEY;
        } else if (FileTypeUtils.isZip(fileItem.getPostfix())) {
            type = ZIP_KEY;
        } else if (FileTypeUtils.isMusic(fileItem.getPostfix())) {
            type = MUSIC_KEY;
        } else if (FileTypeUtils.isDoc(fileItem.getPostfix())) {
            type = DOC_KEY;
        } else if (FileTypeUtils.isEbook(fileItem.getPostfix())) {
            type = EBOOK_KEY;
        }

        if (StringUtils.isEmpty(type)) {
            return false;
        }
        HashSet<FileItem> files = getFileSet(type);
        synchronized (files) {
            Iterator<FileItem> iterator = files.iterator();
            while (iterator.hasNext()) {
                FileItem item = iterator.next();
                if (StringUtils.equals(item, fileItem)) {
                    item.setTitle(title);
                    String fullName = title;
                    if (!StringUtils.isEmpty(item.getPostfix())) {
                        fullName = title + "." + item.getPostfix();
                    }
                    // FileItem has no full-name field set here: only title and path change, and
                    // the file on disk is not renamed.
                    item.setPath(new File(item.getPath()).getParent() + File.separator + fullName);
                    return true;
                }
            }

            return false;
        }
    }

    // @return true if remove the fileItem

    /**
     * @param item input file object
     * @return true if the file was removed, false otherwise
     */
    public boolean removeFile(FileItem item) {
        String type = null;
        if (FileTypeUtils.isApk(item.getPostfix())) {
            type = APK_KEY;
        } else if (FileTypeUtils.isZip(item.getPostfix())) {
            type = ZIP_KEY;
        } else if (FileTypeUtils.isMusic(item.getPostfix())) {
            type = MUSIC_KEY;
        } else if (FileTypeUtils.isDoc(item.getPostfix())) {
            type = DOC_KEY;
        } else if (FileTypeUtils.isEbook(item.getPostfix())) {
            type = EBOOK_KEY;
        }

        if (StringUtils.isEmpty(type)) {
            return false;
        }
        HashSet<FileItem> files = getFileSet(type);
        synchronized (files) {
            return files.remove(item);
        }
    }

    /**
     * Returns a copy of one kind's set. With checkExist, entries whose file is gone are pruned
     * from the cache too; every public getter below passes false, so none of them prunes.
     */
    private List<FileItem> getFiles(@NonNull String key, boolean checkExist) {
        List<FileItem> result = new ArrayList<>();
        HashSet<FileItem> fileItems = getFileSet(key);
        if (checkExist) {
            synchronized (fileItems) {
                removeMissingFiles(fileItems);
                result.addAll(fileItems);
            }
        } else {
            synchronized (fileItems) {
                result.addAll(fileItems);
            }
        }
        return result;
    }

    /**
     * @return expected apk list
     */
    public List<FileItem> getApks() {
        return getFiles(APK_KEY, false);
    }

    /**
     * @return expected zip list
     */
    public List<FileItem> getZips() {
        return getFiles(ZIP_KEY, false);
    }

    /**
     * @return expected mp3 list
     */
    public List<FileItem> getMusicFiles() {
        return getFiles(MUSIC_KEY, false);
    }

    /**
     * @return expected doc list
     */
    public List<FileItem> getDocs() {
        return getFiles(DOC_KEY, false);
    }

    /**
     * @return expected ebook list
     */
    public List<FileItem> getEbooks() {
        return getFiles(EBOOK_KEY, false);
    }

    /* 去除不存在的文件 */
    private void removeMissingVideos(@NonNull Collection<VideoItem> videos) {

        Iterator<VideoItem> iterator = Preconditions.checkNotNull(videos).iterator();

        while (iterator.hasNext()) {
            final VideoItem next = iterator.next();
            if (!FileUtils.exists(next.getPath())) {
                iterator.remove();
            }
        }
    }

    private void removeMissingFiles(@NonNull Collection<FileItem> files) {
        Iterator<FileItem> iterator = Preconditions.checkNotNull(files).iterator();
        while (iterator.hasNext()) {
            final FileItem file = iterator.next();
            if (!FileUtils.exists(file.getPath())) {
                iterator.remove();
            }
        }
    }

    /**
     * Any Throwable from walking one storage root is logged, and the next root is still scanned.
     */
    private void scanStorages(Context context, @NonNull List<StorageInfo> sdcards) {
        for (StorageInfo info : sdcards) {
            String path = info.path;
            File sdcard = new File(path);
            if (sdcard != null && sdcard.exists()) {
                try {
                    scanDirectory(context, sdcard, sdcard);
                } catch (Throwable throwable) {
                    Logger.e(TAG, "find files error", throwable);
                }
            }
        }
    }

    /**
     * Walks one directory recursively, skipping hidden, unreadable or non-directory entries and
     * stopping at MAX_SCAN_DEPTH. Videos are added to the sdcard video set, and recognised file
     * kinds are added to their file sets.
     */
    private void scanDirectory(Context context, File sdcard, File dir) throws Throwable {
        if (dir == null || dir.isHidden() || !dir.isDirectory() || !dir.canRead()) {
            return;
        }

        File[] files = dir.listFiles();

        // 层数
        int appendPath = 0;
        // /mnt/sdcard0 sdcard /mnt/sdcard0/DuoKan/system/book.pkg.txt
        // /DuoKan/system/book.pkg.txt append
        String append = dir.getAbsolutePath().substring(sdcard.getAbsolutePath().length());
        // Depth is the number of path segments below the root. Example: root "/mnt/sdcard0" with
        // dir "/mnt/sdcard0/Movies/a" gives "/Movies/a", which splits into ["", "Movies", "a"], so
        // the depth is 2. The root itself has depth 0.
        if (StringUtils.isEmpty(append)) {
            appendPath = 0;
        } else {
            // ///System/book.pkg.txt
            String[] arrayStrings = append.split(File.separator);
            // 第0层为空
            appendPath = arrayStrings.length - 1;

            if (appendPath < 0) {
                appendPath = 0;
            }
        }

        /* 超过最大扫描深度就不再遍历 */
        if (appendPath >= MAX_SCAN_DEPTH) {
            return;
        }

        if (files == null || files.length <= 0) {
            return;
        }

        final List<File> fileDirArray = Arrays.asList(files);
        for (File fi : fileDirArray) {
            // Recursion passes the same storage root down, so depth is always measured from that
            // root.
            if (fi.isDirectory()) {
                scanDirectory(context, sdcard, fi);
            } else if (fi.isFile()) {
                // get extension name
                String fname = fi.getName();
                int lastDot = fname.lastIndexOf('.');
                // Files whose name has no dot are ignored entirely.
                if (lastDot >= 0) {
                    String ext = fname.substring(lastDot + 1);

                    // 视频文件
                    if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("wmv")
                            || ext.equalsIgnoreCase("mkv") || ext.equalsIgnoreCase("mpg") || ext.equalsIgnoreCase("mpeg")
                            || ext.equalsIgnoreCase("rm") || ext.equalsIgnoreCase("rmvb") || ext.equalsIgnoreCase("mov")
                            || ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("flv")
                            || ext.equalsIgnoreCase("srt")) {
                        // 按照视频处理
                        // 从手机扫描的视频
                        final VideoItem videoMsg = new VideoItem();
                        videoMsg.setTitle(fname.substring(0, lastDot));
                        videoMsg.setPath(fi.getAbsolutePath());
                        videoMsg.setPostfix(ext);
                        videoMsg.setSize(fi.length());
                        // 视频完整文件名称
                        videoMsg.setFullName(fi.getName());

                        videoMsg.setPathRoot(sdcard.getAbsolutePath());
                        videoMsg.setCreateTime(fi);

                        // Each scanned video has its duration read from the file, opening every
                        // matching file during the walk.
                        fillDuration(context, videoMsg);
                        addVideo(videoMsg, true);
                    } else {
                        // 从手机扫描的文件
                        FileItem fileItem = createFileItem(fi, ext, lastDot);
                        String key = null;
                        if (ext.equalsIgnoreCase("apk") || ext.equalsIgnoreCase("hpk")) {
                            key = APK_KEY;
                        } else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("rar")
                                || ext.equalsIgnoreCase("iso") || ext.equalsIgnoreCase("7z") || ext.equalsIgnoreCase("gz")) {
                            key = ZIP_KEY;
                        } else if (ext.equalsIgnoreCase("mp3")) {
                            key = MUSIC_KEY;
                        } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")
                                || ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("ppt")
                                || ext.equalsIgnoreCase("wps") || ext.equalsIgnoreCase("rtf")) {
                            key = DOC_KEY;
                        } else if (ext.equalsIgnoreCase("pdf") || ext.equalsIgnoreCase("txt")
                                || ext.equalsIgnoreCase("chm") || ext.equalsIgnoreCase("ebk")
                                || ext.equalsIgnoreCase("umd")) {
                            key = EBOOK_KEY;
                        }

                        if (StringUtils.isNotEmpty(key)) {
                            addFile(key, fileItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the duration metadata, which MediaMetadataRetriever reports in milliseconds as a
     * string. If the file cannot be read or the value is empty, the item's duration is left
     * unchanged.
     */
    private static void fillDuration(Context context, @NonNull VideoItem video) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File videoFile = new File(video.getPath());
        String borderOfTime = null;
        try {
            retriever.setDataSource(context, Uri.fromFile(videoFile));
            borderOfTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            Logger.w(TAG, "read duration " + e);
        } finally {
            // The retriever is released whether or not extraction succeeded.
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.w(TAG, "release retriever " + e);
            }
        }

        if (StringUtils.isNotEmpty(borderOfTime)) {
            long timeInMillisecond = Long.parseLong(borderOfTime);
            video.setDuration(timeInMillisecond);
        }
    }

    /**
     * The title is the file name up to the last dot, so "notes.v2.txt" gives "notes.v2".
     */
    private static FileItem createFileItem(File sd, String ext, int lastDot) {
        FileItem fileItem = new FileItem();
        fileItem.setTitle(sd.getName().substring(0, lastDot));
        fileItem.setPostfix(ext);
        fileItem.setPath(sd.getAbsolutePath());
        fileItem.setSize(sd.length());
        return fileItem;
    }

    /**
     * Maps each video's media store id to a thumbnail row id; videos with no readable thumbnail
     * keep whatever thumbnail id they already had.
     */
    private static void fillThumbnailIds(Context context, Set<VideoItem> videos) {
        Map<Integer, Integer> thumbnailMap;
        thumbnailMap = queryThumbnailIds(context);

        Iterator<VideoItem> iterator = videos.iterator();

        while (iterator.hasNext()) {
            VideoItem videoMsg = iterator.next();
            // find video id

            int id = videoMsg.getDbId();
            // check if a thumbnail exists for the video id
            if (thumbnailMap.containsKey(id)) {
                // fill in videomsg
                videoMsg.setThumbnailId(thumbnailMap.get(id));
            }
        }
    }

    // 获取视频封面ID
    private static Map<Integer, Integer> queryThumbnailIds(Context context) {
        // Keys are video ids and values are thumbnail row ids, counting only thumbnails whose file
        // exists and can be read. If a video has several such rows, the last one read wins.
        Map<Integer, Integer> videosMap = new HashMap<Integer, Integer>();
        final Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[] {
                            MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.VIDEO_ID,
                            MediaStore.Video.Thumbnails.DATA };

        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // id
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Thumbnails._ID));
                    // video id
                    int video_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
                    // thumbnail path
                    String thumbnail_path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    if (thumbnail_path != null && thumbnail_path.length() >= 0) {
                        File thumbnail = new File(thumbnail_path);
                        if (thumbnail != null && thumbnail.exists() && thumbnail.canRead()) {
                            // put into map
                            videosMap.put(video_id, _id);
                        }
                    }
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videosMap;
    }

    /**
     * Receives events through the wrapper that loadVideos(Context, LoadListener) registers.
     */
    public interface LoadListener {
        void onLoadFinished(boolean succeed);

        void onLoadUpdate();
    }

    public interface LoadCallback {
        /**
         * 加载视频的进度
         * @param loadFinished 是否加载结束
         */
        void onLoadProgress(boolean loadFinished);

        /**
         * Called through the completion callback given to AsyncTaskCenter with the load task, or
         * at once when permissions are missing.
         */
        void onScanFinished();
    }

    /**
     * Orders newest first: a larger create time sorts earlier. Example: create times 100 and 200
     * compare as 1, so the 100 item goes after the 200 item; equal times give 0.
     */
    public static Comparator CREATE_TIME_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return compareCreateTime((VideoItem) first, (VideoItem) second);
        }

        public int compareCreateTime(VideoItem o1, VideoItem o2) {
            int order = 0;
            if (o1.getCreateTime() < o2.getCreateTime()) {
                order = 1;
            } else if (o1.getCreateTime() > o2.getCreateTime()) {
                order = -1;
            }
            return order;
        }
    };
}
