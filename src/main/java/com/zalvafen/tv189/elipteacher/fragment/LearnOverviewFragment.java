/*
 * Shows a teacher a swipeable row of per-student book cards for the class saved under the
 * "ClassId" preference. onResume calls loadOverview, which asks TeacherBookApi for up to 20
 * records; both success and failure end in onOverviewLoaded, which swaps in the new list when one
 * arrives, toggles the empty-state text and rebuilds one inflated page per record through
 * setupPages. BookPagerAdapter fills a page with bindPage whenever it places that page, mapping
 * pager positions to list indexes with modulo arithmetic, and the page-change listener keeps the
 * pointer dots in step. Tapping a page's bottom button sets skipReload so that the next resume
 * keeps the data already shown.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.ImageLoader.ImageContainer;
import com.duowan.mobile.netroid.toolbox.ImageLoader.ImageListener;
import com.zalvafen.tv189.elipcomlib.beans.StudentBookBean.StudentInfo;
import com.zalvafen.tv189.elipcomlib.beans.TeacherBookBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.resource.TeacherBookApi;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elippadtm.utils.UserPrefs;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

public class LearnOverviewFragment extends Fragment implements OnPageChangeListener{
	private ViewPager pager;
	private List<LinearLayout> pageViews;
	private BookPagerAdapter pagerAdapter;
	private PagerPointerView pointerView;
	private Button bottomButton;
	private TextView infoText;
	private TeacherBookApi overviewApi;
	private List<TeacherBookBean.StudentData> students;
	private LayoutInflater inflater;
	private Typeface tf;
	/**
	 * Incremented by pageHandler on every message it receives, then used as the pager's target
	 * item.
	 */
	private int currentPage = 0;
	private int pageType = 1;
	/**
	 * Each message moves the pager one page forward from currentPage; the message content is
	 * ignored.
	 */
	private Handler pageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			currentPage++;
			pager.setCurrentItem(currentPage);
		}
	};
	/**
	 * Posts an empty message so the page change runs on the handler's thread rather than on the
	 * caller's.
	 */
	Runnable autoScrollTask = new Runnable() {
		
		@Override
		public void run() {
			pageHandler.sendEmptyMessage(0);
		}
	};
	private boolean skipReload; //点击底部按钮后，下次onResume时不刷新
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overviewApi = new TeacherBookApi();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View root = inflater.inflate(R.layout.fragment_learn_overview, container,false);
		pager = (ViewPager) root.findViewById(R.id.myclass_viewpager);
		pointerView = (PagerPointerView)root.findViewById(R.id.myclass_pagerpointerview);
		infoText = (TextView)root.findViewById(R.id.learn_overview_info);
		infoText.setTypeface(tf);
		this.inflater = inflater;
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared right after the check, so one button tap suppresses exactly one
		// reload.
		if(!skipReload){
			loadOverview();
		}
		skipReload = false;
	}

	private void setupPages(){
		// Reusing and clearing the list means a reload replaces the old pages instead of appending
		// to them.
		if (pageViews == null) {
			pageViews = new ArrayList<LinearLayout>();
			
		} else {
			pageViews.clear();
		}

		pager.setTag(students);
		
		LinearLayout itemLayout ;
		for(int i=0; i<students.size(); i++){
			// Inflated with no parent so that the adapter can attach the page to the pager later.
			itemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_learn_overview_addview, null);
			itemLayout.setTag(students.get(i));
			pageViews.add(itemLayout);
		}
		// A fresh adapter makes the pager drop every page built for the previous list.
		pagerAdapter = new BookPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// One dot per student; an empty list gives zero dots.
		pointerView.setPointerCount(pageViews.size());
		pointerView.selectPointer(0);
	}
	
	public void loadOverview(){
		String userid = UserPrefs.getInstance(getActivity()).loadUserInfo().getUserId();
		String classId = PreferenceUtils.getInstance(getActivity()).getString("ClassId", "");
		// Both callbacks go through onOverviewLoaded, so the empty hint and the pages are
		// refreshed even when the request fails.
		overviewApi.loadTeacherBook(userid, classId,pageType, 20, new ResponseCallback<TeacherBookBean<StudentInfo<List<TeacherBookBean.StudentData>>>>() {

			@Override
			public void onSuccess(TeacherBookBean<StudentInfo<List<TeacherBookBean.StudentData>>> response) {
				onOverviewLoaded(response);
			}

			@Override
			public void onError(Response error) {
				if(error != null){
					LogUtils.error(error.getCode()+ ": "+error.getMsg());
				}
				onOverviewLoaded(null);
			}		
		});
	}
	
	private void updateInfoVisibility(){
		if(students == null || students.size() <= 0){
			infoText.setVisibility(View.VISIBLE);
		}else{
			infoText.setVisibility(View.GONE);
		}
	}
	
	public void onOverviewLoaded(TeacherBookBean<StudentInfo<List<TeacherBookBean.StudentData>>> response){
		// A null response or null info leaves students as it was. A null data list is turned into
		// an empty list below, so setupPages never sees null.
		if(response != null && response.getInfo() != null){
			students = response.getInfo().getData();
		}
		
		if(students == null){
			students = new ArrayList<TeacherBookBean.StudentData>();
		}
		updateInfoVisibility();
		setupPages();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		pointerView.selectPointer(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	/**
	 * Binds the student at index realPos into the page view at index realPos. pos arrives with 0
	 * already replaced by the page count; with 3 students, pos 3 gives realPos 2, pos 1 gives 0
	 * and pos 2 gives 1.
	 */
	private void bindPage(List<LinearLayout> views,int pos){
		
		// Returns with no change when there are no pages or no students, which also avoids a
		// modulo by zero below.
		if(pageViews == null|| students.size() <=0)
			return;
		int realPos = (pos-1)%views.size();
		students.get(realPos).getBookId();
		// The field is overwritten on each bind, so it holds the button of the page bound most
		// recently.
		bottomButton = (Button)views.get(realPos%views.size()).findViewById(R.id.myclass_btn_bottom) ;
		bottomButton.setTypeface(tf);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipReload =true;
			}
		});
		final MyImageView ivImg = (MyImageView) views.get(realPos%views.size()).findViewById(R.id.mybook);
		final TextView yijing = (TextView) views.get(realPos%views.size()).findViewById(R.id.title_book);
		yijing.setTypeface(tf);
		final TextView wanchenglv = (TextView) views.get(realPos%views.size()).findViewById(R.id.study_book_text);
		wanchenglv.setTypeface(tf);		
		final TextView wanchenglvTip = (TextView) views.get(realPos%views.size()).findViewById(R.id.study_book);
		wanchenglvTip.setTypeface(tf);	
		final TextView xingxing = (TextView) views.get(realPos%views.size()).findViewById(R.id.star_text);
		xingxing.setTypeface(tf);
		final TextView shichang = (TextView) views.get(realPos%views.size()).findViewById(R.id.study_time_text);
		shichang.setTypeface(tf);
		TextView tvShiTip = (TextView) views.get(realPos%views.size()).findViewById(R.id.study_time);
		tvShiTip.setTypeface(tf);
		TextView tvXingxingTip = (TextView) views.get(realPos%views.size()).findViewById(R.id.star);
		tvXingxingTip.setTypeface(tf);
		RelativeLayout rblastStudy = (RelativeLayout) views.get(realPos%views.size()).findViewById(R.id.last_study_time_layout);
		// The last-study row is hidden on every page.
		rblastStudy.setVisibility(View.GONE);
		ProgressBar pbStudy = (ProgressBar) views.get(realPos%views.size()).findViewById(R.id.pb_study);
		String path = students.get(realPos).getCoverPath();
		Log.i("--pATH","learn Path:"+path);
		// The cover loads asynchronously. A failed load, or a response without a bitmap, shows the
		// default book drawable instead.
		Netroid.displayImage(path, ivImg,new ImageListener() {
					@Override
					public void onError(NetroidError error) {
						ivImg.setImageResource(R.drawable.book_default);
					}
					@Override
					public void onSuccess(ImageContainer response,
							boolean isImmediate) {
						if(response.getBitmap() == null)
							ivImg.setImageResource(R.drawable.book_default);
						else
							ivImg.setImageBitmap(response.getBitmap());
					}
				});
		yijing.setText(String.valueOf(students.get(realPos).getBookName()));
		// The same progress value drives both the percentage text and the progress bar.
		wanchenglv.setText(String.valueOf(students.get(realPos).getProgress())+"%");
		xingxing.setText(String.valueOf(students.get(realPos).getAllStar()));
		pbStudy.setProgress(students.get(realPos).getProgress());
		// Total use time goes through StringUtils.formatMinutes as a string and gets a "min"
		// suffix.
		shichang.setText(StringUtils.formatMinutes(String.valueOf(students.get(realPos).getAllUseTime()))+"min");
		
	}
	/**
	 * Serves the prebuilt pageViews and returns each view as its own key, which is why
	 * isViewFromObject compares by identity.
	 */
	private class BookPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		// 删除指定位置的页卡:
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
        	// Instead of only detaching, this removes the view at position modulo the count and,
        	// once that view has no parent, rebinds it and adds it back, so the view stays in the
        	// container. Position 0 is mapped to the count, as in instantiateItem.
        	if(pageViews != null && pageViews.size() > 0){
        		LogUtils.error("MyBookMainFragment  destroyItem "+pageViews.size()+"      position ="+position);
        		if (position == 0) {
        			position = pageViews.size();
    			}
            	container.removeView(pageViews.get(position%pageViews.size()));
        		if(pageViews.get(position%pageViews.size()).getParent() == null){
        			bindPage(pageViews,position);
        			container.addView(pageViews.get(position%pageViews.size()));
        		}
        	}
   
		}



		// 这个方法用来实例化页卡
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	
        	// With no pages this returns null; getCount is then zero, so the pager asks for no
        	// items.
        	if(pageViews != null && pageViews.size() > 0){
        		LogUtils.error("MyBookMainFragment  instantiateItem "+pageViews.size()+"      position ="+position);
            		if (position == 0) {
            			position = pageViews.size();
        			}
        		// Pages are only added while the container holds no more children than there are
        		// pages. The view is removed first so it is never added while it still has a
        		// parent, which Android rejects with an exception.
        		if(container.getChildCount() <= pageViews.size()){
            		if(container.getChildCount() != 0){
            			container.removeView(pageViews.get(position%pageViews.size()));
            		}
            		
            		bindPage(pageViews,position);
        			container.addView(pageViews.get(position%pageViews.size()));
            	}
            	
        		return pageViews.get(position%pageViews.size());
            }
        	
    		return null;
        }
	}
}
