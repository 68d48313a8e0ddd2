/*
 * Lets a FileOutputStream act as a StreamWriter so transfers can write straight to a file; each
 * constructor forwards to the stream's own. The file opens at once, and FileNotFoundException is
 * thrown when it cannot. Without append set to true, an existing file is truncated.
 */
package com.welvavan.controller.stream.cipher;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 封装FileOutputStream 类
 */
public class FileStreamWriter extends FileOutputStream implements StreamWriter {

    public FileStreamWriter(File file) throws FileNotFoundException {
        super(file);
    }

    public FileStreamWriter(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    public FileStreamWriter(FileDescriptor fdObj) {
        super(fdObj);
    }

    public FileStreamWriter(String path) throws FileNotFoundException {
        super(path);
    }

    public FileStreamWriter(String path, boolean append) throws FileNotFoundException {
        super(path, append);
    }

    @Override
    public void flush()  throws IOException {
        super.flush();
    }
}
