/*
 * Text POST request whose reply is returned as a string in the response charset, using the
 * platform default if that charset is unsupported; it never reports a parse error.
 */
package com.tv189.edu.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Response;

import java.io.UnsupportedEncodingException;

public class PostTextStringRequest extends PostTextRequest<String>{

    public PostTextStringRequest(String mUrl, Listener<String> mListener) {
        super(mUrl, mListener);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, response.charset);
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, response);
    }
}
