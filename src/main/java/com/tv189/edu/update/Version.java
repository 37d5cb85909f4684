/*
 * Subclasses define compareTo; the helpers read only its sign: positive means higher, negative
 * lower, zero equal.
 */
package com.tv189.edu.update;

/**
 * 
 * 版本
 */
public abstract class Version {
	
	/**
	 * 比较版本大小
	 */
	protected abstract int compareTo(Version version);
	
	public boolean isHigherThan(Version version){
		return compareTo(version)>0;
	}
	
	public boolean isLowerThan(Version version){
		return compareTo(version)<0;
	}
	
	public boolean isEqualTo(Version version){
		return compareTo(version)==0;
	}

}
