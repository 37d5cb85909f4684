/*
 * Shows a paged star ranking of students for one week or one month, for the whole school or for
 * one class, and for a student also shows that student's own rank in a footer row. The text in
 * showTimeText drives every query: the arrows and the week/month tabs rewrite it, timeWatcher then
 * clears rankList and calls refreshRanking, and getQueryDate turns the text back into a query
 * date. A spinner selection also resets the list and calls refreshRanking. userType "1" takes its
 * class from stored preferences, while "2" loads its classes from the server into spinnerItems and
 * teacherClassIds. The query type, spinner position and period are written to a per-user
 * SharedPreferences file in onDestroy and read back by restoreQueryState on the next launch.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.ClassBindInfo;
import com.zalvafen.tv189.elipcomlib.beans.GradeClassBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.adapter.RankingListAdapter;
import com.zalvafen.tv189.elippadtm.entity.StarRankItem;
import com.zalvafen.tv189.elippadtm.mod.RankingResponse;
import com.zalvafen.tv189.elippadtm.mod.account.RegisterManager;
import com.zalvafen.tv189.elippadtm.utils.DateUtils;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

/**
 * Also acts as the scroll listener of rankingListView, which shows or hides the "add more" footer
 * as rows arrive.
 */
public class StudentStarRankingActivity extends BaseActivity implements AbsListView.OnScrollListener  {
    private TextView backText;
    private TextView showTimeText;
    private TextView weekText;
    private TextView monthText;
    private TextView noDataText;
    private LinearLayout backLayout;
    private Spinner classSpinner;
    private ImageButton queryButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    /**
     * "1" selects a month query and "2" a week query; it is sent as the first argument of
     * requestStarRanking.
     */
    private String queryType;
    /**
     * A per-user file named "session_table" plus the session user id, so saved query state is kept
     * apart for each account.
     */
    private SharedPreferences preferences;
    /**当前选择的班级*/
    private String selectedClass = "全校排名";
    private ListView rankingListView;
    private RankingListAdapter rankingAdapter;
	/**默认排名（未找到自己的排名）*/
    private final String DEFAULT_RANK = "-2";
    /**我的排名*/
    private String myRank = DEFAULT_RANK;

    private int visibleCount;
    private int lastItemIndex = 0;
    private DateUtils dateUtils;
    private String currentTime;
    private int currentYear;
    private int currentMonth;
    private int weekOfYear;
    private String weekStartDate;
    private String weekEndDate;
    private int dayOfMonth;
    private String userType;
    private String userId;
    private ClassApi classApi;
    private List<ClassBindInfo.ClassInfo> classInfos;
    private String lastClassId;
    private String lastClassName;
    /**
     * These maps go from spinner label to class id or school number; the whole-school label maps
     * to an empty class id, and its school number is passed only for whole-school queries.
     */
    private Map<String, String> studentClassIds;
    private Map<String, String> teacherClassIds;
    private Map<String, String> teacherSchoolNos;
    private Map<String, String> studentSchoolNos;
    private RegisterManager registerManager;
    
