/*
 * Holds a string-to-string map saved from H5. It has no setter, so the map is null until something
 * fills the field.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.Map;

/**
 * H5 保存的键值
 */
public class SaveBean {
    private Map<String, String> datas;

    public Map<String, String> getDatas() {
        return datas;
    }
}
