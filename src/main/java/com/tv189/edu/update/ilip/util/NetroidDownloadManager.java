/*
 * Downloads files through a Netroid request queue and file downloader, handing out one handler per
 * target file. Each handler keeps a sibling tmp file, whose length is read as progress, and a
 * config file holding the url and, once known, the total size. Its state comes from those files,
 * the target file, a version flag and the Netroid controller's status. start posts the actual add
 * to the main thread, replacing any start still pending; pause discards the controller but keeps
 * the config so a later start resumes, and cancel also deletes the config. MyListener forwards
 * Netroid callbacks to the caller's listener and rewrites or removes the config.
 */
package com.tv189.edu.update.ilip.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.Listener;
import com.tv189.edu.util.FileUtils;

import java.io.File;

public class NetroidDownloadManager implements DownloadManager {

	private static final String TAG = NetroidDownloadManager.class
			.getSimpleName();

	/**
	 * Counts internal starts across all instances; it is only written to the log.
	 */
	private static int times = 1;

	private RequestQueue mRequestQueue;
	private FileDownloader mFileDownloader;

	private Handler mHandler;

	public static final String USER_AGENT = "NetroidFileDownloader";

	public NetroidDownloadManager(int threadSize) {
		Network network = createNetWork();
		// The same threadSize is given to both the request queue and the file downloader.
		mRequestQueue = new RequestQueue(network, threadSize, null);
		mRequestQueue.start();
		mFileDownloader = new FileDownloader(mRequestQueue, threadSize);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void finalize() throws Throwable {
		// Stops the queue's threads when this manager is garbage-collected.
		mRequestQueue.stop();
	}

	@SuppressLint("NewApi")
	private Network createNetWork() {
		HttpStack stack;
		// API 9 and later use the HttpURLConnection stack; older ones use the Apache client stack.
		if (Build.VERSION.SDK_INT >= 9) {
			stack = new HurlStack(USER_AGENT, null);
		} else {
			stack = new HttpClientStack(USER_AGENT);
		}
		return new BasicNetwork(stack, "UTF-8");
	}

	@Override
	public DownloadHandler getHandler(final File file, final String url,
			String key, boolean isVersionSuited) {
		return new NetroidDownloadHandler(file, url, key, isVersionSuited);
	}

	public class NetroidDownloadHandler implements DownloadHandler {

		private final static String TMP_SUFFIX = ".tmp";
		private final static String CONFIG_SUFFIX = ".config";

		private File mFile;
		private File mTmpFile;
		private File mConfigFile;
		private String mUrl;
		private String mKey;
		private FileDownloader.DownloadController mControler;

		private long mTotalSize;

		private boolean mVersionIsEqual;

		private Runnable mStartRunnable;

		public NetroidDownloadHandler(File f, String url, String key,
				boolean isVersionEqual) {
			mFile = f;
			mUrl = url;
			mKey = key;
			mVersionIsEqual = isVersionEqual;

			// Suffixes are appended to the absolute path, so /a/b.pdf gives /a/b.pdf.tmp and
			// /a/b.pdf.config.
			mTmpFile = new File(mFile.getAbsoluteFile() + TMP_SUFFIX);
			mConfigFile = new File(mFile.getAbsoluteFile() + CONFIG_SUFFIX);

			// Config text is url then size, as "url,1024"; a missing file gives null, so both
			// reads below throw and fall back to the current url and a size of 0, and a url-only
			// config gives size 0.
			String[] config = loadConfig();
			String lastUrl = mUrl;
			try {
				lastUrl = config[0];
			} catch (Exception e) {
			}

			try {
				mTotalSize = Long.parseLong(config[1]);
			} catch (Exception e) {
				mTotalSize = 0;
			}

			/* 服务器Url地址发生变化则放弃之前下载记录 */
			if (!lastUrl.equals(mUrl)) {
				mConfigFile.delete();
				FileDownloader.DownloadController controller = mFileDownloader.get(
						mFile.getAbsolutePath(), lastUrl);
				if (controller != null) {
					controller.discard();
				} else {
					mTmpFile.delete();
				}
			}

			// Null when Netroid has no task for this path and url.
			mControler = getControler();

		}

		private final FileDownloader.DownloadController getControler() {
			return mFileDownloader.get(mFile.getAbsolutePath(), mUrl);
		}

		private String[] loadConfig() {
			String text = null;
			if (mConfigFile.exists()) {
				text = FileUtils.readFile(mConfigFile);
			}
			return text == null ? null : text.split(",");
		}

		/**
		 * Joins values with commas, so ("u", "10") writes "u,10"; the trailing comma is removed.
		 */
		private void saveConfig(String... text) {
			StringBuilder config = new StringBuilder();
			for (String t : text) {
				config.append(t).append(",");
			}
			if (config.length() > 0) {
				config.deleteCharAt(config.length() - 1);
			}
			FileUtils.writeFile(mConfigFile, config.toString());
		}

		@Override
		public DownloadState getState() {

			Log.i(TAG, "mFile.toString():" + mFile.toString()
					+ "mVersionIsEqual:" + mVersionIsEqual);

			DownloadState state;

			// An existing target counts as finished only when the version flag matches; otherwise
			// it is treated as not yet downloaded.
			if (mFile.exists() && mVersionIsEqual) {
				state = DownloadState.FINISH;
			} else {

				if (mControler == null) {
					// With no controller, a leftover tmp or config file means an earlier download
					// can resume.
					if (mTmpFile.exists() || mConfigFile.exists()) {
						state = DownloadState.DOWNLOAD_PAUSE;
					} else {
						state = DownloadState.IDLE;
					}
				} else {

					// Statuses 0 and 1 count as downloading and 2 as paused, while 3 and 4 fall
					// back to the same file check as a missing controller.
					switch (mControler.getStatus()) {
					case 0:
					case 1:
						state = DownloadState.DOWNLOADING;
						break;
					case 2:
						state = DownloadState.DOWNLOAD_PAUSE;
						break;
					case 3:
					case 4:
						if (mTmpFile.exists() || mConfigFile.exists()) {
							state = DownloadState.DOWNLOAD_PAUSE;
						} else {
							state = DownloadState.IDLE;
						}
						break;
					default:
						state = DownloadState.IDLE;
						break;
					}

				}

			}

			return state;

		}

		private void startInternal(Listener listener) {

			if (!mFile.exists()) {
				// Creates the target's parent directories before the download is added.
				mFile.getParentFile().mkdirs();
			}

			if (listener != null) {
				listener.onPreExecute();
			}

			Log.i(TAG, "key:" + mKey + "   >>path:" + mUrl + "  >>mFile:"
					+ mFile + "  >>times:" + times + ">>State:" + getState());

			// The returned controller replaces any earlier one and is what pause and cancel
			// discard.
			mControler = mFileDownloader.add(mFile.getAbsolutePath(), mUrl,
					new MyListener(listener));

			times++;
		}

		@Override
		synchronized public void start(final Listener listener) {

			Log.i(TAG, "key:" + mKey + "   >>path:" + mUrl + "  >>mFile:"
					+ mFile + ">>state:" + getState());

			// Only IDLE and DOWNLOAD_PAUSE may start; FINISH or DOWNLOADING report an error and
			// then finish to the listener.
			switch (getState()) {
			case IDLE:
				// IDLE deletes any stray tmp file and falls through, so both cases discard the old
				// controller and schedule a start.
				mTmpFile.delete();
			case DOWNLOAD_PAUSE:

				if (mControler != null) {
					mControler.discard();
					mControler = null;
				}

				// Removing the previous runnable first means repeated start calls before the main
				// thread runs leave only the latest one pending.
				mHandler.removeCallbacks(mStartRunnable);
				mStartRunnable = new Runnable() {
					@Override
					public void run() {
						startInternal(listener);
						
					}
				};
				mHandler.post(mStartRunnable);
				break;
			default:
				listener.onError(new RuntimeException("State Illegal!"));
				listener.onFinish();
				break;
			}

		}

		@Override
		synchronized public boolean pause() {
			switch (getState()) {
			case DOWNLOADING:

				// Discarding keeps the config file, so the state reads DOWNLOAD_PAUSE afterwards
				// and a later onCancel reports a pause.
				if (mControler != null) {
					mControler.discard();
					mControler = null;
				}

				return true;
			default:
				return false;
			}
		}

		@Override
		synchronized public boolean cancel() {

			switch (getState()) {
			case DOWNLOADING:
			case DOWNLOAD_PAUSE:

				// Deleting the config first makes a cancel callback from the discarded task delete
				// the tmp file and report cancel rather than pause; with no controller the tmp
				// file is deleted here.
				mConfigFile.delete();

				if (mControler != null) {
					mControler.discard();
					mControler = null;
				} else {
					mTmpFile.delete();
				}

				return true;
			default:
				return false;
			}

		}

		@Override
		public File getFile() {
			return mFile;
		}

		@Override
		public long[] getDownloadProgress() {
			long total = mTotalSize;
			// Progress is the tmp file's current length against the last saved total, as 512 of
			// 1024; both are 0 before any download.
			long progress = mTmpFile.length();
			return new long[] { total, progress };
		}

		private class MyListener extends
				com.duowan.mobile.netroid.Listener<Void> {

			private Listener mListener;

			public MyListener(Listener listener) {
				mListener = listener;
			}

			@Override
			public void onCancel() {
				// The config's presence tells a pause from a cancel, since only cancel deletes it
				// before discarding.
				if (mConfigFile.exists()) {
					if (mListener != null) {
						mListener.onPause();
					}
				} else {
					mTmpFile.delete();
					if (mListener != null) {
						mListener.onCancel();
					}
				}
			}

			@Override
			public void onError(NetroidError e) {
				if (mListener != null) {
					mListener.onError(e);
				}
			}

			@Override
			public void onFinish() {
				if (mListener != null) {
					mListener.onFinish();
				}
			}

			@Override
			public void onPreExecute() {
				if (mListener != null) {
					mListener.onExecute();
				}
				// Saving only the url marks a started download; the size is added once progress
				// reports it.
				saveConfig(mUrl);
			}

			@Override
			public void onProgressChange(long fileSize, long downloadedSize) {
				// The config is rewritten only when the reported size changes, not on every
				// progress update.
				if (fileSize != mTotalSize) {
					mTotalSize = fileSize;
					saveConfig(mUrl, mTotalSize + "");
				}

				if (mListener != null) {
					mListener.onProgressUpdated(fileSize, downloadedSize);
				}
			}

			@Override
			public void onSuccess(Void response) {
				// Removing the config on success leaves no resume record, so the state then
				// depends on the target file and the version flag.
				mConfigFile.delete();
				if (mListener != null) {
					mListener.onSuccess();
				}
			}
		}

	}

}
