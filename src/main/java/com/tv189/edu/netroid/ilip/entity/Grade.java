/*
 * Read-only record of one school grade: its id, display name and the list of SClass entries it
 * contains.
 */
package com.tv189.edu.netroid.ilip.entity;

import java.util.List;

public class Grade {
    private String gradeId;
    private String gradeName;
    private List<SClass> classes;

    public String getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public List<SClass> getClasses() {
        return classes;
    }
}
