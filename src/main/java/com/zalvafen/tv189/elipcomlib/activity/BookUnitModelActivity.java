/*
 * Shows one unit as a list of sections on the left, paged five at a time, and the selected
 * section's steps in a fragment on the right; a tapped step starts the learning engine. initViews
 * reads the book and unit from the extras and builds each group's sdPath from the ids. It also
 * sets up the list, page dots, arrows and step listener, and onCreate then shows section 0.
 * Tapping a section swaps the fragment, scrolling moves the current page, and the arrows scroll
 * one page.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.adapter.SectionAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.CourseBean;
import com.zalvafen.tv189.elipcomlib.beans.GroupBean;
import com.zalvafen.tv189.elipcomlib.beans.SectionBean;
import com.zalvafen.tv189.elipcomlib.beans.StepBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.UnitModelFragment3;
import com.zalvafen.tv189.elipcomlib.utils.EngineClient;
import com.zalvafen.tv189.elipcomlib.utils.EngineClient.StartError;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.MessageToast;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

import java.util.ArrayList;

/**
 * 课本-单元-模块页面
 */
public class BookUnitModelActivity extends BaseActivity implements OnClickListener,
															OnScrollListener,OnItemClickListener{

	private FrameLayout userButton;

	private TextView bookNameView;

	private BookBean book;

	private Bundle extras = null;

	private ImageView upArrow;
	
	private ImageView downArrow;
	
	private LinearLayout dotLayout;
	
	private LinearLayout leftLayout;

	private ListView sectionList;

	private  Button teacherControlButton;

	private SectionAdapter sectionAdapter;

	private FragmentTransaction transaction;

	private UnitBean unit;

	private ArrayList<SectionBean> sections;

	private ArrayList<CourseBean> courses = new ArrayList<CourseBean>();

	private OnClickListener stepClickListener;
	private UnitModelFragment3 unitModelFragment;

	/**
	 * Index of the five-section page at the top of the list; onScroll updates it, and the arrow
	 * clicks and updateDots read it.
	 */
	private int  currentPage = 0;

	private UserInfoBean userInfo;
	
	private int sectionCount;
	
	/**
	 * Number of five-section pages, rounded up; one dot is created for each page.
	 */
	private int pageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookunitmodel_main3);

		initViews();
		// Section 0 must exist, since showUnitModelFragment indexes sections directly.
		showUnitModelFragment(0);
	}

	private void updatePageCount(ArrayList<SectionBean> sections) {
		try{
			sectionCount = sections.size();
			if (sectionCount <= 0){
				pageCount = 0;
				leftLayout.setVisibility(View.GONE);
			}else if (sectionCount <= 5){
				pageCount = 1;
			}else if (sectionCount > 5){
				// Rounds up: 12 sections give 12/5 = 2 with a remainder, so 3 pages; 10 sections
				// give exactly 2.
				if ((sectionCount % 5) == 0){
					pageCount = sectionCount / 5;
				}else{
					pageCount = (sectionCount / 5) + 1;
				}
			}
		}catch(Exception e){
			// If the section list is null, size() throws; that case is caught here and handled
			// like an empty unit, with no pages and the left panel hidden.
			e.printStackTrace();
			pageCount = 0;
			leftLayout.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		extras = getIntent().getExtras();
		book = (BookBean) extras.getParcelable("Book");
		unit = (UnitBean) extras.getParcelable("Unit");

		userInfo = ElipApp.getInstance().getUserInfo();
		// Runs before the step listener is built, so every group already carries its built path
		// when a step is tapped.
		assignSdPaths();
		sections = unit.getSectionList();
		userButton = (FrameLayout) findViewById(R.id.user_bt);
		teacherControlButton =(Button) findViewById(R.id.teacher_control);
		teacherControlButton.setTypeface(ElipApp.getInstance().getTypeface());

		// Teachers (user type "2") get the class control button in place of the user button.
		if(userInfo.getUserType().equals("2")){
			userButton.setVisibility(View.GONE);
			teacherControlButton.setVisibility(View.VISIBLE);
		}else{
			userButton.setVisibility(View.VISIBLE);
			teacherControlButton.setVisibility(View.GONE);
		}
		teacherControlButton.setOnClickListener(this);

		bookNameView = (TextView) findViewById(R.id.bookname);
		bookNameView.setTypeface(ElipApp.getInstance().getTypeface());
		leftLayout = (LinearLayout)findViewById(R.id.left_layout);
		upArrow = (ImageView)findViewById(R.id.left_up_arrow);
		downArrow = (ImageView)findViewById(R.id.left_down_arrow);
		dotLayout = (LinearLayout)findViewById(R.id.left_dot_layout);
		// The page count must be known before createDots, which adds one dot per page.
		updatePageCount(sections);
		createDots();
		
		// The list starts on its first page, so the up arrow is off; the down arrow is on only
		// when there are more than five sections.
		upArrow.setImageResource(R.drawable.left_up_arrow_off);

		if(pageCount > 1){
			downArrow.setImageResource(R.drawable.left_down_arrow_on);
		}else{
			downArrow.setImageResource(R.drawable.left_down_arrow_off);
		}
		upArrow.setOnClickListener(this);
		downArrow.setOnClickListener(this);
		

		sectionList = (ListView) findViewById(R.id.section_list);
		sectionList.setOnScrollListener(this);
		sectionList.setOnItemClickListener(this);
		sectionAdapter = new SectionAdapter(unit.getSectionList(), BookUnitModelActivity.this,book.getSdPath());
		sectionList.setAdapter(sectionAdapter);

		bookNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		userButton.setOnClickListener(this);
		bookNameView.setText(unit.getUnitName());
		stepClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final StepBean stepBean = (StepBean) v.getTag();
				// The step is read from the tapped view's tag. A single group is launched
				// directly, several are first turned into courses, and no groups show a message.
				if(stepBean.getGroupList() != null && stepBean.getGroupList().size() > 0){
					if (stepBean.getGroupList().size() == 1) {
						GroupBean groupBean = (GroupBean) stepBean
								.getGroupList().get(0);
						try {
							EngineClient.startEngine(getApplicationContext(),
									groupBean.getSdPath());
						} catch (StartError e) {
							// Engine start failures are only logged; the user sees nothing.
							e.printStackTrace();
						}
					}else if (stepBean.getGroupList().size() > 1) {
						// All groups of the step are converted into courses, but only the first
						// one is opened.
						collectCourses(stepBean);
						if (courses != null && courses.size() > 0) {
							// 打开第一个课程
							try {
								EngineClient.startEngine(getApplicationContext(),courses.get(0).getSdPath());
							} catch (StartError e) {
								e.printStackTrace();
							}
						}
					}
				}else{
				new MessageToast(BookUnitModelActivity.this).show(
						getString(R.string.grouplist_null),Toast.LENGTH_SHORT);
				}
			}
		};

		loadUserHead();

	}
	
	private void createDots(){
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(this);
			dotLayout.addView(dot, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Dot images are set right after creation, so the first page's dot starts highlighted.
		updateDots();
	}
	
	private void updateDots(){
		for(int i = 0 ; i < pageCount ; i++){
			((ImageView)dotLayout.getChildAt(i)).setImageResource(R.drawable.left_dot_off);
		}
		((ImageView)dotLayout.getChildAt(currentPage)).setImageResource(R.drawable.left_dot_on);
	}

	private void loadUserHead() {
		UserInfoBean userInfo = UserInfoManager.getInstance(this).getUserInfo();
		if (userInfo != null) {
			String headUrl = userInfo.getHeadUrl();
			ImageView userHeadIv = (ImageView) findViewById(R.id.user_head_iv);
			if (!TextUtils.isEmpty(headUrl)) {
				Netroid.displayImage(headUrl, userHeadIv);
			} else {
				userHeadIv.setImageResource(R.drawable.noheadphoto);
			}
		}
	}

	private void closeActivity() {
		finish();
	}

	private void collectCourses(StepBean stepBean) {
		/**
		 * 清空
		 */
		courses.clear();
		if(stepBean.getGroupList() != null){
			for (int i = 0; i < stepBean.getGroupList().size(); i++) {
				GroupBean groupBean = stepBean.getGroupList().get(i);

				CourseBean courseBean = new CourseBean();
				courseBean.setCourseId(groupBean.getGroupId());
				courseBean.setCourseName(groupBean.getGroupName());
				courseBean.setCoverName(groupBean.getCoverName());
				courseBean.setTemplateName(groupBean.getTemplateName());
				courseBean.setSort(groupBean.getSort());
				// sdStepPath gets the book's root path, while sdPath gets the per-group path built
				// by assignSdPaths.
				courseBean.setSdStepPath(book.getSdPath());
				courseBean.setSdPath(groupBean.getSdPath());

				courses.add(courseBean);
			}
		}
	}

	/**
	 * 设置sdpath
	 */
	private void assignSdPaths() {
		for (int i = 0; i < unit.getSectionList().size(); i++) {
			SectionBean sectionBean = unit.getSectionList().get(i);
			ArrayList<StepBean> stepBeans = sectionBean.getStepList();

			for (int j = 0; j < stepBeans.size(); j++) {
				StepBean stepBean = stepBeans.get(j);
				ArrayList<GroupBean> groupBeans = stepBean.getGroupList();

				// Steps without a group list are skipped; section and step lists are read without
				// null checks.
				for (int k = 0; groupBeans != null && k < groupBeans.size(); k++) {
					GroupBean groupBean = groupBeans.get(k);
					StringBuffer path = new StringBuffer();
					path.append(book.getSdPath()).append("/");
					// Example: book root "/data/b", book 7, unit 3, section 2, step 5, group 9
					// gives "/data/b/7_3_2_5_9".
					path.append(book.getBookId())
							.append("_")
							.append(unit.getUnitId())
							.append("_")
							.append(sectionBean.getSectionId())
							.append("_")
							.append(stepBean.getStepId())
							.append("_")
							.append(groupBean.getGroupId());

					groupBean.setSdPath(path.toString());
				}
			}
		}
	}

	/**
	 * 重新创建FRAGMENT
	 */
	public void showUnitModelFragment(int position) {

		transaction = getSupportFragmentManager().beginTransaction();

		if (unitModelFragment != null) {
			// The previous fragment is hidden in the same transaction that replaces the container,
			// so only the new section's steps show.
			transaction.hide(unitModelFragment);
		}
		// A new fragment is made on every call; the step listener is attached before its data is
		// set.
		unitModelFragment = new UnitModelFragment3();
		unitModelFragment.setStepClickListener(stepClickListener);
		unitModelFragment.setData(sections.get(position), "", book);

		transaction.replace(R.id.rigth_area_lay1, unitModelFragment);
		// Each swap is pushed onto the back stack, but the back key handler finishes the whole
		// activity.
		transaction.addToBackStack(null);

		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes on back, and super still receives the key event.
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.teacher_control:
				// Class control acts on whichever section fragment is showing at the time.
				unitModelFragment.openClassControl();
				break;
			case R.id.left_up_arrow:
				if (currentPage > 0) {
					// Scrolls to the first item of the previous page; for example, currentPage 2
					// scrolls to position 5.
					sectionList.smoothScrollToPosition((currentPage - 1) * 5);
				}
				break;
			case R.id.left_down_arrow:
				if (currentPage < pageCount - 1) {
					// Scrolls to the last item of the next page; for example, currentPage 0
					// scrolls to position 9, bringing items 5 to 9 into view.
					sectionList.smoothScrollToPosition((currentPage + 2) * 5 - 1);
				}
				break;
		}
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection is stored before the fragment swap, and the adapter is refreshed
		// afterwards so the highlighted row is redrawn.
		sectionAdapter.setSelectedPosition(position);
		showUnitModelFragment(position);
		sectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem == 0){
			currentPage = 0;
		}else if(firstVisibleItem/5 >= 0){
			// The page is the first visible item divided by five; for example, item 7 at the top
			// gives page 1.
			currentPage = firstVisibleItem/5;
		}
		updateDots();
		if (firstVisibleItem != 0) {//现在显示的不是第一页
			upArrow.setImageResource(R.drawable.left_up_arrow_on);
			// The down arrow turns off once the last item is visible, that is, when the first
			// visible index plus the visible count equals the total.
			if((firstVisibleItem+visibleItemCount) == totalItemCount){
				downArrow.setImageResource(R.drawable.left_down_arrow_off);
			}else{
				downArrow.setImageResource(R.drawable.left_down_arrow_on);
			}
		} else {//现在显示的是第一页
			upArrow.setImageResource(R.drawable.left_up_arrow_off);
			if((firstVisibleItem+visibleItemCount) == totalItemCount){
				downArrow.setImageResource(R.drawable.left_down_arrow_off);
			}else{
				downArrow.setImageResource(R.drawable.left_down_arrow_on);
			}
		}
	} 
}
