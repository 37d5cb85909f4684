/*
 * Shows a looping, paged gallery of book covers, three per page, with a dot indicator and a popup
 * list of categories. onCreate stores the screen density and builds one shared click listener,
 * then initViews fills the popup list and calls setupPager. setupPager fills imageUrls, inflates
 * one page layout and one dot per page, and attaches ViewPagerAdapter. The adapter adds two extra
 * positions when there is more than one page and maps any position to a page layout by taking it
 * modulo the page count. MyOnPageChangeListener jumps back from the edge positions without
 * animation and moves the highlighted dot, while loadPageItems fills a page's three slots on
 * demand.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.elipcomlib.adapter.BookTypeAdapter;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elipcomlib.views.WrapContentHeightViewPager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

public class BookStudyActivity extends BaseActivity {
	private WrapContentHeightViewPager viewPager;
	private List<String> imageUrls;
	private List<LinearLayout> pageViews;
	private int pageCount;
	private List<View> dotViews;
	/**
	 * Index of the dot last highlighted by onPageSelected.
	 */
	private int currentPosition = 0;
	private TextView returnView;
	private View.OnClickListener clickListener;
	private TextView styleView;
	private View popupView;
	private PopupWindow popupWindow;
	private List<String> categories;
	/**
	 * Density in dpi, used only to pick the popup's width and offset.
	 */
	private int screenDensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_study);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.densityDpi;
		createClickListener();
		initViews();
	}

	private void createClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_return:
					finish();
					break;
				case R.id.tv_bookstyle:
					
					// Densities above 240 and up to 320 dpi get a popup 450 px wide shown 40 px
					// in. Every other density gets 300 px and 20 px, so 320 dpi gives 450 and 480
					// dpi gives 300.
					if(screenDensity>240 && screenDensity <=320){
						// A new PopupWindow is built on each tap, around the same popupView
						// inflated once in initViews.
						popupWindow = new PopupWindow(popupView, 450, ViewGroup.LayoutParams.WRAP_CONTENT);
						popupWindow.setFocusable(true);
						// Focusable plus outside-touchable lets a tap outside the popup dismiss
						// it.
						popupWindow.setOutsideTouchable(true);
						popupWindow.showAsDropDown(styleView,40, 0);
					}else{
						popupWindow = new PopupWindow(popupView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
						popupWindow.setFocusable(true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.showAsDropDown(styleView, 20, 0);
					}
					// Any touch that reaches the popup's content view closes it and consumes the
					// event.
					popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                        @Override  
                        public boolean onTouch(View v, MotionEvent event) { 
                        	popupWindow.setFocusable(true);  
                        	popupWindow.dismiss();
                        	return true;
                        }  
                    }); 
					break;
				}
			}
		};

	}

	
	private void initViews() {
		popupView = LayoutInflater.from(this).inflate(R.layout.books_type_listview, null);
		ListView listView = (ListView) popupView.findViewById(R.id.lv_booksType);
		returnView = ((TextView) findViewById(R.id.tv_return));
		returnView.setTypeface(ElipApp.getInstance().getTypeface());
		returnView.setOnClickListener(clickListener);

		styleView = ((TextView) findViewById(R.id.tv_bookstyle));
		styleView.setTypeface(ElipApp.getInstance().getTypeface());
		styleView.setOnClickListener(clickListener);
		
		viewPager = (WrapContentHeightViewPager)findViewById(R.id.vp_bookstudy);
		// Categories are appended on each call, and initViews runs once from onCreate, so the list
		// holds these three names.
		if (categories == null){
			categories = new ArrayList<String>();
		}
		categories.add("Kids Corder 1");
		categories.add("Story ");
		categories.add("Kid Express 1");
		BookTypeAdapter adapter = new BookTypeAdapter(this);
		if (adapter.getData() == null) {
			adapter.setData(categories);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(categories);
			adapter.notifyDataSetChanged();
		}
		setupPager();
	}

	private void setupPager() {
		if (imageUrls == null){
			imageUrls = new ArrayList<String>();
		}
		for (int i = 0; i < 10; i++) {
			imageUrls.add("http://203.0.113.13:9334/upload/pic/20160404/133523916097.png");
		}
		if (imageUrls != null) {
			LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.ll_dot);// 指引点的布局
			indicatorLayout.removeAllViews();
			if (dotViews == null) {
				dotViews = new ArrayList<View>();
			} else {
				dotViews.clear();
			}

			// pageCount is the number of items divided by 3, rounded up, and never less than 1: 10
			// URLs give 4 pages, 9 give 3 and 0 give 1.
			if (imageUrls.size() % 3 == 0) {
				if(imageUrls.size() == 0){
					pageCount = 1;
				}else{
					pageCount = imageUrls.size() / 3;
				}
			} else {
				pageCount = imageUrls.size() / 3 + 1;
			}

			if (pageViews == null) {
				pageViews = new ArrayList<LinearLayout>();
			} else {
				pageViews.clear();
			}
			for (int i = 0; i < pageCount; i++) {
				// 添加底部指引的点
				ImageView dotView = new ImageView(this);
				// Each dot is 10 by 10 px with 3 px on either side, and only the first starts out
				// selected.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
				params.setMargins(3, 0, 3, 0);

				if (i == 0)
					dotView.setBackgroundResource(R.drawable.icon_yuan_selected);
				else
					dotView.setBackgroundResource(R.drawable.icon_yuan);
				indicatorLayout.addView(dotView, params);
				dotViews.add(dotView);

				// One layout per page. The adapter reuses these for its extra positions.
				LinearLayout rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_gallery5_item,
						null);
				pageViews.add(rootView);
			}

			ViewPagerAdapter pageAdapter = new ViewPagerAdapter();
			viewPager.setAdapter(pageAdapter);
			// 滑动监听
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	/**
	 * 每页三个，imageViewIndex即页数 每一页加载三个图片，即每页要加载三个控件
	 * 
	 * @param imageViewIndex
	 */
	private void loadPageItems(int imageViewIndex) {
			// The page layout is chosen by the position modulo the number of pages, so wrapped
			// positions refill a layout that is already shared.
			MyImageView newsImage1 = (MyImageView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.iv_bookstudy1);// 获取指定的控件对象
			MyImageView newsImage2 = (MyImageView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.iv_bookstudy2);
			MyImageView newsImage3 = (MyImageView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.iv_bookstudy3);
			
			TextView viewcount1View = (TextView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.tv_time_count1);
			TextView viewcount2View = (TextView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.tv_time_count2);
			TextView viewcount3View = (TextView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.tv_time_count3);
			
			Typeface typeface = ElipApp.getInstance().getTypeface();
			viewcount1View.setTypeface(typeface);
			viewcount2View.setTypeface(typeface);
			viewcount3View.setTypeface(typeface);

			TextView type1View = (TextView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.tv_studytime1);
			TextView type2View = (TextView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.tv_studytime2);
			TextView type3View = (TextView) pageViews.get(imageViewIndex % pageViews.size()).findViewById(R.id.tv_studytime3);
			type1View.setTypeface(typeface);
			type2View.setTypeface(typeface);
			type3View.setTypeface(typeface);

			// Slot k is filled only when index*3+k is at most the URL count, and it reads the URL
			// at (index % pageCount)*3+k-1. With 10 URLs, index 3 fills slot 1 with URL 9, and
			// slots 2 and 3 stay as they were.
			if (imageViewIndex * 3 + 1 <= imageUrls.size()) {
				ImageLoader.getInstance().displayImage(imageUrls.get(imageViewIndex % pageCount * 3), newsImage1);
				// Only the first cover of a page gets the click listener.
				newsImage1.setOnClickListener(clickListener);
				type1View.setVisibility(View.VISIBLE);
                viewcount1View.setVisibility(View.VISIBLE);
			}

			if (imageViewIndex * 3 + 2 <= imageUrls.size()) {
				ImageLoader.getInstance().displayImage(imageUrls.get(imageViewIndex % pageCount * 3 + 1), newsImage2);
				type2View.setVisibility(View.VISIBLE);
				viewcount2View.setVisibility(View.VISIBLE);
			}

			if (imageViewIndex * 3 + 3 <= imageUrls.size()) {
				ImageLoader.getInstance().displayImage(imageUrls.get(imageViewIndex % pageCount * 3 + 2), newsImage3);
				type3View.setVisibility(View.VISIBLE);
				viewcount3View.setVisibility(View.VISIBLE);
			}
	}
	/**
	 * 滑动的监听器
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is the idle state. lastIndex is the last real page position, so with 4 pages
			// the count is 6 and lastIndex is 4. Position 0 jumps to 4, and position 5 jumps to 1.
			if (state == 0) {
				int cur = viewPager.getCurrentItem(); // 获取当前页
				int lastIndex = viewPager.getAdapter().getCount() - 2;
				if (cur == 0) {
					viewPager.setCurrentItem(lastIndex,false);
				} else if (cur > lastIndex) {
					viewPager.setCurrentItem(1,false);
				}

				cur = viewPager.getCurrentItem();
				// With two pages, position 2 is mapped to the first dot.
				if (dotViews.size() == 2 && cur == 2){
					cur = 0; 
				}
				
				dotViews.get(cur % pageViews.size()).setBackgroundResource(R.drawable.icon_yuan_selected);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int i) {
			// Positions past the page count are treated as 1. With two pages, positions 2 and 3
			// both map to dot 0.
			if (i > pageViews.size()) {
				i = 1;
			}
			if (dotViews.size() == 2 ){
				if(i == 2) {
					i = 0;
				}
				if(i == 3){
					i = 0;
				}
			}
			dotViews.get(i % pageViews.size()).setBackgroundResource(R.drawable.icon_yuan_selected);
			// The previous dot is reset only when the mapped index changed, so reselecting a page
			// leaves its dot highlighted.
			if (i != currentPosition) {
				dotViews.get(currentPosition % pageViews.size()).setBackgroundResource(R.drawable.icon_yuan);
			}
			currentPosition = i;
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 for no pages and 1 for a single page, with no wrap. Otherwise it adds two
			// edge positions, so 4 pages give 6.
			if (pageViews.size() == 0 || pageViews == null) {
				return 0;
			} else {
				if (pageViews.size() == 1) {
					return pageViews.size();
				} else {
					return pageViews.size() + 2;
				}
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    // Positions share page views, and adding a view that still has a parent throws. So a
		    // layout that may already sit in the container is removed before it is refilled and
		    // added.
		    if( container.getChildCount() <= pageViews.size()&&container.getChildCount() != 0)
			    container.removeView(pageViews.get(position% pageViews.size()));
			loadPageItems(position);
			container.addView(pageViews.get(position% pageViews.size()));
			return pageViews.get(position% pageViews.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The shared layout is removed and then, being parentless, refilled and added straight
			// back, so it stays in the container for any other position that maps to it.
			container.removeView(pageViews.get(position% pageViews.size()));
			if (pageViews.get(position% pageViews.size()).getParent() == null) {
				loadPageItems(position);
				container.addView(pageViews.get(position% pageViews.size()));
			}
		}

	}
}
