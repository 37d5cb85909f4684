/*
 * Performs the blocking login steps for LoginStateMachine, which calls them on its worker thread:
 * check connectivity, fetch and apply the host configuration, log in with account and password,
 * then query the full user profile and publish it to ElipApp. Each public step returns one of the
 * int result codes below, and the state machine maps those codes to its states. Credentials come
 * from setCredentials or, when both are empty, from the user already stored in ElipApp. The fields
 * userInfo and hostCode are shared between login2, fetchHost and the profile query.
 */
package com.zalvafen.tv189.elippadtm.flows;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.JsonSyntaxException;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.HostConfig;
import com.zalvafen.tv189.elippadtm.mod.account.LoginDao;
import com.zalvafen.tv189.elippadtm.mod.account.UserInfoMgr;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.tv189.edu.netroid.ilip.request.ResponseResultUserinfos;
import com.tv189.edu.util.ConnectivityDetector;

import java.util.ArrayList;

/**
 * 登录逻辑
 */

public class LoginExecutor {

    /**
     * Result codes returned by login2, beat2, logout2 and fetchHost and switched on by
     * LoginStateMachine; they are a separate numbering from the state machine's own state
     * constants.
     */
    public final static int OK = 0;// 登录成功
    public final static int RETRY = 1;// 需要重试
    public final static int ERROR = 2;// 错误
    public final static int NONET = 3;// 没网
    public final static int NOSIMER = 4;// 设备无效
    public final static int TOKENEXPIRE = 5;

    private String account;
    private String password;

    /**
     * Last response code from the host or login request; login2 resets it to -1 first, so a
     * failure before any response leaves -1 rather than an older code.
     */
    private int hostCode = -1;
    /**
     * Set from the login response and then replaced by the fuller profile in refreshUserInfo;
     * fetchUserInfo reads its account, user type and token, so it must be set before that call.
     */
    private UserInfoBean userInfo;
    private ConnectivityManager connectivityManager;
    private LoginDao userService;
    private UserInfoMgr infoService;

    /**
     * Needs the ElipApp instance to exist, because the connectivity service is taken from it.
     */
    public LoginExecutor() {
        connectivityManager = (ConnectivityManager)
        		ElipApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        userService = new LoginDao();
        infoService = new UserInfoMgr();
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean info) {
        this.userInfo = info;
    }

    /**
     * Clears the app-wide user as well as the local credentials; afterwards beat2 makes no network
     * call until setCredentials is called again, since it only logs in with non-empty credentials.
     */
    public void clearSession() {
        ElipApp.getInstance().setUserInfo((UserInfoBean) null);
        this.userInfo = null;
        this.account = null;
        this.password = null;
    }

    /**
     * Full login pass; the result drives the state machine: OK leads to LOGINED, RETRY to another
     * attempt, ERROR to the error state, NONET to waiting for the network, NOSIMER passed through
     * from fetchHost.
     */
    public int login2() {
        int result = ERROR;
        hostCode = -1;

        // Offline, the host step is skipped but SET_HOST is still broadcast, as on the failing
        // paths of fetchHost; nothing is logged on this path.
        if (!isConnected()) {
        	ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.SET_HOST"));
            result = NONET;
        } else {
            // Login goes ahead only when the host config was fetched and applied; ERROR or NOSIMER
            // from fetchHost is returned unchanged.
            result = fetchHost();
            if (result == OK) {
                try {
                    // Falls back to the stored user only when both credentials are empty; a null
                    // stored user throws a NullPointerException that is caught below and becomes
                    // RETRY.
                    if (TextUtils.isEmpty(this.account) && TextUtils.isEmpty(this.password)) {
                        UserInfoBean info = ElipApp.getInstance().getUserInfo();
                        this.account = info.getAccountNo();
                        this.password = info.getPasswd();
                    }

                    if (!TextUtils.isEmpty(this.account) && !TextUtils.isEmpty(this.password)) {
                        ResponseInfo<UserInfoBean> response = userService.loginByUserNameAndPswd(this.account,
                                this.password, null, true);

                        if (response != null) {
                            hostCode = response.getCode();
                            // Server code 0 is success; any other code clears the app-wide user
                            // and returns ERROR, which the state machine turns into ERROR_LOGIN.
                            switch (response.getCode()) {
                                case 0:
                                    userInfo = response.getInfo();
                                    String currentToken = userInfo.getToken();
                                    // An empty token leaves the app-wide token as it was.
                                    if (!TextUtils.isEmpty(currentToken))
                                        ElipApp.getInstance().setToken(currentToken);
                                    // A failed profile refresh still counts as a successful login;
                                    // it only broadcasts the userinfo intent, and ElipApp keeps
                                    // the user it held before.
                                    if (refreshUserInfo(currentToken)) {
                                        result = OK;
                                    } else {
                                        result = OK;
                                        ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.userinfo"));
                                    }
                                    break;
                                default:
                                	ElipApp.getInstance().setUserInfo((UserInfoBean) null);
                                    result = ERROR;
                                    break;
                            }
                        } else {
                            result = ERROR;
                        }
                    } else {
                        result = ERROR;
                    }
                } catch (NetroidError e) {
                    e.printStackTrace();
                    // A network error while still connected is treated as transient (RETRY); if
                    // the connection dropped meanwhile the result is NONET, so the state machine
                    // waits for MSG_NET_AVAILIBALE instead of retrying.
                    if (!isConnected()) {
                        result = NONET;
                    } else {
                        result = RETRY;
                    }
                } catch (NullPointerException e) {
                    // Null fields in a response, bad JSON and any other exception all become
                    // RETRY, which the state machine answers with another login until its relogin
                    // limit is passed.
                    e.printStackTrace();
                    result = RETRY;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = RETRY;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = RETRY;
                }
            }

            logResult("login()", result);
        }

        return result;
    }

