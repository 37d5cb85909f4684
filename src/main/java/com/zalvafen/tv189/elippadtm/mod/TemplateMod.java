/*
 * Asks the server whether template files have updates. It either blocks for the parsed answer or
 * queues the request so that the listener receives it later.
 */
package com.zalvafen.tv189.elippadtm.mod;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.TemplateListBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.GsonRequestSync;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest.OnResponseListener;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

public class TemplateMod {

	public TemplateMod() {

	}

	public ResponseInfo<TemplateListBean> checkTemplateUpdate(
			OnResponseListener<ResponseInfo<TemplateListBean>> listener,
			boolean isSync) throws NetroidError {
		ResponseInfo<TemplateListBean> responseInfo = null;
		// The anonymous TypeToken keeps the generic ResponseInfo<TemplateListBean> type so that
		// Gson can parse the reply.
		GsonRequest<ResponseInfo<TemplateListBean>> request = new HttpRequest<ResponseInfo<TemplateListBean>>(
				listener).createGetGsonRequest(ElipRequestUrlBuilder
				.getInstance().getFileUpdateUrl(),
				new TypeToken<ResponseInfo<TemplateListBean>>() {
				});
		// Tag 18 is the same tag that the app-list requests in UpgradeRequests use.
		request.setTag(18);
		if (isSync) {
			GsonRequestSync<ResponseInfo<TemplateListBean>> requestSync = new GsonRequestSync<ResponseInfo<TemplateListBean>>(
					request);
			// This path blocks the calling thread until excute returns the parsed response.
			responseInfo = requestSync.excute();
		} else {
			RequestManager.getInstance().getQueue().add(request);
		}
		// Stays null on the queued path, where the result reaches only the listener.
		return responseInfo;
	}

}
