/*
 * Wraps a response about a class's books. StudentData holds one book's id, cover path, name,
 * progress, total stars and total time. Id and progress are ints that read 0 when unset, while the
 * two totals stay as text.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 班级各书学习概况
 */
public class TeacherBookBean<T> extends ResponseInfo<T> {

	public static class StudentData {
		private int bookId;
		private String coverPath;
		private String bookName;
		private int progress;
		private String allStar;
		private String allUseTime;

		public int getBookId() {
			return bookId;
		}

		public String getCoverPath() {
			return coverPath;
		}

		public String getBookName() {
			return bookName;
		}

		public int getProgress() {
			return progress;
		}

		public String getAllStar() {
			return allStar;
		}

		public String getAllUseTime() {
			return allUseTime;
		}
	}
}
