package com.welvavan.framework.base.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream filter which counts the number of bytes that have passed through it.
 */
public class CountingOutputStream extends FilterOutputStream {
  /** The number of bytes which have passed through this stream. */
  private long bytesWritten = 0;

  /**
   * Create a counting output stream which wraps an existing
   * stream.
   * @param out the output stream to be wrapped
   */
  public CountingOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Get the number of bytes which have passed through this stream.
   * @return the number of bytes accumulated
   */
  public long getCount() {
    return bytesWritten;
  }

  /* Override this method to intercept the stream. */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // Passes the range to out in one call, not byte by byte as FilterOutputStream does. The count
    // grows only after the write returns, so a throwing write is not counted.
    out.write(b, off, len);
    bytesWritten += len;
  }

  /* Override this method to intercept the stream. */
  @Override
  public void write(int b) throws IOException {
    out.write(b);
    bytesWritten++;
  }

  /** Overridden to ensure underlying stream is closed. */
  @Override
  public void close() throws IOException {
    // Unlike FilterOutputStream.close, this does not call flush() before closing.
    out.close();
  }
}
