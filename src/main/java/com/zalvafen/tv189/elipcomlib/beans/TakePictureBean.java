/*
 * Holds three strings: a public info field, plus successCb and passField reached through
 * accessors. All of them stay null until they are set.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class TakePictureBean {
    public String info;
    private String successCb;
    private String passField;
    public String getSuccessCb() {
        return successCb;
    }
    
    public void setSuccessCb(String successCb) {
        this.successCb = successCb;
    }
    
    public String getPassField() {
        return passField;
    }
    
    public void setPassField(String passField) {
        this.passField = passField;
    }

}
