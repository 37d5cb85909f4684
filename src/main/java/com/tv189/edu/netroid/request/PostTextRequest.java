/*
 * POST request whose body is a single text entity set by addText; getBodyContentType and getBody
 * both read that entity, so addText must be called before the request is sent.
 */
package com.tv189.edu.netroid.request;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class PostTextRequest<T> extends Request<T> {

    private HttpEntity mEntity;

    public PostTextRequest(String mUrl, Listener<T> mListener) {
        super(Method.POST, mUrl, mListener);
    }

    @Override
    public String getBodyContentType() {
        return getEntity().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            getEntity().writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();
    }

    public void addText(String text) {
        try {
            // Each call replaces the previous text; UTF-8 is tried first, with the default
            // encoding of StringEntity as fallback.
            mEntity = new StringEntity(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            try {
                mEntity = new StringEntity(text);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }

    private HttpEntity getEntity() {
        return mEntity;
    }
}
