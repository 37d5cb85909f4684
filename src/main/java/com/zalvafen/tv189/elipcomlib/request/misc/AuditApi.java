/*
 * Sends a GET whose URL getModifyClassActionUrl builds from class, unit, student and time. It
 * parses the reply into an AuditBean and forwards either the bean or the error to the callback.
 * The request carries tag 9 and goes onto the shared queue held by RequestManager.
 */
package com.zalvafen.tv189.elipcomlib.request.misc;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.AuditBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

public class AuditApi {

	public void loadAudit(String classid, String unitindex, String studentid,
			String time, final ResponseCallback<AuditBean> callback) {
		GsonRequest request = new HttpRequest<AuditBean>(
				new HttpRequest.OnResponseListener<AuditBean>() {

					@Override
					public void responseSuccess(AuditBean body) {
						deliverSuccess(body);
					}

					// Both paths check for a null callback, so a caller can fire the request
					// without listening for the result.
					public void deliverSuccess(AuditBean response) {
						if (callback != null)
							callback.onSuccess(response);
					}

					@Override
					public void responseError(Response error) {
						if (callback != null)
							callback.onError(error);
					}
				}).createGetGsonRequest(
						ElipRequestUrlBuilder
								.getInstance()
								.getModifyClassActionUrl(classid, unitindex,
										studentid, time),

						new TypeToken<AuditBean>() {
						});

		request.setTag(9);
		RequestManager.getInstance().getQueue().add(request);
	}

}
