/*
 * Holds a file path and an action string for voice playback, with getters only.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class VoicePlayParamsBean {
    private String path;
    private String action;

    public String getPath() {
        return path;
    }

    public String getAction() {
        return action;
    }
}
