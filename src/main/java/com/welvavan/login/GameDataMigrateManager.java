/*
 * Tracks game packages whose data may need moving. When data is found under the obb folder, it
 * starts the game through a custom URI so the game can take the data over. Packages are added with
 * addPackage and handled together by migratePendingPackages, which empties the set afterwards.
 * onAppInstalled handles a single package without touching the set. The data check chooses a file
 * path or a storage access path depending on the Android version.
 */
package com.welvavan.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import com.welvavan.framework.AppContext;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class GameDataMigrateManager {
    private static final String TAG = "GameInstallDataMigrateManager";



    /**
     * Pending package names, with duplicates collapsed. A name leaves only through removePending
     * or through the clear at the end of migratePendingPackages.
     */
    private Set<String> packageNames=new HashSet<>();



    private GameDataMigrateManager(){

    }





    private static class GameDataMigrateManagerHolder{
        private static GameDataMigrateManager instance=new GameDataMigrateManager();
    }


    public static GameDataMigrateManager getInstance(){
        return  GameDataMigrateManagerHolder.instance;
    }


    public void addPackage(@NonNull String packageName){
        Preconditions.checkNotNull(packageName);
        packageNames.add(packageName);
    }


    /**
     * True while packageName waits for its data migration.
     */
    public static boolean isPending(String packageName){
        return packageName != null && getInstance().packageNames.contains(packageName);
    }

    public static void removePending(String packageName){
        getInstance().packageNames.remove(packageName);
    }

    /**
     * The game is installed: its data is handed over now if there is any.
     */
    public void onAppInstalled(@NonNull String packageName){
        // The pending set is left unchanged here, so the name still counts as pending until
        // removePending is called.
        if(hasMigrateData(packageName)){
            notifyMigrate(packageName);
        }
    }


    public void migratePendingPackages(){
        if(StringUtils.isEmptyCollection(packageNames)){
            return;
        }

        for(String packageName:packageNames){
            boolean hasMigrateData=hasMigrateData(packageName);
            if(hasMigrateData){
                notifyMigrate(packageName);
            }else{
                Logger.i(TAG,"not need migrate "+packageName);
            }
        }
        // Every name is dropped after the pass, including those that had no data, so none of them
        // is checked again on a later run.
        packageNames.clear();
    }




    public static boolean hasMigrateData(String packageName) {
        boolean result = false;
        // Only API 30 to 32 check whether the obb folder is readable and writable, then choose
        // between a file check and a document tree check. Below 30, and from 33 on, the plain file
        // check is used.
        if (AndroidVersion.isAtLeastApi30() && !AndroidVersion.isAtLeastApi33()) {
            File f = new File(PathUtil.getObbPath());
            if(f.canRead() && f.canWrite()) {
                File path =new File(PathUtil.getObbPath(),
                        packageName + File.separator + "hlxandroiddata");
                result = path.exists();
            }else {
                // Without direct file access the obb folder is read through the storage access framework
                Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
                Context context = AppContext.getInstance().getAppContext();
                DocumentFile tree = DocumentFile.fromTreeUri(context, uri);
                // Data counts as present only when the tree is readable and writable and both the
                // package folder and its hlxandroiddata child exist; any missing level leaves the
                // result false.
                if(tree!=null && tree.canRead() && tree.canWrite()) {
                    DocumentFile packageFile = tree.findFile(packageName);
                    if(packageFile != null) {
                        if(packageFile.exists()) {
                            DocumentFile pathFile = packageFile.findFile("hlxandroiddata");
                            if(pathFile != null) {
                                if(pathFile.exists()) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            File path = new File(PathUtil.getObbPath(),
                    packageName + File.separator + "hlxandroiddata");
            result = path.exists();
        }

        return result;
    }



    public static void notifyMigrate(String notifyPackageName) {
        try {
            Uri transferScheme = Uri.parse(
                    "personfilemigrateauth" + "://" + notifyPackageName + "?migrateDir=hlxandroiddata");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(transferScheme);
            AppContext.getInstance().getAppContext().startActivity(intent);
        } catch (Exception e) {
            // A failure to start, such as no activity handling the URI, is only logged and does
            // not reach the caller.
            Logger.i(TAG, "notifyMigrateFile err " + e);
            e.printStackTrace();
        }
    }



}
