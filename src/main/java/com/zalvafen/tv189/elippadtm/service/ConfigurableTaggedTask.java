/*
 * Abstract Runnable base that carries a label and a tag, each set and read through plain
 * accessors.
 */
package com.zalvafen.tv189.elippadtm.service;

abstract class ConfigurableTaggedTask implements Runnable {
	private String label;
	private String tag;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLabel() {
		return label;
	}

	public String getTag() {
		return tag;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
