package com.welvavan.fixer.reflection;

import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;

import com.welvavan.fixer.Fixer;
import com.welvavan.logger.Logger;

import java.lang.reflect.Method;

/**
 * @ClassName:ReflectionFixer
 * @PackageName:com.welvavan.fixer.reflection
 * description:反射修复器, lifts the hidden API restriction of Android 9+ so the hook points can
 * reach framework members by reflection. The runtime's exemption call is itself found through
 * reflection on Class, which the restriction does not check.
 */
public class ReflectionFixer implements Fixer {

    public static final String TAG = "ReflectionFixer";

    private boolean fixed = false;

    public static ReflectionFixer getInstance() {
        return ReflectionFixerHolder.INSTANCE;
    }

    private ReflectionFixer() {
    }

    @Override
    public Fixer init(@NonNull Application application) {
        return this;
    }

    @Override
    public void startup() {
        if (fixed || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Object[]{new Class[]{String[].class}});
            Object runtime = getRuntime.invoke(null);
            // "L" is the prefix of every class signature, so every member is exempted.
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            fixed = true;
        } catch (Throwable e) {
            Logger.e(TAG, "reflection fix failed", e);
        }
    }

    private static class ReflectionFixerHolder {

        private static final ReflectionFixer INSTANCE = new ReflectionFixer();
    }
}
