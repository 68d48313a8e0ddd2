/*
 * Process-wide singleton that keeps share-screen state and forwards scan and lookup calls to
 * AppLoader, DcimLoader and VideoLoader. It also caches the last APK list passed to
 * cacheApkPackageNames, from which the package-name list and the package-name map are derived, and
 * a lazily created, insertion-ordered map of SelectRecode entries. clearAll drops the cached APK
 * data, the selection map and the singleton itself, so the next getInstance call returns a new
 * object with empty state.
 */
package com.welvavan.share.view.identity;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvavan.controller.AppController;
import com.welvavan.logger.Logger;
import com.welvavan.media.scanner.FileItem;
import com.welvavan.media.scanner.VideoItem;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.service.AppLoader;
import com.welvavan.share.view.service.DcimLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareState {
    public static final String ACTION_LOAD_ALL_FILERECORD = "LOAD_ALL_FILERECORD";
    public static final String ACTION_LOAD_APK_SEND_HISTORY = "LOAD_APK_SEND_HISTORY";
    public static final String ACTION_LOAD_DB_FILERECORD = "LOAD_DB_FILERECORD";

    public static final String ACTION_RECEIVE_FAIL_CLIENT_CANCEL =
            "receive_file_fail_when_client_cancel";
    public static final String ACTION_RECEIVE_FAIL_SERVER_CANCEL =
            "receive_file_fail_when_server_cancel";
    public static final String ACTION_ALL_FILE_COUNT = "ALL_FILE_COUNT";
    public static final String ACTION_ALL_FILE_SEND = "ALL_FILE_SEND";
    public static final String ACTION_HISTORY_INBOX_FINISH = "HISTORY_INBOX_FINISH";
    public static final String ACTION_IMAGE_DATA_CHANGE = "IMAGE_DATA_CHANGE";
    public static final String ACTION_CHANGE_SELF_NAME = "CHANGE_SELF_NAME";
    public static final String ACTION_CHANGE_SELF_ICON = "CHANGE_SELF_ICON";
    public static final String ACTION_HISTORY_DELETE_ALL_RECEIVE = "HISTORY_DELETE_ALL_RECEIVE";
    public static final String ACTION_CLICK_DOWNLOAD_PATH = "CLICK_ISHARE_DOWNLOAD_PATH_TO";

    private static ShareState instance = null;
    public static boolean sDataReady = false;
    /** Whether the record page is the one shown; set by that page. */
    public static boolean visibleFlag = false;
    public static String TOP_RANK_AND_APK_TAG = "TAG_TOPRANK_AND_APK";
    public static String CAMERA_FOLDER_NAME = "Camera";

    /**
     * Holds the list given to cacheApkPackageNames; it is typed Object but each reader casts it to
     * an ArrayList of ApkInfo.
     */
    private Object apkDataCache = null;
    
    /**
     * Rebuilt from the cached list on each cacheApkPackageNames call, one entry per APK in list
     * order, duplicates kept.
     */
    private ArrayList<String> apkPackageNames = new ArrayList<String>();

    private LinkedHashMap<String, SelectRecode> selectRecodes = null;

    @SuppressLint("UseSparseArrays")
    private ShareState() {
    }

    /**
     * Get app singleton instance
     * 
     * @return instance
     */
    public static ShareState getInstance() {
        if (instance == null) {
            instance = new ShareState();
        }

        return instance;
    }

    /**
     * Synchronized so two threads cannot each create a map on first use; LinkedHashMap keeps
     * SelectRecode entries in insertion order.
     */
    public synchronized LinkedHashMap<String, SelectRecode> getSelectRecodes() {
        if (selectRecodes == null) {
            selectRecodes = new LinkedHashMap<String, SelectRecode>();
        }
        return selectRecodes;
    }

    public void clear() {
        this.apkDataCache = null;
    }

    public void clearAll() {
        this.apkDataCache = null;
        if (selectRecodes != null) {
            selectRecodes.clear();
            selectRecodes = null;
        }

        // apkPackageNames is not cleared here, so an old reference keeps its names while the new
        // instance starts empty.
        instance = null;
    }

    public String getRarDirectory() {
        String downloadPath = AppController.getInstance().getDownloadPath();
        File file = new File(downloadPath);
        // The download path must have a parent directory, since getParentFile returns null for a
        // bare name and the next call would throw. Example: /a/b/download gives /a/b/share/rar.
        String parentPath = file.getParentFile().getAbsolutePath();
        String unzipPath = parentPath + File.separator + "share" + File.separator + "rar";

        return unzipPath;
    }

    public void scanApks() {
        AppLoader.getInstance().loadApps();
    }
    
    public List<List<ApkInfo>> getApkGroups() {
        return AppLoader.getInstance().getApps();
    }

    public List<VideoItem> getVideoItems() {
        return VideoLoader.getInstance().getAllVideos();
    }

    public void scanImages(Context context) {
        DcimLoader.getInstance().loadImages(context);
    }

    public Map<String, List<DcimLoader.ImageRow>> getImageFolders() {
        return DcimLoader.getInstance().getImageSections();
    }
    
    public ArrayList<FileItem> getApkFileItems() {
        // The raw cast only succeeds if VideoLoader really returns an ArrayList; any other List
        // type throws ClassCastException here.
        return (ArrayList) VideoLoader.getInstance().getApks();
    }
    
    public ArrayList<FileItem> getZipFileItems() {
        return (ArrayList) VideoLoader.getInstance().getZips();
    }
    
    public ArrayList<FileItem> getMusicFileItems() {
        return (ArrayList) VideoLoader.getInstance().getMusicFiles();
    }
    
    public ArrayList<FileItem> getDocumentFileItems() {
        return (ArrayList) VideoLoader.getInstance().getDocs();
    }
    
    public ArrayList<FileItem> getEbookFileItems() {
        return (ArrayList) VideoLoader.getInstance().getEbooks();
    }
    
    public void cacheApkPackageNames(Object apkData) {
        apkPackageNames.clear();
        // apkData must be an ArrayList of ApkInfo or the cast throws; the same object is kept as
        // the cache for getApkMapByPackageName.
        ArrayList<ApkInfo> apks = (ArrayList<ApkInfo>)apkData;
        apkDataCache = apkData;
        
        for(ApkInfo apk : apks) {
            apkPackageNames.add(apk.getPackageName());
        }
        
        Logger.d("apkpackageName", "apkpackageName size=" + apkPackageNames.size());
    }
    
    public ArrayList<String> getApkPackageNames() {
        return apkPackageNames;
    }
    
    public Map<String, ApkInfo> getApkMapByPackageName() {
    	// A new map is built on each call; if two APKs share a package name, the later one in the
    	// list wins. With nothing cached it returns an empty map.
    	Map<String, ApkInfo> apkMap = new HashMap<String, ApkInfo>();
        
        if(apkDataCache != null) {
        	ArrayList<ApkInfo> list = (ArrayList<ApkInfo>)apkDataCache;
            if(list != null && list.size() > 0) {
                for(ApkInfo apk : list) {
                	apkMap.put(apk.getPackageName(), apk);
                }
            }
        }
        
        return apkMap;
    }
}
