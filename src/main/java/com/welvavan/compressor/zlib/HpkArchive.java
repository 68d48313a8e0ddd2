package com.welvavan.compressor.zlib;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an hpk: a zip archive whose entry data are encoded by HpkEncode. getInputStream gives the
 * entry's data still encoded; readers decode each chunk with HpkEncode.encode.
 */
public class HpkArchive implements Closeable {
    private final ZipFile zipFile;

    public HpkArchive(File file) throws IOException {
        zipFile = new ZipFile(file);
    }

    public Enumeration<HpkEntry> entries() {
        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
        return new Enumeration<HpkEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public HpkEntry nextElement() {
                return new HpkEntry(entries.nextElement());
            }
        };
    }

    /**
     * The entry of that name, or null.
     */
    public HpkEntry getEntry(String name) {
        ZipEntry entry = zipFile.getEntry(name);
        return entry == null ? null : new HpkEntry(entry);
    }

    public InputStream getInputStream(HpkEntry entry) throws IOException {
        return zipFile.getInputStream(entry.entry);
    }

    public int size() {
        return zipFile.size();
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
