/*
 * A contract for fetching the main message data, which is delivered to a callback rather than
 * returned.
 */
package com.zalvafen.tv189.elipcomlib.request.message;

import com.zalvafen.tv189.elipcomlib.beans.MainMessageBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;

public interface MainMessageService {
    void loadMainMessage(ResponseCallback<MainMessageBean> callback);

}
