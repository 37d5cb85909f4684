/*
 * Response of the star ranking request: a code, a message and an info block holding the ranking
 * list and a total.
 */
package com.zalvafen.tv189.elippadtm.mod;

import com.zalvafen.tv189.elippadtm.entity.StarRankItem;

import java.util.List;

/**
 * 星星排名接口的返回
 */
public class RankingResponse {
	private String code;
	private String msg;
	private RankingInfo info;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public RankingInfo getInfo() {
		return info;
	}

	/**
	 * Holds the ranked entries. The total is a separate number, and nothing here ties it to the
	 * size of the list.
	 */
	public static class RankingInfo {
		private List<StarRankItem> starsRankList;
		private int total;

		public List<StarRankItem> getStarsRankList() {
			return starsRankList;
		}

		public int getTotal() {
			return total;
		}
	}
}
