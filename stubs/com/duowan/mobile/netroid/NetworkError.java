// Stand-in for Netroid's NetworkError (com.duowan.mobile.netroid): the connection failed.
package com.duowan.mobile.netroid;

public class NetworkError extends NetroidError {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
