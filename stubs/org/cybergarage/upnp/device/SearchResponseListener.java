// Stand-in for CyberLink UPnP (org.cybergarage.upnp.device.SearchResponseListener): told of each answer to an M-SEARCH.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
