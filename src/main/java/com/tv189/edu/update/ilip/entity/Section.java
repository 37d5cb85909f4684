/*
 * Section node: holds its steps and a link up to its unit, set by Book.buildParent.
 */
package com.tv189.edu.update.ilip.entity;

import java.util.ArrayList;

public class Section {

	public String sectionId;
	public String coverName;
	public String sectionName;
	public int sort;
	public ArrayList<Step> stepList;
	public Unit parent;
	
}
