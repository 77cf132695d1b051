package com.calvovia.uzmeet;

import android.os.Message;
import android.util.Log;

/**
 * Waits on its own thread for the account/precreate response of start_ali_pay, checking once a
 * second as payPollTask does, then tells postPayHandler (arg1 = 1) to start the Alipay payment.
 */
class AliPayTask implements Runnable {
  private static final long POLL_INTERVAL_MS = 1000;
  private final MainActivity activity;

  AliPayTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Like payPollTask, it keeps waiting while no response has come; a failed request leaves
    // aliPayResponse null.
    while (activity.payRequester.aliPayResponse == null) {
      try {
        Thread.sleep(POLL_INTERVAL_MS); // 每秒轮询一次
      } catch (InterruptedException e) {
        Log.e("阿里支付", "AliPayTask interrupted");
        return;
      }
    }
    Message msg = Message.obtain();
    msg.arg1 = 1;
    activity.postPayHandler.sendMessage(msg);
  }
}
