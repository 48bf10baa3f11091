// Stand-in for the Agora RTC SDK (the video-call service cannot be had here): only the constants the app uses.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
