/*
 * Tracks the download of one remote package and its state. init must run before the other calls:
 * it stores the parameters, picks the local target file by key type, gets a handler from the
 * DownloadManager and copies that handler's state. Start, pause and cancel delegate to the
 * handler. MyListener wraps the caller's listener so that handler callbacks update mState before
 * they are passed on. When mState is FINISH, getDownloadedData wraps the handler's file in a
 * ZipPackage, and deleteDownloadedData clears the download folder on the executor.
 */
package com.tv189.edu.update.zip;

import android.text.TextUtils;
import android.util.Log;

import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.ServerCopy;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.Version;
import com.tv189.edu.util.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * DES:
 * 压缩包形式的服务器拷贝
 */
public class ZipServerCopy implements ServerCopy<ZipPackage> {
	public static final String ZIP_SUFFIX = ".zip";
	public static final String DOWNLOAD_DIR_SUFFIX = ".download";

	private static final String TAG = ZipServerCopy.class.getSimpleName();
	
	protected ExecutorService mExecutor;
	protected String mKey;
	protected Version mVersion;
	protected File mDownloadDir;
	
	protected String mUrl;
	protected DownloadManager mDownloader;
	protected DownloadManager.DownloadHandler mDownloadHandler;
	protected UpdateLog mLog;
	/**
	 * Null until init maps a handler state into it.
	 */
	protected State mState;
	/** 远程为空 */
	protected boolean mIsEmpty;

	protected String mBookId;

	protected boolean mVersionIsEqual;

	protected boolean mTypeIsTwo;
	
	/**
	 * Without init the copy reports itself empty; init recomputes mIsEmpty from the key.
	 */
	public ZipServerCopy() {
		mIsEmpty = true;
	}
	
	/**
	 * 
	 * @param key 压缩包名字
	 * @param version 版本号
	 * @param url 远程url
	 * @param downloadDir 下载临时路径
	 * @param executor 线程池
	 * @param downloader 下载管理器
	 * @param log 日志
	 */
	public ZipServerCopy(String key,Version version, String url, 
			File downloadDir, ExecutorService executor, DownloadManager downloader, UpdateLog log) {
		
	}
	
	/**
	 * 
	 * @param key 压缩包名字
	 * @param version 版本号
	 * @param url 远程url
	 * @param downloadDir 下载临时路径
	 * @param executor 线程池
	 * @param downloader 下载管理器
	 * @param log 日志
	 */
	public void init(String key, Version version, String url, 
			File downloadDir, ExecutorService executor, DownloadManager downloader, UpdateLog log,String bookId,boolean versonIsEqual,boolean typeIsTwo) {
		this.mExecutor = executor;
		this.mDownloader = downloader;
		this.mLog = log;
		this.mBookId = bookId;
		
		// A null or empty key marks the remote copy as empty.
		this.mIsEmpty = TextUtils.isEmpty(key);
		this.mKey = key;
		this.mUrl = url;
		this.mVersion = version;
		this.mDownloadDir = downloadDir;
		this.mVersionIsEqual = versonIsEqual;
		this.mTypeIsTwo = typeIsTwo;

		// A folder that does not exist yet is accepted; only an existing regular file is rejected.
		if (mDownloadDir.isFile()) {
			throw new RuntimeException(mDownloadDir.getAbsolutePath() + " is a file");
		}

		 Log.i(TAG, "mDownloadDir:" + mDownloadDir + "mKey:" + mKey + "mVersion:" + mVersion + "murl: " + mUrl);
		// Keys without these media markers download to mDownloadDir as the version text plus
		// ".zip". Media keys download straight to their final place,
		// RESOURCE_PACKAGE/<bookId>/<key>.
		if(!mKey.contains("mp4")&&
				!mKey.contains("mp3")&&
				!mKey.contains("jpg")&&
				!mKey.contains("png")&&
				!mKey.contains(".txt")&&
				!mKey.contains("flv")){
			mDownloadHandler = mDownloader.getHandler(
					new File(mDownloadDir, mVersion.toString() + ZIP_SUFFIX),mUrl,mKey,versonIsEqual);
		}else {
			mDownloadHandler = mDownloader.getHandler(
					new File(ZipPackage.RESOURCE_PACKAGE + bookId,mKey),mUrl,mKey,versonIsEqual);
		}
		
		// Handler states other than these four leave mState unchanged.
		switch (mDownloadHandler.getState()) {
		case IDLE:
			mState = State.IDLE;
			break;
		case FINISH:
			mState = State.FINISH;
			break;
		case DOWNLOAD_PAUSE:
			mState = State.DOWNLOAD_PAUSE;
			break;
		case DOWNLOADING:
			mState = State.DOWNLOADING;
			break;
		default:
			break;
		}
	}

