/*
 * Runs a step-by-step student sign-up screen. Its steps are the children of contentLayout;
 * showPage shows one at a time, and the back button and back key step backwards. Page 0 checks the
 * account name, password, phone and SMS code locally. Page 2 picks province, city, school, grade
 * and class. Page 3 is one shared list that each picker refills, and its save button writes the
 * picked index back into matching name and id lists. register sends every field in one request,
 * then saves the class choice and either hands the credentials to UserMgrService or logs in and
 * uploads a head image first.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.elipcomlib.activity.AgreementActivity;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.adapter.SelectionListAdapter;
import com.zalvafen.tv189.elippadtm.error.NetErrorHelper;
import com.zalvafen.tv189.elippadtm.mod.account.LoginDao;
import com.zalvafen.tv189.elippadtm.mod.account.RegisterManager;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.utils.LoadingDialogUtil;
import com.zalvafen.tv189.elippadtm.utils.PhoneNumberValidator;
import com.zalvafen.tv189.elippadtm.utils.SendCodeTimer;
import com.zalvafen.tv189.elippadtm.utils.ToastUtils2;
import com.zalvafen.tv189.elippadtm.views.HeadImagePicker;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.entity.Grade;
import com.tv189.edu.netroid.ilip.entity.ProvinceInfo;
import com.tv189.edu.netroid.ilip.entity.SClass;
import com.tv189.edu.netroid.ilip.entity.School;
import com.tv189.edu.netroid.ilip.entity.Schoolinfo;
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
 * One instance serves as click, focus-change and list-item listener for all its views, and each
 * callback switches on the view id.
 */
