/*
 * Loads one page of a student's study detail for a book. getLearnDetailListUrl builds the URL,
 * passing page and count through untouched, and the body is parsed into BookStudyInfoBean. The
 * result or error reaches the callback only if the callback is non-null. The request is tagged 24
 * and added to the queue held by RequestManager.
 */
package com.zalvafen.tv189.elipcomlib.request.resource;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.BookStudyInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

public class BookStudyInfoApi {

    /**
     * Each call issues a fresh request and nothing here deduplicates calls for the same page, so
     * the caller must track which pages it has already loaded.
     */
    public void loadBookStudyInfo(String studentid, String bookid, int page,
            int count, final ResponseCallback<BookStudyInfoBean> callback) {
        GsonRequest request = new HttpRequest<BookStudyInfoBean>(
                new HttpRequest.OnResponseListener<BookStudyInfoBean>() {

                    @Override
                    public void responseSuccess(BookStudyInfoBean body) {
                        deliverSuccess(body);
                    }

                    public void deliverSuccess(BookStudyInfoBean response) {
                        if (callback != null)
                            callback.onSuccess(response);
                    }

                    @Override
                    public void responseError(Response error) {
                        // Failures are handed over unchanged as the library's Response, and no
                        // retry happens here.
                        if (callback != null)
                            callback.onError(error);
                    }
                }).createGetGsonRequest(
                ElipRequestUrlBuilder.getInstance().getLearnDetailListUrl(
                        studentid, bookid, page, count),

                new TypeToken<BookStudyInfoBean>() {
                });

        request.setTag(24);
        RequestManager.getInstance().getQueue().add(request);
    }
}
