/*
 * Requests one page of a student's answer history for a book unit and hands the parsed bean to a
 * callback. The page and count arguments go straight into the URL through getHistoryAnswerUrl, so
 * any paging rules are the server's. The request is tagged 23 and queued on the shared
 * RequestManager queue, so setQueue must have run first.
 */
package com.zalvafen.tv189.elipcomlib.request.answer;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.StuRecodeAnswerBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

public class RecodeAnswerApi {

	public void loadRecodeAnswers(String stuentid, String bookid,
								  String unitindex, int page, int count,
								  final ResponseCallback<StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo>> callback) {
		GsonRequest request = new HttpRequest<StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo>>(new HttpRequest.OnResponseListener<StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo>>() {

					@Override
					public void responseSuccess(
							StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo> body) {
						deliverSuccess(body);
					}

					// A null callback is allowed; the response is then parsed but dropped.
					public void deliverSuccess(
							StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo> response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						// Errors are forwarded as they are, without retry.
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(
				ElipRequestUrlBuilder.getInstance().getHistoryAnswerUrl(
						stuentid, bookid, unitindex, page, count),

				new TypeToken<StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo>>() {
				});

		request.setTag(23);
		RequestManager.getInstance().getQueue().add(request);
	}

}
