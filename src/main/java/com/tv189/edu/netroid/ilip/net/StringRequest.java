/*
 * Netroid string request that can carry custom headers and a parameter map. The short constructors
 * choose GET when no params are given and POST when they are.
 */
package com.tv189.edu.netroid.ilip.net;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;

import java.util.Map;

/**
 * @ClassName: StringRequest
 * @Description: String类型的请求
 */
public class StringRequest extends com.duowan.mobile.netroid.request.StringRequest {

    private final Listener<String> mListener;
    private Map<String, String> mParams;

    public StringRequest(String url, Listener<String> listener) {
        this(Method.GET, url, null, null, listener);
    }

    /**
     * Passing params, even a null map, makes this a POST.
     */
    public StringRequest(String url, Map<String, String> params, Listener<String> listener) {
        this(Method.POST, url, params, null, listener);
    }

    public StringRequest(String url, Map<String, String> params, Map<String, String> headers,
            Listener<String> listener) {
        this(Method.POST, url, params, headers, listener);
    }

    /**
     * Make a request and return a String response
     * 
     * @param url URL of the request to make
     * @param headers Map of request headers
     */
    public StringRequest(int method, String url, Map<String, String> params,
            Map<String, String> headers, Listener<String> listener) {
        super(method, url, listener);
        // Headers are optional and are copied one by one onto the request.
        if (headers != null) {
            for (String key : headers.keySet()) {
                addHeader(key, headers.get(key));
            }
        }
        mListener = listener;
        mParams = params;
    }

    /**
     * Returns the stored map unchanged; it is null for the URL-only constructor.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
