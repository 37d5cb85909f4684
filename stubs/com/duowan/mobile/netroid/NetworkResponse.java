// Stand-in for Netroid's NetworkResponse (com.duowan.mobile.netroid): status, body and its charset.
package com.duowan.mobile.netroid;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.charset = charset;
    }

    public NetworkResponse(byte[] data, String charset) {
        this(200, data, charset);
    }
}