    private String sessionUserId;
    private UserInfoBean userInfo;
	private LoadingDialog loadingDialog;
	private ImageView myRankImage;
	private ImageView myPortrait;
	private TextView myRankText;
	private TextView myNameText;
	private TextView myClassText;
	private TextView myStarsText;
	private List<StarRankItem> myRankList;
	/**
	 * The first-launch flag in preferences; while it reads true, restoreQueryState opens on the
	 * current week instead of restoring saved state.
	 */
	public static String KEY_IS_FIRST = "isFirst";
	/**
	 * The total row count from the last page response; loadNextPage uses it for the page count,
	 * and onScroll uses it to hide the footer.
	 */
	private int totalCount = 0;
	/**
	 * The 1-based page already loaded; refreshRanking resets it to 1 and loadNextPage advances it.
	 */
	private int currentPage = 1;
	/**
	 * One listener for the query, back, load-more, arrow and tab views; most branches end by
	 * changing showTimeText, which triggers a reload through timeWatcher.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	switch (view.getId()) {
            case R.id.iv_student_star_ranking_query:
            	Intent intent=new Intent();
            	intent.setClass(StudentStarRankingActivity.this, StudentStarOriginActivity.class);
            	startActivity(intent);
            	break;
            case R.id.ll_student_star_ranking_back:
                StudentStarRankingActivity.this.finish();
                break;
            case R.id.ll_star_foot_layout_add_more:
				// requestStarRanking is asynchronous, so the label goes back to the display text
				// as soon as the request has been sent, not when the rows arrive.
				addMoreText.setText(getString(R.string.loading));
				loadNextPage();
				addMoreText.setText(getString(R.string.on_display));
				break;
            case R.id.ib_student_star_ranking_left:
            	// Clearing the saved rank stops the adapter from highlighting a row found in the
            	// previous period, before the new period is loaded.
            	myRank = DEFAULT_RANK;
            	rankingAdapter.setMyRank(myRank);
            	if (queryType.equals("1")) {
            		changeMonth(0);//前一个月
				}else{
					changeWeek(0);//前一个周
				}
                break;
            case R.id.ib_student_star_ranking_right:
            	myRank = DEFAULT_RANK;
            	rankingAdapter.setMyRank(myRank);
            	if (queryType.equals("1")) {
            		changeMonth(1);//后一个月
				}else{
					changeWeek(1);//后一个周
				}
                break;
            case R.id.tv_student_star_ranking_week://周
            	// Setting the week text in resetToCurrentWeek fires timeWatcher, which reloads
            	// with the new type.
            	queryType = "2";
                resetToCurrentWeek();
                break;
            case R.id.tv_student_star_ranking_month://月
            	// Months below 10 get a leading zero, so month 3 shows as "yyyy.03", the same
            	// "yyyy.MM" form that changeMonth parses.
            	queryType = "1";
                if (currentMonth > 0 && currentMonth < 10) {
                    showTimeText.setText(currentYear + ".0" + currentMonth);
                } else {
                    showTimeText.setText(currentYear + "." + currentMonth);
                }
                break;
            default:
                break;
        }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_ranking_layout);
        userInfo = TMInfoClient.newInstance(this).getUserInfo();
        sessionUserId = userInfo.getUserId();
        // The preferences must be opened before initSpinner, because restoreQueryState reads them.
        preferences = getSharedPreferences("session_table" + sessionUserId, MODE_PRIVATE);
        registerManager = new RegisterManager();
        userType = ElipApp.getInstance().getUserInfo().getUserType().toString().trim();
		userId = ElipApp.getInstance().getUserInfo().getUserId();
		classApi=new ClassApi();
		spinnerItems=new ArrayList<String>();
		dateUtils=new DateUtils();
		currentTime=DateUtils.getCurrentTime();//获取当前时间
		initCurrentTime();
		rankList=new ArrayList<StarRankItem>();
		// For a teacher, only the whole-school entry exists at first; loadClassBindInfo appends
		// the classes later.
		if ("2".equals(userType)) {
			spinnerItems.clear();
			spinnerItems.add("全校");
			teacherClassIds=new HashMap<String, String>();
			teacherSchoolNos=new HashMap<String, String>();
			teacherClassIds.put("全校", "");
			teacherSchoolNos.put("全校", ElipApp.getInstance().getUserInfo().getSchoolNo());
		}
		
		if ("1".equals(userType)) {
			myRankList=new ArrayList<StarRankItem>();
			spinnerItems.clear();
			spinnerItems.add("全校");
			studentClassIds=new HashMap<String, String>();
			studentSchoolNos=new HashMap<String, String>();
			// The student's class name and id come from app preferences; if no class was stored,
			// the null name is still used as a map key, but no spinner entry is added and a toast
			// asks the student to choose a class.
			lastClassName=PreferenceUtils.getInstance(this).getString("LastClass", null);
			lastClassId=PreferenceUtils.getInstance(this).getString("ClassId", null);
			studentClassIds.put("全校", "");
			studentClassIds.put(lastClassName, lastClassId);
			studentSchoolNos.put("全校", ElipApp.getInstance().getUserInfo().getSchoolNo());
			if (lastClassName!=null) {
				spinnerItems.add(lastClassName);
			}else{
				Toast.makeText(this, getString(R.string.student_not_yet_chose_class), Toast.LENGTH_LONG).show();;
			}
		}
        // initViews must run first because initSpinner and restoreQueryState use classSpinner and
        // showTimeText.
        initViews();
        initSpinner();
		if ("1".equals(userType)) {
			// Sent with isFirst true, so the student's own user id goes with the request and the
			// response fills the footer row; queryType and the date come from the state that
			// initSpinner has just restored, and the class id is looked up with the initial
			// selectedClass value.
			requestStarRanking(queryType, getQueryDate(),studentClassIds.get(selectedClass), "3", "1", userId,"",true);
			// For students the footer shows the rank as text rather than as a rank image.
			myRankImage.setVisibility(View.GONE);
			myRankText.setVisibility(View.VISIBLE);
		}
    }
	/**
	 * The Monday of the displayed week; the week arrows move it by 7 days, and both ends of the
	 * displayed range are built from it.
	 */
	DateTime currentMonday;
	View footerView;
	LinearLayout addMoreLayout;
	public ArrayList<GradeClassBean> gradeClasses;
	TextView addMoreText;
	/**
	 * The footer row with the student's own rank; it is hidden for teachers, and for students it
	 * is shown only when their own row is not among the loaded rows.
	 */
	View myRankItem;
	public List<String> spinnerItems;
	/**
	 * The same list object is handed to rankingAdapter, so it is cleared and filled in place and
	 * never replaced.
	 */
	private List<StarRankItem> rankList;
    /**
     * 首次启动获取当前星期（本周）
     */
    public void showCurrentWeek() {
    	 // withDayOfWeek(1) moves today to the Monday of the ISO week, so the text becomes Monday
    	 // and Sunday joined by "-", each formatted as yyyy.MM.dd.
    	 currentMonday = new DateTime();
		 currentMonday = currentMonday.withDayOfWeek(1); 
		String date_1 = currentMonday.plusDays(0).toString("yyyy.MM.dd");
        String date_7 = currentMonday.plusDays(6).toString("yyyy.MM.dd");
        showTimeText.setText(date_1 + "-" + date_7);
    }

