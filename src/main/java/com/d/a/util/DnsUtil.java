/*
 * Resolves a host name to IP address strings. getAllHostAddresses does the lookup, and the other
 * two methods format its result as the first address or as a semicolon-joined list.
 */
package com.d.a.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class DnsUtil {
    public DnsUtil() {
    }

    public static String[] getAllHostAddresses(String host) {
        int index;
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // An unresolvable host yields an empty array rather than null, so getFirstHostAddress
            // then returns null and getHostAddressesJoined returns an empty string.
            return new String[0];
        }

        String[] hostAddresses = new String[addresses.length];
        for(index = 0; index < hostAddresses.length; ++index) {
            hostAddresses[index] = addresses[index].getHostAddress();
        }

        return hostAddresses;
    }

    public static String getFirstHostAddress(String host) {
        String[] hostAddresses = getAllHostAddresses(host);
        return hostAddresses != null && hostAddresses.length != 0?hostAddresses[0]:null;
    }

    public static String getHostAddressesJoined(String host) {
        String[] hostAddresses = getAllHostAddresses(host);
        return StringUtil.join(hostAddresses, ";");
    }
}
