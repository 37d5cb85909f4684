/*
 * Pairs two BookBean objects for a bound textbook entry, held by reference. Either slot may be
 * null until its setter is called.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 绑定课本KV实体
 * 
 *
 */
public class KVBookBean {
	private BookBean mBookBean1;
	private BookBean mBookBean2;
	public BookBean getmBookBean1() {
		return mBookBean1;
	}
	public void setmBookBean1(BookBean mBookBean1) {
		this.mBookBean1 = mBookBean1;
	}
	public BookBean getmBookBean2() {
		return mBookBean2;
	}
	public void setmBookBean2(BookBean mBookBean2) {
		this.mBookBean2 = mBookBean2;
	}
}
