/*
 * Fetches the downloadable goods resources for a user; getDownloadGoodsUrl builds the URL from uid
 * and ticket. The reply is parsed into GoodsResourse wrapping ResourceInfo and passed to the
 * callback, and errors go to onError. ResourceApi reaches the server through this class.
 */
package com.zalvafen.tv189.elipcomlib.request.resource;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.GoodsResourse;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

public class GoodsResourceApi {

	public void loadGoodsResource(
			String uid,
			String ticket,
			final ResponseCallback<GoodsResourse<GoodsResourse.ResourceInfo>> callback) {
		GsonRequest request = new HttpRequest<GoodsResourse<GoodsResourse.ResourceInfo>>(
				new HttpRequest.OnResponseListener<GoodsResourse<GoodsResourse.ResourceInfo>>() {

					@Override
					public void responseSuccess(
							GoodsResourse<GoodsResourse.ResourceInfo> body) {
						deliverSuccess(body);
					}

					public void deliverSuccess(
							GoodsResourse<GoodsResourse.ResourceInfo> response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(
						ElipRequestUrlBuilder.getInstance()
								.getDownloadGoodsUrl(uid, ticket),

						new TypeToken<GoodsResourse<GoodsResourse.ResourceInfo>>() {
						});

		// Tag 30 is set before the add so the request can be told apart on the shared queue. The
		// add fails if RequestManager has no queue yet.
		request.setTag(30);
		RequestManager.getInstance().getQueue().add(request);
	}

}
