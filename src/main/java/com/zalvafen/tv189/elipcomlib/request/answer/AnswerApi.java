/*
 * Fetches three answer reports by GET: one student's per-unit answers for a day, a student's
 * answers across a book, and a whole class's answers for a unit and time. Each method builds its
 * URL through ElipRequestUrlBuilder and wraps a listener in HttpRequest. It turns that into a Gson
 * request whose TypeToken fixes the nested bean type, tags it and adds it to the shared queue from
 * RequestManager. Results arrive only through the callback; nothing is returned or cached.
 */
package com.zalvafen.tv189.elipcomlib.request.answer;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.ClsAllAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.StuAllAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.StuEDAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.StuEDUnitAnsBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class AnswerApi {

	/**
	 * The nested generic type must be written identically in the callback, the listener and the
	 * TypeToken. Gson reads the element types from the TypeToken's anonymous subclass at runtime,
	 * so changing one without the others breaks compilation or leaves Gson building a structure
	 * the callback does not expect.
	 */
	public void loadUnitAnswers(String classId, String unitIndex,
								String studentId, String time,
								final ResponseCallback<StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>>> callback) {
		GsonRequest request = new HttpRequest<StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>>>(
				new HttpRequest.OnResponseListener<StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>>>() {

					@Override
					public void responseSuccess(
							StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>> body) {
						deliverSuccess(body);
					}

					// responseSuccess routes through this helper so the null check on the callback
					// lives in one place. A null callback drops the result.
					public void deliverSuccess(
							StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>> response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						// Errors are passed on unchanged as the library's Response, and nothing
						// here retries.
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(ElipRequestUrlBuilder.getInstance()
				.getUnitInfoByDayUrl(classId, unitIndex, studentId, time),

				new TypeToken<StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>>>() {
				});

		// Tag 1 marks this request on the queue. The three methods here use 1, 3 and 5, so
		// requests of each kind stay distinguishable.
		request.setTag(1);
		RequestManager.getInstance().getQueue().add(request);
	}

	/**
	 * Loads one student's answers for a whole book, so unlike the unit query it needs no class,
	 * unit or time.
	 */
	public void loadStudentAnswers(String uid, String bookid,
								   final ResponseCallback<StuAllAnsBean<StuAllAnsBean.AllAnsInfo>> callback) {
		GsonRequest request = new HttpRequest<StuAllAnsBean<StuAllAnsBean.AllAnsInfo>>(
				new HttpRequest.OnResponseListener<StuAllAnsBean<StuAllAnsBean.AllAnsInfo>>() {

					@Override
					public void responseSuccess(
							StuAllAnsBean<StuAllAnsBean.AllAnsInfo> body) {
						deliverSuccess(body);
					}

					public void deliverSuccess(
							StuAllAnsBean<StuAllAnsBean.AllAnsInfo> response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().getStuWorkAndAnswerUrl(uid,
						bookid),

				new TypeToken<StuAllAnsBean<StuAllAnsBean.AllAnsInfo>>() {
				});

		request.setTag(3);
		RequestManager.getInstance().getQueue().add(request);
	}

	/**
	 * Loads class-wide answers for one unit at a given time, keyed by class rather than by
	 * student.
	 */
	public void loadClassAnswers(String classid, String unitindex, String time,
								 final ResponseCallback<ClsAllAnsBean<StuEDAnsBean.EDAnsInfo>> callback) {
		GsonRequest request = new HttpRequest<ClsAllAnsBean<StuEDAnsBean.EDAnsInfo>>(
				new HttpRequest.OnResponseListener<ClsAllAnsBean<StuEDAnsBean.EDAnsInfo>>() {

					@Override
					public void responseSuccess(
							ClsAllAnsBean<StuEDAnsBean.EDAnsInfo> body) {
						deliverSuccess(body);
					}

					public void deliverSuccess(
							ClsAllAnsBean<StuEDAnsBean.EDAnsInfo> response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().getClassAllInfoUrl(
						classid, unitindex, time),

				new TypeToken<ClsAllAnsBean<StuEDAnsBean.EDAnsInfo>>() {
				});

		request.setTag(5);
		RequestManager.getInstance().getQueue().add(request);
	}

}
