// Stand-in for the Flutter binary messenger: the path between the app's channels and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Receives what the app sends to the Dart side through MethodChannel.invokeMethod. */
    interface DartListener {
        void onInvoke(String channel, String method, Object arguments);
    }

    /** Used by MethodChannel; a null handler removes the channel's handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Dart -> app: delivers the call to the channel's handler (notImplemented when none is set). */
    void send(String channel, MethodCall call, MethodChannel.Result result);

    /** App -> Dart: hands the call to the Dart listener. */
    void invokeDart(String channel, String method, Object arguments);

    /** Sets who plays the Dart side (it first gets the calls made before anyone listened); null restores the default, which logs each call. */
    void setDartListener(DartListener listener);
}
