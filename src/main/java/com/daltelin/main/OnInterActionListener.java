package com.daltelin.main;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

/**
 * onMemberChanged and onLoadingCompare are called while the control point holds its lock.
 */
public interface OnInterActionListener {
	public void onSendSuccess(String url, String friendlyName, String msg, ResponseInfo<HttpUtils> response);

	public void onSendFailed(String url, String friendlyName, String msg, HttpException error, String errorMsg);

	public void onSendFailed(String url);

	public void onMsgReceived(String msg);

	public void onMemberChanged(List<String> list);

	/**
	 * Gives the current member count and the count kept from the previous comparison.
	 */
	public void onLoadingCompare(int memberCount, int lastCount);

}
