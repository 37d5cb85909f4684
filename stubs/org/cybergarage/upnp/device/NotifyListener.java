// Stand-in for CyberLink UPnP (org.cybergarage.upnp.device.NotifyListener): told of each SSDP NOTIFY heard.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface NotifyListener {
    void deviceNotifyReceived(SSDPPacket ssdpPacket);
}
