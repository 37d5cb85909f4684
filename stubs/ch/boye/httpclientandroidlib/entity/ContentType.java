// Stand-in for httpclientandroidlib's ContentType (ch.boye.httpclientandroidlib.entity): wraps httpcore's ContentType.
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {
    public static final ContentType DEFAULT_BINARY = new ContentType(org.apache.http.entity.ContentType.DEFAULT_BINARY);

    public final org.apache.http.entity.ContentType type;

    private ContentType(org.apache.http.entity.ContentType type) {
        this.type = type;
    }
}
