/*
 * Shows the students of the class stored in preferences as pages in a ViewPager, marks the ones
 * that match the friendly names as on the local network, and lets the teacher tick students and
 * delete them. loadStudents stores the names and calls requestStudentList, which asks ClassApi for
 * the list. A reply goes to showResult, which counts the pages, builds one list view per page,
 * loads them into the adapter and pointer, and shows either the pager or an empty-state message.
 * Ticks from the page views reach selectedStudents through checkListener. deleteSelectedStudents
 * sends the ticked ids to RegisterManager and then reloads the list. setCountListener and
 * setLockClickListener must be called before the view is created, because onCreateView uses the
 * lock listener and starts a request whose callback calls countListener.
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
import com.zalvafen.tv189.elipcomlib.beans.StuListBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.daltelin.bean.InteractionFriendlyNameBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.views.MyClassStudentListView;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.mod.account.RegisterManager;
import com.zalvafen.tv189.elipteacher.MainActivity;
import com.zalvafen.tv189.elipteacher.fragment.ClassChooseDialogFragment;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView classText;
	private LinearLayout buttonLayout;
	private LinearLayout editLayout;
	private ViewPager viewPager;
	private MyClassPageAdapter pageAdapter;
	private PagerPointerView pointerView;
	private LinearLayout letterLayout;
	/**
	 * Holds one view per page; buildPages clears and refills this list in place, so it is only
	 * null before the first reply arrives.
	 */
	private List<View> pageViews;
	/**
	 * Set to 1 in onCreate and passed as the page argument of every getStudentList call; nothing
	 * in this class changes it.
	 */
	private int pageIndex;
	private int pageCount;
	private int totalCount;
	private TextView editText;
	private TextView cancelText;
	private TextView deleteText;
	private LinearLayout lockStartLayout;
	private UserInfoBean userInfo;
	private ClassApi studentService = new ClassApi();
	private RegisterManager registerManager;
	private Typeface typeface;
	/**
	 * Static, so every instance shares it; each successful reply replaces it.
	 */
	private static List<StuListBean.StudentBean> allStudents = new ArrayList<>();
	/**
	 * 1 is the normal display and 3 is edit mode. The value is passed to each new page view and
	 * pushed to existing ones by refreshPageItems.
	 */
	private int mode = 1;
	private Gson gson = new Gson();
	private RelativeLayout toastLayout;
	private TextView toastText;
	private String gradeName;
	private String gradeId;
	private String className;
	private String classId;
	private StudentCountListener countListener;
	private int pagePosition = 0;

	/**
	 * Each entry is a JSON string parsed into InteractionFriendlyNameBean; its uid is matched
	 * against student user ids, and the list size is reported as the local count.
	 */
	private List<String> friendlyNames;
	// 已经选中的list
	private List<StuListBean.StudentBean> selectedStudents = new ArrayList<StuListBean.StudentBean>();

	/**
	 * Passed unchanged to every MyClassStudentListView.
	 */
	private int listType;// 列表类型

	/**
	 * Given to every page view; data is cast to StudentBean, so the views must pass a student with
	 * each check change.
	 */
	private Callback checkListener = new Callback() {

		@Override
		public void onResult(Object data, boolean isChecked) {
			StuListBean.StudentBean studentBean = (StuListBean.StudentBean) data;
			LogUtils.debug("StudentBean:" + studentBean + "[isChecked]"
					+ isChecked);
			updateSelection(studentBean, isChecked);
		}
	};
	private View.OnClickListener lockClickListener;

	public StudentFragment() {
		super();
	}

	/**
	 * local is the size of friendlyNames and total is the server's total, sent after each
	 * successful reply and again from updatePageCount.
	 */
	interface StudentCountListener {
		void onCountChanged(int local, int total);
	}

	public void setCountListener(StudentCountListener listener) {
		countListener = listener;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setFriendlyNames(List<String> friendlyNames) {
		this.friendlyNames = friendlyNames;
	}

	/**
	 * The listener is attached only in onCreateView, so setting it later has no effect on a view
	 * that already exists.
	 */
	public void setLockClickListener(View.OnClickListener lockClickListener) {
		this.lockClickListener = lockClickListener;
	}

	/**
	 * Uses contains and equals so the list holds no duplicates: ticking the same student twice
	 * adds it once, and unticking one that is not there does nothing.
	 */
	private void updateSelection(StuListBean.StudentBean studentBean,
			boolean isChecked) {
		if (selectedStudents == null) {
			return;
		}
		if (isChecked && !selectedStudents.contains(studentBean)) {
			selectedStudents.add(studentBean);
		} else if (!isChecked && selectedStudents.contains(studentBean)) {
			selectedStudents.remove(studentBean);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageIndex = 1;
		studentService = new ClassApi();
		registerManager = new RegisterManager();
		userInfo = ElipApp.getInstance().getUserInfo();
		typeface = ElipApp.getInstance().getTypeface();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_student_layout, container, false);
		toastLayout = (RelativeLayout) v.findViewById(R.id.rl_toast);
		toastText = (TextView) v.findViewById(R.id.myclass_textview_toast);
		toastText.setTypeface(typeface);
		viewPager = (ViewPager) v.findViewById(R.id.student_viewpager);
		pointerView = (PagerPointerView) v
				.findViewById(R.id.student_pagerpointerview);
		letterLayout = (LinearLayout) v.findViewById(R.id.letterLinearLayout);
		buttonLayout = (LinearLayout) v.findViewById(R.id.myclass_btn_layout);
		editLayout = (LinearLayout) v.findViewById(R.id.myclass_edit_layout);
		classText = (TextView) v.findViewById(R.id.student_class);
		// classText must already be found here because refreshClassInfo writes the grade and class
		// name into it; the call also starts a student request.
		refreshClassInfo();
		editText = (TextView) v.findViewById(R.id.edit_student);
		classText.setTypeface(typeface);
		editText.setTypeface(typeface);
		lockStartLayout = (LinearLayout) v
				.findViewById(R.id.lock_start);
		cancelText = (TextView) v.findViewById(R.id.cancel);
		deleteText = (TextView) v.findViewById(R.id.delete);
		cancelText.setTypeface(typeface);
		deleteText.setTypeface(typeface);
		TextView lockText = (TextView) v.findViewById(R.id.lock_tv);
		lockText.setTypeface(typeface);
		classText.setOnClickListener(this);
		editText.setOnClickListener(this);
		lockStartLayout.setOnClickListener(lockClickListener);
		cancelText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		viewPager.setVisibility(View.VISIBLE);
		toastLayout.setVisibility(View.GONE);
		// The pager and adapter must exist before loadStudents, since the reply handler writes
		// into pageAdapter and pointerView.
		setupViewPager();
		loadStudents(friendlyNames);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupViewPager() {
		// Starts with no views; showResult supplies the page list after each reply.
		pageAdapter = new MyClassPageAdapter(null);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Reads four preference keys, each defaulting to an empty string, and shows grade name
	 * followed directly by class name. For example, "Grade 3" and "Class 2" give "Grade 3Class 2".
	 * It then reloads the list with the current friendly names.
	 */
	public void refreshClassInfo() {
		gradeName = PreferenceUtils.getInstance(getActivity()).getString("GradeName", "");
		gradeId = PreferenceUtils.getInstance(getActivity()).getString("GradeId", "");
		className = PreferenceUtils.getInstance(getActivity()).getString("ClassName", "");
		classId = PreferenceUtils.getInstance(getActivity()).getString("ClassId", "");
		classText.setText(gradeName + className);
		loadStudents(friendlyNames);
	}

	public void clearSelection() {
		selectedStudents.clear();
	}

	public  void loadStudents(List<String> names) {
		friendlyNames = names;
		requestStudentList();
	}

	/**
	 * The 6 passed here matches the six students per page that updatePageCount divides by.
	 */
	public void requestStudentList() {
		studentService.getStudentList(pageIndex,
				6,
				2,
				new ResponseCallback<StuListBean>() {
					@Override
					public void onSuccess(StuListBean result) {
						allStudents = result.getUserInfos();
						totalCount = Integer.parseInt(result.getTotal());
						// Needs a non-null countListener and friendlyNames at this point.
						countListener.onCountChanged(friendlyNames.size(),
								totalCount);
						// pageType 3 selects the "none" message if the reply yields no pages.
						showResult(result, 3);
					}

					@Override
					public void onError(Response errorInfo) {
						if (errorInfo != null) {
							LogUtils.error(errorInfo.getCode() + ": "
									+ errorInfo.getMsg());
						}
						// With a null list, updatePageCount throws inside its try block and sets
						// pageCount to 0, so the empty view shows the pageType 2 message.
						showResult(null, 2);
					}
				});
	}

	/**
	 * Order matters: updatePageCount must run before buildPages because buildPages loops pageCount
	 * times, and pageViews must be built before the adapter and pointer read its size.
	 */
	private void showResult(StuListBean userList, int pageType) {
		viewPager.setCurrentItem(0);
		updatePageCount(userList);
		buildPages(userList == null ? null : userList.getUserInfos());
		pageAdapter.setViews(pageViews);
		pageAdapter.notifyDataSetChanged();
		pointerView.setPointerCount(pageViews.size());
		pointerView.selectPointer(0);
		viewPager.setVisibility(pageViews.size() == 0 ? View.INVISIBLE
				: View.VISIBLE);
		updateEmptyView(pageType);
	}

	/**
	 * Only the first page receives the student list; later pages get null and just their 1-based
	 * page number, along with the shared mode and listener.
	 */
	private void buildPages(List<StuListBean.StudentBean> userList) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		} else {
			pageViews.clear();
		}
		// Flags and sorts the students before page 1 is built with them.
		markLocalStudents(userList);
		for (int i = 0; i < pageCount; i++) {
			if (i == 0) {
				MyClassStudentListView pageView = new MyClassStudentListView(
						getActivity(), userList, i + 1, listType, friendlyNames,
						mode, checkListener, 0, null);
				pageViews.add(pageView);
			} else {
				MyClassStudentListView pageView = new MyClassStudentListView(
						getActivity(), null, i + 1, listType, friendlyNames,
						mode, checkListener, 0, null);
				pageViews.add(pageView);
			}
		}
	}

	/**
	 * Takes the ceiling of total / 6. For example, 13 gives 13 / 6 = 2 with remainder 1, so 3
	 * pages; 12 gives exactly 2; 5 gives 1; 0 or a negative total gives 0. A null list or a
	 * non-numeric total lands in the catch and gives 0 pages.
	 */
	private void updatePageCount(StuListBean userList) {
		try {
			totalCount = Integer.parseInt(userList.getTotal());
			countListener.onCountChanged(friendlyNames.size(), totalCount);
			if (totalCount <= 0) {
				pageCount = 0;
			} else if (totalCount <= 6) {
				pageCount = 1;
			} else if (totalCount > 6) {
				if (totalCount % 6 == 0) {
					pageCount = totalCount / 6;
				} else {
					pageCount = totalCount / 6
							+ 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pageCount = 0;
		}
	}

	/**
	 * For each friendly name, parses its uid and sets the local flag on every student with an
	 * equal user id. It then sorts with the StudentBean natural ordering. When there are no names
	 * or no list, nothing is flagged and nothing is sorted.
	 */
	public void markLocalStudents(List<StuListBean.StudentBean> userList) {
		if (friendlyNames != null && friendlyNames.size() > 0 && userList != null) {
			for (int i= 0; i < friendlyNames.size(); i++) {
				String uid = parseFriendlyName(friendlyNames.get(i)).getUid();
				for (int j = 0; j < userList.size(); j++) {
					StuListBean.StudentBean student = userList.get(j);
					if (uid.equals(student.getUserId())) {
						student.setLocalNeting(true);
					}
				}
			}
			Collections.sort(userList);
		}
	}

	/**
	 * Returns null after printing the stack trace when Gson cannot parse the string.
	 */
	private InteractionFriendlyNameBean parseFriendlyName(String friendlyName) {
		InteractionFriendlyNameBean bean = null;
		try {
			bean = gson.fromJson(friendlyName,
					InteractionFriendlyNameBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Shows the message layout only when no pages were built. pageType 2 comes from a failed
	 * request and 3 from a reply with no students; any other value leaves the message text as it
	 * was.
	 */
	private void updateEmptyView(int pageType) {
		if (pageViews.size() == 0) {
			toastLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			if (pageType == 2) {
				toastText.setText(R.string.load_class_stulist_zore);
			} else if (pageType == 3) {
				toastText.setText(R.string.load_class_stulist_none);
			}
		} else {
			toastLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_class:
			// The host activity must be MainActivity, since its gradeClassList is read through a
			// cast.
			ClassChooseDialogFragment fragment = new ClassChooseDialogFragment(((MainActivity) getActivity()).gradeClassList, getActivity(), this);
			fragment.show(getFragmentManager(), "");
			break;
		case R.id.edit_student:
			setEditMode(3);
			break;
		case R.id.cancel:
			setEditMode(1);
			break;
		case R.id.delete:
			deleteSelectedStudents();
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the ticked user ids with commas and no trailing comma, so ids a, b and c become
	 * "a,b,c", then sends them with "delete" and classId. On every outcome it clears the
	 * selection, returns to mode 1 and reloads the list; a non-zero code or an error also shows
	 * the server message. With nothing ticked it only shows a prompt.
	 */
	private void deleteSelectedStudents() {
		if (selectedStudents != null && selectedStudents.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selectedStudents.size(); i++) {
				if (i == selectedStudents.size() - 1) {
					sb.append(selectedStudents.get(i).getUserId());
				} else {
					sb.append(selectedStudents.get(i).getUserId() + ",");
				}
			}
			registerManager.modifyClassInfo("", sb.toString(), "", "", "", 2, classId, 0, "", "delete", new HttpRequest.OnResponseListener(){

				public void handleResponse(ResponseInfo responseInfo) {
					if (responseInfo.getCode() == 0) {
						selectedStudents.clear();
						setEditMode(1);
						loadStudents(friendlyNames);
					} else {
						ToastUtils.showToast(getActivity(), responseInfo.getMsg());
						selectedStudents.clear();
						setEditMode(1);
						loadStudents(friendlyNames);
					}
				}

				@Override
				public void responseSuccess(Object response) {
					handleResponse((ResponseInfo) response);
				}

				@Override
				public void responseError(Response error) {
					ToastUtils.showToast(getActivity(), error.getMsg());
					selectedStudents.clear();
					setEditMode(1);
					loadStudents(friendlyNames);
				}});
		} else {
			ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.cc_toast_select_student));
		}

	}

	/**
	 * 3 swaps the button bar for the cancel/delete bar and 1 swaps back; other values are ignored.
	 * this.mode is set before refreshPageItems so the pages receive the new value.
	 */
	private void setEditMode(int mode) {
		switch (mode) {
		case 3:
			buttonLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			this.mode = 3;
			refreshPageItems();
			break;
		case 1:
			buttonLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			this.mode = 1;
			refreshPageItems();
			break;
		default:
			break;
		}
	}

	/**
	 * Casts each page to MyClassStudentListView and needs pageViews to have been built by a reply.
	 */
	private void refreshPageItems() {
		for (int i = 0; i < pageViews.size(); i++) {
			((MyClassStudentListView) pageViews.get(i)).setSelectedIndex(mode);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps the pointer dots in step with the page shown.
	 */
	@Override
	public void onPageSelected(int arg0) {
		pointerView.selectPointer(arg0);
	}
}
