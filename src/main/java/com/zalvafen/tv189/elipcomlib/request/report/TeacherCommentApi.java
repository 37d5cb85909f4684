/*
 * Fetches teacher comments for an id, a person id and a token with a Gson-parsed GET request
 * queued on the shared RequestManager queue.
 */
package com.zalvafen.tv189.elipcomlib.request.report;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.TeacherCommentBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

/**
 * 老师评语
 * @Title ：TeacherCommentApi.java
 */
public class TeacherCommentApi {
	public void getTeacherComments(String apiVersion, String id, String personId, String token,final ResponseCallback<TeacherCommentBean> responseCallback) {
		GsonRequest<TeacherCommentBean> request = new HttpRequest<TeacherCommentBean>(
				new HttpRequest.OnResponseListener<TeacherCommentBean>() {
					@Override
					public void responseSuccess(TeacherCommentBean response) {
						handleBean(response);
					}

					// Guards only the callback, so a null bean is still passed to onSuccess, while
					// a null callback makes both paths do nothing.
					public void handleBean(TeacherCommentBean bean) {
						if (responseCallback != null) {
							responseCallback.onSuccess(bean);
						}
					}

					@Override
					public void responseError(Response error) {
						if (responseCallback != null) {
							responseCallback.onError(error);
						}
					}

				}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().getTeacherCommentUrl(apiVersion, id, personId, token),
				new TypeToken<TeacherCommentBean>() {
				});
		// Tag 42 marks this request in the shared queue.
		request.setTag(42);
		RequestManager.getInstance().getQueue().add(request);
	}
}
