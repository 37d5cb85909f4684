/*
 * Shows a two-tab screen that swaps a student list and an audit list inside R.id.content_layout,
 * with a count on each tab label. Checking a radio button hides the current child and either shows
 * the chosen one or creates and adds it, all in one transaction. The children report counts back
 * through the two listener interfaces. Each report relabels a tab and reloads the other side, so
 * student counts fetch the verify total and audit totals refresh the student list.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvafen.tv189.elipcomlib.beans.ClassVerifyStudengListBean;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.io.File;
import java.util.List;

public class MyClassFragment2 extends BaseFragment implements RadioGroup.OnCheckedChangeListener, AuditFragment.PageCountListener, StudentFragment.StudentCountListener {


    private FragmentTransaction fragmentTransaction;
    /**
     * Child to hide at the next tab switch; null until the first tab is checked.
     */
    private BaseFragment currentFragment;
    private BaseFragment studentFragment;
    private BaseFragment auditFragment;
    private View.OnClickListener itemClickListener;
    private RadioGroup tabGroup;
    private RadioButton studentButton;
    private RadioButton checkButton;
    /**
     * Handed to StudentFragment only when it is created; later name changes must go through
     * updateStudentList.
     */
    private List<String> studentNames;
    private int pageIndex;
    private ClassApi verifyApi;

    public void setStudentNames(List<String> names) {
        this.studentNames = names;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyApi = new ClassApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myclass_layout2, container, false);
        tabGroup = (RadioGroup) view.findViewById(R.id.tab);
        // The listener is set before check(R.id.student) below, so that call's change of checked
        // id reaches onCheckedChanged and the student tab gets built.
        tabGroup.setOnCheckedChangeListener(this);
        studentButton = (RadioButton) view.findViewById(R.id.student);
        checkButton = (RadioButton) view.findViewById(R.id.check);
        Typeface typeface = ElipApp.getInstance().getTypeface();
        studentButton.setTypeface(typeface);
        checkButton.setTypeface(typeface);
        tabGroup.check(R.id.student);
        loadVerifyCount();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadVerifyCount() {
        // Asks for page 1 with size 6. Only the returned total is used, for the audit tab label.
        verifyApi.getClassVerifyStudents(1, 6, "", new ResponseCallback<ClassVerifyStudengListBean>() {
            @Override
            public void onError(Response error) {
                if (error != null) {
                    LogUtils.error(error.getCode() + ": " + error.getMsg());
                }
            }

            @Override
            public void onSuccess(ClassVerifyStudengListBean mIrepv2VerifyListData) {
                // The reply can arrive after this fragment is detached, and getResources would
                // then throw, so the label update is skipped.
                if (!isAdded()) {
                    return;
                }
                int total = mIrepv2VerifyListData.getTotal();
                // With a total of 3, the label becomes the check string followed by " 3".
                checkButton.setText(getResources().getString(R.string.check) + " " + total);
            }
        });
    }

    /**
     * Builds and adds the same configured StudentFragment as the tab path, in its own transaction.
     * It hides no current child first.
     */
    private void addStudentFragment() {
        fragmentTransaction = getFragmentManager().beginTransaction();
        studentFragment = new StudentFragment();
        ((StudentFragment) studentFragment).setLockClickListener(itemClickListener);
        ((StudentFragment) studentFragment).setCountListener(this);
        ((StudentFragment) studentFragment).setFriendlyNames(studentNames);
        ((StudentFragment) studentFragment).setListType(1);
        fragmentTransaction.add(R.id.content_layout, studentFragment);
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = studentFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Hide and show/add share one transaction, so the old and new child change together at the
        // single commit below.
        fragmentTransaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        switch (checkedId) {
            case R.id.student:
                if (studentFragment != null) {
                    fragmentTransaction.show(studentFragment);
                    // Returning to the student tab reloads its list, not just reveals it.
                    refreshStudentList();
                } else {
                    studentFragment = new StudentFragment();
                    ((StudentFragment) studentFragment).setLockClickListener(itemClickListener);
                    ((StudentFragment) studentFragment).setCountListener(this);
                    ((StudentFragment) studentFragment).setFriendlyNames(studentNames);
                    ((StudentFragment) studentFragment).setListType(1);
                    fragmentTransaction.add(R.id.content_layout, studentFragment);
                }
                currentFragment = studentFragment;
                break;
            case R.id.check:
                if (auditFragment != null) {
                    AuditFragment fragment = ((AuditFragment) auditFragment);
                    // Returning to the audit tab reloads its data before it is shown.
                    fragment.loadGradeInfo();
                    fragmentTransaction.show(auditFragment);
                } else {
                    auditFragment = new AuditFragment();
                    ((AuditFragment) auditFragment).setPageCountListener(this);
                    fragmentTransaction.add(R.id.content_layout, auditFragment);
                }
                currentFragment = auditFragment;
                break;
        }
        // Allowing state loss lets a switch run after state is saved. The change may then be
        // missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCountChanged(int count, int total) {
        // With count 5 and total 20 on Android, where File.separator is "/", the label reads the
        // student string then " 5/20". The verify count is then refetched so the audit label stays
        // current.
        studentButton.setText(getResources().getString(R.string.student) + " " + count + File.separator + total);
        loadVerifyCount();
    }

    /**
     * Casts without a null check, so the student tab must already have been created.
     */
    public void updateStudentList(List<String> names) {
        ((StudentFragment) studentFragment).loadStudents(names);
    }

    public void refreshStudentList() {
        ((StudentFragment) studentFragment).requestStudentList();
    }

    @Override
    public void onPageCount(int total) {
        // Refreshing students here can lead to onCountChanged, which refetches the verify count.
        // It relies on studentFragment already existing.
        checkButton.setText(getResources().getString(R.string.check) + " " + total);
        refreshStudentList();
    }

}
