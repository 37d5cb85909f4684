/*
 * Content provider that lets other apps read the current login state with the user's profile, or
 * an auth token for an app key. query dispatches on the first path segment of the usermgr
 * authority. user_info builds a one-row cursor by reflecting over UserInfoBean, and app_auth_token
 * returns token, code and msg. State and user data come from UserMgrService when it is available,
 * with ElipApp as the fallback for user info. Writes are accepted and ignored, returning null or 0
 * instead of throwing as the other providers do.
 */
package com.zalvafen.tv189.elippadtm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.flows.LoginStateMachine;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;

import java.lang.reflect.Field;
import java.util.List;

public class UserMgrProvider extends ContentProvider {
    /**
     * Column order matches both rows built in getAppTokenCursor.
     */
    private static final String[] AUTH_COLUMNS = new String[] { "token", "code", "msg" };
    
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (!"com.zalvafen.tv189.elippadtm.usermgr".equals(uri.getAuthority())) {
            cursor = null;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                String segment = pathSegments.get(0);
                if ("user_info".equals(segment)) {
                    cursor = this.getUserInfoCursor();
                } else if ("app_auth_token".equals(segment)) {
                    // The full segment list is passed on because the app key is the second
                    // segment.
                    cursor = getAppTokenCursor(pathSegments);

                } else {
                    cursor = null;
                }
            } else {
                cursor = null;
            }
        }

        return cursor;
    }

    /**
     * Needs at least three segments with a non-empty second one, and shorter paths give null. For
     * example, app_auth_token/demo returns null while app_auth_token/demo/x passes. Neither the
     * key nor the third segment changes the result. A missing service, user or user id yields one
     * row with an empty token, code -1 and message ERROR_LOGIN. A logged-in user yields the token
     * with code 0 and an empty message.
     */
    private Cursor getAppTokenCursor(List<String> pathSegments) {
        MatrixCursor ret = null;
        if (pathSegments.size() <= 1) {
            ret = null;
        } else {
            String appkey = pathSegments.get(1);
            if (TextUtils.isEmpty(appkey)) {
                ret = null;
            } else {
                if (pathSegments.size() < 3) {
                    ret = null;
                } else {
                    UserInfoBean userInfo = null;
                    // A null service instance is treated the same as a logged-out user.
                    if (UserMgrService.getInstance() != null) {
                        userInfo = UserMgrService.getInstance().getUserInfo();
                    }
                    if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
                        ret = new MatrixCursor(AUTH_COLUMNS, 1);
                        ret.addRow(new Object[] { "", -1, "ERROR_LOGIN" });
                    } else {
                        ret = new MatrixCursor(AUTH_COLUMNS, 1);
                        ret.addRow(new Object[] { userInfo.getToken(), 0, "" });
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // Mirrors the routing in query, so each supported path reports its own item MIME type and
        // unsupported ones report null.
        String type = null;
        if (!"com.zalvafen.tv189.elippadtm.usermgr".equals(uri.getAuthority())) {
            type = null;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                String segment = pathSegments.get(0);
                if ("user_info".equals(segment)) {
                    type = "vnd.android.cursor.item/vnd.com.telecom.tv189.elippadtm.usermgr.userinfo";
                } else if ("app_auth_token".equals(segment)) {
                    type = "vnd.android.cursor.item/vnd.com.telecom.tv189.elippadtm.usermgr.apptoken";
                } else {
                    type = null;
                }
            } else {
                type = null;
            }
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private Cursor getUserInfoCursor() {
        MatrixCursor cursor = null;
        // Kept when UserMgrService.getInstance() is null and the getLoginState call throws
        // NullPointerException.
        int state = 37;
        try {
            state = UserMgrService.getInstance().getLoginState();
        } catch (NullPointerException e) {
            // keep the default state when the service is not available
        }
        UserInfoBean userInfo = null;
        // Only state 34 reads the user from the service. Every other state, including the default
        // 37, falls back to ElipApp's copy.
        switch (state) {
        case 34:
            userInfo = UserMgrService.getInstance().getUserInfo();
            break;
        default:
            userInfo = ElipApp.getInstance().getUserInfo();
            break;
        }

        // With no user info at all, no cursor is built and null is returned.
        if (userInfo != null) {
            // Each declared field of UserInfoBean becomes a column after the leading state column,
            // so a bean with n fields yields n+1 columns. Reflection returns declared fields in no
            // guaranteed order, so clients should look columns up by name.
            Field[] fields = UserInfoBean.class.getDeclaredFields();
            int fieldCnt = fields.length;
            String[] userColumns = new String[fieldCnt + 1];
            Object[] userValues = new Object[fieldCnt + 1];
            userColumns[0] = "state";
            // The state column holds the name from LoginStateMachine rather than the number.
            userValues[0] = LoginStateMachine.stateName(state);
            if (fields == null || fieldCnt <= 0) {
                
            } else {
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    String key = field.getName();
                    Class<?> clazz = field.getType();
                    String value = null;
                    field.setAccessible(true);
                    try {
                        // int fields are written as decimal strings, String fields as they are,
                        // and every other type as null.
                        if (clazz == int.class || clazz == Integer.class) {
                            value = String.valueOf(field.getInt(userInfo));
                        } else if (clazz == String.class) {
                            Object valObj = field.get(userInfo);
                            if (valObj != null) {
                                value = (String) valObj;
                            } else {
                                value = null;
                            }
                        } else {
                            value = null;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    field.setAccessible(false);
                    userColumns[i+1] = key;
                    userValues[i+1] = value;
                }
            }

            cursor = new MatrixCursor(userColumns, 1);
            cursor.addRow(userValues);
        }

        return cursor;
    }

}
