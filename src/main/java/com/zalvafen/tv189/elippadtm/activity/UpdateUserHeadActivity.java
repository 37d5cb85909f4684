/*
 * Lets the logged-in user edit their real name, nickname and gender, and then uploads a new head
 * image. initViews fills the fields from the user info held by UserMgrService and wires the
 * confirm, cancel and back controls. Confirming calls submitUpdate, which sends the edited fields.
 * Whether that succeeds or fails, uploadHead then sends the image through HeadImagePicker, which
 * also receives every activity result. Both requests share one lazily created loading dialog, and
 * both end by finishing the activity.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.mod.account.RegisterManager;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.utils.LoadingDialogUtil;
import com.zalvafen.tv189.elippadtm.utils.ToastUtils2;
import com.zalvafen.tv189.elippadtm.views.HeadImagePicker;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**@Description: 修改用户自主信息
 * 
 */
public class UpdateUserHeadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from UserMgrService in initViews and left null when that service has no instance;
	 * initViews and submitUpdate read it directly.
	 */
	private UserInfoBean userInfo = null;
	
	private LinearLayout updateLayout,registLayout;

	private TextView titleView;
	
	private TextView accountView;
	
	private EditText realNameEdit,nickNameEdit;
	
	private RadioButton manRadio,womanRadio;
	
	private ImageView backView;

	/**
	 * Handles the head image: it is given the user info, fed every activity result and performs
	 * the upload.
	 */
	private HeadImagePicker avatarPicker;

	/**
	 * Created on first use and reused for both the profile update and the image upload.
	 */
	private Dialog loadingDialog;

	private RegisterManager userApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar visibility is set before super.onCreate and the other title settings after
		// it. The content layout must be set before initViews looks up its views.
		setTitleBarVisible(false);
		super.onCreate(savedInstanceState);
		setBackVisible(false);
		setTitleButtonVisible(false);
		setTitleBackground(R.drawable.tittle_red);
		setTitleText(R.string.updateHead);
		setTitleButtonVisible(false);
		userApi = new RegisterManager();
		setContentLayout(R.layout.stdt_update_head_set);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		Typeface typeface = ElipApp.getInstance().getTypeface();
		if (null != UserMgrService.getInstance()) {
			userInfo = UserMgrService.getInstance().getUserInfo();
		}
		titleView = (TextView)findViewById(R.id.Title_tv);
		titleView.setTypeface(typeface);
		avatarPicker = new HeadImagePicker(this);
		avatarPicker.setUserInfo(userInfo);
		// The shared layout has an update section and a register section; this screen shows only
		// the update one.
		updateLayout = (LinearLayout)findViewById(R.id.update_ll);
		updateLayout.setVisibility(View.VISIBLE);
		registLayout = (LinearLayout)findViewById(R.id.regist_ll);
		registLayout.setVisibility(View.GONE);
		realNameEdit = (EditText)findViewById(R.id.truthName_et);
		realNameEdit.setText(userInfo.getUserName());
		nickNameEdit = (EditText)findViewById(R.id.nickName_et);
		nickNameEdit.setText(userInfo.getNickName());
		accountView = (TextView)findViewById(R.id.userName_tv);
		accountView.setText(userInfo.getAccountNo());
		
		manRadio = (RadioButton)findViewById(R.id.man_rb);
		womanRadio =  (RadioButton)findViewById(R.id.woman_rb);
		// Gender 1 checks the man button, any other non-empty value checks woman, and an empty
		// value defaults to man.
		if(!TextUtils.isEmpty(userInfo.getGender())){
			if(userInfo.getGender().equals("1")){
				manRadio.setChecked(true);
			}else{
				womanRadio.setChecked(true);
			}
		}else{
			manRadio.setChecked(true);
		}
		backView = (ImageView)findViewById(R.id.baseBack);
		backView.setOnClickListener(this);
		Button sureButton = (Button)findViewById(R.id.headImgSure_btn);
		sureButton.setTypeface(typeface);
		Button passButton = (Button)findViewById(R.id.headImgPass_btn);
		passButton.setTypeface(typeface);
		sureButton.setText(R.string.sure);
		passButton.setText(R.string.cancel);
		sureButton.setOnClickListener(this);
		passButton.setOnClickListener(this);
	}

	/**
	 * 按钮单击事件
	 */
	@Override
	public void onClick(View p) {
		switch (p.getId()) {
		case R.id.baseBack:
			this.finish();
			break;
		case R.id.headImgSure_btn:
			submitUpdate();
			break;
		case R.id.headImgPass_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交修改
	 */
	private void submitUpdate() {
		// Gender is sent as 1 when man is checked and 2 otherwise, so a value is always submitted.
		String gender = "";
		if(manRadio.isChecked()){
			gender = "1";
		}else{
			gender = "2";
		}
		String userName = null;
		String nickName = null;
		
		// A name left blank or made only of spaces is sent as null instead of an empty string.
		if(!TextUtils.isEmpty(realNameEdit.getText().toString().trim())){
			userName = realNameEdit.getText().toString().trim();
		}
		if(!TextUtils.isEmpty(nickNameEdit.getText().toString().trim())){
			nickName = nickNameEdit.getText().toString().trim();
		}
		// Only the account number, token, names and gender are filled in; the other parameters go
		// as null.
		userApi.modifyUserInfo(userInfo.getAccountNo(), userInfo.getToken(), null, null, null, null, userName, nickName, null, null, gender, new HttpRequest.OnResponseListener() {
			
			@Override
			public void responseSuccess(Object o) {
				@SuppressWarnings("unchecked")
				ResponseInfo<UserInfoBean> info = (ResponseInfo<UserInfoBean>)o;
				// A non-null response refreshes the stored user info with the current token and
				// confirms with a toast. In both this path and the error path, the image upload
				// then starts and the activity finishes.
				if(null != info){
					UserMgrService.getInstance().refreshUserInfo(true, userInfo.getToken());
					showToast(0,UpdateUserHeadActivity.this.getResources().getString(R.string.update_Success));
				}
				uploadHead();
				UpdateUserHeadActivity.this.finish();
			}
			
			@Override
			public void responseError(Response response) {
				// A failed profile update still goes on to the image upload.
				showToast(0,UpdateUserHeadActivity.this.getResources().getString(R.string.update_Error));
				uploadHead();
				UpdateUserHeadActivity.this.finish();
			}
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				UpdateUserHeadActivity.this.showLoading();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				UpdateUserHeadActivity.this.hideLoading();
			}
		});
	}

	/**
	 * 上传头像
	 */
	private void uploadHead() {
		// Each callback shows or hides the shared loading dialog; showLoading does nothing once
		// the activity is finishing.
		avatarPicker.uploadHeadImage(new Listener(){

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				UpdateUserHeadActivity.this.showLoading();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				UpdateUserHeadActivity.this.hideLoading();
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				// Without a network response, the toast shows code 0 and the generic unknown-error
				// text. With one, it shows the HTTP status code, and the error's own message when
				// that is non-empty.
				int code = 0;
				String msg = UpdateUserHeadActivity.this.getResources().getString(R.string.unknowError);
				if( error !=null && error.networkResponse !=null){
					code = error.networkResponse.statusCode;
					if(!TextUtils.isEmpty(error.getMessage()))
						msg = error.getMessage();
				}
				showToast(code,msg);
				// Success and failure both refresh the user info with a null token and then finish
				// the activity.
				UserMgrService.getInstance().refreshUserInfo(true,null);
				UpdateUserHeadActivity.this.finish();
			}

			@Override
			public void onSuccess(Object o) {
				String info = (String)o;
				UserMgrService.getInstance().refreshUserInfo(true,null);
				UpdateUserHeadActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the picker after the base class has seen it.
		avatarPicker.handleActivityResult(requestCode,resultCode,data);
	}


	/**
	 * The dialog is built on the first call and then reused. It is not shown once the activity is
	 * finishing, and hideLoading likewise leaves it alone then.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogUtil.createDialog(this);
		}
		if (!isFinishing())
			loadingDialog.show();
	}
	
	private void hideLoading(){
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Passes the status code along with the message; the callers here pass 0 when they have no
	 * code.
	 */
	private void showToast(int code, String msg) {
		ToastUtils2.makeToast(this, code, msg, Toast.LENGTH_SHORT).show();
	}
}
