/*
 * Adapts a Flutter MethodChannel.Result to MapResultCallback: each map passed to onResult is
 * returned to Dart as a success.
 */
package com.calvovia.uzmeet;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

class LoginResultCallback implements MapResultCallback {
  final MethodChannel.Result resultCallback;

  LoginResultCallback(MainActivity activity, MethodChannel.Result resultCallback) {
    this.resultCallback = resultCallback;
  }

  @Override
  public void onResult(HashMap result) {
    this.resultCallback.success(result);
  }
}
