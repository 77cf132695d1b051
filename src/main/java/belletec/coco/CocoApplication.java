/*
 * Holds process-wide meeting state as a lazily created singleton: the RtcEngine with its event
 * handler, an HTTP client, and local data, statistics and room user list objects. create() sets up
 * the engine and HTTP client, initData() replaces the three data objects, and destroy() announces
 * leaving before tearing the engine down. Until create() and initData() run, the matching getters
 * return null.
 */
package belletec.coco;

import android.app.Application;

import belletec.coco.http.CocoHttpsClient;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoRoomUserList;
import belletec.coco.rtc.AgoraEventHandler;
import belletec.coco.rtc.EventHandler;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.util.CocoFileUtil;

import okhttp3.OkHttpClient;

import io.agora.rtc.RtcEngine;

public class CocoApplication {
    private static volatile CocoApplication instance = null;

    private RtcEngine mRtcEngine;
    /**
     * Created with the singleton so handlers can be registered before or after create(), which
     * passes this same handler to the engine.
     */
    private AgoraEventHandler mHandler = new AgoraEventHandler();

    private CocoLocalData mCocoLocal = null;
    private CocoDataManager mCocoDataManager = null;
    private CocoRoomUserList mCocoRoomUserList = null;
    private OkHttpClient okHttpClient;

    public static CocoApplication instance() {
        // 单例
        if (instance == null) {
            synchronized (CocoApplication.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance; the volatile field makes the finished
                // object visible to other threads.
                if (instance == null) {
                    instance = new CocoApplication();
                }
            }
        }
        return instance;
    }

    public void clearData() {
        if (mCocoDataManager != null) {
            mCocoDataManager.clearAllData();
        }

        if (mCocoRoomUserList != null) {
            mCocoRoomUserList.clear();
        }
    }

    public void create(Application application) {
        try {
            // Creates and Initializes The Instance Of {@link RtcEngine}
            mRtcEngine = RtcEngine.create(application, CocoConfig.private_app_id, mHandler);
            mRtcEngine.setLogFile(CocoFileUtil.initializeLogFile(application));//Sets the log file
            // A throw from any step here is only printed, so later fields stay null; an engine
            // failure also leaves okHttpClient unset.
            okHttpClient = CocoHttpsClient.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CocoDataManager dataManager() {
        return mCocoDataManager;
    }

    /***
     * 反初始化
     *
     */

    public void destroy() {
        //通知离开会议
        CocoIOSocket.instance().emit("LEAVE_MEETING");
        RtcEngine.destroy();
        mRtcEngine = null;
        okHttpClient = null;
    }

    /***
     * 初始化数据
     *
     */

    public void initData() {
        // Old objects are cleared before being replaced, so anything still holding them sees them
        // emptied.
        clearData();
        mCocoLocal = new CocoLocalData();
        mCocoDataManager = new CocoDataManager();
        mCocoRoomUserList = new CocoRoomUserList();
    }

    public CocoLocalData local() {
        return mCocoLocal;
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    /***
     * Registers An Event Handler With {@link AgoraEventHandler}
     *
     ->Parameters<-
     *
     * @param handler houses the callback functions
     *
     */
    public void registerEventHandler(EventHandler handler) {
        mHandler.addHandler(handler);
    }

    /***
     * Removes The Given Event Handler
     *
     ->Parameters<-
     *
     * @param handler houses the callback functions
     *
     */
    public void removeEventHandler(EventHandler handler) {
        mHandler.removeHandler(handler);
    }

    public CocoRoomUserList roomUserList() {

        return mCocoRoomUserList;
    }

    public RtcEngine rtcEngine() {

        return mRtcEngine;
    }
}
