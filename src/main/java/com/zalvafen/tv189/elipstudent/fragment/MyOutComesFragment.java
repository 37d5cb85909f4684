/*
 * Embeds a CommonReportLineFragment for the current student into outcomes_layout_fragment. Each
 * onResume resolves the student id and calls showReport. showReport creates and configures the
 * child fragment on the first call, and on later calls runs checkObjective and shows the existing
 * one.
 */
package com.zalvafen.tv189.elipstudent.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.CommonReportLineFragment;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.pearson.R;

import java.util.Calendar;

public class MyOutComesFragment extends BaseFragment {

	private CommonReportLineFragment reportFragment;

	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				R.layout.fragment_student_outcomes_layout, container, false);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserInfoBean userInfo = UserInfoManager.getInstance(this.getActivity())
				.getUserInfo();
		// Type "1" users report on themselves; other users reuse an id set earlier, and with none
		// nothing is shown.
		if (userInfo != null && userInfo.getUserType().equals("1")) {
			userId = userInfo.getUserId();
		} else if (userId == null) {
			return;// 未获取到当前学生id。不进行交互只返回
		}
		showReport();
	}

	private void showReport() {
		FragmentTransaction transaction = this.getActivity()
				.getSupportFragmentManager().beginTransaction();
		if (reportFragment == null) {
			reportFragment = new CommonReportLineFragment();
			// 本年度各月（与作业分析的学习曲线同样的参数顺序）
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// For the current year Y, the filter spans Y-01-01 to Y-12-31; userId goes to
			// setDateRange with a null second argument.
			reportFragment.setClassFilter(year + "-01-01", year + "-12-31");
			reportFragment.setDateRange(userId, null);
			transaction.add(R.id.outcomes_layout_fragment, reportFragment);
		} else {
			reportFragment.checkObjective();
			transaction.show(reportFragment);
		}
		// commitAllowingStateLoss lets the transaction commit even after the activity state has
		// been saved, where commit would throw.
		transaction.commitAllowingStateLoss();
	}

}
