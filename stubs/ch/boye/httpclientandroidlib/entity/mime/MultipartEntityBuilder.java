// Stand-in for httpclientandroidlib's MultipartEntityBuilder (ch.boye.httpclientandroidlib.entity.mime): hands on
// to httpmime's MultipartEntityBuilder.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;

import org.apache.http.entity.HttpEntityWrapper;

import java.io.File;

public class MultipartEntityBuilder {
    private final org.apache.http.entity.mime.MultipartEntityBuilder mBuilder =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder addTextBody(String name, String text) {
        mBuilder.addTextBody(name, text);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, File file, ContentType contentType, String filename) {
        mBuilder.addBinaryBody(name, file, contentType.type, filename);
        return this;
    }

    public HttpEntity build() {
        return new Entity(mBuilder.build());
    }

    private static class Entity extends HttpEntityWrapper implements HttpEntity {
        Entity(org.apache.http.HttpEntity entity) {
            super(entity);
        }
    }
}
