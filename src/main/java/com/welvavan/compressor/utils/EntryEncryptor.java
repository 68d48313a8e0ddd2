package com.welvavan.compressor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

/**
 * Changes the bytes of chosen entries while ZipUtils.decompressZip writes them out.
 */
public abstract class EntryEncryptor {

    public abstract boolean shouldEncrypt(ZipEntry entry);

    /**
     * Changes the chunk in place before it is written; may write to the output first.
     *
     * @param length   bytes of the chunk in use
     * @param progress bytes of the entry already written, the chunk's offset in the entry
     */
    public abstract void encrypt(OutputStream out, byte[] chunk, long length, long progress, ZipEntry entry)
            throws IOException;

    public void encryptChunk(OutputStream out, byte[] chunk, int length, long progress, ZipEntry entry)
            throws IOException {
        encrypt(out, chunk, length, progress, entry);
    }
}
