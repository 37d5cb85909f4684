// Stand-in for Netroid's NetroidError (com.duowan.mobile.netroid): base of all request errors; code/msg carry the server's answer.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
    public final NetworkResponse networkResponse;
    public int code;
    public String msg;

    public NetroidError() {
        networkResponse = null;
    }

    public NetroidError(String message) {
        super(message);
        networkResponse = null;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public NetroidError(NetworkResponse response) {
        networkResponse = response;
    }
}
