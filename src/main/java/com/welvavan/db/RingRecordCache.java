/*
 * Keeps an in-memory list of RingDbInfo records that mirrors the ring table. The list is filled
 * once from RingInfoDb after a NetworkEvents message 265 arrives, and the write methods keep it in
 * step afterwards. The single instance registers dbOpenHandler when it is first created, and that
 * handler loads the list on a dedicated thread with up to ten attempts. Each write changes the
 * cached list first, under its locks, and then passes the change to RingInfoDb: asynchronously for
 * upsertRecord and removeById, synchronously with a success flag for the sync methods.
 */
package com.welvavan.db;

import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.RingDbInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RingRecordCache {
    private static final String TAG = "ResInfoMemCache";

    /**
     * setRecords replaces this field wholesale, and the lookups and writes lock on whichever list
     * object is current at the time.
     */
    private List<RingDbInfo> records = new ArrayList<>();
    /**
     * Set only after a query returns, so if all ten attempts throw it stays false and the next 265
     * message loads again.
     */
    private boolean recordsLoaded = false;

    private RingRecordCache() {
        // dbOpenHandler is a field initializer, and Java runs those before the constructor body,
        // so it is already non-null when registered here.
        EventNotifyCenter.add(NetworkEvents.class, dbOpenHandler);
    }

    public void release() {
        //ignore
    }

    public static RingRecordCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Input that StringUtils.isEmpty reports as empty is ignored and the previous list is kept.
     * Otherwise the caller's list object itself becomes the cache, and later writes here change it
     * in place.
     */
    public synchronized void setRecords(final List<RingDbInfo> records) {
        if (StringUtils.isEmpty(records)) {
            return;
        }

        this.records = records;
        // notify listeners that the cached records were replaced
        EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, 261);
    }

    /**
     * Holds the same instance lock as setRecords. After one query has succeeded, the flag turns
     * any further 265 message into a no-op.
     */
    private synchronized void loadRecordsFromDb() {
        if (recordsLoaded) {
            return;
        }

        Logger.i(TAG, "not ever load ring record before,try....");
        for (int i = 0; i < 10; ++i) {
            try {
                List<RingDbInfo> loadedRecords = RingInfoDb.getInstance().queryDownloadRingInfos(new Object());
                // Set before setRecords, so an empty result still counts as loaded and leaves the
                // cache as it was.
                recordsLoaded = true;
                setRecords(loadedRecords);
                return;
            } catch (Exception e) {
                Logger.error(TAG, "sync load res info time %d, e %s", i, e);
            }
        }
    }

    public RingDbInfo findById(int id) {
        synchronized (records) {
            for (RingDbInfo r : records) {
                if (id == r.id) {
                    return r;
                }
            }
        }

        return null;
    }

    public RingDbInfo findByDownUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        synchronized (records) {
            for (RingDbInfo r : records) {
                if (url.equals(r.downUrl)) {
                    return r;
                }
            }
        }

        return null;
    }

    public void upsertRecord(RingDbInfo updateInfo) {
        synchronized (this) {
            synchronized (records) {
                // indexOf uses RingDbInfo.equals to find a match. On a match only downUrl is
                // copied into the cached entry, while the whole updateInfo is saved below.
                int index = records.indexOf(updateInfo);
                if (index < 0) {
                    records.add(updateInfo);
                } else {
                    RingDbInfo record = records.get(index);
                    record.downUrl = updateInfo.downUrl;
                }
            }
        }

        // Runs outside both locks, so the cache is already changed whatever this save's outcome.
        RingInfoDb.getInstance().saveDownloadRingInfo(updateInfo, null);
    }

    public void removeById(int id) {
        synchronized (records) {
            // remove matches by equals, so this placeholder removes an entry only if equals treats
            // records with the same id as equal.
            RingDbInfo dummyRecord = new RingDbInfo();
            dummyRecord.id = id;
            records.remove(dummyRecord);
        }

        RingInfoDb.getInstance().deleteDownloadRingInfo(id, null);
    }

    public boolean syncUpdateRecord(RingDbInfo updateInfo) {
        synchronized (this) {
            synchronized (records) {
                int index = records.indexOf(updateInfo);
                if (index < 0) {
                    records.add(updateInfo);
                } else {
                    RingDbInfo record = records.get(index);
                    record.downUrl = updateInfo.downUrl;
                }
            }
        }

        // The cache change above stays in place even when this method returns false.
        boolean success = true;
        try {
            RingInfoDb.getInstance().updateRingInfo(updateInfo);
        } catch (SQLException e) {
            Logger.error(TAG, "syncUpdateRecord id %d", updateInfo.id);
            success = false;
        }

        return success;
    }

    public boolean syncDeleteRecord(int id) {
        Logger.v(TAG, "delete record");
        synchronized (records) {
            RingDbInfo dummyRecord = new RingDbInfo();
            dummyRecord.id = id;
            records.remove(dummyRecord);
        }

        boolean success = true;
        try {
            RingInfoDb.getInstance().deleteRingInfoById(id);
        } catch (SQLException e) {
            Logger.error(TAG, "syncDeleteRecord id %d", id);
            success = false;
        }

        return success;
    }

    /**
     * Returns the cached list object itself, not a copy, as getAllRecords also does, so changes
     * made through it change the cache.
     */
    public List<RingDbInfo> getRecords() {
        return records;
    }

    public List<RingDbInfo> getAllRecords() {
        return records;
    }

    private static class SingletonHolder {
        private static final RingRecordCache INSTANCE = new RingRecordCache();
    }

    private CallbackHandler dbOpenHandler = new CallbackHandler() {
        // database opened
        @EventNotifyCenter.MessageHandler(message = 265)
        public void onDbOpen() {
            Logger.i(TAG, "db open recv");
            // Runs the load on a dedicated thread, so up to ten queries do not hold up the thread
            // that delivered the event.
            AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
                @Override
                public void run() {
                    loadRecordsFromDb();
                }
            });
        }
    };
}
