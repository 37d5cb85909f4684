/*
 * POST request with a multipart body: addPostPara and addFile add text and file parts to a
 * MultipartEntityBuilder, and the entity is built on the first call to getBodyContentType or
 * getBody and then reused. Parts added after that point are not sent, so all parts must be added
 * before the body or content type is read.
 */
package com.tv189.edu.netroid.request;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public abstract class FileUploadRequest<T> extends Request<T> {

    private MultipartEntityBuilder mBuilder;
    private HttpEntity mEntity;

    public FileUploadRequest(String mUrl, Listener<T> mListener) {
        super(Method.POST, mUrl, mListener);
        mBuilder = MultipartEntityBuilder.create();
    }

    @Override
    public String getBodyContentType() {
        return getEntity().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // If writing fails, the error is only logged and whatever bytes were written so far
            // are returned.
            getEntity().writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();
    }

    public void addPostPara(String name, String value) {
        mBuilder.addTextBody(name, value);
    }

    public void addFile(String name, File file, ContentType mineType, String fileName) {
        mBuilder.addBinaryBody(name, file, mineType, fileName);
    }

    /**
     * Building once keeps the content type, which carries the multipart boundary, and the body
     * bytes from the same entity.
     */
    private HttpEntity getEntity() {
        if (mEntity == null) {
            mEntity = mBuilder.build();
        }
        return mEntity;
    }
}