	public File getDownloadDir() {
		return mDownloadDir;
	}

	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getKey() {
		return mKey;
	}

	@Override
	public Version getVersion() {
		return mVersion;
	}

	@Override
	public boolean isEmpty() {
		return mIsEmpty;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public synchronized void startDownload(Listener listener) {
		// mState becomes DOWNLOADING before the handler starts, so a second call while running
		// falls to the error branch and does not start the handler twice.
		switch (mState) {
		case IDLE:
		case DOWNLOAD_PAUSE:
			mState = State.DOWNLOADING;
			mDownloadHandler.start(new MyListener(listener));
			break;
		// A finished download reports success and finish at once, without touching the handler.
		case FINISH:
			if (listener != null) {
				listener.onSuccess();
				listener.onFinish();
			}
			break;
		default:
			if (listener != null) {
				listener.onError(new RuntimeException("State Illegal!"));
				listener.onFinish();
			}
			break;
		}
	}

	@Override
	public synchronized boolean cancelDownload() {
		boolean result;
		switch (mState) {
		case DOWNLOAD_PAUSE:
		case DOWNLOADING:
			result = mDownloadHandler.cancel();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public synchronized boolean pauseDownload() {
		boolean result;
		switch (mState) {
		case DOWNLOADING:
			result = mDownloadHandler.pause();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	@Override
	public long[] getDownloadProgress() {
		return mDownloadHandler.getDownloadProgress();
	}

	@Override
	public synchronized void deleteDownloadedData(final Listener listener) {
		switch (mState) {
		case IDLE:
		case FINISH:
			mState = State.DELETING;
			if (listener != null) {
				listener.onPreExecute();
			}
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onExecute();
					}
					try {
						deleteInBg();
						mState = State.IDLE;
						if (listener != null) {
							listener.onSuccess();
						}
					} catch (Exception e) {
						mState = State.IDLE;
						e.printStackTrace();
						if (listener != null) {
							listener.onError(e);
						}
					}
					if (listener != null) {
						listener.onFinish();
					}
				}
			});
			break;
		default:
			if (listener != null) {
				listener.onError(new RuntimeException("State Illegal!"));
				listener.onFinish();
			}
			break;
		}
	}

	/**
	 * Empties the folder first because File.delete cannot remove a non-empty directory, then
	 * deletes the folder itself. Either failure throws, so the caller reports onError.
	 */
	protected void deleteInBg() throws Exception {
		if (mDownloadDir.isDirectory()) {
			boolean cleaned = FileUtils.cleanDir(mDownloadDir);
			if (!cleaned) {
				throw new RuntimeException(mDownloadDir.getAbsolutePath() + " can not be cleaned.");
			}
		}
		if (mDownloadDir.exists()) {
			boolean deleted = mDownloadDir.delete();
			if (!deleted) {
				throw new RuntimeException(mDownloadDir.getAbsolutePath() + " can not be deleted.");
			}
		}
	}
	
	@Override
	public ZipPackage getDownloadedData() {
		// Returns null unless finished; the ZipPackage constructor throws if the handler's file is
		// not a regular file.
		return mState != State.FINISH ? null : 
			new ZipPackage(mDownloadHandler.getFile(),mKey, mVersion, mBookId);
	}

	////////////////////////////////////////////////////////////////////
	// inner class
	////////////////////////////////////////////////////////////////////
	
	private class MyListener implements Listener {
		/**
		 * Forwards each callback to the wrapped listener, which may be null. Success, error,
		 * cancel and pause first update the outer mState, so later calls on the outer object see
		 * the new state.
		 */
		private Listener mListener;
		
		public MyListener(Listener listener) {
			this.mListener = listener;
		}
		
		@Override
		public void onPreExecute() {
			if (mListener != null) {
				mListener.onPreExecute();
			}
		}

		@Override
		public void onExecute() {
			if (mListener != null) {
				mListener.onExecute();
			}
		}

		@Override
		public void onSuccess() {
			mState = State.FINISH;
			if (mListener != null) {
				mListener.onSuccess();
			}
		}

		@Override
		public void onError(Throwable e) {
			mState = State.IDLE;
			if (mListener != null) {
				mListener.onError(e);
			}
		}

		@Override
		public void onCancel() {
			mState = State.IDLE;
			if (mListener != null) {
				mListener.onCancel();
			}
		}

		@Override
		public void onPause() {
			mState = State.DOWNLOAD_PAUSE;
			if (mListener != null) {
				mListener.onPause();
			}
		}

		@Override
		public void onFinish() {
			if (mListener != null) {
				mListener.onFinish();
			}
		}

		@Override
		public void onProgressUpdated(long progress, long max) {
			if (mListener != null) {
				mListener.onProgressUpdated(progress, max);
			}
		}
	}
}
