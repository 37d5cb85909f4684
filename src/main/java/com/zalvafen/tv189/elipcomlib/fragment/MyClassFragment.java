/*
 * Shows one class's student roster as swipeable pages, with a dot pointer, an A–Z letter strip and
 * two tabs that switch among three bottom-bar modes. Loading runs from onCreateView through
 * loadClassInfo and setBoundNames to loadStudents, whose callback hands the response to
 * showStudents. showStudents recounts pages of six, marks and sorts bound students, rebuilds the
 * page views, and updates the adapter, pointer and empty hint. The mode field is pushed into every
 * page. Pages report check events through selectionListener into selectedStudents, which
 * deleteStudents sends to the server as one batch.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.adapter.MyClassPageAdapter;
import com.zalvafen.tv189.elipcomlib.beans.StuListBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;
import com.daltelin.bean.InteractionFriendlyNameBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.misc.AuditApi;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.utils.DisplayUtil;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.views.KsTextView;
import com.zalvafen.tv189.elipcomlib.views.MyClassStudentListView;
import com.zalvafen.tv189.elipcomlib.views.PagerPointerView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyClassFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so it is shared by every instance of this class. loadStudents replaces it with the
     * user list from the latest successful response, and that same list object is the one
     * markBoundStudents sorts in place.
     */
    private static List<StuListBean.StudentBean> studentList = new ArrayList<>();
    private TextView classNameView;
    private TextView topTextView;
    private TextView toastView;
    private ViewPager studentPager;
    private PagerPointerView pagerPointer;
    private RadioButton studentTab, checkTab;
    private LinearLayout editLayout, btnLayout, letterLayout, checkBottomLayout;
    private LinearLayout lockStartLayout;
    private MyClassPageAdapter pagerAdapter;
    private TextView editStudentView;
    private TextView cancelView;
    private TextView deleteView;
    private TextView refuseView;
    private TextView confirmView;
    private View.OnClickListener lockClickListener;
    /**
     * Number of roster pages, rounded up from the total divided by six; it is 0 when the total
     * can't be read.
     */
    private int pageCount;
    private int pageSize;  //每页显示数
    private int totalStudents;
    /**
     * Index 0..25 of the highlighted letter; the starting value 0 highlights A.
     */
    private int letterIndex = 0;
    /**
     * Display mode handed to each page: 1 for the normal button bar, 2 for the review bar, 3 for
     * the edit bar. Pages built later receive whatever value is current at that time.
     */
    private int mode = 1;
    private int gradeNo;
    private ClassApi classRequester;
    private Gson gson = new Gson();
    /**
     * Each entry is a JSON string that parseFriendlyName turns into a uid; setBoundNames never
     * stores null here.
     */
    private List<String> boundNames;  //服务器返回已经绑定的好友列表
    private List<View> studentPages = new ArrayList<View>();
    /**
     * updateSelection fills and empties this from page check events, and deleteStudents sends its
     * contents as a whole.
     */
    private List<StuListBean.StudentBean> selectedStudents = new ArrayList<>();
    private List<StuListBean.StudentBean> pendingStudents = new ArrayList<>();
    private List<StuListBean.StudentBean> refusedStudents = new ArrayList<>();
    private RadioGroup tabGroup;
    private UserInfoBean userInfo;
    private AuditApi studentCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed at 1 here and passed as the first argument of every getStudentList request.
        gradeNo = 1;
        classRequester = new ClassApi();
        studentCache = new AuditApi();

        userInfo = ElipApp.getInstance().getUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myclass_layout, container, false);
        topTextView = (TextView) view.findViewById(R.id.myclass_textview_top);
        toastView = (TextView) view.findViewById(R.id.myclass_textview_toast);
        studentPager = (ViewPager) view.findViewById(R.id.myclass_viewpager);
        pagerPointer = (PagerPointerView) view.findViewById(R.id.myclass_pagerpointerview);
        letterLayout = (LinearLayout) view.findViewById(R.id.letterLinearLayout);
        btnLayout = (LinearLayout) view.findViewById(R.id.myclass_btn_layout);
        editLayout = (LinearLayout) view.findViewById(R.id.myclass_edit_layout);
        checkBottomLayout = (LinearLayout) view.findViewById(R.id.check_bottom_layout);
        tabGroup = (RadioGroup) view.findViewById(R.id.tab);
        tabGroup.setOnCheckedChangeListener(this);
        studentTab = (RadioButton) view.findViewById(R.id.student);
        checkTab = (RadioButton) view.findViewById(R.id.check);
        classNameView = (TextView) view.findViewById(R.id.student_class);
        // Runs only after studentTab and topTextView are found, because it ends in setBoundNames,
        // which writes to both; the views looked up below are not touched by it.
        loadClassInfo();
        //编辑学生按键
        editStudentView = (TextView) view.findViewById(R.id.edit_student);
        //锁屏按钮
        lockStartLayout = (LinearLayout) view.findViewById(R.id.lock_start);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        deleteView = (TextView) view.findViewById(R.id.delete);
        refuseView = (TextView) view.findViewById(R.id.refuse);
        confirmView = (TextView) view.findViewById(R.id.confirm);
        classNameView.setOnClickListener(this);
        editStudentView.setOnClickListener(this);
        // The listener is read only once, here, so setLockClickListener must be called before the
        // view is created; a later call changes only the field.
        lockStartLayout.setOnClickListener(lockClickListener);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        toastView.setVisibility(View.GONE);
        buildLetterIndex();
        // Called again with the current boundNames, which starts another loadStudents request.
        setBoundNames(boundNames);
        return view;
    }

    private void buildLetterIndex() {
        pagerAdapter = new MyClassPageAdapter(null);
        studentPager.setAdapter(pagerAdapter);
        studentPager.setOnPageChangeListener(this);
        // Adds one letter cell per index, with char code 65 plus the index, so 0 gives A and 25
        // gives Z. Width 0 with weight 1 splits the row evenly. The 18dp size is converted to
        // pixels because the unit passed is px.
        for (int index = 0; index < 26; index++) {
            KsTextView textView = new KsTextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(getActivity(), 18));
            textView.setText("" + (char) (index + 65));
            textView.setGravity(Gravity.CENTER);
            if (letterIndex == index) {
                textView.setBackgroundResource(R.drawable.letter_selected);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(getResources().getColor(R.color.theme_blue));
                textView.setBackground(null);
            }
            // The tag carries the index so the shared click handler knows which letter was tapped.
            textView.setTag(index);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    letterIndex = (Integer) v.getTag();
                    updateLetterIndex();
                }
            });
            letterLayout.addView(textView);
        }
    }

    private void updateLetterIndex() {
        // Depends on the letter cells being letterLayout's first 26 children in A–Z order, as
        // buildLetterIndex adds them.
        for (int index = 0; index < 26; index++) {
            TextView letterView = (TextView) letterLayout.getChildAt(index);
            if (letterIndex == index) {
                letterView.setBackgroundResource(R.drawable.letter_selected);
                letterView.setTextColor(getResources().getColor(R.color.white));
            } else {
                letterView.setTextColor(getResources().getColor(R.color.theme_blue));
                letterView.setBackground(null);
            }
        }
        onLetterChanged();
    }

    private void onLetterChanged() {

    }

    public void loadStudents() {
        // On success with a user list, the roster is shown with hint type 3. On error it is logged
        // and an empty roster is shown with hint type 2. A success whose body or user list is null
        // leaves the screen unchanged.
        classRequester.getStudentList(gradeNo, 6, 0, new ResponseCallback<StuListBean>() {
            @Override
            public void onSuccess(StuListBean result) {
                if (result != null && result.getUserInfos() != null) {
                    studentList = result.getUserInfos();
                    showStudents(result, 3);
                }
            }

            @Override
            public void onError(Response error) {
                if (error != null) {
                    LogUtils.error(error.getCode() + ": " + error.getMsg());
                }
                showStudents(null, 2);
            }
        });
    }

    public void refreshStudentTab() {

    }

    private void updateStudentCount(StuListBean list) {
        try {
            // Worked cases: a total of "13" gives 13/6 = 2 with remainder 1, so 3 pages; "12"
            // gives 2 pages; "0" or a negative gives 0. A null list throws on getTotal inside the
            // try, and the catch sets pageCount to 0, which is how the error path ends with no
            // pages. A non-numeric total also lands in the catch, with totalStudents left at its
            // old value.
            totalStudents = Integer.parseInt(list.getTotal());
            // Label text is the student string, a space, then the bound count and total joined by
            // File.separator.
            studentTab.setText(getResources().getString(R.string.student) + " " + boundNames.size() + File.separator + totalStudents);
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

    /**
     * Reuses the page list instead of replacing it. Bound students are marked and the list sorted
     * before any page is made. Only the first page receives the student list; later pages get
     * null. Page numbers count from 1.
     */
    private void buildStudentPages(List<StuListBean.StudentBean> studentList) {
        if (studentPages == null) {
            studentPages = new ArrayList<View>();
        } else {
            studentPages.clear();
        }
        markBoundStudents(studentList);
        for (int index = 0; index < pageCount; index++) {
            if (index == 0) {
                studentPages.add(new MyClassStudentListView(getActivity(), studentList, index + 1, pageSize, boundNames, mode, selectionListener, 0, null));
            } else {
                studentPages.add(new MyClassStudentListView(getActivity(), null, index + 1, pageSize, boundNames, mode, selectionListener, 0, null));
            }
        }
    }

    /**
     * The mode parameter here picks the empty-hint text and shadows the display-mode field. Steps
     * run in order: jump to page 0, recount, rebuild the pages, hand them to the adapter, resize
     * the pointer, then hide the pager (invisible, still laid out) when there are no pages.
     */
    private void showStudents(StuListBean list, int mode) {
        studentPager.setCurrentItem(0);
        updateStudentCount(list);
        buildStudentPages(list == null ? null : list.getUserInfos());
        pagerAdapter.setViews(studentPages);
        pagerAdapter.notifyDataSetChanged();
        pagerPointer.setPointerCount(studentPages.size());
        pagerPointer.selectPointer(0);
        studentPager.setVisibility(studentPages.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        updateEmptyHint(mode);
    }

    private void updateEmptyHint(int mode) {
        // The hint shows only when there are no pages. Type 2 comes from the error path and type 3
        // from the success path. Any other value keeps the previous text.
        if (studentPages.size() == 0) {
            toastView.setVisibility(View.VISIBLE);
            if (mode == 2) {
                toastView.setText(R.string.load_class_stulist_zore);
            } else if (mode == 3) {
                toastView.setText(R.string.load_class_stulist_none);
            }
        } else {
            toastView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot pointer in step with swipes.
        pagerPointer.selectPointer(position);
    }

    public void setLockClickListener(View.OnClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setBoundNames(List<String> boundNames) {
        this.boundNames = boundNames == null ? new ArrayList<String>() : boundNames;

        // Starts a reload. The counts below use totalStudents as it stands when this line runs;
        // showStudents updates it only when the response is handled.
        loadStudents();

        //刷新顶部文字控件，包括人数部分
        topTextView.setText(Html.fromHtml(String.format(
                getActivity().getResources().getString(R.string.myclass_remind),
                "" + totalStudents,
                "<font color=\"#80C06B\">" + boundNames.size() + "</font>",
                "<font color=\"#EA4A56\">" + (totalStudents - boundNames.size()) + "</font>")));

        studentTab.setText(getResources().getString(R.string.student) + " " + boundNames.size() + File.separator + totalStudents);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void markBoundStudents(List<StuListBean.StudentBean> studentList) {
        // Each bound name's parsed uid is compared with every student's userId, and matches get
        // setLocalNeting(true); unmatched students keep their flag. The sort uses StudentBean's
        // own ordering and changes the caller's list in place. Nothing is marked or sorted when no
        // names are bound or the list is null.
        if (boundNames != null && boundNames.size() > 0 && studentList != null) {
            for (int index = 0; index < boundNames.size(); index++) {
                String uid = parseFriendlyName(boundNames.get(index)).getUid();
                for (int stuIndex = 0; stuIndex < studentList.size(); stuIndex++) {
                    if (uid.equals(studentList.get(stuIndex).getUserId())) {
                        studentList.get(stuIndex).setLocalNeting(true);
                    }
                }
            }
            Collections.sort(studentList);
        }
    }

    /**
     * Returns null when the string doesn't parse into the bean; the exception is only printed.
     */
    private InteractionFriendlyNameBean parseFriendlyName(String fn) {
        InteractionFriendlyNameBean bean = null;
        try {
            bean = gson.fromJson(fn, InteractionFriendlyNameBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public void onClick(View view) {
        // The class name view also uses this listener but has no case, so its clicks fall to
        // default and do nothing.
        switch (view.getId()) {
            case R.id.edit_student:
                setMode(3);
                break;
            case R.id.cancel:  //编辑界面取消
                setMode(1);
                break;
            case R.id.delete:  //编辑界面删除
                deleteStudents();
                break;
            case R.id.refuse:  //审核界面拒绝
                onConfirmAction(1);
                break;
            case R.id.confirm: //审核界面确定
                onConfirmAction(2);
                break;
            default:
                break;
        }
    }

    private void deleteStudents() {
        // Sends selectedStudents together with the user's token, school, grade and class numbers
        // through addStudentsToClass. Success does nothing and errors are only logged;
        // selectedStudents is left as it was.
        classRequester.addStudentsToClass(userInfo.getToken(), selectedStudents, userInfo.getSchoolNo(),
                userInfo.getGradeNo(), userInfo.getClassNo(), new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                    }

                    @Override
                    public void onError(Response error) {
                        if (error != null) {
                            LogUtils.error(error.getCode() + ": " + error.getMsg());
                        }
                    }
                });
    }

    private void onConfirmAction(int actionId) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The student tab reloads the roster and returns to mode 1; the review tab switches to
        // mode 2.
        switch (checkedId) {
            case R.id.student:
                loadStudents();
                setMode(1);
                break;
            case R.id.check:
                refreshStudentTab();
                setMode(2);
                break;
            default:
                break;
        }
    }

    private void setMode(int mode) {
        // Each mode shows exactly one of the three bottom layouts, stores the mode, then pushes it
        // to the existing pages. Values other than 1–3 change nothing.
        switch (mode) {
            case 1:
                btnLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                checkBottomLayout.setVisibility(View.GONE);
                this.mode = 1;
                refreshStudentModes();
                break;
            case 2:
                btnLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                checkBottomLayout.setVisibility(View.VISIBLE);
                this.mode = 2;
                refreshStudentModes();
                break;
            case 3:
                btnLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                checkBottomLayout.setVisibility(View.GONE);
                this.mode = 3;
                refreshStudentModes();
                break;
            default:
                break;
        }
    }

    private void refreshStudentModes() {
        // The cast holds because buildStudentPages fills studentPages only with
        // MyClassStudentListView instances.
        for (int index = 0; index < studentPages.size(); index++) {
            ((MyClassStudentListView) studentPages.get(index)).setSelectedIndex(mode);
        }
    }

    public void loadClassInfo() {
        // This local gradeNo holds the grade name string and shadows the int field. The GradeId
        // and ClassId reads below return values that are not used.
        String gradeNo = PreferenceUtils.getInstance(getActivity()).getString("GradeName", "");
        PreferenceUtils.getInstance(getActivity()).getString("GradeId", "");
        String className = PreferenceUtils.getInstance(getActivity()).getString("ClassName", "");
        PreferenceUtils.getInstance(getActivity()).getString("ClassId", "");
        classNameView.setText(gradeNo + className);

        // Like onCreateView, this ends in setBoundNames, which issues a roster request.
        setBoundNames(boundNames);
    }

    /**
     * 添加监听器
     */
    private Callback selectionListener = new Callback() {
        @Override
        public void onResult(Object data, boolean flag) {
            LogUtils.debug("position:" + (StuListBean.StudentBean) data + "[isChecked]" + flag);
            updateSelection((StuListBean.StudentBean) data, flag);
        }
    };

    private void updateSelection(StuListBean.StudentBean student, boolean isChecked) {
        // Adds on check only when the student is absent and removes on uncheck only when present,
        // so repeated events leave at most one copy. contains and remove rely on StudentBean's
        // equals.
        if (selectedStudents == null) return;
        if (isChecked && !selectedStudents.contains(student)) {
            selectedStudents.add(student);
        } else if (!isChecked && selectedStudents.contains(student)) {
            selectedStudents.remove(student);
        }
    }
}
