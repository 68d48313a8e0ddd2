/*
 * Immutable set of options for starting one game download, assembled through the nested Builder.
 * build passes every builder value to the constructor. The constructor also fetches the game's
 * stored download row from DownloadDbHelper by appid, so each build runs a database query and
 * keeps that row as it stood at that moment. The getters only return stored values.
 */
package com.welvavan.resource;

import com.welvavan.db.DownloadDbHelper;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeDbInfo;

import java.util.List;
import java.util.Map;

public class DownloadTaskParams {

    private final GameInfo gameInfo;
    /**
     * Kept as the reference passed in, not copied here, so later changes the caller makes to the
     * map show through getRelativeMap.
     */
    private final Map<String, List<UpgradeDbInfo>> relativeMap;
    private final boolean lockScreenDownload;
    private final boolean checkMultiUpgrade;//是否检查合并升级
    private final boolean checkCompatible;//是否检查兼容性
    private final boolean checkWifi;//联网下检查非WiFi
    private final boolean checkVirus;
    private final boolean ignoreAndroidDataAuth;
    private final boolean statSmartDownload;
    private final ResDbInfo resDbInfo;

    public DownloadTaskParams(GameInfo gameInfo,
                              Map<String, List<UpgradeDbInfo>> relativeMap,
                              boolean lockScreenDownload,
                              boolean checkMultiUpgrade,
                              boolean checkCompatible,
                              boolean checkWifi,
                              boolean checkVirus,
                              boolean ignoreAndroidDataAuth,
                              boolean isStatSmartDownload) {
        this.gameInfo = gameInfo;
        // Needs gameInfo to be set before build, because its appid is read here to look up the
        // stored row.
        this.resDbInfo = DownloadDbHelper.getInstance().queryResDbInfo(gameInfo.appid);
        this.relativeMap = relativeMap;
        this.lockScreenDownload = lockScreenDownload;
        this.checkMultiUpgrade = checkMultiUpgrade;
        this.checkCompatible = checkCompatible;
        this.checkWifi = checkWifi;
        this.checkVirus = checkVirus;
        this.ignoreAndroidDataAuth = ignoreAndroidDataAuth;
        this.statSmartDownload = isStatSmartDownload;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public Map<String, List<UpgradeDbInfo>> getRelativeMap() {
        return relativeMap;
    }

    public boolean isLockScreenDownload() {
        return lockScreenDownload;
    }

    public boolean isCheckMultiUpgrade() {
        return checkMultiUpgrade;
    }

    public boolean isCheckCompatible() {
        return checkCompatible;
    }

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public boolean isCheckVirus() {
        return checkVirus;
    }

    public ResDbInfo getResDbInfo() {
        return resDbInfo;
    }

    public boolean isIgnoreAndroidDataAuth() {
        return ignoreAndroidDataAuth;
    }

    public boolean isStatSmartDownload() {
        return statSmartDownload;
    }

    /**
     * Every flag starts false and relativeMap starts null, except statSmartDownload, which starts
     * true. A builder that only sets gameInfo therefore gives a task with all checks off and
     * smart-download statistics on.
     */
    public static class Builder {
        private GameInfo gameInfo;
        private Map<String, List<UpgradeDbInfo>> relativeMap;
        private boolean lockScreenDownload;
        private boolean checkMultiUpgrade;
        private boolean checkCompatible;
        private boolean checkWifi;
        private boolean checkVirus;
        private boolean ignoreAndroidDataAuth;
        private boolean statSmartDownload = true;

        public Builder setGameInfo(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        public Builder setRelativeMap(Map<String, List<UpgradeDbInfo>> mRelativeMap) {
            this.relativeMap = mRelativeMap;
            return this;
        }

        public Builder setLockScreenDownload(boolean lockScreenDownload) {
            this.lockScreenDownload = lockScreenDownload;
            return this;
        }

        public Builder setCheckMultiUpgrade(boolean checkMultiUpgrade) {
            this.checkMultiUpgrade = checkMultiUpgrade;
            return this;
        }

        public Builder setCheckCompatible(boolean checkCompatible) {
            this.checkCompatible = checkCompatible;
            return this;
        }

        public Builder setCheckWifi(boolean checkWifi) {
            this.checkWifi = checkWifi;
            return this;
        }

        public Builder setCheckVirus(boolean checkVirus) {
            this.checkVirus = checkVirus;
            return this;
        }

        public Builder setIgnoreAndroidDataAuth(boolean ignoreAndroidDataAuth) {
            this.ignoreAndroidDataAuth = ignoreAndroidDataAuth;
            return this;
        }

        public Builder setStatSmartDownload(boolean statSmartDownload) {
            this.statSmartDownload = statSmartDownload;
            return this;
        }

        /**
         * Each call creates a new params object and runs a new database lookup. The builder keeps
         * its values, so it can be reused for another build.
         */
        public DownloadTaskParams build() {
            return new DownloadTaskParams(gameInfo, relativeMap, lockScreenDownload, checkMultiUpgrade,
                    checkCompatible, checkWifi, checkVirus, ignoreAndroidDataAuth, statSmartDownload);
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }
}
