/*
 * Sends a sequence of requests one at a time through a RequestExecutor, with a subclass supplying
 * each request and reacting to its outcome. The hooks run in this order: onPrePerform once, then
 * for each request takeReqeust, onRequestPreSend, the executor call and either onRequestSuccess or
 * onRequestError, and finally onPerformed.
 */
package com.tv189.edu.netroid.sendcache;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

public abstract class OrderedRequestBundle<T> extends Bundle {
    
    @Override
    protected boolean perform(RequestExecutor executor) {
        boolean result = onPrePerform();
        
        if (result) {
            // The loop has no bound of its own and ends only when takeReqeust returns null or a
            // hook returns false.
            for (int index = 0; ; index ++) {
                Request<T> request = takeReqeust();
                if (request == null || !(result = onRequestPreSend(index, request))) {
                    break;
                }
                
                try {
                    Response<T> response = executor.perform(request);
                    
                    // A null response, which the executor returns for a cancelled request, calls
                    // neither hook but still advances the index.
                    if (response == null) {
                        continue;
                    }
                    
                    if (response.isSuccess()) {
                        result = onRequestSuccess(index, response.result);
                    } else {
                        result = onRequestError(index, response.error);
                    }
                    
                    if (!result) {
                        break;
                    }
                    
                } catch (NetroidError e) {
                    // A thrown NetroidError is handled like an unsuccessful response.
                    e.printStackTrace();
                    result = onRequestError(index, e);
                    if (!result) {
                        break;
                    }
                }
            }
        }
        
        // onPerformed runs even when an earlier hook returned false, and its value alone becomes
        // the result.
        return onPerformed();
    }
    
    protected abstract boolean onPrePerform();
    
    protected abstract Request<T> takeReqeust();
    
    protected abstract boolean onRequestPreSend(int reqSeq, Request<T> reqeust);
    
    protected abstract boolean onRequestSuccess(int reqSeq, T response);

    protected abstract boolean onRequestError(int reqSeq, NetroidError error);
    
    protected abstract boolean onPerformed();
}
