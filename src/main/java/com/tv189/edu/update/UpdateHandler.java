/*
 * Combines a server-side copy (download side) and a local copy of one item into one derived State,
 * and allows delete, download, pause and cancel only in matching states. getState reads the local
 * copy first, then whether the server copy is absent or empty, then its transfer state, and
 * finally compares versions. Public operations call checkState and then delegate to a copy,
 * wrapping the caller's Listener in BaseListener or DownloadListener. Those wrappers call
 * notifyStateMayChange so registered StateChangeListeners receive the recomputed state. After a
 * successful download, the local copy is overridden with the downloaded data and that data is then
 * deleted; the caller's onFinish comes only at the end of this chain.
 */
package com.tv189.edu.update;

import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 将远程数据和本地数据之间的逻辑与数据解耦, 使得逻辑在不同类型的数据之间具有通用性 <br>
 * 1.状态转换逻辑<br>
 * 2.方法执行的状态校验<br>
 * <b>Strategy Pattern:</b>it Defines a family of algorithms, encapsulates each one, and makes them interchangeable
 */
public abstract class UpdateHandler<T extends UpdateItem> {
    private static final String TAG = "UpdateHandler";
    protected UpdateLog mLog;
    /**
     * Never null once construction succeeds, because updateCopys rejects a null local copy; its
     * key is the handler's key.
     */
    protected LocalCopy<T> mLocalCopy;
    /**
     * May be null, which getState reports as STANDALONE unless the local copy is deleting or
     * overriding.
     */
    protected ServerCopy<T> mServerCopy;
    /**
     * Every non-null entry receives the same recomputed state on each notification.
     */
    protected List<StateChangeListener> mListeners = new LinkedList<StateChangeListener>();

    /**
     * Field initializers run before this body, so mListeners is still empty here and the
     * notification reaches no listener, though getState still runs and logs.
     */
    public UpdateHandler(ServerCopy<T> serverCopy, LocalCopy<T> localCopy, UpdateLog log) {
        mLog = log;
        updateCopys(serverCopy, localCopy);
        notifyStateMayChange();
    }

    /**
     * Passing null is allowed and drops the handler back to STANDALONE; a non-empty copy must
     * carry the local key.
     */
    public synchronized void updateServerCopy(ServerCopy<T> serverCopy) {
        updateCopys(serverCopy, mLocalCopy);
        notifyStateMayChange();
    }

    public synchronized void updateLocalCopy(LocalCopy<T> localCopy) {
        updateCopys(mServerCopy, localCopy);
        notifyStateMayChange();
    }

    /**
     * Both fields are assigned before validation. A null local copy and a key mismatch both
     * surface as NullPointerException, and an empty server copy skips the key check.
     */
    private synchronized void updateCopys(ServerCopy<T> serverCopy, LocalCopy<T> localCopy) {
        mServerCopy = serverCopy;
        mLocalCopy = localCopy;
        if (mLocalCopy == null) throw new NullPointerException("localCopy can not be null!");
        if (mServerCopy != null && ((!mServerCopy.isEmpty()) && (!mLocalCopy.getKey().equals(mServerCopy.getKey())))) {
            throw new NullPointerException("Copy's key is different!");
        }
    }

    public void addListener(StateChangeListener stateChangeListener) {
        mListeners.add(stateChangeListener);
    }

    public void removeListener(StateChangeListener stateChangeListener) {
        mListeners.remove(stateChangeListener);
    }

