/*
 * Read-only pair of a school's id and name, exposed through getters.
 */
package com.tv189.edu.netroid.ilip.entity;

public class Schoolinfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
