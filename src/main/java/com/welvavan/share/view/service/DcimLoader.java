/*
 * Collects readable gallery images from MediaStore and arranges them, per folder, into rows of
 * three for a grid. loadImages guards against concurrent loads and checks storage permissions. It
 * then builds the map with buildImageSections on the async pool. On the main thread it swaps the
 * result into the shared map and posts IMAGES_LOADED. buildImageSections relies on queryImages'
 * newest-first order, so each folder's rows also run newest first, and it puts folders with the
 * listed prefixes ahead of the rest.
 */
package com.welvavan.share.view.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.view.model.ImageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DcimLoader {

    private static final String TAG = "LoadDCIMThread";
    
    /**
     * Checked and set together under this object's lock. It is cleared on the main thread after
     * the swap, or straight away when permissions are missing.
     */
    private volatile boolean loading;
    
    /**
     * Iteration order is the folder order that buildImageSections produces. The map instance is
     * never replaced, only cleared and refilled.
     */
    private Map<String, List<ImageRow>> imageSections = new LinkedHashMap<>();

    public static DcimLoader getInstance() {
        return DcimLoaderHolder.INSTANCE;
    }
    
    /**
     * The synchronized check-and-set stops two callers from both starting a build. Without read
     * and write storage permission, the method returns with no event and the map unchanged.
     */
    public void loadImages(Context context) {
        synchronized (this) {
            if (loading) {
                Logger.warn(this, "loading images now!!!");
                return;
            }
            loading = true;
        }
        
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            loading = false;
            return;
        }

        AsyncTaskCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<DcimLoader.ImageRow>> data = buildImageSections();

                // The swap runs on the main thread, so UI code iterating the live map never sees
                // it change mid-frame.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageSections.clear();
                        imageSections.putAll(data);
                        loading = false;

                        EventNotifyCenter.notifyEventUiThread(ShareEvent.class, ShareEvent.IMAGES_LOADED);
                        Logger.i(TAG, "image loader load ending size " + StringUtils.mapSize(imageSections));
                    }
                });
            }
        });
    }

    /**
     * The live map. It stays empty until a load completes.
     */
    public Map<String, List<ImageRow>> getImageSections() {
        return imageSections;
    }

    /**
     * Queries all columns, newest first by DATE_ADDED. An exception is logged and the images
     * gathered so far are returned. The cursor is closed in finally in every case.
     */
    public static List<ImageEntry> queryImages() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = RapidShareApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor mCursor = null;
        ArrayList<ImageEntry> mDataList = new ArrayList<ImageEntry>();
        try {
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
            mCursor = mContentResolver.query(mImageUri, null, null, null, sortOrder);
            Logger.d(TAG, "mCursor'count:" + mCursor.getCount());
            if (mCursor != null && mCursor.getCount() > 0) {

                while (mCursor.moveToNext()) {

                    ImageEntry imageMsg = new ImageEntry();
                    int index = mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = mCursor.getString(index);

                    // parentName is the last directory of the path; for example,
                    // /sdcard/DCIM/Camera/a.jpg gives "Camera".
                    File parentFile = new File(path).getParentFile();

                    String parentName = parentFile.getName();

                    index = mCursor
                            .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    String imageName = mCursor.getString(index);
                    index = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int imageID = mCursor.getInt(index);

                    index = mCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    long size = mCursor.getLong(index);
                    index = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    long bucketId = mCursor.getInt(index);

                    // Orientation stays 0 when the column is blank or not a valid integer.
                    int orientation = 0;
                    index = mCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    String orent = mCursor.getString(index);
                    if (orent != null && orent.trim().length() > 0) {
                        try {
                            orientation = Integer.parseInt(orent);
                        } catch (Exception e) {
                        }
                    }

                    File file = new File(path);
                    if (file.exists() && file.canRead()) {

                        // A size of 0 in MediaStore is replaced by the file length. Rows that are
                        // still 0 bytes, unreadable or missing on disk are skipped.
                        if (size == 0) {
                            size = file.length();
                        }
                        if (size > 0) {
                            index = mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                            long createTime = mCursor.getLong(index);
                            imageMsg.setCreateTime(createTime);

                            // Rows with a blank display name are dropped, even when the file is
                            // valid.
                            if (imageName != null && imageName.trim().length() > 0) {
                                imageMsg.setName(imageName);
                                imageMsg.setPath(path);
                                imageMsg.setParentName(parentName);
                                imageMsg.setSize(size);
                                imageMsg.setId(imageID);
                                imageMsg.setOrientation(orientation);
                                imageMsg.setBucketId(bucketId);
                                mDataList.add(imageMsg);
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            Logger.error(TAG, "get system image error ", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return mDataList;
    }
    
    /**
     * Groups images by getFolder(), keeping the query's newest-first order within each folder.
     * Each folder's images become ImageRows of three, and the folders are returned in priority
     * order.
     */
    public static Map<String, List<ImageRow>> buildImageSections() {
        Map<String, List<ImageRow>> data = new HashMap<String, List<ImageRow>>();
        Map<String, List<ImageEntry>> tmpImage = new HashMap<String, List<ImageEntry>>();
        List<ImageEntry> mDataList = queryImages();
        for (ImageEntry image : mDataList) {
            List<ImageEntry> imageMsgs = tmpImage.get(image.getFolder());
            if (imageMsgs == null) {
                imageMsgs = new ArrayList<ImageEntry>();
                tmpImage.put(image.getFolder(), imageMsgs);
                // The row list is created alongside the image list, so both maps always share the
                // same keys.
                data.put(image.getFolder(), new ArrayList<ImageRow>());
            }
            imageMsgs.add(image);
        }
        // Split each folder's images into rows of three
        for (String key : tmpImage.keySet()) {
            List<ImageRow> lines = data.get(key);
            List<ImageEntry> imageMsgs = tmpImage.get(key);
            // Rounds up. Seven images give 7 % 3 = 1, so 2 + 1 = 3 rows, while six images give
            // exactly 2.
            int rowCount = (imageMsgs.size() % 3 != 0) ? (imageMsgs.size() / 3 + 1) : (imageMsgs
                    .size() / 3);
            for (int row = 0; row < rowCount; row++) {
                ImageRow line = new ImageRow();
                // Only the last row can be partial. With seven images, row 2 gets index 6 as
                // first, and second and third stay null.
                if (row * 3 < imageMsgs.size()) {
                    line.first = imageMsgs.get(row * 3);
                }
                if (row * 3 + 1 < imageMsgs.size()) {
                    line.second = imageMsgs.get(row * 3 + 1);
                }
                if (row * 3 + 2 < imageMsgs.size()) {
                    line.third = imageMsgs.get(row * 3 + 2);
                }
                line.folderHash = key.hashCode();
                line.folder = key;
                lines.add(line);
            }
        }
        // Priority folders are inserted at the front, so they end up in reverse HashMap iteration
        // order. The other folders follow in HashMap iteration order, which does not depend on
        // names. For example, iteration "Camera", "Music", "DCIM" gives DCIM, Camera, Music.
        List<Map.Entry<String, List<ImageRow>>> list = new ArrayList<>(data.entrySet());
        List<Map.Entry<String, List<ImageRow>>> sortList = new LinkedList<>();
        for(Map.Entry<String, List<ImageRow>> entry : list) {
            String key = entry.getKey();
            if (DcimLoader.isPriorityFolder(key)) {
                sortList.add(0, entry);
            } else {
                sortList.add(entry);
            }
        }

        //清空data
        data.clear();
        // LinkedHashMap keeps the order above for callers that iterate the result.
        Map<String, List<ImageRow>> sortData = new LinkedHashMap<>();
        for (Map.Entry<String, List<ImageRow>> entry : sortList) {
            sortData.put(entry.getKey(), entry.getValue());
        }

        return sortData;
    }
    
    /**
     * Case-sensitive prefix test on the folder key: "Camera2" matches, "camera" does not.
     */
    private static boolean isPriorityFolder(String folder) {
        boolean isPriority = false;

        if (folder.startsWith("weibo")
                || folder.startsWith("hupu")
                || folder.startsWith("QQ")
                || folder.startsWith("图片")
                || folder.startsWith("DCIM")
                || folder.startsWith("WeiXin")
                || folder.startsWith("Camera")
                || folder.startsWith("相机")) {

            isPriority = true;
        }

        return isPriority;
    }

    /**
     * Updates the entries in place. Each image whose id is a key in ThumbnailLoader's map gets the
     * mapped value as its thumbnail id, and the others are left as they were.
     */
    public void applyThumbnails(ArrayList<ImageEntry> list) {
        HashMap<Integer, Integer> thumbnailIds = ThumbnailLoader.getImageThumbnailIds();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageEntry image = list.get(i);
            int id = image.getId();
            if (thumbnailIds.containsKey(id)) {
                image.setThumbnailId(thumbnailIds.get(id));
            }
        }
    }

    /**
     * Joins one equality test per bucket with " or ". For example, [3, 8] gives "bucket_id=3 or
     * bucket_id=8".
     */
    public String buildBucketSelection(ArrayList<Integer> bucketList) {
        String bucketId = MediaStore.Images.Media.BUCKET_ID;
        String selection = "";
        int len = bucketList.size();
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                selection += bucketId + "=" + String.valueOf(bucketList.get(i));
            } else {
                selection += (" or " + bucketId + "=" + String.valueOf(bucketList.get(i)));
            }
        }
        return selection;
    }
    
    /**
     * One grid row, filled left to right, where trailing slots may be null. equals and hashCode
     * compare only the three entries, so rows holding the same images are equal whatever their
     * folder fields say.
     */
    public static class ImageRow {
        public ImageEntry first;
        public ImageEntry second;
        public ImageEntry third;
        public String folder;
        public long folderHash;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ImageRow line = (ImageRow) o;

            if (first != null ? !first.equals(line.first) : line.first != null) return false;
            if (second != null ? !second.equals(line.second) : line.second != null) return false;
            if (third != null ? !third.equals(line.third) : line.third != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = first != null ? first.hashCode() : 0;
            result = 31 * result + (second != null ? second.hashCode() : 0);
            result = 31 * result + (third != null ? third.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holder idiom: the singleton is created on first getInstance call.
     */
    private static class DcimLoaderHolder {

        public static DcimLoader INSTANCE = new DcimLoader();
    }
}
