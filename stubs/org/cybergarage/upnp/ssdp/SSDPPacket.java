// Stand-in for CyberLink UPnP (org.cybergarage.upnp.ssdp.SSDPPacket): one SSDP datagram (NOTIFY, M-SEARCH or its answer),
// with the address it came from and the local address it was heard on.
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Map;

public class SSDPPacket {

    private final String mFirstLine;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final String mRemoteAddress;
    private final int mRemotePort;
    private final String mLocalAddress;

    public SSDPPacket(DatagramPacket packet, String localAddress) {
        String[] lines = new String(packet.getData(), packet.getOffset(), packet.getLength()).split("\r\n");
        mFirstLine = lines[0];
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                mHeaders.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        mRemoteAddress = packet.getAddress().getHostAddress();
        mRemotePort = packet.getPort();
        mLocalAddress = localAddress;
    }

    public boolean isNotify() {
        return mFirstLine.startsWith("NOTIFY");
    }

    public boolean isSearch() {
        return mFirstLine.startsWith("M-SEARCH");
    }

    public boolean isSearchResponse() {
        return mFirstLine.startsWith("HTTP/1.1 200");
    }

    public String getHeader(String name) {
        String value = mHeaders.get(name);
        return value == null ? "" : value;
    }

    public String getLocation() {
        return getHeader("LOCATION");
    }

    public String getUSN() {
        return getHeader("USN");
    }

    public String getST() {
        return getHeader("ST");
    }

    public String getRemoteAddress() {
        return mRemoteAddress;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public String getLocalAddress() {
        return mLocalAddress;
    }
}
