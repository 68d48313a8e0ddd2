/*
 * Mutable model of one APK entry shown in lists: name, package, path, size, version, icon,
 * selection and the dates used for grouping. The date setters also fill the matching text labels
 * through DateUtil.getDateSortLabel, and ApkGrouper groups on those labels; the labels have no
 * setters of their own. Equality and hashing use only the version and the name.
 */
package com.welvavan.share.view.model;

import android.graphics.drawable.Drawable;

import com.welvavan.share.util.DateUtil;

import java.util.Date;

public class ApkInfo {
    /**
     * apk的包名
     */
    private String packageName = "";
    /**
     * apk的名称
     */
    private String apkName = "";
    /**
     * 选中状态
     */
    private boolean select = false;
    /**
     * Defaults to "a" so a first-letter lookup on the spell has a character even when no spell was
     * set.
     */
    private String spell = "a";
    private Date date;
    /**
     * Kept in step with date only through setDate; it stays empty until setDate is called.
     */
    private String dateText = "";
    /**
     * 最后修改时间
     */
    private Date lastUpdateDate;
    private String lastUpdateText = "";
    /**
     * MB
     */
    private String sizeScope = "5MB";
    private long sizeStage = 1l;
    private long size;
    /**
     * 应用卸载
     */
    private boolean unInstall = false;
    private String apkPath = "";

    /**
     * Defaults to 1; ApkGrouper.groupByApyType sections items by this value.
     */
    private int apyType = 1;

    private Drawable icon;

    private boolean nameFirst = false;
    /**
     * 最后发送时间
     */
    private Date sendTime;
    private String sendTimeText = "";
    private int version;

    public int getApyType() {
        return apyType;
    }

    public void setApyType(int apyType) {
        this.apyType = apyType;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        try {
            // Encodes with the platform default charset and decodes as UTF-8; a null path throws
            // inside the try and is stored as null by the catch.
            this.apkPath = new String(apkPath.getBytes(), "utf-8");
        } catch (Exception e) {
            this.apkPath = apkPath;
            e.printStackTrace();
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isUnInstall() {
        return unInstall;
    }

    public void setUnInstall(boolean unInstall) {
        this.unInstall = unInstall;
    }

    public long getSizeStage() {
        return sizeStage;
    }

    public void setSizeStage(long sizeStage) {
        this.sizeStage = sizeStage;
    }

    public String getSizeScope() {
        return sizeScope;
    }

    public void setSizeScope(String sizeScope) {
        this.sizeScope = sizeScope;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
        // The label is recomputed on each call, so lastUpdateText follows the last date set.
        this.lastUpdateText = DateUtil.getDateSortLabel(lastUpdateDate);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        this.dateText = DateUtil.getDateSortLabel(date);
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        try {
            // Same re-encoding as setApkPath; a null name ends up stored as null.
            this.apkName = new String(apkName.getBytes(), "utf-8");
        } catch (Exception e) {
            this.apkName = apkName;
            e.printStackTrace();
        }
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(boolean nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getDateText() {
        return dateText;
    }

    public String getLastUpdateText() {
        return lastUpdateText;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
        // Refreshes sendTimeText from the new time; ApkGrouper.groupBySendTimeText groups on that
        // label.
        this.sendTimeText = DateUtil.getDateSortLabel(sendTime);
    }

    public String getSendTimeText() {
        return sendTimeText;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        // Package name, path and size are ignored, so two entries with the same name and version
        // are equal, and list lookups such as contains or remove match either one.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApkInfo apkMsg = (ApkInfo) o;

        if (version != apkMsg.version) return false;
        if (apkName != null ? !apkName.equals(apkMsg.apkName) : apkMsg.apkName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hash is built from the same two fields as equals, so equal objects hash alike; example:
        // version 3 and a null name give 31 * 3 + 0 = 93.
        int result = version;
        result = 31 * result + (apkName != null ? apkName.hashCode() : 0);
        return result;
    }
}
