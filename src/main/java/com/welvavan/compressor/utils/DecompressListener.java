package com.welvavan.compressor.utils;

public interface DecompressListener {

  // entryName : item name in archive
  void onProgressUpdate(String entryName, long size, long progress, long total);

  /**
   * Success signal. Failures arrive through onFailure instead.
   */
  void onResult();

  void onFailure(Throwable t);

}
