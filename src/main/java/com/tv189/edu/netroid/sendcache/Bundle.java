/*
 * Subclasses must put all state needed to repeat the request into toJson and restore it in
 * fromJson, because BundleCache recreates them by class name through a no-argument constructor.
 */
package com.tv189.edu.netroid.sendcache;

/**
 * 缓存在硬盘上的请求包,用于实现离线请求
 *
 */
public abstract class Bundle {
	protected abstract void fromJson(String json);
	protected abstract String toJson();
	
	/**
	 * 执行本Bundle发起的请求
	 * 
	 * @param executor 调用execute()并传入执行参数，以执行请求
	 * @return true:执行正常，没有失败的请求；false:执行时有一个以上的请求执行失败，BundleQueue将重新添加本Bundle
	 */
	protected abstract boolean perform(RequestExecutor executor);
}
