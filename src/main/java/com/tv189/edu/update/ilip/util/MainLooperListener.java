package com.tv189.edu.update.ilip.util;

import android.os.Handler;
import android.os.Looper;

import com.tv189.edu.update.Listener;

/**
 * Every callback is re-posted to the main looper, so the after* methods always run on the main
 * thread, in the order they were posted, whatever thread reported them. Only afterSuccess and
 * afterError must be written; the other after* methods do nothing by default.
 */
public abstract class MainLooperListener implements Listener {
	
	private Handler mHandler;
	
	public MainLooperListener() {
		// getMainLooper allows this listener to be built on any thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onPreExecute() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterPreExecute();
			}
		});
	}
	
	public void afterPreExecute() {
		/*for users who doesn't have all listener*/
	}

	@Override
	public void onExecute() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterExecute();
			}
		});
	}
	
	public void afterExecute() {
		/*for users who doesn't have all listener*/
	}

	@Override
	public void onSuccess() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterSuccess();
			}
		});
	}
	

	public abstract void afterSuccess();

	@Override
	public void onError(final Throwable error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterError(error);
			}
		});
	}
	
	public abstract void afterError(Throwable error);

	@Override
	public void onCancel() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterCancel();
			}
		});
	}
	
	public void afterCancel() {
		/*for users who doesn't have all listener*/
	}

	@Override
	public void onPause() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterPause();
			}
		});
	}
	
	public void afterPause() {
		/*for users who doesn't have all listener*/
	}

	@Override
	public void onFinish() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterFinish();
			}
		});
	}
	
	public void afterFinish() {
		/*for users who doesn't have all listener*/
	}

	@Override
	public void onProgressUpdated(final long totalLen, final long currentLen) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				afterProgressUpdated(totalLen, currentLen);
			}
		});
	}
	
	public void afterProgressUpdated(long totalLen, long currentLen) {
		/*for users who doesn't have all listener*/
	}

}
