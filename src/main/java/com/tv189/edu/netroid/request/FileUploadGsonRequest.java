/*
 * Multipart upload request whose reply body is turned into an object of type T with Gson.
 */
package com.tv189.edu.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidLog;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

public class FileUploadGsonRequest<T> extends FileUploadRequest<T>{
    private TypeToken<T> mTypeToken;
    private Gson mGson;

    public FileUploadGsonRequest(String url, TypeToken<T> type, Listener<T> listener) {
        super(url, listener);
        this.mTypeToken = type;
        mGson = new Gson();
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> r = null;
        // The TypeToken gives Gson the full generic type of T. Any failure, from an unsupported
        // charset to malformed JSON or any other exception, is logged and returned as
        // Response.error wrapping a ParseError, so the listener receives an error instead of an
        // exception.
        try {
            String jsonString = new String(response.data, response.charset);
            NetroidLog.d("http:response = " + jsonString);
            T rt = mGson.fromJson(jsonString, mTypeToken.getType());
            r = Response.success(rt, response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            r = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            r = Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            r = Response.error(new ParseError(e));
        }
        return r;
    }

}
