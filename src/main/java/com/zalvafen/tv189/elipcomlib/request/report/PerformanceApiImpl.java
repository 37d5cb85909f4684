/*
 * Fetches report-card data with a GET built from the API version and token, parses it with Gson
 * into PerformanceDataBean and queues it under tag 59.
 */
package com.zalvafen.tv189.elipcomlib.request.report;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.PerformanceDataBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

/**
 * 成绩单
 * @Title ：PerformanceApiImpl.java
 */
public class PerformanceApiImpl implements PerformanceApi{

	@Override
	public void getPerformance(String apiVersion, String token,final ResponseCallback<PerformanceDataBean> responseCallback) {
		GsonRequest<PerformanceDataBean> request = new HttpRequest<PerformanceDataBean>(new HttpRequest.OnResponseListener<PerformanceDataBean>(){

			@Override
			public void responseSuccess(PerformanceDataBean response) {
				handleBean(response);
			}
			// Guards only the callback, so a null bean is still passed to onSuccess, while a null
			// callback makes both paths do nothing.
			public void handleBean(PerformanceDataBean bean){
				if(responseCallback!=null){
					responseCallback.onSuccess(bean);
				}
			}
			@Override
			public void responseError(Response error) {
				if(responseCallback!=null){
					responseCallback.onError(error);
				}
			}
		}).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getPerformanceUrl(apiVersion, token),
				new TypeToken<PerformanceDataBean>() {});
		request.setTag(59);
		RequestManager.getInstance().getQueue().add(request);
	}

}
