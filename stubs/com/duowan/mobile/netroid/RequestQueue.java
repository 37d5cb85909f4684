// Stand-in for Netroid's RequestQueue (com.duowan.mobile.netroid): a worker pool that runs requests, uses the
// disk cache for requests with a cache time, and hands results to the main thread.
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.cache.DiskCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final Network mNetwork;
    private final int mThreadPoolSize;
    private final DiskCache mCache;
    private final Set<Request<?>> mCurrent = new HashSet<Request<?>>();
    private ExecutorService mExecutor;

    public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mThreadPoolSize = threadPoolSize;
        mCache = cache;
    }

    public synchronized void start() {
        stop();
        mExecutor = Executors.newFixedThreadPool(mThreadPoolSize);
    }

    public synchronized void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public synchronized <T> Request<T> add(final Request<T> request) {
        request.setQueue(this);
        mCurrent.add(request);
        // This needs start() first. Before it, or after stop(), mExecutor is null and this throws,
        // while Netroid's queue holds requests until it is started.
        mExecutor.execute(new Runnable() {
            public void run() {
                execute(request);
            }
        });
        return request;
    }

    public synchronized void cancelAll(Object tag) {
        for (Request<?> request : new ArrayList<Request<?>>(mCurrent)) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    synchronized void finish(Request<?> request) {
        mCurrent.remove(request);
    }

    private <T> void execute(Request<T> request) {
        if (request.isCanceled()) {
            request.deliverCancel();
            request.finish("canceled");
            return;
        }
        request.deliverPreExecute();
        boolean cached = mCache != null && request.shouldCache();
        Response<T> response;
        try {
            DiskCache.Entry entry = cached ? mCache.getEntry(request.getCacheKey()) : null;
            if (entry != null && !entry.isExpired()) {
                response = request.parseNetworkResponse(new NetworkResponse(entry.data, entry.charset));
            } else {
                response = request.parseNetworkResponse(mNetwork.performRequest(request));
                if (cached && response.isSuccess() && !request.isCanceled()) {
                    response.cacheEntry.expireTime = request.getCacheExpireTime();
                    mCache.putEntry(request.getCacheKey(), response.cacheEntry);
                }
            }
        } catch (Exception e) {
            response = Response.error(e instanceof NetroidError ? (NetroidError) e : new NetroidError(e));
        }
        if (request.isCanceled()) {
            request.deliverCancel();
        } else {
            request.deliverResponse(response);
        }
        request.finish("done");
    }
}
