/*
 * Unit node: holds its sections and a link up to its book, set by Book.buildParent.
 */
package com.tv189.edu.update.ilip.entity;

import java.util.ArrayList;

public class Unit {
	
	public String unitId;
	public String coverName;
	public String unitName;
	public int sort;
	public ArrayList<Section> sectionList;
	
	public Book parent;
}
