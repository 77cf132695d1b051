/*
 * Event-bus payload of code, status and data, received by MainActivity.onMessageEvent.
 */
package com.calvovia.uzmeet;

import java.util.HashMap;

public class MessageEvent {
  public int code;
  public int status;
  public HashMap data;
}
