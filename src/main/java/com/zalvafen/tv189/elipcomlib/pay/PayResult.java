/*
 * Extracts the status code from a payment result string; call parseResult before getResultStatus.
 */
package com.zalvafen.tv189.elipcomlib.pay;

/**
 * 支付宝支付结果 "resultStatus={9000};memo={...};result={...}"：9000 成功，8000 处理中
 */
public class PayResult {
    private final String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        String key = "resultStatus={";
        int start = rawResult == null ? -1 : rawResult.indexOf(key);
        if (start >= 0) {
            start += key.length();
            int end = rawResult.indexOf('}', start);
            // For "resultStatus={9000};memo={}" this yields "9000"; empty braces yield null, and a
            // missing key leaves the status unchanged.
            resultStatus = end > start ? rawResult.substring(start, end) : null;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
