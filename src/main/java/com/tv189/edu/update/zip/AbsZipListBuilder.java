/*
 * Builds the list of update items by loading local copies and then server copies on the executor,
 * pairing them through the CopiesPairHelper base, and turning each kept pair into an item with the
 * subclass factory newItemFromPair. buildList chains the two background loads through nested
 * listeners, so the server load starts only after the local load succeeds. Pairing then runs on
 * the executor thread that finished the server load. Subclasses fill mLocalCopyList and
 * mServerCopyList in the two InBg hooks, and newListFromPairs reads both. cleanList pauses
 * downloading items and drops all three lists so a rebuild starts empty.
 */
package com.tv189.edu.update.zip;

import android.util.Log;

import com.tv189.edu.update.CopiesPairHelper;
import com.tv189.edu.update.DefaultListener;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.UpdateHandler;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.BookLocalCopy;
import com.tv189.edu.update.ilip.PackageFileLocalCopy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class AbsZipListBuilder<I extends ZipUpdateHandler, S extends ZipServerCopy, L extends FolderLocalCopy> extends CopiesPairHelper<ZipPackage, S, L> {
    public static final String RESOURCE_DIR_NAME = "resource";
    public static final String CACHE_DIR_NAME = "cache";
    protected static final String TAG = AbsZipListBuilder.class.getSimpleName();

    protected File mZipsDir;
    protected File mCacheDir;
    protected ExecutorService mExecutor;
    protected DownloadManager mDownloader;
    protected List<I> mItemList;
    protected List<S> mServerCopyList;
    protected List<L> mLocalCopyList;

    public AbsZipListBuilder(
            final File cacheDir,
            final ExecutorService executor,
            final DownloadManager downloader,

            final UpdateLog log) {
        super(log);
        // mZipsDir is the given directory itself and mCacheDir is its "cache" child. Neither is
        // created here; construction fails only when a regular file already occupies one of these
        // paths.
        mZipsDir = cacheDir;
        mCacheDir = new File(cacheDir, CACHE_DIR_NAME);
        if (mZipsDir.isFile()) {
            throw new RuntimeException(mZipsDir.getAbsolutePath() + " is a file");
        }
        if (mCacheDir.isFile()) {
            throw new RuntimeException(mCacheDir.getAbsolutePath() + " is a file");
        }
        mExecutor = executor;
        mDownloader = downloader;
    }

    public List<I> getList() {
        return mItemList;
    }

    /**
     * Callback order for the caller: onPreExecute runs synchronously here, onExecute is forwarded
     * from the local stage, and onSuccess comes only after pairing. onFinish comes from the server
     * stage, or from the local error handler, because the local stage's own onFinish is not
     * forwarded.
     */
    public void buildList(final Listener listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        // Stale lists are dropped first so that pairing never mixes results from an earlier build.
        cleanList();
        getLocalCopys(new DefaultListener() {
            @Override
            public void onExecute() {
                if (listener != null) {
                    listener.onExecute();
                }
            }

            @Override
            public void onSuccess() {
                // The server load is started only from the local success callback, so both lists
                // exist when pairing runs.
                getServerCopys(new DefaultListener() {

                    @Override
                    public void onSuccess() {
                        try {
                            // If pairing throws, the caller gets onError here, and onFinish still
                            // follows from the server stage's own onFinish.
                            newListFromPairs();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // When the local load fails the server stage never runs, so onFinish has to be
                // emitted here instead.
                if (listener != null) {
                    listener.onError(e);
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }

        });
    }

    /**
     * Nothing is reset when no item list was built yet, so the copy lists are cleared only
     * together with an existing item list.
     */
    public void cleanList() {
        if (mItemList != null) {
            for (final I item : mItemList) {
                if (item.getState() == UpdateHandler.State.DOWNLOADING) {
                    item.pasueUpdate();
                }
            }
            mItemList = null;
            mServerCopyList = null;
            mLocalCopyList = null;
        }
    }

    /**
     * Keeps every pair whose local copy is a BookLocalCopy. A pair whose local copy is a
     * PackageFileLocalCopy is kept if its server copy has mTypeIsTwo set, or else if the local
     * version is lower: local 1.0 against server 1.2 is kept, while equal versions are dropped.
     * Pairs with any other local copy type are skipped. mItemList is replaced before pairing, so a
     * throw leaves a partial list.
     */
    protected void newListFromPairs() throws Exception {
        mItemList = new ArrayList<I>();
        final List<Pair<S, L>> pairs = pair(mServerCopyList, mLocalCopyList);
        for (final Pair<S, L> p : pairs) {
            Log.i(TAG,"key: " + p.localCopy.getKey() + "p.localCopy.getVersion(): "+ p.localCopy.getVersion()
                    +"p.serverCopy.getVersion()"+ p.serverCopy.getVersion()+"mLocalCopyList.size():"+ mLocalCopyList.size()
                    + "mServerCopyList.size():"+mServerCopyList.size()
                    + "p.localCopy instanceof BookLocalCopy:" + (p.localCopy instanceof BookLocalCopy)
                    +"p.localCopy instanceof PackageFileLocalCopy:"+(p.localCopy instanceof PackageFileLocalCopy)
            );
            if (p.localCopy instanceof BookLocalCopy) {
                mItemList.add(newItemFromPair(p));
            }

            if(p.localCopy instanceof PackageFileLocalCopy){
                Log.i(TAG,"p.serverCopy.getKey():"+p.serverCopy.getKey() + "p.serverCopy.mTypeIsTwo:" + p.serverCopy.mTypeIsTwo);
                if (p.serverCopy.mTypeIsTwo){
                    mItemList.add(newItemFromPair(p));
                }else{
                    if (p.localCopy.getVersion()
                        .isLowerThan(p.serverCopy.getVersion())) {
                    mItemList.add(newItemFromPair(p));
                    }
                }
            }

        }
        Log.i(TAG, "mServerCopyList.size:" + mServerCopyList.size() + ">>>>mLocalCopyList.size:" + mLocalCopyList.size() + ">>>mItemList.size:" + mItemList.size());
    }

    protected abstract I newItemFromPair(final Pair<S, L> p);

    /**
     * Runs getServerCopysInBg on the executor. onPreExecute fires on the calling thread, then
     * onExecute, then onSuccess or onError, then onFinish on the worker thread; onFinish follows
     * both outcomes.
     */
    protected void getServerCopys(final Listener listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        mExecutor.submit(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onExecute();
                }
                try {
                    getServerCopysInBg();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    mLocalCopyList = null;
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }

        });
    }

    /**
     * Expected to leave mServerCopyList filled, because newListFromPairs reads it; any thrown
     * exception is reported through onError.
     */
    protected abstract void getServerCopysInBg() throws Exception;

    /**
     * Same callback sequence as getServerCopys, but it runs getLocalCopysInBg.
     */
    protected void getLocalCopys(final Listener listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        mExecutor.submit(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onExecute();
                }
                try {
                    getLocalCopysInBg();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    mLocalCopyList = null;
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }

        });
    }

    /**
     * Expected to leave mLocalCopyList filled for pairing; a throw clears that list and reports
     * onError.
     */
    protected abstract void getLocalCopysInBg() throws Exception;

}
