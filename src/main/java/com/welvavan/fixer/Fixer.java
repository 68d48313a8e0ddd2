/*
 * Contract for a startup fixer: init binds the Application and returns the fixer, then startup
 * activates it.
 */
package com.welvavan.fixer;

import android.app.Application;
import android.support.annotation.NonNull;

/**
 * @ClassName:Fixer
 * @PackageName:com.welvavan.fixer
 * description:修复器接口
 */
public interface Fixer {

    Fixer init(@NonNull Application application);

    void startup();
}
