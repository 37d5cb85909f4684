/*
 * Sends two kinds of GET requests through the shared RequestManager queue and hands the
 * Gson-parsed replies back to the caller. Permission lookups forward success and error straight to
 * the given listener. Order requests run only for mode 0 and report through a StatusCallback using
 * code 19. An order reply counts as success only when it holds at least one order.
 */
package com.zalvafen.tv189.elipcomlib.data.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.OrderBean;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class PermissionOrderService {
    
	/**
	 * Wraps the caller's listener in a new one that forwards both outcomes unchanged, then builds
	 * the URL from url and name.
	 */
	public void requestPermissions(String url,String name,final HttpRequest.OnResponseListener<ResponseInfo<ArrayList<PermissionBean>>> listener) {
		HttpRequest<ResponseInfo<ArrayList<PermissionBean>>> request=new HttpRequest<ResponseInfo<ArrayList<PermissionBean>>>(new HttpRequest.OnResponseListener<ResponseInfo<ArrayList<PermissionBean>>>() {

			@Override
			public void responseSuccess(ResponseInfo<ArrayList<PermissionBean>> obj) {
				listener.responseSuccess(obj);
			}

			@Override
			public void responseError(Response obj) {
				listener.responseError(obj);
			}
		});
		GsonRequest<ResponseInfo<ArrayList<PermissionBean>>> req=request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getBookPermissionUrl(url, name), new TypeToken<ResponseInfo<ArrayList<PermissionBean>>>() {});
		// Tag 21 marks permission requests on the queue.
		req.setTag(21);
		RequestManager.getInstance().getQueue().add(req);
	}
	
	
	public void requestOrders(Context context,int mode,UserInfoBean userInfo,Product product,final StatusCallback<Response> callback,NameValuePair... nameValuePairs) {
		// Only mode 0 issues a request; for any other mode, such as 1, the method returns without
		// calling the callback at all.
		switch (mode) {
		case 0:
			// onCancel(19) runs before the request is built or queued, so the caller hears it even
			// on a successful order.
			if (callback != null) callback.onCancel(19);
			HttpRequest<ResponseInfo<ArrayList<OrderBean>>> request=new HttpRequest<ResponseInfo<ArrayList<OrderBean>>>(new HttpRequest.OnResponseListener<ResponseInfo<ArrayList<OrderBean>>>() {

				@Override
				public void responseSuccess(ResponseInfo<ArrayList<OrderBean>> obj) {
					Log.i("info", "========="+obj);
					// A null reply, a null info list or an empty list all go to onFailure, here
					// with a new empty Response, so onComplete always receives at least one order.
					if (obj != null && obj.getInfo() != null && obj.getInfo().size()>0) {
						OrderBean orderBean = obj.getInfo().get(0);
						callback.onComplete(19, obj);
					} else {
						callback.onFailure(19, new Response());
					}
					
				}

				@Override
				public void responseError(Response obj) {
					callback.onFailure(19, obj);
				}
			});
			// The mode passed to the URL builder is always 0 on this path.
			GsonRequest<ResponseInfo<ArrayList<OrderBean>>> req=request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getSetOrderUrl(product,mode,userInfo), new TypeToken<ResponseInfo<ArrayList<OrderBean>>>() {});
			req.setTag(19);
			RequestManager.getInstance().getQueue().add(req);
			break;

		default:
			break;
		}
		
		
	}
}
