/*
 * Fetches the learning-time list with a GET built from the API version and token, parses it with
 * Gson into LearnTimeBean and queues it on the shared RequestManager queue.
 */
package com.zalvafen.tv189.elipcomlib.request.report;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.LearnTimeBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

/**
 * @Title ：LearnTimeApi.java
 */
public class LearnTimeApi { 
	public void getLearnTime(String apiVersion,String token,final ResponseCallback<LearnTimeBean> responseCallback){
		GsonRequest<LearnTimeBean> request = new HttpRequest<LearnTimeBean>(new HttpRequest.OnResponseListener<LearnTimeBean>() {

			@Override
			public void responseSuccess(LearnTimeBean response) {
				handleBean(response);
			}
			// Guards only the callback, so a null bean is still passed to onSuccess, while a null
			// callback makes both paths do nothing.
			public void handleBean(LearnTimeBean bean) {
				if(responseCallback!= null) {
					responseCallback.onSuccess(bean);
				}
			}
			@Override
			public void responseError(Response error) {
				if(responseCallback != null) {
					responseCallback.onError(error);
				}
			}

		}).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getLearnTimeListUrl(apiVersion,token), new TypeToken<LearnTimeBean>() {});
		// Tag 41 marks this request in the shared queue.
		request.setTag(41);
		RequestManager.getInstance().getQueue().add(request);
	}
}
