/*
 * Builds netroid GET and POST requests and rewrites their callbacks into a simpler success/error
 * contract for the caller. Each factory method wraps a GsonRequest or StringRequest around an
 * anonymous Listener. That listener reads mListener or mStringListener when a callback fires and
 * forwards lifecycle events to it. Gson results are screened with isSuccess, so a reply the server
 * marked as failed goes to responseError. Transport errors are converted into a Response carrying
 * a status code and a readable message. The requests are only built here; sending them is left to
 * the caller.
 */
package com.tv189.edu.netroid.ilip.net;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetroidLog;
import com.duowan.mobile.netroid.NetworkError;
import com.duowan.mobile.netroid.Request.Method;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.google.gson.reflect.TypeToken;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseResult;

import java.util.Map;

/**
 * @ClassName: HttpRequest
 * @Description: 网络请求
 * @param <T>
 */
public class HttpRequest<T> {
    private final static String TAG = "HttpRequest";
    /**
     * Set only by the typed constructor and read only by Gson requests; the no-argument
     * constructor leaves both listeners null, so every callback is dropped.
     */
    private OnResponseListener<T> mListener;
    /**
     * Set only by the string constructor and read only by StringRequest callbacks.
     */
    private OnStringResponseListener mStringListener;

    public HttpRequest() {
    }

    public HttpRequest(OnResponseListener<T> listener) {
        this.mListener = listener;
    }

    public HttpRequest(OnStringResponseListener listener) {
        this.mStringListener = listener;
    }

