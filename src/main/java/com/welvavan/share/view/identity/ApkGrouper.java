/*
 * Static helpers that split ApkInfo lists into sections and read an archive's icon, label and
 * package name through PackageManager. Each groupBy method makes two passes: it first collects the
 * distinct keys in order of first appearance, then scans the whole list once per key, so cost
 * grows with items times keys. Each section is sorted through RapidShareApplication.sortItems
 * before it is added, and sections appear in the order their keys were first met. The archive
 * loaders parse the file at the given path and return null when it cannot be parsed.
 */
package com.welvavan.share.view.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.util.ListSorter;
import com.welvavan.share.view.model.ApkInfo;

import java.util.ArrayList;
import java.util.List;

public class ApkGrouper {
    private static final String TAG = ApkGrouper.class.getSimpleName();
    /**
     * 根据应用名称的首字进行分类
     * 
     * @param data
     *            应用数据集合
     * @return 分类的应用集合
     */
    public static List<List<ApkInfo>> groupByFirstLetter(List<ApkInfo> data) {
        List<List<ApkInfo>> allApkList = new ArrayList<List<ApkInfo>>();
        // 分类搜索
        ArrayList<Character> chatList = new ArrayList<Character>();
        for (ApkInfo apk : data) {
            // Each spell must be non-null and non-empty, since charAt(0) throws otherwise; the
            // default spell in ApkInfo is "a".
            char c1 = apk.getSpell().toLowerCase().charAt(0);
            if (!chatList.contains(c1)) {
                chatList.add(c1);
            }
        }

        // One list is shared across all letters, so the result always has exactly one inner list
        // holding every item, and that list is empty when data is empty. Example: spells bob, Ann,
        // bee give letters b then a; the first pass adds bob and bee, the second adds Ann, and the
        // sorts after the last letter order all three together.
        ArrayList<ApkInfo> sortAPKList = new ArrayList<ApkInfo>();
        for (Character cc : chatList) {
            for (ApkInfo apk : data) {
                char apkChar = apk.getSpell().toLowerCase().charAt(0);
                if (apkChar == cc.charValue()) {
                    sortAPKList.add(apk);
                }
            }
            // Both sorts run after each letter on the whole growing list, so the final order comes
            // from the last pass, where ListSorter.sortByChina runs after sortItems.
            RapidShareApplication.sortItems(sortAPKList);
            ListSorter.sortByChina(sortAPKList);
        }

        allApkList.add(sortAPKList);
        return allApkList;
    }