    /**
     * Called after every operation step whether or not the state actually changed, so listeners
     * may see the same state repeatedly.
     */
    private void notifyStateMayChange() {
        UpdateHandler.State state = getState();
        for (StateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onStateChanged(this, state);
            }
        }
    }

    public String getKey() {
        return mLocalCopy.getKey();
    }

    public abstract File getCacheDir();

    public abstract File getLocalDir();

    public abstract String getUrl();

    public abstract void updateLocalVersion();

    /**
     * Null when there is no server copy.
     */
    public Version getServerVersion() {
        return mServerCopy != null ? mServerCopy.getVersion() : null;
    }

    public Version getLocalVersion() {
        return mLocalCopy.getVersion();
    }

    public LocalCopy.State getLocalState() {
        return mLocalCopy.getState();
    }

    public ServerCopy.State getServerState() {
        return mServerCopy.getState();
    }

    /**
     * Local DELETING or OVERRIDEING wins over everything; otherwise a null server copy gives
     * STANDALONE and an empty one DISCARD. For example, a non-empty server copy in none of
     * DELETING, DOWNLOADING or DOWNLOAD_PAUSE, with local data present and a server version higher
     * than the local one, gives NEED_UPDATE; an equal or lower version gives UP_TO_DATE, and no
     * local data gives NEW.
     */
    public State getState() {
        State result;

        Log.i(TAG, "lo state:" + mLocalCopy.getState() + ">>se state:"
                + (mServerCopy != null ? mServerCopy.getState() : null));

        switch (mLocalCopy.getState()) {
            case DELETING:
                result = State.DELETING;
                break;
            case OVERRIDEING:
                result = State.OVERRIDING;
                break;
            default:
                if (mServerCopy == null) {
                    result = State.STANDALONE;
                } else if (mServerCopy.isEmpty()) {
                    result = State.DISCARD;
                } else {
                    switch (mServerCopy.getState()) {
                        case DELETING:
                            result = State.DELETING;
                            break;
                        case DOWNLOADING:
                            result = State.DOWNLOADING;
                            break;
                        case DOWNLOAD_PAUSE:
                            result = State.DOWNLOAD_PAUSE;
                            break;
                        default:
                            result = mLocalCopy.isEmpty() ? State.NEW : mServerCopy.getVersion().isHigherThan(
                                        mLocalCopy.getVersion()) ? State.NEED_UPDATE : State.UP_TO_DATE;
                            break;
                    }
                    break;
                }
        }
        return result;
    }

    /**
     * Returns {0, 0} without a server copy.
     */
    public long[] getProgress() {
        return mServerCopy == null ? new long[] { 0, 0 } : mServerCopy.getDownloadProgress();
    }

    public boolean hasLocalData() {
        return !mLocalCopy.isEmpty();
    }

    /**
     * True only for the FINISH, DOWNLOAD_PAUSE, DOWNLOADING and DELETING server states; false with
     * no server copy.
     */
    public boolean hasTmpData() {
        boolean result = false;
        if (mServerCopy != null) {
            switch (mServerCopy.getState()) {
                case FINISH:
                case DOWNLOAD_PAUSE:
                case DOWNLOADING:
                case DELETING:
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * An empty validStates always throws. With NEW and NEED_UPDATE allowed while DELETING, the
     * message reads "State Illegal! Valid States: NEW, NEED_UPDATE, Current State: DELETING".
     */
    public void checkState(State... validStates) throws StateException {
        State thisState = getState();
        boolean isIllegal = true;
        int length = validStates.length;
        for (int i = 0; i < length; i++) {
            if (validStates[i] == thisState) {
                isIllegal = false;
                break;
            }
        }
        if (isIllegal) {
            StringBuilder sb = new StringBuilder();
            sb.append("State Illegal! ").append("Valid States: ");
            for (int i = 0; i < length; i++) {
                sb.append(validStates[i].name()).append(", ");
            }
            sb.append("Current State: ").append(thisState.name());
            throw new StateException(sb.toString());
        }
    }

    /**
     * If there is no local data, the callbacks are replayed synchronously as a successful delete,
     * so callers handle both paths alike. A rejected state yields onError followed by onFinish.
     */
    public synchronized void deleteLocalData(Listener listener) {
        try {
            checkState(State.STANDALONE, State.DISCARD, State.NEED_UPDATE, State.UP_TO_DATE);
            if (hasLocalData()) {
                mLocalCopy.delete(new BaseListener(listener));
            } else {
                if (listener != null) {
                    listener.onPreExecute();
                    listener.onExecute();
                    listener.onSuccess();
                    listener.onFinish();
                }
            }
        } catch (StateException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
                listener.onFinish();
            }
        }
    }
        

    public synchronized void deleteCacheData(Listener listener) {
        try {
            // Every state allowed here needs a non-null, non-empty server copy that is not
            // DELETING, DOWNLOADING or DOWNLOAD_PAUSE, so hasTmpData can only be true when it is
            // FINISH.
            checkState(State.NEW, State.NEED_UPDATE, State.UP_TO_DATE);
            if (hasTmpData()) {
                mServerCopy.deleteDownloadedData(new BaseListener(listener));
            } else {
                if (listener != null) {
                    listener.onPreExecute();
                    listener.onExecute();
                    listener.onSuccess();
                    listener.onFinish();
                }
            }
        } catch (StateException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
                listener.onFinish();
            }
        }
    }

    /**
     * Static, so the count is shared by all handlers; it is used only in the log line.
     */
    private static int times = 1;

    /**
     * Resuming from DOWNLOAD_PAUSE uses the same call as a first start. All three allowed states
     * imply a non-null server copy.
     */
    public synchronized void startUpdate(Listener listener) {
        try {
            checkState(State.NEW, State.NEED_UPDATE, State.DOWNLOAD_PAUSE);
            Log.i("zmf", "startUpdate times" + (times++) + ">>>current state:" + getState());
            mServerCopy.startDownload(new DownloadListener(listener));
        } catch (StateException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
                listener.onFinish();
            }
        }
    }

    /**
     * Returns false only when the state check fails. True means cancelDownload was invoked, not
     * that cancellation completed; the caller's listener hears onCancel through DownloadListener.
     */
    public synchronized boolean cancelUpdate() {
        boolean result = true;
        try {
            checkState(State.DOWNLOADING, State.DOWNLOAD_PAUSE);
            mServerCopy.cancelDownload();
        } catch (StateException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Allowed only from DOWNLOADING; a paused transfer can then be resumed through startUpdate.
     */
    public synchronized boolean pasueUpdate() {
        boolean result = true;
        try {
            checkState(State.DOWNLOADING);
            mServerCopy.pauseDownload();
        } catch (StateException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        // The key also prefixes every DownloadListener log line.
        return getKey();
    }

    /**
     * Adapts download callbacks for the caller. The download's own onFinish is ignored; the
     * caller's onFinish comes from error, cancel or pause, or after the override and cleanup chain
     * on success.
     */
    private class DownloadListener implements Listener {
        /**
         * Both constants are 1 MiB: UNIT converts bytes to MiB in log text, and STEP is the
         * minimum progress gap between log lines.
         */
        private static final int PROGRESS_UNIT = 1 << 20;
        private static final int PROGRESS_STEP = 1 << 20;
        /**
         * Progress value at the last logged line.
         */
        private long mLast;
        private String mTotalStr;
        private Listener mListener;

        public DownloadListener(Listener listener) {
            mListener = listener;
        }

        @Override
        public void onPreExecute() {
            if (mListener != null) {
                mListener.onPreExecute();
            }

        }

        @Override
        public void onExecute() {
            // Starting at -UNIT makes the first update log at once: with progress 0, 0 -
            // (-1048576) = 1048576 >= STEP.
            mLast = -PROGRESS_UNIT;
            mTotalStr = null;
            mLog.i(TAG, UpdateHandler.this.toString() + " download execute");
            notifyStateMayChange();
            if (mListener != null) {
                mListener.onExecute();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess() {
            mLog.i(TAG, UpdateHandler.this.toString() + " download success");
            // The caller gets onSuccess from the override, not from the download. Cleanup of
            // downloaded data starts from the override's onFinish, so it runs whatever the
            // override outcome.
            mLocalCopy.override(mServerCopy.getDownloadedData(), new DefaultListener() {
                @Override
                public void onExecute() {
                    mLog.i(TAG, UpdateHandler.this.toString() + " override execute");
                    // State becomes OVERRIDING here, so listeners see the local copy being
                    // replaced.
                    notifyStateMayChange();
                }

                @Override
                public void onFinish() {
                    mServerCopy.deleteDownloadedData(new DefaultListener() {
                        @Override
                        public void onExecute() {
                            notifyStateMayChange();
                        }

                        @Override
                        public void onFinish() {
                            // Final notification after cleanup; the caller's onFinish follows it,
                            // closing the whole update.
                            notifyStateMayChange();
                            if (mListener != null) {
                                mListener.onFinish();
                            }
                        }

                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError(Throwable tr) {
                            // Cleanup errors are only printed; the caller is not told.
                            tr.printStackTrace();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    mLog.i(TAG, UpdateHandler.this.toString() + " override success");
                    if (mListener != null) {
                        mListener.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable tr) {
                    mLog.i(TAG, UpdateHandler.this.toString() + " override error:" + tr.toString());
                    if (mListener != null) {
                        mListener.onError(tr);
                    }
                }

                // Override progress goes to the same listeners as download progress, so the caller
                // sees a second progress sequence.
                @Override
                public void onProgressUpdated(long total, long progress) {
                    if (mListener != null) {
                        mListener.onProgressUpdated(total, progress);
                    }
                    for (StateChangeListener listener : mListeners) {
                        if (listener != null) {
                            listener.onProgressChanged(UpdateHandler.this, total, progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(Throwable tr) {
            mLog.i(TAG, UpdateHandler.this.toString() + " download error:" + tr.toString());
            // Notification comes before the caller's onError and onFinish, so listeners observe
            // the post-failure state first.
            notifyStateMayChange();
            if (mListener != null) {
                mListener.onError(tr);
            }
            if (mListener != null) {
                mListener.onFinish();
            }
        }

        @Override
        public void onProgressUpdated(long total, long progress) {
            if (mTotalStr == null) {
                // Total is formatted once per download, e.g. 5,242,880 bytes becomes "5.00".
                mTotalStr = String.format("%.2f", total / ((float) PROGRESS_UNIT));
            }
            // Logs about once per MiB, e.g. "key download 1.50/5.00"; both listener kinds still
            // get every update.
            if (progress - mLast >= PROGRESS_STEP) {
                mLast = progress;
                String progressStr = String.format("%.2f", progress / ((float) PROGRESS_UNIT));
                mLog.i(TAG, UpdateHandler.this.toString() + " download " + progressStr + "/" + mTotalStr);
            }
            if (mListener != null) {
                mListener.onProgressUpdated(total, progress);
            }
            for (StateChangeListener listener : mListeners) {
                if (listener != null) {
                    listener.onProgressChanged(UpdateHandler.this, total, progress);
                }
            }
        }

        @Override
        public void onCancel() {
            mLog.i(TAG, UpdateHandler.this.toString() + " download cancel");
            notifyStateMayChange();
            if (mListener != null) {
                mListener.onCancel();
            }
            if (mListener != null) {
                mListener.onFinish();
            }
        }

        @Override
        public void onPause() {
            mLog.i(TAG, UpdateHandler.this.toString() + " download pause");
            // A pause also ends with onFinish; resuming through startUpdate creates a new
            // DownloadListener with fresh counters.
            notifyStateMayChange();
            if (mListener != null) {
                mListener.onPause();
            }
            if (mListener != null) {
                mListener.onFinish();
            }
        }

    }

    /**
     * Used for delete operations: forwards every callback to the caller and adds state
     * notifications on execute and finish.
     */
    private class BaseListener implements Listener {
        private Listener mListener;

        public BaseListener(Listener listener) {
            mListener = listener;
        }

        @Override
        public void onPreExecute() {
            if (mListener != null) {
                mListener.onPreExecute();
            }
        }

        @Override
        public void onExecute() {
            notifyStateMayChange();
            if (mListener != null) {
                mListener.onExecute();
            }
        }

        @Override
        public void onFinish() {
            notifyStateMayChange();
            if (mListener != null) {
                mListener.onFinish();
            }
        }

        @Override
        public void onSuccess() {
            if (mListener != null) {
                mListener.onSuccess();
            }
        }

        @Override
        public void onError(Throwable tr) {
            if (mListener != null) {
                mListener.onError(tr);
            }
        }

        @Override
        public void onProgressUpdated(long total, long progress) {
            if (mListener != null) {
                mListener.onProgressUpdated(total, progress);
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onCancel();
            }
        }

        @Override
        public void onPause() {
            if (mListener != null) {
                mListener.onPause();
            }
        }

    }

    /**
     * Unchecked and thrown by checkState; the public operations catch it and report through the
     * listener or a false result.
     */
    public static class StateException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public StateException() {
            super();
        }

        public StateException(String message) {
            super(message);
        }
    }

    public static enum State {
        STANDALONE,
        DISCARD,
        NEW,
        NEED_UPDATE,
        DOWNLOADING,
        DOWNLOAD_PAUSE,
        OVERRIDING,
        UP_TO_DATE,
        DELETING
    }

    /**
     * onStateChanged may repeat an unchanged state; onProgressChanged fires for both download and
     * override progress.
     */
    public interface StateChangeListener {
        public void onStateChanged(UpdateHandler<?> handler, State state);

        public void onProgressChanged(UpdateHandler<?> handler, long total, long progress);
    }

}
