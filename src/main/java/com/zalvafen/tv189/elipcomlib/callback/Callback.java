/*
 * Callback that receives a result object and a flag marking results from loading more.
 */
package com.zalvafen.tv189.elipcomlib.callback;

public interface Callback {
	void onResult(Object result,boolean isLoadMore);
}
