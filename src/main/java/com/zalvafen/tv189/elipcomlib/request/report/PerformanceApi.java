/*
 * Contract for fetching the report-card data by API version and token, with the result delivered
 * asynchronously through the callback.
 */
package com.zalvafen.tv189.elipcomlib.request.report;

import com.zalvafen.tv189.elipcomlib.beans.PerformanceDataBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;

/**
 * 成绩单 api接口类
 */
public interface PerformanceApi {
	public void getPerformance(String apiVersion, String token,ResponseCallback<PerformanceDataBean> responseCallback);
}
