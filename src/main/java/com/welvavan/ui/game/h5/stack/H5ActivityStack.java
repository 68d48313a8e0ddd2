/*
 * Static registry of H5 game activities keyed by class, holding weak references so an entry does
 * not keep its activity alive. The LinkedHashMap keeps insertion order for the iterator, and
 * pushing a class again replaces its entry without moving it. isActivityAlive combines the lookup
 * with the finishing and destroyed checks.
 */
package com.welvavan.ui.game.h5.stack;

import com.welvavan.ui.game.h5.H5BaseGameActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class H5ActivityStack {

    /** 游戏activity栈 */
    public static HashMap<Class<?>, WeakReference<H5BaseGameActivity>> activities = new LinkedHashMap<>(3);

    /** 将activity放入栈 */
    public static void push(H5BaseGameActivity activity, Class<?> name) {
        activities.put(name, new WeakReference<>(activity));
    }

    /** 将activity从栈中移除 */
    public static void remove(H5BaseGameActivity activity) {
        // Finds the entry whose referent is this activity and removes it by the activity's runtime
        // class, then returns at once so iteration does not continue over the changed map.
        for (WeakReference<H5BaseGameActivity> ref : activities.values()) {
            if (activity != null && ref.get() == activity) {
                activities.remove(activity.getClass());
                return;
            }
        }
    }

    /** 获取栈迭代器 */
    public static Iterator<WeakReference<H5BaseGameActivity>> getActivityIterator() {
        return activities.values().iterator();
    }

    /** 获取某个activity */
    public static H5BaseGameActivity getActivity(Class<?> name) {
        // Returns null both when the class was never pushed and when its activity has been garbage
        // collected.
        return activities.get(name) != null ? activities.get(name).get() : null;
    }

    /**
     * 该游戏的activity是否在栈中且未销毁
     */
    public static boolean isActivityAlive(Class<?> aClass) {
        H5BaseGameActivity activity = getActivity(aClass);
        if (activity == null) {
            return false;
        } else {
            return !activity.isFinishing() && !activity.isDestroyed();
        }
    }
}
