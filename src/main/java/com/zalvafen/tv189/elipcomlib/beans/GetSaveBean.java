/*
 * Holds an array of key strings, which is null until populated.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * H5 读取的键
 */
public class GetSaveBean {
    private String[] keys;

    public String[] getKeys() {
        return keys;
    }
}
