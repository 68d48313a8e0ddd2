/*
 * Holds one Activity in a static field; the getter returns whatever was last set, possibly null.
 */
package com.welvavan.ui.home;

import android.app.Activity;

public class CurrentActivityHolder {

    private static Activity currentActivity;

    public static Activity getCurrentActivity(){
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity){
        currentActivity = activity;
    }
}
