/*
 * Sends an HTTP request through netroid and turns the JSON reply into an object of the type
 * carried by a Gson TypeToken. The constructor copies any headers onto the request and keeps the
 * params map, which getBody turns into a URL-encoded JSON-style body. parseNetworkResponse later
 * decodes the reply. When the JSON does not match the target type, it reads a code and message
 * from the same text so the ParseError reports what the server said.
 */
package com.tv189.edu.netroid.ilip.net;

import android.text.TextUtils;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidLog;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @ClassName: GsonRequest
 * @Description: 使用Gson解析json的Request
 * 
 * @param <T>
 */

public class GsonRequest<T> extends Request<T> {

    private final static String TAG = "GsonRequest";
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private final Listener<T> mListener;
    private Gson mGson;
    /**
     * Carries the full generic type to Gson, which the erased T alone could not supply.
     */
    private TypeToken<T> mTypeToken;
    /**
     * May be null, in which case getBody sends no body.
     */
    private Map<String, String> mParams;

    /**
     * Make a request and return a parsed object from JSON.
     * 
     * @param url URL of the request to make
     * @param typeToken Type of the result, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequest(int method, String url, Map<String, String> params,
            Map<String, String> headers, TypeToken<T> typeToken,
            Listener<T> listener) {
        super(method, url, listener);
        // A null headers map is allowed and adds no headers.
        if (headers != null) {
            for (String key : headers.keySet()) {
                addHeader(key, headers.get(key));
            }
        }

        mGson = new Gson();
        mTypeToken = typeToken;
        mListener = listener;
        this.mParams = params;
    }

    @Override
    public NetworkResponse perform() {
        NetroidLog.d("http:request = " + getUrl());
        return super.perform();
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = "";
        try {
            // Decodes with the charset the response reports, not the UTF-8 used for the request
            // body.
            json = new String(response.data, response.charset);
            System.out.println(json);
            NetroidLog.d("http:response = " + json);
            // Gson builds the result from the token's full generic type, so a token for List<Foo>
            // yields a list of Foo objects rather than raw maps.
            return Response.success(mGson.fromJson(json.toString(), mTypeToken.getType()),
                    response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ParseError error = new ParseError(e);
            try {
                if (!TextUtils.isEmpty(json)) {
                    ResponseInfo info = mGson.fromJson(json.toString(), ResponseInfo.class);
                    error.code = info.getCode();
                    error.msg = info.getMsg();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return Response.error(new ParseError(e));
            }
            return Response.error(error);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    /**
     * Returns which encoding should be used when converting POST parameters to
     * bytes.
     */
    public String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * Returns which content type use.
     * 
     * @return
     */
    public String getBodyContentType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // Null or empty params give a null body, so nothing is written, as for GET requests.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    /**
     * Builds {key:"value",...} with each value quoted and each key left bare, URL-encoding every
     * fragment including the braces, colon, quotes and commas. For {a=1} this yields
     * %7Ba%3A%221%22%7D. Entry order follows the map's iteration order.
     */
    public static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        // Stays false until the first entry is written, so a comma goes only between entries and
        // never before the first.
        boolean first = false;
        try {
            encodedParams.append(URLEncoder.encode("{", paramsEncoding));
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    encodedParams.append(URLEncoder.encode(",", paramsEncoding));
                } else {
                    first = true;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append(URLEncoder.encode(":", paramsEncoding));
                encodedParams.append(URLEncoder.encode("\"", paramsEncoding));
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append(URLEncoder.encode("\"", paramsEncoding));
            }
            encodedParams.append(URLEncoder.encode("}", paramsEncoding));
            NetroidLog.d("http:request params = " + encodedParams.toString());
            // After URL-encoding the text is plain ASCII, so these bytes read the same under
            // UTF-8.
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name is rethrown unchecked, so a caller of getBody sees a
            // RuntimeException rather than AuthFailureError.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

}
