// Stand-in for CyberLink UPnP (org.cybergarage.upnp.device.InvalidDescriptionException): a device description that can't be read.
package org.cybergarage.upnp.device;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String msg) {
        super(msg);
    }
}
