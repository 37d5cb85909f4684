/*
 * Pairs one grade with one class under it.
 */
package com.zalvafen.tv189.elippadtm.model;

import com.tv189.edu.netroid.ilip.entity.Grade;
import com.tv189.edu.netroid.ilip.entity.SClass;

/**
 * 年级与其下的一个班级
 */
public class GradeClass {
	private Grade grade;
	private SClass sclass;

	public GradeClass(Grade grade, SClass sclass) {
		this.grade = grade;
		this.sclass = sclass;
	}
}
