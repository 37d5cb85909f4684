/*
 * Carries the inputs for rating a recording: the sentence text, the recording's file name and
 * path, a resource id, transcoding options, user type and service type. Every value, isTransCode
 * included, is a String, so a flag arrives as text and the caller decides how to read it.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class VoiceRatingParamsBean {
    private String sentence;
    private String fileName;
    private String filePath;
    private String resourceId;
    private String isTransCode;
    private String transType;
    private String userType;
    private String serviceType;

    public String getSentence() {
        return sentence;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getIsTransCode() {
        return isTransCode;
    }

    public String getTransType() {
        return transType;
    }

    public String getUserType() {
        return userType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
