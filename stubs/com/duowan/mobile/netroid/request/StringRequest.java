// Stand-in for Netroid's StringRequest (com.duowan.mobile.netroid.request): the answer as text in its charset.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new String(response.data, response.charset), response);
        } catch (UnsupportedEncodingException e) {
            return Response.success(new String(response.data), response);
        }
    }
}
