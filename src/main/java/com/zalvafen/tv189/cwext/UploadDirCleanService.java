/*
 * Deletes regular files older than one week from an upload folder on external storage, then
 * removes any subdirectory left empty. Each start command records the current time in mNow and
 * queues run on a single background thread. That thread walks the tree with two file filters and
 * then stops the service. The expiry filter measures every file's age against the stored mNow, so
 * the cutoff is fixed for the whole walk and is not re-read per file.
 */
package com.zalvafen.tv189.cwext;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadDirCleanService extends Service implements Runnable {

	private static final String UPLOAD_DIR = "tv189_cwext_upload_dir/";
	/**
	 * One week in milliseconds: 3,600,000 ms per hour times 24 times 7 gives 604,800,000.
	 */
	private static final long DELET_DELTA = 3600000L * 24 * 7;
	private static final String TAG = "UploadDirCleanService";
	
	private FileFilter mExpiredFileFilter;
	private FileFilter mDirFilter;
	private long mNow;
	private SimpleDateFormat mDateFormat;
	private ExecutorService mExecutor;
	
	/**
	 * Builds the folder path under external storage and makes sure a directory exists there; a
	 * plain file with that name is deleted and replaced by a directory. The returned path ends in
	 * a slash, so callers can append file names directly.
	 */
	public static String getUploadDirPath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UPLOAD_DIR;
		File dir = new File(path);
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdir();
			}
		} else {
			dir.mkdir();
		}
		return path;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		mExecutor = Executors.newSingleThreadExecutor();
		// Accepts only regular files whose age relative to mNow is strictly over DELET_DELTA;
		// directories are rejected here and handled by mDirFilter instead.
		mExpiredFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean accept = false;
				if (pathname.isFile()) {
					long lastModified = pathname.lastModified();
					Log.i(TAG, "last modified time of " + pathname.getName() + " is " + mDateFormat.format(new Date(lastModified)));
					accept = mNow - lastModified > DELET_DELTA;
				}
				return accept;
			}
		};
		mDirFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};
		mDateFormat = new SimpleDateFormat("yy－MM－dd HH:mm");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set on the calling thread before the task is queued, so the background walk measures
		// ages from the moment of this start.
		mNow = System.currentTimeMillis();
		
		mExecutor.execute(this);
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void run() {
		cleanUploadDir();
		// Stops the service once the walk ends; with START_NOT_STICKY the system does not recreate
		// it after it is killed.
		stopSelf();
	}
	
	private void cleanUploadDir() {
		try {
			File dir = new File(getUploadDirPath());
			Log.i(TAG, "start clean upload dir...");
			Log.i(TAG, "now is " + mDateFormat.format(new Date(mNow)));
			Log.i(TAG, "expired day is " + mDateFormat.format(new Date(mNow - DELET_DELTA)));
			deleteExpiredFiles(dir);
			Log.i(TAG, "end clean upload dir");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Depth first: deletes expired files in dir, then recurses into each subdirectory and deletes
	 * it if nothing remains after the recursion. For example, a folder holding only an
	 * eight-day-old file is emptied by the inner call and then deleted by this one. The top-level
	 * dir passed in is never deleted here.
	 */
	private void deleteExpiredFiles(File dir) {
		Log.i(TAG, "clean into " + dir.getAbsolutePath());
		File[] expiredFiles = dir.listFiles(mExpiredFileFilter);
		for (File file : expiredFiles) {
			if (file.delete()) {
				Log.i(TAG, "expired file " + file.getName() + " found and deleted");
			} else {
				Log.i(TAG, "expired file " + file.getName() + " found, but can't be deleted");
			}
		}
		File[] dirs = dir.listFiles(mDirFilter);
		for (File dir1 : dirs) {
			deleteExpiredFiles(dir1);
			// Listed again after the recursive call, so files it removed count as gone; a null
			// result is treated the same as an empty one.
			String[] names = dir1.list();
			if (names == null || names.length <= 0) {
				if (dir1.delete()) {
					Log.i(TAG, "empty dir " + dir1.getName() + " found and deleted");
				} else {
					Log.i(TAG, "empty dir " + dir1.getName() + " found, but can't be deleted");
				}
			}
		}
		Log.i(TAG, "clean out of " + dir.getAbsolutePath());
	}
	
}
