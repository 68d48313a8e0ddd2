/*
 * The write methods share the signatures of OutputStream's, so stream subclasses such as
 * FileStreamWriter satisfy it with inherited methods.
 */
package com.welvavan.controller.stream.cipher;

import java.io.IOException;

/**
 * 定义写操作
 */
public interface StreamWriter {
    void write(byte[]buffer) throws IOException;

    void write(byte[]buffer, int offset, int length) throws IOException;

    void write(int oneByte) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

}
