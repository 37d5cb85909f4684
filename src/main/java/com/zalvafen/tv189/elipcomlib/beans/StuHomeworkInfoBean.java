/*
 * Extends ResponseInfo with a list payload. HomeworkInfoData holds a completeStatus int, which
 * reads 0 when unset and is never null.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 学生作业列表
 */
public class StuHomeworkInfoBean<T> extends ResponseInfo<List<T>> {

	public static class HomeworkInfoData {
		private int completeStatus;

		public int getCompleteStatus() {
			return completeStatus;
		}
	}
}