    public void resetToCurrentWeek() {
    	// Rebuilds currentMonday from the current time unless it equals the current instant, then
    	// rewrites the week text, which fires timeWatcher.
    	if (!currentMonday.isEqualNow()) {
    		currentMonday = new DateTime();
       	 	currentMonday = currentMonday.withDayOfWeek(1); 
	       	String date_1 = currentMonday.plusDays(0).toString("yyyy.MM.dd");
	        String date_7 = currentMonday.plusDays(6).toString("yyyy.MM.dd");
	        showTimeText.setText(date_1 + "-" + date_7);
		}
       
    }
    /**
     * 恢复该用户前一次的查询记录，如果没有默认选择本周
     */
    private void restoreQueryState(boolean isTrue) {
        // isTrue is the stored first-launch flag, which defaults to true; timeWatcher is not
        // attached yet, so setting the time text here sends no request by itself.
        if (isTrue) {
    		queryType="2";
   		 currentMonday = new DateTime();
   		 currentMonday = currentMonday.withDayOfWeek(1);
   		 showCurrentWeek();
   		// Position 1 is the student's class, which exists only when spinnerItems holds more than
   		// the whole-school entry.
   		if ("1".equals(userType) && spinnerItems.size()>1) {
   	    	classSpinner.setSelection(1, true);
   		}else if ("2".equals(userType)) {
			loadClassBindInfo(userId);
		}
		}else {
   		// Only this branch writes false to the flag; the saved type then picks how the saved
   		// period text is shown.
   		preferences.edit().putBoolean(KEY_IS_FIRST, false).commit();;
   		queryType=preferences.getString("type", "2");
	   		if ("1".equals(userType) && spinnerItems.size()>1) {
	   			classSpinner.setSelection(preferences.getInt("spinnerPosition", 1), true);
			}else if ("2".equals(userType)) {
				loadClassBindInfo(userId);
			}
   		if (preferences.getString("type","2").equals("1")) {
   			// The saved month text is stored under key "1"; when none is saved, it falls back to
   			// the year and month of the current week's Monday.
   			showTimeText.setText(preferences.getString("1",getCurrentMonthText()));
   			getCurrentMonthText();
		}else if (preferences.getString("type","2").equals("2")){
   			showSavedWeek();
		}
		}
   		
   	 
    }

      
    /**
     * 查询该老师所带班级信息
     */
    public void loadClassBindInfo(String teacherId) {
    	// Runs asynchronously; on success the teacher's classes are appended to the spinner and a
    	// selection is made, which fires the spinner listener and loads the ranking.
    	classApi.getClassBindInfo(teacherId, new HttpRequest.OnResponseListener() {
				
    		@Override
    		public void responseSuccess(Object data) {
        		handleClassBindInfo((ClassBindInfo) data);
    		}

			public void handleClassBindInfo(ClassBindInfo response) {
				Gson gson = new Gson();
				classInfos=null;
				gradeClasses=new ArrayList<GradeClassBean>();
				// relationships holds a JSON array of class records; a null parse result is
				// replaced by an empty list so the loop below is skipped.
				classInfos = gson.fromJson(response.relationships,new TypeToken<List<ClassBindInfo.ClassInfo>>() {}.getType());
				if (classInfos == null) {
					classInfos = new ArrayList<ClassBindInfo.ClassInfo>();
				}
				for (int i = 0; i < classInfos.size(); i++) {
					GradeClassBean bean=new GradeClassBean();
					bean.setClassesName(classInfos.get(i).className);
					bean.setGradesName(classInfos.get(i).gradeName);
					bean.setClessesId(classInfos.get(i).classNo);
					bean.setGradesId(classInfos.get(i).gradeNo);
					gradeClasses.add(bean);
					// The spinner label is the grade name followed by the class name, and that
					// same string is the key in teacherClassIds.
					spinnerItems.add(classInfos.get(i).gradeName+classInfos.get(i).className);
					teacherClassIds.put(classInfos.get(i).gradeName+classInfos.get(i).className, classInfos.get(i).classNo);
				}
				// A restored session reuses the saved spinner position, and a first launch selects
				// the whole-school entry at position 0.
				if (!preferences.getBoolean(KEY_IS_FIRST, false)) {
					classSpinner.setSelection(preferences.getInt("spinnerPosition",0), true);
				}else{
					classSpinner.setSelection(0, true);
				}
				
			}

			// A failed request leaves the teacher with only the whole-school entry and sends no
			// ranking request from here.
			@Override
			public void responseError(Response response) {
			}
		});
	}
    /**
     * 初始化视图
     */
    private void initViews() {
        noDataText = (TextView) findViewById(R.id.tv_student_star_ranking_no_data);
        backText = (TextView) findViewById(R.id.tv_student_star_ranking_back);
        showTimeText = (TextView) findViewById(R.id.tv_student_star_ranking_show_time);
        leftButton = (ImageButton) findViewById(R.id.ib_student_star_ranking_left);
        rightButton = (ImageButton) findViewById(R.id.ib_student_star_ranking_right);
        weekText = (TextView) findViewById(R.id.tv_student_star_ranking_week);
        monthText = (TextView) findViewById(R.id.tv_student_star_ranking_month);
        noDataText.setTypeface(ElipApp.getInstance().getTypeface());
        backText.setTypeface(ElipApp.getInstance().getTypeface());
        showTimeText.setTypeface(ElipApp.getInstance().getTypeface());
        weekText.setTypeface(ElipApp.getInstance().getTypeface());
        monthText.setTypeface(ElipApp.getInstance().getTypeface());
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        weekText.setOnClickListener(clickListener);
        monthText.setOnClickListener(clickListener);
        queryButton = (ImageButton) findViewById(R.id.iv_student_star_ranking_query);
        backLayout = (LinearLayout) findViewById(R.id.ll_student_star_ranking_back);
        queryButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        classSpinner = (Spinner) findViewById(R.id.spinner_student_star_ranking);
        // A no-op listener until initSpinner installs the real one, after the saved state has been
        // restored.
        classSpinner.setOnItemSelectedListener(emptySelectedListener);
        rankingListView = (ListView) findViewById(R.id.rc_student_star_ranking_listview);
        // The adapter receives rankList and the initial rank; later rank changes are passed in
        // through setMyRank.
        rankingAdapter = new RankingListAdapter(StudentStarRankingActivity.this,rankList,myRank);
        footerView=LayoutInflater.from(this).inflate(R.layout.listview_star_foot_layout, null);
		addMoreLayout=(LinearLayout) footerView.findViewById(R.id.ll_star_foot_layout_add_more);
		addMoreLayout.setOnClickListener(clickListener);
		addMoreText=(TextView) footerView.findViewById(R.id.tv_star_foot_layout_add_more_text);
		myRankItem=footerView.findViewById(R.id.bottom_star_foot_layout_item);
		myRankImage=(ImageView) footerView.findViewById(R.id.iv_rc_item_star_ranking_numb);
		myPortrait=(ImageView) footerView.findViewById(R.id.iv_rc_item_star_ranking_portrait);
		myRankText=(TextView) footerView.findViewById(R.id.tv_rc_item_star_ranking_numb);
		myNameText=(TextView) footerView.findViewById(R.id.tv_rc_item_star_ranking_name);
		myClassText=(TextView) footerView.findViewById(R.id.tv_rc_item_star_ranking_class);
		myStarsText=(TextView) footerView.findViewById(R.id.tv_rc_item_star_ranking_star_numb);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        rankingListView.addFooterView(footerView);
        rankingListView.setAdapter(rankingAdapter);
        rankingListView.setOnScrollListener(this);
        rankingAdapter.notifyDataSetChanged();
    }

