/*
 * Replaces the app's Instrumentation so that activity launches are held back until HTApplication
 * reports it is initialized. A launch of any class outside a fixed whitelist is redirected to
 * WaitingActivity, with the original extras copied and the target class name stored under the
 * "TAEGET" extra. Every call is forwarded to the Instrumentation passed to initOldInstrumentation,
 * which therefore must run before any other method. The start-activity path calls that object's
 * execStartActivity through reflection, using the signature that matches the API level.
 * callActivityOnCreate also records whether each activity's mInstrumentation is a standard one.
 */
package com.welvavan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：拦截activity，启动自定义的等待activity
 */
public class InterceptInstrumentation extends Instrumentation {

    /**
     * Fully qualified class names allowed to open before initialization. initOldInstrumentation
     * adds the same four names again on each call, so duplicates can appear, but they do not
     * change the result of contains.
     */
    private List<String> whitelistActivities = new ArrayList<>();

    /**
     * The Instrumentation being wrapped. It is null until initOldInstrumentation runs, and every
     * forwarding call dereferences it.
     */
    private Instrumentation originalInstrumentation = null;
    /**
     * Context used only to build the WaitingActivity intents.
     */
    private Context mContext;

    /**
     * Reflected execStartActivity of the wrapped instrumentation, with or without the trailing
     * Bundle parameter depending on API level. Each exec method must pass the argument count that
     * matches the variant found.
     */
    private Method execStartActivityMethod;


    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        return super.newApplication(cl, className, context);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {

        // Reads the private mInstrumentation field declared on android.app.Activity to see which
        // Instrumentation the framework installed in this activity. Only a class exactly equal to
        // Instrumentation or InterceptInstrumentation counts as standard, so any other subclass
        // sets the flag to false.
        try {
            //hook 完成判断
            Class<?> activityClz = Class.forName("android.app.Activity");
            Field field_mMainThread = activityClz.getDeclaredField("mInstrumentation");
            field_mMainThread.setAccessible(true);
            Object  instrumentation = field_mMainThread.get(activity);
            if (!Instrumentation.class.getName().equals(instrumentation.getClass().getName())
                    && !InterceptInstrumentation.class.getName().equals(instrumentation.getClass().getName())) {
                Logger.e(this, "fuck not standard api for mInstrumentation " + instrumentation.getClass().getName());
                HTApplication.setStandard(false);
            } else {
                Logger.info(this, "standard api for mInstrumentation %s", instrumentation.getClass().getName());
                HTApplication.setStandard(true);
            }
        } catch (ClassNotFoundException e) {
            Logger.e( this, "callActivityOnCreate clz not found " + e);
        }  catch (IllegalAccessException e) {
            Logger.e( this, "callActivityOnCreate IllegalAccessException " + e);
        } catch (NoSuchFieldException e) {
            Logger.e( this, "callActivityOnCreate NoSuchFieldException " + e);
        }
        // Runs after the try whatever the check's outcome, because reflection failures are only
        // logged. The activity's onCreate therefore always goes through the wrapped
        // instrumentation.
        originalInstrumentation.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent, ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance) throws InstantiationException, IllegalAccessException {

        Activity activity;
        final String className;
        // The target name comes only from the explicit component. An implicit intent gives an
        // empty name, which is never whitelisted, so before initialization it is redirected.
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            className = "";
        }
        Logger.info(this, "newActivity info " + info + ", clz " + clazz + ", className " + className);

