/*
 * Hosts the student homework web page in an EduWebView with a JavaScript bridge. onCreateView
 * wires the bridge and client, then calls refresh to pull the token, account number and screen
 * height from UserInfoManager. loadHomework then builds the page URL from those values plus a
 * content-height ratio. setContentHeight must be called before the view is created for the ratio
 * to be non-zero, and setRefreshListener before the fragment resumes, since onResume calls the
 * listener without a null check.
 */
package com.zalvafen.tv189.elipstudent.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.web.EduWebViewClient;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.utils.JsRequestHandler;
import com.zalvafen.tv189.elipteacher.view.EduWebView;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.pearson.R;

import java.io.File;
import java.text.DecimalFormat;

public class StudentHomeworkFragment extends BaseFragment {
	private EduWebView webView;
	private String token;
	private String accountNo;
	private float contentHeight;
	private int screenHeight;
	public static final String TAG = StudentHomeworkFragment.class
			.getSimpleName();
	private RefreshListener refreshListener;

	public void setRefreshListener(RefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	public StudentHomeworkFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onPageResume();
		refreshListener.onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_do_homework, container,
				false);
		initWebView(view);
		// refresh runs before loadHomework so that the token, account number and screen height
		// used in the URL are already set.
		refresh();
		loadHomework();
		return view;
	}

	private void initWebView(View view) {
		webView = (EduWebView) view.findViewById(R.id.eduWebView);
		JsInvokeJavaInterface jsInterface = new JsInvokeJavaInterface(
				getActivity(), null);
		jsInterface.setJsInvokeListener(new JsRequestHandler(webView));
		// Page scripts reach native code through the object registered as phoneApi; their calls go
		// to a JsRequestHandler bound to this WebView.
		webView.addJavascriptInterface(jsInterface, "phoneApi");
		webView.setWebViewClient(new EduWebViewClient(getActivity()));
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 软件渲染
	}

	private void loadHomework() {
		String contentRatio = computeRatio();
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/.stud/index.html");
		// The page under /.stud on external storage is used only when it exists and both
		// credentials are non-null; otherwise the bundled asset page is loaded with the same query
		// parameters.
		if (file.exists()) {
			if (token != null && accountNo != null) {

				// The logged URL masks the token as *** while the loaded URL carries it.
				LogUtils.debug("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/.stud/index.html?token=***&accountNo="
						+ accountNo + "&r=" + contentRatio);
				webView.loadUrl("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/.stud/index.html?token=" + token + "&accountNo="
						+ accountNo + "&uc=2&r=" + contentRatio);
			} else {

				LogUtils.debug("file:///android_asset/PsWork/stud/index.html?token=***"
						+ "&accountNo=" + accountNo);
				webView.loadUrl("file:///android_asset/PsWork/stud/index.html?token="
						+ token + "&accountNo=" + accountNo + "&uc=2&r="+ contentRatio);
			}
		} else {

			LogUtils.debug("file:///android_asset/PsWork/stud/index.html?token=***"
					+ "&accountNo=" + accountNo + "&r=" + contentRatio);
			webView.loadUrl("file:///android_asset/PsWork/stud/index.html?token="
					+ token + "&accountNo=" + accountNo + "&uc=2&r="+ contentRatio);
		}
	}

	/**
	 * Divides contentHeight by screenHeight and formats the result with three decimals, e.g. 900 /
	 * 1200 gives '0.750'; with no content height set the result is '0.000'.
	 */
	private String computeRatio() {
		float tmp = contentHeight / screenHeight;
		DecimalFormat format = new DecimalFormat("0.000");
		return format.format(tmp);
	}

	public void refresh() {
		webView.reload();
		UserInfoManager userInfoManager = UserInfoManager
				.getInstance(getActivity());
		UserInfoBean userInfo = userInfoManager.getUserInfo();
		token = userInfo.getToken();
		accountNo = userInfo.getAccountNo();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		Log.i(TAG, "screenHeight:" + screenHeight);
	}

	/**
	 * 设置内容高度
	 */
	public void setContentHeight(float contentHeight) {
		this.contentHeight = contentHeight;
	}

	@Override
	public void onPause() {
		super.onPause();
		JsBridge.pageEnd2(webView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers destruction before onCreateView assigned the view; children are
		// removed and the view hidden before destroy() releases it.
		if (webView != null) {
			webView.removeAllViews();
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
	}
	public interface RefreshListener{
		void onRefresh();
	}
}
