/*
 * Holds a template's version, URL and swf name as strings. The getter for the field swfname is
 * spelled getSwfName.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 课件模板
 */
public class TemplateBean {
    private String ver;
    private String url;
    private String swfname;

    public String getVer() {
        return ver;
    }

    public String getUrl() {
        return url;
    }

    public String getSwfName() {
        return swfname;
    }
}
