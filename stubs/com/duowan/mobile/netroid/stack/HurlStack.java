// Stand-in for Netroid's HurlStack (com.duowan.mobile.netroid.stack): HttpURLConnection with the request's
// headers, user agent and body.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack implements HttpStack {
    private static final int TIMEOUT_MS = 20000;
    private final String mUserAgent;
    private final SSLSocketFactory mSslSocketFactory;

    public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        mUserAgent = userAgent;
        mSslSocketFactory = sslSocketFactory;
    }

    public HttpURLConnection performRequest(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (mSslSocketFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(mSslSocketFactory);
        }
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        conn.setRequestProperty("User-Agent", mUserAgent);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Only POST gets its method and body here; every other method goes out as GET, unlike
        // Netroid, which also sets PUT and DELETE.
        if (request.getMethod() == Request.Method.POST) {
            conn.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
        }
        return conn;
    }
}
