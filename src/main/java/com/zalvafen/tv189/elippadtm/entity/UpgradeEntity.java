/*
 * Serializable bean for one upgrade entry: a title, progress text, button label and integer id,
 * filled by the constructor and updated afterwards through the setters.
 */
package com.zalvafen.tv189.elippadtm.entity;

import java.io.Serializable;

public class UpgradeEntity implements Serializable {

	private String titleInfo;
	private String progress;
	private String btnText;
	private int entityId;

	public UpgradeEntity(String titleInfo, String progress, String btnText,
			int entityId) {
		super();
		this.titleInfo = titleInfo;
		this.progress = progress;
		this.btnText = btnText;
		this.entityId = entityId;
	}

	public String getTitleInfo() {
		return titleInfo;
	}

	/**
	 * The constructor stores any value, but the three string setters ignore both null and the
	 * literal text "null" and keep the previous value; e.g. after constructing with progress
	 * "40%", setProgress("null") still leaves "40%".
	 */
	public void setTitleInfo(String titleInfo) {
		if (titleInfo != null && !titleInfo.equals("null")) {
			this.titleInfo = titleInfo;
		}
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		if (progress != null && !progress.equals("null")) {
			this.progress = progress;
		}
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		if (btnText != null && !btnText.equals("null")) {
			this.btnText = btnText;
		}
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

}
