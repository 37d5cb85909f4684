/*
 * Gives one shared access point for device, host and user information held outside this app.
 * System and host details come from content-provider queries that read the first row by column
 * name into plain holder objects. Those queries return null when the provider gives no cursor or
 * no row. User details come from the application object instead of a provider. newInstance keeps a
 * single instance bound to the application context.
 */
package com.zalvafen.tv189.cwext.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;

public class TMInfoClient {
    
    private static final String USER_INFO_URI = "content://com.zalvafen.tv189.elippadtm.usermgr/user_info";
    private static final String SYSTEM_INFO_URI = "content://com.zalvafen.tv189.elippadtm.sysinfo/system_info";
    private static final String HOST_INFO_URI = "content://com.zalvafen.tv189.elippadtm.hostinfo/host_info";
    
    private static final String UI_COLUMN_UID = "userId";
    private static final String UI_COLUMN_NICK_NAME = "nickName";
    private static final String UI_COLUMN_USER_TYPE = "userType";
    private static final String UI_COLUMN_SUB_TYPE = "subType";
    private static final String UI_COLUMN_SCHOOL_NO = "schoolNo";
    /**
     * These strings are the provider's column names and can differ from the constant names; the
     * grade and class names are stored under gradeNo and classNo.
     */
    private static final String UI_COLUMN_GRADE_NAME = "gradeNo";
    private static final String UI_COLUMN_CLASS_NAME = "classNo";
    private static final String UI_COLUMN_SCHOOL_NAME = "school";
    private static final String UI_COLUMN_HEAD_URL = "headUrl";
    private static final String UI_COLUMN_BIRTHDAY = "birthday";
    private static final String UI_COLUMN_USER_GROUP_ID = "userGroupId";
    private static final String UI_COLUMN_ACCOUNT_NO = "accountNo";
    private static final String UI_COLUMN_STUDENT_NO = "studentNo";
    private static final String UI_COLUMN_TOKEN = "token";
    private static final String UI_COLUMN_STATE = "state";
    private static final String UI_CHARGE_PHONE = "chargePhone";
    
    private static final String SYSTEM_INFO_SN = "sn";
    private static final String SYSTEM_INFO_MODEL = "model";
    private static final String SYSTEM_INFO_MANUFACTURER = "manufacturer";
    private static final String SYSTEM_INFO_HARDWARE_VERSION = "hardware_version";
    private static final String SYSTEM_INFO_SOFTWARE_VERSION = "software_version";
    private static final String SYSTEM_INFO_CHANNELID = "channelid";
    
    private static final String HOST_INFO_API = "api";
    private static final String HOST_INFO_UPLOAD = "upload";
    
    private static TMInfoClient sInstance;
    
    private ContentResolver mResolver;
    private Context mContext;
    
    public static class UserInfo {
        public String uid;
        public String nickName;
        public String userType;
        public String subType;
        public String schoolNo;
        public String gradeNo;
        public String classNo;
        public String schoolName;
        public String headUrl;
        public String brithDay;
        public String userGroupId;
        public String accountNo;
        public String studentNo;
        public String token;
        public String state;
        public String chargePhone;
    }
    
    /**
     * Filled by getSystemInfo with one field per SYSTEM_INFO_ column; a field is null when the
     * provider returns null for that column.
     */
    public static class SystemInfo {
        public String sn;
        public String model;
        public String manufacturer;
        public String hardwareVersion;
        public String softwareVersion;
        public String channelId;
    }
    
    /**
     * Filled by getHostInfo with the api and upload base URLs exactly as the provider reports
     * them, without the trailing-slash step that the UrlHolder setters add.
     */
    public static class HostInfo {
        public String api;
        public String upload;
    }
    
    /**
     * Creates the instance on the first call only; every later call returns that same instance and
     * ignores the context it passes.
     */
    public static TMInfoClient newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TMInfoClient(context);
        }
        return sInstance;
    }
    
    private TMInfoClient(Context context) {
        // Holding the application context instead of the caller's keeps this long-lived static
        // instance from holding on to an activity.
        mContext = context.getApplicationContext();
        mResolver = mContext.getContentResolver();
    }
    
    /**
     * Returns the user info stored in the ElipApp instance rather than querying a provider.
     */
    public UserInfoBean getUserInfo() {
        return ElipApp.getInstance().getUserInfo();
    }
    
    /**
     * Reads only the first row of the system-info provider; returns null when the query gives no
     * cursor or no rows, and otherwise a SystemInfo filled column by column.
     */
    public SystemInfo getSystemInfo() {
        SystemInfo info = null;
        Uri uri = Uri.parse(SYSTEM_INFO_URI);
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = new SystemInfo();
                info.sn = getData(cursor, SYSTEM_INFO_SN);
                info.model = getData(cursor, SYSTEM_INFO_MODEL);
                info.manufacturer = getData(cursor, SYSTEM_INFO_MANUFACTURER);
                info.hardwareVersion = getData(cursor, SYSTEM_INFO_HARDWARE_VERSION);
                info.softwareVersion = getData(cursor, SYSTEM_INFO_SOFTWARE_VERSION);
                info.channelId = getData(cursor, SYSTEM_INFO_CHANNELID);
            }
            // Placed inside the null check, so the cursor is closed whether or not a row was read.
            cursor.close();
        }
        return info;
    }
    
    public HostInfo getHostInfo() {
        HostInfo info = null;
        Uri uri = Uri.parse(HOST_INFO_URI);
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = new HostInfo();
                info.api = getData(cursor, HOST_INFO_API);
                info.upload = getData(cursor, HOST_INFO_UPLOAD);
            }
            cursor.close();
        }
        return info;
    }
    
    /**
     * Looks the column up by name on each call, so the order of the provider's columns does not
     * matter.
     */
    private String getData(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        String data = cursor.getString(columnIndex);
        return data;
    }
    
}
