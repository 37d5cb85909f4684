package com.daltelin.bean;

/**
 * A member heard on the LAN: its USN, IP, friendly name (an InteractionFriendlyNameBean as JSON) and when it was last heard.
 */
public class Member {

	private String usn;
	private String ip;
	private String friendlyName;
	private long lastTime;

	public String getUsn() {
		return usn;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
