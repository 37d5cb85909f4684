/*
 * Step node: holds its groups and a link up to its section, set by Book.buildParent.
 */
package com.tv189.edu.update.ilip.entity;

import java.util.ArrayList;

public class Step {
	
	public String stepId;
	public String coverName;
	public String stepName;
	public int sort;
	public ArrayList<Group> groupList;
	
	public Section parent;

}
