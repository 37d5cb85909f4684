/*
 * Loads one page of a teacher's book data by uid and boodid through getBookClassUrl. The response
 * type mixes beans: a TeacherBookBean wraps StudentBookBean.StudentInfo, whose list holds
 * TeacherBookBean.StudentData, so the TypeToken must repeat that exact nesting. Results and errors
 * go to the callback when it is non-null. The request is tagged 25 and added to RequestManager's
 * shared queue.
 */
package com.zalvafen.tv189.elipcomlib.request.resource;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.StudentBookBean;
import com.zalvafen.tv189.elipcomlib.beans.TeacherBookBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class TeacherBookApi {

	/**
	 * uid, boodid, page and count go into the URL unchanged, and this method does no validation,
	 * so empty or negative values pass straight through.
	 */
	public void loadTeacherBook(
			String uid,
			String boodid,
			int page,
			int count,
			final ResponseCallback<TeacherBookBean<StudentBookBean.StudentInfo<List<TeacherBookBean.StudentData>>>> callback) {
		GsonRequest request = new HttpRequest<TeacherBookBean<StudentBookBean.StudentInfo<List<TeacherBookBean.StudentData>>>>(
				new HttpRequest.OnResponseListener<TeacherBookBean<StudentBookBean.StudentInfo<List<TeacherBookBean.StudentData>>>>() {

					@Override
					public void responseSuccess(
							TeacherBookBean<StudentBookBean.StudentInfo<List<TeacherBookBean.StudentData>>> body) {
						deliverSuccess(body);
					}

					public void deliverSuccess(
							TeacherBookBean<StudentBookBean.StudentInfo<List<TeacherBookBean.StudentData>>> response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().getBookClassUrl(uid,
						boodid, page, count),

				new TypeToken<TeacherBookBean<StudentBookBean.StudentInfo<List<TeacherBookBean.StudentData>>>>() {
				});

		request.setTag(25);
		RequestManager.getInstance().getQueue().add(request);
	}
}
