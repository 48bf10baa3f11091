package com.jaltanex.florasaini.interfaces;

import com.moengage.pushbase.PushMessageListener;

/**
 * The app's listener for MoEngage push messages, registered by MoEngageUtil.init. The default handling is kept.
 */
public class MoEngagePushListener extends PushMessageListener {
}
