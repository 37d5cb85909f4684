/*
 * Pairs an auth string with a list of books, storing and returning the list reference as given.
 */
package com.tv189.edu.update.ilip.entity;

import java.util.List;

public class GoodResource {
	
	private String auth;
	private List<Book> goodsResourcesList;
	
	
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public List<Book> getGoodsResourcesList() {
		return goodsResourcesList;
	}
	public void setGoodsResourcesList(List<Book> goodsResourcesList) {
		this.goodsResourcesList = goodsResourcesList;
	}
	
	

}
