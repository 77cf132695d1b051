/*
 * Single-method callback through which native code passes a result map onward.
 */
package com.calvovia.uzmeet;

import java.util.HashMap;

public interface MapResultCallback {
  void onResult(HashMap result);
}
