/*
 * Callback that reports one of two outcomes, success or failure.
 */
package com.welvavan.share.util;

public interface ActionCallback {

  void onSuccess();

  void onFailure();
}
