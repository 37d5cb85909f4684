package com.zalvafen.tv189.elipteacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 作业H5页面使用的WebView：开启JavaScript，允许加载本地文件
 */
public class EduWebView extends WebView {

	public EduWebView(Context context) {
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public EduWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
	}

	/**
	 * 页面重新显示时恢复WebView及其JS定时器
	 */
	public void onPageResume() {
		onResume();
		resumeTimers();
	}
}
