/*
 * Reads and toggles mobile data and asks about tethering through the system connectivity and
 * telephony services, reaching hidden methods by reflection. The singleton is built on the first
 * getInstance and needs the application context already set, or the constructor throws. Below API
 * 21, reading and writing both call hidden ConnectivityManager methods. From 21 on, the state is
 * read from a global setting and written by running a phone service call through su, with the
 * call's transaction code found by reflection. Reads and the tethering check return false on
 * failure; writes log and give up.
 */
package com.welvavan.share.translate.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FakeConnectivityManager {
    private static final String TAG = "FakeConnectivityManager";
    private ConnectivityManager connectivityManager;

    private Context context = RapidShareApplication.getInstance().getContext();

    /**
     * Holder idiom: the instance is created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        public static FakeConnectivityManager instance = new FakeConnectivityManager();
    }

    public static FakeConnectivityManager getInstance() {
        return InstanceHolder.instance;
    }

    private FakeConnectivityManager() {
        if (context == null) {
            throw new IllegalStateException("app not initialized!!!!!");
        }
        connectivityManager = getConnectivityManager(context);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Below API 21 this asks the hidden getMobileDataEnabled method; from 21 on it reads the global
     * setting instead. Any reflection failure yields false.
     */
    public boolean isMobileDataEnabled() {
        boolean res = false;
        if (!AndroidVersion.isAtLeastApi21()) {
            Method getMobileDataEnabled;
            try {
                getMobileDataEnabled = connectivityManager.getClass().getMethod("getMobileDataEnabled");
                getMobileDataEnabled.setAccessible(true);
                res = (Boolean) getMobileDataEnabled.invoke(connectivityManager);
            } catch (NoSuchMethodException e) {
                Logger.e(TAG, "getMobileDataEnabled method not found!!!");
            } catch (InvocationTargetException e) {
                Logger.error(TAG, "getMobileDataEnabled invocation target ex ", e);
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "getMobileDataEnabled IllegalAccessException ex ", e);
            }
        } else {
            res = readMobileDataSetting(context);
        }
        return res;
    }

    /**
     * Any failure, including a missing transaction code or a failed reflective call, is logged and
     * swallowed, so the caller gets no sign that the state did not change.
     */
    public void setMobileDataEnabled(boolean b) {
        try {
            if (!AndroidVersion.isAtLeastApi21()) {
                Method setMobileDataEnabled = connectivityManager.getClass().getMethod(
                        "setMobileDataEnabled", boolean.class);
                setMobileDataEnabled.setAccessible(true);
                setMobileDataEnabled.invoke(connectivityManager, b);
            } else {
                setMobileDataEnabledByCommand(context, b);
            }
        } catch (Exception e) {
            Logger.error(TAG, "setMobileDataEnabled error ", e);
        }
    }

    /**
     * setMobileDataEnabled calls this only from API 21 on; below 21 it returns without doing
     * anything.
     */
    public static void setMobileDataEnabledByCommand(Context context, boolean bValue)
            throws Exception {
        try {
            // Maps the flag to 1 or 0 for the final i32 argument.
            int state = 0;
            if(bValue)
                state = 1;
            else
                state = 0;
            String transactionCode = getTelephonyTransactionCode(context);
            // Above 21, one command runs per active subscription, each shaped "service call phone
            // <code> i32 <subId> i32 <state>", so two active SIMs give two commands; at exactly 21
            // the command carries only the state.
            if(Build.VERSION.SDK_INT > 21) {
                SubscriptionManager mSubscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                for (int i = 0; i < mSubscriptionManager.getActiveSubscriptionInfoList().size(); i++) {
                    // The code check sits inside the loop, so an empty code runs no command for
                    // any subscription.
                    if (transactionCode != null && transactionCode.length() > 0) {
                        int subscriptionId = mSubscriptionManager.getActiveSubscriptionInfoList()
                                .get(i).getSubscriptionId();
                        String command = "service call phone " + transactionCode + " i32 " + subscriptionId
                                + " i32 " + state;
                        // With "-c", su runs the command string through a shell. The process is
                        // waited for, but the command's own outcome is not checked.
                        executeSuCommand(context, "-c", command);
                    }
                }
            } else if(Build.VERSION.SDK_INT == 21) {
                if (transactionCode != null && transactionCode.length() > 0) {
                    String command = "service call phone " + transactionCode + " i32 " + state;
                    executeSuCommand(context, "-c", command);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            // Rethrows unchanged; setMobileDataEnabled logs it.
            throw e;
        }
    }

    /**
     * Reads the global integer "mobile_data", treating a missing value as 0; only the value 1
     * counts as enabled.
     */
    private static boolean readMobileDataSetting(Context context) {
        boolean bEnable = false;
        if(Build.VERSION.SDK_INT >= 21) {
            int i = Settings.Global.getInt(context.getContentResolver(),"mobile_data", 0);
            if(i == 1) {
                bEnable = true;
            } else {
                bEnable = false;
            }
        } else {
            bEnable = false;
        }
        return bEnable;
    }

    /**
     * Goes from the TelephonyManager's hidden getITelephony result to the class enclosing that
     * object's class, and returns that class's static int TRANSACTION_setDataEnabled as a decimal
     * string. A failure at any step is logged and rethrown.
     */
    private static String getTelephonyTransactionCode(Context context) throws Exception {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> mTelephonyClass = Class.forName(mTelephonyManager.getClass().getName());
            Method mTelephonyMethod = mTelephonyClass.getDeclaredMethod("getITelephony");
            mTelephonyMethod.setAccessible(true);
            Object mTelephonyStub = mTelephonyMethod.invoke(mTelephonyManager);
            Class<?> mTelephonyStubClass = Class.forName(mTelephonyStub.getClass().getName());
            Class<?> mClass = mTelephonyStubClass.getDeclaringClass();
            Field field = mClass.getDeclaredField("TRANSACTION_setDataEnabled");
            field.setAccessible(true);
            return String.valueOf(field.getInt(null));
        } catch (Exception e){
            Logger.error(TAG, "getTransactionCode error %s",e);
            throw e;
        }
    }

    /**
     * Tries "su" from the search path, then two fixed locations, stopping at the first attempt
     * where starting and waiting throw nothing; if all three throw, the failures are only logged.
     */
    private static void executeSuCommand(Context context,String option, String command){
        String su = "su";
        boolean succeed = false;
        for(int i=0; i<3 && !succeed; i++) {
            if (i == 1){
                su = "/system/xbin/su";
            } else if (i == 2) {
                su = "/system/bin/su";
            }
            try {
                Process process = Runtime.getRuntime().exec(new String[]{su, option, command});
                try {
                    // Closing stdin gives the process end of input at once, so it cannot sit
                    // waiting for input that never comes.
                    process.getOutputStream().close();
                    process.waitFor();
                } finally {
                    // destroy in finally releases the process even when waitFor is interrupted.
                    process.destroy();
                }
                succeed = true;
            } catch (Exception e){
                succeed = false;
                Logger.error(TAG, "executeCommandViaSu error %s",e);
            }
        }
    }

    /**
     * Reflective call on the connectivity service; every failure path returns false.
     */
    public boolean isTetheringSupported() {
        try {
            Method isTetheringSupported = connectivityManager.getClass().getMethod(
                    "isTetheringSupported");
            isTetheringSupported.setAccessible(true);
            return (Boolean) isTetheringSupported.invoke(connectivityManager);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "isTetheringSupported method not found!!!");
        } catch (InvocationTargetException e) {
            Logger.error(TAG, "isTetheringSupported invocation target ex ", e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "isTetheringSupported IllegalAccessException ex ", e);
        }
        return false;
    }
}
