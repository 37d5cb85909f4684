/*
 * Shows a class report as five remark rows, one per teacher comment, each with a percentage, plus
 * an area that holds a chart view supplied by the caller. Construction inflates the layout, looks
 * up all rows and labels, and gives the labels the app-wide typeface; the attribute-set
 * constructor first reads a title from styled attributes. setPieViewCount is the main entry: it
 * hides every row, then shows only the rows named in the list and fills in their percentages.
 * setPieViewContent swaps the chart.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.StuEDUnitAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.TeacherCommentBean;
import com.zalvafen.tv189.elipcomlib.utils.ChartHelper;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.zalvafen.tv189.resources.ResourceIds;

import java.util.List;

/**
 * 我的班级 班级报告-自定义的班级整体报告圆饼的View
 * 
 */
public class MyClassDetailReportPieView extends LinearLayout {

    private Context context;

    /**
     * 各评语对应的布局
     */
    private LinearLayout cleverLayout;
    private LinearLayout goodLayout;
    private LinearLayout justSoSoLayout;

    private LinearLayout workHardLayout;
    private LinearLayout fightLayout;
    /**
     * 老师的评语
     */
    private TextView cleverText;
    private TextView goodText;
    private TextView justSoSoText;

    private TextView workHardText;
    private TextView fightText;

    /**
     * 评语所占的百分比
     */
    private TextView evaluate1Text;
    private TextView evaluate2Text;
    private TextView evaluate3Text;
    private TextView evaluate4Text;
    private TextView evaluate5Text;

    private String title;
    private LinearLayout reportArea;

    // 临时记录一下评语百分比之和
    private int percentSum;

    public MyClassDetailReportPieView(Context context) {
        super(context);
        this.context = context;

        // The one-argument constructor skips loadAttributes, so title stays null.
        initViews(context);
    }

    public MyClassDetailReportPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(context, attrs);

