/*
 * Holds passField, a VoiceRatingParamsBean, an int type and successCb, and supplies static helpers
 * that give the voice folder and the file suffix.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Environment;

public class VoiceRatingBean {
	private String passField;
	private VoiceRatingParamsBean params;
	private int type;
	private String successCb;
	public String getPassField() {
		return passField;
	}
	public void setPassField(String passField) {
		this.passField = passField;
	}
	public VoiceRatingParamsBean getParams() {
		return params;
	}
	public void setParams(VoiceRatingParamsBean params) {
		this.params = params;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSuccessCb() {
		return successCb;
	}
	public void setSuccessCb(String successCb) {
		this.successCb = successCb;
	}
	/*语音录制路径*/
	public static final String VoicePath = "/LANGWEN/";
	/**路径*/
	public static String getVoiceDir() {
		// Appends VoicePath to the external storage root. For a root of /storage/emulated/0 this
		// gives /storage/emulated/0/LANGWEN/, and the trailing slash lets a file name follow
		// directly.
		return Environment.getExternalStorageDirectory().getPath()+VoicePath;
	}
	public static final String VoiceWav = ".wav";
	/**
	 * Returns the VoiceWav constant, so getVoiceDir() + name + getVoicewav() forms a full .wav
	 * path.
	 */
	public static String getVoicewav() {
		return VoiceWav;
	}
	
}
