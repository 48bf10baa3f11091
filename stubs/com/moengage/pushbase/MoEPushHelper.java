// Stand-in for the MoEngage SDK (a push service that cannot be had here): keeps the app's push message listener.
package com.moengage.pushbase;

public class MoEPushHelper {
    private static final MoEPushHelper INSTANCE = new MoEPushHelper();

    private PushMessageListener messageListener;

    public static MoEPushHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setMessageListener(PushMessageListener listener) {
        messageListener = listener;
    }

    public synchronized PushMessageListener getMessageListener() {
        return messageListener;
    }
}
