/*
 * Compound layout that, when constructed, reads the current user's info from UserInfoManager and
 * inflates its report layout into itself, keeping a reference to the chart loading panel. A caller
 * can hand in a refresh listener through setOnPieRefreshListener, which only stores it.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.CommonReportPieFragment;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.pearson.R;

/**
 * 学习报告
 */
public class LearningReportView extends LinearLayout {

    /**
     * 上下文
     */
    private Context context;


    /**
     * 加载图表布局
     */
    private RelativeLayout loadPieProgressBar;

    /**
     * 用户基本数据
     */
    private UserInfoBean userInfo;

    /**
     * 刷新按钮监听
     */
    private CommonReportPieFragment.ActionListener refreshListener;

    public LearningReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Context is saved before initView, which inflates through it.
        this.context = context;
        userInfo = UserInfoManager.getInstance(context).getUserInfo();
        initView();
    }

    public LearningReportView(Context context) {
        super(context);
        this.context = context;
        userInfo = UserInfoManager.getInstance(context).getUserInfo();
        initView();
    }

    private void initView(){
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.learning_report_view_layout,this,true);

        loadPieProgressBar = (RelativeLayout)findViewById(R.id.load_pie_progressbar);

    }

    //点击圆饼报告
    public void onReportPieClick(){


    }

    /**
     *刷新圆饼的监听
     */
    public void setOnPieRefreshListener(CommonReportPieFragment.ActionListener listener){
        this.refreshListener = listener;
    }
}