public class StudentRegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	private static StudentRegisterActivity currentInstance;

	/**
	 * Created lazily by showLoading and reused after that. It covers the register request and the
	 * login after registering, and is separate from loadingDialog, which the list loaders use.
	 */
	protected Dialog progressDialog;

	// 总布局
	private LinearLayout contentLayout;
	// 头部的返回按钮
	private ImageView backButton;

	// 所有顶部的提示（注册个人信息，选择学校）
	private TextView registerTab;
	private TextView schoolTab;
	private TextView thirdTab;

	/**
	 * The five picker rows of the school step. Each row's click handler refuses to open its list
	 * until the label of the level above is filled in.
	 */
	private RelativeLayout provinceRow;
	private RelativeLayout cityRow;
	private RelativeLayout schoolRow;
	private RelativeLayout gradeRow;
	private RelativeLayout classRow;

	// 顶部的提示图片
	private ImageView userImage;
	private ImageView userImage2;

	// 用户名
	private EditText userNameInput;
	private TextView userNameLabel;

	// 用户输入的密码
	private EditText passwordInput;
	private TextView passwordLabel;
	// 用户再次输入的密码
	private EditText confirmPasswordInput;
	private TextView confirmPasswordLabel;

	// 用户输入的手机号
	private EditText phoneInput;
	private TextView phoneLabel;

	// 用户输入的验证码
	private EditText validCodeInput;
	private TextView validCodeLabel;

	// 获取验证码
	private Button sendCodeButton;

	// 设置密码页面的注册确定按钮
	private Button registerButton;

	// 是否同意选中的checkbox
	private CheckBox consentCheckBox;
	// 用户协议
	private TextView agreementText;

	/**
	 * Receives every onActivityResult, and its hasHeadImage answer decides which path
	 * loginAfterRegister takes.
	 */
	private HeadImagePicker loginManager;

	private LoginDao userLoginService;

	/**
	 * Bound to this activity in onCreate and started on sendCodeButton right after an SMS code is
	 * requested.
	 */
	private SendCodeTimer countdownHelper;

	private Button nextStepButton;

	// 用户图像上一步按钮
	private Button lastStepButton;

	// 设置个人信息页面的真实姓名输入框
	private EditText realNameInput;

	// 设置个人信息页面的昵称输入框
	private EditText nickNameInput;

	// 性别选择的两个radioButton
	private RadioButton manRadio;
	private RadioButton womanRadio;

	// 设置个人信息页面的选择省名称输入框
	private TextView provinceText;

	// 设置个人信息页面的选择市名称输入框
	private TextView cityText;

	// 设置个人信息页面的选择学校名称输入框
	private TextView schoolText;

	// 设置个人信息页面的选择年级名称输入框
	private TextView gradeText;

	// 设置个人信息页面的选择班级名称输入框
	private TextView classText;

	// 设置个人信息页面的学籍号输入框
	private EditText studyNumberInput;

	// 选择学校界面的暂时略过学校选择按钮
	private Button schoolPassButton;

	// 选择学校界面的申请加入按钮
	private Button applyButton;

	// 选择学校页面的标题
	private TextView titleText;

	// 注册页面大布局
	private LinearLayout registerLayout;

	// 省、市、学校、年级、班级的选择列表
	private ListView schoolListView;

	/**
	 * Issues every server request on this screen except the login, which goes through
	 * userLoginService.
	 */
	private RegisterManager requestService;

	/**
	 * A single adapter shared by all five picker levels. save_btn reads its checkedMap and the
	 * static SelectionListAdapter.selectedIndex to learn what was picked.
	 */
	private SelectionListAdapter joinSchoolAdapter;

	private Button saveButton;

	private boolean hasInitialized = false;

	/**
	 * Which level the list page is showing: 4 province, 5 city, 1 school, 2 grade, 3 class. A row
	 * click sets it and save_btn reads it.
	 */
	int selectionMode = 0;
	/**
	 * Only loadGrades opens this dialog through showLoadingDialog; the other loaders just dismiss
	 * whatever dialog it still refers to.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Replaced by the School that loadGrades receives, or null when that response is null.
	 * loadClasses reads grades and classes from it without a request.
	 */
	private School selectedSchool = new School();
	/**
	 * Each names list pairs with the ids list below it, and both are filled in the same loop
	 * iteration, so position i in one matches position i in the other. Example: provinces [A, one
	 * with a null name, B] give names [A, B] and ids [idA, idB], so index 1 means B and idB.
	 */
	private ArrayList<String> provinceNames = new ArrayList<String>();
	private ArrayList<String> provinceIds = new ArrayList<String>();
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> cityIds = new ArrayList<String>();
	private ArrayList<String> schoolNames = new ArrayList<String>();
	private ArrayList<String> schoolIds = new ArrayList<String>();
	private ArrayList<String> classNames = new ArrayList<String>();
	private ArrayList<String> classIds = new ArrayList<String>();
	private ArrayList<String> gradeNames = new ArrayList<String>();
	private ArrayList<String> gradeIds = new ArrayList<String>();
	/**
	 * The adapter was built with this list. Each loader clears it and refills it in place with the
	 * current level's names before calling notifyDataSetChanged.
	 */
	private ArrayList<String> listItems = new ArrayList<String>();
	String listFilter = "";

	/**
	 * Positions chosen on the list page, null until that level is saved. save_btn sets each one
	 * together with its label, so a filled label above means its index is set when the next row
	 * unboxes it.
	 */
	Integer provinceIndex = null, cityIndex = null, schoolIndex = null,
			gradeIndex = null, classIndex = null;
	/**
	 * Ids that register sends. Blanking a lower level's label leaves these values as they were
	 * until that level is saved again.
	 */
	private String selectedProvinceId = null, selectedCityId = null,
			selectedSchoolId = null, selectedGradeId = null,
			selectedClassId = null;

	/**
	 * The index of the visible child of contentLayout. It is -1 until initViews calls showPage(0),
	 * and back navigation subtracts one from it.
	 */
	private int currentPage = -1;

	boolean loginInProgress = false;
	boolean registering = false;

	/**
	 * Builds the request helpers and the SMS countdown before initViews, because the click
	 * handlers wired there use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		setBottomBarVisible(false);
		setContentLayout(R.layout.activity_student_register);

		currentInstance = this;

		requestService = new RegisterManager();

		userLoginService = new LoginDao();

		countdownHelper = new SendCodeTimer(this);

		initViews();
		addActivity(this);
	}

	/**
	 * Looks up every view in the layout set by onCreate, applies the app typeface, registers this
	 * activity as listener, and builds the list adapter. It ends by opening page 0.
	 */
	private void initViews() {
		Typeface typeface = ElipApp.getInstance().getTypeface();

		registerTab = (TextView) findViewById(R.id.user_register);
		registerTab.setTypeface(typeface);
		schoolTab = (TextView) findViewById(R.id.choose_school);
		schoolTab.setTypeface(typeface);
		thirdTab = (TextView) findViewById(R.id.third_step);
		userImage = (ImageView) findViewById(R.id.user_ImageView);
		userImage2 = (ImageView) findViewById(R.id.user_ImageView2);
		thirdTab.setTypeface(typeface);

		contentLayout = (LinearLayout) findViewById(R.id.content_Linlyt);

		backButton = (ImageView) findViewById(R.id.baseBack);
		backButton.setOnClickListener(this);

		userNameInput = (EditText) findViewById(R.id.userName_et);
		userNameLabel = (TextView) findViewById(R.id.userName_tv);
		passwordInput = (EditText) findViewById(R.id.userPswd_et);
		passwordLabel = (TextView) findViewById(R.id.userPswd_tv);
		confirmPasswordInput = (EditText) findViewById(R.id.userpswdConfirm_et);
		confirmPasswordLabel = (TextView) findViewById(R.id.userpswdConfirm_tv);
		phoneInput = (EditText) findViewById(R.id.inputPhone_et);
		phoneLabel = (TextView) findViewById(R.id.inputPhone_tv);
		validCodeInput = (EditText) findViewById(R.id.inputValidCode_et);
		validCodeLabel = (TextView) findViewById(R.id.inputValidCode_tv);

		sendCodeButton = (Button) findViewById(R.id.sendValidCode_btn);
		sendCodeButton.setTypeface(typeface);
		sendCodeButton.setOnClickListener(this);

		registerButton = (Button) findViewById(R.id.userRegisterSure_btn);
		registerButton.setTypeface(typeface);
		registerButton.setOnClickListener(this);

		consentCheckBox = (CheckBox) findViewById(R.id.consent_cb);
		consentCheckBox.setOnClickListener(this);
		// The consent box starts ticked. userRegisterSure_btn will not advance while it is
		// unticked.
		consentCheckBox.setChecked(true);
		agreementText = (TextView) findViewById(R.id.agreement_name);
		agreementText.setOnClickListener(this);
		// Builds the agreement link from HTML font tags. Tapping it starts AgreementActivity.
		agreementText.setText(Html
				.fromHtml("<font color='#336699'>《</font>"
						+ "<font color='#ff6600'>用户协议</font><font color='#336699'>》</font>"));

		// Gaining focus clears a field's red error styling. The click listeners below do the same
		// thing, which also covers a tap on a field that already has focus.
		userNameInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		confirmPasswordInput.setOnFocusChangeListener(this);
		phoneInput.setOnFocusChangeListener(this);
		validCodeInput.setOnFocusChangeListener(this);

		userNameInput.setOnClickListener(this);
		passwordInput.setOnClickListener(this);
		confirmPasswordInput.setOnClickListener(this);
		phoneInput.setOnClickListener(this);
		validCodeInput.setOnClickListener(this);

		loginManager = new HeadImagePicker(this);

		lastStepButton = (Button) findViewById(R.id.Last_step_btn);
		lastStepButton.setTypeface(typeface);
		nextStepButton = (Button) findViewById(R.id.next_step_btn);
		nextStepButton.setTypeface(typeface);

		realNameInput = (EditText) findViewById(R.id.truthName_et);
		nickNameInput = (EditText) findViewById(R.id.nickName_et);
		manRadio = (RadioButton) findViewById(R.id.man_rb);
		womanRadio = (RadioButton) findViewById(R.id.woman_rb);

		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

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

		studyNumberInput = (EditText) findViewById(R.id.studyNumber_et);

		schoolPassButton = (Button) findViewById(R.id.schoolpasst_btn);
		schoolPassButton.setTypeface(typeface);
		applyButton = (Button) findViewById(R.id.Apply_btn);
		applyButton.setTypeface(typeface);

		provinceRow.setOnClickListener(this);
		cityRow.setOnClickListener(this);
		schoolRow.setOnClickListener(this);
		gradeRow.setOnClickListener(this);
		classRow.setOnClickListener(this);

		schoolPassButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.Title_tv);
		titleText.setTypeface(typeface);
		registerLayout = (LinearLayout) findViewById(R.id.register_ll);
		schoolListView = (ListView) findViewById(R.id.schoolselect_lV);
		schoolListView.setOnItemClickListener(this);
		// A single choice mode fits the pickers: one province, city, school, grade or class is
		// committed per save.
		schoolListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setTypeface(typeface);
		saveButton.setOnClickListener(this);

		joinSchoolAdapter = new SelectionListAdapter(this, listItems,
				listFilter);

		schoolListView.setAdapter(joinSchoolAdapter);

		// Must run after all the lookups above, because showPage changes the tab labels and header
		// images.
		showPage(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Requests all provinces, fills provinceNames and provinceIds, and switches to the list page.
	 * It starts with a null-host check in the province row handler, and no dialog is opened here.
	 */
	private void loadProvinces() {
		// Keeps the start time so the loading dialog is dismissed no earlier than one second after
		// the request began.
		final long startTime = System.currentTimeMillis();
		requestService
				.getAllProvince(new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object o) {
						onProvincesLoaded((ArrayList<ProvinceInfo>) o);
					}

					public void onProvincesLoaded(
							ArrayList<ProvinceInfo> Provinces) {
						// 加载框至少显示一秒
						long elapse = System.currentTimeMillis() - startTime;
						// Example: a reply after 300 ms schedules the dismissal 700 ms later on
						// the Timer's own thread. A reply after 1500 ms dismisses at once.
						if (elapse < 1000) {
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									dismissLoadingDialog();
								}
							}, 1000 - elapse);
						} else {
							dismissLoadingDialog();
						}
						// The lists are cleared before refilling, so positions restart at 0 and
						// line up with the new list.
						provinceNames.clear();
						provinceIds.clear();
						listItems.clear();
						// Only a non-empty reply switches to the list page. A null or empty reply
						// leaves the user on the school step with these lists emptied.
						if (null != Provinces && Provinces.size() > 0) {
							for (ProvinceInfo provinceInfo : Provinces) {
								if (provinceInfo != null
										&& provinceInfo.getName() != null) {
									provinceNames.add(provinceInfo.getName());
									provinceIds.add(provinceInfo.getId());
								}
							}
							listItems.addAll(provinceNames);
							// Clearing the checked entries means save_btn finds nothing checked
							// until an item of this new list is picked.
							joinSchoolAdapter.checkedMap.clear();
							joinSchoolAdapter.notifyDataSetChanged();
							titleText.setText(StudentRegisterActivity.this
									.getResources().getString(
											R.string.plsSelectProvince));
							registerLayout.setBackgroundColor(StudentRegisterActivity.this
									.getResources().getColor(R.color.white));
							// Page 3 hides the step tabs and header images. Leaving it through
							// baseBack or save_btn restores the title and background.
							showPage(3);
						}
					}

					// Failures are ignored here: the page stays as it is and nothing is shown.
					@Override
					public void responseError(Response error) {
					}
				});
	}

	/**
	 * Requests the cities of the given province id and parses the reply as the same ProvinceInfo
	 * type as provinces. It follows loadProvinces, including staying on the current page when the
	 * reply is empty.
	 */
	private void loadCities(String provinceId) {
		final long startTime = System.currentTimeMillis();
		requestService.getAllCityClassByProvince(provinceId,
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object o) {
						onCitiesLoaded((ArrayList<ProvinceInfo>) o);
					}

					public void onCitiesLoaded(
							ArrayList<ProvinceInfo> Provinces) {
						long elapse = System.currentTimeMillis() - startTime;
						if (elapse < 1000) {
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									dismissLoadingDialog();
								}
							}, 1000 - elapse);
						} else {
							dismissLoadingDialog();
						}
						cityNames.clear();
						cityIds.clear();
						listItems.clear();

						if (null != Provinces && Provinces.size() > 0) {
							for (ProvinceInfo provinceInfo : Provinces) {
								if (provinceInfo != null
										&& provinceInfo.getName() != null) {
									cityNames.add(provinceInfo.getName());
									cityIds.add(provinceInfo.getId());
								}
							}
							listItems.addAll(cityNames);
							joinSchoolAdapter.checkedMap.clear();
							joinSchoolAdapter.notifyDataSetChanged();
							titleText.setText(StudentRegisterActivity.this
									.getResources().getString(
											R.string.plsSelectCity));
							registerLayout.setBackgroundColor(StudentRegisterActivity.this
									.getResources().getColor(R.color.white));
							showPage(3);
						}
					}

					@Override
					public void responseError(Response error) {
					}
				});
	}

	/**
	 * Requests the schools of a city id. Unlike the province and city loaders, it opens the list
	 * page even when the reply is empty or null.
	 */
	private void loadSchools(String cityId) {
		final long startTime = System.currentTimeMillis();
		requestService.getAllBySchool(cityId,
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object o) {
						onSchoolsLoaded((ArrayList<Schoolinfo>) o);
					}

					public void onSchoolsLoaded(
							ArrayList<Schoolinfo> schoolInfoEntities) {
						Log.d("RegisterTrace", String.valueOf(schoolInfoEntities));
						long elapse = System.currentTimeMillis() - startTime;
						if (elapse < 1000) {
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									dismissLoadingDialog();
								}
							}, 1000 - elapse);
						} else {
							dismissLoadingDialog();
						}
						schoolNames.clear();
						schoolIds.clear();
						listItems.clear();
						// Entries with a null name are skipped, and the id is then skipped too, so
						// schoolNames and schoolIds stay aligned.
						if (null != schoolInfoEntities
								&& schoolInfoEntities.size() > 0) {
							for (Schoolinfo schoolInfoEntity : schoolInfoEntities) {
								if (schoolInfoEntity != null
										&& schoolInfoEntity.getName() != null) {
									schoolNames
											.add(schoolInfoEntity.getName());
									schoolIds.add(schoolInfoEntity.getId());
								}
							}
						}
						listItems.addAll(schoolNames);
						joinSchoolAdapter.checkedMap.clear();
						joinSchoolAdapter.notifyDataSetChanged();
						titleText.setText(StudentRegisterActivity.this
								.getResources().getString(R.string.school));
						registerLayout.setBackgroundColor(StudentRegisterActivity.this
								.getResources().getColor(R.color.white));
						showPage(3);
					}

					@Override
					public void responseError(Response error) {
					}
				});
	}

	/**
	 * The only loader that shows loadingDialog. Its reply is a whole School, whose grades fill the
	 * list and whose classes are kept for loadClasses.
	 */
	private void loadGrades(String schoolId) {
		showLoadingDialog(getString(R.string.loading));
		final long startTime = System.currentTimeMillis();
		requestService.getAllGradeClassBySchool(schoolId,
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object o) {
						onGradesLoaded((School) o);
					}

					public void onGradesLoaded(School school) {
						long elapse = System.currentTimeMillis() - startTime;
						if (elapse < 1000) {
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									dismissLoadingDialog();
								}
							}, 1000 - elapse);
						} else {
							dismissLoadingDialog();
						}
						gradeIds.clear();
						gradeNames.clear();
						// Reset to null first, so a null reply leaves no school from an earlier
						// pick for loadClasses to read.
						selectedSchool = null;
						listItems.clear();
						if (school != null) {
							selectedSchool = school;

							// Unlike the other loaders, grades are added without a null-name
							// filter.
							for (Grade grade : school.getGrades()) {
								gradeIds.add(grade.getGradeId());
								gradeNames.add(grade.getGradeName());
							}
						}
						listItems.addAll(gradeNames);
						joinSchoolAdapter.checkedMap.clear();
						joinSchoolAdapter.notifyDataSetChanged();
						titleText.setText(StudentRegisterActivity.this
								.getResources().getString(R.string.grade));
						registerLayout.setBackgroundColor(StudentRegisterActivity.this
								.getResources().getColor(R.color.white));
						showPage(3);
					}

					// On failure the dialog is dismissed at once, and the user stays on the school
					// step.
					@Override
					public void responseError(Response error) {
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Builds the class list from selectedSchool with no request. It needs a successful loadGrades
	 * and a saved gradeIndex. Example: gradeIndex 1 lists the classes of the second grade in that
	 * School's grade list.
	 */
	private void loadClasses(int gradeIndex) {
		classNames.clear();
		classIds.clear();
		listItems.clear();
		for (SClass sclass : selectedSchool.getGrades().get(gradeIndex)
				.getClasses()) {
			classIds.add(sclass.getClassId());
			classNames.add(sclass.getClassName());

		}

		listItems.addAll(classNames);
		joinSchoolAdapter.checkedMap.clear();
		joinSchoolAdapter.notifyDataSetChanged();
		titleText.setText(StudentRegisterActivity.this.getResources().getString(
				R.string.gradeClass));
		registerLayout.setBackgroundColor(StudentRegisterActivity.this
				.getResources().getColor(R.color.white));
		showPage(3);
	}

	/**
	 * Shows exactly one child of contentLayout, records it in currentPage and colours the step
	 * tabs.
	 */
	private void showPage(int page) {
		// A page outside the children hands off to onBackClick(null). For example, going back from
		// page 0 asks for page -1.
		if (page >= contentLayout.getChildCount() || page < 0) {
			onBackClick(null);
			return;
		}
		currentPage = page;
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			if (i == page) {
				contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				contentLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}

		// Everything is made visible first, so leaving page 3 brings back the headers that page
		// hid.
		registerTab.setVisibility(View.VISIBLE);
		schoolTab.setVisibility(View.VISIBLE);
		thirdTab.setVisibility(View.VISIBLE);
		userImage.setVisibility(View.VISIBLE);
		userImage2.setVisibility(View.VISIBLE);

		// The orange tab marks the current step: registerTab for page 0, thirdTab for page 1 and
		// schoolTab for page 2.
		if (page == 0) {
			registerTab.setTextColor(getResources().getColor(R.color.theme_orange));
			schoolTab.setTextColor(getResources().getColor(R.color.theme_blue));
			thirdTab.setTextColor(getResources().getColor(R.color.theme_blue));
		} else if (page == 1) {
			registerTab.setTextColor(getResources().getColor(R.color.theme_blue));
			schoolTab.setTextColor(getResources().getColor(R.color.theme_blue));
			thirdTab.setTextColor(getResources().getColor(R.color.theme_orange));
		} else if (page == 2) {
			registerTab.setTextColor(getResources().getColor(R.color.theme_blue));
			schoolTab.setTextColor(getResources().getColor(R.color.theme_orange));
			thirdTab.setTextColor(getResources().getColor(R.color.theme_blue));
		} else if (page == 3) {
			registerTab.setVisibility(View.GONE);
			schoolTab.setVisibility(View.GONE);
			thirdTab.setVisibility(View.GONE);
			userImage.setVisibility(View.GONE);
			userImage2.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends every click to its handler by view id. The picker rows set selectionMode before
	 * loading, and save_btn commits what was picked on the list page.
	 */
	@TargetApi(16)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baseBack: // 返回
			hideSoftKeyboard(v);
			// Leaving the list page restores the title and background that the loaders replaced,
			// and then page 2 is shown.
			if (currentPage == 3) {
				titleText.setText(this.getResources().getString(
						R.string.register_user));
				this.registerLayout
						.setBackground(getResources()
								.getDrawable(
										R.drawable.bg_bule_line));
			}
			showPage(currentPage - 1);
			break;
		case R.id.Last_step_btn:
			showPage(0);
			break;
		case R.id.next_step_btn:
			showPage(2);
			break;
		// Opening the province list needs a server host. With no host, only a network-error tip is
		// shown.
		case R.id.province_name_rl:
			selectionMode = 4;
			String urlServer = ElipRequestUrlBuilder.getInstance()
					.getUrlHost();
			if (urlServer == null) {
				showTip(getResources().getString(
						R.string.network_error));
				break;
			}
			joinSchoolAdapter.selectedText = (String) provinceText.getText();
			// Lower labels are blanked so they have to be picked again. Their index and id fields
			// keep their old values until saved.
			cityText.setText("");
			schoolText.setText("");
			gradeText.setText("");
			classText.setText("");

			// 加载省列表
			loadProvinces();
			break;

		case R.id.city_name_rl:
			selectionMode = 5;
			// The filled province label guarantees provinceIndex was set in the same save, so the
			// get below receives a real index.
			if (TextUtils.isEmpty(provinceText.getText())) {
				showTip(this.getResources().getString(
						R.string.plsSelectProvince));
				break;
			}
			schoolText.setText("");
			gradeText.setText("");
			classText.setText("");
			joinSchoolAdapter.selectedText = (String) cityText.getText();
			loadCities(provinceIds.get(provinceIndex));
			break;

		case R.id.shoolname_rl:
			selectionMode = 1;
			if (TextUtils.isEmpty(cityText.getText())) {
				showTip(this.getResources().getString(R.string.plsSelectCity));
				break;
			}
			joinSchoolAdapter.selectedText = (String) schoolText.getText();
			gradeText.setText("");
			classText.setText("");

			loadSchools(cityIds.get(cityIndex));
			break;
		case R.id.gradename_rl:

			selectionMode = 2;
			if (TextUtils.isEmpty(schoolText.getText())) {
				showTip(this.getResources().getString(R.string.plsSelectSchool));
				break;
			}

			classText.setText("");
			joinSchoolAdapter.selectedText = (String) gradeText.getText();
			loadGrades(schoolIds.get(schoolIndex));
			break;

		case R.id.classname_rl:
			// Classes come from the School cached by loadGrades, so this row makes no network
			// call.
			selectionMode = 3;
			if (TextUtils.isEmpty(gradeText.getText())) {
				showTip(this.getResources().getString(R.string.plsSelectGrade));
				break;
			}
			joinSchoolAdapter.selectedText = (String) classText.getText();
			loadClasses(gradeIndex);
			break;

		// Skipping the school step still needs a host, and then registers with whatever selected
		// ids are currently held.
		case R.id.schoolpasst_btn:
			String urlServerSchool = ElipRequestUrlBuilder.getInstance()
					.getUrlHost();
			if (urlServerSchool == null) {
				showTip(getResources().getString(
						R.string.network_error));
				break;
			}
			register(null);
			break;

		case R.id.Apply_btn:
			// Only the first missing level is reported. A missing city is reported with the
			// province prompt.
			if (TextUtils.isEmpty(provinceText.getText())
					|| TextUtils.isEmpty(cityText.getText())
					|| TextUtils.isEmpty(schoolText.getText())
					|| TextUtils.isEmpty(gradeText.getText())
					|| TextUtils.isEmpty(classText.getText())) {

				if (TextUtils.isEmpty(cityText.getText())) {
					showTip(this.getResources().getString(
							R.string.plsSelectProvince));
					break;
				} else if (TextUtils.isEmpty(schoolText.getText())) {
					showTip(this.getResources().getString(
							R.string.plsSelectSchool));
					break;
				} else if (TextUtils.isEmpty(gradeText.getText())) {
					showTip(this.getResources()
							.getString(R.string.plsSelectGrade));
					break;
				} else if (TextUtils.isEmpty(classText.getText())) {
					showTip(this.getResources().getString(
							R.string.plsSelectClass));
					break;
				}
			}

			// Reached when all five labels are filled, or when only the province label is empty
			// while the others are filled.
			register(null);
			
			break;
		// Commits the list-page choice into the level named by selectionMode, then returns to page
		// 2.
		case R.id.save_btn:
			Boolean valueIsTrue = false;
			
			// The first entry whose value is true triggers the commit, and the loop stops there
			// with a break.
			for (String key : joinSchoolAdapter.checkedMap.keySet()) { 
				  if (joinSchoolAdapter.checkedMap.get(key) == true) {
					showPage(2);
					valueIsTrue = true;
					// The position comes from the static selectedIndex, not from the map key.
					// Example: in mode 5 with selectedIndex 2, the city label becomes
					// cityNames.get(2) and selectedCityId becomes cityIds.get(2).
					if (selectionMode == 4) {
						provinceIndex = SelectionListAdapter.selectedIndex;
						provinceText.setText(provinceNames.get(provinceIndex));
						selectedProvinceId = provinceIds.get(provinceIndex);
					} else if (selectionMode == 5) {
						cityIndex = SelectionListAdapter.selectedIndex;
						cityText.setText(cityNames.get(cityIndex));
						Log.d("RegisterTrace", "学生注册页面：JoinSchoolAdapter.index" + SelectionListAdapter.selectedIndex.toString()+  "==selectCityIndex==" + cityIndex +";;;cityIdList的长度====" + cityIds.size());
						selectedCityId = cityIds.get(cityIndex);
					} else if (selectionMode == 1) {
						schoolIndex = SelectionListAdapter.selectedIndex;
						schoolText.setText(schoolNames.get(schoolIndex));
						selectedSchoolId = schoolIds.get(schoolIndex);
					} else if (selectionMode == 2) {
						gradeIndex = SelectionListAdapter.selectedIndex;
						gradeText.setText(gradeNames.get(gradeIndex));
						selectedGradeId = gradeIds.get(gradeIndex);
					} else if (selectionMode == 3) {
						classIndex = SelectionListAdapter.selectedIndex;
						classText.setText(classNames.get(classIndex));
						selectedClassId = classIds.get(classIndex);
					}
					titleText.setText(StudentRegisterActivity.this.getResources().getString(
							R.string.register_user));
					registerLayout.setBackground(StudentRegisterActivity.this
							.getResources().getDrawable(R.drawable.bg_bule_line));
					break;
				}
			
			} 
			// With nothing checked, a plsSelect tip appears and the list page stays open.
			if (!valueIsTrue) {
				showTip(this.getResources().getString(
						R.string.plsSelect));
			}
			break;
		// Tapping a field restores its white background and its default label, clearing earlier
		// validation styling.
		case R.id.userName_et:
			userNameInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
			userNameLabel.setText(getResources().getString(R.string.userName));
			userNameLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
			break;
		case R.id.userPswd_et:
			passwordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
			passwordLabel.setText(getResources().getString(R.string.inputPswd));
			passwordLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
			break;
		case R.id.userpswdConfirm_et:
			confirmPasswordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
			confirmPasswordLabel.setText(getResources().getString(R.string.confirmPswd));
			confirmPasswordLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
			break;
		case R.id.inputPhone_et:
			phoneInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
			phoneLabel.setText(getResources().getString(R.string.phoneNum));
			phoneLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
			break;
		case R.id.inputValidCode_et:
			validCodeInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
			validCodeLabel.setText(getResources().getString(R.string.sendValidCode));
			validCodeLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
			break;
		// Requests an SMS code for a phone number that passes PhoneNumberValidator.
		case R.id.sendValidCode_btn:
			// 点击发送验证码
			String phoneNum = phoneInput.getText().toString().trim();
			String urlServerSendCode = ElipRequestUrlBuilder.getInstance()
					.getUrlHost();
			if (urlServerSendCode == null) {
				showTip(getResources().getString(
						R.string.network_error));
				break;
			}
			if (PhoneNumberValidator.isValid(phoneNum)) {
				sendSmsCode(phoneNum);
				// The countdown starts as soon as the request is sent, not when the reply arrives.
				countdownHelper.startCountdown(sendCodeButton);
				validCodeInput.requestFocus();
			} else {
				// An invalid number turns the field red, shows the correct-number prompt and
				// clears the field.
				phoneInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				phoneLabel.setText(getResources().getString(R.string.plsInputCorrectPhoneNum));
				phoneLabel.setTextColor(getResources().getColor(R.color.theme_red));

				phoneInput.setText("");
			}
			break;
		// Checks the account fields in order and stops at the first failure. That field turns red,
		// gets an error label and is cleared.
		case R.id.userRegisterSure_btn:
			// 校验注册信息，通过后进入下一页
			String userName = userNameInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			String confirmPassword = confirmPasswordInput.getText().toString().trim();
			String phoneNumber = phoneInput.getText().toString().trim();
			String code = validCodeInput.getText().toString().trim();

			if (TextUtils.isEmpty(userName)) {
				userNameInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				userNameLabel.setText(getResources().getString(R.string.userNameError));
				userNameLabel.setTextColor(getResources().getColor(R.color.theme_red));

				userNameInput.setText("");
				break;
			} else if (TextUtils.isEmpty(password)) {
				passwordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				passwordLabel.setText(getResources().getString(R.string.confirmPswdError));
				passwordLabel.setTextColor(getResources().getColor(R.color.theme_red));

				passwordInput.setText("");
				break;
			} else if (TextUtils.isEmpty(confirmPassword)) {
				confirmPasswordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				confirmPasswordLabel.setText(getResources().getString(R.string.confirmPswdError));
				confirmPasswordLabel.setTextColor(getResources().getColor(R.color.theme_red));

				confirmPasswordInput.setText("");
				break;
			} else if (!password.equals(confirmPassword)) {
				confirmPasswordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				confirmPasswordLabel.setText(getResources().getString(R.string.twicePswdNotSame));
				confirmPasswordLabel.setTextColor(getResources().getColor(R.color.theme_red));

				confirmPasswordInput.setText("");
				break;
			} else if (TextUtils.isEmpty(phoneNumber)) {
				phoneInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				phoneLabel.setText(getResources().getString(R.string.phoneNumError));
				phoneLabel.setTextColor(getResources().getColor(R.color.theme_red));

				phoneInput.setText("");
				break;
			} else if (TextUtils.isEmpty(code)) {
				validCodeInput.setBackground(getResources().getDrawable(R.drawable.input_bg_red));
				validCodeLabel.setText(getResources().getString(R.string.plsInputValidCode));
				validCodeLabel.setTextColor(getResources().getColor(R.color.theme_red));

				validCodeInput.setText("");
				break;
			} else if (!consentCheckBox.isChecked()) {
				showTip(this.getResources().getString(R.string.plsConsent));
				break;
			}

			// The SMS code is not checked here. It is sent later as checkCode by register.
			showPage(1);
			break;
		// Clicking the consent box does nothing by itself; its ticked state is read during
		// validation.
		case R.id.consent_cb:
			break;
		case R.id.agreement_name:
			startActivity(new Intent(StudentRegisterActivity.this,AgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the phone number with the "register" purpose and reports the outcome as a toast.
	 */
	private void sendSmsCode(String phoneNum) {
		requestService.sendSMS(null, "register", phoneNum, new HttpRequest.OnResponseListener() {

			@Override
			public void responseSuccess(Object o) {
				onSmsSent((ResponseInfo) o);
			}

			public void onSmsSent(ResponseInfo res) {
				showMessage(0,
						getString(R.string.sendSMSSuccess));
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				String errorMsg = NetErrorHelper.getErrorMessage(
						StudentRegisterActivity.this, error);
				if (!TextUtils.isEmpty(errorMsg)) {
					showMessage(0, errorMsg);
				}
			}

			@Override
			public void responseError(Response error) {
				// A server-side error is shown only when its code is above zero.
				if (error.getCode() > 0) {
					showMessage(error.getCode(),
							error.getMsg());
				}
			}
		});
	}

	/**
	 * Back steps one page down, and from page 0 it ends in onBackClick through showPage(-1).
	 * Unlike baseBack, it does not restore the title or background when leaving page 3.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showPage(currentPage - 1);
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the picker, which owns the chosen head image.
		loginManager.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads every form field and the saved ids, sends one register request, and on a returned user
	 * id chains saveClassInfo and loginAfterRegister.
	 */
	public void register(UserInfoBean data) {


		String nickName = null, userName = null, password = null, realName = null, telePhone = null, grade = null, sex = null, clazz = null, schoolName = null, schoolId = null, checkCode = null, studyNumber = null;

		// Blank fields become null, so they are passed as null rather than as empty strings.
		userName = TextUtils.isEmpty(userNameInput.getText().toString().trim()) ? null
				: userNameInput.getText().toString().trim();
		password = TextUtils.isEmpty(passwordInput.getText().toString().trim()) ? null
				: passwordInput.getText().toString().trim();
		telePhone = TextUtils.isEmpty(phoneInput.getText().toString().trim()) ? null
				: phoneInput.getText().toString().trim();
		checkCode = TextUtils.isEmpty(validCodeInput.getText().toString()
				.trim()) ? null : validCodeInput.getText().toString().trim();
		nickName = TextUtils.isEmpty(nickNameInput.getText().toString().trim()) ? null
				: nickNameInput.getText().toString().trim();
		realName = TextUtils.isEmpty(realNameInput.getText().toString().trim()) ? null
				: realNameInput.getText().toString().trim();
		// The school is sent both as the saved id and as the label text. Grade and class are sent
		// only as saved ids.
		schoolId = selectedSchoolId;
		schoolName = TextUtils.isEmpty(schoolText.getText().toString().trim()) ? null
				: schoolText.getText().toString().trim();

		grade = selectedGradeId;
		clazz = selectedClassId;
		// "1" when the man button is checked. "2" covers every other case, including neither
		// button being checked.
		sex = (manRadio.isChecked()) ? "1" : "2";

		studyNumber = TextUtils.isEmpty(studyNumberInput.getText().toString()
				.trim()) ? null : studyNumberInput.getText().toString().trim();

		requestService.register(userName, "1", password, nickName, realName,
				null, null, telePhone, schoolId, schoolName, grade, clazz,
				studyNumber, sex, null, checkCode,
				new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object o) {
						onLoginResult((UserInfoBean) o);
					}

					@Override
					public void onPreExecute() {
						super.onPreExecute();
						showLoading();
					}

					// Success requires both a non-null bean and a non-empty user id. Either
					// failure shows registerFailed with code -1.
					public void onLoginResult(UserInfoBean data) {
						if ((data != null)) {
							if (TextUtils.isEmpty(data.getUserId())) {
								showMessage(-1, StudentRegisterActivity.this
										.getResources().getString(
												R.string.registerFailed));
							} else {
								ElipApp.getInstance().setDebugOn(false);
								Log.d("RegisterTrace", "================用户id="
										+ data.getUserId());
								String userId = data.getUserId();

								// The class save and the login are both started without waiting
								// for each other's replies.
								saveClassInfo(userId);

								loginAfterRegister(data.getUserId());
							}
						} else {
							showMessage(-1, StudentRegisterActivity.this
									.getResources().getString(
											R.string.registerFailed));
						}
					}

					// Shows the server's own code and message after hiding the dialog.
					@Override
					public void responseError(Response code) {
						hideLoading();
						showMessage(code.getCode(), code.getMsg());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}
				});
	}

	/**
	 * Sends the new user's class as JSON holding userId and classId with the "save" action. The
	 * reply's message is shown as a toast.
	 */
	private void saveClassInfo(String userID) {
		JSONObject jsonObjExtend = new JSONObject();
		try {
			jsonObjExtend.put("userId", userID);
			jsonObjExtend.put("classId", selectedClassId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String userClassInfo = jsonObjExtend.toString();
		// Decoding reverses the three replacements, so the request receives the plain JSON text.
		// For example, %7b%22userId%22 turns back into {"userId". Any '+' in an id comes back as a
		// space.
		userClassInfo = userClassInfo.replace("\"", "%22").replace("{", "%7b")
				.replace("}", "%7d");
		try {
			requestService.modifyClassInfo(null, userID, null,
					URLDecoder.decode(userClassInfo, "UTF-8"),
					selectedClassId, 1,
					null, 2, null,
					"save", new HttpRequest.OnResponseListener() {

						@Override
						public void responseSuccess(Object o) {
							onSaveResult((ResponseInfo) o);
						}

						// Shows the reply message with code 0.
						public void onSaveResult(ResponseInfo data) {
							showMessage(0, data.getMsg().toString());
						}

						@Override
						public void responseError(Response code) {
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reuses one dialog, creating it only on the first call.
	 */
	private void showLoading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialogUtil.createDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * Safe to call before showLoading, since it checks for null.
	 */
	private void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Completes sign-in after registering, using the trimmed name and password from the form.
	 */
	private void loginAfterRegister(final String userId) {
		final String userName = userNameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();

		// With no head image, the credentials go straight to UserMgrService along with a retry
		// message, and no login request is made here.
		if (!loginManager.hasHeadImage()) {
			UserMgrService.getInstance().saveLoginInfo(userName, password);
			UserMgrService.getInstance().sendRetryMessage();
		} else {
			try {
				// With a head image, it logs in first, then gives the returned UserInfoBean to the
				// picker before uploading.
				userLoginService.loginByUserNameAndPswd(userName, password,
						new HttpRequest.OnResponseListener() {

					@Override
					public void responseSuccess(Object o) {
						onLoginResult((UserInfoBean) o);
					}

					@Override
					public void onPreExecute() {
						showLoading();
					}

					@Override
					public void onFinish() {
						hideLoading();
					}

					public void onLoginResult(
							UserInfoBean data) {
						if ((data != null)) {
							loginManager.setUserInfo(data);
							loginManager
									.uploadHeadImage(new Listener<String>() {

										@Override
										public void onSuccess(
												String response) {
											onLoginSuccess(response);
										}

										@Override
										public void onPreExecute() {
											showLoading();
										}

										// The retry message goes out after every upload attempt,
										// whether it succeeded or failed.
										@Override
										public void onFinish() {
											hideLoading();
											UserMgrService.getInstance()
											.sendRetryMessage();
										}

										@Override
										public void onError(
												NetroidError error) {
											// Only failures that carry a network response are
											// shown, with the HTTP status as the code and fallback
											// text when the message is empty.
											if (error.networkResponse != null) {
												showMessage(
														error.networkResponse.statusCode,

														TextUtils.isEmpty(error
																.getMessage()) ? "unknow error"
																		: error.getMessage());
											}
										}

										// Credentials are saved only after a successful upload.
										public void onLoginSuccess(
												String data) {
											UserMgrService.getInstance()
											.saveLoginInfo(userName,
													password);
											UserMgrService.getInstance()
											.sendRetryMessage();
										}
									});

						} else {
							// A null login result still saves the credentials and sends the retry
							// message.
							showMessage(-1,
									getResources().getString(
											R.string.loginFailed));
							UserMgrService.getInstance().saveLoginInfo(userName,
									password);
							UserMgrService.getInstance().sendRetryMessage();
						}
					}

					// A login error sends only the retry message and saves no credentials.
					@Override
					public void responseError(Response code) {
						UserMgrService.getInstance().sendRetryMessage();
					}
				}, false);
			} catch (NetroidError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The Home key is logged and reported as handled. Every other key goes to the default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
			Log.e("KeyTrace", "getKey");
			flag = true;
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}
		return flag;
	}

	/**
	 * The code goes to ToastUtils2 with the text. This class passes 0 for success notes, -1 for
	 * local failures, and server or HTTP codes otherwise.
	 */
	private void showMessage(int code, String msg) {
		ToastUtils2.makeToast(this, code, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces the reference held in loadingDialog, so dismissLoadingDialog closes only the most
	 * recent dialog.
	 */
	private void showLoadingDialog(String message) {
		loadingDialog = LoadingDialog.show(StudentRegisterActivity.this, "",
				message, false);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Only toasts the tapped name. Nothing is committed until save_btn.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ToastUtils.showToast(this, listItems.get(position));
	}

	/**
	 * Tips use the alert background drawable and pass 0 to the toast helper.
	 */
	private void showTip(String str) {
		ToastUtils.showToastWithBackground(this, str, 0 ,
				R.drawable.alert1_bg);
	}

	/**
	 * Same reset as the field clicks, but it runs only when a field gains focus.
	 */
	@TargetApi(16)
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			switch (v.getId()) {
			case R.id.userName_et:
				userNameInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
				userNameLabel.setText(getResources().getString(R.string.userName));
				userNameLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
				break;
			case R.id.userPswd_et:
				passwordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
				passwordLabel.setText(getResources().getString(R.string.inputPswd));
				passwordLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
				break;
			case R.id.userpswdConfirm_et:
				confirmPasswordInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
				confirmPasswordLabel.setText(getResources().getString(R.string.confirmPswd));
				confirmPasswordLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
				break;
			case R.id.inputPhone_et:
				phoneInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
				phoneLabel.setText(getResources().getString(R.string.phoneNum));
				phoneLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
				break;
			case R.id.inputValidCode_et:
				validCodeInput.setBackground(getResources().getDrawable(R.drawable.input_bg_white));
				validCodeLabel.setText(getResources().getString(R.string.sendValidCode));
				validCodeLabel.setTextColor(getResources().getColor(android.R.color.darker_gray));
				break;

			default:
				break;
			}
		}

	}
}
