/*
 * Contract for fetching a student's learning curve for one course, with the result delivered
 * asynchronously through the callback.
 */
package com.zalvafen.tv189.elipcomlib.request.report;

import com.zalvafen.tv189.elipcomlib.beans.ImproveLineDataBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;

/**
 * 学习曲线
 * @Title ：ImproveLineApi.java
 */
public interface ImproveLineApi {
	public void getImproveLine(String apiVersion, String courseId, String studentId, String token,ResponseCallback<ImproveLineDataBean> responseCallback);
}
