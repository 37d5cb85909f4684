/*
 * Logging sink with info, debug and error levels, used for update progress messages.
 */
package com.tv189.edu.update;

public interface UpdateLog {
    public void i(String TAG, String msg);
    public void d(String TAG, String msg);
    public void e(String TAG, String msg);
}
