/*
 * Shows a dialog listing grade/class entries six rows per page, with a column of page dots and
 * up/down arrows kept in step with the list's scroll position. The list given to the constructor
 * is handed to ChooseClassAdapter, whose rows carry the isSelected flag that the confirm button
 * reads. onCreateView computes pageCount before building one dot per page, and onScroll recomputes
 * currentPage and repaints dots and arrows as the list moves. Confirming stores the selected
 * entry's grade and class names and ids in preferences, then has the owning StudentFragment
 * refresh and clear its selection.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.GradeClassBean;
import com.zalvafen.tv189.elipcomlib.fragment.StudentFragment;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.adapter.ChooseClassAdapter;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ClassChooseDialogFragment extends DialogFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	private int pageCount;//总页数
	private int currentPage = 0;//当前页面
	private ChooseClassAdapter adapter;
	private LinearLayout dotLayout;//有多少页面就有多少个圆点
	private LinearLayout leftLayout;//左侧布局
	private ImageView upArrow,downArrow;
	private TextView cancelView,sureView;
	private int itemCount;
	// list数据
	private ArrayList<GradeClassBean> gradeClasses;
	private ListView listView;
	private Context context;
	private Typeface typeface;
	private StudentFragment studentFragment;

	/**
	 * The list instance is kept as given, so the isSelected flags set through the adapter are the
	 * ones checked on confirm.
	 */
	public ClassChooseDialogFragment(ArrayList<GradeClassBean> gradeClasses,
			Context context,StudentFragment studentFragment
			) {
		this.gradeClasses = gradeClasses;
		this.context = context;
		this.studentFragment = studentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.dialog, R.style.dialog);
		typeface = ElipApp.getInstance().getTypeface();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_class_choose, container, false);
		
		// 圆点布局
		leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
		upArrow = (ImageView) view.findViewById(R.id.left_up_arrow);
		downArrow = (ImageView) view.findViewById(R.id.left_down_arrow);
		dotLayout = (LinearLayout) view.findViewById(R.id.left_dot_layout);
		// leftLayout must be looked up before this call because an empty list hides it here, and
		// pageCount must be set before initDots runs.
		computePageCount(gradeClasses);
		
		initDots();


		upArrow.setImageResource(R.drawable.left_up_arrow_off);
		// Up starts off because the list opens at page 0; down is lit only when a second page
		// exists, e.g. 7 items give pageCount 2.
		if (pageCount > 1) {
			downArrow.setImageResource(R.drawable.left_down_arrow_on);
		} else {
			downArrow.setImageResource(R.drawable.left_down_arrow_off);
		}
		
		upArrow.setOnClickListener(this);
		downArrow.setOnClickListener(this);
		cancelView = (TextView) view.findViewById(R.id.cancel);
		sureView = (TextView) view.findViewById(R.id.sure);
		cancelView.setTypeface(typeface);
	    sureView.setTypeface(typeface);
	    cancelView.setOnClickListener(this);
	    sureView.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		adapter = new ChooseClassAdapter(getActivity(), gradeClasses);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_up_arrow:
			if (currentPage > 0) {
				// Scrolls to the first row of the previous page; from currentPage 2 the target is
				// position 6.
				listView.smoothScrollToPosition((currentPage - 1) * 6);
			}
			break;

		case R.id.left_down_arrow:
			if (currentPage < pageCount - 1) {
				// smoothScrollToPosition的position开始位置是从0开始的
				listView.smoothScrollToPosition((currentPage + 2) * 6 - 1);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		case R.id.sure:
			// Each selected entry has its four values written and refreshClassInfo called right
			// after, before the selection is cleared and the dialog closes.
			for(int i=0;i<gradeClasses.size();i++){
				if (gradeClasses.get(i).isSelected()) {
					PreferenceUtils.getInstance(context).putString("GradeName", gradeClasses.get(i).getGradesName());
					PreferenceUtils.getInstance(context).putString("GradeId", gradeClasses.get(i).getGradesId());
					PreferenceUtils.getInstance(context).putString("ClassName", gradeClasses.get(i).getClassesName());
					PreferenceUtils.getInstance(context).putString("ClassId", gradeClasses.get(i).getClessesId());
					studentFragment.refreshClassInfo();
				}
			}
			studentFragment.clearSelection();
			dismiss();
			break;
		}
		
	}

	/**
	 * 计算listview的总页数
	 * @param classList
	 */
	private void computePageCount(ArrayList<GradeClassBean> classList) {
		// Rounds itemCount up to whole pages of six: 12 items give 2 pages, 13 give 12/6+1 = 3. A
		// null list throws on size() and lands in the catch, which treats it like an empty list.
		try {
			itemCount = classList.size();
			if (itemCount <= 0) {
				pageCount = 0;
				leftLayout.setVisibility(View.GONE);
			} else if (itemCount <= 6) {
				// 只有1页listview
				pageCount = 1;
			} else if (itemCount > 6) {
				if (itemCount % 6 == 0) {// 数据刚好是6的倍数
					pageCount = (int) itemCount / 6;
				} else {
					pageCount = (int) itemCount / 6 + 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pageCount = 0;
			leftLayout.setVisibility(View.GONE);
		}
	}
	
	private void initDots(){
		for (int i = 0; i < pageCount; i++){
			// Dots are appended in page order, so child index i of dotLayout is the dot for page
			// i.
			ImageView iv = new ImageView(getActivity());
			dotLayout.addView(iv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		updateDots();
	}
	
	private void updateDots() {
		// Every dot is reset to off before the current one is lit, so at most one dot is on after
		// each call.
		for (int i = 0; i < pageCount; i++) {
			ImageView iv = (ImageView) dotLayout.getChildAt(i);
			iv.setImageResource(R.drawable.left_dot_off);
		}
		ImageView iv=(ImageView)dotLayout.getChildAt(currentPage);
		// 没有数据或页码超出圆点个数时没有对应的圆点
		if (iv != null) {
			iv.setImageResource(R.drawable.left_dot_on);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// currentPage is the page holding the top visible row, e.g. firstVisibleItem 14 gives 14/6
		// = 2.
		if (firstVisibleItem == 0) {
			// 在页面第一页
			currentPage = 0;
		} else if (firstVisibleItem / 6 >= 0) {
			currentPage = firstVisibleItem / 6;
		}
		updateDots();
		// Up is lit once row 0 has scrolled away; down goes off as soon as the last row is
		// visible, i.e. first visible plus visible count reaches the total.
		if (firstVisibleItem != 0) {
			upArrow.setImageResource(R.drawable.left_up_arrow_on);
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				downArrow.setImageResource(R.drawable.left_down_arrow_off);
			} else {
				downArrow.setImageResource(R.drawable.left_down_arrow_on);
			}
		} else {
			upArrow.setImageResource(R.drawable.left_up_arrow_off);
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				downArrow.setImageResource(R.drawable.left_down_arrow_off);
			} else {
				downArrow.setImageResource(R.drawable.left_down_arrow_on);
			}
		}

		
	}

}
