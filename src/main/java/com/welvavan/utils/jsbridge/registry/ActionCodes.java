/*
 * Numeric action codes, 1 through 25, that key the processor table built by ProcessorRegistry.
 */
package com.welvavan.utils.jsbridge.registry;

/**
 * Each code must stay unique: the registry puts processors into a SparseArray, where a repeated
 * key replaces the processor stored earlier. The codes run without gaps, but SparseArray does not
 * require that.
 */
public class ActionCodes {

    public static final int INLINE_BROWSER = 1;

    public static final int RECOMMEND_TOPIC_DETAIL = 2;

    public static final int RECOMMEND_TOPIC_LIST = 3;

    public static final int RECOMMEND_VIDEO_LIST = 4;

    public static final int OPEN_SINGLE_PICTURE_DETAIL = 5;

    public static final int RECOMMEND_IMAGE_LIST = 6;

    public static final int CATEGORY_LIST = 7;

    public static final int ACTION_GAME_DOWNLOAD = 8;

    public static final int ACTION_GAME_STATE = 9;

    /**
     * ACTIVITY_NAVIGATION is 10 and PUBLISH_TOPIC is 11, the reverse of the order in which the
     * registry stores them, which makes no difference to lookup.
     */
    public static final int ACTIVITY_NAVIGATION = 10;

    public static final int PUBLISH_TOPIC = 11;

    public static final int GAME_DETAIL = 12;

    public static final int PROFILE_DETAIL = 13;

    public static final int APP_BROWSER = 14;

    public static final int RESOURCE_TOOL_RING = 15;

    public static final int SHARE = 16;

    public static final int HOT_TOPIC = 17;

    public static final int FREE_CDN_ACTIVATION = 18;

    public static final int APP_HOME = 19;

    public static final int ACCOUNT_SECURITY = 20;

    public static final int PROFILE_EXCHANGE_CENTER = 21;

    public static final int GAME_DOWNLOAD_CENTER = 22;

    public static final int PROFILE_FAVOR = 23;

    public static final int LAUNCH_ACTIVITY = 24;

    public static final int ACTIVITY_ACTION = 25;
}
