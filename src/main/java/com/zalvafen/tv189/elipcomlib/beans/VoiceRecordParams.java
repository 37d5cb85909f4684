/*
 * Holds an action, a file path, a file name and a time value for recording. time is an int, so it
 * reads 0 if unset.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class VoiceRecordParams {
    private String action;
    private String filePath;
    private String fileName;
    private int time;

    public String getAction() {
        return action;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getTime() {
        return time;
    }
}
