/*
 * Holds a local resource's id, version and path; the fields are public and the getters and setters
 * read and write them directly.
 */
package com.tv189.edu.update.ilip.entity;

public class LocalRes {	

	public String localResVer;
	public String localResId;
	public String path;

	public String getLocalResVer() {
		return localResVer;
	}
	
	public void setLocalResVer(String localResVer) {
		this.localResVer = localResVer;
	}
	
	public String getLocalResId() {
		return localResId;
	}
	
	public void setLocalResId(String localResId) {
		this.localResId = localResId;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}
