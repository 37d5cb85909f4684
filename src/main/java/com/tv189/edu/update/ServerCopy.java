/*
 * The server's copy of an update item, identified by key and versioned. Its download can be
 * started, paused or cancelled, and the downloaded data can be read back or deleted, with progress
 * and state available on request.
 */
package com.tv189.edu.update;

public interface ServerCopy<T extends UpdateItem> {
    public enum State {
        IDLE,
        DOWNLOADING,
        DOWNLOAD_PAUSE,
        FINISH,
        DELETING,}

    public String getKey();
    public void startDownload(Listener listener);
    public void deleteDownloadedData(Listener listener);
    public boolean pauseDownload();
    public boolean cancelDownload();
    public T getDownloadedData();
    public Version getVersion();
    public long[] getDownloadProgress();
    public boolean isEmpty();
    public State getState();
}