    /**
     * Replaces userInfo with the queried profile, restores the token and the password this
     * executor logged in with, then publishes it through ElipApp.setUserInfo; when the query
     * yields no user it returns false and changes nothing.
     */
    public boolean refreshUserInfo(String currentToken) {
        boolean ret = false;
        UserInfoBean info = fetchUserInfo();
        if (info != null) {
            userInfo = info;
            if (!TextUtils.isEmpty(currentToken))
                userInfo.setToken(currentToken);
            userInfo.setPasswd(password);
            ElipApp.getInstance().setUserInfo(userInfo);
            ret = true;
        }
        return ret;
    }

    /**
     * A NetroidError is printed and gives null, which fetchUserInfo treats like an empty answer;
     * other exceptions reach the caller.
     */
    public ResponseResultUserinfos<ArrayList<UserInfoBean>> queryUserInfo(String accountNo, String userType,
                                                                          String token) {
        ResponseResultUserinfos<ArrayList<UserInfoBean>> queryUserInfoResponse = null;
        try {
            queryUserInfoResponse = infoService.queryUserInfo(2, userType, null,
                    accountNo, null, null, null, token, 1, 20, null, true);
        } catch (NetroidError e) {
            e.printStackTrace();
        }

        return queryUserInfoResponse;
    }

    /**
     * Accepts only a response with result 0 and at least one user, takes the first user and copies
     * the current token into it.
     */
    private UserInfoBean fetchUserInfo() {
        UserInfoBean info = null;
        ResponseResultUserinfos<ArrayList<UserInfoBean>> response = queryUserInfo(userInfo.getAccountNo(),
                userInfo.getUserType(), userInfo.getToken());

        if (response != null && response.getResult() == 0 && response.getUserInfos() != null
                && response.getUserInfos().size() > 0) {
            info = response.getUserInfos().get(0);
            if (info != null) {
                info.setToken(userInfo.getToken());

                // A school number ending in a comma has every comma removed, e.g. "S01," becomes
                // "S01" and "S01,S02," becomes "S01S02"; values without a trailing comma are kept
                // as they are.
                if (!TextUtils.isEmpty(info.getSchoolNo()) && info.getSchoolNo().endsWith(",")) {
                    info.setSchoolNo(info.getSchoolNo().replace(",", ""));
                }
            }
        }

        return info;
    }

    /**
     * Only forgets the local user; no server call is made and the credentials stay, so the result
     * is OK.
     */
    public int logout2() {
        userInfo = null;
        logResult("logout()", OK);
        return OK;
    }

    /**
     * Heartbeat: offline it returns NONET; with credentials set it repeats the full login2 (host
     * fetch, login, profile refresh) and returns its result, so one beat logs twice; without
     * credentials it returns OK and does nothing.
     */
    public int beat2() {
        int result = OK;

        if (!isConnected()) {
            result = NONET;
        } else {
            if (!TextUtils.isEmpty(this.account) && !TextUtils.isEmpty(this.password)) {
                result = login2();
            }

            logResult("beat()", result);
        }

        return result;
    }

    /**
     * Appends the result name to the action for the debug log; codes other than OK, RETRY, ERROR
     * and NONET log the action alone.
     */
    protected void logResult(String action, int result) {
        String resultStr = action;
        switch (result) {
            case OK:
                resultStr += " OK";
                break;
            case RETRY:
                resultStr += " RETRY";
                break;
            case ERROR:
                resultStr += " ERROR";
                break;
            case NONET:
                resultStr += " NONET";
                break;
        }

        LogUtils.debug("TvLoginExecutor",resultStr);
    }

    protected boolean isConnected() {
        return ConnectivityDetector.hasConnected(connectivityManager);
    }

    /**
     * Queries the host configuration and applies it app-wide on code 0. SET_HOST is broadcast for
     * each returned result except NOSIMER, which means code 0 arrived without a config; a
     * NetroidError, a null response and any non-zero code give ERROR.
     */
    public int fetchHost() {
        int result = OK;
        ResponseInfo<HostConfig> response = null;
        try {
            response = userService.getHost(null, true);
        } catch (NetroidError e) {
            e.printStackTrace();
            ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.SET_HOST"));
            return ERROR;
        }

        if (response == null) {
        	ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.SET_HOST"));
            result = ERROR;
        } else {
            hostCode = response.getCode();
            HostConfig config = response.getInfo();
            switch (response.getCode()) {
                case 0:
                    if (config != null) {
                        ElipApp.getInstance().applyHostInfo(config);
                        ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.SET_HOST"));
                        result = OK;
                    } else
                        result = NOSIMER;
                    break;
                default:
                	ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.SET_HOST"));
                    result = ERROR;
                    break;
            }
        }

        return result;
    }

    /**
     * Used by login2 and beat2; passing empty values for both makes login2 fall back to the user
     * stored in ElipApp, while beat2 then skips the login.
     */
    public void setCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }

}
