/*
 * Main student screen: a radio group on the left swaps five lazily created fragments in and out of
 * the right-hand container. The homework and results tabs stay blocked while homeworkPending is
 * true; tapping either one opens the book-store dialog and re-checks the previous tab. onCreate
 * registers four broadcast receivers, which onDestroy unregisters. It also binds
 * KsInteractionService: once connected, the service's JSON commands reach the handler and are
 * parsed and dispatched to engine, lock or unlock actions. User and class info are re-read on
 * create, resume, restart and login broadcasts, and the class info is cached in preferences.
 */
package com.zalvafen.tv189.elipstudent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.activity.BookExerciseActivity;
import com.zalvafen.tv189.elipcomlib.activity.BookStoreActivity;
import com.zalvafen.tv189.elipcomlib.activity.ControlLockActivity;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.ClsListBean;
import com.zalvafen.tv189.elipcomlib.beans.SchoolGradeClass;
import com.zalvafen.tv189.elipcomlib.beans.StuHomeworkInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.StuHomeworkInfoBean.HomeworkInfoData;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.BookStoreDialog;
import com.zalvafen.tv189.elipcomlib.fragment.BookStoreDialog.StoreListener;
import com.zalvafen.tv189.elipcomlib.fragment.ExerciseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.MyBookMainFragment;
import com.zalvafen.tv189.elipcomlib.fragment.MyBookMainFragment.TabSwitchListener;
import com.zalvafen.tv189.elipcomlib.fragment.TreasureBoxFragment;
import com.zalvafen.tv189.elipcomlib.interaction.InteractionCommandBean;
import com.zalvafen.tv189.elipcomlib.interaction.InteractionUtils;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteraction;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteractionParams;
import com.zalvafen.tv189.elipcomlib.interaction.KsInteractionService;
import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;
import com.zalvafen.tv189.elipcomlib.utils.EngineClient;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.service.AppsUpgradingDialogService;
import com.zalvafen.tv189.elippadtm.service.ProtectTimeService;
import com.zalvafen.tv189.elippadtm.service.TemplateUpgradeService;
import com.zalvafen.tv189.elippadtm.service.UploadTextService;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.elippadtm.utils.UserPrefs;
import com.zalvafen.tv189.elippadtm.views.BookTipView;
import com.zalvafen.tv189.elippadtm.views.BookTipView.TipPosition;
import com.zalvafen.tv189.elipstudent.fragment.PerformanceFragment;
import com.zalvafen.tv189.elipstudent.fragment.StudentHomeworkFragment;
import com.zalvafen.tv189.elipstudent.fragment.StudentHomeworkFragment.RefreshListener;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own radio group, and also serves as MyBookMainFragment's TabSwitchListener, whose
 * selectTab and clearSelection callbacks queue a treasure-box action and show a tip.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, TabSwitchListener {

	public void setSkipRefresh(boolean skip) {
		skipRefresh = skip;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_main);
		context = getBaseContext();
		// Set before bindInteractionService below, so the role value is in place before any
		// message goes to the interaction service.
		KSInteractionParams.userType = "1";

		// initViews checks the book tab, which runs onCheckedChanged; rightArea and the radio
		// listener must already be assigned inside it for that first switch to work.
		initViews();
		refreshUserInfo();
		bindInteractionService();

		// 注册事件接收器
		courseEndReceiver = new CourseEndReceiver();
		IntentFilter courseEndFilter = new IntentFilter();
		// Each receiver registered here is unregistered in onDestroy; the lock command in
		// dispatchCommand broadcasts this same action, so it also reaches CourseEndReceiver.
		courseEndFilter.addAction("com.zalvafen.tv189.cwext.action.ACTION_COURSEWARE_END");
		registerReceiver(courseEndReceiver, courseEndFilter);
		
		
		userLoginReceiver = new UserLoginReceiver();
		IntentFilter userLoginRececeFilter = new IntentFilter();
		userLoginRececeFilter.addAction("com.zalvafen.tv189.elippadtm.usermgr.ACTION_USER_LOGINED");
		registerReceiver(userLoginReceiver, userLoginRececeFilter);

		bookDownloadReceiver = new JudgeBookDownloadReceive();
		IntentFilter bookDowntoadFilter = new IntentFilter();
		bookDowntoadFilter
				.addAction("com.zalvafen.tv189.ACTION_JUDGE_BOOK_ISDOWNLOADALL");
		registerReceiver(bookDownloadReceiver, bookDowntoadFilter);

		IntentFilter liinInfoFilter = new IntentFilter(
				"com.zalvafen.tv189.userinfo");
		loginUserInfoReceiver = new LoginUserInfoBroadcastReceiver();
		registerReceiver(loginUserInfoReceiver, liinInfoFilter);

		// TemplateUpgradeService is started on every creation of this activity.
		startService(new Intent(this, TemplateUpgradeService.class));
		// 护眼定时：学习与休息时长（分钟）由页面 saveData 存入
		String runningTime = UserPrefs.getInstance(this).getString("running_time_key", "");
		String restTime = UserPrefs.getInstance(this).getString("rest_time_key", "");
		// The rest timer starts only when both durations are stored; the two values are passed
		// through unchanged as strings under the same keys.
		if (!TextUtils.isEmpty(runningTime) && !TextUtils.isEmpty(restTime)) {
			startService(new Intent(this, ProtectTimeService.class).putExtra("running_time_key", runningTime)
					.putExtra("rest_time_key", restTime));
		}
	}

	/**
	 * Depends on userInfo being loaded first. The list request uses fixed arguments and a class id
	 * of 0. A non-null result list goes to updateHomeworkTip, and errors are only logged.
	 */
	private void requestHomeworkInfo() {
		String userId = userInfo.getUserId();
		HomeworkApiImpl api = new HomeworkApiImpl();
		int clsId = 0;
		api.getStudentHomework(userId, clsId,
				"student", 1, 25,
				new ResponseCallback<StuHomeworkInfoBean<HomeworkInfoData>>() {

					@Override
					public void onError(Response response) {
						AppLogger.debug("MainActivity_stu",
								"requestHomeworkInfo error:", response
										.toString());
					}

					@Override
					public void onSuccess(
							StuHomeworkInfoBean<HomeworkInfoData> response) {
						if(response != null && response.getInfo() != null){
							updateHomeworkTip(response.getInfo());
						}
					}

				});
	}
	
	/**
	 * The scan stops at the first entry whose status is 3 or 4, and that entry switches the button
	 * to the tip drawable. For example, statuses [1, 3, 2] stop at the second entry and show the
	 * tip, while an empty list keeps the plain drawable. While homeworkPending is true, the button
	 * is left unchanged.
	 */
	public void updateHomeworkTip(List<HomeworkInfoData> list){
		Boolean unfinishedHw = true;
		for(HomeworkInfoData hw : list){
			if(hw.getCompleteStatus() == 3 || hw.getCompleteStatus() == 4)
				unfinishedHw = false;
			if(!unfinishedHw)
				break;
		}
		if(homeworkPending)return;
		if(!unfinishedHw)
			homeworkButton.setBackgroundResource(R.drawable.my_homework_bkg_selector_tip);
		else
			homeworkButton.setBackgroundResource(R.drawable.my_homework_bkg_selector);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void initViews() {
		AppLogger.debug("MainActivity_stu", "initialViews");
		topArea = (LinearLayout) findViewById(R.id.ll_top);
		// Measures the top bar before any layout pass; the resulting height is later handed to the
		// homework fragment as its content height.
		measureTopArea();

		// 头像按钮
		userPhoto = (ImageView) findViewById(R.id.iv_user_photo);

		rightArea = (LinearLayout) findViewById(R.id.rigth_area_lay);
		homeworkButton = (RadioButton)findViewById(R.id.btDoHomework);
		treasureBoxButton =  (RadioButton)findViewById(R.id.bt_mytreasurebox);

		
		mainRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mainRadioGroup.setOnCheckedChangeListener(this);

		// Reads the BookBean from the clicked view's tag and the exercise fragment's current count
		// and type selections. It is only attached to ExerciseFragment at creation, so
		// exerciseFragment is set whenever it fires.
		bookClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookBean book = (BookBean) v.getTag();
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("Book", book);
				bundle.putInt("groupType",
						((ExerciseFragment) exerciseFragment).getSelectedCount());
				bundle.putInt("usageType",
						((ExerciseFragment) exerciseFragment).getSelectedType());

				it.putExtras(bundle);
				it.setClass(MainActivity.this, BookExerciseActivity.class);
				startActivity(it);
			}
		};

		// 用户头像按钮按钮监听
		userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Checking the book tab fires onCheckedChanged, so the book fragment is the first one
		// shown and checkedButtonId starts consistent with the UI.
		mainRadioGroup.check(R.id.bt_mybook);

	}

	private void measureTopArea() {
		// UNSPECIFIED specs with size 0 let the layout report its natural height with no parent
		// limit.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		topArea.measure(w, h);

		topAreaHeight = topArea.getMeasuredHeight();
	}

	/**
	 * Builds a full-screen, slightly transparent dialog with immersive sticky mode and a hidden
	 * navigation bar. Its window type is TYPE_SYSTEM_ALERT, which the platform only allows with
	 * the overlay permission. The store button opens BookStoreActivity and leaves the dialog open;
	 * only the close button dismisses it.
	 */
	public void showBookStoreDialog(final Context context) {
		final BookStoreDialog dialog = new BookStoreDialog(context,
				android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		final WindowManager.LayoutParams windowManager = dialog.getWindow().getAttributes();
		windowManager.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		windowManager.alpha = 0.92f; // 设置透明度
		// Applies the attributes changed above (UI flags and alpha); without this call, edits to
		// the fetched LayoutParams do not take effect.
		dialogWindow.setAttributes(windowManager);
		dialog.show();
		dialog.setListener(new StoreListener() {
			
			@Override
			public void onStoreClick() {
				Intent it = new Intent();
				it.setClass(context, BookStoreActivity.class);
				context.startActivity(it);
			}
			
			@Override
			public void onCloseClick() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int id) {
		// 作业相关标签未开放时，弹出书城对话框并恢复原标签
		if(homeworkPending){
			switch (id) {
			case R.id.bt_myoutcomes:
			case R.id.btDoHomework:			
				restoreCheckedTab();
				return;
			}
		}
		// A new transaction is built on every tab change; the visible fragment is hidden and the
		// container is hidden until the commit below.
		transaction = getSupportFragmentManager().beginTransaction();
		if(currentFragment != null){
			transaction.hide(currentFragment);
			rightArea.setVisibility(View.GONE);
		}

		switch (id) {
		case R.id.bt_mybook: {
			if (bookFragment != null) {
				transaction.show(bookFragment);
			} else {
				bookFragment = new MyBookMainFragment();
				transaction.add(R.id.rigth_area_lay, bookFragment);
			}
			currentFragment = bookFragment;
		}
			break;
		case R.id.bt_myexercise: {
			if (exerciseFragment != null) {
				transaction.show(exerciseFragment);
			} else {
				exerciseFragment = new ExerciseFragment();
				((ExerciseFragment) exerciseFragment).setBookClickListener(bookClickListener);
				transaction.add(R.id.rigth_area_lay, exerciseFragment);
			}
			currentFragment = exerciseFragment;
		}
			break;
		case R.id.bt_myoutcomes: {
			if (outcomesFragment != null) {
				
				((PerformanceFragment) outcomesFragment).setStudentId(UserInfoManager.getInstance(this).getUserInfo().getUserId());
				transaction.show(outcomesFragment);
			} else {
				outcomesFragment = new PerformanceFragment();
				((PerformanceFragment) outcomesFragment).setStudentId(UserInfoManager.getInstance(this).getUserInfo().getUserId());
				transaction.add(R.id.rigth_area_lay, outcomesFragment);
			}
			currentFragment = outcomesFragment;
		}
			break;
		// On re-show, the existing homework fragment is refreshed and gets the height and a new
		// refresh listener again; each refresh re-requests the homework list for the tab's tip.
		case R.id.btDoHomework:
			if (homeworkFragment == null) {
				homeworkFragment = new StudentHomeworkFragment();
				((StudentHomeworkFragment) homeworkFragment)
						.setContentHeight(topAreaHeight);
				((StudentHomeworkFragment) homeworkFragment)
						.setRefreshListener(new RefreshListener(){

							@Override
							public void onRefresh() {
								requestHomeworkInfo();
							}
							
						});
				transaction.add(R.id.rigth_area_lay, homeworkFragment);
			} else {
				((StudentHomeworkFragment) homeworkFragment).refresh();
				((StudentHomeworkFragment) homeworkFragment)
						.setContentHeight(topAreaHeight);
				((StudentHomeworkFragment) homeworkFragment)
						.setRefreshListener(new RefreshListener(){

							@Override
							public void onRefresh() {
								requestHomeworkInfo();
							}
							
						});
				transaction.show(homeworkFragment);
			}
			currentFragment = homeworkFragment;
			break;
		case R.id.bt_mytreasurebox:// 我的工具
			if (treasureBoxFragment != null) {
				transaction.show(treasureBoxFragment);
			} else {
				treasureBoxFragment = new TreasureBoxFragment();
				((TreasureBoxFragment)treasureBoxFragment).setNeedsRefresh(treasureBoxFlag);
				transaction.add(R.id.rigth_area_lay, treasureBoxFragment);
			}
			// A value queued by selectTab is delivered once and then reset, with 0 meaning nothing
			// pending.
			if(pendingTreasureValue != 0){
				((TreasureBoxFragment)treasureBoxFragment).setPendingAction(pendingTreasureValue);
				pendingTreasureValue = 0;
			}
			currentFragment = treasureBoxFragment;
			break;
		default:
			break;
		}
		// onBackPressed here sends the user to the home screen instead of popping this back stack.
		transaction.addToBackStack(null);
		// Allows the switch even after the activity state has been saved, at the cost of losing it
		// if the activity is recreated.
		transaction.commitAllowingStateLoss();
		rightArea.setVisibility(View.VISIBLE);
		
		// Remembered so restoreCheckedTab can return to this tab when a blocked one is tapped.
		checkedButtonId = id;
	}
	
	
	private void restoreCheckedTab(){
		showBookStoreDialog(this);
		mainRadioGroup.check(checkedButtonId);

	}

	/**
	 * Fetches from UserInfoManager only when nothing is cached, so a newer login is not picked up
	 * here; refreshUserInfo always re-reads.
	 */
	private void loadUserInfo() {
		if (userInfo == null) {
			userInfo = UserInfoManager.getInstance(this).getUserInfo();
		}
		if (userInfo != null) {
			loadClassInfo(userInfo.getClassNo());
		}
	}

	private void registerWithService() {
		// Passes clientMessenger as replyTo so the service can send messages back into handler.
		sendMessage(0, null, clientMessenger);
	}

	private void requestInteractionStart() {
		sendMessage(1, null, null);
	}

	/**
	 * Messages sent before onServiceConnected, while serviceMessenger is null, are silently
	 * dropped; a RemoteException is only printed.
	 */
	private void sendMessage(int what, Object obj, Messenger replyTo) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.replyTo = replyTo;
		if (serviceMessenger != null) {
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private Messenger serviceMessenger;
	private Messenger clientMessenger;
	private Context context;
	private LoginUserInfoBroadcastReceiver loginUserInfoReceiver;
	private UserLoginReceiver userLoginReceiver;
	private UserInfoBean userInfo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				InteractionCommandBean comm = parseCommand(String
						.valueOf(msg.obj));
				dispatchCommand(comm);
				break;
			case 3:
				interaction = (KSInteraction) msg.obj;
				finishSubject();
				break;
			default:
				break;
			}
		}
	};

	private void bindInteractionService() {
		Intent intent = new Intent(context, KsInteractionService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private KSInteraction interaction;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.debug("onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.debug("onServiceConnected");
			// Both messengers must exist before registerWithService, which sends clientMessenger
			// as the reply target; registration is sent before the start request.
			serviceMessenger = new Messenger(service);
			clientMessenger = new Messenger(handler);
			registerWithService();
			requestInteractionStart();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(courseEndReceiver);
		unregisterReceiver(userLoginReceiver);
		unregisterReceiver(bookDownloadReceiver);
		// Unbinds only when InteractionUtils reports the service as running.
		if (InteractionUtils.isServiceRunning(context,
				KsInteractionService.class.getCanonicalName().toString())) {
			unbindService(serviceConnection);
		}
		if(loginUserInfoReceiver != null){
			unregisterReceiver(loginUserInfoReceiver);
		}
	}

	@Override
	public void selectTab(int actionNo) {
		// Only queues the action; onCheckedChanged applies it the next time the treasure-box tab
		// is checked.
		pendingTreasureValue = actionNo;
	}

	public class LoginUserInfoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Because loadUserInfo reuses a cached userInfo, this broadcast mostly just
			// re-requests class info for the current user.
			loadUserInfo();
		}
	}

	private CourseEndReceiver courseEndReceiver;

	private class CourseEndReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			LogUtils.debug("CWEndReceiver end!");
			arg1.getStringExtra("group_name");
			// With no interaction received yet, the service is asked to start again; otherwise the
			// finish-subject command is sent to the teachers.
			if (interaction == null) {
				requestInteractionStart();
			} else {
				finishSubject();
			}
		}

	}

	private class UserLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Defers the refresh to a later main-thread message rather than running it inside
			// onReceive.
			handler.post(new Runnable() {

				@Override
				public void run() {
					refreshUserInfo();
				}

			});

		}

	}

	@Override
	public void onBackPressed() {
		// Launches the launcher home screen in a new task; this activity is not finished.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	private InteractionCommandBean parseCommand(String json) {
		// Null or empty input yields null, which dispatchCommand ignores.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(json, InteractionCommandBean.class);
	}

	/**
	 * Handles four action strings; any other action, or a missing one, does nothing. The lock
	 * action first broadcasts the courseware-end action and then opens ControlLockActivity; the
	 * unlock action only sends a broadcast.
	 */
	private void dispatchCommand(InteractionCommandBean comm) {
		if (comm == null)
			return;
		String action = comm.getCommandAction();
		if (TextUtils.isEmpty(action))
			return;
		if (action.equals("teacher_command_do_subject")) {
			startEngineWithPath(comm.getCommandObject());
		} else if (action.equals("teacher_command_done")) {
			startEngine();
		} else if (action.equals("teacher_command_lock")) {
			Intent it = new Intent();
			it.setAction("com.zalvafen.tv189.cwext.action.ACTION_COURSEWARE_END");
			sendBroadcast(it);
			Intent ait = new Intent(this,
					ControlLockActivity.class);
			this.startActivity(ait);
		} else if (action.equals("teacher_command_unlock")) {
			Intent it = new Intent();
			it.setAction("com.zalvafen.tv189.elipcomlib.activity.EmptyActitity");
			sendBroadcast(it);
		}
	}

	private void startEngineWithPath(String path) {
		LogUtils.debug("path:" + path);
		try {
			// The command object is used as the engine path; a StartError is logged and swallowed.
			EngineClient.startEngineByBroadcast(context, path);
		} catch (EngineClient.StartError e) {
			e.printStackTrace();
			LogUtils.debug("startEngine error");
		}
	}

	private void startEngine() {
		try {
			// Calls EngineClient.stopEngine; a StartError is logged and swallowed.
			EngineClient.stopEngine(context);
		} catch (EngineClient.StartError e) {
			e.printStackTrace();
			LogUtils.debug("startEngine error");
		}
	}

	private void finishSubject() {
		if (interaction != null) {
			List<String> list = interaction.getTeacherFriendlyNameList();
			// Sends the finish-subject command with empty extra arguments to every teacher name
			// the interaction reports.
			interaction.command(list,
					"student_command_finish_subject", "", "");
		}
	}

	private void refreshUserInfo() {
		// Always re-reads the user, unlike loadUserInfo. An empty head URL falls back to the
		// built-in no-photo drawable, and class info is then refreshed as well.
		userInfo = UserInfoManager.getInstance(this).getUserInfo();
		if (userInfo != null) {
			String url = userInfo.getHeadUrl();
			String classNo = userInfo.getClassNo();
			final ImageView portrait = (ImageView) findViewById(R.id.iv_user_photo);
			if (!TextUtils.isEmpty(url)) {
				Netroid.displayImage(url, portrait);
			} else {
				portrait.setImageResource(R.drawable.noheadphoto);
			}
			loadClassInfo(classNo);
		}
	}

	/**
	 * A null class number skips the request. The number itself is not sent; the first class in the
	 * returned list is stored, grade name plus class name under LastClass and its id under
	 * ClassId. An empty list or null info throws inside the try and is only logged.
	 */
	private void loadClassInfo(String classNo) {
		if (classNo != null) {
			ClassApi api = new ClassApi();
			api.getClassList(new ResponseCallback<ClsListBean<ArrayList<SchoolGradeClass>>>() {

				@Override
				public void onError(Response response) {
					AppLogger.debug("MainActivity_stu",
							"loadClassInfo error:", String.valueOf(response));
				}

				@Override
				public void onSuccess(
						ClsListBean<ArrayList<SchoolGradeClass>> response) {
					try {
						SchoolGradeClass sgc = response.getInfo().get(0);
						String className = sgc.getGradeName()
								+ sgc.getClassName();
						PreferenceUtils.getInstance(MainActivity.this).putString("LastClass",
								className);
						PreferenceUtils.getInstance(MainActivity.this).putString("ClassId",
								response.getInfo().get(0).getClassId());
					} catch (Exception e) {
						Log.i("MainActivity_stu", "loadClassInfo failed", e);
					}
				}

			});
		}
	}

	public class JudgeBookDownloadReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Clears the flag given to a treasure-box fragment created later. A missing closeFlag
			// counts as false and selects the flagged tools background.
			treasureBoxFlag = false;
			boolean closeFlag = arg1.getBooleanExtra("closeFlag", false);
			if (closeFlag) {
				treasureBoxButton.setBackgroundResource(R.drawable.my_tools_bkg_selector);
			} else {
				treasureBoxButton.setBackgroundResource(R.drawable.my_tools_bg_flag);
			}
		}

	}

	/**
	 * Each fragment is created once on first selection and then only hidden and shown, so its
	 * state survives tab switches.
	 */
	private BaseFragment bookFragment;
	private BaseFragment exerciseFragment;
	private BaseFragment outcomesFragment;
	private BaseFragment homeworkFragment;
	private BaseFragment treasureBoxFragment;

	private JudgeBookDownloadReceive bookDownloadReceiver;

	private LinearLayout topArea;
	private float topAreaHeight;

	private ImageView userPhoto;
	private PermissionOrderService sessionHelper = new PermissionOrderService();

	private RadioGroup mainRadioGroup;

	/**
	 * Starts true, so the homework and results tabs stay blocked until enableHomeworkTabs clears
	 * it; onPermissionExpired sets it again.
	 */
	private boolean homeworkPending = true;// 作业列表未初始化
	private boolean skipRefresh;

	private BookTipView tipsPopup;
	/**
	 * Treasure-box action queued by selectTab; 0 means none pending.
	 */
	private int pendingTreasureValue;
	private RadioButton homeworkButton;
	private RadioButton treasureBoxButton;
	private boolean treasureBoxFlag = true;

	private View.OnClickListener bookClickListener;

	private LinearLayout rightArea;
	
	private int checkedButtonId = R.id.bt_mybook;
	
	private FragmentTransaction transaction;
	private BaseFragment currentFragment;

	@Override
	public void clearSelection() {
		// Anchors a tip to the treasure-box button; the callback puts its left edge at the screen
		// width plus the button's width and its top at the button's bottom edge.
		tipsPopup = new BookTipView(this).addTip(R.id.bt_mytreasurebox,
				R.layout.tips_teasure, new BookTipView.TipLayoutCallback() {

					@Override
					public void layout(float screenWidth, float screenHeight,
							RectF rect, TipPosition p1) {
						p1.left = screenWidth + rect.width();
						p1.top = rect.top + rect.height();
					}
				});
		tipsPopup.show();
	}

	/**
	 * 书的使用权限已过期：重新关闭作业相关标签，点击时弹出书城
	 */
	public void onPermissionExpired() {
		// Only blocks the tabs again; the backgrounds set by enableHomeworkTabs are not changed
		// back.
		homeworkPending = true;
	}

	public void enableHomeworkTabs(){
		// The request is issued before homeworkPending is cleared; updateHomeworkTip skips the
		// button update whenever it runs while the flag is still true.
		requestHomeworkInfo();

		homeworkPending = false;
		findViewById(R.id.bt_myoutcomes).setBackgroundResource(R.drawable.my_perform_bkg_selector);
		// Resets the homework button to the plain background; a later updateHomeworkTip may swap
		// in the tip drawable.
		findViewById(R.id.btDoHomework).setBackgroundResource(R.drawable.my_homework_bkg_selector);
	}
	
	@Override
	protected void onResume(){
		
		loadUserInfo();
		
		Log.i("MainActivity_stu", "UserMgrService.getInstance() != null:" + String.valueOf(UserMgrService.getInstance() != null));
		// A stopped UserMgrService triggers a forced upgrade check and a restart; otherwise an
		// upgrade dialog service in status 1000 is finished. The upload service is started on
		// every resume, and super.onResume runs last.
		if(UserMgrService.getInstance() != null
				&& !UserMgrService.getInstance().isRunning()){
			checkAppUpgrade();
			UserMgrService.getInstance().restartIfNeeded(true);
		}else if(AppsUpgradingDialogService.getInstance() != null
				&& AppsUpgradingDialogService.getInstance().getStatus() == 1000){
			AppsUpgradingDialogService.getInstance().finish();
		}

		startService(new Intent(MainActivity.this,UploadTextService.class));
		super.onResume();
	}

	private void checkAppUpgrade() {
		// The upgrade dialog service is started with is_force set; the check is then scheduled
		// with this package's versionName, and a missing package only prints the exception.
		Intent it = new Intent(this,AppsUpgradingDialogService.class);
		it.putExtra("is_force", true);
		startService(it);
		try {
			AppsUpgradingDialogService.scheduleUpgradeCheck("YOUR_SOFTWARE_APP_ID", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		userInfo = UserInfoManager.getInstance(this).getUserInfo();
		// A user of type "2" makes ActivityStack finish every tracked activity; any other user
		// gets a full refresh of portrait and class info.
		if (userInfo != null && userInfo.getUserType().equals("2")) {
			ActivityStack.getInstance().finishAll(true);
		} else {
			refreshUserInfo();
		}

	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	
    
}
