/*
 * Performs one netroid Request synchronously on the calling thread: it checks for cancellation,
 * makes the network call, parses the response, optionally writes the disk cache and marks the
 * request finished. The Network and the optional DiskCache are fixed at construction.
 * OrderedRequestBundle uses it to send its requests one after another.
 */
package com.tv189.edu.netroid.sendcache;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetroidLog;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.duowan.mobile.netroid.cache.DiskCache;

public class RequestExecutor {

    private DiskCache mCache;
    private Network mNetwork;
    
    public RequestExecutor(Network network, DiskCache cache) {
        mCache = cache;
        mNetwork = network;
    }
    
    /**
     * Returns null without any network call when the request is already cancelled, and the parsed
     * response otherwise.
     */
    public <T> Response<T> perform(Request<T> request) throws NetroidError {
        Response<T> response = null;
        
        try {
            request.addMarker("network-queue-take");

            // If the request was cancelled already, do not perform the
            // network request.
            if (request.isCanceled()) {
                request.finish("network-discard-cancelled");
                
            } else {
                // Perform the network request.
                NetworkResponse networkResponse = mNetwork.performRequest(request);
                request.addMarker("network-http-complete");

                // Parse the response here on the worker thread.
                response = request.parseNetworkResponse(networkResponse);
                request.addMarker("network-parse-complete");

                // Write to disk cache if requested.
                if (mCache != null && request.shouldCache() && response.cacheEntry != null) {
                    // The expiry comes from the request before the entry is stored under the
                    // request's cache key; a null cache, shouldCache returning false or a null
                    // entry skips the write.
                    response.cacheEntry.expireTime = request.getCacheExpireTime();
                    mCache.putEntry(request.getCacheKey(), response.cacheEntry);
                    request.addMarker("network-cache-written");
                }

                request.markDelivered();
                request.finish("done");
            }
        } catch (Exception e) {
            // Every exception, including a NetroidError from the network, is wrapped in a new
            // NetroidError, so callers see only that type.
            NetroidLog.e(e, "Unhandled exception %s", e.toString());
            throw new NetroidError(e);
        }
        return response;
    }
}
