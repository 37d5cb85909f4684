// Stand-in for Netroid's Request (com.duowan.mobile.netroid): one HTTP call, its body, cache time and listener.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private Object mTag;
    private long mCacheExpireTime;
    private volatile boolean mCanceled;
    private boolean mDelivered;
    private RequestQueue mQueue;

    public Request(int method, String url, Listener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setListener(Listener<T> listener) {
        mListener = listener;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setCacheExpireTime(TimeUnit unit, int amount) {
        mCacheExpireTime = unit.toMillis(amount);
    }

    /** The moment an answer cached now expires. */
    public long getCacheExpireTime() {
        return System.currentTimeMillis() + mCacheExpireTime;
    }

    public boolean shouldCache() {
        return mCacheExpireTime > 0;
    }

    public String getCacheKey() {
        return mUrl;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void addMarker(String marker) {
        NetroidLog.d(marker + " " + mUrl);
    }

    public void finish(String marker) {
        if (mQueue != null) {
            mQueue.finish(this);
        }
        addMarker(marker);
    }

    public void markDelivered() {
        mDelivered = true;
    }

    public Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getParamsEncoding() {
        return "UTF-8";
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), getParamsEncoding())).append('=')
                        .append(URLEncoder.encode(e.getValue(), getParamsEncoding()));
            }
            return body.toString().getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** A request that answers by itself returns its response here; null sends it over the network. */
    public NetworkResponse perform() {
        return null;
    }

    /** Reads the answer of a successful call; a download streams it elsewhere. */
    public byte[] handleResponse(HttpURLConnection connection) throws IOException {
        return readAll(connection.getInputStream());
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    void setQueue(RequestQueue queue) {
        mQueue = queue;
    }

    void deliverPreExecute() {
        post(new Runnable() {
            public void run() {
                mListener.onPreExecute();
            }
        });
    }

    void deliverResponse(final Response<T> response) {
        markDelivered();
        post(new Runnable() {
            public void run() {
                if (response.isSuccess()) {
                    mListener.onSuccess(response.result);
                } else {
                    mListener.onError(response.error);
                }
                mListener.onFinish();
            }
        });
    }

    void deliverCancel() {
        if (mDelivered) {
            return;
        }
        markDelivered();
        post(new Runnable() {
            public void run() {
                mListener.onCancel();
                mListener.onFinish();
            }
        });
    }

    protected void deliverProgress(final long fileSize, final long downloadedSize) {
        post(new Runnable() {
            public void run() {
                mListener.onProgressChange(fileSize, downloadedSize);
            }
        });
    }

    private void post(Runnable r) {
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
