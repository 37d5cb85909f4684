package com.zalvafen.tv189.elippadtm.utils;

/**
 * Detail:设备信息提供者.
 */
public interface SystemInfoProvider {

	/**
	 * 获取设备序列号.
	 * 
	 * @return 序列号.
	 */
	 String getSerialNumber();

	/**
	 * 获取设备制造商.
	 * 
	 * @return 设备制造商.
	 */
	 String getManufacturer();

	/**
	 * 获取设备硬件版本的.
	 * 
	 * @return 设备硬件信息.
	 */
	 String getHardware();
	
	/**
	 * 获取安卓版本.
	 * 
	 * @return 安卓版本.
	 */
	 String getSdkVersion();
	
	/**
	 * 获取安卓发布版本.
	 * 
	 * @return 安卓发布版本.
	 */
	 String getRelease();
}
