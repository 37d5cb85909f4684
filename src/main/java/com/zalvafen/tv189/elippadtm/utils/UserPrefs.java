/*
 * Stores the logged-in user's profile and generic key/value data in the private "userShared"
 * preferences, and the log path in a separate "saveLogShared" file. One instance is created lazily
 * from the first Context passed in and reused after that. saveUserInfo writes each profile field,
 * replacing null or empty values with "", and loadUserInfo reads the same keys back, so a key
 * renamed in one must be renamed in the other. Generic data enters through saveData and leaves
 * through getSaveDataJson, in the same file as the profile keys.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ch.boye.httpclientandroidlib.util.TextUtils;

import com.google.gson.JsonObject;
import com.zalvafen.tv189.elipcomlib.beans.GetSaveBean;
import com.zalvafen.tv189.elipcomlib.beans.SaveBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.tv189.edu.util.Base64;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserPrefs {

	private SharedPreferences prefs;
	private static UserPrefs instance;

	private UserPrefs(Context context) {
		prefs = context.getSharedPreferences("userShared",
				Context.MODE_PRIVATE);
	}

	/**
	 * Later calls ignore their Context argument; the preferences stay bound to the first one.
	 */
	public static UserPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new UserPrefs(context);
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes to disk synchronously, so the value is persisted before this returns.
		editor.commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void saveUserInfo(UserInfoBean userInfoBean) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userId",
				TextUtils.isEmpty(userInfoBean.getUserId()) ? "" : userInfoBean
						.getUserId());

		editor.putString("state",
				TextUtils.isEmpty(userInfoBean.getState()) ? "" : userInfoBean
						.getState());

		editor.putString("token",
				TextUtils.isEmpty(userInfoBean.getToken()) ? "" : userInfoBean
						.getToken());

		editor.putString("userGroupId",
				TextUtils.isEmpty(userInfoBean.getUserGroupId()) ? ""
						: userInfoBean.getUserGroupId());

		editor.putString("accountNo",
				TextUtils.isEmpty(userInfoBean.getAccountNo()) ? "" : userInfoBean
						.getAccountNo());
		editor.putString(
				"nickName",
				TextUtils.isEmpty(userInfoBean.getNickName()) ? "" : userInfoBean
						.getNickName());
		editor.putString(
				"userName",
				TextUtils.isEmpty(userInfoBean.getUserName()) ? "" : userInfoBean
						.getUserName());
		// The password is stored Base64-encoded, which loadUserInfo reverses. It is stored as ""
		// when its encoding is empty.
		editor.putString(
				"passwd",
				TextUtils.isEmpty(Base64.encodeString(TextUtils.isEmpty(userInfoBean.getPasswd()) ? ""
						: userInfoBean.getPasswd())) ? ""
						: Base64.encodeString(userInfoBean.getPasswd()));
		editor.putString(
				"headUrl",
				TextUtils.isEmpty(userInfoBean.getHeadUrl()) ? "" : userInfoBean
						.getHeadUrl());
		editor.putString(
				"userType",
				TextUtils.isEmpty(userInfoBean.getUserType()) ? "" : userInfoBean
						.getUserType());
		editor.putString(
				"subType",
				TextUtils.isEmpty(userInfoBean.getSubType()) ? "" : userInfoBean
						.getSubType());
		editor.putString(
				"schoolNo",
				TextUtils.isEmpty(userInfoBean.getSchoolNo()) ? "" :  userInfoBean
						.getSchoolNo());
		  editor.putString(
	                "school",
	                TextUtils.isEmpty(userInfoBean.getSchool()) ? "" : userInfoBean
	                        .getSchool());
		editor.putString(
				"gradeNo",
				TextUtils.isEmpty(userInfoBean.getGradeNo()) ? "" : userInfoBean
						.getGradeNo());
		   editor.putString(
	                "grade",
	                TextUtils.isEmpty(userInfoBean.getGrade()) ? "" : userInfoBean
	                        .getGrade());
		editor.putString(
				"classNo",
				TextUtils.isEmpty(userInfoBean.getClassNo()) ? "" : userInfoBean
						.getClassNo());
		editor.putString("classes",
				TextUtils.isEmpty(userInfoBean.getClasses()) ? "" : userInfoBean.getClasses());
		editor.putString(
				"studentNo",
				TextUtils.isEmpty(userInfoBean.getStudentNo()) ? "" : userInfoBean
						.getStudentNo());

		// The key is lowercase birthday while the bean getter is getBirthDay; loadUserInfo reads
		// the same key.
		editor.putString(
				"birthday",
				TextUtils.isEmpty(userInfoBean.getBirthDay()) ? ""
						: userInfoBean.getBirthDay());
		editor.putString(
				"chargePhone",
				TextUtils.isEmpty(userInfoBean.getChargePhone()) ? ""
						: userInfoBean.getChargePhone());

		editor.putString("gender",
				TextUtils.isEmpty(userInfoBean.getGender()) ? ""
						: userInfoBean.getGender());
		editor.putString("serial",
				TextUtils.isEmpty(userInfoBean.getSerial()) ? ""
						: userInfoBean.getSerial());
		// All fields are applied in one atomic commit, so a reader sees either the old profile or
		// the new one.
		editor.commit();
	}

	public UserInfoBean loadUserInfo() {
		UserInfoBean userInfoBean = new UserInfoBean();

		userInfoBean.setUserId(getString("userId", ""));
		userInfoBean.setState(getString("state", ""));
		userInfoBean.setToken(getString("token", ""));
		userInfoBean.setUserGroupId(getString("userGroupId", ""));
		userInfoBean.setAccountNo(getString("accountNo", ""));
		userInfoBean.setNickName(getString("nickName", ""));
		userInfoBean.setUserName(getString("userName", ""));
		userInfoBean.setPasswd(Base64.decodeString(getString("passwd", "")));
		userInfoBean.setHeadUrl(getString("headUrl", ""));
		userInfoBean.setUserType(getString("userType", ""));
		userInfoBean.setSubType(getString("subType", ""));
		userInfoBean.setSchoolNo(getString("schoolNo", ""));
		 userInfoBean.setSchool(getString("school", ""));
		userInfoBean.setGradeNo(getString("gradeNo", ""));
		userInfoBean.setGrade(getString("grade", ""));
		userInfoBean.setClassNo(getString("classNo", ""));
		userInfoBean.setClasses(getString("classes", ""));
		userInfoBean.setStudentNo(getString("studentNo", ""));

		userInfoBean.setBirthDay(getString("birthday", ""));
		userInfoBean.setChargePhone(getString("chargePhone", ""));

		userInfoBean.setGender(getString("gender", ""));
		userInfoBean.setSerial(getString("serial", ""));
		// An empty account number means no saved login, so callers get null instead of a bean of
		// empty strings; after clear this is always the case.
		if(TextUtils.isEmpty(userInfoBean.getAccountNo())){
			return null;
		}
		return userInfoBean;
	}

	public void clear() {
		SharedPreferences.Editor editor = prefs.edit();

		// Only the userShared file is wiped; the log path in saveLogShared survives.
		editor.clear();
		editor.commit();
	}

	public void saveData(SaveBean saveBean){
		Map<String , String> data = saveBean.getDatas();
		Set<String> keys = data.keySet();

		Iterator<String> iterator = keys.iterator();
		String key = null;
		String value = null;
		// Each pair goes through putString, so each key is committed separately. An existing key
		// with the same name, profile keys included, is overwritten.
		while (iterator.hasNext()) {
			key  = iterator.next();
			value = data.get(key);
			putString(key, value);
		}
	}

	public String getSaveDataJson(GetSaveBean getSaveBean){
		String[] calledNames = getSaveBean.getKeys();
		JsonObject jsonObject = new JsonObject();
		// Missing keys map to "", e.g. keys a and b with only a=1 stored give {"a":"1","b":""}.
		for (int i = 0; i < calledNames.length; i++) {
			jsonObject.addProperty(calledNames[i], getString(calledNames[i], ""));
		}
		return jsonObject.toString();
	}

	public static void setLogPath(Context context,String logPath) {
		SharedPreferences logprefs = context.getSharedPreferences("saveLogShared",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = logprefs.edit();
		editor.putString("logPath", logPath);
		editor.commit();
	}

	public static String getLogPath(Context context) {
		SharedPreferences logprefs = context.getSharedPreferences("saveLogShared",
				Context.MODE_PRIVATE);
		String logPath = null;
		if (logprefs.contains("logPath")) {
			logPath = logprefs.getString("logPath", "");
		}
		// A missing or empty path is replaced with AppLogger.logDirectory and saved, so the read
		// below returns that default; otherwise the stored path is returned.
		if (TextUtils.isEmpty(logPath)) {
			setLogPath(context,AppLogger.logDirectory);
		}
		logPath = logprefs.getString("logPath", "");
		return logPath;
	}
}
