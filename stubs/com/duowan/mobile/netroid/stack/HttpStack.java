// Stand-in for Netroid's HttpStack (com.duowan.mobile.netroid.stack): sends a request and returns the open connection.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpStack {
    HttpURLConnection performRequest(Request<?> request) throws IOException, AuthFailureError;
}
