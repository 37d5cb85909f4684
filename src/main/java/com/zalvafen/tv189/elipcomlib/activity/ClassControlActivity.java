/*
 * Lets a teacher run one class session: pick online students, send them a "do subject" command,
 * time the session and count completions. On create it binds to KsInteractionService and swaps
 * Messengers with it. When the service hands over a KSInteraction object (message 3), refreshData
 * pulls the class's online student names, which are JSON strings, merges them into allStudents and
 * pages them six per page in a ViewPager. switchMode moves the screen from overview (1) to
 * selection (2) to running (3). Sending and ending both go through sendCommand, which uses the
 * friendly names gathered at "确认发送".
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.adapter.MyClassPageAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.StuListBean.StudentBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;
import com.daltelin.bean.InteractionFriendlyNameBean;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteraction;
import com.zalvafen.tv189.elipcomlib.interaction.KsInteractionService;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.elipcomlib.utils.DisplayUtil;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.KsTextView;
import com.zalvafen.tv189.elipcomlib.views.MyClassStudentListView;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂控制界面("课堂"、"做题统计"界面)
 */
public class ClassControlActivity extends BaseActivity implements OnPageChangeListener,
        android.view.View.OnClickListener {
    private BookBean bookBean;// 当前课堂对应的图书信息
    private Context context;
    private TextView bookNameView;// 顶部图书名称
    private LinearLayout detailLayout;// 已选择课程信息布局
    private RelativeLayout selectLayout;// 选择控制对象时顶部布局
    private TextView titleView;// 顶部标题
    private FrameLayout userButton;// 顶部用户个人信息按钮
    private MyImageView coverImage;// 顶部中间课程封面
    private Button selectButton;// "选择控制对象"按钮
    private Button completeButton;// "课堂完结"按钮
    private TextView cancelView;// "取消"按钮
    private TextView confirmSendView;// "确认发送"按钮
    private TextView subjectNameView;// 当前正在控制的课程名
    private TextView controlledNumberView;// 已选中的学生数量
    private TextView completedNumberView;// 已完成作业的学生数量
    private TextView usedTimeView;// 课程控制时长计时
    private TextView selectAllText;// "全选"字样
    private CheckBox selectCheckBox;// "全选"CheckBox
    private String titleText = "";
    private String sdPath = "";
    private String subjectName = "";
    private int totalStudents = 0;// 当前总的学生数量
    private int selectedCount = 0;// 已选中的学生数量
    private int receivedCount = 0;// 已完成作业的学生数量
    /**
     * Raw JSON friendly-name strings for the current class; loadStudents clears and refills this
     * on every refresh, and parseFriendName turns each entry into a bean.
     */
    private List<String> onlineFriendNames = new ArrayList<String>();// 总的在线的Friendname LIST
    private List<String> selectedFriendNames = new ArrayList<String>();// 选中的在线的Friendname
    private List<StudentBean> selectedStudents = new ArrayList<StudentBean>();// 选中StudentBean
    /**
     * Entries are only ever added (in loadStudents), one per new uid, so a student who goes
     * offline keeps an entry here.
     */
    private List<StudentBean> allStudents = new ArrayList<StudentBean>();// 所有在线的studentBean
    /**
     * Main-thread handler; timerRunnable reposts itself on it once a second until removeCallbacks
     * is called.
     */
    private Handler handler = new Handler();// 用于启动时间计时器线程handler
    private long startTime;// 课堂控制开始的时间点
    private long usedTime;// 课堂已进行的时间
    /**
     * When this message arrives, the handler drops any further queued copies before refreshing, so
     * a burst of requests causes a single refresh.
     */
    private final int refreshMessage = 0xaa;
    private final int registerMessage = 1;
    private final int memberChangedMessage = 2;
    private final int selectMessage = 3;
    private ViewPager viewPager;
    private MyClassPageAdapter pageAdapter;
    private int pageCount;
    private int onlineCount;// 当前已筛选出的在线好友的数量
    private PagerPointerView pointerView;
    private List<View> studentListViews;// Viewpager需要显示的view对象数组
    private LinearLayout letterLayout;// 供选择首字母布局
    private int selectedLetterIndex = 0;// 索引到A
    private Gson gson = new Gson();
    /**
     * refreshData applies this to every rebuilt page, so a select-all survives list refreshes.
     */
    private Boolean allChecked = false;// 当前是否全选
    private Messenger serviceMessenger;// 用于向servie发送消息
    private Messenger replyMessenger;// 供service回复消息时使用
    private KSInteraction ksInteraction;// Ipc进行远程通信使用的对象
    /**
     * Passed to every MyClassStudentListView page; each individual check or uncheck lands in
     * updateSelection.
     */
    private Callback callback = new Callback() {
        @Override
        public void onResult(Object bean, boolean checked) {
            LogUtils.debug("StudentBean:" + (StudentBean) bean + "[isChecked]" + checked);
            updateSelection((StudentBean) bean, checked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_control_layout);
        context = this;
        // Binding is asynchronous; ksInteraction stays null until the service sends message 3, so
        // the loadStudents call made below does nothing on first start.
        bindKsService();
        // Must come before loadIntentData and refreshCounters, which write to the views found
        // here.
        initViews();
        loadIntentData();
        refreshCounters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug("onDestroy");
        // Without this the runnable keeps reposting itself after the activity is gone.
        handler.removeCallbacks(timerRunnable);
        unbindService(serviceConnection);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Typeface tf = ElipApp.getInstance().getTypeface();
        bookNameView = (TextView) findViewById(R.id.bookname);
        bookNameView.setTypeface(tf);
        bookNameView.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.cc_detail_ll);
        selectLayout = (RelativeLayout) findViewById(R.id.cc_select_ll);
        // Same view id as bookNameView, so updateTitle replaces the book name text and a tap on
        // the title also finishes the activity.
        titleView = (TextView) findViewById(R.id.bookname);
        userButton = (FrameLayout) findViewById(R.id.user_bt);
        userButton.setVisibility(View.GONE);
        coverImage = (MyImageView) findViewById(R.id.book_iv);
        selectButton = (Button) findViewById(R.id.cc_btn_select);
        selectButton.setTypeface(tf);
        completeButton = (Button) findViewById(R.id.cc_complete_btn);
        cancelView = (TextView) findViewById(R.id.cc_cancel);
        cancelView.setTypeface(tf);
        confirmSendView = (TextView) findViewById(R.id.cc_confirm_send);
        confirmSendView.setTypeface(tf);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        selectAllText.setTypeface(tf);
        selectButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmSendView.setOnClickListener(this);
        // Needs detailLayout, selectLayout, both buttons and titleView already looked up, so it
        // cannot move above those lines.
        switchMode(1);
        // One local is reused to set the typeface on the four label views.
        TextView tv_microclassbookname;
        tv_microclassbookname = (TextView) findViewById(R.id.cc_subject_name_remind_tv);
        tv_microclassbookname.setTypeface(tf);
        tv_microclassbookname = (TextView) findViewById(R.id.cc_controled_number_remind_tv);
        tv_microclassbookname.setTypeface(tf);
        tv_microclassbookname = (TextView) findViewById(R.id.cc_completed_number_remind_tv);
        tv_microclassbookname.setTypeface(tf);
        tv_microclassbookname = (TextView) findViewById(R.id.cc_current_used_time_remind_tv);
        tv_microclassbookname.setTypeface(tf);

        subjectNameView = (TextView) findViewById(R.id.cc_subject_name_tv);
        subjectNameView.setTypeface(tf);
        controlledNumberView = (TextView) findViewById(R.id.cc_controled_number_tv);
        controlledNumberView.setTypeface(tf);
        completedNumberView = (TextView) findViewById(R.id.cc_completed_number_tv);
        completedNumberView.setTypeface(tf);
        usedTimeView = (TextView) findViewById(R.id.cc_current_used_time_tv);
        usedTimeView.setTypeface(tf);
        viewPager = (ViewPager) findViewById(R.id.myclass_viewpager);
        pointerView = (PagerPointerView) findViewById(R.id.myclass_pagerpointerview);
        letterLayout = (LinearLayout) findViewById(R.id.letterLinearLayout);
    }

    /**
     * intent传来的所有数据初始化处理
     */
    private void loadIntentData() {
        if (getIntent() != null) {
            subjectName = getIntent().getStringExtra("class_control_subject_name");
            sdPath = getIntent().getStringExtra("class_control_sd_path");
            LogUtils.debug("subjectName:" + subjectName + "[mPath]" + sdPath);
            // The intent is expected to carry this parcelable; the next line dereferences it to
            // build the cover path "<sdPath>/<coverName>".
            bookBean = getIntent().getParcelableExtra("my_book");
            Bitmap bitmap = BitmapUtils
                    .decodeFile(bookBean.getSdPath() + "/" + bookBean.getCoverName());
            // A missing or unreadable cover file gives a null bitmap, and the placeholder drawable
            // is shown instead.
            if (bitmap == null) {
                coverImage.setBackground(getResources().getDrawable(R.drawable.loading_pic));
            } else {
                coverImage.setImageBitmap(bitmap);
            }
        }

        loadStudents();// 加载在线学生列表
        initLetterBar();// 生成底部字母
    }

    /**
     * 刷新已选中的同学数量以及完成作业的同学数量
     */
    private void refreshCounters() {
        subjectNameView.setText(subjectName);
        // Before any student data arrives both totals are 0, so this shows "0/0".
        controlledNumberView.setText(selectedCount + "/" + totalStudents);
        completedNumberView.setText(receivedCount + "/" + totalStudents);
    }

    /**
     * 初始化选择控制对象界面
     */
    private void setupSelectMode() {
        switchMode(2);
        selectCheckBox = (CheckBox) findViewById(R.id.cc_checkbox);
        // The listener is attached only when students are loaded; in that case showStudents has
        // already built studentListViews, which the loop below relies on.
        if (allStudents != null && allStudents.size() > 0) {
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < studentListViews.size(); i++) {
                        ((MyClassStudentListView) studentListViews.get(i)).updateOnlineState(isChecked);
                    }
                    allChecked = isChecked;
                    // Select-all replaces the selection wholesale: checking selects every known
                    // student, and unchecking empties the list, including students checked one by
                    // one.
                    selectedStudents.clear();
                    if (isChecked) {
                        selectedStudents.addAll(allStudents);
                    }
                }
            });
        }
    }

    /**
     * 显示已进行控制课堂的时间
     * 
     * @param timeMillis 已进行控制课堂的时间
     * @return XX:XX:XX
     */
    private String formatTime(long timeMillis) {
        StringBuilder sBuilder = new StringBuilder();
        long h, m, s;
        // Example: 3725000 ms gives s=3725, m=62, h=1, then s=5, m=2, so the result is "01:02:05";
        // hours are not capped, so 100 hours prints as "100".
        s = timeMillis / 1000;
        m = s / 60;
        h = m / 60;
        s = s % 60;
        m = m % 60;
        sBuilder.append(h < 10 ? "0" + h : h).append(":");
        sBuilder.append(m < 10 ? "0" + m : m).append(":");
        sBuilder.append(s < 10 ? "0" + s : s);
        return sBuilder.toString();
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Mode 3 hides the select button, so the running state cannot be re-entered from this
        // screen.
        switchMode(3);
        controlledNumberView.setText(selectedCount + "/" + totalStudents);
        completedNumberView.setText(receivedCount + "/" + totalStudents);
        // Elapsed time is measured from this wall-clock point, not by counting ticks.
        startTime = System.currentTimeMillis();
        LogUtils.debug("startTime:" + startTime);
        // The first tick runs as soon as the queue reaches it, then every second after that.
        handler.post(timerRunnable);
    }

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Deriving from startTime keeps the display correct even when a tick runs late.
            usedTime = System.currentTimeMillis() - startTime;
            usedTimeView.setText(formatTime(usedTime));
            LogUtils.debug("System.currentTimeMillis():" + System.currentTimeMillis());
            LogUtils.debug("usedTime:" + usedTime);
            handler.postDelayed(timerRunnable, 1000);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case refreshMessage:
                // Collapses queued duplicate refresh requests into this one refresh.
                messageHandler.removeMessages(refreshMessage);
                refreshData();
                break;
            // Codes 0 to 3 are replies from the service via replyMessenger.
            case 0:
                LogUtils.debug("KS_INTERACTION_ON_SEND_FAILED");
                break;
            case 1:
                LogUtils.debug("KS_INTERACTION_ON_MSG_RECEIVED");
                // Each received message adds one, whoever the sender, so receivedCount can exceed
                // totalStudents.
                receivedCount++;
                refreshData();
                break;
            case 2:
                LogUtils.debug("KS_INTERACTION_ON_MEMBER_CHANGED");
                refreshData();
                break;
            case 3:
                // The service passes its KSInteraction instance in obj; from now on loadStudents
                // and sendCommand can act.
                ksInteraction = (KSInteraction) msg.obj;
                LogUtils.debug("KS_INTERACTION_SEND_KSIA_TO_CLIENT ksInterAction:" + ksInteraction);
                refreshData();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cc_cancel) {
            // 点击取消
            finish();
        } else if (id == R.id.cc_btn_select) {
            // 点击"选择控制对象"
            if (onlineFriendNames != null && onlineFriendNames.size() > 0) {
                setupSelectMode();
            } else {
                Toast.makeText(context, getResources().getString(R.string.cc_toast_no_student_online), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.cc_confirm_send) {
            // 点击"确认发送"

            selectedFriendNames.clear();

            if (selectedStudents != null && selectedStudents.size() > 0) {
                selectedCount = selectedStudents.size();
                // Maps each selected student to its online JSON name by comparing userId with the
                // parsed uid. Order follows onlineFriendNames: online [A,B,C] with selection [C,A]
                // yields [A,C]. Selected students no longer online are skipped.
                for (int i = 0; i < onlineFriendNames.size(); i++) {
                    for (int j = 0; j < selectedStudents.size(); j++) {
                        if (selectedStudents.get(j).getUserId()
                                .equals(parseFriendName(onlineFriendNames.get(i)).getUid())) {
                            selectedFriendNames.add(onlineFriendNames.get(i));
                            break;
                        }
                    }
                }
                // The command goes out before the screen switches to the running layout and the
                // timer starts.
                sendCommand("teacher_command_do_subject");
                startTimer();
            } else {
                Toast.makeText(context, getResources().getString(R.string.cc_toast_select_student), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.cc_complete_btn) {
            // 点击"课堂完结"按钮
            handler.removeCallbacks(timerRunnable);// 移除Timer ，不写这句会继续计时
            // Reuses selectedFriendNames from the last confirm, so "done" reaches the same
            // students who got the subject; it is empty if nothing was sent.
            sendCommand("teacher_command_done");
            finish();
        } else if (id == R.id.bookname) {
            finish();
        }
    }

    /**
     * @param flag 1、点击“课堂”时的布局，2、点击“选择控制对象时的布局”，3、发布题目时的布局
     */
    private void switchMode(int flag) {
        // Case 2 leaves titleText and both buttons unchanged; it only swaps the detail and select
        // layouts.
        switch (flag) {
        case 1:
            titleText = getResources().getString(R.string.cc_title);
            detailLayout.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
            break;
        case 2:
            detailLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            titleText = getResources().getString(R.string.cc_title);
            detailLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.VISIBLE);
            break;
        }
        // Runs for every flag, including values with no case, and writes the current titleText.
        updateTitle();
    }

    /**
     * 调用远程service进行绑定
     */
    private void bindKsService() {
        Intent intent = new Intent(context, KsInteractionService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; serviceConnection
        // receives the result.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; serviceMessenger keeps its old value, so later sends still go to that
            // messenger.
            LogUtils.debug("onServiceDisConnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.debug("onServiceConnected");
            serviceMessenger = new Messenger(service);
            // Wrapping messageHandler means service replies run on the main thread, where views
            // can be touched.
            replyMessenger = new Messenger(messageHandler);
            // Registration goes first so the reply messenger is attached before the member
            // request, which carries no replyTo.
            registerClient();
            requestMembers();
        }
    };

    /**
     * 向远程service发送消息
     * 
     * @param what 消息类型
     * @param obj obj对象
     * @param messenger 对方接到消息后回复的messenger
     */
    private void sendMessage(int what, Object obj, Messenger messenger) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.replyTo = messenger;
        // Before the connection is made, messages are dropped silently; a RemoteException is only
        // printed.
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向service注册自己
     */
    private void registerClient() {
        sendMessage(0, null, replyMessenger);
    }

    /**
     * 向service请求members数组
     */
    private void requestMembers() {
        sendMessage(1, null, null);
    }

    /**
     * 刷新已选中的学生数量以及做完作业的学生数量,刷新选择控制对象列表
     */
    private void refreshData() {
        loadStudents();
        refreshCounters();
        // New pages are built without a checked state, so the current select-all value is pushed
        // onto each one.
        if (studentListViews != null && studentListViews.size() > 0) {
            for (int i = 0; i < studentListViews.size(); i++) {
                ((MyClassStudentListView) studentListViews.get(i)).updateOnlineState(allChecked);
            }
        }
    }

    /**
     * 将allStudents, onLineFriendName，加载到viewpager显示
     */
    private void loadStudents() {
        if (ksInteraction != null) {
            UserInfoBean userInfo = UserInfoManager.getInstance(this).getUserInfo();
            // With no stored user, an empty school number is sent in the query.
            String schoolNo = userInfo == null ? "" : userInfo.getSchoolNo();
            String gradeId = PreferenceUtils.getInstance(this).getString("GradeId", "");
            String clssId = PreferenceUtils.getInstance(this).getString("ClassId", "");
            onlineFriendNames.clear();
            // The service filters the online student names by school, grade and class ids read
            // from preferences.
            onlineFriendNames.addAll(ksInteraction.getStudentFriendlyNameList(schoolNo, gradeId, clssId));
            // A name counts as known when any existing StudentBean has the same uid; each unknown
            // one becomes a new bean built from its parsed uid, nickname and head URL.
            boolean isIn = false;
            if (onlineFriendNames != null && onlineFriendNames.size() > 0) {
                // The total counts online names only, not the accumulated allStudents list.
                totalStudents = onlineFriendNames.size();
                for (int i = 0; i < onlineFriendNames.size(); i++) {
                    for (int j = 0; j < allStudents.size(); j++) {
                        if (allStudents.get(j).getUserId()
                                .equals(parseFriendName(onlineFriendNames.get(i)).getUid())) {
                            isIn = true;
                            break;
                        } else {
                            isIn = false;
                        }
                    }
                    if (!isIn) {
                        StudentBean stdBean = new StudentBean();
                        InteractionFriendlyNameBean nameBean = parseFriendName(onlineFriendNames
                                .get(i));
                        stdBean.setUserId(nameBean.getUid());
                        // 取昵称，设置给classAccount
                        stdBean.setAccountNo(nameBean.getNickname());
                        stdBean.setHeadUrl(nameBean.getHeadurl());
                        allStudents.add(stdBean);
                    }
                }
                LogUtils.debug("stdAllNumOnLine:" + totalStudents);
            } else {
                totalStudents = 0;
            }

            // Pages are built from allStudents, while computePageCount sizes them from the online
            // names.
            showStudents(allStudents);
        }
    }

    /**
     * 刷新标题项
     */
    private void updateTitle() {
        titleView.setText(titleText);
    }

    /**
     * 将勾选的或者取消的student对象从对应list中添加或者移除
     * 
     * @param stdBean 勾选的或者取消的学生
     * @param flag true，勾选，false，取消
     */
    private void updateSelection(StudentBean stdBean, boolean flag) {
        // contains and remove use StudentBean.equals, so a repeated check does not add a duplicate
        // and unchecking an unselected student does nothing.
        if (flag && !selectedStudents.contains(stdBean)) {
            selectedStudents.add(stdBean);
        } else if (!flag && selectedStudents.contains(stdBean)) {
            selectedStudents.remove(stdBean);
        }
    }

    private void sendCommand(String command) {
        /** 下发命令统一走ksInteraction */
        if (ksInteraction != null) {
            // Targets the friendly names gathered at confirm and passes the content path from the
            // intent with an empty final argument.
            ksInteraction.command(selectedFriendNames, command, sdPath, "");
        }
    }

    /**
     * 初始化Viewpager并生成底部A-Z字母
     */
    @SuppressLint("NewApi")
    private void initLetterBar() {
        // The adapter starts with no views; showStudents sets them once data exists.
        pageAdapter = new MyClassPageAdapter(null);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);
        // Adds 26 letter buttons, A to Z, since character 65 is 'A'.
        for (int i = 0; i < 26; i++) {
            KsTextView ksTextView = new KsTextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            ksTextView.setLayoutParams(layoutParams);
            // 18dp is converted to pixels because the size is given in COMPLEX_UNIT_PX.
            ksTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(this, 18));
            ksTextView.setText(Character.valueOf((char) (65 + i)) + "");
            ksTextView.setGravity(Gravity.CENTER);
            // selectedLetterIndex starts at 0, so "A" is highlighted at first.
            if (selectedLetterIndex == i) {
                ksTextView.setBackgroundResource(R.drawable.letter_selected);
                ksTextView.setTextColor(getResources().getColor(R.color.white));
            } else {
                ksTextView.setTextColor(getResources().getColor(R.color.theme_blue));
                ksTextView.setBackground(null);
            }
            // The click handler reads back this index tag to learn which letter was tapped.
            ksTextView.setTag(i);
            ksTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedLetterIndex = (Integer) v.getTag();
                    selectLetter();
                }
            });
            letterLayout.addView(ksTextView);
        }
    }

    private void selectLetter() {
        for (int i = 0; i < 26; i++) {
            // Assumes children 0 to 25 of letterLayout are the letter views added, in order, by
            // initLetterBar.
            TextView textView = (TextView) letterLayout.getChildAt(i);
            if (selectedLetterIndex == i) {
                textView.setBackgroundResource(R.drawable.letter_selected);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(getResources().getColor(R.color.theme_blue));
                textView.setBackground(null);
            }
        }
        notifyLetterChanged();
    }

    /**
     * 选中字母变化时调用，当前为空实现
     */
    private void notifyLetterChanged() {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the page indicator dots in step with swipes.
        pointerView.selectPointer(arg0);
    }

    /**
     * 设置数据到Viewpager
     * 
     * @param rankingData 要展示的数据
     */
    private void showStudents(List<StudentBean> rankingData) {
        // Resets to the first page before the page views are replaced.
        viewPager.setCurrentItem(0);
        computePageCount();
        fillPages(rankingData);
        pageAdapter.setViews(studentListViews);
        pageAdapter.notifyDataSetChanged();
        // One pointer per page; with no pages the pager is hidden below.
        pointerView.setPointerCount(studentListViews.size());
        pointerView.selectPointer(0);
        int visibility = View.VISIBLE;
        if (studentListViews.size() == 0) {
            visibility = View.INVISIBLE;
        }
        viewPager.setVisibility(visibility);
    }

    /**
     * 计算页数
     */
    private void computePageCount() {
        try {
            onlineCount = onlineFriendNames.size();
            if (onlineCount <= 0) {
                pageCount = 0;
            } else if (onlineCount <= 6) {
                pageCount = 1;
            } else if (onlineCount > 6) {
                // Six students per page with a partial last page: 13 online gives 2 full pages
                // plus 1 for the remainder, which is 3 pages, and 12 gives exactly 2.
                pageCount = onlineCount % 6 == 0 ? onlineCount / 6 : onlineCount / 6 + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pageCount = 0;
        }
    }

    /**
     * 构造页面
     */
    private void fillPages(List<StudentBean> rankingData) {
        if (studentListViews == null) {
            studentListViews = new ArrayList<View>();
        } else {
            studentListViews.clear();
        }
        for (int index = 0; index < pageCount; ++index) {
            // Only the first page receives the student list; later pages get null plus the shared
            // online names and their 1-based page number.
            if (index == 0) {
                studentListViews.add(new MyClassStudentListView(this, rankingData, index + 1,
                        2, onlineFriendNames, 3, callback,
                        0, null));
            } else {
                studentListViews.add(new MyClassStudentListView(this, null, index + 1, 2,
                        onlineFriendNames, 3, callback, 0, null));
            }
        }
    }

    /**
     * 将自己的chatid对应的string反序列化为实体
     * 
     * @param frinedName 自己对应的chatId
     * @return 实体InteractionFriendlyNameBean
     */
    private InteractionFriendlyNameBean parseFriendName(String frinedName) {
        InteractionFriendlyNameBean fName;
        try {
            // Any exception from Gson yields null; the callers call getUid on the result directly.
            fName = gson.fromJson(frinedName, InteractionFriendlyNameBean.class);
        } catch (Exception e) {
            fName = null;
            e.printStackTrace();
        }
        return fName;
    }
}
