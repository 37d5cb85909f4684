// Stand-in for httpclientandroidlib's StringEntity (ch.boye.httpclientandroidlib.entity): httpcore's StringEntity.
package ch.boye.httpclientandroidlib.entity;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.UnsupportedEncodingException;

public class StringEntity extends org.apache.http.entity.StringEntity implements HttpEntity {
    public StringEntity(String string, String charset) throws UnsupportedEncodingException {
        super(string, charset);
    }

    public StringEntity(String string) throws UnsupportedEncodingException {
        super(string);
    }
}
