// Stand-in for the MoEngage SDK (a push service that cannot be had here): what receives push messages. No message
// arrives here, so it has no callbacks.
package com.moengage.pushbase;

public class PushMessageListener {
}
