/*
 * Callback that reports a single success or failure outcome.
 */
package com.quavedor;

public interface BoolCallback {
  void callback(boolean success);
}
