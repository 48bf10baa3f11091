// Stand-in for the Agora RTC SDK's engine (the video-call service cannot be had here; nothing is sent, captured or
// drawn). It keeps the canvases, mute flags and camera the app sets, and plays
// the service's side of a call with the other party (the artist, REMOTE_UID) in the channel: joinChannel reports
// onJoinChannelSuccess, then onUserJoined and onFirstRemoteVideoDecoded; remoteUserOffline() reports the artist
// leaving; leaveChannel reports onLeaveChannel. Callbacks are posted to the main thread's queue (the service calls
// from a thread of its own; the app posts to the UI thread itself): none before create() returns, none after
// destroy(). Tests read the state from getLastCreated().
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    /** The uid of the other party (the artist) in the channel. */
    public static final int REMOTE_UID = 1;

    private static RtcEngine current;
    private static RtcEngine lastCreated;

    private final IRtcEngineEventHandler handler;
    private final Handler queue = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;
    private String token;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean inChannel;
    private boolean remoteInChannel;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean frontCamera = true;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** One engine at a time: a new one replaces (destroys) the one before. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("context, app id and handler are required");
        }
        destroy();
        current = new RtcEngine(appId, handler);
        lastCreated = current;
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.destroyed = true;
            current.inChannel = false;
            current.remoteInChannel = false;
            current.queue.removeCallbacksAndMessages(null);
            current = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    /** Returns 0, or a negative code when destroyed, already in a channel or given no channel name. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (destroyed || inChannel) return -17;
        if (channelName == null || channelName.isEmpty()) return -2;
        this.token = token;
        this.channel = channelName;
        this.uid = optionalUid;
        inChannel = true;
        remoteInChannel = true;
        joinedAt = SystemClock.elapsedRealtime();
        report(() -> handler.onJoinChannelSuccess(channelName, optionalUid, elapsed()));
        report(() -> handler.onUserJoined(REMOTE_UID, elapsed()));
        report(() -> handler.onFirstRemoteVideoDecoded(REMOTE_UID, 640, 360, elapsed()));
        return 0;
    }

    /** The other party leaves the channel (hangs up): reports onUserOffline(REMOTE_UID, 0). */
    public void remoteUserOffline() {
        if (inChannel && remoteInChannel) {
            remoteInChannel = false;
            report(() -> handler.onUserOffline(REMOTE_UID, 0));
        }
    }

    public int leaveChannel() {
        if (inChannel) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            inChannel = false;
            remoteInChannel = false;
            report(() -> handler.onLeaveChannel(stats));
        }
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void report(Runnable callback) {
        queue.post(() -> {
            if (!destroyed) callback.run();
        });
    }

    public static RtcEngine getLastCreated() {
        return lastCreated;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas() {
        return remoteCanvas;
    }

    /** The token, channel and uid of the last join (kept after leaving). */
    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    public int getUid() {
        return uid;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
