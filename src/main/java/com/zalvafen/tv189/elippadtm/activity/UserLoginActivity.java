/*
 * Handles sign-in. onCreate wires one login button and two links, one to student registration and
 * one to QR-code login. The login button trims both fields, checks that neither is empty and sends
 * them to LoginDao. If the server host is not known yet, it first fetches the host on a worker
 * thread and then returns to the UI thread to send the request. On a non-null response, the
 * account and password go to UserMgrService, which then takes over keeping the user logged in.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elippadtm.flows.LoginExecutor;
import com.zalvafen.tv189.elippadtm.mod.account.LoginDao;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.utils.LoadingDialogUtil;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

/**
 * 登录：账号密码校验通过后交给登录服务保持登录；可转到学生注册或扫码登录
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText accountInput;
	private EditText passwordInput;
	private Dialog loadingDialog;
	private LoginDao loginDao;

	/**
	 * The title bar and bottom bar are hidden before the content layout is set. The activity
	 * registers itself through addActivity, and the click handler is then attached to all three
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		setBottomBarVisible(false);
		setContentLayout(R.layout.activity_user_login);
		addActivity(this);
		loginDao = new LoginDao();
		accountInput = (EditText) findViewById(R.id.login_account_et);
		passwordInput = (EditText) findViewById(R.id.login_password_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(this);
		findViewById(R.id.login_qrcode_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Values are trimmed here, so input made only of spaces counts as empty when login
			// checks it.
			login(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
			break;
		case R.id.login_register_tv:
			startActivity(new Intent(this, StudentRegisterActivity.class));
			break;
		case R.id.login_qrcode_tv:
			startActivity(new Intent(this, QrCodeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the account before the password, so only the first missing field gets a toast. The
	 * soft keyboard is hidden only after both checks pass.
	 */
	private void login(final String account, final String password) {
		if (TextUtils.isEmpty(account)) {
			showToast(getString(R.string.userNameError));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast(getString(R.string.plsInputLoginPswd));
			return;
		}
		hideSoftKeyboard(passwordInput);
		// A null host means the base URL builder was never filled in, and a login request sent now
		// would have no server to go to.
		if (ElipRequestUrlBuilder.getInstance().getUrlHost() == null) {
			// 启动时未取到服务器地址：先取地址，再登录
			showLoading();
			// fetchHost runs off the UI thread. requestLogin is then posted back with
			// runOnUiThread because it shows dialogs and toasts. requestLogin runs whether or not
			// fetchHost found a host.
			new Thread(new Runnable() {
				@Override
				public void run() {
					new LoginExecutor().fetchHost();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestLogin(account, password);
						}
					});
				}
			}).start();
		} else {
			requestLogin(account, password);
		}
	}

	/**
	 * Results arrive through the listener. onPreExecute shows the loading dialog, one of the
	 * response methods shows a toast, and onFinish hides the dialog.
	 */
	private void requestLogin(final String account, final String password) {
		try {
			loginDao.loginByUserNameAndPswd(account, password, new HttpRequest.OnResponseListener() {
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					showLoading();
				}

				@Override
				public void responseSuccess(Object response) {
					// A null response counts as a failed login even though the request itself
					// succeeded.
					if (response != null) {
						showToast(getString(R.string.user_state_error_ok));
						// The credentials are saved first, so the retry message that follows can
						// use them.
						UserMgrService.getInstance().saveLoginInfo(account, password);
						UserMgrService.getInstance().sendRetryMessage();
					} else {
						showToast(getString(R.string.loginFailed));
					}
				}

				@Override
				public void responseError(Response error) {
					showToast(getString(R.string.loginFailed) + error.getMsg());
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideLoading();
				}
			}, false);
		} catch (NetroidError e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is created once and then reused. When the host-fetch path shows it and
	 * onPreExecute shows it again, the same dialog is shown twice instead of two being stacked.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogUtil.createDialog(this);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
