/*
 * Shows the student's books as pages of a ViewPager, with a pointer row marking the current page
 * and a hint text when there are no books. On each onResume, unless the user is returning from the
 * detail screen, loadBooks requests up to 20 books. setBooks stores the list, toggles the hint and
 * calls buildPages, which inflates one layout per book and installs a new BookPagerAdapter. The
 * adapter fills pages through bindPage, whose button opens SeeTotalStudyActivity for that book and
 * sets fromDetail so the return skips the reload. buildPages keeps pageViews one-to-one with
 * bookList, which bindPage relies on when it uses one index for both.
 */
package com.zalvafen.tv189.elipstudent.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.zalvafen.tv189.elipcomlib.beans.StudentBookBean;
import com.zalvafen.tv189.elipcomlib.beans.StudentBookBean.StudentData;
import com.zalvafen.tv189.elipcomlib.beans.StudentBookBean.StudentInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.resource.StudentBookApi;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipstudent.SeeTotalStudyActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

public class LearnOverviewFragment extends Fragment implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private PagerPointerView pointerView;
	private LayoutInflater inflater;
	private List<LinearLayout> pageViews;
	private BookPagerAdapter pagerAdapter;
	/**
	 * Request page number passed to loadBooks, starting at 1.
	 */
	private int page = 1;// 初始默认 从第一页加载 数据
	private List<StudentBookBean.StudentData> bookList = null;
	private String userId;
	private StudentBookApi bookRequester;
	private Button bottomButton;
	private TextView infoView;
	private Typeface typeface;
	private String headUrl;
	/**
	 * Set when the detail button is tapped and cleared on the next onResume, so that one resume
	 * skips reloading the books.
	 */
	private boolean fromDetail;
	private UserInfoBean userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookRequester = new StudentBookApi();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_learn_overview,
				container, false);
		userInfo = UserInfoManager.getInstance(this.getActivity())
				.getUserInfo();
		viewPager = (ViewPager) contentView
				.findViewById(R.id.myclass_viewpager);
		pointerView = (PagerPointerView) contentView
				.findViewById(R.id.myclass_pagerpointerview);
		infoView = (TextView) contentView.findViewById(R.id.learn_overview_info);
		infoView.setTypeface(ElipApp.getInstance().getTypeface());
		// Kept for buildPages, which inflates the per-book pages later, when the books arrive.
		this.inflater = inflater;
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from SeeTotalStudyActivity keeps the pages already built rather than
		// requesting the books again.
		if (!fromDetail) {
			loadBooks();
		}
		fromDetail = false;
	}

	private void buildPages() {
		// The list is reused and cleared, so the old pages are dropped before the new ones are
		// built.
		if (pageViews == null) {
			pageViews = new ArrayList<LinearLayout>();
		} else {
			pageViews.clear();
		}
		// The pager carries the whole list as its tag and each page carries its own StudentData,
		// so code holding only a view can reach the book behind it.
		viewPager.setTag(bookList);
		for (int i = 0; i < bookList.size(); i++) {
			LinearLayout pageView = (LinearLayout) this.inflater.inflate(
					R.layout.fragment_learn_overview_addview, null);
			pageView.setTag(bookList.get(i));
			pageViews.add(pageView);
		}
		// A fresh adapter is installed on every rebuild, so the pager recreates its pages from the
		// new list, and the pointer count follows the page count.
		pagerAdapter = new BookPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		pointerView.setPointerCount(pageViews.size());
		pointerView.selectPointer(0);
	}

	@Override
	public void onPageScrollStateChanged(int index) {

	}

	@Override
	public void onPageScrolled(int index, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		pointerView.selectPointer(index);
	}

	private class BookPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Position 0 is treated as pageViews.size(), which maps to view 0 through the modulo.
			// After removeView, the page is rebound and added back whenever it is left with no
			// parent, so pages stay attached to the container rather than being dropped.
			if (pageViews != null && pageViews.size() > 0) {
				LogUtils.error("MyBookMainFragment  destroyItem "
						+ pageViews.size() + "      position =" + position);
				if (position == 0)
					position = pageViews.size();
				container.removeView(pageViews.get(position % pageViews.size()));
				if (pageViews.get(position % pageViews.size()).getParent() == null) {
					bindPage(pageViews, position);
					container.addView(pageViews.get(position % pageViews.size()));
				}

			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			if (pageViews != null && pageViews.size() > 0) {
				LogUtils.error("MyBookMainFragment  instantiateItem "
						+ pageViews.size() + "      position =" + position);
				// Position 0 is mapped to pageViews.size(); with three books, position 0 fills
				// view 0 from book 2, position 1 fills view 1 from book 0, and position 2 fills
				// view 2 from book 1.
				if (position == 0)
					position = pageViews.size();
				// A page is only added while the container holds no more children than there are
				// pages, and any current copy is removed first, since addView rejects a view that
				// already has a parent.
				if (container.getChildCount() <= pageViews.size()) {
					if (container.getChildCount() != 0) {
						container.removeView(pageViews.get(position
								% pageViews.size()));
					}
					bindPage(pageViews, position);
					container.addView(pageViews.get(position % pageViews.size()));
				}
				// The page view itself is the returned key, which isViewFromObject matches by
				// identity.
				return pageViews.get(position % pageViews.size());
			}
			return null;
		}
	}

	/**
	 * @param pageViews
	 *            所有页的View的集合
	 * @param page
	 *            绑定数据的页码
	 */
	private void bindPage(List<LinearLayout> pageViews, int page) {
		// page is 1-based here: currpage is (page - 1) modulo the page count, so page 1 binds
		// index 0 and a page equal to the count binds the last index; the same index picks both
		// the book and its view.
		if (this.pageViews != null && bookList.size() > 0) {
			int currpage = (page - 1) % pageViews.size();
			final String lastStudyDay = bookList.get(currpage).getLastStudyTime();

			bottomButton = (Button) pageViews.get(currpage % pageViews.size())
					.findViewById(R.id.myclass_btn_bottom);
			bottomButton.setTypeface(typeface);
			bottomButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fromDetail = true;
					Intent intent = new Intent(getActivity(),
							SeeTotalStudyActivity.class);
					// The book's last study time becomes the "requestTime" that the detail screen
					// loads and displays, together with the user id chosen in loadBooks.
					intent.putExtra("requestTime", lastStudyDay);
					intent.putExtra("HeadUrl", headUrl);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			});

			final MyImageView mybook = (MyImageView) pageViews.get(
					currpage % pageViews.size()).findViewById(R.id.mybook);
			TextView bookname = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.title_book);
			bookname.setTypeface(typeface);
			TextView bookstudy = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.study_book_text);
			bookstudy.setTypeface(typeface);
			TextView study = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.study_book);
			study.setTypeface(typeface);
			TextView bookstar = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.star_text);
			bookstar.setTypeface(typeface);
			TextView star = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.star);
			star.setTypeface(typeface);
			TextView booktime = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.study_time_text);
			booktime.setTypeface(typeface);
			TextView time = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.study_time);
			time.setTypeface(typeface);
			TextView booklast = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.last_study_time_text);
			booklast.setTypeface(typeface);
			TextView last = (TextView) pageViews.get(currpage % pageViews.size()).findViewById(R.id.last_study_time);
			last.setTypeface(typeface);

			ProgressBar pb_study = (ProgressBar) pageViews.get(currpage % pageViews.size()).findViewById(R.id.pb_study);

			Netroid.displayImage(bookList.get(currpage).getCoverPath(),
					mybook, new ImageLoader.ImageListener() {

						@Override
						public void onSuccess(
								ImageLoader.ImageContainer response,
								boolean isInCache) {
							// A reply without a bitmap is handled like a failed load and shows the
							// book_default drawable.
							if (response.getBitmap() == null) {
								mybook.setImageResource(R.drawable.book_default);
							} else {
								mybook.setImageBitmap(response.getBitmap());
							}
						}

						@Override
						public void onError(NetroidError error) {
							mybook.setImageResource(R.drawable.book_default);
						}
					});
			bookname.setText(bookList.get(currpage).getBookName() + "");
			// The progress value fills both the percentage text and the progress bar below.
			bookstudy.setText(bookList.get(currpage).getProgress() + "%");
			bookstar.setText(bookList.get(currpage).getAllStar() + "");
			pb_study.setProgress(bookList.get(currpage).getProgress());
			// Total use time is turned into a string, formatted by StringUtils.formatMinutes and
			// given a "min" suffix.
			booktime.setText(
					StringUtils.formatMinutes(
							bookList.get(currpage).getAllUseTime() + "")
							+ "min");
			booklast.setText(bookList.get(currpage).getLastStudyTime());
		}
	}

	public void loadBooks() {
		String theUserId;
		// Type "1" users load their own books; other users need a userId set earlier, and with
		// none no request is sent and the pages stay as they were.
		if (userInfo != null && userInfo.getUserType().equals("1")) {
			userId = userInfo.getUserId();
			theUserId = userId;
		} else if (userId != null) {
			theUserId = userId;
		} else {
			return;
		}
		bookRequester.loadStudentBook(theUserId, page, 20,
				new ResponseCallback<StudentBookBean<StudentInfo<List<StudentData>>>>() {

					@Override
					public void onSuccess(
							StudentBookBean<StudentInfo<List<StudentData>>> bean) {
						setBooks(bean);
					}

					@Override
					public void onError(Response _error) {
						if (_error != null) {
							LogUtils.error(_error.getCode() + ": "
									+ _error.getMsg());
						}
						setBooks(null);
					}
				});
	}

	/**
	 * 根据图书结果为空与否，设置文字提醒的隐显
	 */
	private void updateEmptyView() {
		if (bookList == null || bookList.size() <= 0) {
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoView.setVisibility(View.GONE);
		}
	}

	public void setBooks(StudentBookBean<StudentInfo<List<StudentData>>> bean) {
		// A null reply or info keeps the previous bookList, so a failed reload after a good one
		// still shows the old books; if nothing was ever loaded, an empty list is used, so the
		// hint shows and zero pages are built.
		if (bean != null && bean.getInfo() != null) {
			bookList = bean.getInfo().getData();
		}
		if (bookList == null) {
			bookList = new ArrayList<StudentBookBean.StudentData>();
		}
		updateEmptyView();
		buildPages();
	}

	/**
	 * Each message moves page up by one and turns the pager to that item.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			page++;
			viewPager.setCurrentItem(page);
		};
	};
}
