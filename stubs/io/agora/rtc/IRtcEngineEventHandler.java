// Stand-in for the Agora RTC SDK (the video-call service cannot be had here): the engine's callbacks, each a no-op
// until overridden. RtcEngine (the stand-in) calls them on the main thread's queue, never during create().
package io.agora.rtc;

public class IRtcEngineEventHandler {

    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = 1;
    }

    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onLeaveChannel(RtcStats stats) {}

    public void onConnectionStateChanged(int state, int reason) {}

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}

    public void onNetworkTypeChanged(int type) {}

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
}