    /**
     * 根据安装应用加载图标
     * 
     * @param context
     *            context
     * @param apkPath
     *            安装包路径
     * @return 图标
     */
    public static Drawable loadApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo reads an archive file that need not be installed; it returns null
        // if the file cannot be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing publicSourceDir at the archive lets loadIcon read the icon from the file's
            // own resources rather than from an installed copy.
            appInfo.publicSourceDir = apkPath;
            Drawable icon = appInfo.loadIcon(pm);
            return icon;
        }
        return null;
    }

    /**
     * 根据安装应用加载名称
     * 
     * @param context
     *            context
     * @param apkPath
     *            安装包路径
     * @return 名称
     */
    public static String loadApkLabel(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Same archive-path setting as in loadApkIcon, so loadLabel resolves the label from
            // the file's resources.
            appInfo.publicSourceDir = apkPath;
            CharSequence cs = appInfo.loadLabel(pm);
            return cs.toString();
        }
        return null;
    }

    /**
     * 根据安装应用加载packageName
     * 
     * @param context
     *            context
     * @param apkPath
     *            安装包路径
     * @return packageName
     */
    public static String loadApkPackageName(Context context, String apkPath) {
    	PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
                                                                            PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.publicSourceDir = apkPath;
            // The package name comes straight from the parsed archive data.
            return appInfo.packageName;
        }
        return null;
    }

    /**
     * 根据日期分类
     * 
     * @param data
     *            apk数据数据
     * @return apk集合
     */
    public static List<List<ApkInfo>> groupByDateText(List<ApkInfo> data) {
        List<List<ApkInfo>> allApkList = new ArrayList<List<ApkInfo>>();
        // Distinct date labels in order of first appearance; the labels are filled in by
        // ApkInfo.setDate.
        ArrayList<String> chatList = new ArrayList<String>();
        for (ApkInfo apk : data) {
            String c = apk.getDateText();
            if (!chatList.contains(c)) {
                chatList.add(c);
            }
        }

        for (String cc : chatList) {
            ArrayList<ApkInfo> itemAPKList = new ArrayList<ApkInfo>();
            for (ApkInfo apk : data) {
                String apkCart = apk.getDateText();
                if (apkCart.equals(cc)) {
                    itemAPKList.add(apk);
                }
            }
            // Each section is sorted on its own, so items stay within their date group.
            RapidShareApplication.sortItems(itemAPKList);
            allApkList.add(itemAPKList);
        }
        return allApkList;
    }

    public static List<List<ApkInfo>> groupByApyType(List<ApkInfo> data) {
        List<List<ApkInfo>> allApkList = new ArrayList<List<ApkInfo>>();
        ArrayList<Integer> chatList = new ArrayList<Integer>();
        for (ApkInfo apk : data) {
            int c = apk.getApyType();
            if (!chatList.contains(c)) {
                chatList.add(c);
            }
        }

        // The Integer key is unboxed for the == comparison below, so values compare by number
        // rather than by object identity.
        for (Integer cc : chatList) {
            ArrayList<ApkInfo> itemAPKList = new ArrayList<ApkInfo>();
            for (ApkInfo apk : data) {
                int apkCart = apk.getApyType();
                if (apkCart == cc) {
                    itemAPKList.add(apk);
                }
            }
            RapidShareApplication.sortItems(itemAPKList);
            allApkList.add(itemAPKList);
        }
        return allApkList;
    }

    /**
     * 根据最后修改时间分类
     * 
     * @param data
     *            apk数据数据
     * @return apk集合
     */
    public static List<List<ApkInfo>> groupByLastUpdateText(List<ApkInfo> data) {
        List<List<ApkInfo>> allApkList = new ArrayList<List<ApkInfo>>();

        ArrayList<String> chatList = new ArrayList<String>();
        for (ApkInfo apk : data) {
            String c = apk.getLastUpdateText();
            if (!chatList.contains(c)) {
                chatList.add(c);
            }
        }
        // Same two-pass grouping as groupByDateText, keyed on the label set by setLastUpdateDate.
        for (String cc : chatList) {
            ArrayList<ApkInfo> itemAPKList = new ArrayList<ApkInfo>();
            for (ApkInfo apk : data) {
                String apkCart = apk.getLastUpdateText();
                if (apkCart.equals(cc)) {
                    itemAPKList.add(apk);
                }
            }
            RapidShareApplication.sortItems(itemAPKList);
            allApkList.add(itemAPKList);
        }
        return allApkList;
    }

    /**
     * 根据APK的大小分类
     * 
     * @param data
     *            apk数据数据
     * @return apk集合
     */
    public static List<List<ApkInfo>> groupBySizeScope(List<ApkInfo> data) {
        List<List<ApkInfo>> allApkList = new ArrayList<List<ApkInfo>>();

        // Keys are the sizeScope strings exactly as stored, so two spellings of the same size form
        // separate sections.
        ArrayList<String> chatList = new ArrayList<String>();
        for (ApkInfo apk : data) {
            String c = apk.getSizeScope();
            if (!chatList.contains(c)) {
                chatList.add(c);
            }
        }
        for (String cc : chatList) {
            ArrayList<ApkInfo> itemAPKList = new ArrayList<ApkInfo>();
            for (ApkInfo apk : data) {
                String apkCart = apk.getSizeScope();
                if (apkCart.equals(cc)) {
                    itemAPKList.add(apk);
                }
            }
            RapidShareApplication.sortItems(itemAPKList);
            allApkList.add(itemAPKList);
        }
        return allApkList;
    }

    public static List<List<ApkInfo>> groupBySendTimeText(List<ApkInfo> data) {
        List<List<ApkInfo>> allApkList = new ArrayList<List<ApkInfo>>();

        ArrayList<String> chatList = new ArrayList<String>();
        for (ApkInfo apk : data) {
            String c = apk.getSendTimeText();
            // A null send-time label is collected as a key too; items with a null label match no
            // key, so that key yields an empty section while those items appear in none.
            if (!chatList.contains(c)) {
                chatList.add(c);
            }
        }
        for (String cc : chatList) {
            ArrayList<ApkInfo> itemAPKList = new ArrayList<ApkInfo>();
            for (ApkInfo apk : data) {
                String apkCart = apk.getSendTimeText();
                if (apkCart != null && apkCart.equals(cc)) {
                    itemAPKList.add(apk);
                }
            }
            RapidShareApplication.sortItems(itemAPKList);
            allApkList.add(itemAPKList);
        }
        return allApkList;
    }

}
