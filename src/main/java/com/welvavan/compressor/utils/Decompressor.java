/*
 * Contract for decompressing one task and reporting progress and outcome to a DecompressListener.
 */
package com.welvavan.compressor.utils;

public interface Decompressor<T extends TaskInfo> {

  void decompress(DecompressListener listener, T taskInfo);

}
