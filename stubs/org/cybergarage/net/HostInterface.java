// Stand-in for CyberLink UPnP (org.cybergarage.net.HostInterface): the host addresses UPnP binds to.
package org.cybergarage.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostInterface {

    public static final int IPV4_BITMASK = 1;

    private static String sInterface;

    /** Pins UPnP to one address of this host (for a host with several, or two instances on one host); null undoes it. */
    public static void setInterface(String ifaddr) {
        sInterface = ifaddr;
    }

    /** The up, non-loopback addresses of this host (IPv4 only when ipfilter has IPV4_BITMASK), or the pinned one. */
    public static InetAddress[] getInetAddress(int ipfilter, String[] interfaces) {
        List<InetAddress> result = new ArrayList<InetAddress>();
        try {
            if (sInterface != null) {
                result.add(InetAddress.getByName(sInterface));
            } else {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback()) {
                        continue;
                    }
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        if ((ipfilter & IPV4_BITMASK) == 0 || a instanceof Inet4Address) {
                            result.add(a);
                        }
                    }
                }
            }
        } catch (SocketException | UnknownHostException e) {
            e.printStackTrace();
        }
        return result.toArray(new InetAddress[result.size()]);
    }
}
