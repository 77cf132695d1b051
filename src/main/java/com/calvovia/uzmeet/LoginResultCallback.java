package com.calvovia.uzmeet;

import f.a.b.a.j_2;

import java.util.HashMap;

/**
 * Passes the login map unchanged to the reply held for start_wechat_login.
 */
class LoginResultCallback implements MapResultCallback {
  final j_2.d_2 resultCallback;

  LoginResultCallback(MainActivity activity, j_2.d_2 resultCallback) {
    this.resultCallback = resultCallback;
  }

  @Override
  public void onResult(HashMap result) {
    this.resultCallback.a(result);
  }
}
