/*
 * Abstract Runnable base exposing a label and a tag through getters only.
 */
package com.zalvafen.tv189.elippadtm.service;

abstract class TaggedTask implements Runnable {
	//标签名称
	private String label;
	//标记
	private String tag;

	public String getLabel() {
		return label;
	}
	
	public String getTag() {
		return tag;
	}
}
