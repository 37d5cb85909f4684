// Stand-in for Netroid's BasicNetwork (com.duowan.mobile.netroid.toolbox): runs a request through an HttpStack and
// turns the answer into a NetworkResponse, or failures into Timeout/Network/ServerError.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.NetworkError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;
    private final String mDefaultCharset;

    public BasicNetwork(HttpStack httpStack, String defaultCharset) {
        mHttpStack = httpStack;
        mDefaultCharset = defaultCharset;
    }

    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        NetworkResponse own = request.perform();
        if (own != null) {
            return own;
        }
        HttpURLConnection conn = null;
        try {
            conn = mHttpStack.performRequest(request);
            int status = conn.getResponseCode();
            String charset = charsetOf(conn.getContentType());
            if (status < 200 || status > 299) {
                throw new ServerError(new NetworkResponse(status, readError(conn), charset));
            }
            return new NetworkResponse(status, request.handleResponse(conn), charset);
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return mDefaultCharset;
    }

    private static byte[] readError(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
