package com.jaltanex.florasaini.models.agoramodel;

/** Answer of the video-call keys request. */
public class AgoraMain {
    public boolean error;
    public String[] error_messages;
    public String message;
    public AgoraData data;
}
