/*
 * Works out the current process's name and whether it is the app's main process. isMainProcess
 * first matches this pid against ActivityManager's running-process list through
 * getProcessNameByPid, compared with the package name. On a mismatch it calls getProcessName,
 * which uses the AppConfig application context for the same lookup and then falls back to reading
 * /proc/<pid>/cmdline. Failed lookups give an empty string.
 */
package com.welvavan.framework.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.welvavan.framework.AppConfig;

import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.List;

public class ProcessUtils
{
    private static final String TAG = "UtilsProc";

    /**
     * 根据进程id获取进程名
     *
     * @param context 上下文
     * @param pid 进程id
     * @return 进程名(包名),获取失败时,返回空字符串
     */
    public static String getProcessNameByPid(Context context, int pid)
    {
        List<ActivityManager.RunningAppProcessInfo> runningApps;
        // The cast and call sit inside the try, so a missing service or a failing
        // getRunningAppProcesses is caught here and yields an empty string.
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            runningApps = am.getRunningAppProcesses();
        }
        catch (Throwable e)
        {
            Log.e(TAG, "getAppNameByPid error", e);
            return "";
        }

        if (!StringUtils.isEmpty(runningApps))
        {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps)
            {
                // Null entries are skipped and the first entry with the pid wins.
                if (procInfo != null && procInfo.pid == pid)
                {
                    return procInfo.processName;
                }
            }
        }
        return "";
    }

    public static String getProcessName()
    {
        Context context = AppConfig.getInstance().getAppContext();
        int pid = android.os.Process.myPid();
        String processName = "";
        // Without a context or with a non-positive pid no lookup is tried and the empty name is
        // returned.
        if (context == null || pid <= 0)
        {
            return processName;
        }

        // The do/while(false) block lets each break skip to the /proc fallback when the service,
        // the list or a matching entry is missing.
        do
        {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null)
            {
                break;
            }

            List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
            if (processList == null)
            {
                break;
            }

            ActivityManager.RunningAppProcessInfo applicationProcess = null;
            try
            {
                for (ActivityManager.RunningAppProcessInfo process : processList)
                {
                    if (process.pid == pid)
                    {
                        applicationProcess = process;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
            }

            if (applicationProcess != null)
            {
                return applicationProcess.processName;
            }
        } while (false);

        // The kernel exposes the process's argument list here, with each argument ending in a NUL
        // byte.
        final String COMMAND_LINE_PATH = "/proc/" + pid + "/cmdline";

        // At most 128 bytes are read, so a longer name is cut short.
        final byte[] CMDLINE_BUFFER = new byte[128];
        FileInputStream cmdlineReader = null;
        do
        {
            try
            {
                cmdlineReader = new FileInputStream(COMMAND_LINE_PATH);
                int bytes = cmdlineReader.read(CMDLINE_BUFFER);
                if (bytes > 0)
                {
                    for (int i = 0; i < bytes; i++)
                    {
                        // Stops at the first zero or negative byte, so only the first argument is
                        // kept; for "com.app:push\0", bytes becomes 12.
                        if (CMDLINE_BUFFER[i] <= 0)
                        {
                            bytes = i;
                            break;
                        }
                    }
                    processName = new String(CMDLINE_BUFFER, 0, bytes, Charset.forName("UTF-8"));
                    // Only a read that returned data sets the name; otherwise the empty default is
                    // returned.
                    break;
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
            }
            finally {
                // Closing the stream.
                if (cmdlineReader != null) {
                    try {
                        cmdlineReader.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        } while (false);
        return  processName;
    }

    public static boolean isMainProcess(Context context)
    {
        final int processId = android.os.Process.myPid();
        String packageName = context.getPackageName();
        String processName = getProcessNameByPid(context, processId);
        // An empty name from a failed lookup never equals the package name, so it triggers the
        // /proc-based retry below.
        boolean matched = packageName.equals(processName);
        if (!matched)
        {
            processName = getProcessName();
            matched = packageName.equals(processName);
        }
        return matched;
    }
}
