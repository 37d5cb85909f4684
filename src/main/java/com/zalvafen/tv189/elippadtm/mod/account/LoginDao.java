/*
 * Sends the account HTTP calls for login, device serial checks, host configuration, server time
 * and parent binding, all as GET requests whose URLs come from ElipRequestUrlBuilder. login,
 * loginByQrCode, checkSN and getHost wrap the caller's listener in an adapter that removes the
 * ResponseInfo envelope and passes on only its info payload. Each of them then either adds the
 * request to the shared RequestManager queue or, when isSync is true, runs it through a sync
 * wrapper and returns the envelope. Every request gets an integer tag so that cancelRequest can
 * drop queued requests by group.
 */
package com.zalvafen.tv189.elippadtm.mod.account;

import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.CheckSN;
import com.zalvafen.tv189.elippadtm.entity.HostConfig;
import com.zalvafen.tv189.elippadtm.utils.SystemInfo;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.GsonRequestSync;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.net.StringRequest;
import com.tv189.edu.netroid.ilip.net.StringRequestSync;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 登录接口实现类
 */
public class LoginDao {

    /**
     * Log tag for the URL lines that checkSN and getHost write.
     */
    private static final String TAG = "LoginImpl";

    /**
     * 取消请求
     */
    public void cancelRequest(int tag) {
        // Drops requests on the shared queue that carry this tag from setTag. Tag 1 covers both
        // login and loginByQrCode, 2 covers checkSN, 20 covers getHost, and 5 covers
        // bindUnbindUser and getRemoteSystime.
        RequestManager.getInstance().getQueue().cancelAll(tag);
    }

    /**
     * SN鉴权登录
     */
    public ResponseInfo<UserInfoBean> loginBySN(final HttpRequest.OnResponseListener<UserInfoBean> listener, boolean isSync) throws NetroidError, SystemInfo.NoSystemInfoException {
        // A NoSystemInfoException can only come from this lookup, because login itself declares
        // only NetroidError.
        String systemInfo = ElipApp.getInstance().getSystemInfo().getSerialNumber();
        // Type 1 is SN login: only the serial is sent, and the user name, password, snCpu and both
        // extra fields are null.
        return login(1, systemInfo, null, null, null, null, null, listener, isSync);
    }

    /**
     * 用户名密码鉴权登陆
     */
    public ResponseInfo<UserInfoBean> loginByUserNameAndPswd(String userName, String password, final HttpRequest.OnResponseListener<UserInfoBean> listener, boolean isSync) throws NetroidError {
        // Type 2 sends the name and password with a null serial. No device lookup happens, so only
        // NetroidError can surface.
        return login(2, null, userName, password, null, null, null, listener, isSync);
    }

