/*
 * Callback contract through which a component receives the Application's create and terminate
 * events.
 */
package com.welvavan;

import android.app.Application;

/** 介入Application对象的生命周期事件 */
public interface AppLifecycle {
    void onAppCreate(Application app);

    void onTerminate();
}
