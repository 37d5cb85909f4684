/*
 * Shows the teacher's homework panel: whether a new homework exists, plus three tap targets that
 * open homework web pages in HomeworkActivity. refreshHomework stores the student, course and
 * stage ids and loads through HomeworkApiImpl, and onResume loads again with those stored ids. A
 * successful result is kept in homeworkInfo and posted to resultHandler, which toggles the "no new
 * work" text and image. Each click needs a ClassId in preferences, builds a URL with
 * ElipRequestUrlBuilder and passes it to the activity under the "url" extra.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.beans.HomeworkInfo;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipteacher.HomeworkActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

@SuppressLint("ValidFragment")
public class MyHomeworkNewFragment extends BaseFragment implements
	View.OnClickListener {

    private LinearLayout uncompletedLayout;
    private FrameLayout contentFrame;
    private TextView yearMonthText;
    private TextView dayText;
    private TextView noHomeworkText;
    private ImageView noHomeworkImage;
    private TextView remainTimeText;
    private TextView submitTimeText;
    private LinearLayout remainLayout;
    private LinearLayout allLayout;
    private String homeworkUrl;
    private String studentId;
    private String courseId;
    private String stageId;
    private HomeworkInfo homeworkInfo;
    private HomeworkApiImpl homeworkPresenter = new HomeworkApiImpl();
    /**
     * msg.obj carries the HomeworkInfo from the last successful load, or null.
     */
    private Handler resultHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    // 没有未完成的作业时显示"没有新作业"
	    int none = msg.obj == null || TextUtils.isEmpty(((HomeworkInfo) msg.obj).getId()) ? View.VISIBLE : View.GONE;
	    // The text is set on every message, so only the visibility changes between results.
	    noHomeworkText.setText(R.string.no_new_work);
	    noHomeworkText.setVisibility(none);
	    noHomeworkImage.setVisibility(none);
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
	// Uses the ids from the last refreshHomework call; before the first such call all three are
	// null.
	loadHomeworkInfo(studentId, courseId, stageId);
	super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_myhomework_layout,
		container, false);
	uncompletedLayout = (LinearLayout) view
		.findViewById(R.id.homework_uncompleted_layout);
	contentFrame = (FrameLayout) view
		.findViewById(R.id.homework_umcompleted_frame);
	yearMonthText = (TextView) view
		.findViewById(R.id.homework_year_month_tv);
	noHomeworkText = (TextView) view.findViewById(R.id.no_homework_tv);
	dayText = (TextView) view.findViewById(R.id.homework_day_tv);
    noHomeworkImage = (ImageView) view.findViewById(R.id.no_homework_image);
	remainTimeText = (TextView) view
		.findViewById(R.id.homework_remain_time_tv);
	submitTimeText = (TextView) view
		.findViewById(R.id.homework_submit_time_tv);
	remainLayout = (LinearLayout) view
		.findViewById(R.id.homework_remain_layout);
	allLayout = (LinearLayout) view.findViewById(R.id.homework_all_layout);

	// 设置点击事件
	uncompletedLayout.setOnClickListener(this);
	remainLayout.setOnClickListener(this);
	allLayout.setOnClickListener(this);

	// Both time labels fill their format strings with the same homework_remain_info text, and
	// nothing else in this class changes them.
	remainTimeText.setText(String.format(
		getString(R.string.homework_remain_time),
		getString(R.string.homework_remain_info)));
	submitTimeText.setText(String.format(
		getString(R.string.homework_sumbit_time),
		getString(R.string.homework_remain_info)));

	return view;
    }


    @Override
    public void onClick(View v) {
	String classId = PreferenceUtils.getInstance(getActivity()).getString(
		"ClassId", "");
	// Without a selected class, none of the three targets opens anything.
	if (TextUtils.isEmpty(classId)) {
	    Toast.makeText(getActivity(),
		    getString(R.string.please_select_class), Toast.LENGTH_SHORT)
		    .show();
	    return;
	}
	switch (v.getId()) {
	case R.id.homework_uncompleted_layout:
	    // The pending-homework target needs the id held in homeworkInfo from the last successful
	    // load.
	    if (homeworkInfo == null || TextUtils.isEmpty(homeworkInfo.getId())) {
		Toast.makeText(getActivity(),
			getString(R.string.no_new_work), Toast.LENGTH_SHORT)
			.show();
		return;
	    }

	    homeworkUrl = ElipRequestUrlBuilder
		    .getInstance()
		    .getTechAllWorkUrl(classId, studentId, homeworkInfo.getId());
	    break;

	case R.id.homework_all_layout:
	    homeworkUrl = ElipRequestUrlBuilder.getInstance().getTechWorksUrl(
		    classId, studentId); // 获取老师端布置的所有作业
	    break;

	case R.id.homework_remain_layout:
	    homeworkUrl = ElipRequestUrlBuilder.getInstance()
		    .getTechStayWorkUrl(classId, studentId);
	    break;
	}

	// The URL chosen by the switch is passed unchanged to HomeworkActivity.
	Bundle bundle = new Bundle();
	bundle.putString("url", homeworkUrl);

	Intent intent = new Intent(getActivity(), HomeworkActivity.class);
	intent.putExtras(bundle);
	startActivity(intent);
    }

    public void loadHomeworkInfo(String studentid, String courseid, String stageid){
	homeworkPresenter.getHomeworkInfo(studentid, courseid, stageid, new ResponseCallback<ResponseInfo<HomeworkInfo>>() {
	    
    @Override
	public void onSuccess(ResponseInfo<HomeworkInfo> response) {
        // A null response leaves both homeworkInfo and the display as they were.
        if(response != null){
            homeworkInfo = response.getInfo();
            Message msg = resultHandler.obtainMessage(1);
            msg.obj = homeworkInfo;
            resultHandler.sendMessage(msg);
        }
	}
	
	@Override
	public void onError(Response error) {
        // On failure only a toast and a log entry are produced, and homeworkInfo keeps its
        // previous value.
        Toast.makeText(getActivity(), getString(R.string.get_homework_info_error), Toast.LENGTH_SHORT)
        .show();
        LogUtils.debug("getHomeworkInfo = " + error.getMsg());
	}
    });
   }

    /**
     * Saves the ids so that later resumes reload the same student, course and stage.
     */
    public void refreshHomework(String studentId, String courseId, String stageId) {
	this.stageId = stageId;
	this.courseId = courseId;
	this.studentId = studentId;
	
	loadHomeworkInfo(studentId, courseId, stageId);
    }


}
