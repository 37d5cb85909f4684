/*
 * Shows a per-unit pie chart of a student's learning for the books stored on the device. Each
 * local book gets one page in a ViewPager. Choosing a page or a unit saves BookPosition and
 * UnitPosition in preferences, highlights the unit and shows the pie fragment, then posts message
 * 1 to pageHandler. That message loads the unit's answers for currentBook and hands them to the
 * pie fragment, counted by type. The two saved positions are the state shared between these steps,
 * and they persist between visits. setUserId must be called before loading starts because every
 * request sends userId.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.activity.MyClassDetailActivity;
import com.zalvafen.tv189.elipcomlib.adapter.BookPageAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.StuEDUnitAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.TeacherCommentBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.answer.AnswerApi;
import com.zalvafen.tv189.elipcomlib.utils.BookLoader;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.views.MyClassReportPieBookView;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyClassDetailReportPieFragment extends BaseFragment implements ViewPager.OnPageChangeListener,CommonReportPieFragment.ActionListener,
        MyClassReportPieBookView.UnitClickListener {
    private ViewPager pager;
    private BookPageAdapter bookAdapter;
    private CommonReportPieFragment pieFragment;
    private AnswerApi reportRequester;
    private List<BookBean> bookViews;
    private List<View> pageViews;
    private BookBean currentBook;
    private int unitPosition, bookPosition;
    private String userId;
    @SuppressLint("HandlerLeak")
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadUnitLearning(currentBook);
                    pageHandler.removeMessages(1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportRequester = new AnswerApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myclass_detail_report_pie_layout, container, false);
        pager = (ViewPager) view.findViewById(R.id.myclass_detail_report_viewpager);
        createBookViews();
        setupPager();
        return view;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private void createBookViews() {
        // pageViews is built in the same order as bookViews, so one index selects both a book and
        // its page.
        bookViews = BookLoader.getLocalBooks();
        pageViews = new ArrayList<>();
        for(int index=0;index<bookViews.size();index++) {
            MyClassReportPieBookView bookView = new MyClassReportPieBookView(getActivity(),bookViews.get(index));
            bookView.setOnClickUnitListener(this);
            pageViews.add(bookView);
        }
    }

    private void setupPager() {
        bookAdapter = new BookPageAdapter(pageViews);
        pager.setAdapter(bookAdapter);
        pager.setOnPageChangeListener(this);
        // The saved index can be out of range if the set of local books changed after it was
        // stored.
        bookPosition = PreferenceUtils.getInstance(getActivity()).getInt("BookPosition", 0);
        // With no books, nothing is selected or loaded; only a toast is shown.
        if (bookViews.size() == 0 || pageViews.size() == 0) {
            Toast.makeText(getActivity(), "请您先检查设备是否存在课本信息...", Toast.LENGTH_SHORT).show();
        } else {
            // An out-of-range saved index resets both saved positions to 0 and skips the initial
            // load, so the next page selection starts from the first unit.
            if (bookPosition >= pageViews.size()) {
                PreferenceUtils.getInstance(getActivity()).putInt("BookPosition", 0);
                PreferenceUtils.getInstance(getActivity()).putInt("UnitPosition", 0);
                Toast.makeText(getActivity(), "数据异常,请您稍后再试...", Toast.LENGTH_SHORT).show();
            } else {
                pager.setCurrentItem(bookPosition);
                // onPageSelected is called directly so the saved book's unit highlight and first
                // load run on startup.
                onPageSelected(bookPosition);
            }
        }
    }

    @Override
    public void onUnitSelected(BookBean book, int position) {
        currentBook = book;
        unitPosition = position;
        PreferenceUtils.getInstance(getActivity()).putInt("UnitPosition", unitPosition);
        // The book index comes from preferences rather than from the book argument, so the
        // highlight goes to the page that onPageSelected last saved.
        bookPosition = PreferenceUtils.getInstance(getActivity()).getInt("BookPosition", 0);
        ((MyClassReportPieBookView) pageViews.get(bookPosition)).setSelectedUnit(unitPosition);
        showPieFragment(null, true, 1);
        // Unit clicks load immediately, unlike page changes, which wait for the delay.
        pageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentBook = bookViews.get(position);
        // The saved unit is reset only when the page differs from the saved book. Reopening the
        // screen on the same book keeps its last unit, while moving from book 0 to book 1 starts
        // book 1 at unit 0.
        if (PreferenceUtils.getInstance(getActivity()).getInt("BookPosition", 0) != position) {
            PreferenceUtils.getInstance(getActivity()).putInt("UnitPosition", 0);
        }
        PreferenceUtils.getInstance(getActivity()).putInt("BookPosition", position);
        bookPosition = position;
        unitPosition = PreferenceUtils.getInstance(getActivity()).getInt("UnitPosition", 0);
        ((MyClassReportPieBookView) pageViews.get(bookPosition)).setSelectedUnit(unitPosition);
        showPieFragment(null, true, 1);
        // The 500 ms delay lets fast swiping settle; pageHandler then drops the earlier queued
        // loads.
        pageHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * unitPosition indexes the unit list of book. A null book, an index outside the list or a
     * failed cast is caught, and the pie fragment is shown without data.
     */
    private void loadUnitLearning(BookBean book) {
        try {
            String beforeDate = DateUtils.getInstance().formatDaysAgo(System.currentTimeMillis(), 1);
            String bookId = book.getBookId();
            String unitId = ((UnitBean) book.getUnitList().get(unitPosition)).getUnitId();
            reportRequester.loadUnitAnswers(beforeDate, bookId, unitId, userId, new ResponseCallback<StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>>>() {
                @Override
                public void onSuccess(StuEDUnitAnsBean<StuEDUnitAnsBean.EDUnitAnsInfo<List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo>>> result) {
                    // A response without info is handled the same way as an error.
                    if (result != null && result.getInfo() != null) {
                        List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo> infoList = result.getInfo().getLearning();
                        showPieFragment(infoList, false, 1);
                    } else {
                        showPieFragment(null, true, 2);
                    }
                }

                @Override
                public void onError(Response error) {
                    showPieFragment(null, true, 2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showPieFragment(null, true, 2);
        }
    }

    /**
     * With a null list this only adds or shows the pie fragment; remarks are drawn only when
     * infoList is given. The fragment is created once, with its empty flag set and this fragment
     * as its action listener, and later calls just show it.
     */
    private void showPieFragment(List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo> infoList, boolean isDefault, int type) {
        // Does nothing when the host MyClassDetailActivity is already destroyed, since callbacks
        // can arrive after the screen closes.
        if (getActivity() instanceof MyClassDetailActivity && getActivity().isDestroyed()) {
            return;
        }
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (pieFragment == null) {
                pieFragment = new CommonReportPieFragment();
                pieFragment.setEmptyFlag(true);
                pieFragment.setActionListener(this);
                transaction.add(R.id.myclass_detail_report_pie, pieFragment);
            } else {
                transaction.show(pieFragment);
            }
            transaction.commitAllowingStateLoss();
            if (infoList != null) {
                // isDefault is passed straight through to the pie fragment.
                pieFragment.showRemarks(countByType(infoList), isDefault);
            }
        }catch (Exception e){

        }
    }

    /** 单元的学习按类型计数，作为饼图的各块 */
    private List<TeacherCommentBean.TeacherRemark> countByType(List<StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo> infoList) {
        // LinkedHashMap keeps types in the order they first appear, so the slice order follows the
        // response order.
        Map<String, TeacherCommentBean.TeacherRemark> counts = new LinkedHashMap<String, TeacherCommentBean.TeacherRemark>();
        for (StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo info : infoList) {
            TeacherCommentBean.TeacherRemark count = counts.get(info.getType());
            if (count == null) {
                count = new TeacherCommentBean().new TeacherRemark();
                count.setTeacherRemark(info.getType());
                // Every slice gets the full list size as its total, and each occurrence adds one
                // to its type's count. For types A, B, A, with counts starting at zero, A gets 2
                // and B gets 1, both out of 3.
                count.setCountTeacherRemarkAll(infoList.size());
                counts.put(info.getType(), count);
            }
            count.setCountTeacherRemark(count.getCountTeacherRemark() + 1);
        }
        return new ArrayList<TeacherCommentBean.TeacherRemark>(counts.values());
    }

    /**
     * An action from the pie fragment reloads at once for currentBook and unitPosition, bypassing
     * the handler delay.
     */
    @Override
    public void onAction() {
        showPieFragment(null, true, 1);
        loadUnitLearning(currentBook);
    }

}
