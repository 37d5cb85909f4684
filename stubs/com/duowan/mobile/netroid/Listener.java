// Stand-in for Netroid's Listener (com.duowan.mobile.netroid): request callbacks, all delivered on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {
    public void onPreExecute() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onCancel() {
    }

    public void onRetry() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }

    public void onFinish() {
    }
}
