/*
 * Reply whose info is a list of StudyData, each giving a content text, a formatted time string and
 * a star count.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 某天的学习明细
 */
public class BookStudyInfoBean extends ResponseInfo<List<BookStudyInfoBean.StudyData>> {

	public static class StudyData {
		private String content;
		private String formatTime;
		private int stars;

		public String getContent() {
			return content;
		}

		public String getFormatTime() {
			return formatTime;
		}

		public int getStars() {
			return stars;
		}
	}
}
