package com.zalvafen.tv189.elipcomlib.e.homework;

import com.zalvafen.tv189.elipcomlib.beans.StuHomeworkInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;

/**
 * Contract for fetching a student's homework list. HomeworkApiImpl implements it and also adds
 * further homework queries that are not part of this interface.
 */
public interface HomeworkApi {
    /**
     *  学生作业
     * @param token
     * @param coursewareType
     * @param classId
     * @param pageNo
     * @param pageSize
     * @param responseCallback
     */
    void getStudentHomework(String token, int coursewareType, String classId, int pageNo, int pageSize, final ResponseCallback<StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData>> responseCallback);
}
