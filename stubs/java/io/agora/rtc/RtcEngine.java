// Stand-in for the RTC SDK's engine (the media service, camera and microphone are not on this machine).
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * One engine at a time, made by create() and dropped by destroy(). Joining and leaving answer on
 * the engine's own event thread, which also reports RtcStats every 2 seconds while joined. The
 * setters and toggles only keep the state they are given and return 0.
 * <p>
 * {@link #getEventHandler()} is the one member the real engine does not have: it is the hook
 * through which a test plays the media service's other side (other users joining, volumes, ...).
 */
public class RtcEngine {

    private static final long STATS_PERIOD_MS = 2000;

    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final ScheduledExecutorService eventThread;
    private final Random random = new Random();

    private String logFile;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, Integer> remoteRenderModes = new HashMap<>();
    private final Map<Integer, Boolean> remoteVideoMuted = new HashMap<>();
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private int clientRole;
    private boolean localAudioMuted;
    private boolean localAudioEnabled = true;
    private boolean localVideoMuted;
    private boolean localVideoEnabled = true;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean speakerphone;
    private int volumeIndicationInterval;
    private int volumeIndicationSmooth;
    private boolean volumeIndicationReportVad;
    private boolean frontCamera = true;

    private String channel;
    private int uid;
    private long joinedAt;
    private ScheduledFuture<?> statsTask;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
        eventThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "RtcEngine-events");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Never throws in this stub; after the first call it returns the same engine and ignores the
     * new context, app ID and handler until destroy().
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new RtcEngine(context, appId, handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            synchronized (instance) {
                instance.stopStats();
                instance.channel = null;
            }
            instance.eventThread.shutdown();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** The handler given to create(); a test calls its callbacks to play the media service's other side. */
    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    /**
     * No service checks the token or app ID here, so a join always succeeds; a uid of 0 is
     * replaced by a random one from 1 to Integer.MAX_VALUE - 1.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        joinedAt = System.currentTimeMillis();
        final String joinedChannel = channel;
        final int joinedUid = uid;
        final long start = joinedAt;
        eventThread.execute(() -> handler.onJoinChannelSuccess(joinedChannel, joinedUid,
                (int) (System.currentTimeMillis() - start)));
        stopStats();
        statsTask = eventThread.scheduleAtFixedRate(() -> {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - start) / 1000);
            handler.onRtcStats(stats);
        }, STATS_PERIOD_MS, STATS_PERIOD_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel != null) {
            stopStats();
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
            channel = null;
            eventThread.execute(() -> handler.onLeaveChannel(stats));
        }
        return 0;
    }

    private void stopStats() {
        if (statsTask != null) {
            statsTask.cancel(false);
            statsTask = null;
        }
    }

    public synchronized int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoEncoderConfiguration = config;
        return 0;
    }

    public synchronized int setRemoteRenderMode(int uid, int renderMode) {
        remoteRenderModes.put(uid, renderMode);
        return 0;
    }

    public synchronized int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public synchronized int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public synchronized int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        volumeIndicationSmooth = smooth;
        volumeIndicationReportVad = reportVad;
        return 0;
    }

    public synchronized int muteRemoteVideoStream(int uid, boolean muted) {
        remoteVideoMuted.put(uid, muted);
        return 0;
    }

    public synchronized int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }
}
