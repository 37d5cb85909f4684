/*
 * Hosts a web page whose URL comes from the intent extra "url". It exposes this activity to the
 * page's scripts as "phoneApi" through JsInvokeJavaInterface, answering requests for teacher info
 * and the token. Both values are read from UserInfoManager in onCreate, before the page loads, so
 * the getters return cached values.
 */
package com.zalvafen.tv189.elipteacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.WebviewTeacherInfoBean;
import com.zalvafen.tv189.elipcomlib.web.EduWebViewClient;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipteacher.view.EduWebView;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface.HomeworkListener;
import com.zalvafen.tv189.pearson.R;

public class HomeworkActivity extends Activity implements HomeworkListener {

	private EduWebView webView;
	private String token;
	private String teacherInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		// These run before the page loads so the bridge getters already have values when the page
		// calls them.
		loadTeacherInfo();
		loadToken();
		initWebView();
		loadPageFromIntent();
	}

	private void initWebView() {
		webView = (EduWebView) findViewById(R.id.eduWebView);
		
		// Script calls reach this activity through the HomeworkListener set on the controller.
		JsInvokeJavaInterface controller=new JsInvokeJavaInterface(this, null);
		controller.setHomeworkListener(this);
		webView.addJavascriptInterface(controller, "phoneApi");
		
		webView.setWebViewClient(new EduWebViewClient(this));
	}

	private void loadPageFromIntent() {
		String url = getIntent().getExtras().getString("url");
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web history first; the key reaches the base class only when no
		// history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTeacherInfo() {
		return teacherInfo;
	}

	public void loadTeacherInfo() {
		UserInfoBean userinfo= UserInfoManager.getInstance(this).getUserInfo();
		WebviewTeacherInfoBean bean = new WebviewTeacherInfoBean();
		bean.setInfo(userinfo);
		bean.setType("1");
		// The user info is wrapped with type "1" and serialised into the JSON string handed to the
		// page.
		teacherInfo = JSONObject.toJSONString(bean);
	}

	@Override
	public String getStudentInfo() {
		return null;
	}


	@Override
	public void login() {
		
	}

	@Override
	public String getToken() {
		return token;
	}
	
	public void loadToken(){
		// getUserInfo() must not return null here, or loading the token fails before the page
		// opens.
		token=UserInfoManager.getInstance(HomeworkActivity.this).getUserInfo().getToken();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Notifies the page through JsBridge each time the activity pauses.
		JsBridge.pageEnd2(webView);
	}

}
