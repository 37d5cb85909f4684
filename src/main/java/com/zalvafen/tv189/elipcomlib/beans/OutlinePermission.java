/*
 * Offline authorization record that ties a device id in macAddress and a userId to a list of
 * PermissionBean entries. The three constructors fill different subsets. The three-argument one
 * takes macAddress, then the list, then userId. The two-argument one takes the list first and
 * leaves userId null. The list is kept by reference, not copied.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.List;

/**
 * 离线态授权信息
 * 
 * 
 */
public class OutlinePermission {

	/**
	 * 机顶盒UUID或者个人用户IMEI
	 */
	private String macAddress;
	/**
	 * 教学用户用户名
	 */
	private String userId;
	/**
	 * 多个教材授权信息集合
	 */
	private List<PermissionBean> permissionBeens;

	/**
	 * Embeds the list's own toString, so the output depends on how each PermissionBean prints
	 * itself.
	 */
	@Override
	public String toString() {
		return "OutlinePermission{" + "macAddress='" + macAddress + '\''
				+ ", userId='" + userId + '\'' + ", permissionBeens="
				+ permissionBeens + '}';
	}

	public OutlinePermission(String macAddress,
			List<PermissionBean> permissionBeens, String userId) {
		this.macAddress = macAddress;
		this.permissionBeens = permissionBeens;
		this.userId = userId;
	}

	public OutlinePermission() {

	}

	public OutlinePermission(List<PermissionBean> permissionBeens,
			String macAddress) {
		this.permissionBeens = permissionBeens;
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<PermissionBean> getPermissionBeens() {
		return permissionBeens;
	}

	public void setPermissionBeens(List<PermissionBean> permissionBeens) {
		this.permissionBeens = permissionBeens;
	}

}
