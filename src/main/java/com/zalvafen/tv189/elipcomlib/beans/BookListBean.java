/*
 * Pairs a code string with a list of BookBean entries in info. Neither field has a default, so
 * both stay null until set.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.ArrayList;

public class BookListBean {
	private String code;
	private ArrayList<BookBean> info;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<BookBean> getInfo() {
		return info;
	}

	public void setInfo(ArrayList<BookBean> info) {
		this.info = info;
	}

}
