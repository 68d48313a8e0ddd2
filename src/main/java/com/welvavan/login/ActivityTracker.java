/*
 * Keeps one process-wide reference to the activity last passed to setCurrentActivity. The
 * reference is held weakly, so the tracker never keeps that activity alive. getCurrentActivity
 * returns null before the first set, or once the activity has been collected.
 */
package com.welvavan.login;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    private WeakReference<Activity> activityRef;


    private ActivityTracker(){

    }

    private static class ActivityTrackerHolder{
        private static ActivityTracker instance=new ActivityTracker();
    }

    public static ActivityTracker getInstance(){
        return ActivityTrackerHolder.instance;
    }



    @Nullable
    public Activity getCurrentActivity(){
        Activity activity=null;
        if(activityRef!=null){
            activity=activityRef.get();
        }
        return activity;
    }

    public void setCurrentActivity(Activity activity){
        activityRef=new WeakReference<>(activity);
    }
}
