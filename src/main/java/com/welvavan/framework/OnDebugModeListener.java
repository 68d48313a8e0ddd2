/*
 * Callback interface that receives the new debuggable flag.
 */
package com.welvavan.framework;

public interface OnDebugModeListener {

    void onDebugModeChanged(boolean debuggable);

}
