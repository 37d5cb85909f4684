/*
 * Wraps a paged answer-record response. RecodeAnswerInfo carries one page as an array of
 * RecodeData plus its page number and size. Each RecodeData describes one answered item by unit,
 * topic, usage type, correctness and stars.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 学生答题记录（分页）
 */
public class StuRecodeAnswerBean<T> extends ResponseInfo<T> {

	public static class RecodeAnswerInfo {
		/**
		 * An array, not a list, and null when nothing filled it, so check it before iterating.
		 */
		private RecodeData[] data;
		/**
		 * page and size are primitive ints and read 0 when no value was set.
		 */
		private int page;
		private int size;

		public RecodeData[] getData() {
			return data;
		}

		public int getPage() {
			return page;
		}

		public int getSize() {
			return size;
		}
	}

	public static class RecodeData {
		private String unitId;
		private String topic;
		private int usageType;
		private int isRight;
		private int starts;

		public String getUnitId() {
			return unitId;
		}

		public String getTopic() {
			return topic;
		}

		public int getUsageType() {
			return usageType;
		}

		/** 1正确，2错误 */
		public int getIsRight() {
			return isRight;
		}

		public int getStarts() {
			return starts;
		}
	}
}
