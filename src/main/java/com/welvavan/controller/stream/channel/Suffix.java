package com.welvavan.controller.stream.channel;

/**
 * The extension RenameChannel appends to a downloaded file; EMPTY leaves the name as it is.
 */
public enum Suffix {
    EMPTY(""),
    APK_OR_RPK("apk"),
    HPK("hpk"),
    ZIP("zip"),
    RMVB("rmvb"),
    MP4("mp4"),
    MP3("mp3"),
    ISO("iso"),
    CSO("cso"),
    GBA("gba"),
    NDS("nds"),
    NES("nes"),
    NGP("ngp"),
    APKPATCH("patch");

    private final String suffix;

    Suffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
