/*
 * Lets a BufferedOutputStream act as a StreamWriter; the inherited stream methods meet the
 * interface, so writes are buffered before reaching the wrapped stream.
 */
package com.welvavan.controller.stream.cipher;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * 封装BufferedOuputStream 类
 */
public class BufferedStreamWriter extends BufferedOutputStream implements StreamWriter {

	public BufferedStreamWriter(OutputStream out) {
		super(out);
	}

	public BufferedStreamWriter(OutputStream out, int size) {
		super(out, size);
	}
}
