package com.daltelin.device;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.InvalidDescriptionException;

public class MyDevice extends Device {

	public static final String DESC_PATH = "/ks_ia_desc.xml";

	/**
	 * A null or empty name becomes "unknow". A description that fails to load is only printed, and
	 * construction continues.
	 */
	public MyDevice(String name) {
		super();
		if (name == null || name.length() == 0) {
			name = "unknow";
		}
		try {
			loadDescription(DescriptionStr.getBasicDeviceDescription(name));
		} catch (InvalidDescriptionException e) {
			e.printStackTrace();
		}
		// Must match the path that MyControlPoint.isSSDPLegal requires.
		setDescriptionURI(DESC_PATH);
		setSSDPBindAddress(HostInterface.getInetAddress(1, null));
		setHTTPBindAddress(HostInterface.getInetAddress(1, null));
	}
}
