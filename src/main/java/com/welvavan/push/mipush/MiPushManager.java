/*
 * Registers the app with the MiPush SDK, keeps the registration id handed back through setRegId,
 * and reports that id to the server through PushTokenReporter. Registration runs only in the main
 * process on API 19 or later. A report counts as done only after a successful server reply, so a
 * failed report is retried on the next setRegId or registerIfNeeded call. One shared instance is
 * created lazily through the holder class.
 */
package com.welvavan.push.mipush;

import android.app.ActivityManager;
import android.content.Context;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.GlobalConfig;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.push.PushTokenReporter;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.widget.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushManager {

    /**
     * Both values are picked once, at class load, from GlobalConfig.flavor: flavor 2 uses the
     * FLAVOR2 pair and any other flavor uses the default pair. The fields are not final, so a new
     * value only takes effect if it is set before init.
     */
    public static String APP_ID = GlobalConfig.flavor == 2 ? "MIPUSH_APP_ID_FLAVOR2" : "MIPUSH_APP_ID";
    public static String APP_KEY = GlobalConfig.flavor == 2 ? "MIPUSH_APP_KEY_FLAVOR2" : "MIPUSH_APP_KEY";


    private String regId;
    /**
     * Set only by the report callback after a successful reply. Once it is true, reportRegId sends
     * nothing more, even if setRegId later stores a different id.
     */
    private boolean regIdReported = false;

    public void init(Context context) {
        if (isMainProcess(context) && AndroidVersion.isAtLeastApi19()) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
    }

    public void setRegId(String miRegister) {
        this.regId = miRegister;
        reportRegId();
    }

    public String getRegId() {
        return regId;
    }

    /**
     * 确保在初始化MiPush的基础上，进行注册并上报服务器，如果已经存在regId，则仅进行上报
     */
    public void registerIfNeeded(Context context) {
        // With no id yet, registration is started again and counted in statistics. The id itself
        // arrives later through setRegId, which then reports it.
        if (StringUtils.isEmpty(regId)) {
            init(context);
            StatisticsManager.getInstance().trackPushRegister(Constants.Model.XIAOMI.Value());
        } else {
            reportRegId();
        }
    }

    private void reportRegId() {
        if (!regIdReported && StringUtils.isNotEmpty(regId)) {
            PushTokenReporter.reportPushToken(Constants.Model.XIAOMI.Value(), regId, new PushTokenReporter.ResultCallback() {
                @Override
                public void onResult(Object o) {
                    handleResult((SimpleBaseInfo) o);
                }

                public void handleResult(SimpleBaseInfo callback) {
                    if (callback != null && callback.isSucc()) {
                        regIdReported = true;
                    }
                }
            });
        }
    }

    private static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        // A null process list is treated as the main process, so registration still happens.
        // Otherwise the current pid must run under a process named exactly like the package, so a
        // ":push" process returns false.
        if (processInfos != null) {
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    public static void clearNotifications(Context context) {
        MiPushClient.clearNotification(context);
    }

    private static class SingletonHolder {
        private static final MiPushManager INSTANCE = new MiPushManager();
    }

    private MiPushManager() {
    }

    public static MiPushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
