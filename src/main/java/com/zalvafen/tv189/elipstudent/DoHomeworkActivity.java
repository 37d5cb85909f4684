/*
 * Shows the student homework web page and gives it a JavaScript bridge named "phoneApi" for
 * student info and speech rating. onCreate serializes the current user to JSON before the web view
 * loads, so getStudentInfo can answer the page at once. Rating setup runs on a background thread,
 * and each rating result is pushed back into the page on the UI thread. The back key walks the
 * page history first, and pausing tells the page it is ending.
 */
package com.zalvafen.tv189.elipstudent;

import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.WebviewTeacherInfoBean;
import com.zalvafen.tv189.elipcomlib.web.EduWebViewClient;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.utils.JsRequestHandler;
import com.zalvafen.tv189.elipteacher.view.EduWebView;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.manager.ChivoxRatingManager;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.util.PlatformHost;

/**
 *  描述：学生做作业
 */
public class DoHomeworkActivity extends BaseActivity implements JsInvokeJavaInterface.HomeworkListener {
    private EduWebView webView;
    private String studentInfoJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_homework);
        loadStudentInfo();
        initWebView();
    }

    /**
     * Wraps the stored user in a WebviewTeacherInfoBean with a fixed type and keeps the fastjson
     * string, computed once per activity creation.
     */
    private void loadStudentInfo() {
        UserInfoBean userInfoBean = UserInfoManager.getInstance(this).getUserInfo();
        WebviewTeacherInfoBean bean = new WebviewTeacherInfoBean();
        bean.setInfo(userInfoBean);
        bean.setType("0");
        studentInfoJson = JSONObject.toJSONString(bean);
    }

    private void initWebView() {
        webView = (EduWebView) findViewById(R.id.eduWebView);
        final JsInvokeJavaInterface jiji = new JsInvokeJavaInterface(this, null);
        jiji.setHomeworkListener(this);
        jiji.setJsInvokeListener(new JsRequestHandler(webView));
        // initRating waits for the rating service, so it runs off the UI thread, and the page may
        // load before it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                jiji.initRating(); // 等待评测服务应答，不占用界面线程
            }
        }).start();
        jiji.setRatingCallback(new ChivoxRatingManager.OnRatingEndListener() {
            @Override
            public void onRatingEnd(final String ratingResult) {
                // The rating callback may arrive on another thread, while the WebView must be
                // touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsBridge.showRatingResult2(webView, ratingResult);
                    }
                });
            }
        });
        webView.addJavascriptInterface(jiji, "phoneApi");
        webView.setWebViewClient(new EduWebViewClient(this));
        webView.loadUrl(PlatformHost.map("http://203.0.113.10/portal/student/pad.php"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's history; only when there is none does the activity
        // handle the key normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only student info is served to the page: teacher info and token are null, and login does
     * nothing.
     */
    @Override
    public String getTeacherInfo() {
        return null;
    }

    @Override
    public void login() {

    }

    @Override
    public String getStudentInfo() {
        return studentInfoJson;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JsBridge.pageEnd2(webView);
    }
}
