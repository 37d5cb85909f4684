package com.zalvafen.tv189.util;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 网络响应的辅助方法
 */
public class ResponseUtils {

	/**
	 * 按响应头（Cache-Control、Expires、ETag等）生成缓存条目
	 */
	public static Cache.Entry parseCacheEntry(NetworkResponse response) {
		return HttpHeaderParser.parseCacheHeaders(response);
	}
}
