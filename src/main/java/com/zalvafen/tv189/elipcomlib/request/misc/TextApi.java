/*
 * Fetches any URL the caller supplies and delivers the body, parsed by Gson as a String, to the
 * callback. Unlike the other Api classes it does not use ElipRequestUrlBuilder, so the caller must
 * pass a complete URL.
 */
package com.zalvafen.tv189.elipcomlib.request.misc;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

public class TextApi {

    public void loadText(String url,
            final ResponseCallback<String> callback) {
        GsonRequest request = new HttpRequest<String>(
                new HttpRequest.OnResponseListener<String>() {

                    @Override
                    public void responseSuccess(String body) {
                        deliverSuccess(body);
                    }

                    // With a null callback the body is fetched and then dropped.
                    public void deliverSuccess(String response) {
                        if (callback != null)
                            callback.onSuccess(response);
                    }

                    @Override
                    public void responseError(Response error) {
                        if (callback != null)
                            callback.onError(error);
                    }
                }).createGetGsonRequest(url,
                new TypeToken<String>() {
                });

        // Tag 21 identifies these free-form text requests on the shared queue, which must already
        // be set through RequestManager.setQueue.
        request.setTag(21);
        RequestManager.getInstance().getQueue().add(request);
    }
}
