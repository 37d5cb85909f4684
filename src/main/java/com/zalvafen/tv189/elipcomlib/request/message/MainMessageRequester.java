/*
 * Implements MainMessageService by issuing one GET request to the remind URL, parsing the body
 * with Gson into MainMessageBean, and handing it or the error to the given callback. The call only
 * queues the request on the shared RequestManager queue, and results come back through the
 * anonymous listener.
 */
package com.zalvafen.tv189.elipcomlib.request.message;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.MainMessageBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

public class MainMessageRequester implements MainMessageService {

    @Override
    public void loadMainMessage(final ResponseCallback<MainMessageBean> callback) {
        HttpRequest<MainMessageBean> request = new HttpRequest<MainMessageBean>(new HttpRequest.OnResponseListener<MainMessageBean>() {
            @Override
            public void responseSuccess(MainMessageBean object) {
                deliverMainMessage(object);
            }

            public void deliverMainMessage(MainMessageBean messageBean) {
                // With a null callback the parsed bean is dropped, yet the request still runs.
                if (callback != null) {
                    callback.onSuccess(messageBean);
                }
            }

            @Override
            public void responseError(Response error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        // No caller argument shapes the URL, so every call builds it the same way.
        GsonRequest<MainMessageBean> g = request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getRemindUrl(),new TypeToken<MainMessageBean>(){});
        g.setTag(34);
        RequestManager.getInstance().getQueue().add(g);

    }

}
