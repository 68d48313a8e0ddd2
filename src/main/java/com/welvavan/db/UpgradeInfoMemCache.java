/*
 * Keeps an in-memory list of UpgradeDbInfo records that mirrors the UpgradeDb store, answering
 * lookups from memory and writing each change through to the database. Mutating methods change the
 * list under a lock on the list object, then call UpgradeDb outside that lock, so a failed
 * database write leaves the memory change in place. indexOf and remove match through
 * UpgradeDbInfo.equals, while findByAppId and isIgnored compare appid directly. setRecords swaps
 * the whole list, and reloadFromDb feeds it from a full query.
 */
package com.welvavan.db;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.UpgradeDbInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UpgradeInfoMemCache
{
    private static final String TAG = "UpgradeInfoMemCache";

    /** 升级信息记录列表 */
    private List<UpgradeDbInfo> records = new ArrayList<>();
    private boolean resLoaded = false;

    private static UpgradeInfoMemCache sInstance = null;

    private UpgradeInfoMemCache()
    {
    }

    public void release()
    {
    }

    /**
     * Synchronized so concurrent first calls create one cache; it starts as an empty list until
     * setRecords or reloadFromDb fills it.
     */
    public static synchronized UpgradeInfoMemCache getInstance()
    {
        if (sInstance == null) {
            sInstance = new UpgradeInfoMemCache();
        }
        return sInstance;
    }

    /**
     * 尚未加载时从数据库加载，最多重试10次
     */
    private void ensureLoaded()
    {
        if (!resLoaded) {
            Logger.i(TAG, "not ever load res record before,try....");
            for (int i = 0; i < 10; i++) {
                try {
                    List<UpgradeDbInfo> dbinfos = UpgradeDb.getInstance().syncQueryAllInfos(new Object());
                    resLoaded = true;
                    setRecords(dbinfos);
                    return;
                } catch (Exception e) {
                    Logger.w(TAG, "sync load res info time %d, e %s", i, e);
                }
            }
        }
    }

    public UpgradeDbInfo findByAppId(long appid)
    {
        synchronized (records) {
            for (UpgradeDbInfo tmp : records) {
                if (appid == tmp.appid) {
                    return tmp;
                }
            }
        }
        return null;
    }

    public UpgradeDbInfo findByDownloadingUrl(String url)
    {
        // A url that StringUtils.isEmpty rejects returns null at once, so a record is never
        // matched by an empty url.
        if (StringUtils.isEmpty(url))
            return null;

        synchronized (records) {
            for (UpgradeDbInfo tmp : records) {
                if (url.equals(tmp.downloadingUrl)) {
                    return tmp;
                }
            }
        }

        return null;
    }

    /**
     * When an equal record is cached, only downloadingUrl and ignore are copied onto the cached
     * object, which stays in the list; otherwise newinfo itself is added. The store receives
     * newinfo whole through saveInfo, and no result is checked.
     */
    public void upsert(UpgradeDbInfo newinfo)
    {
        synchronized (records) {
            int pos = records.indexOf(newinfo);
            if (pos < 0) {
                records.add(newinfo);
            } else {
                UpgradeDbInfo oldinfo = records.get(pos);
                oldinfo.downloadingUrl = newinfo.downloadingUrl;
                oldinfo.ignore = newinfo.ignore;
            }
        }
        UpgradeDb.getInstance().saveInfo(newinfo, null);
    }

    /**
     * Takes the lock once per id, then deletes every id from the store in one deleteInfos call,
     * whether or not it was cached; an empty set still calls deleteInfos with an empty list.
     */
    public void removeByIds(Set<Long> delids)
    {
        List<Long> dbfetchlists = new ArrayList<Long>();
        for (long delid : delids) {
            synchronized (records) {
                // This probe carries only appid, so remove drops a cached entry only when
                // UpgradeDbInfo.equals matches on appid.
                UpgradeDbInfo tmp = new UpgradeDbInfo();
                tmp.appid = delid;
                records.remove(tmp);
            }
            dbfetchlists.add(delid);
        }
        UpgradeDb.getInstance().deleteInfos(dbfetchlists);
    }

    public void insertAll(List<UpgradeDbInfo> reslists)
    {
        for (UpgradeDbInfo info : reslists) {
            insertRecord(info);
        }
    }

    /**
     * An equal record already cached is neither replaced nor updated, yet info is still saved.
     * Returns true only when syncSaveInfo completes; any exception is logged and gives false, with
     * the cache entry kept.
     */
    public boolean insertRecord(UpgradeDbInfo info)
    {
        synchronized (records) {
            int idx = records.indexOf(info);
            if (idx < 0) {
                records.add(info);
            }
        }

        try {
            UpgradeDb.getInstance().syncSaveInfo(info);
            return true;
        } catch (SQLException e) {
            Logger.w(TAG, "SQLException syncInsertRecord id(%d) title(%s)  e(%s)", info.appid, info.apptitle,
                    e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, "Exception syncInsertRecord id(%d) title(%s)  e(%s)", info.appid, info.apptitle,
                    e.getMessage());
        }
        return false;
    }

    /**
     * Inserts info only when no record with its appid is cached. True if it was inserted and saved.
     */
    public boolean insertIfAbsent(UpgradeDbInfo info)
    {
        if (findByAppId(info.appid) != null) {
            return false;
        }
        return insertRecord(info);
    }

    /**
     * Adds info when absent; when present, copies only ignore onto the cached object. Returns
     * false only for SQLException; other exceptions from syncUpdateInfo propagate.
     */
    public boolean updateRecord(UpgradeDbInfo info)
    {
        boolean ret = true;

        synchronized (records) {
            int idx = records.indexOf(info);
            if (idx < 0) {
                records.add(info);
            } else {
                UpgradeDbInfo old = records.get(idx);
                old.ignore = info.ignore;
            }
        }

        try {
            UpgradeDb.getInstance().syncUpdateInfo(info);
        } catch (SQLException e) {
            ret = false;
            Logger.w(TAG, "syncUpdateRecord id %d", info.appid);
        }

        return ret;
    }

    public boolean deleteById(long id)
    {
        boolean ret = true;
        Logger.v(TAG, "delete record");
        synchronized (records) {
            UpgradeDbInfo tmp = new UpgradeDbInfo();
            tmp.appid = id;
            records.remove(tmp);
        }
        try {
            UpgradeDb.getInstance().syncDeleteInfo(id);
        } catch (SQLException e) {
            ret = false;
            Logger.w(TAG, "syncDeleteRecord id %d", id);
        }

        return ret;
    }

    /**
     * Makes a single attempt; an exception is logged and the cache keeps its contents, as it does
     * when the query returns an empty list.
     */
    public void reloadFromDb()
    {
        try {
            List<UpgradeDbInfo> dbinfos = UpgradeDb.getInstance().syncQueryAllInfos(new Object());
            setRecords(dbinfos);
        } catch (Exception e) {
            Logger.e(TAG, "sync load res info, e %s", e);
        }
    }

    /**
     * The given list object itself becomes the cache, so later changes through the caller's
     * reference show up here. A list that StringUtils.isEmpty treats as empty is ignored, so an
     * empty result never clears the cache.
     */
    public synchronized void setRecords(List<UpgradeDbInfo> records)
    {
        if (!StringUtils.isEmpty(records)) {
            this.records = records;
            Logger.v(TAG, "memcache size " + this.records.size());
        }
    }

    public List<UpgradeDbInfo> getNotIgnored()
    {
        return filterByIgnore(false);
    }

    public List<UpgradeDbInfo> getIgnored()
    {
        return filterByIgnore(true);
    }

    /**
     * Any nonzero ignore counts as ignored: with cached values 0, 1 and 2, getIgnored returns the
     * 1 and 2 records and getNotIgnored the 0 record. Each call builds a new list holding the
     * cached objects themselves.
     */
    private List<UpgradeDbInfo> filterByIgnore(boolean ishowIgnored)
    {
        List<UpgradeDbInfo> filterlist = new ArrayList<>();
        for (UpgradeDbInfo info : records) {
            if ((ishowIgnored && 0 == info.ignore) || (!ishowIgnored && 0 != info.ignore)) {
                continue;
            }
            filterlist.add(info);
        }
        return filterlist;
    }

    /**
     * Mutates the caller's object before updateRecord, so if it is the cached instance the change
     * shows at once; updateRecord's result is dropped.
     */
    public void setIgnore(UpgradeDbInfo info, boolean bIgnore, boolean updateTime)
    {
        info.ignore = (bIgnore ? 1 : 0);
        if (updateTime)
            info.updateTime = System.currentTimeMillis();
        updateRecord(info);
    }

    /**
     * Counts only ignore == 1, so a record with ignore 2 is listed by getIgnored yet reported
     * false here.
     */
    public boolean isIgnored(UpgradeDbInfo info)
    {
        for (UpgradeDbInfo item : records) {
            if (info.appid == item.appid && item.ignore == 1) {
                return true;
            }
        }
        return false;
    }
}
