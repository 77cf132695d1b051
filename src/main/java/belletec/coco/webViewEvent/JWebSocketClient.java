/*
 * Each of the four connection callbacks that the library calls only writes one line to the Android
 * log under one tag. None of them reconnects or keeps state.
 */
package belletec.coco.webViewEvent;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Chat websocket client that only logs; callers override onMessage to handle messages.
 */
public class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "JWebSocketClient";

    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // On a successful upgrade the logged status is normally 101.
        Log.d(TAG, "onOpen: " + handshakedata.getHttpStatus() + " " + handshakedata.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage: " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: " + code + " " + reason + " remote:" + remote);
    }

    @Override
    public void onError(Exception ex) {
        // Passing ex as the throwable argument also writes its stack trace to the log.
        Log.e(TAG, "onError: " + ex, ex);
    }
}
