/*
 * A leaf of the book tree: a group's ids and display fields plus its parent step link, used by
 * fullId.
 */
package com.tv189.edu.update.ilip.entity;

public class Group {
	
	public static final String FULL_ID_SEPARATOR = "_";

	public String groupId;
	public String coverName;
	public String version;
	public String groupName;
	public String groupType;
	public String usageType;
	public String sort;
	public String path;
	public Step parent;
	
	
	/**
	 * Joins book, unit, section, step and group ids with _, e.g. B1_U2_S3_T4_G5; a null link on
	 * the way up throws and the result falls back to groupId.
	 */
	public String fullId() {
		StringBuilder sb = new StringBuilder();
		String fullId;
		try {
			sb.append(parent.parent.parent.parent.bookId).append(FULL_ID_SEPARATOR);
			sb.append(parent.parent.parent.unitId).append(FULL_ID_SEPARATOR);
			sb.append(parent.parent.sectionId).append(FULL_ID_SEPARATOR);
			sb.append(parent.stepId).append(FULL_ID_SEPARATOR);
			sb.append(groupId);
			fullId = sb.toString();
		}catch(Exception e){
			e.printStackTrace();
			fullId = groupId;
		}
		return fullId;
	}

}
