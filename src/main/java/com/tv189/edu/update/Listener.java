/*
 * Callbacks for an update task's lifecycle, its progress as current against total, pause, cancel,
 * success and failure.
 */
package com.tv189.edu.update;

public interface Listener {

    void onPreExecute();
    
    void onExecute();
    
    void onFinish();
    
    void onProgressUpdated(long current, long total);
    
    void onCancel();
    
    void onPause();
    
    void onSuccess();
    
    void onError(Throwable e);
}
