/*
 * Mutable result holder pairing a list of ZipMetadata entries with an APK flag and a captured
 * Throwable; toString leaves out the flag.
 */
package com.welvavan.share.util.compressor.zip;

import java.util.ArrayList;

public class ZipInfoText {
    public ArrayList<ZipMetadata> zipMetadatas = new ArrayList<>();
    public boolean hasApk;
    public Throwable throwable;

    @Override
    public String toString() {
        return "ZipInfoText{" +
                "zipMetadatas=" + zipMetadatas +
                ", throwable=" + throwable +
                '}';
    }
}
