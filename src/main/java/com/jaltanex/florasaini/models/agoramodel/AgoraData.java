package com.jaltanex.florasaini.models.agoramodel;

/** What the call screen needs to join a video-call channel. */
public class AgoraData {
    public String agora_app_id;
    public String access_token;
    public String channel;
    public String customer_uid;
}