        initViews(context);
    }

    /**
     * 控件的初始化
     * 
     * @param context
     */
    private void initViews(Context context) {
        // Inflates with this as root, which attaches the children, so the findViewById calls below
        // search the inflated layout; every lookup must come after this call.
        LayoutInflater.from(context).inflate(
                R.layout.myclass_detail_report_pie_view, this);

        cleverLayout = (LinearLayout) findViewById(R.id.ll_clever);
        goodLayout = (LinearLayout) findViewById(R.id.ll_good);
        justSoSoLayout = (LinearLayout) findViewById(R.id.ll_justsoso);
        workHardLayout = (LinearLayout) findViewById(R.id.ll_workhard);
        fightLayout = (LinearLayout) findViewById(R.id.ll_fight);

        cleverText = (TextView) findViewById(R.id.tv_clever);
        goodText = (TextView) findViewById(R.id.tv_good);
        workHardText = (TextView) findViewById(R.id.tv_workhard);
        justSoSoText = (TextView) findViewById(R.id.tv_justsoso);
        fightText = (TextView) findViewById(R.id.tv_fight);

        evaluate1Text = (TextView) findViewById(R.id.tv_evaluate1);
        evaluate2Text = (TextView) findViewById(R.id.tv_evaluate2);
        evaluate3Text = (TextView) findViewById(R.id.tv_evaluate3);
        evaluate4Text = (TextView) findViewById(R.id.tv_evaluate4);
        evaluate5Text = (TextView) findViewById(R.id.tv_evaluate5);

        // The typeface comes from the application singleton, so ElipApp must already be
        // initialised when this view is built.
        Typeface typeface = ElipApp.getInstance().getTypeface();
        cleverText.setTypeface(typeface);
        goodText.setTypeface(typeface);
        justSoSoText.setTypeface(typeface);
        workHardText.setTypeface(typeface);
        fightText.setTypeface(typeface);

        evaluate1Text.setTypeface(typeface);
        evaluate2Text.setTypeface(typeface);
        evaluate3Text.setTypeface(typeface);
        evaluate4Text.setTypeface(typeface);
        evaluate5Text.setTypeface(typeface);

        reportArea = (LinearLayout) findViewById(R.id.classdetail_report_pie_area);

    }

    /**
     * 加载属性
     * 
     * @param context
     * @param attrs
     */
    private void loadAttributes(Context context, AttributeSet attrs) {

        // title is read from index 0 of the PieView attribute array; recycle releases the
        // TypedArray, so it must not be read after that.
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.CircleImageAttrs.PieView);

        title = a.getString(0);

        a.recycle();
    }

    /*************************** 提供给外界操作的方法 **********************************************/

    /**
     * 传递本地知识的掌握程度，比如时态、名词
     * 
     * @param ldge
     */
    public void setPieViewTitle(StuEDUnitAnsBean.EDUnitAnsInfo.LearningInfo ldge) {
        if (ldge != null) {
            ldge.getType();
        }
    }

    /**
     * 设置圆形图的统计数目，外界传递 接口类TeacherRemark
     * 
     * @param countList
     */
    public void setPieViewCount(List<TeacherCommentBean.TeacherRemark> countList) {

        // 按照比例获取百分比时，如果不是最后一个，需要加之前的总和，否则 100 - 那个总和
        percentSum = 0;

        // percentSum is reset first because percentOf adds to it throughout a call; rows are
        // hidden so that only the remarks present in the list become visible.
        hideAllLayouts();

        String percent = null;

        // countList must not be null, and each item's remark text must be non-null for the equals
        // checks below.
        if (!countList.isEmpty()) {
            for (int i = 0; i < countList.size(); i++) {

                // Every item except the last gets its own rounded-down share; the last gets 100
                // minus the sum of the earlier shares, so the shown values add up to 100. For
                // counts 1/3, 1/3 and 1/3, the first two give 33 each (percentSum 66) and the last
                // shows 34%.
                if (i != countList.size() - 1) {
                    percent = percentOf(countList.get(i).getCountTeacherRemark(),
                            countList.get(i).getCountTeacherRemarkAll());
                }

                // Each remark text selects one of the five rows. An item whose text matches none
                // is skipped, although its share has already gone into percentSum. If two items
                // carry the same text, the later one overwrites that row's percentage.
                if (countList.get(i).getTeacherRemark().equals("你真聪明")) {
                    cleverLayout.setVisibility(View.VISIBLE);
                    // For a single-item list the else branch runs with percentSum at 0, so that
                    // remark shows 100%.
                    if (i != countList.size() - 1 && countList.size() != 1) {
                        evaluate1Text.setText(percent + "%");
                    }
                    else {
                        evaluate1Text.setText(100 - percentSum + "%");
                    }
                }
                else if (countList.get(i).getTeacherRemark().equals("太棒了")) {
                    goodLayout.setVisibility(View.VISIBLE);
                    if (i != countList.size() - 1 && countList.size() != 1) {
                        evaluate2Text.setText(percent + "%");
                    }
                    else {
                        evaluate2Text.setText(100 - percentSum + "%");
                    }
                }
                else if (countList.get(i).getTeacherRemark().equals("还不错")) {
                    justSoSoLayout.setVisibility(View.VISIBLE);
                    if (i != countList.size() - 1 && countList.size() != 1) {
                        evaluate3Text.setText(percent + "%");
                    }
                    else {
                        evaluate3Text.setText(100 - percentSum + "%");
                    }
                }
                else if (countList.get(i).getTeacherRemark().equals("还需努力")) {
                    workHardLayout.setVisibility(View.VISIBLE);
                    if (i != countList.size() - 1 && countList.size() != 1) {
                        evaluate4Text.setText(percent + "%");
                    }
                    else {
                        evaluate4Text.setText(100 - percentSum + "%");
                    }
                }
                else if (countList.get(i).getTeacherRemark().equals("再加把劲")) {
                    fightLayout.setVisibility(View.VISIBLE);
                    if (i != countList.size() - 1 && countList.size() != 1) {
                        evaluate5Text.setText(percent + "%");
                    }
                    else {
                        evaluate5Text.setText(100 - percentSum + "%");
                    }
                }
            }

        }
        else {
            // With an empty list, every row is shown at 0% rather than hidden.
            cleverLayout.setVisibility(View.VISIBLE);
            goodLayout.setVisibility(View.VISIBLE);
            justSoSoLayout.setVisibility(View.VISIBLE);
            workHardLayout.setVisibility(View.VISIBLE);
            fightLayout.setVisibility(View.VISIBLE);
            evaluate1Text.setText("0%");
            evaluate2Text.setText("0%");
            evaluate3Text.setText("0%");
            evaluate4Text.setText("0%");
            evaluate5Text.setText("0%");
        }
    }

    /**
     * 先隐藏所有的Layout，然后根据需要部分显示
     */

    private void hideAllLayouts() {
        // Uses GONE rather than INVISIBLE, so hidden rows take no space and the visible rows close
        // up.
        cleverLayout.setVisibility(View.GONE);
        goodLayout.setVisibility(View.GONE);
        justSoSoLayout.setVisibility(View.GONE);
        workHardLayout.setVisibility(View.GONE);
        fightLayout.setVisibility(View.GONE);
    }

    /**
     * Truncates first/second*100 toward zero, adds that integer to percentSum and returns it as
     * text; 2 of 3 gives 66.67, which is returned as 66. When second is 0 the double division does
     * not throw: 0/0 is NaN, which the cast turns into 0.
     */
    private String percentOf(int first, int second) {

        double percent = (double)first / (double)second * 100;

        percentSum += (int)percent;

        return String.valueOf((int)percent);
    }

    /**
     * 设置各个扇形区域的颜色，不足四色时取默认颜色
     * 
     */
    public void setPieViewColor(int[] color) {
        if (null == color || color.length < 4) {
            color = ChartHelper.rendererColors;
        }

        // 暂时不需要对图表进行渲染
    }

    /**
     * A null content leaves the current chart in place; otherwise the previous views are removed
     * first, so the area holds only the new one.
     */
    public void setPieViewContent(View content) {
        if (content != null) {
            reportArea.removeAllViews();

            reportArea.addView(content);
        }
    }

}
