/*
 * Holds one process-wide RequestQueue that every Api class here adds its requests to. setQueue
 * must run before any load call; otherwise getQueue returns null and add fails.
 */
package com.zalvafen.tv189.elipcomlib.request;

import com.duowan.mobile.netroid.RequestQueue;

/**
 * 持有全局请求队列的单例
 */
public class RequestManager {

	private static RequestManager instance;
	private RequestQueue queue;

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new RequestManager();
				}
			}
		}
		return instance;
	}

	public RequestQueue getQueue() {
		return queue;
	}

	public void setQueue(RequestQueue queue) {
		this.queue = queue;
	}
}
