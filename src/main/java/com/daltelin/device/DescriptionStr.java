package com.daltelin.device;

/**
 * Builds the UPnP description XML that MyDevice loads.
 */
public class DescriptionStr {

	public static final String DEVICE_TYPE_BASIC = "urn:schemas-upnp-org:device:Basic:1";
	public static final String DEVICE_TYPE_MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	private static final String DEVICE_DESCRIPTION = "<?xml version=\"1.0\" ?>  \n" 
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"> \n"
			+ "   <specVersion> \n" 
			+ "       <major>1</major>  \n" 
			+ "       <minor>0</minor>  \n"
			+ "   </specVersion> \n"
			+ "   <device> \n"
			+ "       <deviceType>urn:schemas-upnp-org:device:clock:1</deviceType>  \n"
			+ "       <friendlyName>CyberGarage Clock Device</friendlyName>  \n"
			+ "       <manufacturer>CyberGarage</manufacturer>  \n"
			+ "       <manufacturerURL>http://www.cybergarage.org</manufacturerURL>  \n"
			+ "       <modelDescription>CyberUPnP Clock Device</modelDescription>  \n"
			+ "       <modelName>Clock</modelName>  \n"
			+ "       <modelNumber>1.0</modelNumber>  \n"
			+ "       <modelURL>http://www.cybergarage.org</modelURL>  \n"
			+ "       <serialNumber>1234567890</serialNumber>  \n"
			+ "       <UDN>uuid:cybergarageClockDevice</UDN>  \n"
			+ "       <UPC>123456789012</UPC>  \n" + "       <iconList> \n"
			+ "           <icon> \n" + "               <mimetype>image/gif</mimetype>  \n"
			+ "               <width>48</width>  \n" + "               <height>32</height>  \n"
			+ "               <depth>8</depth>  \n"
			+ "               <url>icon.gif</url>  \n" + "           </icon> \n"
			+ "       </iconList> \n" + "       <serviceList> \n" + "           <service> \n"
			+ "               <serviceType>urn:schemas-upnp-org:service:timer:1</serviceType>  \n"
			+ "               <serviceId>urn:upnp-org:serviceId:timer:1</serviceId>  \n"
			+ "               <SCPDURL>/service/timer/description.xml</SCPDURL>  \n"
			+ "               <controlURL>/service/timer/control</controlURL>  \n"
			+ "               <eventSubURL>/service/timer/eventSub</eventSubURL>  \n"
			+ "           </service> \n" + "       </serviceList> \n"
			+ "       <presentationURL>/presentation</presentationURL>  \n"
			+ "   </device> \n" + "</root>";

	/**
	 * A null name concatenates as the text "null". Example: "a<b" is written as "a&lt;b". Quotes
	 * are left as is, which is valid inside element text.
	 */
	public static String getBasicDeviceDescription(String friendlyNameStr) {
		String deviceType = DEVICE_TYPE_BASIC;
		// Escape markup so the name cannot break or alter the description XML
		String friendName = friendlyNameStr == null ? null
				: friendlyNameStr.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// A fresh random UDN on every call means a new device announces under a new USN.
		// MyControlPoint re-links it by uid.
		String UDN = "uuid:" + java.util.UUID.randomUUID();
		return "<?xml version=\"1.0\" ?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "   <device>\n"
				+ "       <deviceType>"+deviceType+"</deviceType>\n"
				+ "       <friendlyName>"+friendName+"</friendlyName>\n"
				+ "       <UDN>"+UDN+"</UDN>\n"
				+ "   </device>\n" 
				+ "</root>";
	}
}
