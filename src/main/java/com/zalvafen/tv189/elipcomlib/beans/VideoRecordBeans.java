/*
 * Holds a file path, three ints for quality, size and duration, and the strings successCb, errorCb
 * and passField.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class VideoRecordBeans {
	/**
	 * filePath, videoQualty, videoSize and videoDuration are public, so code may set them directly
	 * or through the setters. Both ways touch the same field, and the ints start at 0.
	 */
	public String filePath;
	public int videoQualty;
	private String successCb;
	public int videoSize;
	public int videoDuration;
	private String passField;
	private String errorCb;

	public int getVideoQualty() {
		return videoQualty;
	}

	public void setVideoQualty(int videoQualty) {
		this.videoQualty = videoQualty;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSuccessCb() {
		return successCb;
	}

	public void setSuccessCb(String successCb) {
		this.successCb = successCb;
	}

	public String getPassField() {
		return passField;
	}

	public void setPassField(String passField) {
		this.passField = passField;
	}

	public String getErrorCb() {
		return errorCb;
	}

	public void setErrorCb(String errorCb) {
		this.errorCb = errorCb;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

}
