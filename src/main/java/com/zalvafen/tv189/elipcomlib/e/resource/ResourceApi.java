/*
 * Requests the download link for a courseware resource package. The instance id, courseware id,
 * version and token go into a URL from ElipRequestUrlBuilder, and Gson parses the reply into
 * Response<GoodResource> from the update library. The caller's callback gets the result or the
 * error when it is non-null.
 */
package com.zalvafen.tv189.elipcomlib.e.resource;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.update.ilip.entity.GoodResource;
import com.tv189.edu.update.ilip.entity.Response;

public class ResourceApi {

    /**
     * 获取资源包下载链接
     */
    public void getGoodResource(String instanceId, String coursewareId, String version, String token, final ResponseCallback<Response<GoodResource>> responseCallback) {
        GsonRequest<Response<GoodResource>> getGoodResRequest = new HttpRequest<Response<GoodResource>>(new HttpRequest.OnResponseListener<Response<GoodResource>>() {
            @Override
            public void responseSuccess(Response<GoodResource> object) {
                if(responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            // Two classes named Response are in play here. The reply wrapper is the imported
            // update-library one, so the netroid error type has to be written with its full
            // package name.
            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getDownloadResourceUrl(instanceId, coursewareId, version, token),
                new TypeToken<Response<GoodResource>>(){});

        // Tag 7 is set before queueing. The call returns without waiting for the reply.
        getGoodResRequest.setTag(7);
        RequestManager.getInstance().getQueue().add(getGoodResRequest);
    }
}
