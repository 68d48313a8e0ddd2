package com.welvavan.controller.stream.order;

/**
 * What a download is, which decides the chain it runs through (ChannelChainSelector): apk, hpk,
 * zip and xapk are checked and unpacked, everything else is only renamed.
 */
public enum FileType {
    EMPTY,
    APK_OR_RPK,
    HPK,
    ZIP,
    XAPK_OR_APKS,
    APKPATCH,
    RMVB,
    MP4,
    MP3,
    ISO,
    CSO,
    GBA,
    GBC,
    NDS,
    NES,
    SFC,
    SMD,
    N64,
    NGP,
    MAME,
    MAME4Droid,
    ARCADE
}
