/*
 * Shows one class's students as pages in a swipeable pager, with a dot indicator that follows the
 * current page and a text notice when there are no pages. onCreate reads the class name, grade id
 * and class id from the launching intent and builds the views. It then calls setFriendIds, which
 * stores the friend list and starts loadStudents. Whether the request succeeds or fails,
 * showStudents recomputes the page count, rebuilds the page views, gives them to the adapter,
 * resets the pager and indicator to the first page and picks the notice text. Friend entries are
 * JSON strings whose uid is matched against each student's user id to flag and sort those
 * students.
 */
package com.zalvafen.tv189.elipteacher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.adapter.MyClassPageAdapter;
import com.zalvafen.tv189.elipcomlib.beans.StuListBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.daltelin.bean.InteractionFriendlyNameBean;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.views.CircleImageView;
import com.zalvafen.tv189.elipcomlib.views.MyClassStudentListView;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyClassActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager viewPager;

    private PagerPointerView pointerView;

    private ImageView avatarView;

    private UserInfoBean userInfo;

    private Typeface typeface;

    private List<View> pages;

    private MyClassPageAdapter pageAdapter;

    private LinearLayout returnButton;

    private TextView toastView;

    private TextView returnText;

    private String className;
    private String gradeId;
    private String classId;

    /**
     * Holds the student list from the latest successful load. It is static, so every instance of
     * this activity shares it.
     */
    private static List<StuListBean.StudentBean> studentList = new ArrayList<StuListBean.StudentBean>();

    private ClassApi requester;

    /**
     * Each entry is a JSON string that parseFriend turns into a bean. onCreate passes this field
     * to setFriendIds before anything assigns it, so at that point it is null and markFriends
     * leaves the list untouched.
     */
    private List<String> friendIds;

    /**
     * Passed unchanged into every page view, as is pageIndex.
     */
    private int listType = 0;

    private int pageIndex = 1;

    /**
     * Page number sent with the request. onCreate sets it to 1 before the first load.
     */
    private int pageNo;

    /**
     * Number of pager pages, derived in parseTotalPages from totalCount at six students per page.
     */
    private int pageCount;

    private int totalCount;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        requester = new ClassApi();
        userInfo = ElipApp.getInstance().getUserInfo();
        className = getIntent().getStringExtra("ClassName");
        gradeId = getIntent().getStringExtra("GradeId");
        classId = getIntent().getStringExtra("ClassId");
        typeface = ElipApp.getInstance().getTypeface();
        initViews();
        // Must be set before setFriendIds, because that call starts the request that reads pageNo.
        pageNo = 1;
        setFriendIds(friendIds);
    }

    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_useravatar);
        returnButton = (LinearLayout) findViewById(R.id.ll_return);
        returnText = (TextView) findViewById(R.id.tv_return);

        returnButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.myclass_viewpager);
        pointerView = (PagerPointerView) findViewById(R.id.myclass_pagerpointerview);
        toastView = (TextView) findViewById(R.id.mystudent_textview_toast);
        toastView.setVisibility(View.GONE);
        initPager();
        returnText.setText(className);
        returnText.setTypeface(typeface);
        toastView.setTypeface(typeface);

        String headIcoUrl = userInfo.getHeadUrl();
        if (!TextUtils.isEmpty(headIcoUrl)) {
            Netroid.displayImage(headIcoUrl, avatarView);
        } else {
            avatarView.setImageResource(R.drawable.noheadphoto);
        }

    }

    private void initPager() {
        // The adapter starts with no views. showStudents supplies them after each load.
        pageAdapter = new MyClassPageAdapter(null);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 设置班级好友
     * @param list
     */

    public void  setFriendIds (List<String> list) {
        friendIds = list;
        loadStudents();
    }

    public void loadStudents(){
        // 每页 6 条
        requester.getStudentListByCode(gradeId, classId, pageNo, 6, 2, new ResponseCallback<StuListBean>() {
            @Override
            public void onSuccess(StuListBean data) {
                studentList = data.getUserInfos();
                showStudents(data, 3);
            }

            @Override
            public void onError(Response error) {
                if (error != null) {
                    LogUtils.error(error.getCode() + ": " + error.getMsg());
                }
                // With null data, parseTotalPages fails inside its try and sets pageCount to 0, so
                // the loop in buildPages adds no pages and the failure notice appears.
                showStudents(null, 2);
            }
        });
    }

    /**
     * 更新显示班级学生
     */
    private void showStudents(StuListBean data, int loadType) {
        // Moves back to page 0 before swapping content, so the pager agrees with the indicator,
        // which is also reset to 0 below.
        viewPager.setCurrentItem(0);
        parseTotalPages(data);
        buildPages(data == null ? null : data.getUserInfos());
        pageAdapter.setViews(pages);
        pageAdapter.notifyDataSetChanged();
        pointerView.setPointerCount(pages.size());
        pointerView.selectPointer(0);
        // INVISIBLE hides the pager but keeps its layout space while the notice shows.
        viewPager.setVisibility(pages.size() == 0 ? View.INVISIBLE : View.VISIBLE);

        showEmptyToast(loadType);
    }

    /**
     * 无学生提示
     * 2: 加载失败, 3: 加载成功
     */
    private void showEmptyToast(int type) {
        // Only the page count decides whether the notice shows. A successful load whose total is 0
        // therefore shows the "none" text, while an error shows the other text.
        if (pages.size() == 0) {
            toastView.setVisibility(View.VISIBLE);
            if (type == 2) {
                toastView.setText(R.string.load_class_stulist_zore);
            } else if(type == 3) {
                toastView.setText(R.string.load_class_stulist_none);
            }
        } else {
            toastView.setVisibility(View.GONE);
        }
    }

    /**
     * Ceiling division by six. A total of 13 gives 13/6 = 2 with remainder 1, so 3 pages. A total
     * of 12 gives 2 pages, a total from 1 to 6 gives 1 page, and 0 or a negative total gives 0.
     * Null data or a non-numeric total is caught and gives 0 pages.
     */
    private void parseTotalPages(StuListBean data) {
        try {
            totalCount = Integer.parseInt(data.getTotal());
            if (totalCount <= 0) {
                pageCount = 0;
            } else if (totalCount <= 6) {
                pageCount = 1;
            } else if (totalCount > 6) {
                if(totalCount%6 == 0)
                    pageCount = totalCount / 6;
                else
                    pageCount = totalCount / 6 + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pageCount = 0;
        }
    }

    /**
     * Reuses one list object, clearing it on later loads. One view is added per page, numbered
     * i+1, and only the first view gets the loaded students while later views get null. For
     * example, pageCount 3 yields views numbered 1, 2 and 3 with data only on view 1.
     */
    private void buildPages(List<StuListBean.StudentBean> data) {
        
        if (pages == null) {
            pages = new ArrayList<View>();
        } else {
            pages.clear();
        }
        
        //填充好友
        markFriends(data);
        
        for(int i=0; i<pageCount; i++) {
            if (i == 0) {
                pages.add(new MyClassStudentListView(this, data, i+1, listType, friendIds, pageIndex, null, 1, className, gradeId, classId));
            } else {
                pages.add(new MyClassStudentListView(this, null, i+1, listType, friendIds, pageIndex, null, 1, className, gradeId, classId));
            }
        }
    }

    /**
     * For each friend entry, parses its uid and sets the local flag on every student with an equal
     * user id. It then sorts the list by the student type's natural ordering. The work is friends
     * times students, and nothing happens when friendIds is null or empty.
     */
    public void markFriends(List<StuListBean.StudentBean> list) {
        if (friendIds != null && friendIds.size() > 0) {
            for (int i=0; i<friendIds.size(); i++) {
                String friendName = parseFriend(friendIds.get(i)).getUid();
                for (int j=0; j<list.size(); j++) {
                    if (friendName.equals(list.get(j).getUserId())) {
                        list.get(j).setLocalNeting(true);
                    }
                }
            }
            Collections.sort(list);
        }
    }

    /**
     * Returns null when Gson throws. The exception is only printed.
     */
    private InteractionFriendlyNameBean parseFriend(String json) {
        InteractionFriendlyNameBean bean = null;
        try {
            bean = gson.fromJson(json, InteractionFriendlyNameBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    @Override
    public void onPageSelected(int arg0) {
        // Keeps the dot indicator in step with swipes.
        pointerView.selectPointer(arg0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                // Tapping the return area closes this screen.
                finish();
                break;

            default:
                break;
        }
    }
}
