package belletec.coco.http;

/**
 * Receives the response body of a CocoHttpGetTask or CocoHttpJsonTask on the main thread.
 */
public interface CocoHttpCallBack {
    void onCallback(String json);
}
