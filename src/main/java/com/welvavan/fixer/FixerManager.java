/*
 * Singleton that gathers the fixers, initialises each with the Application and later starts them;
 * initFixers must run before start, otherwise the set is empty and start does nothing.
 */
package com.welvavan.fixer;

import android.app.Application;

import com.welvavan.fixer.message.MessageWatchDog;
import com.welvavan.fixer.reflection.ReflectionFixer;

import java.util.HashSet;
import java.util.Set;

/**
 * @ClassName:FixerManager
 * @PackageName:com.welvavan.fixer
 * description:修复器管理类
 */
public class FixerManager {

    private Set<Fixer> fixers = new HashSet<>();

    public FixerManager initFixers(Application application) {
        fixers.add(ReflectionFixer.getInstance());
        fixers.add(MessageWatchDog.getInstance());
        // HashSet order is unspecified, so init and startup follow no fixed order; a repeat call
        // re-adds the same singletons without duplicates but runs init again.
        for (Fixer fixer : fixers) {
            fixer.init(application);
        }
        return this;
    }

    public void start() {
        for (Fixer fixer : fixers) {
            fixer.startup();
        }
    }

    public static FixerManager getInstance() {
        return FixerManagerHolder.INSTANCE;
    }

    private FixerManager() {}

    private static class FixerManagerHolder {

        private static final FixerManager INSTANCE = new FixerManager();
    }
}