    /**
     * Shared by the three Gson factory methods; GET passes null params and headers.
     */
    private GsonRequest<T> createGsonRequest(int method, String url, Map<String, String> params,
            Map<String, String> headers, TypeToken<T> typeToken) {
        return new GsonRequest<T>(method, url, params, headers, typeToken, new Listener<T>() {
            @Override
            public void onSuccess(T response) {
                // Only results that are Response objects are screened. Any other T, and a null
                // result, which fails instanceof, goes to responseSuccess. Example: a plain
                // Response with code 1 fails isSuccess and is reported through responseError.
                if (response instanceof Response && (!isSuccess((Response) response) || response == null)) {
                    if (mListener != null) {
                        mListener.responseError((Response) response);
                    }
                } else {
                    if (mListener != null) {
                        mListener.responseSuccess(response);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                NetroidLog.e(error, error.getMessage());
                if (mListener != null) {
                    // The raw error is forwarded first and a Response built from it is then sent
                    // to responseError, so the listener gets two calls for each failure.
                    mListener.onError(error);
                    Response r = new Response();
                    int responseType = error.code;
                    // Codes 1004 and 1005 keep the error's own code and msg instead of the generic
                    // messages below.
                    if (1004 == responseType || 1005 == responseType) {

                        r.setCode(responseType);
                        r.setMsg(error.msg);
                        mListener.responseError(r);

                    } else {
                        // The HTTP status is copied only when a response arrived; a timeout or a
                        // missing connection leaves the code unset.
                        if (error.networkResponse != null) {
                            r.setCode(error.networkResponse.statusCode);
                        }
                        // TimeoutError is tested first, then ServerError, then NetworkError;
                        // anything else gets the unknown-error message.
                        r.setMsg(error instanceof TimeoutError ? "连接超时,请确认您的网络链接" : error instanceof ServerError ? "服务异常"
                                : error instanceof NetworkError ? "网络异常,请确认您的网络链接" : "未知异常");
                        mListener.responseError(r);
                    }

                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (mListener != null) {
                    mListener.onPreExecute();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mListener != null) {
                    mListener.onFinish();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                if (mListener != null) {
                    mListener.onRetry();
                }
            }
        });
    }

    /**
     * GET请求
     * 
     * @param url 地址
     * @param typeToken 返回类
     * @return
     */
    public GsonRequest<T> createGetGsonRequest(String url, TypeToken<T> typeToken) {
        return createGsonRequest(Method.GET, url, null, null, typeToken);
    }

    /**
     * POST请求
     * 
     * @param url
     * @param params
     * @param headers
     * @param typeToken
     * @return
     */

    public GsonRequest<T> createPostGsonRequest(String url, Map<String, String> params,
            Map<String, String> headers, TypeToken<T> typeToken) {
        return createGsonRequest(Method.POST, url, params, headers, typeToken);
    }

    /**
     * POST请求，不带请求头
     * 
     * @param url
     * @param params
     * @param typeToken
     * @return
     */

    public GsonRequest<T> createDefaultPostGsonRequest(String url, Map<String, String> params,
            TypeToken<T> typeToken) {
        return createGsonRequest(Method.POST, url, params, null, typeToken);
    }

    private StringRequest createStringRequest(int method, String url, Map<String, String> params,
            Map<String, String> headers) {
        // Same wrapping as the Gson path, but the reply is passed on as raw text with no success
        // check.
        return new StringRequest(method, url, params, headers, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mStringListener != null) {
                    mStringListener.responseSuccess(response);
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                if (mStringListener != null) {
                    // Uses English messages, unlike the Gson path, but copies the status code the
                    // same way.
                    Response mError = new Response();
                    if (error.networkResponse != null) {
                        mError.setCode(error.networkResponse.statusCode);
                    }
                    mError.setMsg(error instanceof TimeoutError ? "Time out error"
                            : error instanceof ServerError ? "Server error"
                                    : error instanceof NetworkError ? "Network Error" : "unkown error");
                    mStringListener.responseError(mError);
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (mStringListener != null) {
                    mStringListener.onPreExecute();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mStringListener != null) {
                    mStringListener.onFinish();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                if (mStringListener != null) {
                    mStringListener.onRetry();
                }
            }
        });
    }

    /**
     * GET请求
     * 
     * @param url
     * @return
     */
    public StringRequest createGetStringRequest(String url) {
        return createStringRequest(Method.GET, url, null, null);
    }

    /**
     * POST请求,不带请求头
     * 
     * @param url 地址
     * @param params 参数
     * @return
     */
    public StringRequest createDefaultPostStringRequest(String url, Map<String, String> params) {
        return createStringRequest(Method.POST, url, params, null);
    }

    /**
     * POST请求
     * 
     * @param url 地址
     * @param params 参数
     * @param headers 头
     * @return
     */
    public StringRequest createPostStringRequest(String url, Map<String, String> params,
            Map<String, String> headers) {
        return createStringRequest(Method.POST, url, params, headers);
    }

    /**
     * 检测返回的json信息，如果是ResponseResult且result为0则成功，否则检测Response的code是否成功
     * 
     * @param response
     * @return
     */
    private boolean isSuccess(Response response) {
        // Null is never a success. A ResponseResult passes when result is 0; otherwise, or for a
        // plain Response, code 0 decides. Example: result 2 with code 0 still returns true through
        // the second check.
        if (response != null) {
            if (response instanceof ResponseResult) {
                ResponseResult result = (ResponseResult) response;
                if (result.getResult() == 0) {
                    return true;
                }
            }
            if (response.getCode() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the listener the Gson callbacks use, or null if none was given.
     */
    public OnResponseListener<T> getListener() {
        return mListener;
    }

    public OnStringResponseListener getStringListener() {
        return mStringListener;
    }

    /**
     * Base for typed callers. The wrapping listener calls responseSuccess or responseError instead
     * of onSuccess, which is therefore left empty, and forwards lifecycle methods such as
     * onPreExecute unchanged.
     */
    public static abstract class OnResponseListener<T> extends Listener<T> {

        public abstract void responseSuccess(T response);

        public abstract void responseError(Response error);

        @Override
        public void onSuccess(T response) {
        }
    }

    /**
     * String counterpart of OnResponseListener; onSuccess is empty because the wrapper calls
     * responseSuccess with the raw text.
     */
    public static abstract class OnStringResponseListener extends Listener<String> {

        public abstract void responseSuccess(String response);

        public abstract void responseError(Response error);

        @Override
        public void onSuccess(String response) {

        }
    }
}
