/*
 * Read-only record of one class, giving its id and name through getters only.
 */
package com.tv189.edu.netroid.ilip.entity;

public class SClass {
    private String classId;
    private String className;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
