/*
 * Receives either the parsed body on success or the library's error Response on failure.
 */
package com.zalvafen.tv189.elipcomlib.request;

import com.tv189.edu.netroid.ilip.request.Response;

public interface ResponseCallback<T> {
	void onSuccess(T response);

	void onError(Response response);
}