    public void showSavedWeek() {
        // Reads the week start saved under key "2" by onDestroy, with a fixed default when none is
        // saved; the text must have three dot-separated numbers, or parsing throws.
        String strW = preferences.getString("2", "2016.03.03");
	        Log.d("=====ymd==","strW="+strW);
        String[] ymd = strW.split("\\.");
        int year = Integer.valueOf(ymd[0]);
        int month = Integer.valueOf((ymd[1]));
        int day = Integer.valueOf((ymd[2]));
	        currentMonday = new DateTime(year, month, day, 0, 0);
	        // Moving to Monday lets any saved day of the week give the same displayed range.
	        currentMonday = currentMonday.withDayOfWeek(1);  // 获取星期一
	        String date_1 = currentMonday.plusDays(0).toString("yyyy.MM.dd");
	        String date_7 = currentMonday.plusDays(6).toString("yyyy.MM.dd");
	        showTimeText.setText(date_1 + "-" + date_7);
    }
   
    /**
     * 获取显示时间的查询日期，月查询为yyyy-MM，周查询为本周开始日期yyyy-MM-dd
     */
    public String getQueryDate() {
        String startTime;
        startTime = showTimeText.getText().toString().trim();
        
        // An empty time text is returned as it is; otherwise the text is converted according to
        // queryType, or according to the saved type when queryType is unset or the text "null".
        if (startTime != null && !TextUtils.isEmpty(startTime)) {//判断截取的时间是否为空
	        	if (queryType != null && !queryType.equals("null") && !TextUtils.isEmpty(queryType)) {
	        		
					// A month text "yyyy.MM" becomes "yyyy-MM".
					if (queryType.equals("1")) {
						startTime=startTime.replace(".", "-");
					}else if (queryType.equals("2")) {
						 
						 // "[^-]*$" matches the end date after the last "-", so splitting on it
						 // leaves the start date plus that "-"; dropping the final character and
						 // replacing the dots turns "yyyy.MM.dd-yyyy.MM.dd" into the start date
						 // "yyyy-MM-dd".
						 String strings [] = Pattern.compile("[^-]*$").split(startTime);
						 //去掉最后一个"-"之后的结束日期，保留开始日期
					     String ymdStars = strings[0];
				         startTime = ymdStars.substring(0,ymdStars.length()-1).replace(".", "-");
					}
				}else  {
					// When nothing is saved, the first test's default of "1" selects month
					// parsing.
					if (preferences.getString("type", "1").equals("1")) {//月查询
						queryType=preferences.getString("type", "1");
						 startTime=startTime.replace(".", "-");
					} else if (preferences.getString("type", "2").equals("2")){//周查询
						 queryType=preferences.getString("type", "2");
						 String strings [] = Pattern.compile("[^-]*$").split(startTime);
						 //去掉最后一个"-"之后的结束日期，保留开始日期
					     String ymdStars = strings[0];
				         startTime = ymdStars.substring(0,ymdStars.length()-1).replace(".", "-");
					}
				}
	        	
        }
        return startTime;
    }
    
