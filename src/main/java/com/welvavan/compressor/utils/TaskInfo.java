/*
 * Describes one decompression task: the source file, the target path and the byte counts used for
 * progress.
 */
package com.welvavan.compressor.utils;

import java.io.File;

public interface TaskInfo {

  File getFile();

  String getTarget();

  long getTotal();

  long getProgress();
}
