/*
 * Fetches homework data from the server for a whole class or for a single student. Each method
 * puts the given ids into a URL from the ElipRequestUrlBuilder singleton and makes a netroid GET
 * request whose reply Gson parses into the bean type named by a TypeToken. It tags that request
 * with its own number and adds it to the RequestManager queue. Calls return at once; the parsed
 * bean or the error is passed later to the caller's ResponseCallback, and if that callback is null
 * the outcome is dropped. The methods share no state, each tag value appears only once in this
 * class, and only getStudentHomework comes from the HomeworkApi interface.
 */
package com.zalvafen.tv189.elipcomlib.e.homework;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.CompeletlyBeans;
import com.zalvafen.tv189.elipcomlib.beans.DoHomeworkNumberBean;
import com.zalvafen.tv189.elipcomlib.beans.HomeworkEvaluationBean;
import com.zalvafen.tv189.elipcomlib.beans.HomeworkInfo;
import com.zalvafen.tv189.elipcomlib.beans.ObejctiveQuestionsBeans;
import com.zalvafen.tv189.elipcomlib.beans.SpeechTopicBeans;
import com.zalvafen.tv189.elipcomlib.beans.StuHomeworkInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

public class HomeworkApiImpl implements HomeworkApi {
    /**
         * 根据userId，homeworkId，classId，获取作业信息
         */
    public void getHomeworkInfo( String userId, String homeworkId, String classId, final ResponseCallback<ResponseInfo<HomeworkInfo>> responseCallback) {

        // Unlike the other methods, the HttpRequest is kept in a variable and the GET request is
        // made from it in a separate step. The end result is still one queued request.
        HttpRequest<ResponseInfo<HomeworkInfo>> techHomeworkInfoRequest = new HttpRequest<ResponseInfo<HomeworkInfo>>(new HttpRequest.OnResponseListener<ResponseInfo<HomeworkInfo>>() {

            @Override
            public void responseSuccess(ResponseInfo<HomeworkInfo> object) {
                // The reply arrives as the netroid ResponseInfo wrapper around HomeworkInfo and is
                // forwarded unchanged.
                if(responseCallback!=null){
                    responseCallback.onSuccess(object);
                }
            }

            // The error type is written with its full package name. The netroid Response
            // describing the failure is passed to onError as is.
            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback!=null){
                    responseCallback.onError(error);
                }

            }
        });

        // The URL is built before the request so that it can be logged. It is made from userId,
        // homeworkId and classId as passed in.
        String url = ElipRequestUrlBuilder.getInstance().getTechUrl(userId, homeworkId, classId);
        // Writes the URL from getTechUrl to logcat, under the tag "url" at debug level, on every
        // call.
        Log.d("url",url);
        GsonRequest<ResponseInfo<HomeworkInfo>> getHomeworkInfoRequest = techHomeworkInfoRequest.createGetGsonRequest(url, new TypeToken<ResponseInfo<HomeworkInfo>>() {
        });
        // Tag 15 is attached before add(), since the request is not held after queueing.
        getHomeworkInfoRequest.setTag(15);
        // add() only enqueues the request. Nothing here waits for the network; the callback runs
        // later, when the queue delivers a reply.
        RequestManager.getInstance().getQueue().add(getHomeworkInfoRequest);

    }

    /**
     * The one method this class owes to HomeworkApi. Token, courseware type, class id and the
     * paging values all go into the work-list URL.
     */
    @Override
    public void getStudentHomework(String token, int coursewareType, String classId, int pageNo, int pageSize, final ResponseCallback<StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData>> responseCallback) {

        // pageNo and pageSize are not checked here, so zero or negative values reach the URL
        // builder unchanged.
        GsonRequest<StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData>> getStuHomeworkRequest = new HttpRequest<StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData>>(new HttpRequest.OnResponseListener<StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData>>() {
            @Override
            public void responseSuccess(StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData> object) {
                if(responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getWorkListByAllUrl(token, coursewareType, classId, pageNo, pageSize)
                , new TypeToken<StuHomeworkInfoBean<StuHomeworkInfoBean.HomeworkInfoData>>(){});
        // Tag 33 is set before queueing, as in every method of this class.
        getStuHomeworkRequest.setTag(33);
        RequestManager.getInstance().getQueue().add(getStuHomeworkRequest);
    }


    /**
     * 获取参与人数/发出人数
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getHomeworkNumber(String userId , String homeworkId , String classId ,final ResponseCallback<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> responseCallback){
        // Asks getWorkCountsUrl for the class counts. The reply type
        // DoHomeworkNumberBean<DoHomeworkInfo> is shared with getHomeworkDetails and both ByType
        // count methods, so one callback type can serve all four.
        GsonRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> classWorkCountRequest = new HttpRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo> object) {
                if(responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                // With a null callback the error is simply discarded; nothing here retries the
                // request.
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getWorkCountsUrl(userId, homeworkId, classId)
                , new TypeToken<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>(){});
        classWorkCountRequest.setTag(35);
        RequestManager.getInstance().getQueue().add(classWorkCountRequest);
    }

    /**
     *  获取作业盒子参与人数/发出人数
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getHomeworkDetails (String userId , String homeworkId , String classId , final ResponseCallback<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> responseCallback) {
        // Same request shape and reply type as getHomeworkNumber. Only the URL differs, coming
        // from getCoursewareCountsUrl, and the tag is 36.
        GsonRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> classCoursewareCountRequest = new HttpRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getCoursewareCountsUrl(userId, homeworkId, classId)
                , new TypeToken<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {});
        classCoursewareCountRequest.setTag(36);
        RequestManager.getInstance().getQueue().add(classCoursewareCountRequest);
    }

    /**
     * 获取作业完成率/完成人数
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getCompletedHomework (String userId , String homeworkId , String classId, final ResponseCallback<DoHomeworkNumberBean<CompeletlyBeans>> responseCallback) {
        // Reuses the DoHomeworkNumberBean wrapper but with CompeletlyBeans as its data type. The
        // TypeToken must name that inner type for Gson to fill its fields from getFinishRateUrl's
        // reply.
        GsonRequest<DoHomeworkNumberBean<CompeletlyBeans>> classFinishRequest = new HttpRequest<DoHomeworkNumberBean<CompeletlyBeans>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<CompeletlyBeans>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<CompeletlyBeans> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getFinishRateUrl(userId, homeworkId, classId) , new TypeToken<DoHomeworkNumberBean<CompeletlyBeans>>() {
        });
        classFinishRequest.setTag(37);
        RequestManager.getInstance().getQueue().add(classFinishRequest);

    }

    /**
     * 获取客观题完成人数/发出人数/全班客观作答
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getObjectiveQuestions(String userId , String homeworkId , String classId , final ResponseCallback<DoHomeworkNumberBean<ObejctiveQuestionsBeans>> responseCallback) {

        // Asks getSearchAllClassAnswerUrl for class-wide objective answers.
        // getObjectiveQuestionDetails takes the same three ids and reply type but calls
        // getSearchAllStudentAnswerUrl instead.
        GsonRequest<DoHomeworkNumberBean<ObejctiveQuestionsBeans>> searchAllClassAnswerRequest = new HttpRequest<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<ObejctiveQuestionsBeans> object) {
                if(responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getSearchAllClassAnswerUrl(userId ,homeworkId , classId) , new TypeToken<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>() {
        });
        searchAllClassAnswerRequest.setTag(38);
        RequestManager.getInstance().getQueue().add(searchAllClassAnswerRequest);
    }

    /**
     * 获取口语题完成人数/发出人数/全班口语测评
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getSpeechTopics(String userId , String homeworkId , String classId , final ResponseCallback<DoHomeworkNumberBean<SpeechTopicBeans>> responseCallback) {
        // Asks getSearchAllClassAvgScoreUrl for the class results. Its student-level twin,
        // getSpeechTopicDetails, differs only in its URL method and its tag.
        GsonRequest<DoHomeworkNumberBean<SpeechTopicBeans>> searchClassAvgScoreRequest = new HttpRequest<DoHomeworkNumberBean<SpeechTopicBeans>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<SpeechTopicBeans>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<SpeechTopicBeans> object) {
                if(responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getSearchAllClassAvgScoreUrl(userId ,homeworkId , classId), new TypeToken<DoHomeworkNumberBean<SpeechTopicBeans>>() {
        });
        searchClassAvgScoreRequest.setTag(39);
        RequestManager.getInstance().getQueue().add(searchClassAvgScoreRequest);
    }


    /**
     * 获取作业评语
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getHomeworkEvaluations(String userId , String homeworkId, String classId , final ResponseCallback<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>> responseCallback) {
        // Asks getEvaluationUrl for one homework's evaluations. The reply's data is a List, and
        // the nested TypeToken lets Gson build each element as HomeworkEvaluationInfo.
        GsonRequest<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>> evaluationRequest = new HttpRequest<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>(new HttpRequest.OnResponseListener<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>() {
            @Override
            public void responseSuccess(HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getEvaluationUrl(userId,homeworkId, classId),
                new TypeToken<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>() {
                });
        // Tag 40 marks this class-level evaluation request; the token-based list request in the
        // next method uses 60.
        evaluationRequest.setTag(40);
        RequestManager.getInstance().getQueue().add(evaluationRequest);

    }

    /**
     * 查询单个作业列表评语
     * @param tocken
     * @param homeworkId
     * @param classId
     * @param schoolId 学校id
     * @param responseCallback
     */
    public void getHomeworkEvaluationList(String tocken , String homeworkId , String classId , String schoolId
            , final ResponseCallback<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>> responseCallback) {
        // Same reply type as getHomeworkEvaluations, but the first argument goes to
        // getPersonalEvaluationUrl as a token and a schoolId is added.
        GsonRequest<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>> evaluationRequest = new HttpRequest<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>(new HttpRequest.OnResponseListener<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>() {
            @Override
            public void responseSuccess(HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if(responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getPersonalEvaluationUrl(tocken,homeworkId, classId , schoolId),
                new TypeToken<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>(){});
        evaluationRequest.setTag(60);
        RequestManager.getInstance().getQueue().add(evaluationRequest);
    }

    /**
     * 获取单个学生参与人数/发出人数
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     * @param schoolId
     */
    public void getHomeworkNumberByType(String userId , String homeworkId , String classId
            , String schoolId , final ResponseCallback<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> responseCallback) {
        // Per-student form of getHomeworkNumber. schoolId is added and getPersonalWorkCountsUrl is
        // used, the reply type is unchanged, and the tag is 61.
        GsonRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> classCoursewareCountRequest = new HttpRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getPersonalWorkCountsUrl(userId, homeworkId, classId , schoolId)
                , new TypeToken<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {});
        classCoursewareCountRequest.setTag(61);
        RequestManager.getInstance().getQueue().add(classCoursewareCountRequest);
    }



    /**
     * 获取单个学生作业盒子参与人数/发出人数
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     * @param schoolId
     */
    public void getHomeworkDetailsByType(String userId , String homeworkId , String classId
            , String schoolId , final ResponseCallback<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> responseCallback) {
        // Per-student form of getHomeworkDetails, sent through getPersonalCoursewareCountsUrl.
        // schoolId sits between classId and the callback, as in the other ByType methods, so
        // switching to one of them takes just one extra argument.
        GsonRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>> classCoursewareCountRequest = new HttpRequest<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getPersonalCoursewareCountsUrl(userId, homeworkId, classId , schoolId)
                , new TypeToken<DoHomeworkNumberBean<DoHomeworkNumberBean.DoHomeworkInfo>>() {});
        classCoursewareCountRequest.setTag(74);
        RequestManager.getInstance().getQueue().add(classCoursewareCountRequest);
    }


    /**
     * 获取单个学生作业完成率/完成人数
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     * @param schoolId
     */
    public void getCompletedHomeworkByType (String userId , String homeworkId , String classId, String schoolId , final ResponseCallback<DoHomeworkNumberBean<CompeletlyBeans>> responseCallback) {
        // Per-student completion request. getPersonalFinishRateUrl gets schoolId as a fourth
        // value, and the reply is parsed as DoHomeworkNumberBean<CompeletlyBeans>, as in
        // getCompletedHomework.
        GsonRequest<DoHomeworkNumberBean<CompeletlyBeans>> classFinishRequest = new HttpRequest<DoHomeworkNumberBean<CompeletlyBeans>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<CompeletlyBeans>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<CompeletlyBeans> object) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(object);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getPersonalFinishRateUrl(userId, homeworkId, classId , schoolId) , new TypeToken<DoHomeworkNumberBean<CompeletlyBeans>>() {
        });
        classFinishRequest.setTag(75);
        RequestManager.getInstance().getQueue().add(classFinishRequest);
    }


    /**
     * 获取单个学生客观题完成人数/发出人数/全班客观题答案
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getObjectiveQuestionDetails (String userId , String homeworkId , String classId , final ResponseCallback<DoHomeworkNumberBean<ObejctiveQuestionsBeans>> responseCallback) {
        // Takes no schoolId, unlike the ByType methods. The three ids go to
        // getSearchAllStudentAnswerUrl, and the parsed bean is forwarded under tag 76.
        GsonRequest<DoHomeworkNumberBean<ObejctiveQuestionsBeans>> requestAllAnswerRequest = new HttpRequest<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<ObejctiveQuestionsBeans> obejctiveQuestionsBeansDoHomeworkNumberBean) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(obejctiveQuestionsBeansDoHomeworkNumberBean);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getSearchAllStudentAnswerUrl(userId, homeworkId, classId)
                , new TypeToken<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>() {});
        requestAllAnswerRequest.setTag(76);
        RequestManager.getInstance().getQueue().add(requestAllAnswerRequest);
    }


    /**
     * 获取单个学生口语题完成人数/发出人数/全班口语测评
     * @param userId
     * @param homeworkId
     * @param classId
     * @param responseCallback
     */
    public void getSpeechTopicDetails (String userId , String homeworkId , String classId , final ResponseCallback<DoHomeworkNumberBean<SpeechTopicBeans>> responseCallback) {
        // The same three ids as in getSpeechTopics go to getSearchAllStudentAvgScoreUrl. The reply
        // is forwarded as DoHomeworkNumberBean<SpeechTopicBeans> under tag 77.
        GsonRequest<DoHomeworkNumberBean<SpeechTopicBeans>> requestAvgScoreRequest = new HttpRequest<DoHomeworkNumberBean<SpeechTopicBeans>>(new HttpRequest.OnResponseListener<DoHomeworkNumberBean<SpeechTopicBeans>>() {
            @Override
            public void responseSuccess(DoHomeworkNumberBean<SpeechTopicBeans> speechTopicBeansDoHomeworkNumberBean) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(speechTopicBeansDoHomeworkNumberBean);
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response error) {
                if (responseCallback != null) {
                    responseCallback.onError(error);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getSearchAllStudentAvgScoreUrl(userId, homeworkId, classId)
                , new TypeToken<DoHomeworkNumberBean<SpeechTopicBeans>>() {});
        requestAvgScoreRequest.setTag(77);
        RequestManager.getInstance().getQueue().add(requestAvgScoreRequest);

    }
}
