/*
 * Hosts a CommonReportLineFragment inside outcomes_layout_fragment. It is added on the first
 * resume and shown again on later resumes, using the activity's fragment manager.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.CommonReportLineFragment;
import com.zalvafen.tv189.pearson.R;

public class MyOutComesFragment extends BaseFragment {

	private CommonReportLineFragment reportFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher_outcomes_layout,
				container, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showReportFragment();
	}

	/**
	 * 显示报告折线图
	 */
	private void showReportFragment() {
		FragmentTransaction trasaction = getActivity().getSupportFragmentManager().beginTransaction();

		// The field is null until the first resume, so the report is added only once and simply
		// shown afterwards.
		if(reportFragment == null){
			reportFragment = new CommonReportLineFragment();
			trasaction.add(R.id.outcomes_layout_fragment, reportFragment);
		}else{
			trasaction.show(reportFragment);
		}

		// commitAllowingStateLoss lets the commit run even after the activity has saved its state,
		// at the cost of losing the transaction if that state is later restored.
		trasaction.commitAllowingStateLoss();
	}

	public void refreshReport(){
		if(reportFragment != null){
		}
	}
}
