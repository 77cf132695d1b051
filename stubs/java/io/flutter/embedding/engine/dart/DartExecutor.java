// Stand-in for the Flutter Dart executor: a messenger whose Dart side is played by whoever holds the engine.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private static final DartListener LOG_LISTENER = new DartListener() {
        @Override
        public void onInvoke(String channel, String method, Object arguments) {
            Log.i("DartExecutor", "invoke " + channel + " " + method + " " + arguments);
        }
    };

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartListener dartListener = LOG_LISTENER;
    /** Calls made before the Dart side listened; like the engine's channel buffers, they wait for it. */
    private final List<Object[]> buffered = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /**
     * Not a member of Flutter's DartExecutor: while the default listener is set, each call is
     * logged and kept, and the next listener gets only those kept calls.
     */
    @Override
    public synchronized void invokeDart(String channel, String method, Object arguments) {
        if (dartListener == LOG_LISTENER) {
            buffered.add(new Object[]{channel, method, arguments});
        }
        dartListener.onInvoke(channel, method, arguments);
    }

    @Override
    public synchronized void setDartListener(DartListener listener) {
        dartListener = listener == null ? LOG_LISTENER : listener;
        if (listener != null) {
            for (Object[] call : buffered) {
                listener.onInvoke((String) call[0], (String) call[1], call[2]);
            }
            buffered.clear();
        }
    }
}
