/*
 * Executes a StringRequest on the calling thread through a network object from
 * Netroid.createNetWork and returns the decoded text once the reply arrives.
 */
package com.tv189.edu.netroid.ilip.net;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.tv189.edu.netroid.Netroid;

/**
 * @ClassName: StringRequestSync
 * @Description: String类型的String请求，此类为同步请求。
 */
public class StringRequestSync {
    private StringRequest mRequest;

    public StringRequestSync(StringRequest request) {
        mRequest = request;
    }

    /**
     * 同步执行请求。此方法会阻塞当前线程。
     * 
     * @return
     * @throws NetroidError
     */
    public String excute() throws NetroidError {
        NetworkResponse networkResponse = Netroid.createNetWork().performRequest(mRequest);
        // Parsing uses the request's own parseNetworkResponse on the same thread.
        return mRequest.parseNetworkResponse(networkResponse).result;
    }

}
