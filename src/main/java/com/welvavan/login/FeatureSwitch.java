/*
 * Holds two feature flags, for the game page and the community page, together with whether the
 * latest update changed either one. Callers set the flags from server replies and read them
 * through the static getters. Each setter clears its changed mark when the new value equals the
 * current one, so isChanged reflects only the most recent call to each setter.
 */
package com.welvavan.login;

import com.welvavan.build.BuildInfo;

public class FeatureSwitch {


    private static FeatureSwitch instance;


    private boolean openBbs=true;
    private boolean openBbsChanged=false;
    private boolean openGameChanged=false;
    /**
     * Defaults to on only for build flavors containing "_welvavan", "_tencent" or "_web"; a later
     * setOpenGame call overrides it.
     */
    private boolean openGame=isOpenGameChannel();



    public static FeatureSwitch getInstance() {
        if (instance == null) {
            instance = new FeatureSwitch();
        }
        return instance;
    }


    private FeatureSwitch() {
    }


    /**
     * Example: openGame is true and setOpenGame(false) sets it false and marks it changed. A
     * second setOpenGame(false) clears the mark again.
     */
    public  void setOpenGame(boolean isOpenGame){
        if (isOpenGame==openGame){
            openGameChanged =false;
        }else {
            openGame =isOpenGame;
            openGameChanged =true;
        }
    }

    public  void setOpenBbs(boolean aOpenBbs){
        if (aOpenBbs==openBbs){
            openBbsChanged =false;
        }else {
            openBbs =aOpenBbs;
            openBbsChanged =true;
        }
    }

    private boolean isOpenGameChannel() {
        String channel = BuildInfo.getBuildFlavor();
        return channel.contains("_welvavan") || channel.contains("_tencent") || channel.contains("_web");
    }


    public static boolean isOpenGame(){
        return getInstance().openGame;
    }

    public static boolean isOpenBbs(){
        return getInstance().openBbs;
    }

    public static boolean isChanged(){
        return getInstance().openGameChanged || getInstance().openBbsChanged;
    }
}
