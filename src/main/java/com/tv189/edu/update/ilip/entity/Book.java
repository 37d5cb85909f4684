/*
 * Models one book as a tree of units, sections, steps and groups, plus a list of packages.
 * buildParent and buildPackage set the upward links that Group.fullId follows, and getAllgroups
 * flattens the tree.
 */
package com.tv189.edu.update.ilip.entity;

import java.util.ArrayList;
import java.util.List;

public class Book {
	
	public String status;

	public ArrayList<Unit> unitList;
	public ArrayList<BookPackage> packageList;
	public String bookName;
	private String bookType;
	public String bookId;
	public String coverName;
	public String coverPath;
	public String version;
	public String path;
	public String localResId;
	public String localResVer;
	public String localResZip;
	public String relatedBookId;
	public String validityPeriod;
	public int type;
	
	public String getBookName() {
		return bookName;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	
	public String getStatus() {
		return status;
	}
	public ArrayList<BookPackage> getPackageList (){
		return packageList;
	}
	
	
	
	/**
	 * Hands this book to every non-null package through setParent; a null package list is skipped.
	 */
	public void buildPackage (){
		if (packageList != null){
			for (BookPackage jgp :packageList){
				if (jgp != null){
					jgp.setParent(this);
				}
			}
		}
	}
	
	
	
	
		/**
		 * Collects groups in list order, unit by unit; a null list or element at any level is
		 * skipped, so an empty or unbuilt tree gives an empty list, never null.
		 */
		public List<Group> getAllgroups(){
			List<Group> groups = new ArrayList<Group>();
			if(unitList != null){
				for (Unit u:unitList){
					if(u != null && u.sectionList != null){
						for (Section s:u.sectionList){
							if(s != null && s.stepList != null){
								for (Step st :s.stepList){
									if(st != null && st.groupList != null){
										for (Group g:st.groupList){
											if (g != null){
												groups.add(g);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return groups;
		}
		
		
		/**
		 * Points each child's parent field at its container on all four levels, so a group reaches
		 * its book via parent.parent.parent.parent; rerun after replacing any list.
		 */
		public void buildParent(){
			if(unitList != null){
				for (Unit u:unitList){
					if(u != null){
						u.parent = this;
						if(u.sectionList != null){
							for (Section s:u.sectionList){
								if(s != null){
									s.parent = u;
									if(s.stepList != null){
										for (Step st :s.stepList){
											if(st != null){
												st.parent = s;
												if(st.groupList != null){
													for (Group g:st.groupList){
														if (g != null){
															g.parent = st;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

}
