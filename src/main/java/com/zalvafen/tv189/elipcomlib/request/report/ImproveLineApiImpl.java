/*
 * Implements the learning-curve request as a GET to the URL from getPregressCurvesUrl, parsed by
 * Gson into ImproveLineDataBean and queued on the shared queue.
 */
package com.zalvafen.tv189.elipcomlib.request.report;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.ImproveLineDataBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

/**
 * 学习曲线
 * 
 */
public class ImproveLineApiImpl implements ImproveLineApi {

	@Override
	public void getImproveLine(String apiVersion, String courseId, String studentId, String token,final ResponseCallback<ImproveLineDataBean> responseCallback) {
		GsonRequest<ImproveLineDataBean> request = new HttpRequest<ImproveLineDataBean>(
				new HttpRequest.OnResponseListener<ImproveLineDataBean>() {

					@Override
					public void responseSuccess(ImproveLineDataBean response) {
						handleBean(response);
					}

					// This listener checks the payload rather than the callback, so only a
					// non-null bean reaches onSuccess and only a non-null error reaches onError. A
					// null in either case produces no callback at all.
					public void handleBean(ImproveLineDataBean bean) {
						if (bean != null) {
							responseCallback.onSuccess(bean);
						}
					}

					@Override
					public void responseError(Response error) {
						if (error != null) {
							responseCallback.onError(error);
						}
					}
				}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().getPregressCurvesUrl(apiVersion, courseId, studentId, token),
				new TypeToken<ImproveLineDataBean>() {
				});
		// Tag 43 marks this request in the shared queue.
		request.setTag(43);
		RequestManager.getInstance().getQueue().add(request);
	}
}
