/*
 * Carries two callback name strings and a BuyGoodsParams object that holds a resource id.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class BuyGoodsBeans {
	private String successCb;
	private String errorCb;
	private BuyGoodsParams params;

	/**
	 * An inner class, not a static one, so code outside needs an enclosing BuyGoodsBeans to create
	 * it, as outer.new BuyGoodsParams().
	 */
	public class BuyGoodsParams {
		private String resourceId;

		public String getResourceId() {
			return resourceId;
		}

		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}
	}

	public String getSuccessCb() {
		return successCb;
	}

	public void setSuccessCb(String successCb) {
		this.successCb = successCb;
	}

	public String getErrorCb() {
		return errorCb;
	}

	public void setErrorCb(String errorCb) {
		this.errorCb = errorCb;
	}

	public BuyGoodsParams getParams() {
		return params;
	}

	public void setParams(BuyGoodsParams params) {
		this.params = params;
	}
}
