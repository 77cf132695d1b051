/*
 * Turns a VIEW intent that carries a URI into a delayed join_meeting_from_h5 call on the Flutter
 * channel. The constructor and handleIntent both store the intent and channel, then call
 * scheduleDeepLink. That method saves the URI in the uri field and starts a one-second timer. The
 * timer thread posts message 1 to a Handler, so handleJoinMeetingLink runs on that Handler's
 * looper thread and reads the uri field as it stands at that moment. Only URIs whose host is
 * join_meeting produce a call.
 */
package com.calvovia.uzmeet;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DeepLinkHandler {
  private Uri uri;
  Intent intent;
  MethodChannel channel;
  Timer timer;

  public DeepLinkHandler(Intent intent, MethodChannel channel) {
    this.intent = intent;
    this.channel = channel;
    scheduleDeepLink();
  }

  private void handleJoinMeetingLink() {
    // Reads the shared uri and timer fields. When a second link arrives within a second, the earlier
    // timer has been cancelled and only the newer link is sent.
    timer.cancel();
    String host = uri.getHost();
    String scheme = uri.getScheme();
    String path = uri.getPath();
    if (host.equals("join_meeting")) {
      HashMap<String, Object> resul = new HashMap<>();
      // channelId is null when the link has no channelid parameter; password is added only when it
      // is present and non-empty.
      resul.put("channelId",uri.getQueryParameter("channelid"));
      if (uri.getQueryParameter("password") != null && !uri.getQueryParameter("password").equals("")) {
        resul.put("password",uri.getQueryParameter("password"));
      }
      this.channel.invokeMethod("join_meeting_from_h5", resul);
    }
  }

  private void scheduleDeepLink() {
    String action = this.intent.getAction();
    Uri data = this.intent.getData();

    if (Intent.ACTION_VIEW.equals(action) && data != null) {
      uri = data;
      // it has uri, so consider whether handle it like following
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          int what = msg.what;
          if (what == 1) {
            handleJoinMeetingLink();
          }
        }
      };
      if (timer != null) {
        timer.cancel();
      }
      timer = new Timer(true);
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          handler.sendEmptyMessage(1);
        }
      };
      timer.schedule(timerTask, 1000);
    }
  }

  public void handleIntent(Intent intent, MethodChannel channel) {
    this.intent = intent;
    this.channel = channel;
    scheduleDeepLink();
  }
}
