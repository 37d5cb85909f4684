/*
 * Read-only holder for a school's list of Grade entries, which stays null until set.
 */
package com.tv189.edu.netroid.ilip.entity;

import java.util.List;

public class School {
    private List<Grade> grades;

    public List<Grade> getGrades() {
        return grades;
    }
}
