/*
 * Creates a DownloadHandler for a target file and URL. The handler starts, pauses and cancels that
 * download and reports its state and progress.
 */
package com.tv189.edu.update;

import java.io.File;

public interface DownloadManager {

    public interface DownloadHandler {
        public void start(Listener listener);
        
        public boolean pause();
        
        public boolean cancel();
        
        public long[] getDownloadProgress();
        
        public File getFile();
        
        public DownloadState getState();
    }
    
    public enum DownloadState {
        IDLE,
        DOWNLOADING,
        DOWNLOAD_PAUSE,
        FINISH,
    }
    
    DownloadHandler getHandler(File file, String url, String md5, boolean autoRestart);
}
