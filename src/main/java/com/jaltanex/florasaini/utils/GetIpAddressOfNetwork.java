package com.jaltanex.florasaini.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** The device's own IPv4 address on its network, sent along with a purchase. */
public class GetIpAddressOfNetwork {

    public GetIpAddressOfNetwork(Context context) {
    }

    public String getIPaddress() {
        try {
            // The order is that of the system's enumeration, so with both Wi-Fi and mobile data
            // up, whichever interface comes first wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException ignored) {
        }
        // Reached when no interface has a non-loopback IPv4 address, or when either caught
        // exception ends the walk.
        return "";
    }
}
