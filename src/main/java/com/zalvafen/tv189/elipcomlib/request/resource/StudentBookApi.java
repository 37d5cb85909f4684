/*
 * Loads one page of the books a student has; getBookStudentUrl builds the URL from the student id,
 * page and count. The response bean nests a StudentInfo holding a List of StudentData. That full
 * type is written out in the callback, the listener and the TypeToken alike, so Gson builds the
 * list elements as StudentData rather than generic maps. Success and error reach the callback only
 * if it is non-null. The request is tagged 20 and queued on RequestManager's shared queue.
 */
package com.zalvafen.tv189.elipcomlib.request.resource;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.StudentBookBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class StudentBookApi {

    public void loadStudentBook(String studentid, int page, int count,
            final ResponseCallback<StudentBookBean<StudentBookBean.StudentInfo<List<StudentBookBean.StudentData>>>> callback) {
        GsonRequest request = new HttpRequest<StudentBookBean<StudentBookBean.StudentInfo<List<StudentBookBean.StudentData>>>>(
                new HttpRequest.OnResponseListener<StudentBookBean<StudentBookBean.StudentInfo<List<StudentBookBean.StudentData>>>>() {

                    @Override
                    public void responseSuccess(
                            StudentBookBean<StudentBookBean.StudentInfo<List<StudentBookBean.StudentData>>> body) {
                        deliverSuccess(body);
                    }

                    public void deliverSuccess(
                            StudentBookBean<StudentBookBean.StudentInfo<List<StudentBookBean.StudentData>>> response) {
                        // With a null callback the parsed list is discarded, though the request
                        // still runs.
                        if (callback != null)
                            callback.onSuccess(response);
                    }

                    @Override
                    public void responseError(Response error) {
                        if (callback != null)
                            callback.onError(error);
                    }
                }).createGetGsonRequest(
                ElipRequestUrlBuilder.getInstance().getBookStudentUrl(
                        studentid, page, count),

                new TypeToken<StudentBookBean<StudentBookBean.StudentInfo<List<StudentBookBean.StudentData>>>>() {
                });

        // Tag 20 is distinct from the tags the other Api classes use, so these requests stay
        // distinguishable on the shared queue.
        request.setTag(20);
        RequestManager.getInstance().getQueue().add(request);
    }
}
