/*
 * Runs the teacher's home screen: a radio-group tab bar swaps lazily created fragments in and out
 * of one right-hand container, hiding the old one and showing or adding the new one in a single
 * transaction. A bound KsInteractionService talks back through Messengers into the handler, which
 * keeps a shared list of online student names; the class tab and the whole-class lock command both
 * read that list. A network request for the teacher's class bindings writes the first grade and
 * class into preferences, and the class, homework and outcomes views read that selection back.
 * Broadcast receivers registered in onCreate refresh the teacher and class data and are
 * unregistered in onDestroy.
 */
package com.zalvafen.tv189.elipteacher;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.activity.BookStoreActivity;
import com.zalvafen.tv189.elipcomlib.beans.ClassBindInfo;
import com.zalvafen.tv189.elipcomlib.beans.GradeClassBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.BookStoreDialog;
import com.zalvafen.tv189.elipcomlib.fragment.MyBookMainFragment;
import com.zalvafen.tv189.elipcomlib.fragment.MyClassFragment2;
import com.zalvafen.tv189.elipcomlib.fragment.TreasureBoxFragment;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteraction;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteractionParams;
import com.zalvafen.tv189.elipcomlib.interaction.KsInteractionService;
import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.service.AppsUpgradingDialogService;
import com.zalvafen.tv189.elippadtm.service.TemplateUpgradeService;
import com.zalvafen.tv189.elippadtm.service.UploadTextService;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.views.BookTipView;
import com.zalvafen.tv189.elipteacher.fragment.MyHomeworkNewFragment;
import com.zalvafen.tv189.elipteacher.fragment.MyMessageBoardNewFragment;
import com.zalvafen.tv189.elipteacher.fragment.MyOutComesFragment;
import com.zalvafen.tv189.elipteacher.fragment.PerformanceFragment;
import com.zalvafen.tv189.elipteacher.fragment.TeacherHomeworkFragment;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 老师端主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        MyBookMainFragment.TabSwitchListener {
    /**
     * Tab index passed in by selectTab and applied to the treasure box fragment the next time that
     * tab is shown, then reset; 0 means nothing is pending.
     */
    private int pendingTreasureState;
    /**
     * Each tab fragment is created on first selection and then only hidden and shown;
     * currentFragment is the one that is visible now.
     */
    private BaseFragment bookMainFragment, outcomesFragment, treasureBoxFragment, classFragment;
    private BaseFragment homeworkFragment, messageBoardFragment, currentFragment;
    private FragmentTransaction fragmentTransaction;
    private RadioGroup mainRadioGroup;
    private TextView classNameView;
    private UserInfoBean userInfo;
    private UserLoginReceiver userLoginReceiver;
    private JudgeBookDownloadReceive judgeBookReceiver;
    private Context appContext;
    /**
     * Rebuilt from scratch on every class binding response and passed to ChooseClassActivity; it
     * stays null until the first response arrives.
     */
    public ArrayList<GradeClassBean> gradeClassList;
    private TextView teacherNameView;
    private ClassApi classBindRequest;
    private List<ClassBindInfo.ClassInfo> classInfoList;

    private RadioButton treasureBoxButton;
    private LinearLayout topLayout;
    /**
     * True from onCreate until JudgeBookDownloadReceive fires; it is handed to TreasureBoxFragment
     * only when that fragment is first created.
     */
    private boolean showTreasureHint;
    /**
     * Natural height of the top bar, measured once in initViews and passed to
     * TeacherHomeworkFragment.setRatio.
     */
    private float topHeight;
    /**
     * Last tab whose switch actually ran; restoreCheckedTab re-checks it when a locked tab is
     * tapped.
     */
    private int checkedTabId;
    private boolean treasureShown;
    /**
     * While true, the outcomes and homework tabs open the book store overlay instead of switching;
     * setTabBackgrounds clears it and onPermissionExpired sets it again.
     */
    private boolean tabBackgroundEnabled = true;
    /**
     * Holds the date read from this user's login file before recordLoginTime overwrites it with
     * today's date.
     */
    private String lastLoginTime;
    boolean stateFlag = false;

    public void setTreasureShown(boolean status) {
    	treasureShown = status;
    }
    
    /**
     * Suffix for a per-user file name, e.g. user id "u1" gives "u1logintime.txt".
     */
    private static final String loginTime = "logintime.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order matters below: userInfo must be loaded before initViews, which reads its user
        // id, and views must exist before any receiver can fire and touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_main);
        showTreasureHint = true;
        checkedTabId = R.id.bt_mybook;

        appContext = getBaseContext();
        classBindRequest = new ClassApi();
        // 记录登录时间
        recordLoginTime();
        KSInteractionParams.userType = "2"; //-- 1 : student 2: teacher
        userInfo = UserInfoManager.getInstance(this).getUserInfo();

        Log.i("MainActivity_tea", JSON.toJSONString(userInfo));

        // initViews checks the book tab, so the book fragment exists before anything later casts
        // bookMainFragment.
        initViews();
        refreshTeacherInfo();
        // bind ks service
        bindKsService();
        // 初始化学生列表
        initStudents();

        // All three receivers registered here are unregistered in onDestroy; loginUserInfoReceiver
        // is null-checked there.
        userLoginReceiver = new UserLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvafen.tv189.elippadtm.usermgr.ACTION_USER_LOGINED");
        registerReceiver(userLoginReceiver, filter);

        // 注册登录成功后更新用户资料的广播
        IntentFilter loginUserInfoFilter = new IntentFilter("com.zalvafen.tv189.userinfo");
        loginUserInfoReceiver = new LoginUserInfoBroadcastReceiver();
        registerReceiver(loginUserInfoReceiver,loginUserInfoFilter);

        judgeBookReceiver = new JudgeBookDownloadReceive();
        IntentFilter judgeDownloadBookfilter = new IntentFilter();
        judgeDownloadBookfilter.addAction("com.zalvafen.tv189.ACTION_JUDGE_BOOK_ISDOWNLOADALL");
        registerReceiver(judgeBookReceiver, judgeDownloadBookfilter);

        // Started on every creation of this activity.
        startService(new Intent(this, TemplateUpgradeService.class));
    }

    /**
     * 记录登录时间
     */
    private void recordLoginTime() {
        // Needs a logged-in user, because getUserInfo() is dereferenced with no null check.
        String userId = UserInfoManager.getInstance(this).getUserInfo().getUserId();
        // The old value is read first so the previous login date survives the overwrite on the
        // next line.
        lastLoginTime = FileUtils3.readFile(this, userId + loginTime);
        FileUtils3.writeFile(this, DateUtils.getInstance().formatNow("yyyy-MM-dd"), userId
                + loginTime);
    }

    /**
     * 初始化全平台学生
     */
    private void initStudents() {
        // Called from onCreate before the KS service has connected, so ksInteraction is still null
        // and this does nothing; the real list arrives with message 3 in the handler.
        updateOnlineStudents();
    }

    /**
     * Skipping super means the fragment manager saves nothing here, so the fragments are rebuilt
     * fresh through initViews.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用super，不保存状态
    }

    private void initViews() {
        // 初始化右侧顶部
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        // UNSPECIFIED specs let the layout report its full natural height before the first layout
        // pass.
        measureTopLayout();

        classNameView = (TextView) findViewById(R.id.main_class_name);
        teacherNameView = (TextView) findViewById(R.id.main_teacher_name);
        // Asynchronous request; when the response arrives, refreshClassName writes to
        // classNameView and casts bookMainFragment, which the check at the end of this method
        // creates.
        loadClassBindings(userInfo.getUserId());
        classNameView.setOnClickListener(this);
        teacherNameView.setOnClickListener(this);
        // 标签
        mainRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        treasureBoxButton = (RadioButton) findViewById(R.id.bt_mytreasurebox);
        mainRadioGroup.setOnCheckedChangeListener(this);
        // The listener is set first so this check runs onCheckedChanged; the book tab is never
        // blocked by tabBackgroundEnabled.
        mainRadioGroup.check(R.id.bt_mybook); // 此语句用来触发onCheckedChanged
    }

	private void measureTopLayout() {
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topLayout.measure(width, height);
        topHeight = topLayout.getMeasuredHeight();
	}

    @Override
    public void onClick(View v) {
        // The teacher name view is registered as a listener but has no case here, so clicking it
        // does nothing.
        switch (v.getId()) {
            case R.id.main_class_name:
                Intent intent = new Intent(MainActivity.this, ChooseClassActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("classInfolist", gradeClassList);
                intent.putExtras(bundle);
                // Request code 100 is the one onActivityResult checks before refreshing the class
                // data.
                startActivityForResult(intent, 100);
                break;

            case R.id.lock_start:
                // Locking is only sent when at least one student is online; otherwise a toast is
                // shown and the state is left as it is.
                if (onlineStudentNames == null
                        || onlineStudentNames.size() <= 0) {
                    Toast.makeText(appContext,
                            getResources().getString(R.string.cc_toast_no_student_online), Toast.LENGTH_SHORT).show();
                } else {
                    toggleLock();
                }
                break;
        }
    }
    
    /**
     * Flips between lock and unlock based on locked. lockRequested records the intent so that a
     * member change can resend the lock to the new list. The command goes to onlineStudentNames as
     * it is at this moment.
     */
    private void toggleLock() {
        LinearLayout lockView = (LinearLayout)findViewById(R.id.lock_start);
        TextView lockText = (TextView)findViewById(R.id.lock_tv);
        ImageView lockImage = (ImageView)findViewById(R.id.lock_iv);
        if (!locked) {
      	  lockRequested = true;
      	  sendCommand("teacher_command_lock");
      	  lockView.setBackgroundResource(R.drawable.class_lock);
      	  lockText.setText(R.string.unlock_start);
      	  lockImage.setBackgroundResource(R.drawable.class_lock_off);
      	  locked = true;
        } else {
      	  lockRequested = false;
      	  sendCommand("teacher_command_unlock");
      	  lockView.setBackgroundResource(R.drawable.class_unlock);
      	  lockText.setText(R.string.lock_start);
      	  lockImage.setBackgroundResource(R.drawable.class_lock_on);
      	  locked = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the class chooser refreshes; a cancelled one leaves
        // everything unchanged.
        if (requestCode == 100
                && resultCode == RESULT_OK) {
            // 刷新年级班级
            refreshClassName();
            // 刷新数据
            refreshFragments();
            // Only the web homework fragment is reloaded here; TeacherHomeworkFragment reloads
            // itself when its tab is shown again.
            if (currentFragment != null && currentFragment instanceof MyHomeworkNewFragment) {
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
                    String classId = PreferenceUtils.getInstance(this).getString("ClassId", "");
                    // Turns a null preference value into "" before it is passed on.
                    if (TextUtils.isEmpty(classId)) {
                        classId = "";
                    }
                    ((MyHomeworkNewFragment) currentFragment).refreshHomework(userInfo.getUserId(), classId, "new");
                }
            }
        }
    }

    /**
     * 刷新年级班级名称
     */
    private void refreshClassName() {
        String gradeName = PreferenceUtils.getInstance(this).getString("GradeName", "");// 年级
        String className = PreferenceUtils.getInstance(this).getString("ClassName", "");// 班级
        // Falls back to the default label unless both names are set; otherwise they are joined
        // with no separator.
        if (TextUtils.isEmpty(gradeName) || TextUtils.isEmpty(className)) {
            classNameView.setText(R.string.choose_class_default);
        } else {
            classNameView.setText(gradeName + className);
        }
        ((MyBookMainFragment) bookMainFragment).loadClassAnswers();
    }

    /**
     * 刷新fragment
     */
    private void refreshFragments() {
        // 刷新班级内容
        if (classFragment instanceof MyClassFragment2) {
            ((MyClassFragment2) classFragment).refreshStudentList();
        }

        // 刷新成绩页面
        if (outcomesFragment instanceof MyOutComesFragment) {
            ((MyOutComesFragment) outcomesFragment).refreshReport();
        }
    }

    /**
     * Kept in step with onlineStudentNames by updateOnlineStudents.
     */
    private int onlineStudentCount = 0; // 在线的学生数量
    /**
     * The same list object is handed to MyClassFragment2 and passed as the targets of sendCommand,
     * so it is cleared and refilled and never reassigned.
     */
    private List<String> onlineStudentNames = new ArrayList<String>(); // 在线的学生姓名列表
    private KSInteraction ksInteraction; // 课上互动相关
    private PermissionOrderService interactionHelper = new PermissionOrderService();

    /**
     * Receives replies from KsInteractionService through replyMessenger; msg.what picks the event.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 2: // KS_INTERACTION_ON_MEMBER_CHANGED
                    LogUtils.debug("KS_INTERACTION_ON_MEMBER_CHANGED");
                    refreshClassStudents();
                    if (lockRequested) {
                        locked = !locked;
                        toggleLock();
                    }
                    break;

                case 0: // KS_INTERACTION_ON_SEND_FAILED
                    LogUtils.debug("KS_INTERACTION_ON_SEND_FAILED");
                    break;
                case 170:
                    // 清除refresh队列
                    handler.removeMessages(170);
                    refreshClassStudents();
                    break;

                case 3: // KS_INTERACTION_SEND_KSIA_TO_CLIENT
                    //添加至ks_interation对象中
                    ksInteraction = (KSInteraction) msg.obj;
                    
    				LogUtils.debug("KS_INTERACTION_SEND_KSIA_TO_CLIENT ksInterAction:"+ksInteraction);
    				// 获得全平台学生列表
    				refreshClassStudents();
                    break;
            }
        }
    };

    /**
     * 初始化全平台学生
     */
    private void updateOnlineStudents() {
        // Does nothing until the service has delivered ksInteraction.
        if (ksInteraction != null) {
            // Ids are passed as "" when they are missing, so the service filter gets empty strings
            // instead of nulls.
            String schoolId = userInfo == null ? "" : userInfo.getSchoolNo();
            String gradeId = PreferenceUtils.getInstance(MainActivity.this).getString("GradeId", "");
            String classId = PreferenceUtils.getInstance(MainActivity.this).getString("ClassId", "");
            onlineStudentNames.clear();
            onlineStudentNames.addAll(ksInteraction.getStudentFriendlyNameList(schoolId, gradeId, classId));
            // The count equals the list size, for example 0 for an empty list or 3 for three
            // names.
            if (onlineStudentNames == null
                    || onlineStudentNames.size() <= 0) {
                onlineStudentCount = 0;
            } else {
                onlineStudentCount = onlineStudentNames.size();
                LogUtils.debug("stdAllNumOnLine:" + onlineStudentCount);
            }
        }
    }

    /**
     * 刷新班级内学生
     */
    public void refreshClassStudents() {
        updateOnlineStudents();

        // The cast assumes the class fragment slot only ever holds a MyClassFragment2, which
        // onCheckedChanged ensures.
        if (classFragment != null) {
            ((MyClassFragment2) classFragment).updateStudentList(onlineStudentNames);
        }
    }
    
    @Override
	protected void onRestart() {
    	super.onRestart();
    	userInfo = UserInfoManager.getInstance(this).getUserInfo();
    	// If the stored user has become a student account ("1"), every activity on the stack is
    	// finished instead of refreshing the teacher header.
    	if(userInfo != null && userInfo.getUserType().equals("1")){
    		ActivityStack.getInstance().finishAll(true);
    	}else{
    		refreshTeacherInfo();
    	}
    	
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The receivers and the service binding set up in onCreate are released here.
        unregisterReceiver(userLoginReceiver);
        unregisterReceiver(judgeBookReceiver);
        unbindService(serviceConnection);
        if(loginUserInfoReceiver != null)
            unregisterReceiver(loginUserInfoReceiver);
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays on the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Re-checking the previous tab in restoreCheckedTab calls this method again with checkedTabId,
     * which shows the same fragment again. Example: on the book tab, tapping homework while it is
     * locked shows the overlay and then hides and shows the book fragment.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// 标签未开放时弹出书城并恢复原标签
    	if(tabBackgroundEnabled){
	    	switch (checkedId) {
	    	case R.id.bt_myoutcomes:
	    		restoreCheckedTab();
	    		return;
	    	case R.id.bt_myHomework:
	    		restoreCheckedTab();
	    		return;
	    		default:
	    			break;
	    	}
    	}
        // A new transaction is started on each tab change and is committed at the end of this
        // method, unless a case returns first.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment); // 隐藏当前fragment
        }
        // 新建和添加新的fragment
        switch (checkedId) {
            case R.id.bt_mybook:
                if (bookMainFragment != null) {
                    fragmentTransaction.show(bookMainFragment);
                } else {
                    bookMainFragment = new MyBookMainFragment();
                    fragmentTransaction.add(R.id.rigth_area_lay, bookMainFragment);
                }
                currentFragment = bookMainFragment;
                break;
            case R.id.bt_myoutcomes:
                if (outcomesFragment != null) {
                    fragmentTransaction.show(outcomesFragment);
                } else {
                    outcomesFragment = new PerformanceFragment();
                    fragmentTransaction.add(R.id.rigth_area_lay, outcomesFragment);
                }
                currentFragment = outcomesFragment;
                break;
            case R.id.bt_mytreasurebox:
                if (treasureBoxFragment != null) {
                    fragmentTransaction.show(treasureBoxFragment);
                } else {
                    treasureBoxFragment = new TreasureBoxFragment();
                    ((TreasureBoxFragment) treasureBoxFragment).setNeedsRefresh(showTreasureHint);
                    fragmentTransaction.add(R.id.rigth_area_lay, treasureBoxFragment);
                }
                // A pending index from selectTab is applied whether the fragment was just created
                // or shown again.
                if(pendingTreasureState != 0) {
                	((TreasureBoxFragment) treasureBoxFragment).setPendingAction(pendingTreasureState);
                	pendingTreasureState = 0;
                }
                currentFragment = treasureBoxFragment;
                break;
            case R.id.bt_myclass: // 我的班

                String gradeId = PreferenceUtils.getInstance(this).getString("GradeId", "");
                String classId = PreferenceUtils.getInstance(this).getString("ClassId", "");

                // Returning here skips the commit, so the current fragment stays visible and
                // checkedTabId is not updated.
                if (TextUtils.isEmpty(gradeId)
                        || TextUtils.isEmpty(classId)) {
                    Toast.makeText(this, getResources()
                            .getText(R.string.choose_grade_class_info), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (classFragment != null) {
                    fragmentTransaction.show(classFragment);
                    refreshClassStudents();
                } else {
                    classFragment = new MyClassFragment2();
                    ((MyClassFragment2) classFragment).setStudentNames(onlineStudentNames);
                    ((MyClassFragment2) classFragment).setItemClickListener(this);
                    ((MyClassFragment2) classFragment).setPageIndex(1);
                    fragmentTransaction.add(R.id.rigth_area_lay, classFragment);
                }
                currentFragment = classFragment;
                break;
            case R.id.bt_myHomework: // 作业
                    // The fragment type is decided only once, at creation, by whether
                    // .tech/index.html exists on external storage; later visits reuse that type.
                    if (homeworkFragment == null && !new File(Environment.getExternalStorageDirectory(), ".tech/index.html").exists()) {
                        // 没有本地作业应用：网页作业
                        homeworkFragment = new MyHomeworkNewFragment();
                        ((MyHomeworkNewFragment) homeworkFragment).refreshHomework(userInfo == null ? "" : userInfo.getUserId(),
                                PreferenceUtils.getInstance(this).getString("ClassId", ""), "new");
                        fragmentTransaction.add(R.id.rigth_area_lay, homeworkFragment);
                    } else if (homeworkFragment == null) {
                        homeworkFragment = new TeacherHomeworkFragment();
                        ((TeacherHomeworkFragment)homeworkFragment).setRatio(topHeight);
                        fragmentTransaction.add(R.id.rigth_area_lay, homeworkFragment);
                    } else if (homeworkFragment instanceof TeacherHomeworkFragment) {
                        ((TeacherHomeworkFragment)homeworkFragment).reloadData();
                        ((TeacherHomeworkFragment)homeworkFragment).setRatio(topHeight);
                        fragmentTransaction.show(homeworkFragment); 
                    } else {
                        fragmentTransaction.show(homeworkFragment);
                    }
                currentFragment = homeworkFragment;
                break;
            case R.id.bt_myMessageBoard:
                // 留言板
                if (messageBoardFragment != null) {
                    // Each revisit reloads page 1 with the stored message flags, default 1, for
                    // the current user.
                    int flags = PreferenceUtils.getInstance(this).getInt("FlagsMessage", 1);
                    ((MyMessageBoardNewFragment)messageBoardFragment).loadMessages(1, flags, userInfo == null ? "" : userInfo.getUserId(), true);// 加载消息
                    fragmentTransaction.show(messageBoardFragment);
                } else {
                    messageBoardFragment = new MyMessageBoardNewFragment(userInfo == null ? "" : userInfo.getUserId());
                    fragmentTransaction.add(R.id.rigth_area_lay, messageBoardFragment);
                }
                currentFragment = messageBoardFragment;
                break;
        }

        // Lets the switch go through even after state would normally be saved, in line with
        // onSaveInstanceState saving nothing.
        fragmentTransaction.commitAllowingStateLoss();

        // 记录被选中的tab
        checkedTabId = checkedId;
    }

    /**
     * 绑定KS互动SERVICE；
     */
    private void bindKsService() {
        // BIND_AUTO_CREATE starts the service if it is not running; serviceConnection then sets up
        // both Messengers.
        bindService(new Intent(appContext, KsInteractionService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void selectTab(int index) {
    	// Only stores the index; it is applied the next time the treasure box tab is shown.
    	pendingTreasureState = index;
    }
    
    private BookTipView tipsDialog;
    @Override
    public void clearSelection() {
    	// Shows a tip anchored to the treasure box button.
    	tipsDialog = new BookTipView(this)
    	.addTip(R.id.bt_mytreasurebox, R.layout.tips_teasure, 
    			new BookTipView.TipLayoutCallback() {
			
			@Override
			public void layout(float left, float right, RectF rect, BookTipView.TipPosition tipPosition) {
				// Places the tip to the right of the anchor and just below it; for example, rect
				// top 100 and height 40 give a tip top of 140.
				tipPosition.left = rect.width() + left;
				tipPosition.top = rect.top+ rect.height();
			}
		});
    	
    	tipsDialog.show();
    }

    private void restoreCheckedTab() {
    	// Shows the store prompt, then puts the radio selection back to the last applied tab.
    	showBookStoreOverlay(this);
    	mainRadioGroup.check(checkedTabId);
    }
    
    /**
     * Opens a full-screen, slightly see-through book store dialog; the listener is attached just
     * after show.
     */
    public void showBookStoreOverlay(final Context context) {
    	final BookStoreDialog dialog = new BookStoreDialog(context, 
    			android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    	//set immersive mode
    	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    	lp.systemUiVisibility = 0x1002;
    	Window window = dialog.getWindow();
    	window.setType(2003);
    	lp.alpha = 0.92f;
    	window.setAttributes(lp);
    	
    	dialog.show();
    	dialog.setListener(new BookStoreDialog.StoreListener() {
			@Override
			public void onStoreClick() {
				Intent i = new Intent();
				i.setClass(context, BookStoreActivity.class);
				// Opens the store from the given context and leaves the dialog open.
				context.startActivity(i);
			}
			
			@Override
			public void onCloseClick() {
				dialog.dismiss();
			}
		});
	}

    /**用来传递与ks交互的消息**/
    private Messenger serviceMessenger;

    /**交互消息的回复消息**/
    private Messenger replyMessenger;


    /**
     * 绑定_发送消息通道
     */
    private void registerMessenger() {
        // Message 0 carries replyMessenger in replyTo so that the service's replies reach the
        // handler.
        sendMessage(0, null, replyMessenger);
    }

    /**
     * 通知KS服务，互动控制模块已经连接成功
     */
    private void notifyConnected() {
        sendMessage(1, null, null);
    }

    /**
     * @param what     消息类型
     * @param obj      消息内容
     * @param replyMsg 接收回复的Messenger
     */
    private void sendMessage(int what, Object obj, Messenger replyMsg) {
        // If the service is not yet connected, the message is dropped silently; a RemoteException
        // is only printed.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.replyTo = replyMsg;
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; serviceMessenger keeps its old value after a disconnect.
            LogUtils.debug("onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.debug("===========onServiceConnected");
            // Both Messengers are set before the two sends, which go out in order: register (0),
            // then connected (1).
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(handler);
            registerMessenger();
            notifyConnected();
        }
    };

    /**
     * Current lock state shown on the lock button.
     */
    private boolean locked;

    /**
     * Set when a lock is sent and cleared on unlock; the handler reads it to resend the lock after
     * member changes.
     */
    private boolean lockRequested;

    /**
     * 发送课上互动命令方法,操作全班
     *
     * @param opCode 按钮对应命令
     */
    private void sendCommand(String opCode) {
        // Uses ksInteraction, which is set only by message 3; before that the command is skipped.
        if (ksInteraction != null) {
            ksInteraction.command(onlineStudentNames,
                    opCode, "", "");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // If UserMgrService exists and is not running, it is restarted and the upgrade dialog is
        // started; otherwise an upgrade dialog service with status 1000 is finished.
        super.onResume();
        //升级类应用
        if(UserMgrService.getInstance()!= null && !UserMgrService.getInstance().isRunning()) {
            UserMgrService.getInstance().restartIfNeeded(true);
            startUpgradeDialog();
        }
        else if(AppsUpgradingDialogService.getInstance() != null && AppsUpgradingDialogService.getInstance().getStatus() == 1000) {
            AppsUpgradingDialogService.getInstance().finish();
        }

        // Started on every resume.
        startService(new Intent(this, UploadTextService.class));
    }

    private void startUpgradeDialog() {
        Intent intent = new Intent(this, AppsUpgradingDialogService.class);
        // The is_force extra is read by AppsUpgradingDialogService.
        intent.putExtra("is_force", true);
        startService(intent);
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Schedules the check with this app's own version name from its package info.
            AppsUpgradingDialogService.scheduleUpgradeCheck("YOUR_SOFTWARE_APP_ID", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posted to the handler, so the refresh runs on the main thread after onReceive
            // returns.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    refreshTeacherInfo();
                    loadClassBindings(userInfo.getUserId());
                }
            });
        }
    }

    private void refreshTeacherInfo() {
        // Reloaded from UserInfoManager so the header shows the account that is now logged in.
        userInfo = UserInfoManager.getInstance(this).getUserInfo();
        if (userInfo != null) {
            String teacherName = userInfo.getUserName();
            String teacherPhoto = userInfo.getHeadUrl();
            TextView nameText = (TextView) findViewById(R.id.main_teacher_name);
            ImageView photo = (ImageView) findViewById(R.id.main_user_photo);
            // Uses a placeholder image when there is no head URL, and the account number when
            // there is no user name.
            if (!TextUtils.isEmpty(teacherPhoto)) {
                Netroid.displayImage(teacherPhoto, photo);
            } else {
                photo.setImageResource(R.drawable.noheadphoto);
            }
            if (TextUtils.isEmpty(teacherName)) {
                nameText.setText(userInfo.getAccountNo());
            } else {
                nameText.setText(teacherName);
            }
        }
    }


    public class JudgeBookDownloadReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast of this action turns off the treasure hint for a treasure box fragment
            // that has not been created yet.
            showTreasureHint = false;
            // closeFlag picks the button background: true uses the normal selector and false uses
            // the flagged background.
            boolean itemClick = intent.getBooleanExtra("closeFlag", false);
            if(itemClick){
            	treasureBoxButton.setBackgroundResource(R.drawable.my_tools_bkg_selector);
            }else{
            	treasureBoxButton.setBackgroundResource(R.drawable.my_tools_bg_flag);
            }
        }
    }


    private LoginUserInfoBroadcastReceiver loginUserInfoReceiver;
    public class LoginUserInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            userInfo = UserInfoManager.getInstance(MainActivity.this).getUserInfo();
            // Reloads the class bindings for the user that was just stored.
            loadClassBindings(userInfo.getUserId());
        }
    }

    public void loadClassBindings(String userid) {
        // Asynchronous request; the result comes back through LoginUserInfoRespListener.
        classBindRequest.getClassBindInfo(userid, new LoginUserInfoRespListener());

    }
    private class LoginUserInfoRespListener extends HttpRequest.OnResponseListener<ClassBindInfo> {

        @Override
        public void responseSuccess(ClassBindInfo classBindInfo) {

            handleClassBindInfo(classBindInfo);

        }

        /**
         * The relationships JSON string is parsed with Gson into ClassInfo items, and a null parse
         * result becomes an empty list. Each item becomes a GradeClassBean. The first binding then
         * replaces the stored grade and class selection; for example, with two classes the first
         * one becomes current. An empty result leaves the stored selection as it was.
         */
        private void handleClassBindInfo(ClassBindInfo classBindInfo) {
            final Gson gson = new Gson();
            classInfoList = null;
            gradeClassList = new ArrayList<GradeClassBean>();
            classInfoList = gson.fromJson(classBindInfo.relationships, new TypeToken<List<ClassBindInfo.ClassInfo>>() {}.getType());
            if (classInfoList == null) {
                classInfoList = new ArrayList<ClassBindInfo.ClassInfo>();
            }
            for (int i = 0; i < classInfoList.size(); i++) {
                GradeClassBean bean = new GradeClassBean();
                bean.setClassesName(classInfoList.get(i).className);
                bean.setGradesName(classInfoList.get(i).gradeName);
                bean.setClessesId(classInfoList.get(i).classNo);
                bean.setGradesId(classInfoList.get(i).gradeNo);
                gradeClassList.add(bean);
            }
            if(gradeClassList.size()>0){
                PreferenceUtils.getInstance(MainActivity.this).putString("GradeId",
                        gradeClassList.get(0).getGradesId());
                PreferenceUtils.getInstance(MainActivity.this).putString("GradeName",
                        gradeClassList.get(0).getGradesName());
                PreferenceUtils.getInstance(MainActivity.this).putString("ClassId",
                        gradeClassList.get(0).getClessesId());
                PreferenceUtils.getInstance(MainActivity.this).putString("ClassName",
                        gradeClassList.get(0).getClassesName());
            }
            // Runs even when nothing was stored, so the label shows either the existing selection
            // or the default text.
            refreshClassName();

        }

        /**
         * Errors are ignored; gradeClassList and the preferences keep their previous values.
         */
        @Override
        public void responseError(Response error) {

        }

    }
    /**
     * 书的使用权限已过期：重新关闭成绩和作业标签，点击时弹出书城
     */
    public void onPermissionExpired() {
        // Only resets the flag; the tab backgrounds set by setTabBackgrounds are left as they are.
        tabBackgroundEnabled = true;
    }

    /**
     * 开放成绩和作业标签，并设置其背景
     */
    public void setTabBackgrounds() {
    	// Clears the flag so the outcomes and homework tabs switch fragments normally, then gives
    	// both tabs their normal selector backgrounds.
    	tabBackgroundEnabled = false; 
    	View v = findViewById(R.id.bt_myoutcomes);
    	v.setBackgroundResource(R.drawable.my_perform_bkg_selector);
    	v = findViewById(R.id.bt_myHomework);
    	v.setBackgroundResource(R.drawable.my_homework_bkg_selector);
    }
}
