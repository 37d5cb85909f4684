/*
 * The device's copy of an update item, identified by key and versioned. It can be overridden with
 * new data or deleted, and both operations report through a Listener.
 */
package com.tv189.edu.update;

public interface LocalCopy<T extends UpdateItem> {

    public enum State {
        IDLE,
        OVERRIDEING,
        DELETING,
    }
    
    public void override(T data, Listener l);
    
    public void delete(Listener l);
    
    public long[] getOverrideProgress();
    
    public String getKey();
    
    public Version getVersion();
    
    public void setVersion(Version v);
    
    public State getState();
    
    public boolean isEmpty();
}
