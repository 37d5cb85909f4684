// Stands in for iFlytek MSC's SpeechError (com.iflytek.cloud): an error code with its description.
package com.iflytek.cloud;

/**
 * Unlike MSC's SpeechError, this one is no Exception.
 */
public class SpeechError {

    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
