/*
 * Keeps a first-in, first-out queue of Bundle objects in memory and mirrors it to a JSON file so
 * queued requests survive a restart. The constructor reads the file into the queue; add, putBack
 * and a take that returns a real bundle then rewrite the whole file from the current queue. Each
 * file entry holds the bundle's class name and its toJson output, and loading recreates the bundle
 * with the application class loader before calling fromJson. Marker bundles from addEmpty are
 * never written and make take return null, which lets another thread wake a consumer blocked in
 * take.
 */
package com.tv189.edu.netroid.sendcache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundle缓存,用于维护Bundle序列，
 * 
 * <p>
 * 每次向缓存添加Bundle时，都立即写入文件
 * 
 */
public class BundleCache {
	public static final String TAG = "BundleCache";
	
	private BlockingQueue<Bundle> mQueue;
	private File mFile;
	private ClassLoader mLoader;
	
	public static final String CLASS_NAME = "className";
	public static final String ARGUMENT = "argument";
	
	/**
	 * 创建缓存
	 * 
	 * @param context 上下文
	 * @param filePath 缓存文件
	 * @throws FileUnaccessibleException 文件不可创建,或不可读写时
	 */
	public BundleCache(Context context, String filePath) throws FileUnaccessibleException {
		mLoader = context.getApplicationContext().getClassLoader();
		mFile = new File(filePath);
		loadFile();
	}
	
	/**
	 * 添加一个Bundle
	 */
	public void add(Bundle bundle) throws FileUnaccessibleException {
		// The queue is an unbounded LinkedBlockingQueue, so offer succeeds; if saving then fails,
		// the bundle stays queued in memory but not on disk.
		mQueue.offer(bundle);
		Log.i(TAG, "bundle added, content: " + bundle.toJson());
		saveFile();
	}

	/**
	 * 获取一个Bundle,若没有Bundle将阻塞
	 */
	public Bundle take() throws InterruptedException, FileUnaccessibleException {
		// Blocks until an element arrives. A real bundle is removed from the file before it runs,
		// so the caller must add or putBack it to keep it.
		Bundle b = mQueue.take();
		Log.i(TAG, "bundle taked, content: " + b.toJson());
		if (b instanceof EmptyBundle) {
			return null;
		} else {
			saveFile();
			return b;
		}
	}
	
	/**
	 * 将一个Bundle放回队列尾部
	 */
	public void putBack(Bundle b) throws FileUnaccessibleException {
		mQueue.offer(b);
		Log.i(TAG, "bundle putBack, content: " + b.toJson());
		saveFile();
	}
	
	/**
	 * 添加一个空白Bundle,其被获取时，take()返回null
	 */
	public void addEmpty() {
		// No save is needed because queueToJson skips marker bundles; the new element wakes a
		// blocked take, which then returns null.
		mQueue.add(new EmptyBundle());
		Log.i(TAG, "empty bundle added");
	}

	private synchronized void loadFile() throws FileUnaccessibleException {
		if (mFile.isDirectory()) {
			throw new FileUnaccessibleException(mFile.getAbsolutePath() + " is Directory");
		}
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				throw new FileUnaccessibleException(e.getMessage());
			}
		}
		if (!mFile.canRead() || !mFile.canWrite()) {
			throw new FileUnaccessibleException(mFile.getAbsolutePath() + " can not read or write");
		}
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(mFile));
			StringBuffer sb = new StringBuffer();
			while(true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					sb.append(line);
				}
			}
			String json = sb.toString();
			// A newly created empty file gives an empty string, which JSONArray rejects;
			// jsonToQueue catches that and returns an empty queue.
			mQueue = jsonToQueue(json);
			Log.i(TAG, "queue loaded, size: " + mQueue.size());
		} catch (FileNotFoundException e) {
			throw new FileUnaccessibleException(e);
		} catch (IOException e) {
			throw new FileUnaccessibleException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private synchronized void saveFile() throws FileUnaccessibleException {
		JSONArray jsonQueue = queueToJson(mQueue);
		BufferedWriter writer = null;
		try {
			// FileWriter truncates the file, so each save replaces the whole array with a snapshot
			// of the queue; synchronization keeps saves from different threads from interleaving.
			writer = new BufferedWriter(new FileWriter(mFile));
			writer.write(jsonQueue.toString());
			writer.flush();
			Log.i(TAG, "queue saved, size: " + jsonQueue.length());
		} catch (IOException e) {
			throw new FileUnaccessibleException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private JSONArray queueToJson(BlockingQueue<Bundle> queue) {
		JSONArray jsonQueue = new JSONArray();
		for (Bundle b : queue) {
			if (!(b instanceof EmptyBundle)) {
				JSONObject jsonRequest = new JSONObject();
				try {
					jsonRequest.put(CLASS_NAME, b.getClass().getName());
					// toJson must return JSON object text; otherwise the entry is still written
					// without an argument, and loading later drops it when getJSONObject fails.
					jsonRequest.put(ARGUMENT, new JSONObject(b.toJson()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonQueue.put(jsonRequest);
			}
		}
		return jsonQueue;
	}
	
	@SuppressWarnings("unchecked")
	private BlockingQueue<Bundle> jsonToQueue(String json) {
		BlockingQueue<Bundle> queue = new LinkedBlockingQueue<Bundle>();
		try {
			// A malformed file as a whole yields an empty queue, while a bad entry is skipped and
			// the rest still load.
			JSONArray jsonQueue = new JSONArray(json);
			int length = jsonQueue.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject jsonBundle = jsonQueue.getJSONObject(i);
					String className = jsonBundle.getString(CLASS_NAME);
					String args = jsonBundle.getJSONObject(ARGUMENT).toString();
					Class<? extends Bundle> cla = (Class<? extends Bundle>) mLoader.loadClass(className);
					// newInstance needs an accessible no-argument constructor; a class that fails
					// here is logged and left out.
					Bundle b = cla.newInstance();
					if (! (b instanceof EmptyBundle)) {
						b.fromJson(args);
						queue.add(b);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queue;
	}

	/**
	 * Wake-up marker: take returns null for it, queueToJson never stores it, and its toJson text
	 * appears only in log lines.
	 */
	private class EmptyBundle extends Bundle {
		@Override
		protected void fromJson(String json) {}

		@Override
		protected String toJson() {return "empty";}

		@Override
		protected boolean perform(RequestExecutor executor) {return false;}
	}
}
