// Stand-in for Netroid's Response (com.duowan.mobile.netroid): a parsed result or an error, with the body to cache.
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.cache.DiskCache;

public class Response<T> {
    public final T result;
    public final NetroidError error;
    public final DiskCache.Entry cacheEntry;

    private Response(T result, NetroidError error, DiskCache.Entry cacheEntry) {
        this.result = result;
        this.error = error;
        this.cacheEntry = cacheEntry;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<T>(result, null, new DiskCache.Entry(response.data, response.charset));
    }

    public static <T> Response<T> error(NetroidError error) {
        return new Response<T>(null, error, null);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
