/*
 * Turns a courseware folder into a launch string and starts an external engine app with it, then
 * stays behind the engine until the user comes back. onCreate locates the folder on external
 * storage, preparePara reads its info file to resolve ids into names, and startEngine opens the
 * engine for a result. Any failure, or a return through onRestart, goes to dealEngineEnd, which
 * may broadcast the end, finishes and starts UploadDirCleanService. With ExtraFlag set, the screen
 * is woken and the keyguard disabled until onDestroy.
 */
package com.zalvafen.tv189.cwext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class StartEngineActivity extends Activity {

	private static final String EXTRA_GROUP_NAME = "group_name";
	private static final String URL_ENCODE_CHARSET = "UTF-8";
	private static final String ACTION_COURSEWARE_END = "com.zalvafen.tv189.cwext.action.ACTION_COURSEWARE_END"; // 课件引擎结束Action
	private TextView mText;
	/**
	 * Set from ExtraFlag; it controls both the wake lock and the end broadcast.
	 */
	private boolean mStartTeacher;
	public static final String TEACHER_COMMAND = "teacherCommand";
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private String mGroupName;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏导航栏
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Hides the navigation and status bars. Sticky immersive mode lets them reappear briefly
		// on a swipe.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		getWindow().setAttributes(params);
		
		mText = new TextView(this);
		setContentView(mText);

		mStartTeacher = getIntent().getBooleanExtra(StartAndEndEngineReceiver.EXTRA_FLAG, false);
		if (mStartTeacher) {
			// 获取唤醒锁，防止休眠
			acquireWakeLock();
		}
		String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {

			String absolutePath = getIntent().getData().getEncodedPath();
			String resourceInfo = getIntent().getStringExtra("ExtraPath");
			boolean isTeacher = getIntent().getBooleanExtra(TEACHER_COMMAND, false);

			// Only the part of the URI path from /.TYSXBOOK/ onward is kept and re-rooted under
			// external storage. A path without it gives index -1, substring throws, and the catch
			// below ends the activity.
			String engineRoot = "/.TYSXBOOK/";
			int index = absolutePath.indexOf(engineRoot);
			String filePath = basePath + "/" + absolutePath.substring(index);

			File file = new File(filePath);
			if (!file.exists() || !file.isDirectory()) {
				throw new Exception(file.getAbsolutePath() + getString(R.string.fileNotExist));
			}
			startEngine(preparePara(file, resourceInfo, isTeacher));
		} catch (Exception e) {
			// Any exception, including a missing folder, info file or id, shows a toast and ends
			// at once.
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.engine_start_err) + e.getMessage(), Toast.LENGTH_SHORT).show();
			dealEngineEnd();
		}
	}

	/**
	 * Runs when the user returns here after the engine activity, so coming back ends the session.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		dealEngineEnd();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * mGroupName is still null when preparePara failed before resolving it; the broadcast is sent
	 * anyway.
	 */
	private void dealEngineEnd() {
		if (mStartTeacher) {
			Intent intent = new Intent(ACTION_COURSEWARE_END);
			intent.putExtra(EXTRA_GROUP_NAME, mGroupName);
			sendBroadcast(intent);
		}
		finish();
		startService(new Intent(this, UploadDirCleanService.class));
	}

	private void startEngine(String parameter) throws URISyntaxException {
		// Builds an intent from a myairapp URI that carries the parameter, then pins it to the
		// engine's component.
		Intent intent = Intent.parseUri("myairapp://result=" + parameter, Intent.URI_INTENT_SCHEME);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName("air.ps.engine", "air.ps.engine.AppEntry"));
		showUri(intent.getDataString());
		startActivityForResult(intent, 0);
	}

	private void showUri(String result) {
	}

	/**
	 * Example: with no resPath: in resourceInfo and folder "101_2_3_4_5", the text becomes
	 * "resPath:101_2_3_4_5&bookId" and is cut to "resPath:101_2_3_4_5". Splitting then gives
	 * bookId 101, unitId 2, sectionId 3, stepId 4 and groupId 5. Fewer than five parts, or no
	 * &bookId after resPath:, throws.
	 */
	private String preparePara(File resFolder, String resourceInfo, boolean isTeacher) throws Exception {
		String bookId = null;
		String unitId = null;
		String sectionId = null;
		String stepId = null;
		String groupId = null;

		String resName = "resPath:";
		String bookFlag = "&bookId";
		int resIndex, bookIndex;

		// 课件id串
		if (resourceInfo.indexOf(resName) < 0) {
			resourceInfo = resName + resFolder.getName() + bookFlag;
		}
		resIndex = resourceInfo.indexOf(resName);
		bookIndex = resourceInfo.indexOf(bookFlag);
		resourceInfo = resourceInfo.substring(resIndex, bookIndex);// 获取从resPath到bookId参数部分

		String[] msgs = resourceInfo.split("_");

		String[] temps = msgs[0].split(":");// tv189bookid:101

		bookId = temps[1];
		unitId = msgs[1];
		sectionId = msgs[2];
		stepId = msgs[3];
		groupId = msgs[4];

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getRealSize gives the full display size, including areas taken by system bars.
		display.getRealSize(size);
		int width = size.x;
		int height = size.y;

		JsonParser parser = new JsonParser();
		JsonObject infoObj;
		// The info file is <bookId>.txt inside the folder and must hold an info object.
		File cwInfo = new File(resFolder.getAbsolutePath() + "/" + bookId + ".txt");
		if (cwInfo.exists() && cwInfo.isFile()) {
			Reader reader = new BufferedReader(new FileReader(cwInfo));
			JsonObject obj = parser.parse(reader).getAsJsonObject();
			infoObj = obj.get("info").getAsJsonObject();
			reader.close();
		} else {
			// 课件信息文件不存在
			throw new Exception(cwInfo.getAbsolutePath() + " do not exsit or is not file");
		}
		// 在课件信息中查询所有id的名称
		JsonObject unitInfo = find(infoObj, "unitList", "unitId", unitId);
		// Each lookup searches inside the previous result. An id that is not found gives null, and
		// the next get throws.
		JsonObject sectionInfo = find(unitInfo, "sectionList", "sectionId", sectionId);
		JsonObject stepInfo = find(sectionInfo, "stepList", "stepId", stepId);
		JsonObject groupInfo = find(stepInfo, "groupList", "groupId", groupId);

		String bookName = infoObj.get("bookName").getAsString();
		String unitName = unitInfo.get("unitName").getAsString();
		String sectionName = sectionInfo.get("sectionName").getAsString();
		String stepName = stepInfo.get("stepName").getAsString();
		String groupName = groupInfo.get("groupName").getAsString();

		// Kept for the end broadcast in dealEngineEnd.
		mGroupName = groupName;

		// 获取到课件路径
		StringBuilder sb = new StringBuilder();
		// After the .swf path and a ?, pairs are written as key:value joined by &, with each value
		// URL-encoded as UTF-8.
		sb.append(resFolder.getAbsolutePath() + ".swf").append("?")
				.append("resPath").append(":").append(urlEncode(resFolder.getName())).append("&")
				.append("bookId").append(":").append(urlEncode(bookId)).append("&").append("bookName").append(":")
				.append(urlEncode(bookName)).append("&").append("unitId").append(":").append(urlEncode(unitId)).append("&")
				.append("unitName").append(":").append(urlEncode(unitName)).append("&").append("sectionId").append(":")
				.append(urlEncode(sectionId)).append("&").append("sectionName").append(":").append(urlEncode(sectionName))
				.append("&").append("stepId").append(":").append(urlEncode(stepId)).append("&").append("stepName")
				.append(":").append(urlEncode(stepName)).append("&").append("groupId").append(":")
				.append(urlEncode(groupId)).append("&").append("groupName").append(":").append(urlEncode(groupName))
				.append("&").append("width").append(":").append(urlEncode(String.valueOf(width))).append("&").append("height")
				.append(":").append(urlEncode(String.valueOf(height))).append("&");
		UserInfoBean userInfo = ElipApp.getInstance().getUserInfo();
		// headPath is added only when a head URL exists, and it uses the one-argument encode.
		if (userInfo != null && userInfo.getHeadUrl() != null) {
			sb.append("headPath").append(":").append(URLEncoder.encode(userInfo.getHeadUrl())).append("&");
		}
		// The string always ends with command:1 for a teacher launch or command:0 otherwise.
		sb.append("command").append(":").append(isTeacher ? 1 : 0);

		return sb.toString();
	}

	/**
	 * Returns the first element of arrayName whose idName matches id as a string, or null if none
	 * does. Every element must be an object with that key.
	 */
	private JsonObject find(JsonObject parent, String arrayName, String idName, String id) {
		JsonObject result = null;
		JsonArray arr = parent.get(arrayName).getAsJsonArray();
		for (JsonElement obj : arr) {
			JsonObject objChild = obj.getAsJsonObject();
			if (id.equals(objChild.get(idName).getAsString())) {
				result = objChild;
				break;
			}
		}
		return result;
	}

	private String urlEncode(String foo) throws UnsupportedEncodingException {
		return URLEncoder.encode(foo, URL_ENCODE_CHARSET);
	}

	@SuppressLint("Wakelock")
	private void acquireWakeLock() {
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and the
		// keyguard lock keeps the lock screen off. releaseWakeLock undoes both.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
				"WakeLock");
		mWakeLock.acquire(); // 点亮屏幕
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock("Lock"); // 生成一个键盘锁
		mKeyguardLock.disableKeyguard();
	}

	/**
	 * Clears each field after use, so a second call does nothing.
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();// 关闭键盘锁
			mKeyguardLock = null;
		}
	}
}
