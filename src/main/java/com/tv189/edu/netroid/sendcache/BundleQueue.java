/*
 * Runs cached bundles on a background thread only while the network is judged usable. A
 * connectivity receiver, helped by ConnectivityDetector, sets a flag under mNetLock; the
 * dispatcher waits on that lock, takes the next bundle from BundleCache, runs it with a
 * RequestExecutor and re-adds it when perform returns false. Each state change also enqueues a
 * marker bundle so a dispatcher blocked in take wakes and rechecks.
 */
package com.tv189.edu.netroid.sendcache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.tv189.edu.util.ConnectivityDetector;

public class BundleQueue {
	public static final String TAG = "BundleQueue";
	
	private Context mContext;
	private BundleCache mCache;
	private ConnectivityDetector mDetector;
	private boolean mIsRunning;
	private MyDispatcher mDispatcher;
	private BroadcastReceiver mReceiver;
	private RequestExecutor mExecutor;
	private boolean mIsNetOk;
	private Object mNetLock = new Object();
	
	/**
	 * 
	 * @param context 上下文
	 * @param bundleCache bundle缓存
	 * @param connectivityDetector 网络可用性检测器
	 * @param diskCache 请求使用的缓存
	 * @param network 执行请求的网络接口
	 */
	public BundleQueue(Context context, BundleCache bundleCache, ConnectivityDetector connectivityDetector, DiskCache diskCache, Network network) {
		mContext = context.getApplicationContext();
		mCache = bundleCache;
		mDetector = connectivityDetector;
		mDispatcher = new MyDispatcher();
		mExecutor = new RequestExecutor(network, diskCache);
	}
	
	/**
	 * 启动BundleQueue
	 */
	public synchronized void start() {
		mIsRunning = true;
		mIsNetOk = false;
		mReceiver = new MyReceiver();
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// onReceive ignores its arguments, so calling it with nulls evaluates connectivity once at
		// start instead of waiting for the first broadcast.
		mReceiver.onReceive(null, null);
		
		mDispatcher.setName(TAG);
		mDispatcher.setDaemon(true);
		mDispatcher.setPriority(Thread.MIN_PRIORITY + 1);
		// A Thread can be started only once, so this BundleQueue cannot be restarted after stop;
		// the daemon flag keeps the thread from holding the process alive.
		mDispatcher.start();
	}
	
	/**
	 * 停止BundleQueue,若当前有bundle正在执行，将等待并完成，然后返回
	 */
	public synchronized void stop() {
		mIsRunning = false;
		mContext.unregisterReceiver(mReceiver);
		// Marking the network ok wakes the dispatcher from waitNetworkStateOK and, through the
		// marker bundle, from take, so it sees mIsRunning false and leaves; join then waits for a
		// bundle being performed.
		setNetworkState(true);
		try {
			mDispatcher.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加一个bundle到BundleQueue,BundleQueue将适时执行bundle
	 */
	public void add(Bundle bundle) {
		// Save failures are only logged; the bundle is still queued in memory because BundleCache
		// offers it before saving.
		try {
			mCache.add(bundle);
		} catch (FileUnaccessibleException e) {
			e.printStackTrace();
		}
	}
	
	private void waitNetworkStateOK() {
		Log.i(TAG, "waitting network state bacome ok...");
		synchronized (mNetLock) {
			// The flag is rechecked after every wake-up, and an interrupt is logged without ending
			// the wait.
			while(!mIsNetOk) {
				try {
					mNetLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, "network state is ok now");
	}
	
	private void setNetworkState(boolean isOk) {
		Log.i(TAG, "set network state to " + (isOk ? "ok" : "not ok"));
		synchronized (mNetLock) {
			mIsNetOk = isOk;
			mCache.addEmpty();
			mNetLock.notifyAll();
		}
		
	}
	
	private class MyReceiver extends BroadcastReceiver implements ConnectivityDetector.OnFinishListener {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With a connection reported, startDetect gets this receiver as listener and its
			// onConnected or onNoConnectivity callback sets the state; otherwise the state becomes
			// not ok at once.
			if (mDetector.hasConnected()) {
				mDetector.startDetect(this);
			} else {
				setNetworkState(false);
			}
		}

		@Override
		public void onConnected() {
			setNetworkState(true);
		}

		@Override
		public void onNoConnectivity() {
			setNetworkState(false);
		}
	}
	
	private class MyDispatcher extends Thread {
		@Override
		public void run() {
			Log.i(TAG, "dispatcher started");
			while(mIsRunning) {
				waitNetworkStateOK();
				if (!mIsRunning) {
					break;
				}
				
				try {
					Bundle b = mCache.take();
					// A null result means a marker bundle, so the loop goes back to waiting on the
					// network state.
					if (b == null) {
						continue;
					}
					if (!mIsNetOk) {
						//上次判定网络状态还好，但在执行bundle前，网络断开了
						mCache.putBack(b);
						continue;
					}
					if (mIsRunning) {
						Log.i(TAG, "performing bundle...");
						boolean result = b.perform(mExecutor);
						Log.i(TAG, "bundle performed. result: " + result);
						// A failed bundle goes to the tail through add, which also saves the file,
						// so queued bundles run before it is retried.
						if (!result) {
							Log.i(TAG, "readd bundle");
							mCache.add(b);
						}
					} else {
						//取出bundle后、执行前，BundleQueue已被停止
						mCache.putBack(b);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (FileUnaccessibleException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "dispatcher stoped");
		}
	}
}
