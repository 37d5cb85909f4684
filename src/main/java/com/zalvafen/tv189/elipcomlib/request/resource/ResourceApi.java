/*
 * Thin facade that forwards loadResource to its own GoodsResourceApi instance, so the request, tag
 * and callback handling are identical.
 */
package com.zalvafen.tv189.elipcomlib.request.resource;

import com.zalvafen.tv189.elipcomlib.beans.GoodsResourse;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;

public class ResourceApi {
	private GoodsResourceApi api = new GoodsResourceApi();

	public void loadResource(
			String uid,
			String ticket,
			ResponseCallback<GoodsResourse<GoodsResourse.ResourceInfo>> callback) {
		api.loadGoodsResource(uid, ticket, callback);
	}
}
