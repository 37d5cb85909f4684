/*
 * Shows pending student verification requests on a paged ViewPager and lets the user approve or
 * reject the students they tick. onCreateView wires up the views and an empty adapter, then
 * loadStudents fetches page 1 (six per request) through ClassApi. On success the list is stored in
 * the static cachedStudents, and showClassList rebuilds the pages, the pointer dots and the
 * empty-state message. Each page view reports ticks and unticks through selectionCallback into
 * selectedStudents. The refuse and confirm buttons send the selected ids with code 2 or 1 through
 * AuditApi; a response code of "0" clears the selection and reloads.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.adapter.MyClassPageAdapter;
import com.zalvafen.tv189.elipcomlib.beans.AuditBean;
import com.zalvafen.tv189.elipcomlib.beans.ClassVerifyStudengListBean;
import com.zalvafen.tv189.elipcomlib.beans.ClassVerifyStudentBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.misc.AuditApi;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elipcomlib.views.TeacherAuditStudentListView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 审核列表
 */
public class AuditFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private final int pageSize = 2;

	private Gson gson = new Gson();

	private List<View> pageViews;

	/**
	 * Static, so every instance shares it and it outlives a recreated fragment; each successful
	 * load replaces it, and updateSelection records nothing while it is null.
	 */
	private static List<ClassVerifyStudentBean> cachedStudents = new ArrayList<ClassVerifyStudentBean>();

	public void setPageCountListener(PageCountListener pageCountListener) {
		this.pageCountListener = pageCountListener;
	}

	private RelativeLayout toastLayout;
	private ViewPager viewPager;
	private MyClassPageAdapter pageAdapter;


	private TextView refuseButton, confirmButton;
	private LinearLayout letterLayout;
	private PagerPointerView pagePointerView;
	private TextView toastText;
	private int selectedIndex = 0;
	/**
	 * Ids are submitted in the order students were ticked; the contains checks in updateSelection
	 * keep each bean in the list at most once.
	 */
	private List<ClassVerifyStudentBean> selectedStudents = new ArrayList<ClassVerifyStudentBean>();
	private AuditApi studentApi;
	private ClassApi classApi;
	private UserInfoBean userInfo;
	
	private int totalStudents;
	private int pageCount;
	private int currentPage;
	private String gradeName;
	private String gradeId;
	private String className;
	private String classId;

	private PageCountListener pageCountListener;

	private Callback selectionCallback = new Callback() {

		@Override
		public void onResult(Object data, boolean result) {
			updateSelection((ClassVerifyStudentBean) data, result);
		}
	};

	/**
	 * When add is true the bean is added once, and when it is false the bean is removed. Adding a
	 * bean already present or removing an absent one changes nothing.
	 */
	private void updateSelection(final ClassVerifyStudentBean info, final boolean add) {
		if (cachedStudents != null) {
			if (add && !selectedStudents.contains(info)) {
				selectedStudents.add(info);
			} else if (!add && selectedStudents.contains(info)) {
				selectedStudents.remove(info);
			}
		}
	}

	/**
	 * The host receives the server's total from updatePageCount before the page count is worked
	 * out.
	 */
	interface PageCountListener {
		public void onPageCount(int total);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every load asks for this page, and nothing here moves it past 1.
		currentPage = 1;
		studentApi = new AuditApi();
		classApi = new ClassApi();
		// Read once per creation; submitVerify sends its user id with each verification.
		userInfo = ElipApp.getInstance().getUserInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Typeface typeface = ElipApp.getInstance().getTypeface();
		View rootView = inflater.inflate(R.layout.fragment_audit_layout, container, false);
		toastText = (TextView) rootView.findViewById(R.id.myclass_textview_toast);
		toastText.setTypeface(typeface);
		toastLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toast);
		viewPager = (ViewPager) rootView.findViewById(R.id.audit_viewpager);
		pagePointerView = (PagerPointerView) rootView.findViewById(R.id.audit_pagerpointerview);
		letterLayout = (LinearLayout) rootView.findViewById(R.id.letterLinearLayout);
		refuseButton = (TextView) rootView.findViewById(R.id.refuse);
		refuseButton.setTypeface(typeface);
		confirmButton = (TextView) rootView.findViewById(R.id.confirm);
		confirmButton.setTypeface(typeface);
		refuseButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		viewPager.setVisibility(View.VISIBLE);
		// The pager is shown and the empty-state message hidden until the first response decides
		// between them.
		toastLayout.setVisibility(View.GONE);
		// The adapter has to exist before the load callback reaches showClassList, which calls
		// setViews and notifyDataSetChanged on it.
		setupPager();
		
		loadStudents();
		loadGradeInfo();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupPager() {
		pageAdapter = new MyClassPageAdapter(null);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * from picks the empty-state message in updateEmptyState, and the only caller passes 3. The
	 * pager goes back to the first page before its views are replaced, so the pager and the
	 * pointer dots agree.
	 */
	private void showClassList(ClassVerifyStudengListBean ClassBean, int from) {
		currentPage = 1;
		viewPager.setCurrentItem(0);
		// Has to run before buildPageViews, which creates one view per pageCount.
		updatePageCount(ClassBean);
		buildPageViews((ClassBean == null ? null : ClassBean.getInfo()));
		pageAdapter.setViews(pageViews);
		pageAdapter.notifyDataSetChanged();
		pagePointerView.setPointerCount(pageViews.size());
		pagePointerView.selectPointer(0);
		// updateEmptyState overrides this straight away and uses GONE when there are no pages.
		viewPager.setVisibility(pageViews.size() == 0 ? View.INVISIBLE : View.VISIBLE);
		updateEmptyState(from);
	}

	/**
	 * Only page 1 gets the fetched students. The later pages get a null list with their page
	 * number i + 1, pageSize and the shared selectionCallback. For example, pageCount 3 gives
	 * views numbered 1, 2 and 3, and only the first has data.
	 */
	private void buildPageViews(List<ClassVerifyStudentBean> studentsExportInfo) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		} else {
			pageViews.clear();
		}
		for (int i = 0; i < pageCount; i++) {
			if (i == 0) {
				pageViews.add(new TeacherAuditStudentListView(getActivity(), studentsExportInfo, i + 1, 0, null,
						pageSize, selectionCallback, 0, null));
			} else {
				pageViews.add(new TeacherAuditStudentListView(getActivity(), null, i + 1, 0, null, pageSize,
						selectionCallback, 0, null));
			}
		}
	}

	/**
	 * Codes 2 and 3 each choose a message; any other code leaves the text as it was.
	 */
	private void updateEmptyState(int errorType) {

		if (pageViews.size() == 0) {
			toastLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			if (errorType == 2) {
				toastText.setText(R.string.load_class_stulist_zore);
			} else if (errorType == 3) {
				toastText.setText(R.string.load_class_stulist_none);
			}
		} else {
			toastLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rounds up the division by six. A total of 13 gives 13 / 6 + 1 = 3 pages, 12 gives exactly 2,
	 * and 0 or less gives 0. Any exception here, for example a null bean, sets pageCount to 0,
	 * which builds no pages and brings up the empty state.
	 */
	private void updatePageCount(ClassVerifyStudengListBean Bean) {

		try {
			totalStudents = Bean.getTotal();
			pageCountListener.onPageCount(totalStudents);
			if (totalStudents <= 0) {
				pageCount = 0;
			} else if (totalStudents <= 6) {
				pageCount = 1;
			} else if (totalStudents > 6) {
				if (totalStudents % 6 == 0) {
					pageCount = totalStudents / 6;
				} else {
					pageCount = totalStudents / 6 + 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pageCount = 0;
		}

	}

	public void loadStudents() {
		// Requests page currentPage with six per page and an empty third argument. Errors are only
		// logged, so the current display stays as it is.
		classApi.getClassVerifyStudents(currentPage, 6, "", new ResponseCallback<ClassVerifyStudengListBean>() {

			@Override
			public void onError(Response error) {
				if (error != null) {
					LogUtils.error(error.getCode() + ": " + error.getMsg());
				}
			}

			@Override
			public void onSuccess(ClassVerifyStudengListBean response) {
				// Replaced before display so that the null check in updateSelection follows the
				// latest response.
				cachedStudents = response.getInfo();
				showClassList(response, 3);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the pointer dots in step when the user swipes.
		pagePointerView.selectPointer(index);
	}

	/**
	 * 
	 *         审核 固定数字
	 *         <p>
	 *         1审核通过
	 *         <p>
	 *         2 审核失败
	 * 
	 */

	@Override
	public void onClick(View view) {
		// Refuse sends code 2 and confirm sends code 1, the fixed verification codes listed above.
		switch (view.getId()) {
		case R.id.refuse:
			submitVerify(2);
			break;

		case R.id.confirm:
			submitVerify(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the four saved values, which default to an empty string, and then reloads the
	 * students.
	 */
	public void loadGradeInfo() {
		gradeName = PreferenceUtils.getInstance(getActivity()).getString("GradeName", "");
		gradeId = PreferenceUtils.getInstance(getActivity()).getString("GradeId", "");
		className = PreferenceUtils.getInstance(getActivity()).getString("ClassName", "");
		classId = PreferenceUtils.getInstance(getActivity()).getString("ClassId", "");
		loadStudents();
	}

	/**
	 * Joins the selected ids with commas and no trailing comma, so ids 5, 8 and 9 become "5,8,9".
	 * If nothing is selected, a toast appears and no request is sent.
	 */
	private void submitVerify(int verifyType) {
		if (selectedStudents != null && selectedStudents.size() > 0) {
			Map<String, String> params = new HashMap<String, String>();
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < selectedStudents.size(); i++) {
				if (i == selectedStudents.size() - 1) {
					stringBuilder.append(selectedStudents.get(i).getId());
				} else {
					stringBuilder.append(selectedStudents.get(i).getId() + ",");
				}

			}
			
			// The code goes as a string together with the action "verify" and the current user's
			// id.
			studentApi.loadAudit(stringBuilder.toString(), verifyType +"", "verify"
					, userInfo.getUserId(), new ResponseCallback<AuditBean>() {
						@Override
						public void onSuccess(AuditBean response) {
							// Code "0" clears the selection before reloading, so the students just
							// handled are not sent again. Any other code shows the server's
							// message and keeps the selection.
							if ("0".equals(response.getCode())) {
								selectedStudents.clear();
								loadStudents();
							} else {
								ToastUtils.showToast(getActivity(), response.getMsg());
							}
						}

						@Override
						public void onError(Response error) {
							ToastUtils.showToast(getActivity(), error.getMsg());
						}
					});
		} else {
			ToastUtils.showToast(getActivity(), getActivity().getResources()
					.getString(R.string.cc_toast_select_student));
		}
	}
}
