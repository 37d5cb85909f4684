// Stand-in for Netroid's ServerError (com.duowan.mobile.netroid): the server answered with an error status.
package com.duowan.mobile.netroid;

public class ServerError extends NetroidError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
