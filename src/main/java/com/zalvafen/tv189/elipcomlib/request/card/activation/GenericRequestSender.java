/*
 * Builds a card activation GET URL from eight strings, queues a Gson-parsed request on the shared
 * RequestManager queue, and reports the outcome through the callback. A parsed ResponseInfo counts
 * as success only when its code is 0, and a nonzero code or a transport error goes to onError.
 */
package com.zalvafen.tv189.elipcomlib.request.card.activation;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

public class GenericRequestSender {

	public void sendRequest(String protocol,String server,String apiVersion,String softName,String phoneType,String netForm,String devNum,String channelId,final ResponseCallback<ResponseInfo> callback){
		GsonRequest<ResponseInfo> request=new HttpRequest<ResponseInfo>(new HttpRequest.OnResponseListener<ResponseInfo>() {

			@Override
			public void responseSuccess(ResponseInfo info) {
				// An empty parsed body is still reported, as onError with the null value.
				if (info ==null) {
					callback.onError(info);
				} else {
					if (info.getCode()==0) {
						callback.onSuccess(info);
					} else {
						callback.onError(info);
					}
				}
			}

			@Override
			public void responseError(Response error) {
				callback.onError(error);
			}
		}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().
				getCardActivationUrl(protocol, server, apiVersion, softName, phoneType, netForm, devNum,channelId),
				new TypeToken<ResponseInfo>() {}
		);
		// Tag 32 marks this request in the shared queue; the report requests use 41, 42, 43 and
		// 59.
		request.setTag(32);
		RequestManager.getInstance().getQueue().add(request);
	}
}
