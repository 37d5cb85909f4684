/*
 * Read-only record of a user's province and city names, read through getters.
 */
package com.tv189.edu.netroid.ilip.entity;

public class UserInfo {
    private String provinceName;
    private String cityName;

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }
}
