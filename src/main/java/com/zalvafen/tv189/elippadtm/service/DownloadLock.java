/*
 * Gives the upgrade services one shared monitor object, so the code that registers a download can
 * be synchronized across them.
 */
package com.zalvafen.tv189.elippadtm.service;

/**
 * 升级服务间共用的下载锁，同一时间只登记一个下载任务
 */
class DownloadLock {
	private static final Object LOCK = new Object();

	public static Object getLock() {
		return LOCK;
	}
}