    /**
     * 二维码登录
     */
    public void loginByQrCode(final String code, final String id, final HttpRequest.OnResponseListener<UserInfoBean> listener) {
        // Always asynchronous and returns nothing, so the result reaches the caller only through
        // listener. The adapter hands listener the envelope's info payload, not the envelope
        // itself.
        GsonRequest<ResponseInfo<UserInfoBean>> request = new HttpRequest<>(new HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>>() {
            @Override
            public void responseSuccess(ResponseInfo<UserInfoBean> response) {
                if (response != null) {
                    listener.responseSuccess(response.getInfo());
                }
            }

            @Override
            public void responseError(Response response) {
                if (response != null) {
                    listener.responseError(response);
                }
            }

            @Override
            public void onError(NetroidError error) {
                // The base handler runs first, then the NetroidError is passed on to the caller.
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

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getLoginByQrUrl(code, id), new TypeToken<ResponseInfo<UserInfoBean>>() {
        });
        // Shares tag 1 with login, so cancelRequest(1) drops a pending QR login and a pending SN
        // or password login together.
        request.setTag(1);
        RequestManager.getInstance().getQueue().add(request);
    }


    /**
     * 登陆
     *
     * @param loginType  登录方式，1：SN，2：用户名密码
     */
    public ResponseInfo<UserInfoBean> login(int loginType, String systemInfo, String loginName, String pwd, String snCpu, String ext1, String ext2, final HttpRequest.OnResponseListener<UserInfoBean> listener, boolean isSync) throws NetroidError {
        // Called directly, before the request exists, so the caller gets the start signal on the
        // sync path too, where this method never enqueues the request.
        if (listener != null) {
            listener.onPreExecute();
        }

        // Adapts the envelope-typed request to the caller's payload-typed listener. A null
        // envelope on success, or a null Response on error, is dropped without telling the caller.
        GsonRequest<ResponseInfo<UserInfoBean>> request = new HttpRequest<>(new HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>>() {
            @Override
            public void responseSuccess(ResponseInfo<UserInfoBean> response) {
                if (response != null) {
                    listener.responseSuccess(response.getInfo());
                }
            }

            @Override
            public void responseError(Response response) {
                if (response != null) {
                    listener.responseError(response);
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

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getLoginUrl(loginType, systemInfo, loginName, pwd, snCpu, ext1, ext2), new TypeToken<ResponseInfo<UserInfoBean>>() {
        });
        // Tag 1 puts this request in the same cancel group as loginByQrCode.
        request.setTag(1);

        // Stays null on the async path, so callers passing isSync false must read the result from
        // listener, not from the return value.
        ResponseInfo<UserInfoBean> response = null;
        if (!isSync) {
            RequestManager.getInstance().getQueue().add(request);
        } else {
            GsonRequestSync<ResponseInfo<UserInfoBean>> requestSyn = new GsonRequestSync<ResponseInfo<UserInfoBean>>(request);
            // Runs the request through the sync wrapper and returns its parsed envelope. For
            // example, loginByUserNameAndPswd(name, pwd, l, true) returns the whole ResponseInfo,
            // while passing false returns null.
            response = requestSyn.excute();
        }
        return response;
    }


    /**
     * 校验sn
     */
    public ResponseInfo<CheckSN> checkSN(final HttpRequest.OnResponseListener<CheckSN> listener, boolean isSync) throws NetroidError {
        // Filled only when isSync is true, the same contract as login.
        ResponseInfo<CheckSN> response = null;
        if (listener != null) {
            listener.onPreExecute();
        }


        // This adapter overrides neither onPreExecute nor onFinish. The direct onPreExecute call
        // above is therefore the caller's start signal, and no finish callback is forwarded from
        // here.
        GsonRequest<ResponseInfo<CheckSN>> request = new HttpRequest<>(new HttpRequest.OnResponseListener<ResponseInfo<CheckSN>>() {
            @Override
            public void responseSuccess(ResponseInfo<CheckSN> response) {
                if (response != null) {
                    listener.responseSuccess(response.getInfo());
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
            public void responseError(Response response) {
                if (response != null) {
                    listener.responseError(response);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getCheckSnUrl(), new TypeToken<ResponseInfo<CheckSN>>() {
        });
        // No other method in this class uses tag 2, so cancelRequest(2) targets only pending SN
        // checks.
        request.setTag(2);
        // Logs the full request URL at info level before the request is sent or run.
        Log.i(TAG, request.getUrl());
        if (!isSync) {
            RequestManager.getInstance().getQueue().add(request);
        } else {
            GsonRequestSync<ResponseInfo<CheckSN>> requestSyn = new GsonRequestSync<ResponseInfo<CheckSN>>(request);
            response = requestSyn.excute();
        }

        return response;
    }

    /**
     * 获取域名配置
     */
    public ResponseInfo<HostConfig> getHost(final HttpRequest.OnResponseListener<HostConfig> listener, boolean isSync) throws NetroidError {
        // Same dual contract as checkSN: the return value is set only on the sync path.
        ResponseInfo<HostConfig> response = null;
        if (listener != null) {
            listener.onPreExecute();
        }


        // Fetches from getTestConfigUrl and forwards the HostConfig payload. Like checkSN, it
        // forwards no onFinish.
        GsonRequest<ResponseInfo<HostConfig>> request = new HttpRequest<>(new HttpRequest.OnResponseListener<ResponseInfo<HostConfig>>() {
            @Override
            public void responseSuccess(ResponseInfo<HostConfig> response) {
                if (response != null) {
                    listener.responseSuccess(response.getInfo());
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
            public void responseError(Response response) {
                if (response != null) {
                    listener.responseError(response);
                }
            }
        }).createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getTestConfigUrl(), new TypeToken<ResponseInfo<HostConfig>>() {
        });

        // Tag 20 lets the host config fetch be cancelled separately from login traffic.
        request.setTag(20);

        Log.i(TAG, request.getUrl());

        if (!isSync) {
            RequestManager.getInstance().getQueue().add(request);
        } else {
            GsonRequestSync<ResponseInfo<HostConfig>> requestSyn = new GsonRequestSync<ResponseInfo<HostConfig>>(request);
            response = requestSyn.excute();
        }
        return response;
    }

    /**
     * 获取服务器时间
     */
    public String getRemoteSystime(String func) throws NetroidError {

        // Always synchronous and takes no listener. The reply body comes back as a plain string
        // with no JSON parsing, and func is passed only to the URL builder.
        String systime = null;
        StringRequest request = new HttpRequest<>().createGetStringRequest(ElipRequestUrlBuilder.getInstance().getNowTimeUrl(func));

        // Tag 5 is also used by bindUnbindUser.
        request.setTag(5);
        StringRequestSync syn = new StringRequestSync(request);
        // The value returned by the sync wrapper is returned unchanged, including null.
        systime = syn.excute();


        return systime;
    }


    /**
     * 绑定家长解绑家长
     *
     * @param userid   要绑定的用户id
     * @param bindType 绑定类型
     * @param ext1     扩展字段
     * @param ext2     扩展字段
     */
    public void bindUnbindUser(String userid, int bindType, String ext1, String ext2,
                               HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // The caller's listener is attached directly with no adapter, so it receives the full
        // ResponseInfo envelope. No onPreExecute call is made here, so its callbacks come only
        // from the request lifecycle.
        GsonRequest<ResponseInfo> request = new HttpRequest<>(listener)
                .createGetGsonRequest(ElipRequestUrlBuilder.getInstance()
                                .getStudentBindParentUrl(userid, bindType, ext1, ext2),
                        new TypeToken<ResponseInfo>() {
                        });
        request.setTag(5);
        // Always queued asynchronously; nothing is returned.
        RequestManager.getInstance().getQueue().add(request);
    }

}