    private void initSpinner() {
        // Each drop-down row is inflated again so the app typeface can be set on its text view
        // before the base adapter fills it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_self_item, spinnerItems) {  
           @Override  
           public View getDropDownView(int position, View convertView, ViewGroup parent) {  
               LayoutInflater inflater = getLayoutInflater();  
               convertView = inflater.inflate(R.layout.my_simple_spinner_dropdown_item, null, false);  
               TextView tv = (TextView) convertView.findViewById(R.id.text_drop_down);
               tv.setTypeface(ElipApp.getInstance().getTypeface());
               return super.getDropDownView(position, tv, parent);  
           }  
       };  
       adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
       classSpinner.setAdapter(adapter);
       // State is restored after the adapter is set, because restoring may select a spinner
       // position, and before the real listener and timeWatcher are attached.
       restoreQueryState(preferences.getBoolean(KEY_IS_FIRST, true)); 
       classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int arg2, long arg3) {
					((TextView) view).setTypeface(ElipApp.getInstance().getTypeface());
					// A new class selection drops the loaded rows and the found rank, then reloads
					// page 1.
					String item = (String) classSpinner.getSelectedItem(); 
					selectedClass = item;
					if (rankList!=null) {
						rankList.clear();
					}
					myRank=DEFAULT_RANK;
					rankingAdapter.setMyRank(myRank);
					refreshRanking();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
		});
       // Attached last, so only later changes to the time text, from the arrows or tabs, reload
       // the ranking.
       showTimeText.addTextChangedListener(timeWatcher);
    }
    /**
     * Every change to the period text reloads page 1 for the new period.
     */
    TextWatcher timeWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			refreshRanking();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The old rows are cleared before the text changes, so the reload does not append to
			// the previous period's rows.
			rankList.clear();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
    /**
     * Placeholder used between initViews and initSpinner.
     */
    AdapterView.OnItemSelectedListener emptySelectedListener=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	 
	 
	private void loadNextPage() {
		 // The page size is 3, so the page count is the total divided by 3, rounded up: a total of
		 // 7 gives 7/3 + 1 = 3 pages.
		 int total = totalCount;
		 int pagerNum = Integer.valueOf("3");
		 int pagerQuantity = 0;//页码数
		 if (total%pagerNum == 0) {
			 pagerQuantity = total/pagerNum;
		 }else {
			 pagerQuantity = total/pagerNum + 1;
		}
		// Fetches the next page only while pages remain; the new rows are appended to rankList
		// when the response arrives.
		if (currentPage < pagerQuantity && currentPage != pagerQuantity) {
			currentPage++;
			if ("2".equals(userType)) {
				// A whole-school query sends the school number, and a class query sends the class
				// id with an empty school number.
				if (classSpinner.getSelectedItem().toString().equals("全校")) {
					requestStarRanking(queryType, getQueryDate(),teacherClassIds.get(classSpinner.getSelectedItem().toString()),
							"3",String.valueOf(currentPage), userId,teacherSchoolNos.get("全校"),false);
				}else {
					requestStarRanking(queryType, getQueryDate(),teacherClassIds.get(classSpinner.getSelectedItem().toString()),
							"3",String.valueOf(currentPage), userId,"",false);
				}
			}
			if ("1".equals(userType)) {
				if (classSpinner.getSelectedItem().toString().equals("全校")) {
					requestStarRanking(queryType, getQueryDate(),studentClassIds.get(classSpinner.getSelectedItem().toString()),
							"3",String.valueOf(currentPage), userId,studentSchoolNos.get("全校"),false);
				}else {
					requestStarRanking(queryType, getQueryDate(),studentClassIds.get(classSpinner.getSelectedItem().toString()),
							"3",String.valueOf(currentPage), userId,"",false);
				}
			}
		}
		// Once the last page has been requested, for example page 3 of 3, the load-more row is
		// hidden.
		if (currentPage == pagerQuantity) {
			addMoreLayout.setVisibility(View.GONE);
		}else {
			addMoreLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示加载对话框
	 */
	private void showLoading(String content) {
		// The dialog is created and shown only while loadingDialog is null; once it exists, later
		// calls leave it as it is.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.show(this, "", content, false);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	/**
	 * 关闭加载对话框
	 */
	private void dismissLoading() {
		if ((loadingDialog != null) && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
    /**
     * The first two parameters carry the query type and the query date, not a date range; pageSize
     * and pageCur are decimal strings, and isFirst marks a request for the caller's own rank
     * rather than for a page of rows.
     */
    private void requestStarRanking(String startDate,String endDate,final String classId,String pageSize,String pageCur,final String id,String schoolNo,final boolean isFirst) {
    	if ("2".equals(userType)) {
    		myRankItem.setVisibility(View.GONE);
		}
    	showLoading(getString(R.string.loading));
    	final long requestStart=System.currentTimeMillis();
    	// Only an own-rank request sends the user id; page requests send an empty id.
    	final String myUserId=(isFirst==true?id:"");
    	registerManager.getAllstudentstarRanking(startDate, endDate, classId, pageSize, pageCur, myUserId,schoolNo, new HttpRequest.OnResponseListener() {
	    	
	        @Override
	        public void responseSuccess(Object data) {
	            handleRankingResponse((RankingResponse) data);
	        }

	        public void handleRankingResponse(RankingResponse response) {
	        	// The dialog stays up for at least one second: if the response took 300 ms, the
	        	// timer dismisses it after another 700 ms.
	        	long elapsed=System.currentTimeMillis()-requestStart;
	        	// 加载对话框至少显示1秒
	        	if (elapsed<1000) {
					Timer timer=new Timer();
					timer.schedule(new TimerTask() {
					    @Override
					    public void run() {
					        dismissLoading();
					    }
					}, 1000-elapsed);
	        	}else{
	        		dismissLoading();
	        	}
	            // The code "0" means success; any other code shows the server message in a toast.
	            if (response.getCode().equals("0")) {
	            	// Own-rank responses go to myRankList and the footer row; every other response
	            	// goes to the shared page list.
	            	if (isFirst && myUserId!=null && !TextUtils.isEmpty(myUserId) && response.getInfo().getStarsRankList()!=null) {
	            		List<StarRankItem> rs=response.getInfo().getStarsRankList();
	            		if (myRankList!=null) {
	            			myRankList.clear();
	            		}
	            		for (int i = 0; i < rs.size(); i++) {
	            			myRankList.add(new StarRankItem(rs.get(i).getRank(),rs.get(i).getHeadUrl(),rs.get(i).getNickName(),rs.get(i).getClassName(), rs.get(i).getTotleStars(), rs.get(i).getId()));
	            		}
		            	// The footer is filled only when exactly one entry came back; the portrait
		            	// URL is the request host plus "pic/headpic" plus the head URL path.
		            	if (rs.size()==1) {
		            		rankingAdapter.notifyDataSetChanged();
		            		myRankText.setText(myRankList.get(0).getRank());
		            		ImageLoader.getInstance().displayImage(ElipRequestUrlBuilder.getInstance().getUrlHost()+"pic/headpic"+myRankList.get(0).getHeadUrl(), myPortrait);
		            		myNameText.setText(myRankList.get(0).getNickName());
		            		myClassText.setText(myRankList.get(0).getClassName());
		    				myStarsText.setText(myRankList.get(0).getTotleStars());
		            	}
	            	}else{
	            		List<StarRankItem> rs=response.getInfo().getStarsRankList();
	            		for (int i = 0; i < rs.size(); i++) {
	            			// A missing head URL gives an empty image URL instead of a bare host
	            			// prefix.
	            			String url=(rs.get(i).getHeadUrl()==null || TextUtils.isEmpty(rs.get(i).getHeadUrl())?"":ElipRequestUrlBuilder.getInstance().getUrlHost()+"pic/headpic"+rs.get(i).getHeadUrl());
	            			rankList.add(new StarRankItem(rs.get(i).getRank(),url,rs.get(i).getNickName(),rs.get(i).getClassName(), rs.get(i).getTotleStars(), rs.get(i).getId()));

	        				// If the caller appears among the loaded rows, its rank is kept and
	        				// the adapter highlights that row.
	        				if (rs.get(i).getUserId() != null && rs.get(i).getUserId().equals(id)) {
	        				    myRank = rs.get(i).getRank();
	        					rankingAdapter.setMyRank(myRank);
	        				} 
						}
	            		// An empty page shows the no-data text and hides load-more.
	            		if (rs.size()>0) {
	            			noDataText.setVisibility(View.GONE);
				        	addMoreLayout.setVisibility(View.VISIBLE);
	            			rankingAdapter.notifyDataSetChanged();	
	                	}else {
				        	addMoreLayout.setVisibility(View.GONE);
				        	noDataText.setVisibility(View.VISIBLE);
	                	}
	            		// The page count uses the same rounding up as loadNextPage; with 3 or
	            		// fewer rows in total there is no further page, so load-more is hidden.
	            		totalCount=response.getInfo().getTotal();
	            		int total = totalCount;
	            		int pagerNum = Integer.valueOf("3");
	            		int pagerQuantity = 0;//页码数
	            		 if (total%pagerNum == 0) {
	            			 pagerQuantity = total/pagerNum;
	        			 }else {
	        				 pagerQuantity = total/pagerNum + 1;
	        			}
	            		if (pagerQuantity<=1) {
	            			addMoreLayout.setVisibility(View.GONE);
						}else{
							addMoreLayout.setVisibility(View.VISIBLE);
						}
	            	}
	            	// Checked after every response, with whatever myRank holds at that moment: the
	            	// footer row stays visible while the student's own row has not been found in
	            	// the list, and it is hidden once the list highlights it.
	            	if ("1".equals(userType)) {
	            		if (myRankList.size()> 0) {
	            			myRankItem.setVisibility(View.VISIBLE);
	            			if (myRank.equals(DEFAULT_RANK)) {
	            				myRankItem.setVisibility(View.VISIBLE);
							}else{
								myRankItem.setVisibility(View.INVISIBLE);
							}
	                	}else{
	                		myRankItem.setVisibility(View.INVISIBLE);
	                	}
	            	}
	                
	            } else {
	                Toast.makeText(StudentStarRankingActivity.this, response.getMsg().toString(), Toast.LENGTH_LONG).show();
	            }
	        }

	        @Override
	        public void responseError(Response response) {
	            // A failed request only closes the dialog; the list keeps its current rows.
	            dismissLoading();
	   		}

	    });
	}
    
	/**获取本地时间*/
    public void initCurrentTime() {
        // Parses currentTime through DateUtils into the year, month, week fields and day; if
        // parsing throws, the fields that were not set keep their defaults of 0.
        try {
            currentYear = dateUtils.getYear(currentTime);
            currentMonth = dateUtils.getMonth(currentTime);
            weekOfYear = dateUtils.getWeekOfYear(currentTime);//计算指定日期是第几周
            weekStartDate = dateUtils.getMondayOfWeek(currentYear, weekOfYear);
            weekEndDate = dateUtils.getSundayOfWeek(currentYear, weekOfYear);
            dayOfMonth =  dateUtils.getDayOfMonth(currentTime);//Day
            Log.d("时间====", "  DateHelper.GetDateTime();="+currentTime+" ;\nGet年="+dateUtils.getYear(currentTime)+" ;\nGet天="+dateUtils.getDayOfMonth(currentTime)+" ;\nGet月="+dateUtils.getMonth(currentTime)
            +" ;\ngetWeekDay(time)="+dateUtils.getDayOfWeek(currentTime)+dateUtils.getChineseWeekday(currentTime)+" ;\n计算指定日期某年的第几周="+weekOfYear+" ;\n计算某年某周的开始日期="+dateUtils.getMondayOfWeek(2016, weekOfYear)
            +" ;\n计算某年某周的结束日期="+dateUtils.getSundayOfWeek(2016, weekOfYear));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }
    public String getCurrentMonthText() { 
    	// Also refreshes currentYear and currentMonth; the returned text is the year and month, in
    	// yyyy.MM form, of the current week's Monday.
    	currentYear = dateUtils.getYear(currentTime);
        currentMonth = dateUtils.getMonth(currentTime);
    	 currentMonday = new DateTime();
		 currentMonday = currentMonday.withDayOfWeek(1); // 获取星期一
		 String strW1 = currentMonday.toString("yyyy.MM");
		return strW1;
    }
    /**
     * 获取当前本周的前一个周或后一个周
     */
    public void changeWeek(int rw ){
    	// 0 moves one week back, 1 moves one week forward, and any other value leaves the week as
    	// it is; rewriting the text fires timeWatcher, which reloads.
    	if(rw==0){
    		currentMonday = currentMonday.plusDays(-7);
    	}
    	if(rw==1){
    		currentMonday = currentMonday.plusDays(7);
    	}
    	String date_1 = currentMonday.plusDays(0).toString("yyyy.MM.dd");
        String date_7 = currentMonday.plusDays(6).toString("yyyy.MM.dd");
        showTimeText.setText(date_1 + "-" + date_7);
    }
    /**
     * 获取上个月或下个月
     */
    public void changeMonth(int rm){
    	// Expects showTimeText in "yyyy.MM" form; the year is the text before the first dot and
    	// the month the text after it.
    	String text = showTimeText.getText().toString();
    	String String1 = text.substring(0, text.indexOf("."));//获取年
        String string2 = text.substring(text.indexOf(".") + 1, text.length());//获取月
        String string3;
        if(string2.substring(0).equals("0")){//月含"0"
        	string3 = string2.substring(1, string2.length()-1);
        }else{
        	string3 = string2;
        }
        // Integer.valueOf accepts a leading zero, so "03" gives 3.
        int int1 = Integer.valueOf(String1);
        int int2 = Integer.valueOf(string3) ;
        
        // Month 1 goes back to month 12 of the year before.
        if(rm==0){//前一个月
        	if(int2==1){
        		int1 -= 1;
        		int2 = 12;
        	}else{
        		int2 -= 1;
        	}
        }
        if(rm==1){//后一个月
        	// Moving forward stops at the current month and shows a toast; month 12 goes on to
        	// month 1 of the next year.
        	if(int1 == currentYear && int2 == currentMonth){
        		Toast.makeText(StudentStarRankingActivity.this,getString(R.string.Has_not_come_next_month), Toast.LENGTH_LONG).show();
        		dismissLoading();
        	}else{
        		if(int2==12){
            		int1 += 1;
            		int2 = 1;
            	}else{
            		int2 += 1;
            	}
        	}
        	
        }
        
        // The month is zero-padded again so the text keeps the "yyyy.MM" form.
        if(int2<10){
        	showTimeText.setText(int1+".0"+int2);
        }else{
        	showTimeText.setText(int1+"."+int2);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        int itemsLastIndex = rankingAdapter.getCount() - 1;   //数据集最后一项的索引
        int lastIndex = itemsLastIndex +1;//加上底部的loadMoreView项
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == lastIndex){
            //如果是自动加载,可以在这里放置异步加载数据的代码
        }

    }
    @SuppressLint("LongLogTag")
	@Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer too, so when 7 rows in total are all loaded it is 8,
        // which equals totalCount + 1, and load-more is hidden; any smaller count shows it.
        visibleCount = visibleItemCount;

        // 判断滚动到底部totalItemCount
        if (totalItemCount == totalCount + 1) {// 加载完毕
        	addMoreLayout.setVisibility(View.GONE);
    	    
        } else if(totalItemCount > totalCount + 1) {
        	addMoreLayout.setVisibility(View.GONE);
        }else{
        	addMoreLayout.setVisibility(View.VISIBLE);
        }

    }

	private void refreshRanking() {
		// Always reloads page 1; a teacher sends one page request, and a student sends a page
		// request and then a second request for their own rank.
		currentPage=1;
		if ("2".equals(userType)) {
			// The class id comes from the map for the selected label, so the whole-school label
			// sends an empty class id together with the school number.
			if (classSpinner.getSelectedItem().toString().equals("全校")) {
				requestStarRanking(queryType, getQueryDate(),teacherClassIds.get(classSpinner.getSelectedItem().toString()),
						"3",String.valueOf("1"), userId,teacherSchoolNos.get("全校"),false);
			}else{
				requestStarRanking(queryType, getQueryDate(),teacherClassIds.get(classSpinner.getSelectedItem().toString()),
						"3",String.valueOf("1"), userId,"",false);
			}
		}
		if ("1".equals(userType)) {
			if (classSpinner.getSelectedItem().toString().equals("全校")) {
				requestStarRanking(queryType, getQueryDate(),studentClassIds.get(classSpinner.getSelectedItem().toString()),
						"3",String.valueOf(currentPage), userId,studentSchoolNos.get("全校"),false);
			}else{
				requestStarRanking(queryType, getQueryDate(),studentClassIds.get(classSpinner.getSelectedItem().toString()),
						"3",String.valueOf(currentPage), userId,"",false);
			}
			// The own-rank request always sends an empty school number, with the class id of the
			// current selection.
			requestStarRanking(queryType, getQueryDate(),studentClassIds.get(classSpinner.getSelectedItem().toString()),
					"3",String.valueOf(currentPage), userId,"",true);
		}
    	// Redraws at once with whatever rankList holds now, before any response has arrived.
    	rankingAdapter.notifyDataSetChanged();
	}

	private String getWeekStartText() {
		// Returns the week start, which is the text before the first "-"; an empty text gives an
		// empty string.
		String text = showTimeText.getText().toString(); 
    	String matchesStringArray;
		if(!TextUtils.isEmpty(text)){ 
    		matchesStringArray = text.substring(0, text.indexOf("-"));
    	}else{ 
    		matchesStringArray="";
    	}
		return matchesStringArray;
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Saves the spinner position and type for restoreQueryState; a null queryType is read back
    	// as the default type.
    	preferences.edit().putInt("spinnerPosition", classSpinner.getSelectedItemPosition()).commit();
    	preferences.edit().putString("type", queryType).commit();
    	// Month text is stored under key "1", and a week's start date under key "2", which
    	// showSavedWeek reads back.
    	if (preferences.getString("type","1").equals("1")) {
	    	preferences.edit().putString("1", showTimeText.getText().toString()).commit();
    	}else if (preferences.getString("type","2").equals("2")){
    		preferences.edit().putString("2", getWeekStartText()).commit();
    	}
    }
}
