/*
 * Applies queued update items one at a time on an executor. The constructor queues only items that
 * are not already DISCARD, STANDALONE or UP_TO_DATE. startUpdateInternal then repeatedly examines
 * the head of the queue and starts it, waits on it, or drops it according to its state. Progress
 * is mTotal minus the queued items that remain. startUpdate, cancelUpdate and pasueUpdate share
 * mIsUpdating and mListener. Clearing the flag stops the loop at its next check, and dropping the
 * listener silences any later callbacks.
 */
package com.tv189.edu.update.zip;

import android.util.Log;

import com.tv189.edu.update.DefaultListener;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.UpdateHandler;
import com.tv189.edu.update.UpdateLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ZipListUpdateHelper<I extends ZipUpdateHandler> {

    private static final String TAG = ZipListUpdateHelper.class.getSimpleName();
    /**
     * Static, so it counts startUpdate calls across all instances; it is used only in a log line.
     */
    private static int times = 0;
    protected ExecutorService mExecutor;
    protected List<I> mList;
    protected Listener mListener;
    protected int mTotal;
    protected boolean mIsUpdating;
    protected UpdateLog mLog;

    public ZipListUpdateHelper(final List<I> list,
                               final ExecutorService executor,

                               final UpdateLog log) {
        mLog = log;
        mExecutor = executor;
        // mTotal also counts the items filtered out below, so progress starts already advanced:
        // with 5 items of which 2 are UP_TO_DATE, 3 are queued and getProgress returns {5, 2}.
        mTotal = list != null ? list.size() : 0;
        mList = new LinkedList<I>();
        if (list != null) {
            for (final I i : list) {
                Log.i(TAG, "state:" + i.getState() + ">>>lo state:" + i.getLocalState()
                        +">>>se state:" + i.getServerState()+ ">>lo ver"
                        + i.getLocalVersion() + ">>ser ver:"+ i.getServerVersion());
                switch (i.getState()) {
                    case DISCARD:
                    case STANDALONE:
                    case UP_TO_DATE:
                        break;
                    default:
                        mList.add(i);
                }
            }
        }

        mIsUpdating = false;
    }

    public boolean isUpdating() {
        return mIsUpdating;
    }

    /**
     * The listener is attached only to queued items, not to the ones filtered out.
     */
    public void setStateChangedListener(UpdateHandler.StateChangeListener stateChangedListener) {
        for (final I i : mList) {
            i.addListener(stateChangedListener);
        }
    }

    /**
     * Rejects a second start while a run is active. onPreExecute and onExecute fire synchronously
     * here, and the queue is processed on the executor.
     */
    public synchronized boolean startUpdate(final Listener listener) {
        if (mIsUpdating) {
            if (listener != null) {
                listener.onError(new Exception("already updating"));
                listener.onFinish();
            }
            return false;
        }

        mIsUpdating = true;
        mListener = listener;
        if (mListener != null) {
            mListener.onPreExecute();
            mListener.onExecute();
        }
        times++;
        Log.i("zmf", "-------startupdate time:" + times);
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                startUpdateInternal();
            }

        });

        return true;
    }

    /**
     * Cancels downloading or paused items, then clears mListener so that later item callbacks and
     * the loop's final onSuccess reach no one.
     */
    public synchronized boolean cancelUpdate() {
        for (final I item : mList) {
            switch (item.getState()) {
                case DOWNLOADING:
                case DOWNLOAD_PAUSE:
                    item.cancelUpdate();
                    break;
                default:
            }
        }
        mIsUpdating = false;
        if (mListener != null) {
            mListener.onCancel();
        }
        mListener = null;

        return true;
    }

    /**
     * Only DOWNLOADING items are paused; a later startUpdate resumes them through the
     * DOWNLOAD_PAUSE case.
     */
    public synchronized boolean pasueUpdate() {
        for (final I item : mList) {
            switch (item.getState()) {
                case DOWNLOADING:
                    item.pasueUpdate();
                    break;
                default:
            }
        }
        mIsUpdating = false;
        if (mListener != null) {
            mListener.onPause();
        }
        mListener = null;

        return true;
    }

    /**
     * A started head item is not removed here. After it succeeds, updateLocalVersion runs and the
     * loop restarts as a new executor task that reads the item's state again. The item is removed
     * only once it reports DISCARD, STANDALONE or UP_TO_DATE. Each return releases the lock while
     * work continues elsewhere.
     */
    protected synchronized void startUpdateInternal() {
        while (mIsUpdating && mList.size() > 0) {
            final I item = mList.get(0);
            Log.i("zmf1","state:" + item.getState() + "  >>>packageList:"+mList.size()
                    + "item.getKey()"+item.getKey()+"item.getUrl()"+item.getUrl()
                    + "item.getLocalDir()"+item.getLocalDir());
            switch (item.getState()) {
                case DISCARD:
                case STANDALONE:
                case UP_TO_DATE:
                    mList.remove(item);
                    if (mListener != null) {
                        mListener.onProgressUpdated(mTotal, mTotal - mList.size());
                    }
                    break;
                case NEW:
                case NEED_UPDATE:
                case DOWNLOAD_PAUSE:
                    item.startUpdate(new DefaultListener() {

                        @Override
                        public void onSuccess() {
                            mExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    item.updateLocalVersion();
                                    startUpdateInternal();
                                }

                            });
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // The run stops, but the failed item stays at the head, so the next
                            // startUpdate retries it.
                            mIsUpdating = false;
                            if (mListener != null) {
                                mListener.onError(e);
                            }
                            if (mListener != null) {
                                mListener.onFinish();
                            }
                        }
                    });
                    return;
                case DOWNLOADING:
                case OVERRIDING:
                case DELETING:
                    // A busy head item is polled by queuing this loop again with no delay until
                    // its state changes.
                    mExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            startUpdateInternal();
                        }

                    });
                    return;
                default:
            }
        }
        // Reached when the queue empties or mIsUpdating was cleared. After a cancel or pause the
        // listener is already null, so no onSuccess is sent.
        mIsUpdating = false;
        if (mListener != null) {
            mListener.onSuccess();
            mListener.onFinish();
        }
        mListener = null;
    }

    public boolean needUpdate() {
        return mList.size() > 0;
    }

    /**
     * Returns {total, done}, where done is the total minus the items still queued.
     */
    public int[] getProgress() {
        final int[] progress = new int[2];
        progress[0] = mTotal;
        progress[1] = mTotal - mList.size();
        return progress;
    }

}
