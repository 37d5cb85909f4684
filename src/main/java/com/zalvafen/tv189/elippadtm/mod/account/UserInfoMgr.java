/*
 * Issues GET requests for user lists and star rankings through the shared RequestManager queue,
 * and Gson parses each response into a typed object. Most methods wrap the caller's listener in an
 * adapter that null-checks both the listener and the payload. For user lists the adapter also
 * unwraps getUserInfos(), so the caller receives just the ArrayList. Each request carries an
 * integer tag, and cancelRequest drops every queued request that shares a tag. queryUserInfo can
 * also run synchronously and return the parsed wrapper, while the other methods deliver results
 * only through the listener.
 */
package com.zalvafen.tv189.elippadtm.mod.account;

import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elippadtm.mod.RankingResponse;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.GsonRequestSync;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest.OnResponseListener;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseResultUserinfos;

import java.util.ArrayList;

public class UserInfoMgr {
    /**
     * Log tag for the request URLs printed by queryUserInfoByAccount and
     * queryStudentStarRankinginfo.
     */
    private static final String TAG = "UserInfoMgrImpl";

    /**
     * Cancels every request in the shared queue whose tag equals the given value. For example,
     * cancelRequest(7) drops pending calls from both queryUserInfo and queryUserInfoByAccount,
     * because both use tag 7.
     */
    public void cancelRequest(int tag) {
        RequestManager.getInstance().getQueue().cancelAll(tag);
    }

    /**
     * Builds the user-list URL from the filters plus the offset and size paging values. With sync
     * false it enqueues the request and returns null, and the result arrives only through the
     * listener. With sync true it executes the request and returns the parsed wrapper. The
     * listener may be null, because every forwarding call checks it.
     */
    public ResponseResultUserinfos<ArrayList<UserInfoBean>> queryUserInfo(int type, String token, String schId,
            String grdId, String clsId, String subId, String tchId, String fuzzyQuery, int offset, int size,
            final OnResponseListener<ArrayList<UserInfoBean>> listener, boolean sync) throws NetroidError {
        // The caller is told the request is starting before the URL is built, so onPreExecute has
        // already fired even if building the request fails.
        if (listener != null) {
            listener.onPreExecute();
        }
        // Adapter between the raw wrapper response and the caller's list-typed listener. A success
        // with a null wrapper is dropped; otherwise only getUserInfos() is passed on.
        OnResponseListener niListener = new OnResponseListener<ResponseResultUserinfos<ArrayList<UserInfoBean>>>() {
            @Override
            public void responseSuccess(ResponseResultUserinfos<ArrayList<UserInfoBean>> result) {
                if (result != null && listener != null) {
                    listener.responseSuccess(result.getUserInfos());
                }
            }

            @Override
            public void onError(NetroidError error) {
                // The base-class handling runs before the caller is notified.
                super.onError(error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void responseError(Response error) {
                // A null error response is not forwarded to the caller.
                if (error != null && listener != null) {
                    listener.responseError(error);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }
        };
        HttpRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>> request =
                new HttpRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>>(niListener);

        // The TypeToken keeps the nested generic type, so Gson can build ResponseResultUserinfos
        // holding an ArrayList of UserInfoBean rather than untyped maps.
        GsonRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>> gsonRequest = request
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getUserInfoListUrl(type, token, schId, grdId, clsId,
                                subId, tchId, offset, size, fuzzyQuery),
                        new TypeToken<ResponseResultUserinfos<ArrayList<UserInfoBean>>>() {});
        gsonRequest.setTag(7);
        ResponseResultUserinfos<ArrayList<UserInfoBean>> ret = null;
        if (!sync) {
            RequestManager.getInstance().getQueue().add(gsonRequest);
        } else {
            // Returns only after the response has been parsed, so this branch should not be
            // reached from the main thread.
            ret = new GsonRequestSync<ResponseResultUserinfos<ArrayList<UserInfoBean>>>(gsonRequest).excute();
        }
        return ret;
    }

    /**
     * Unlike the other queries, the caller's listener goes straight into HttpRequest with no
     * adapter. It therefore receives the whole ResponseResultUserinfos wrapper, and this method
     * makes no onPreExecute call. Tag 11 keeps these requests apart from the tag-7 list queries.
     */
    public void queryUserInfoByRelationShip(String relationId,
            OnResponseListener<ResponseResultUserinfos<ArrayList<UserInfoBean>>> listener) {
        HttpRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>> request =
                new HttpRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>>(listener);

        GsonRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>> gsonRequest = request
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getUserInfoByRelationUrl(relationId),
                        new TypeToken<ResponseResultUserinfos<ArrayList<UserInfoBean>>>() {});
        gsonRequest.setTag(11);
        RequestManager.getInstance().getQueue().add(gsonRequest);
    }

    /**
     * Fetches users of a given type for a school and class, using the same adapter logic as
     * queryUserInfo. The request is always asynchronous, and its URL is written to the info log
     * before it is enqueued.
     */
    public void queryUserInfoByAccount(String userType, String schoolId, String classId,
            final OnResponseListener<ArrayList<UserInfoBean>> listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        OnResponseListener niListener = new OnResponseListener<ResponseResultUserinfos<ArrayList<UserInfoBean>>>() {
            @Override
            public void responseSuccess(ResponseResultUserinfos<ArrayList<UserInfoBean>> result) {
                if (result != null && listener != null) {
                    listener.responseSuccess(result.getUserInfos());
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void responseError(Response error) {
                if (error != null && listener != null) {
                    listener.responseError(error);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }
        };
        HttpRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>> request =
                new HttpRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>>(niListener);

        GsonRequest<ResponseResultUserinfos<ArrayList<UserInfoBean>>> gsonRequest = request
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getUserInfoByTypeUrl(userType, schoolId, classId),
                        new TypeToken<ResponseResultUserinfos<ArrayList<UserInfoBean>>>() {});
        gsonRequest.setTag(7);
        Log.i(TAG, gsonRequest.getUrl());
        RequestManager.getInstance().getQueue().add(gsonRequest);
    }

    /**
     * Fetches the ranking for one student, year and term, and passes the RankingResponse through
     * unchanged. The adapter has no onPreExecute override, so the only start notification is the
     * direct call just below.
     */
    public void queryStudentStarRankinginfo(String year, String term, String schoolId, String classId, String studentId,
            String subjectCode, String classStage, final OnResponseListener<RankingResponse> listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        OnResponseListener niListener = new OnResponseListener<RankingResponse>() {

            @Override
            public void responseSuccess(RankingResponse result) {
                if (result != null && listener != null) {
                    listener.responseSuccess(result);
                }
            }

            @Override
            public void responseError(Response error) {
                if (error != null && listener != null) {
                    listener.responseError(error);
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        HttpRequest<RankingResponse> request = new HttpRequest<RankingResponse>(niListener);

        GsonRequest<RankingResponse> gsonRequest = request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance()
                .getRankUrl(year, term, schoolId, classId, studentId, subjectCode, classStage),
                new TypeToken<RankingResponse>() {});
        // Tag 28 lets cancelRequest(28) cancel ranking requests without touching the user-list
        // queries.
        gsonRequest.setTag(28);
        LogUtils.debug(TAG, gsonRequest.getUrl());
        RequestManager.getInstance().getQueue().add(gsonRequest);
    }
}
