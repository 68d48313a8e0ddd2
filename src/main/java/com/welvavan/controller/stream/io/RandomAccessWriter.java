package com.welvavan.controller.stream.io;

import com.welvavan.controller.stream.cipher.StreamWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes into an existing file from a position set with seek; used to resume a download.
 */
public class RandomAccessWriter extends RandomAccessFile implements StreamWriter {

    public RandomAccessWriter(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    /**
     * A RandomAccessFile writes straight to the file, so there is nothing to flush.
     */
    @Override
    public void flush() throws IOException {
    }
}
