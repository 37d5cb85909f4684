/*
 * Shows the homework screen as a local HTML page inside an EduWebView that has a JavaScript
 * bridge. onCreateView must first set up the web view, then read the token, account number, class
 * id and screen height, then build the page URL from them. The page gets a ratio value, computed
 * from the number passed to setRatio divided by the screen height, in its query string. The
 * fragment's lifecycle methods forward pause, resume and destroy events to the web view.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.utils.JsRequestHandler;
import com.zalvafen.tv189.elipteacher.view.EduWebView;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.elipcomlib.web.EduWebViewClient;
import com.zalvafen.tv189.pearson.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 作业
 *
 */
public class TeacherHomeworkFragment extends BaseFragment {
	private EduWebView webView;
	private String token; // 用户token值
	private String accountNo; // 账号
	private String classId; // 班级Id
	private int screenHeight;
	/**
	 * Raw value from setRatio; it must be set before onCreateView for the page to get a nonzero r,
	 * because it stays 0 until then.
	 */
	private float ratio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Safe here because onCreateView, which assigns webView, runs before onResume.
		webView.onPageResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_do_homework, container, false);
		// Must come before reloadData, which calls webView.reload().
		initWebView(view);
		reloadData();
		loadPage();    //加载页面
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		JsBridge.pageEnd2(webView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
	}
	private void loadPage() {
		String r = formatRatio();
		// The copy in external storage is used only when it exists and all three values are
		// non-null; otherwise the bundled asset page loads with the same query string.
		if (new File(Environment.getExternalStorageDirectory().getPath() + "/.tech/index.html").exists()) {
			if (token == null || accountNo == null || classId == null) {
				// Nulls are joined into the URL as the text "null".
				webView.loadUrl("file:///android_asset/PsWork/stud/index.html?token=" + token + "&accountNo=" + accountNo + "&cid=" + classId + "&uc=2&r=" + r);
			} else {
				webView.loadUrl("file://" + Environment.getExternalStorageDirectory().getPath() + "/.tech/index.html?token=" + token + "&accountNo=" + accountNo + "&cid=" + classId + "&uc=2&r=" + r);
			}

		} else {
			webView.loadUrl("file:///android_asset/PsWork/stud/index.html?token=" + token + "&accountNo=" + accountNo + "&cid=" + classId + "&uc=2&r=" + r);
		}
	}

	private String formatRatio() {
		// Divides the raw ratio by the screen height in pixels: 600 over 1200 gives "0.500", with
		// three decimals always shown.
		float ratio = this.ratio / screenHeight;
		DecimalFormat df = new DecimalFormat("0.000");
		return df.format(ratio);

	}

	public void setRatio(float ratio) {
		this.ratio = ratio;

	}

	/**
	 * Reloads the current URL before refreshing the fields and does not call loadPage, so the page
	 * keeps its old query values until it is loaded again.
	 */
	public void reloadData() {
		webView.reload();
		UserInfoBean userInfoBean = UserInfoManager.getInstance(getActivity()).getUserInfo();
		token = userInfoBean.getToken();
		accountNo = userInfoBean.getAccountNo();
		// Falls back to an empty string, so classId is never null here.
		classId = PreferenceUtils.getInstance(getActivity()).getString("ClassId", "");
		screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
	}
	private void initWebView(View view) {
		webView = (EduWebView) view.findViewById(R.id.eduWebView);
		JsInvokeJavaInterface javaInterface = new JsInvokeJavaInterface(
				getActivity(), null);
		javaInterface.setJsInvokeListener(new JsRequestHandler(webView));
		// Exposes the interface object to page scripts under the name phoneApi; calls from the
		// page go to the JsRequestHandler set above.
		webView.addJavascriptInterface(javaInterface, "phoneApi");
		webView.setWebViewClient(new EduWebViewClient(getActivity()));
		// 1 is View.LAYER_TYPE_SOFTWARE, which makes the web view draw in software.
		webView.setLayerType(1, null);
	}
}
