/*
 * Walks the network interfaces in order and returns the first non-loopback IPv4 address as text;
 * the context is not used.
 */
package com.nordato.insuining.app.zxb;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 取本机的 IPv4 地址，用于统计事件
 */
public class GetIPUtil {

    /**
     * @return 第一个非回环的 IPv4 地址，没有网络时为 null
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
