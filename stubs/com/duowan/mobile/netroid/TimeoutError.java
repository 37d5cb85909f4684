// Stand-in for Netroid's TimeoutError (com.duowan.mobile.netroid): the connection or read timed out.
package com.duowan.mobile.netroid;

public class TimeoutError extends NetroidError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
