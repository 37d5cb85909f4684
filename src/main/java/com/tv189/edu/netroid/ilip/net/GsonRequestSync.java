/*
 * Runs a GsonRequest synchronously on the calling thread, using a network object from
 * Netroid.createNetWork, and returns the parsed value.
 */
package com.tv189.edu.netroid.ilip.net;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.tv189.edu.netroid.Netroid;

/**
 * @ClassName: GsonRequestSync
 * @Description: 使用Gson解析的请求，此类为同步请求。
 */
public class GsonRequestSync<T> {
    private GsonRequest<T> mRequest;

    public GsonRequestSync(GsonRequest<T> request) {
        mRequest = request;
    }

    /**
     * 同步执行请求。此方法会阻塞当前线程。
     * 
     * @return
     * @throws NetroidError
     */
    public T excute() throws NetroidError {
        NetworkResponse networkResponse = Netroid.createNetWork().performRequest(mRequest);
        // Parsing happens here on the same thread, right after the transport call returns.
        return mRequest.parseNetworkResponse(networkResponse).result;
    }

}
