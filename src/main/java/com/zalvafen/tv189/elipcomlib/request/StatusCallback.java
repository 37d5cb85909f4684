/*
 * Lifecycle listener whose four methods each receive the request code, so one listener can serve
 * several requests.
 */
package com.zalvafen.tv189.elipcomlib.request;

import com.tv189.edu.netroid.ilip.request.Response;

public interface StatusCallback<T> {
	void onStart(int requestCode);

	void onComplete(int requestCode, T response);

	void onCancel(int requestCode);

	void onFailure(int requestCode, Response response);

}
