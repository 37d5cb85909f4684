package com.tv189.edu.update;

/**
 * No-op callbacks, so subclasses only need to implement onError and onSuccess.
 */
public abstract class DefaultListener implements Listener {

    @Override
    public void onPreExecute() {
        // Nothing to do
    }

    @Override
    public void onExecute() {
        // Nothing to do
    }

    @Override
    public void onFinish() {
        // Nothing to do
    }

    @Override
    public void onProgressUpdated(long curSize, long totalSize) {
        // Nothing to do
    }

    @Override
    public void onCancel() {
        // Nothing to do
    }

    @Override
    public void onPause() {
        // Nothing to do
    }

    @Override
    public abstract void onError(Throwable err);

    @Override
    public abstract void onSuccess();
}
