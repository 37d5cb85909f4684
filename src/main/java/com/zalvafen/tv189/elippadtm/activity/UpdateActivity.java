/*
 * Drives a single screen on which a logged-in user changes their password, their phone number or
 * their school class. The "title" intent extra decides which child of contentLayout is shown:
 * child 0 is the password form, 1 is the phone form, 2 is the school/class form, and 3 is a
 * selection list that all five pickers share. The class change goes down a chain of province,
 * city, school, grade and class. Each server callback refills a pair of parallel name and id
 * lists, and each new pick clears the picks below it. Submitting sends the student number through
 * modifyUserInfo and the class through modifyClassInfo. Each callback closes the screen.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.adapter.SelectionListAdapter;
import com.zalvafen.tv189.elippadtm.mod.account.RegisterManager;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.utils.LoadingDialogUtil;
import com.zalvafen.tv189.elippadtm.utils.SendCodeTimer;
import com.zalvafen.tv189.elippadtm.utils.ToastUtils2;
import com.zalvafen.tv189.elippadtm.utils.PhoneNumberValidator;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.entity.Grade;
import com.tv189.edu.netroid.ilip.entity.ProvinceInfo;
import com.tv189.edu.netroid.ilip.entity.SClass;
import com.tv189.edu.netroid.ilip.entity.School;
import com.tv189.edu.netroid.ilip.entity.Schoolinfo;
import com.tv189.edu.netroid.ilip.entity.UserInfo;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button and row sends its clicks to the single onClick switch, which dispatches on the view
 * id.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private ListView schoolListView;
	private Button saveButton;
	private ImageView baseBackButton;
	private Button schoolCancelButton;
	private Button applyButton;
	private RelativeLayout provinceRow;
	private RelativeLayout cityRow;
	private RelativeLayout schoolRow;
	private RelativeLayout gradeRow;
	private RelativeLayout classRow;
	private TextView provinceText;
	private TextView cityText;
	private TextView schoolText;
	private TextView gradeText;
	private TextView classText;
	private EditText studyNumberEdit;

	/**
	 * Holds the grade and class tree from the most recent loadGrades response. loadClassesOfGrade
	 * reads its classes by grade index, so it must be filled before a class list is built.
	 */
	private School school = new School();
	// 数据
	private ArrayList<String> provinceNames = new ArrayList<String>();
	/**
	 * Each id list runs in parallel with the name list above it, so index i in both lists
	 * describes one entry. The loaders add a name and its id together, and only for entries that
	 * have a name, so the save button can read both lists with the same selected index.
	 */
	private ArrayList<String> provinceIds = new ArrayList<String>();
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> cityIds = new ArrayList<String>();
	private ArrayList<String> schoolNames = new ArrayList<String>();
	private ArrayList<String> schoolIds = new ArrayList<String>();
	private ArrayList<String> classNames = new ArrayList<String>();
	private ArrayList<String> classIds = new ArrayList<String>();
	private ArrayList<String> gradeNames = new ArrayList<String>();
	private ArrayList<String> gradeIds = new ArrayList<String>();
	// 目前显示的名字列表（省名、市名、学校名等）
	private ArrayList<String> displayNames = new ArrayList<String>();

	private LinearLayout registerLayout;
	// 当前选择
	private SelectionListAdapter listAdapter;

	// 当前所选的id
	private String selectedProvinceId = null;
	private String selectedCityId = null;
	private String selectedSchoolId = null;
	private String selectedGradeId = null;
	private String selectedClassId = null;
	/**
	 * A snapshot of the user's class taken in initViews before any pick. submitUserInfo uses it to
	 * choose "update" or "save" and to decide whether to send oClassId.
	 */
	private String originalClassId = null;

	private Dialog progressDialog;
	private LoadingDialog loadingDialog;
	private LinearLayout contentLayout;
	/**
	 * The index of the visible child of contentLayout, set only by showStep. The value 3 marks the
	 * selection list, and the back button uses that to return to the form instead of closing.
	 */
	private int currentStep = -1;

	private StringBuilder stringBuilder;
	private Context context;
	private LayoutInflater inflater;

	private EditText phoneEdit;
	private EditText validCodeEdit;
	private Button sendCodeButton;
	private Button phoneCancelButton;
	private Button phoneConfirmButton;
	private SendCodeTimer countDownHelper;

	private RegisterManager userApi;

	private TextView chooseSchoolText;

	private EditText originalPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button pwdCancelButton;
	private Button pwdConfirmButton;

	private UserInfoBean userInfo;

	String filterText = "";
	/**
	 * The positions last chosen in each name list. gradeIndex is filled every time gradeText is
	 * filled, either by selectGradeById or by the save button, and the class row relies on that
	 * when it rebuilds the class list.
	 */
	Integer provinceIndex = null;
	Integer cityIndex = null;
	Integer schoolIndex = null;
	Integer gradeIndex = null;
	Integer classIndex = null;

	/**
	 * One-shot flags. The saved grade and class are preselected only on the first load, so later
	 * reloads leave the choice to the user.
	 */
	Boolean gradeLoaded = true;
	Boolean classLoaded = true;
	/**
	 * The kind of list currently open: 4 is province, 5 is city, 1 is school, 2 is grade and 3 is
	 * class. The row clicks set it and the save button reads it.
	 */
	int selectType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(false);
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		setBackVisible(false);
		setContentLayout(R.layout.activity_update);
		context = this;
		userApi = new RegisterManager();
		countDownHelper = new SendCodeTimer(context);
		inflater = LayoutInflater.from(context);
		stringBuilder = new StringBuilder();

		// When the login state equals 36 the views are never built and control passes back to the
		// app's foreground. Otherwise the screen needs the cached user info.
		if (UserMgrService.getInstance().getLoginState() == 36) {
			ElipApp.getInstance().returnToForeground();
		} else {
			userInfo = UserMgrService.getInstance().getUserInfo();

			if (userInfo != null) {

				initViews();
			} else {
				// Without user info, initViews is skipped, so no listeners are attached and only
				// this toast appears.
				Toast.makeText(UpdateActivity.this,
						getString(R.string.user_info_null), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so if the account disappears while the user is
		// away, the screen closes.
		if (!ElipApp.getInstance().hasAccount()) {
			showToast(getResources().getString(R.string.notLoginPlsLogin));
			ElipApp.getInstance().returnToForeground();
			finish();
		}
	}

	/**
	 * Binds all three forms, seeds the selected ids from the user info, and then uses the "title"
	 * extra to pick the panel and start any loading.
	 */
	private void initViews() {
		
		Typeface typeface = ElipApp.getInstance().getTypeface();
		baseBackButton = (ImageView) findViewById(R.id.baseBack);
		baseBackButton.setOnClickListener(UpdateActivity.this);
		chooseSchoolText = (TextView) findViewById(R.id.choose_school);

		contentLayout = (LinearLayout) findViewById(R.id.content_Linlyt);

		originalPwdEdit = (EditText) findViewById(R.id.original_pwd_et);
		newPwdEdit = (EditText) findViewById(R.id.input_pswd_et);
		confirmPwdEdit = (EditText) findViewById(R.id.input_confirm_pswd_et);
		pwdCancelButton = (Button) findViewById(R.id.update_pswd_cancel_btn);
		pwdCancelButton.setTypeface(typeface);
		pwdCancelButton.setOnClickListener(UpdateActivity.this);
		pwdConfirmButton = (Button) findViewById(R.id.update_pswd_confirm_btn);
		pwdConfirmButton.setTypeface(typeface);
		pwdConfirmButton.setOnClickListener(UpdateActivity.this);

		phoneEdit = (EditText) findViewById(R.id.phoneNum_et);
		validCodeEdit = (EditText) findViewById(R.id.validCode_et);
		sendCodeButton = (Button) findViewById(R.id.phonesendValidCode_btn);
		sendCodeButton.setTypeface(typeface);
		sendCodeButton.setOnClickListener(UpdateActivity.this);
		phoneCancelButton = (Button) findViewById(R.id.update_phone_cancel_btn);
		phoneCancelButton.setTypeface(typeface);
		phoneCancelButton.setOnClickListener(UpdateActivity.this);
		phoneConfirmButton = (Button) findViewById(R.id.update_phone_confirm_btn);
		phoneConfirmButton.setTypeface(typeface);
		phoneConfirmButton.setOnClickListener(UpdateActivity.this);

		provinceRow = (RelativeLayout) findViewById(R.id.province_name_rl);
		cityRow = (RelativeLayout) findViewById(R.id.city_name_rl);
		schoolRow = (RelativeLayout) findViewById(R.id.shoolname_rl);
		gradeRow = (RelativeLayout) findViewById(R.id.gradename_rl);
		classRow = (RelativeLayout) findViewById(R.id.classname_rl);

		provinceText = (TextView) findViewById(R.id.province_name_tv);
		cityText = (TextView) findViewById(R.id.city_name_tv);
		schoolText = (TextView) findViewById(R.id.shoolname_tv);
		gradeText = (TextView) findViewById(R.id.gradename_tv);
		classText = (TextView) findViewById(R.id.classname_tv);
		
		// The request is asynchronous. If its province name has not reached provinceText when the
		// province list arrives, loadDefaultCities finds no match and falls back to the first
		// province.
		loadProvinceCity(userInfo.getSchoolNo()); 

		studyNumberEdit = (EditText) findViewById(R.id.studyNumber_et);
        studyNumberEdit.setText(userInfo.getStudentNo());
		schoolCancelButton = (Button) findViewById(R.id.schoolpasst_btn);
		schoolCancelButton.setText(getResources().getString(
				R.string.cancel));
		schoolCancelButton.setTypeface(typeface);

		applyButton = (Button) findViewById(R.id.Apply_btn);
		applyButton.setTypeface(typeface);
		applyButton.setTag(getResources().getString(R.string.apply));

		provinceRow.setOnClickListener(UpdateActivity.this);
		cityRow.setOnClickListener(UpdateActivity.this);
		schoolRow.setOnClickListener(UpdateActivity.this);
		gradeRow.setOnClickListener(UpdateActivity.this);
		classRow.setOnClickListener(UpdateActivity.this);

		schoolCancelButton.setOnClickListener(UpdateActivity.this);
		applyButton.setOnClickListener(UpdateActivity.this);

		// Empty strings become null, so the null checks in submitUserInfo and the Apply button
		// treat a missing value the same way.
		selectedSchoolId = TextUtils.isEmpty(userInfo.getSchoolNo()) ? null : userInfo
				.getSchoolNo();
		selectedGradeId = TextUtils.isEmpty(userInfo.getGradeNo()) ? null : userInfo
				.getGradeNo();
		selectedClassId = TextUtils.isEmpty(userInfo.getClassNo()) ? null : userInfo
				.getClassNo();

		originalClassId = selectedClassId;

		titleText = (TextView) findViewById(R.id.Title_tv);
		titleText.setTypeface(typeface);
		registerLayout = (LinearLayout) findViewById(R.id.register_ll);
		schoolListView = (ListView) findViewById(R.id.schoolselect_lV);
		schoolListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(UpdateActivity.this);

		// One adapter serves all five lists. The click handlers swap its items list and clear
		// checkedMap, so ticks from a previous list don't carry over.
		listAdapter = new SelectionListAdapter(UpdateActivity.this, displayNames, filterText);
		schoolListView.setAdapter(listAdapter);

		String str = getIntent().getStringExtra("title");

		// The three comparisons are independent. A title that matches none of them leaves every
		// panel as inflated and currentStep at -1.
		if (str.equals(getResources().getString(R.string.updatepwd))) {
			titleText.setText(getResources().getString(R.string.updatepwd));
			showStep(0);
		}
		if (str.equals(getResources().getString(R.string.updatephone))) {
			titleText.setText(getResources().getString(R.string.updatephone));
			showStep(1);
		}
		if (str.equals(getResources().getString(R.string.changaClass))) {
			titleText.setText(getResources().getString(R.string.changaClass));
			// The province and school loads run at the same time, and the school load gets no city
			// id. Each callback calls showStep(2), so the form appears when either response
			// arrives.
			loadProvinces();
			loadSchools(null);
		}
	}

	/**
	 * Shows only the child at step and hides the rest. A negative step, or one at or past the
	 * child count, goes to onBackClick instead. With four children, showStep(4) leaves the screen.
	 */
	private void showStep(int step) {
		if (step >= contentLayout.getChildCount() || step < 0) {
			onBackClick((View) null);
			return;
		}

		currentStep = step;
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			if (i == step) {
				contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				contentLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String msg) {
		Toast t = Toast.makeText(UpdateActivity.this, msg, Toast.LENGTH_SHORT);
		t.show();
	}

	@TargetApi(16)
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) { // 返回键

		case R.id.baseBack:

			// Back from the selection list restores the form title and background and shows step
			// 2. Back from any other panel closes the activity.
			if (currentStep == 3) {

				titleText.setText(getResources().getString(
						R.string.changaClass));
                  registerLayout.setBackground(getResources().getDrawable(R.drawable.bg_bule_line));
				showStep(2);
			} else {
				this.finish();
			}
			break;

		case R.id.province_name_rl:
			selectType = 4;
			// Presets the adapter's selectedText from the row's current text, so the list can mark
			// the value already chosen.
			listAdapter.selectedText = (String) provinceText.getText();
			titleText.setText(getResources().getString(
					R.string.plsSelectProvince));
			listAdapter.items = provinceNames;
			listAdapter.checkedMap.clear();
			listAdapter.notifyDataSetChanged();
			showStep(3);
			break;

		case R.id.city_name_rl:
			selectType = 5;
			listAdapter.selectedText = (String) cityText.getText();
			titleText.setText(getResources().getString(R.string.plsSelectCity));
			listAdapter.items = cityNames;
			listAdapter.checkedMap.clear();
			listAdapter.notifyDataSetChanged();
			showStep(3);
			break;

		case R.id.shoolname_rl:
			selectType = 1;
			listAdapter.selectedText = (String) schoolText.getText();
			titleText.setText(getResources().getString(R.string.school));
			registerLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			listAdapter.items = schoolNames;
			listAdapter.checkedMap.clear();
			listAdapter.notifyDataSetChanged();

			showStep(3);
			break;

		case R.id.gradename_rl:
			selectType = 2;
			// The grade list belongs to the chosen school, so it opens only once schoolText holds
			// a name.
			if (TextUtils.isEmpty(schoolText.getText())) {
				showToast(getResources().getString(R.string.plsSelectSchool));
			} else {
				listAdapter.selectedText = (String) gradeText.getText();
				listAdapter.items = gradeNames;
				listAdapter.checkedMap.clear();
				listAdapter.notifyDataSetChanged();
				titleText.setText(getResources().getString(R.string.grade));
				registerLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				showStep(3);
			}
			break;

		case R.id.classname_rl:
			selectType = 3;
			if (TextUtils.isEmpty(gradeText.getText())) {
				showToast(getResources().getString(R.string.plsSelectGrade));
			} else {
				listAdapter.selectedText = (String) classText.getText();
				listAdapter.items = classNames;
				
				
				// Rebuilds classNames in place from the school tree at gradeIndex. The adapter's
				// items refer to that same list object, so the list shows the rebuilt classes.
				loadClassesOfGrade(gradeIndex);
				
				
				listAdapter.checkedMap.clear();
				listAdapter.notifyDataSetChanged();
				titleText.setText(getResources().getString(R.string.gradeClass));
				registerLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				showStep(3);
			}

			break;

		case R.id.schoolpasst_btn:
			finish();
			break;

		case R.id.Apply_btn:
			// The ids are checked only when some text is empty, and the first missing id shows a
			// toast and stops. If every text is filled, or every id is set, submission goes ahead.
			// That includes a province filled only by loadProvinceCity, where selectedProvinceId
			// is still null.
			if (TextUtils.isEmpty(provinceText.getText())
					|| TextUtils.isEmpty(cityText.getText())
					|| TextUtils.isEmpty(schoolText.getText())
					|| TextUtils.isEmpty(gradeText.getText())
					|| TextUtils.isEmpty(classText.getText())) {

				/**
				 * 如省市学校部分内容未填写，告知用户
				 */
				if (TextUtils.isEmpty(selectedProvinceId)) {
					showToast(getResources().getString(
							R.string.plsSelectProvince));
					break;
				} else if (TextUtils.isEmpty(selectedCityId)) {
					showToast(getResources().getString(R.string.plsSelectCity));
					break;
				} else if (TextUtils.isEmpty(selectedSchoolId)) {
					showToast(getResources()
							.getString(R.string.plsSelectSchool));
					break;
				} else if (TextUtils.isEmpty(selectedGradeId)) {
					showToast(getResources().getString(R.string.plsSelectGrade));
					break;
				} else if (TextUtils.isEmpty(selectedClassId)) {
					showToast(getResources().getString(R.string.plsSelectClass));
					break;
				}

			}
			/**
			 * 如省市学校部分内容正常，开始提交信息到服务器
			 */
			submitUserInfo();
			break;

		case R.id.save_btn:
			// Looks for any true entry in checkedMap. The value it applies comes from the
			// adapter's static selectedIndex, not from the map key. For example, picking the city
			// at index 2 sets cityIndex to 2, shows cityNames.get(2), clears the school, grade and
			// class, and loads the schools for that city.
			Boolean hasSelected = false;
			for (String index : listAdapter.checkedMap.keySet()) {
				if (listAdapter.checkedMap.get(index)) {
					showStep(2);
					hasSelected = true;	
					
					if (selectType == 4) {
						// A new province invalidates everything below it, so every lower id and
						// text is reset before the cities load.
						provinceIndex = SelectionListAdapter.selectedIndex;
						provinceText.setText(provinceNames.get(provinceIndex));
						selectedProvinceId = provinceIds.get(provinceIndex);
						selectedCityId = null;
						selectedSchoolId = null;
						selectedGradeId = null;
						selectedClassId = null;
						cityText.setText("");
						schoolText.setText("");
						gradeText.setText("");
						classText.setText("");
						loadCities(selectedProvinceId);
						

					} else if (selectType == 5) {
						cityIndex = SelectionListAdapter.selectedIndex;
						cityText.setText(cityNames.get(cityIndex));
						selectedCityId = cityIds.get(cityIndex);
						selectedSchoolId = null;
						selectedGradeId = null;
						selectedClassId = null;
						schoolText.setText("");
						gradeText.setText("");
						classText.setText("");
						Log.d("dev", "cityId=====" + selectedCityId);
						// Guards against a null id coming from the city list before schools are
						// requested.
						if (selectedCityId != null) {
							loadSchools(selectedCityId);
						}

					} else if (selectType == 1) {
						schoolIndex = SelectionListAdapter.selectedIndex;
						schoolText.setText(schoolNames.get(schoolIndex));
						selectedSchoolId = schoolIds.get(schoolIndex);
						selectedGradeId = null;
						selectedClassId = null;
						gradeText.setText("");
						classText.setText("");
						loadGrades(selectedSchoolId);
					} else if (selectType == 2) {
						gradeIndex = SelectionListAdapter.selectedIndex;
						gradeText.setText(gradeNames.get(gradeIndex));
						selectedGradeId = gradeIds.get(gradeIndex);
						selectedClassId = null;
						classText.setText("");

					} else if (selectType == 3) {
						classIndex = SelectionListAdapter.selectedIndex;
						classText.setText(classNames.get(classIndex));
						selectedClassId = classIds.get(classIndex);
					}

					titleText
							.setText(getResources().getString(R.string.changaClass));
					registerLayout.setBackground(getResources().getDrawable(R.drawable.bg_bule_line));	
					// This break leaves only the for loop. hasSelected then suppresses the "please
					// select" toast.
					break;
				}
			}
			if (!hasSelected) {
				showToast(getResources().getString(R.string.plsSelect));
			}

			break;

		case R.id.phonesendValidCode_btn:

			String phone = phoneEdit.getText().toString().trim();

			if (TextUtils.isEmpty(phone)) {
				showMessage(0,
						getResources().getString(R.string.plsInputPhoneNum));
			} else if (!PhoneNumberValidator.isValid(phone)) {
				showMessage(
						0,
						getResources().getString(
								R.string.plsInputCorrectPhoneNum));
			} else {
				// The code request and the countdown start together, and the countdown does not
				// wait for the server's answer.
				sendSmsCode(phone);
				countDownHelper.startCountdown(sendCodeButton);
				validCodeEdit.requestFocus();
			}

			break;

		case R.id.update_phone_cancel_btn:
			finish();
			break;

		case R.id.update_phone_confirm_btn:
			String phone_con = phoneEdit.getText().toString().trim();
			String validCode = validCodeEdit.getText().toString().trim();
			// The checks run in order: phone empty, phone invalid, code empty. The first one that
			// fails shows its message, and the request is sent only after all of them pass.
			if (TextUtils.isEmpty(phone_con)) {
				showMessage(0,
						getResources().getString(R.string.plsInputPhoneNum));
			} else if (!PhoneNumberValidator.isValid(phone_con)) {
				showMessage(
						0,
						getResources().getString(
								R.string.plsInputCorrectPhoneNum));
			} else if ((TextUtils.isEmpty(validCode))) {
				showMessage(0,
						getResources().getString(R.string.plsInputValidCode));
			} else {
				changePhone(phone_con, validCode);
			}

			break;

		case R.id.update_pswd_cancel_btn:
			finish();
			break;

		case R.id.update_pswd_confirm_btn:
			String pwdOriginal = originalPwdEdit.getText().toString().trim();
			String newPwd = newPwdEdit.getText().toString().trim();
			String newConfirmPwd = confirmPwdEdit.getText().toString().trim();

			// The password fields are trimmed before they are checked, so leading or trailing
			// spaces are dropped from both the checks and the request.
			if (TextUtils.isEmpty(pwdOriginal)) {
				showMessage(
						0,
						getResources()
								.getString(R.string.plsinputOriginalPswd));
			} else if (TextUtils.isEmpty(newPwd)) {
				showMessage(
						0,
						getResources().getString(R.string.plsInputPswd));
			} else if (TextUtils.isEmpty(newConfirmPwd)) {
				showMessage(
						0,
						getResources().getString(
								R.string.plsInputConfirmPswd));
			} else if (!newPwd.equals(newConfirmPwd)) {
				showMessage(0, getResources()
						.getString(R.string.twicePswdNotSame));
			} else {
				changePassword(pwdOriginal, newPwd);
			}

			break;
		}
	}

	/**
	 * Always returns null. Its result arrives later and fills the province and city text fields,
	 * skipping any null names. Errors are ignored, and the fields keep their current text.
	 */
	private String loadProvinceCity(String schoolNo ) {
		
 		userApi.getProandCityBySchoolno(schoolNo, new HttpRequest.OnResponseListener() {
	
	
			@Override
			public void responseSuccess(Object result) {
							
				showProvinceCity((UserInfo) result);
			}
			
			
			
			public void showProvinceCity(UserInfo userInfo) {
				if (userInfo != null) {
					if (userInfo.getProvinceName() != null) {
						provinceText.setText(userInfo.getProvinceName());
					}
					
					if (userInfo.getCityName() != null) {
						cityText.setText(userInfo.getCityName());
					}
				}
				
			}
		
			@Override
			public void responseError(Response errResult) {
				return;
				
			}
		});
 		return null;
	
	}
	
	
	/**
	 * Sends only what changed. For example, if the user's class is "12" and selectedClassId is
	 * also "12", the school, grade and class ids become null. If the student number is also
	 * unchanged, only the update_not toast appears and nothing is sent.
	 */
	private void submitUserInfo() {
		// 完善用户信息

		// 如果学号为空，就把学号设置为空
		// 这里的学号为输入框的
		String studentNo = TextUtils.isEmpty(studyNumberEdit.getText().toString()
				.trim()) ? null : studyNumberEdit.getText().toString().trim();

		if (userInfo.getClassNo()!=null && userInfo.getClassNo().equals(selectedClassId)) {
			selectedSchoolId = null;
			selectedGradeId = null;
			selectedClassId = null;
		}
		if (userInfo.getStudentNo()!=null && userInfo.getStudentNo().equals(studentNo)) {
			studentNo = null;
		}

		if (selectedSchoolId == null && selectedGradeId == null && selectedClassId == null && studentNo == null) {
		    showToast(getResources().getString(R.string.update_not));
		} else {
			// Runs whenever anything changed, even if only the class did, with a studentNo that
			// may be null. It runs alongside the class request below, and whichever callback
			// finishes first closes the screen.
			userApi.modifyUserInfo(userInfo.getAccountNo(), userInfo.getToken(),
					null, null, null, studentNo, null, null, null, null, null,
					new HttpRequest.OnResponseListener() {
						@Override
						public void onPreExecute() {
							super.onPreExecute();
							showProgress();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideProgress();
						}

						@Override
						public void responseError(Response errResult) {
							showMessage(
									0,
									getResources().getString(
											R.string.update_Error));
							UpdateActivity.this.finish();
						}

						@Override
						public void responseSuccess(Object result) {
							onUserInfoSaved((ResponseInfo<UserInfoBean>) result);
						}

						public void onUserInfoSaved(
								ResponseInfo<UserInfoBean> result) {
							if (result != null) {
							    UserMgrService.getInstance().refreshUserInfo(true, userInfo.getToken());
								showMessage(
										0,
										getResources()
												.getString(
														R.string.submitted_modify_student_no_information));
							}

							UpdateActivity.this.finish();

						}
					});

			// 没有原班级时按新增处理，不带原班级id
			boolean hasOriginalClass = originalClassId != null && !originalClassId.equals("0");

			// A null or "0" original class counts as none. In that case oClassId is left out and
			// the request type stays "save".
			JSONObject json = new JSONObject();
			
			
			try {
				json.put("userId", userInfo.getUserId());
				if(hasOriginalClass) {
					json.put("oClassId",originalClassId);
				}
				json.put("classId",selectedClassId);
				json.put("actionType", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Percent-encodes quotes and braces, and URLDecoder then turns them back. For example,
			// {"actionType":"1"} becomes %7b%22actionType%22:%221%22%7d and decodes back to the
			// same text. A '+' inside a value, though, is decoded to a space.
			String jsonStr = json.toString().replace("\"", "%22").replace("{", "%7b").replace("}", "%7d");

			try {
				String requestType = "save";
				if(hasOriginalClass) {
					requestType = "update";
				}
				// The class request goes out only when a class id survives the unchanged-class
				// check above.
				if (selectedClassId != null) {

					userApi.modifyClassInfo(null, userInfo.getAccountNo(), userInfo.getToken(),URLDecoder.decode(jsonStr, "UTF-8"), selectedClassId, 1, originalClassId, 2, null, requestType,
							new HttpRequest.OnResponseListener() {

								@Override
								public void onPreExecute() {
									super.onPreExecute();
									showProgress();
								}

								@Override
								public void responseError(Response errResult) {
									showMessage(errResult.getCode(), errResult.getMsg()
											.toString());
									UpdateActivity.this.finish();
								}

								@Override
								public void onFinish() {
									super.onFinish();
									hideProgress();
								}

								@Override
								public void responseSuccess(Object result) {
									onClassSaved((ResponseInfo) result);
								}

								public void onClassSaved(
										ResponseInfo result) {
									if (result != null) {
										// The cached user info is refreshed only when the code is
										// 0, but the server's message is shown for every non-null
										// result.
										if(result.getCode() == 0){
										    UserMgrService.getInstance().refreshUserInfo(true, userInfo.getToken());
										} 

										showMessage(result.getCode(), result.getMsg()
												.toString());
									}
									UpdateActivity.this.finish();
								}
							});
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Reads the token and account number from the service's current user info. On success it
	 * closes the screen, stores the new password with the account number through saveLoginInfo,
	 * and logs in again through relogin.
	 */
	private void changePassword(final String oldStr, final String newStr) {

		userApi.modifyUserPwd(
				UserMgrService.getInstance().getUserInfo().getToken(), oldStr, newStr, UserMgrService
						.getInstance().getUserInfo().getAccountNo(),
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object result) {
						onPasswordChanged((ResponseInfo) result);
					}

					public void onPasswordChanged(ResponseInfo result) {
						if (result != null) {
							UpdateActivity.this.finish();
							showMessage(
									0,
									getResources().getString(
											R.string.updatePswdSuccess));
							UserMgrService.getInstance().saveLoginInfo(UserMgrService.getInstance().getUserInfo().getAccountNo(),
									newStr);
							UserMgrService.getInstance().relogin();

						}
					}

					@Override
					public void responseError(Response errResult) {
						showMessage(errResult.getCode(), errResult.getMsg());

					}
				});
	}

	/**
	 * Requests an SMS code with the "modifyPhone" type. A success toast appears only for a
	 * non-null result, and errors show the server's code and message.
	 */
	private void sendSmsCode(final String mobile) {
		userApi.sendSMS(UserMgrService.getInstance().getUserInfo().getToken(),
				"modifyPhone", mobile,
				new HttpRequest.OnResponseListener() {

					@Override
					public void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					public void responseSuccess(Object result) {
						onSmsSent((ResponseInfo) result);

					}

					public void onSmsSent(ResponseInfo result) {
						if (result != null) {

							showMessage(
									0,
									getResources()
											.getString(R.string.sendSMSSuccess));
						}

					}

					@Override
					public void responseError(Response errResult) {
						showMessage(errResult.getCode(), errResult.getMsg());
					}
				});

	}

	/**
	 * Sends the user id, token, new phone number and SMS code. A non-null result shows a success
	 * message, refreshes the cached user info and closes the screen.
	 */
	private void changePhone(final String mobile, final String validaCode) {

		userApi.modifyChargePhone(UserMgrService.getInstance().getUserInfo().getUserId(), UserMgrService.getInstance()
				.getUserInfo().getToken(), mobile, validaCode,
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object result) {
						onPhoneChanged((ResponseInfo) result);

					}

					public void onPhoneChanged(ResponseInfo result) {
						if (result != null) {
							showMessage(
									0,
									getResources().getString(
											R.string.updatephoneSuccess));
                            UserMgrService.getInstance().refreshUserInfo(true, userInfo.getToken());
							UpdateActivity.this.finish();
						}

					}

					@Override
					public void responseError(Response errResult) {
						showMessage(errResult.getCode(), errResult.getMsg());

					}
				});
	}

	private void loadProvinces() {
		 // The elapsed time is measured from when the request starts, so the loading dialog is
		 // dismissed no sooner than 1000 ms after that. For example, a reply at 300 ms schedules
		 // hideLoading 700 ms later.
		 long startTime = System.currentTimeMillis();
		userApi.getAllProvince(new HttpRequest.OnResponseListener() {

			@Override
			public void responseSuccess(Object result) {
				handleProvinces((ArrayList<ProvinceInfo>) result);
			}

			public void handleProvinces(
					ArrayList<ProvinceInfo> provinceList) {

				long length = System.currentTimeMillis() - startTime;
				 if (length < 1000) {
					 new Timer().schedule(new TimerTask() {
				    
					    @Override
					    public void run() {
						hideLoading();
						
					    }
				    }, 1000-length);
				} else {
				    hideLoading();
				}
				provinceNames.clear();
				provinceIds.clear();
				displayNames.clear();

				// A null or empty list leaves the province lists cleared and does not change the
				// visible step.
				if (provinceList != null && provinceList.size() > 0) {
					for (ProvinceInfo province : provinceList) {
						if (province != null && province.getName() != null) {
							provinceNames.add(province.getName());
							provinceIds.add(province.getId());
						}
					}

					displayNames.addAll(provinceNames);

					listAdapter.checkedMap.clear();
					listAdapter.notifyDataSetChanged();
					titleText.setText(getResources().getString(
							R.string.plsSelectProvince));

					// Each province load chains straight into a city load for the current or first
					// province.
					loadDefaultCities();
					showStep(2);
				}
			}

			@Override
			public void responseError(Response errResult) {

			}
		});
	}

	/**
	 * Looks for the shown province name among the loaded names. For example, if provinceText is
	 * still empty, indexOf returns -1 and the first province's cities load instead.
	 */
	private void loadDefaultCities() {
		int index = provinceNames.indexOf(provinceText.getText().toString());
		if (index >= 0) {
			loadCities(provinceIds.get(index));
		} else if (0 < provinceIds.size()) {
			loadCities(provinceIds.get(0));
		}
	}

	/**
	 * Refills the city lists and switches to the form when the result is not empty. Errors are
	 * ignored.
	 */
	private void loadCities(String provinceId) {
		
		 long startTime = System.currentTimeMillis();

	    	userApi.getAllCityClassByProvince(provinceId, new HttpRequest.OnResponseListener() {

			@Override
			public void responseSuccess(Object result) {
				handleCities((ArrayList<ProvinceInfo>) result);
			}

			public void handleCities(ArrayList<ProvinceInfo> cityList) {
				long length = System.currentTimeMillis() - startTime;
				   
				 if (length < 1000) {
					 new Timer().schedule(new TimerTask() {
			    
				    @Override
				    public void run() {
					hideLoading();
					
				    }
			    }, 1000-length);
			} else {
			    hideLoading();
			}
				cityNames.clear();
				cityIds.clear();
				displayNames.clear();

				if (cityList != null && cityList.size() > 0) {
					for (ProvinceInfo city : cityList) {
						if (city != null && city.getName() != null) {
							cityNames.add(city.getName());
							cityIds.add(city.getId());
						}
					}

					displayNames.addAll(cityNames);

					listAdapter.checkedMap.clear();
					listAdapter.notifyDataSetChanged();

					titleText.setText(getResources().getString(
							R.string.plsSelectCity));

					showStep(2);
				}
				
			}

			@Override
			public void responseError(Response errResult) {

			}
		});
		// 初始化市列表
	}

	/**
	 * Unlike the province and city loaders, this one publishes the list and shows step 2 even when
	 * the list is empty. It reselects the saved school after every load, including loads triggered
	 * by a new city pick.
	 */
	private void loadSchools(String cityId) {
		 long startTime = System.currentTimeMillis();
		userApi.getAllBySchool(cityId, new HttpRequest.OnResponseListener() {

			@Override
			public void responseSuccess(Object result) {
				handleSchools((ArrayList<Schoolinfo>) result);
			}

			public void handleSchools(ArrayList<Schoolinfo> schoolList) {
				long length = System.currentTimeMillis() - startTime;
				 if (length < 1000) {
					 new Timer().schedule(new TimerTask() {
			    
				    @Override
				    public void run() {
					hideLoading();
					
				    }
			    }, 1000-length);
			} else {
			    hideLoading();
			}
				schoolNames.clear();
				schoolIds.clear();
				displayNames.clear();

				if (schoolList != null && schoolList.size() > 0) {
					for (Schoolinfo school : schoolList) {
						if (school != null && school.getName() != null) {
							schoolNames.add(school.getName());
							schoolIds.add(school.getId());
						}
					}
				}

				displayNames.addAll(schoolNames);
				listAdapter.checkedMap.clear();

				if (!TextUtils.isEmpty(userInfo.getSchoolNo())) {
					selectSchoolById(userInfo.getSchoolNo());// 设置默认学校,并且加载年级
				}
				showStep(2);
			}

			@Override
			public void responseError(Response errResult) {

			}
		});
	}

	/**
	 * A linear search. If nothing matches, the current selection and the grade lists stay as they
	 * are.
	 */
	private void selectSchoolById(String schoolId) {
		for (int i = 0; i < schoolIds.size(); i++) {
			if (schoolId.equals(schoolIds.get(i))) {
				selectedSchoolId = schoolIds.get(i);
				schoolText.setText(schoolNames.get(i));
				loadGrades(schoolIds.get(i));
				break;
			}
		}
	}

	private void loadGrades(String schoolNo) {
		// Each call replaces loadingDialog, so hideLoading dismisses only the most recently shown
		// dialog.
		showLoading(getString(R.string.loading));
		long startTime = System.currentTimeMillis();
		userApi.getAllGradeClassBySchool(schoolNo,
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object result) {
						School school = (School) result;
						handleGrades(school);
					}

					public void handleGrades(School school) {
						 long length = System.currentTimeMillis() - startTime;
						  
						 if (length < 1000) {
							 new Timer().schedule(new TimerTask() {
					    
							@Override
							public void run() {
								hideLoading();
								
							}
					    }, 1000-length);
					} else {
					    hideLoading();
					}
						gradeIds.clear();
						gradeNames.clear();
						// Cleared first so that a null response leaves no grade tree from the
						// previous school.
						UpdateActivity.this.school = null;
						displayNames.clear();

						if (school != null) {
							UpdateActivity.this.school = school;
							for (Grade grade : school.getGrades()) {
								gradeIds.add(grade.getGradeId());
								gradeNames.add(grade.getGradeName());
							}
						}

						displayNames.addAll(gradeNames);
						listAdapter.checkedMap.clear();

						if (!TextUtils.isEmpty(userInfo.getGradeNo()) && gradeLoaded) {
							selectGradeById(userInfo.getGradeNo());// 设置默认年级,并且加载班级
							gradeLoaded = false;
						}
					}

					@Override
					public void responseError(Response errResult) {
						hideLoading();
					}
				});
	}

	/**
	 * Matches the saved grade id, records its index for the class row, and builds that grade's
	 * class list.
	 */
	private void selectGradeById(String gradeId) {
		for (int i = 0; i < gradeIds.size(); i++) {
			if (gradeId.equals(gradeIds.get(i))) {
				selectedGradeId = gradeIds.get(i);
				gradeText.setText(gradeNames.get(i));

				gradeIndex = i;
				loadClassesOfGrade(i);  
				break;
			}
		}
	}

	/**
	 * The index must be within this.school's grades. The saved class is applied only on the first
	 * call.
	 */
	private void loadClassesOfGrade(int index) {
		classNames.clear();
		classIds.clear();
		displayNames.clear();
		for (SClass sclass : school.getGrades().get(index).getClasses()) {
			classIds.add(sclass.getClassId());
			classNames.add(sclass.getClassName());
		}

		displayNames.addAll(classNames);
		listAdapter.checkedMap.clear();

		if (!TextUtils.isEmpty(userInfo.getClassNo()) && classLoaded) {
			classLoaded = false;

			// The loop doesn't break, so if class ids repeat, the last match sets the class.
			for (int i = 0; i < classIds.size(); i++) {
				if (userInfo.getClassNo().equals(classIds.get(i))) {
					selectedClassId = classIds
							.get(i);
					classText.setText(classNames.get(i));
				}
			}
		}

	}


	private void showLoading(String title) {
	    loadingDialog = LoadingDialog.show(this, "", title, false);
	    loadingDialog.show();
	}

	private void hideLoading() {
	    if (loadingDialog != null)
		loadingDialog.dismiss();
	}
	
	/**
	 * Created on first use and reused after that, so the modifyUserInfo and modifyClassInfo
	 * callbacks share one dialog.
	 */
	private void showProgress() {
	    if (progressDialog == null) {
		progressDialog = LoadingDialogUtil.createDialog(this);
	    }
	    progressDialog.show();
	}

	private void hideProgress() {
	    if (progressDialog != null) {
		progressDialog.dismiss();
	    }
	}

	/**
	 * Passes the flag straight to ToastUtils2. Local checks pass 0, and the server callbacks pass
	 * the response code.
	 */
	private void showMessage(int flag, String message) {
		ToastUtils2.makeToast(this, flag, message, Toast.LENGTH_SHORT).show();
	}
}
