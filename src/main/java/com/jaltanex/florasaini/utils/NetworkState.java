package com.jaltanex.florasaini.utils;

/** State of a load: its status, which load, and a detail message (may be null or ""). */
public class NetworkState {
    private final Status status;
    private final NetworkMessages networkMessages;
    private final String detailMsg;

    public NetworkState(Status status, NetworkMessages networkMessages, String detailMsg) {
        this.status = status;
        this.networkMessages = networkMessages;
        this.detailMsg = detailMsg;
    }

    public Status getStatus() {
        return status;
    }

    public NetworkMessages getNetworkMessages() {
        return networkMessages;
    }

    public String getDetailMsg() {
        return detailMsg;
    }
}