        // The two checks combine into one rule: redirect only when the app is not initialized and
        // className is not whitelisted. For example, before init HomeActivity opens normally,
        // while any other explicit target becomes WaitingActivity.
        boolean shouldInterrupted = false;
        if (HTApplication.isInitialized() == false) {
            shouldInterrupted = true;
        }
        if (HTApplication.isInitialized() || whitelistActivities.contains(className)) {
            shouldInterrupted = false;
        }
        if (shouldInterrupted) {
            // putExtras copies only the extras of the original intent, not its action, data or
            // flags. The target is recorded from the resolved Class, so WaitingActivity receives a
            // name it can load later.
            Intent interruptedIntent = new Intent(mContext, WaitingActivity.class);
            interruptedIntent.putExtras(intent);
            interruptedIntent.putExtra("TAEGET", clazz.getName());
            activity = originalInstrumentation.newActivity(WaitingActivity.class, context, token, application, interruptedIntent, info, title, parent, id, lastNonConfigurationInstance);
        } else {
            activity = originalInstrumentation.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
        }
        return activity;
    }


    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException {

        Activity activity = null;
        try {
            // An explicit component overrides the className argument, so whitelist matching uses
            // the intent's real target.
            final String componentClassName2 = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (!StringUtils.isEmpty(componentClassName2)){
                className = componentClassName2;
            }
            Logger.info(this, "newActivity className " + className + ", intent " + intent + ", className " + className);

            boolean shouldInterrupted = true;
            if (HTApplication.isInitialized()) {
                shouldInterrupted = false;
            }
            if (HTApplication.isInitialized() || whitelistActivities.contains(className)) {
                shouldInterrupted = false;
            }
            if (shouldInterrupted) {
                Intent interruptedIntent = new Intent(mContext, WaitingActivity.class);
                className = intent.getComponent().getClassName();
                // Loading the target class, with static initialization via Class.forName, makes a
                // missing class fail here before WaitingActivity is created. The resulting
                // ClassNotFoundException is logged and rethrown as a ClassCastException carrying
                // its message.
                Class.forName(className, true, cl);
                cl.loadClass(className);
                interruptedIntent.putExtras(intent);
                interruptedIntent.putExtra("TAEGET", className);
                activity = originalInstrumentation.newActivity(cl, WaitingActivity.class.getName(), interruptedIntent);
            } else {
                activity = originalInstrumentation.newActivity(cl, className, intent);
            }
        } catch (ClassNotFoundException ex) {
            Logger.e(this, "new activity class not found " + ex);
            throw new ClassCastException(ex.getMessage());
        }
        return activity;
    }

    /**
     * Start path for API 16 and later, calling the Bundle variant of execStartActivity. The target
     * name comes from the explicit component, or else from PackageManager.resolveActivity with no
     * flags; when neither yields a name, the intent is passed on unchanged. Otherwise the same
     * whitelist and initialization rule as newActivity decides whether the launch is swapped for a
     * WaitingActivity intent.
     */
    @TargetApi(16)
    public ActivityResult execStartActivityApi16(Context who, IBinder contextThread, IBinder token,
                                           Activity target, Intent intent, int requestCode, Bundle options) {
        Logger.info(this, "execStartActivity intent " + intent + ", who " + who + ", sdk >= 16");
        String className = null;
        ActivityResult result = null;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo resolveInfo = who.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                className = resolveInfo.activityInfo.name;
            }
        }
        if (!StringUtils.isEmpty(className)) {
            boolean shouldInterrupted = true;
            if (HTApplication.isInitialized()) {
                shouldInterrupted = false;
            }
            if (HTApplication.isInitialized() || whitelistActivities.contains(className)) {
                shouldInterrupted = false;
            }
            if (shouldInterrupted) {
                Intent waitingIntent = new Intent(mContext, WaitingActivity.class);
                waitingIntent.putExtras(intent);
                waitingIntent.putExtra("TAEGET", className);
                try {
                    // Reflective call into the wrapped instrumentation. An IllegalAccessException
                    // is only logged and leaves result null, while an exception thrown by the call
                    // itself is unwrapped by rethrowCause.
                    result = (ActivityResult) execStartActivityMethod.invoke(originalInstrumentation, new Object[]{
                            who, contextThread, token, target,
                            waitingIntent, requestCode, options});
                } catch (IllegalAccessException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke IllegalAccessException 1 " + target);
                } catch (InvocationTargetException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke InvocationTargetException 1 " + target);
                    throw rethrowCause(e);
                }
            } else {
                try {
                    result = (ActivityResult) execStartActivityMethod.invoke(originalInstrumentation, new Object[]{
                            who, contextThread, token, target,
                            intent, requestCode, options});
                } catch (IllegalAccessException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke IllegalAccessException 2 " + target);
                } catch (InvocationTargetException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke InvocationTargetException 2 " + target);
                    throw rethrowCause(e);
                }
            }
        } else {
            try {
                result = (ActivityResult) execStartActivityMethod.invoke(originalInstrumentation, new Object[]{
                        who, contextThread, token, target,
                        intent, requestCode, options});
            } catch (IllegalAccessException e) {
                Logger.e(this, "mMethodExecStartActivity invoke IllegalAccessException 3 " + target);
            } catch (InvocationTargetException e) {
                Logger.e(this, "mMethodExecStartActivity invoke InvocationTargetException 3 " + target);
                throw rethrowCause(e);
            }
        }
        return result;
    }

    /**
     * Makes the same decision and forwarding as execStartActivityApi16, for the pre-16 signature
     * without the options Bundle. It must be paired with the six-parameter method that
     * findExecStartActivityMethod selects below API 16.
     */
    public ActivityResult execStartActivityLegacy(Context who, IBinder contextThread, IBinder token,
                                                  Activity target, Intent intent, int requestCode) {
        String className = null;
        ActivityResult result = null;
        Logger.info(this, "execStartActivity intent " + intent + ", who " + who + ", sdk < 16");
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo resolveInfo = who.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                className = resolveInfo.activityInfo.name;
            }
        }

        if (!StringUtils.isEmpty(className)) {
            boolean shouldInterrupted = true;
            if (HTApplication.isInitialized()) {
                shouldInterrupted = false;
            }
            if (HTApplication.isInitialized() || whitelistActivities.contains(className)) {
                shouldInterrupted = false;
            }

            if (shouldInterrupted) {
                Intent waitingIntent = new Intent(mContext, WaitingActivity.class);
                waitingIntent.putExtras(intent);
                waitingIntent.putExtra("TAEGET", className);

                try {
                    result = (ActivityResult) execStartActivityMethod.invoke(originalInstrumentation, new Object[]{
                            who, contextThread, token, target,
                            waitingIntent, requestCode});
                } catch (IllegalAccessException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke IllegalAccessException 1 666" + target);
                } catch (InvocationTargetException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke InvocationTargetException 1 666" + target);
                    throw rethrowCause(e);
                }
            } else {
                try {
                    result = (ActivityResult) execStartActivityMethod.invoke(originalInstrumentation, new Object[]{
                            who, contextThread, token, target,
                            intent, requestCode});
                } catch (IllegalAccessException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke IllegalAccessException 2 666" + target);
                } catch (InvocationTargetException e) {
                    Logger.e(this, "mMethodExecStartActivity invoke InvocationTargetException 2 666" + target);
                    throw rethrowCause(e);
                }
            }
        } else {
            try {
                result = (ActivityResult) execStartActivityMethod.invoke(originalInstrumentation, new Object[]{
                        who, contextThread, token, target,
                        intent, requestCode});
            } catch (IllegalAccessException e) {
                Logger.e(this, "mMethodExecStartActivity invoke IllegalAccessException 3 666" + target);
            } catch (InvocationTargetException e) {
                Logger.e(this, "mMethodExecStartActivity invoke InvocationTargetException 3 666" + target);
                throw rethrowCause(e);
            }
        }
        return result;
    }

    /**
     * Errors are thrown at once. A RuntimeException cause is returned as it is, and any other
     * cause, checked or null, is wrapped in a new RuntimeException. Returning rather than throwing
     * lets callers write throw rethrowCause(e), which the compiler treats as leaving the block.
     */
    private static RuntimeException rethrowCause(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    }

    /**
     * Class.getMethod finds only public methods and searches superclasses too, so a subclass of
     * Instrumentation resolves to the inherited method. With no wrapped instrumentation, the field
     * stays null and nothing is thrown.
     */
    private void findExecStartActivityMethod() throws NoSuchMethodException {
        if (originalInstrumentation != null) {
            Class<?> inClass = originalInstrumentation.getClass();
            if (AndroidVersion.isAtLeastApi16()) {
                execStartActivityMethod = inClass.getMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Activity.class,
                        Intent.class, int.class, Bundle.class);
            } else {
                execStartActivityMethod = inClass.getMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Activity.class,
                        Intent.class, int.class);
            }
            Logger.info(this, "obtainMethods execStartActivity method found %s", execStartActivityMethod);
        }
    }

    /**
     * The context and the wrapped instrumentation are stored, and the whitelist is filled, even
     * when the method lookup fails. The return value is true only when execStartActivity was
     * found.
     */
    public boolean initOldInstrumentation(Instrumentation instrumentation, Context ctx) {
        this.mContext = ctx;
        this.originalInstrumentation = instrumentation;

        whitelistActivities.add("com.welvavan.gametools.ui.SplashActivity");
        whitelistActivities.add("com.welvavan.ui.splash.FloorSplashActivity");
        whitelistActivities.add("com.welvavan.ui.home.ToolHomeActivity");
        whitelistActivities.add("com.welvavan.ui.home.HomeActivity");

        try {
            findExecStartActivityMethod();
            return true;
        } catch (NoSuchMethodException e) {
            Logger.e(this,  "initOldInstr error method not found e " + e);
        }
        return false;
    }
}
