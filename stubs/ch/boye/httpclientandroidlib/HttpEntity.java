// Stand-in for httpclientandroidlib's HttpEntity (ch.boye.httpclientandroidlib): the served httpcore HttpEntity.
package ch.boye.httpclientandroidlib;

public interface HttpEntity extends org.apache.http.HttpEntity {
}
