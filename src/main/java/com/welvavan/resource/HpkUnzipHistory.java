/*
 * Keeps the download URLs whose HPK package has been unpacked, so that isUnzipped is a simple list
 * lookup. Event 271 on NetworkEvents rebuilds the list from every download record on a dedicated
 * thread, adding only records whose extracted files are all still on disk. Event 262 on
 * OrderController adds one URL when an unpack finishes, and a successful event 264 removes a URL.
 * The private constructor registers both handlers, so listening starts at the first getInstance
 * call.
 */
package com.welvavan.resource;

import android.annotation.TargetApi;
import android.support.v4.util.LruCache;

import com.welvavan.compressor.utils.FileUtils;
import com.welvavan.compressor.utils.apk.HpkInfoText;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.resource.zip.UnzipRecord;
import com.welvavan.controller.stream.channel.HpkPaths;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.logger.Logger;
import com.welvavan.module.ResDbInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lombok.SneakyThrows;

public class HpkUnzipHistory {

    private static final String TAG = "HpkUnzipHistory";

    /**
     * Synchronized so that the reload worker thread and the event callbacks can change the list
     * while isUnzipped reads it. A reload does not clear existing entries, so the same URL can
     * appear more than once.
     */
    private List<String> unzipHistory = Collections.synchronizedList(new ArrayList<String>());

    private CallbackHandler reloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 271)
        public void onReload() {
            AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
                // SneakyThrows lets run throw checked exceptions without declaring them.
                // Exceptions raised outside the per-record try, such as from getAllRecords, leave
                // the runnable.
                @Override
                @SneakyThrows
                public void run() {
                    List<DownloadRecord> historyList = DownloadRecordManager.getInstance().getAllRecords();
                    for (DownloadRecord record : historyList) {
                        boolean valid = true;
                        String hpkUnzipInfoPath = HpkPaths.getInfoPath(record.url);
                        String apkUnzipPath = HpkPaths.getApkPath(record.url);
                        File infoFile = new File(hpkUnzipInfoPath);
                        File apkFile = new File(apkUnzipPath);
                        File hpkFile = new File(record.dir, record.name);

                        // A record counts only if the info file, the extracted apk and the
                        // original hpk all exist; if any is missing, the archive scan is skipped.
                        if (!infoFile.exists() || !apkFile.exists() || !hpkFile.exists()) {
                            valid = false;
                        } else {
                            HpkArchive hpkArchive = null;
                            try {
                                HpkInfoText infoText = FileUtils.readInfoTxt(hpkUnzipInfoPath);
                                hpkArchive = new HpkArchive(hpkFile);
                                Enumeration<?> entries = hpkArchive.entries();
                                while (entries.hasMoreElements()) {
                                    HpkEntry entry = (HpkEntry) entries.nextElement();
                                    String name = entry.getName();
                                    // Info and apk entries were already checked through their own
                                    // paths, and entries outside infoText.internalPath are
                                    // skipped. Each remaining entry must exist under
                                    // root/sdcardPath/name, and the first missing one makes the
                                    // record invalid.
                                    if (name.indexOf("info.txt") >= 0) continue;
                                    if (name.indexOf("app.apk") >= 0) continue;
                                    if (name.indexOf(infoText.internalPath) < 0) continue;
                                    String materialPath = PathUtil.getRootPath(AppConfig.getInstance().getAppContext()) +
                                            File.separator + infoText.sdcardPath + File.separator + name;
                                    File file = new File(materialPath);
                                    if (!file.exists()) {
                                        valid = false;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A read or parse failure marks only this record invalid and does
                                // not stop the reload; the finally block closes the archive either
                                // way.
                                Logger.error(TAG, "hpk history io ex", e);
                                valid = false;
                            } finally {
                                FileUtils.closeQuietly(hpkArchive);
                            }
                        }

                        if (valid) {
                            Logger.d(TAG, "hpk history add " + record);
                            unzipHistory.add(record.url);
                        }
                    }
                }
            });
        }

        @EventNotifyCenter.MessageHandler(message = 264)
        public void onDeleteRecord(boolean succ, String url) {
            Logger.i(TAG, "delete hpk history url " + url);
            if (succ) {
                // removeAll with a singleton drops every copy of the URL, whereas remove would
                // drop only the first. Nothing changes when succ is false.
                unzipHistory.removeAll(Collections.singleton(url));
            }
        }
    };

    private CallbackHandler unzipCompleteCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            Logger.d(TAG, "hpk history add " + url);

            // The URL is recorded when no download row exists for it, or when the row's
            // downFileType is 5; rows with any other type are ignored.
            ResDbInfo dbInfo = DownloadDbHelper.getInstance().queryResDbInfoByUrl(url);
            if (dbInfo != null) {
                if (dbInfo.downFileType == 5) {
                    unzipHistory.add(url);
                }
            } else {
                unzipHistory.add(url);
            }
        }
    };

    private HpkUnzipHistory() {
        EventNotifyCenter.add(NetworkEvents.class, reloadCallback);
        EventNotifyCenter.add(OrderController.class, unzipCompleteCallback);
    }

    public boolean isUnzipped(String url) {
        return unzipHistory.contains(url);
    }

    private static class SingletonHolder {
        public static HpkUnzipHistory INSTANCE = new HpkUnzipHistory();
    }

    public static HpkUnzipHistory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * LRU cache of unzip records keyed by string, bounded by total serialized size rather than by
     * entry count.
     */
    private static class UnzipRecordCache
        extends LruCache<String, UnzipRecord>
    {
        final HpkUnzipHistory owner;

        UnzipRecordCache(HpkUnzipHistory owner, int maxSizeBytes)
        {
            super(maxSizeBytes);
            this.owner = owner;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, UnzipRecord oldValue, UnzipRecord newValue)
        {
            onEntryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, UnzipRecord record)
        {
            // LruCache adds these sizes up against maxSizeBytes. For example, a record whose JSON
            // is 300 bytes uses 300 of the budget, and eviction begins once the total exceeds the
            // limit.
            return entrySize(key, record);
        }

        // 以JSON序列化后的字节数作为条目大小
        @TargetApi(12)
        protected int entrySize(String key, UnzipRecord record)
        {
            if (record == null) {
                return 1;
            }
            return JsonUtils.toJson(record).getBytes().length;
        }

        /**
         * Empty hook called on each removal or replacement. evicted is true only when the entry
         * was dropped to make room.
         */
        protected void onEntryRemoved(boolean evicted, String key, UnzipRecord oldValue, UnzipRecord newValue) {}
    }
}
