package com.welvavan.compressor.zlib;

import java.util.zip.ZipEntry;

/**
 * An entry of an HpkArchive.
 */
public class HpkEntry {
    final ZipEntry entry;

    HpkEntry(ZipEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    /**
     * The size of the entry's data, -1 when unknown.
     */
    public long getSize() {
        return entry.getSize();
    }

    public long getCompressedSize() {
        return entry.getCompressedSize();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }

    @Override
    public String toString() {
        return entry.getName();
    }
}
