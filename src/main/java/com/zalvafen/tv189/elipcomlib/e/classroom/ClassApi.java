/*
 * Wraps the class and student server calls used by the classroom code. Each method builds a
 * netroid GsonRequest for a URL taken from the ElipRequestUrlBuilder singleton, gives it a Gson
 * TypeToken for the reply type, and adds it to the shared queue from RequestManager. Every call
 * therefore returns at once, and the result arrives later through a listener. All methods but
 * getClassBindInfo wrap the caller's ResponseCallback in an OnResponseListener that forwards
 * success and error only when the callback is non-null, and they tag their request with a number
 * before queueing it. The class holds no state, so calls can be made in any order.
 */
package com.zalvafen.tv189.elipcomlib.e.classroom;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.ClassBindInfo;
import com.zalvafen.tv189.elipcomlib.beans.ClassVerifyStudengListBean;
import com.zalvafen.tv189.elipcomlib.beans.ClsListBean;
import com.zalvafen.tv189.elipcomlib.beans.SchoolGradeClass;
import com.zalvafen.tv189.elipcomlib.beans.StuListBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassApi {

    /**
     * 查询班级绑定关系
     */
    public void getClassBindInfo(String cls, HttpRequest.OnResponseListener<ClassBindInfo> responseListener) {
        // The caller's listener is handed to HttpRequest unwrapped, so it receives the parsed
        // ClassBindInfo or the error directly. The class id goes into the teacher-relation URL.
        GsonRequest<ClassBindInfo> classBindRequest = new HttpRequest<ClassBindInfo>(responseListener)
                .createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getQueryTeacherRelationUrl(cls), new TypeToken<ClassBindInfo>() {
                });

        // Unlike the other methods in this class, this request is queued without a tag.
        RequestManager.getInstance().getQueue().add(classBindRequest);
    }
    /**
     * 查询班级列表

     * @param responseCallback 回调函数
     */
    public  void getClassList(final ResponseCallback<ClsListBean<ArrayList<SchoolGradeClass>>> responseCallback) {
        // The TypeToken keeps the full nested generic type, so Gson can build the list elements as
        // SchoolGradeClass objects rather than generic maps.
        GsonRequest<ClsListBean<ArrayList<SchoolGradeClass>>> classListRequest = new HttpRequest<ClsListBean<ArrayList<SchoolGradeClass>>>(new HttpRequest.OnResponseListener<ClsListBean<ArrayList<SchoolGradeClass>>>() {
            @Override
            public void responseSuccess(final ClsListBean<ArrayList<SchoolGradeClass>> classesListBean) {
                // A null callback only means the result is dropped; the request itself is still
                // sent.
                if (responseCallback !=null) {
                    responseCallback.onSuccess(classesListBean);
                }
            }

            @Override
            public void responseError(Response error) {
                    if (responseCallback !=null) {
                        responseCallback.onError(error);
                    }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getSchoolGradeClassUrl(),
                new TypeToken<ClsListBean<ArrayList<SchoolGradeClass>>>(){});
        // The tag has to be set before add(), because the method keeps no reference to the request
        // once it is queued.
        classListRequest.setTag(14);
        RequestManager.getInstance().getQueue().add(classListRequest);
    }

    /**
     * 根据学校 、 年级 、 班级获取学生列表
     * @param schoolNo
     * @param gradeNo
     * @param classNo
     * @param responseCallback
     */
    public void getStudentList(int schoolNo , int gradeNo , int classNo, final ResponseCallback<StuListBean> responseCallback) {

        // The school, grade and class numbers go to the user-info URL builder as ints. This lookup
        // is by numeric ids, unlike getStudentListByCode, which takes a string class code.
        GsonRequest<StuListBean> getStuListRequest = new HttpRequest<StuListBean>(new HttpRequest.OnResponseListener<StuListBean>() {
            @Override
            public void responseSuccess(StuListBean object) {
                if (responseCallback!=null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(Response error) {
                if (responseCallback !=null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getUserInfoUrl(schoolNo, gradeNo, classNo), new TypeToken<StuListBean>(){});
        // Tag 9 is also used by getStudentListByCode and getClassVerifyStudents, so these three
        // requests cannot be told apart by tag.
        getStuListRequest.setTag(9);
        RequestManager.getInstance().getQueue().add(getStuListRequest);
    }

    /**
     * Posts a batch of student user ids to bind them to one school, grade and class. credscore is
     * sent as the token field, and the three ids are sent as the strings given.
     */
    public void addStudentsToClass(String credscore
            , final List<StuListBean.StudentBean> students, String schoolNoById,
                                   String gradeNoById , String classNoById, final ResponseCallback<Void> responseCallback) {
        HttpRequest<Void> httpRequest = new HttpRequest<Void>(new HttpRequest.OnResponseListener<Void>() {
            @Override
            public void responseSuccess(Void object) {
                if (responseCallback !=null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(Response error) {
                if (responseCallback !=null) {
                    responseCallback.onError(error);
                }
            }
        });

        // The form fields are keyed by the names sent in the POST. HashMap keeps no key order.
        Map<String , String > params = new HashMap<>();
        params.put("token" , credscore);
        params.put("schoolNo" , schoolNoById);
        params.put("gradeNo" , gradeNoById);
        params.put("classNo" , classNoById);
        StringBuilder studentBuilder = new StringBuilder();
        // Joins the user ids with commas and no trailing comma. Students with ids 11, 12 and 13
        // give "11,12,13", a single student gives "11", and an empty list leaves the string empty.
        // A null list throws NullPointerException at size().
        for(int i = 0 ; i < students.size() ; i++) {
            if(i == students.size() -1) {
                studentBuilder.append(students.get(i).getUserId());
            }else {
                studentBuilder.append(students.get(i).getUserId() + ",");
            }
        }
        String studentIds = studentBuilder.toString();
        params.put("studentUserIds" , studentIds);

        // The reply type is Void, so callers can use onSuccess only as a sign that the post
        // completed. The request goes to getBlindResetUrl.
        GsonRequest<Void> addStudentsToClass = httpRequest.createDefaultPostGsonRequest(ElipRequestUrlBuilder.getInstance().getBlindResetUrl(), params , new TypeToken<Void>() {});
        addStudentsToClass.setTag(22);
        RequestManager.getInstance().getQueue().add(addStudentsToClass);
    }


    /**
     * 根据班级代码获取该班级所有的学生
     * @param schoolNo
     * @param classCode
     * @param responseCallback
     */
    public void getStudentListByCode(String schoolNo, String classCode,final  int page , final int pageNum ,int schoolNoById, final ResponseCallback<StuListBean> responseCallback) {

        // Both the string schoolNo and the int schoolNoById are passed to the URL builder, along
        // with classCode and the paging values page and pageNum. None of them are checked here.
        GsonRequest<StuListBean> getStuListRequest = new HttpRequest<StuListBean>(new HttpRequest.OnResponseListener<StuListBean>() {
            @Override
            public void responseSuccess(StuListBean object) {
                if (responseCallback!=null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(Response error) {
                if (responseCallback !=null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getUserInfoByGradeClassUrl(schoolNo, classCode, page , pageNum , schoolNoById), new TypeToken<StuListBean>(){});
        getStuListRequest.setTag(9);
        RequestManager.getInstance().getQueue().add(getStuListRequest);
    }

    /**
     * 获取班级验证学生列表
     * @param page
     * @param pageCount
     * @param responseCallBack
     */
    public void getClassVerifyStudents(int page , int pageCount , String classCode ,final ResponseCallback<ClassVerifyStudengListBean> responseCallBack){
        // page, pageCount and classCode go into the verify-list URL unchecked. The reply is parsed
        // as ClassVerifyStudengListBean.
        GsonRequest<ClassVerifyStudengListBean> getVerifyListRequset = new HttpRequest<ClassVerifyStudengListBean>(new HttpRequest.OnResponseListener<ClassVerifyStudengListBean>() {
            @Override
            public void responseSuccess(ClassVerifyStudengListBean object) {
                if (responseCallBack!=null) {
                    responseCallBack.onSuccess(object);
                }
            }

            @Override
            public void responseError(Response error) {
                if (responseCallBack !=null) {
                    responseCallBack.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getClassVerifyListUrl(page , pageCount , classCode) , new TypeToken<ClassVerifyStudengListBean>(){});
        getVerifyListRequset.setTag(9);
        RequestManager.getInstance().getQueue().add(getVerifyListRequset);
    }

}
