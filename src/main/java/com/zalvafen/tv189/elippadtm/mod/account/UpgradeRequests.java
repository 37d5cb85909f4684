/*
 * Builds GET requests that ask the server for system, app and static-file updates, each with a
 * Gson TypeToken that describes the reply. Every method takes its URL from ElipRequestUrlBuilder.
 * Each adds its request to the shared RequestManager queue, so the result arrives at the listener,
 * except the isSync variant when isSync is true. The checkAppsUpgrade overload that takes a device
 * token uses the APK list URL and parses an EntityList, while the other two use the course-ware
 * app URL and parse a plain ArrayList.
 */
package com.zalvafen.tv189.elippadtm.mod.account;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.entity.EntityList;
import com.zalvafen.tv189.elippadtm.entity.HtmlInfo;
import com.zalvafen.tv189.elippadtm.entity.UpgradeInfo;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.GsonRequestSync;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest.OnResponseListener;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

public class UpgradeRequests {

	public UpgradeRequests() {

	}
	
	/**
	 * 向服务端查询系统是否需要更新
	 */
	public void checkSysUpgrade(String appInfo, String sdkVersionName, OnResponseListener<ResponseInfo<UpgradeInfo>> listener) {
		GsonRequest<ResponseInfo<UpgradeInfo>> request = new HttpRequest<ResponseInfo<UpgradeInfo>>(
				listener).createGetGsonRequest(ElipRequestUrlBuilder
				.getInstance().getUpdateSysInfoUrl(appInfo ,sdkVersionName),
				new TypeToken<ResponseInfo<UpgradeInfo>>() {
				});
		// Each request carries a numeric tag: this one uses 17, the app-list queries use 18 and
		// the static-file query uses 22.
		request.setTag(17);
		RequestManager.getInstance().getQueue().add(request);
	}

	/**
	 * 查询服务端可下载的最新的应用列表
	 */
	public void checkAppsUpgrade(String appInfo, String sdkVersionName, String deviceToken ,
			OnResponseListener<ResponseInfo<EntityList<AppInfoEntity>>> listener) {
		// The device token goes into the URL along with appInfo and the SDK version name.
		GsonRequest<ResponseInfo<EntityList<AppInfoEntity>>> request = new HttpRequest<ResponseInfo<EntityList<AppInfoEntity>>>(
				listener)
				.createGetGsonRequest(
						ElipRequestUrlBuilder
								.getInstance()
								.getApkListUrl(appInfo, sdkVersionName ,deviceToken),
						new TypeToken<ResponseInfo<EntityList<AppInfoEntity>>>() {
						});
		request.setTag(18);
		RequestManager.getInstance().getQueue().add(request);
	}
	
	
	public void checkAppsUpgrade(String appInfo, String sdkVersionName,
			OnResponseListener<ResponseInfo<ArrayList<AppInfoEntity>>> listener) {
		// Builds the same URL, type and tag as the isSync overload does when called with isSync
		// false, but returns nothing.
		GsonRequest<ResponseInfo<ArrayList<AppInfoEntity>>> request = new HttpRequest<ResponseInfo<ArrayList<AppInfoEntity>>>(
				listener).createGetGsonRequest(ElipRequestUrlBuilder
				.getInstance().getUpdateCourseWareAppUrl(appInfo ,sdkVersionName),
				new TypeToken<ResponseInfo<ArrayList<AppInfoEntity>>>() {
				});
		request.setTag(18);
		RequestManager.getInstance().getQueue().add(request);
	}
	
	public void checkHtmlsUpgrade(OnResponseListener<ResponseInfo<ArrayList<HtmlInfo>>> listener) {
		// getStaticFileUpdateUrl supplies the whole URL, so no parameters are needed.
		GsonRequest<ResponseInfo<ArrayList<HtmlInfo>>> request = new HttpRequest<ResponseInfo<ArrayList<HtmlInfo>>>(
				listener).createGetGsonRequest(ElipRequestUrlBuilder
				.getInstance().getStaticFileUpdateUrl(),
				new TypeToken<ResponseInfo<ArrayList<HtmlInfo>>>() {
				});
		request.setTag(22);
		RequestManager.getInstance().getQueue().add(request);
	}
	
	
	/**
	 * 查询服务端可下载的最新的应用列表，isSync为true时同步执行并返回结果，否则加入请求队列并返回null
	 */
	public ResponseInfo<ArrayList<AppInfoEntity>> checkAppsUpgrade(
			String appInfo, String sdkVersionName,
			OnResponseListener<ResponseInfo<ArrayList<AppInfoEntity>>> listener ,boolean isSync) throws NetroidError {
		// Stays null unless the request runs synchronously.
		ResponseInfo<ArrayList<AppInfoEntity>> responseInfo = null;
		GsonRequest<ResponseInfo<ArrayList<AppInfoEntity>>> request = new HttpRequest<ResponseInfo<ArrayList<AppInfoEntity>>>(
				listener).createGetGsonRequest(ElipRequestUrlBuilder
				.getInstance().getUpdateCourseWareAppUrl(appInfo ,sdkVersionName),
				new TypeToken<ResponseInfo<ArrayList<AppInfoEntity>>>() {
				});
		request.setTag(18);
		if(isSync){
			// Wrapping the request already built lets the same URL, type and tag run inline;
			// excute blocks the calling thread until the response is parsed.
			GsonRequestSync<ResponseInfo<ArrayList<AppInfoEntity>>> requestSync = new GsonRequestSync<ResponseInfo<ArrayList<AppInfoEntity>>>(request);
			responseInfo = requestSync.excute();
		}else{
			// The asynchronous path returns null at once and delivers the response to the listener
			// instead.
			RequestManager.getInstance().getQueue().add(request);
		}
		return responseInfo;
	}
}
