/*
 * Shows, as a list of progress bars, how often objective questions were answered correctly, either
 * per class or per student. After onCreate and onCreateView have built the requester, inflater and
 * views, a caller invokes showChart or showClassChart. Each sends a HomeworkApiImpl request whose
 * callback hands the response, a success flag and two mode flags to showQuestions. showQuestions
 * stores the returned list in the shared questions field and installs a new adapter, which reads
 * that field on every call and turns each item's countTrue and allAnswer into a percentage.
 * Tapping a row's button opens a deeper screen: ObjectiveQuestionsCorrectlyActivity for a class
 * row, AnalyseHomeworkActivity for a student row.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.AnalyseHomeworkActivity;
import com.zalvafen.tv189.elipcomlib.beans.DoHomeworkNumberBean;
import com.zalvafen.tv189.elipcomlib.beans.ObejctiveQuestionsBeans;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.MyProgressBar;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.ObjectiveQuestionsCorrectlyActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class ObjectiveQuestionsCorrectlyFragment extends BaseFragment {
    //动态布局
    private LayoutInflater inflater;
    //上下文
    private Context context;
    //网络请求
    private HomeworkApiImpl requester;
    //列表的集合
    private List<ObejctiveQuestionsBeans> questions = null;
    //用户
    private String userId;
    /**
     * Set by showClassChart and read by the student-row click listeners, so every student row
     * forwards the class of the most recent showClassChart call rather than its own item's class.
     */
    private String classId;
    //自定义字体
    private Typeface typeface;
    private ListView listView;
    private ImageView backgroundImage;
    private TextView errorText;
    private FrameLayout histogramFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflater built below from the activity is the one the adapter uses for rows. The
        // onCreateView parameter only inflates the fragment layout. context stays null until this
        // runs.
        super.onCreate(savedInstanceState);
        //初始化字体
        typeface = ElipApp.getInstance().getTypeface();
        //初始化网络请求
        requester = new HomeworkApiImpl();
        //初始化上下文
        context = getActivity();
        //初始化动态布局
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_listview, container, false);
        listView = (ListView) view.findViewById(R.id.analysis_listview);
        //背景图片
        backgroundImage = (ImageView) view.findViewById(R.id.iv_background);
        backgroundImage.setImageResource(R.drawable.achart_background);
        // showQuestions shows histogramFrame and errorText alternately: the frame when there are
        // rows to draw, the text for a network failure or an empty result.
        histogramFrame = (FrameLayout) view.findViewById(R.id.frameLayout_histogram);
        errorText = (TextView) view.findViewById(R.id.show_reeor_textview);
        errorText.setTypeface(typeface);
        return view;
    }


    /**
     * Loads correct rates for one class in a term and keeps classId for the student click-through.
     * Both callbacks pass false as isStudent, so the adapter labels rows with student names.
     * requester is normally made in onCreate and is rebuilt here only if it is still null.
     */
    public void showClassChart(String classId, String termId, String classCode, final boolean isClass) {
        if (requester == null) {
            requester = new HomeworkApiImpl();
        }
        this.classId = classId;
        requester.getObjectiveQuestionDetails(termId, classCode, classId, new ResponseCallback<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>() {
            @Override
            public void onSuccess(DoHomeworkNumberBean<ObejctiveQuestionsBeans> response) {
                showQuestions(response, true, false, isClass);
            }

            @Override
            public void onError(Response response) {
                if (response != null) {
                    LogUtils.error(response.getCode() + ": " + response.getMsg());
                }
                showQuestions(null, false, false, isClass);
            }
        });
    }

    /**
     * Loads correct rates for the signed-in user's classes by class code and time. Both callbacks
     * pass true as isStudent, so the adapter labels rows with class names.
     */
    public void showChart(String classCode, String time, final boolean isClass) {
        if (requester == null) {
            requester = new HomeworkApiImpl();
        }
        UserInfoBean userInfoBean = UserInfoManager.getInstance(getActivity()).getUserInfo();
        // userId is only overwritten when the stored profile has one. Otherwise the request sends
        // whatever value the field held before, which is null on the first call.
        if (userInfoBean.getUserId() != null) {
            userId = userInfoBean.getUserId();
        }
        //申请班级列表
        requester.getObjectiveQuestions(classCode, time, userId, new ResponseCallback<DoHomeworkNumberBean<ObejctiveQuestionsBeans>>() {
            @Override
            public void onSuccess(DoHomeworkNumberBean<ObejctiveQuestionsBeans> response) {
                showQuestions(response, true, true, isClass);
            }

            @Override
            public void onError(Response response) {
                if (response != null) {
                    LogUtils.error(response.getCode() + ": " + response.getMsg());
                }
                showQuestions(null, false, true, isClass);
            }
        });
    }

    /**
     * 展示选择题正确率
     */
    private void showQuestions(DoHomeworkNumberBean<ObejctiveQuestionsBeans> responseBean, boolean isSuccess, boolean isStudent, boolean isClass) {
        // Responses arrive asynchronously and may come after the fragment has left its activity.
        // getResources would then throw, so the result is dropped.
        if (!isAdded()) {
            return;
        }
        if (!isSuccess) {
            errorText.setText(getResources().getString(R.string.net_error));
            histogramFrame.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        } else {
            // If reading the info throws, for example on a null responseBean, the trace is printed
            // and questions keeps its earlier value.
            try {
                questions = responseBean.getInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty list on a successful request shows student_answer_problem instead of
            // the network error text.
            if (questions != null && questions.size() > 0) {
                histogramFrame.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                // A new adapter is made for each response. It reads the outer questions field
                // directly and does not copy it.
                ObjectiveQuestionsAdapter adapter = new ObjectiveQuestionsAdapter();
                listView.setAdapter(adapter);
                // isStudent is stored as showClassName. true from showChart gives class-name rows,
                // and false from showClassChart gives student-name rows.
                adapter.setShowClassName(isStudent);
                adapter.setClassMode(isClass);
            } else {
                errorText.setText(getResources().getString(R.string.student_answer_problem));
                histogramFrame.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ObjectiveQuestionsAdapter extends BaseAdapter {
        private boolean showClassName;
        private boolean isClassMode;

        private void setShowClassName(boolean showClassName) {
            this.showClassName = showClassName;
        }

        private void setClassMode(boolean isClassMode) {
            this.isClassMode = isClassMode;
        }

        @Override
        public int getCount() {
            // questions is non-null with at least one item here, because the adapter is only
            // created after showQuestions has checked that.
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the items carry no numeric key used here.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are looked up and the progress drawable is set up only when a row is first
            // inflated. Recycled rows reuse the ViewHolder stored as the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_homework_number, parent, false);
                viewHolder.classButton = (Button) convertView.findViewById(R.id.class_button);
                viewHolder.progressBar = (MyProgressBar) convertView.findViewById(R.id.myprogressbar);
                // The new drawable takes the bounds of the bar's current drawable so it fills the
                // same area. setMax(100) makes the progress value equal the whole percentage.
                Drawable progressDrawable = getResources().getDrawable(R.drawable.objectively_rate_progress_background);
                progressDrawable.setBounds(viewHolder.progressBar.getProgressDrawable().getBounds());
                viewHolder.progressBar.setProgressDrawable(progressDrawable);
                viewHolder.progressBar.setMax(100);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Class mode reads the list back to front through index size-1-position. With 4 items,
            // row 0 shows item 3 and row 3 shows item 0.
            if (isClassMode) {
                //倒序显示
                double rateValue = ((double) questions.get(questions.size() - 1 - position).getCountTrue() / (double) questions.get(questions.size() - 1 - position).getAllAnswer()) * 100;
                viewHolder.progressBar.setText(String.valueOf((int) rateValue) + "%");
                viewHolder.progressBar.setProgress((int) rateValue);
                // These are copied into final locals so each listener keeps this row's values even
                // after the holder is bound to another item.
                final String classId = questions.get(questions.size() - 1 - position).getClassId();
                final String className = questions.get(questions.size() - 1 - position).getClassName();
                viewHolder.classButton.setTypeface(typeface);
                if (showClassName) {
                    viewHolder.classButton.setText(questions.get(questions.size() - 1 - position).getClassName());
                    // A new listener is set on every bind, so a recycled button never keeps the
                    // target of the row it showed before.
                    viewHolder.classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ObjectiveQuestionsCorrectlyActivity.class);
                            intent.putExtra("ClassId", classId);
                            intent.putExtra("ClassName", className);
                            // The receiving activity reads these keys by the exact spelling used
                            // here, "isStudnet" included. A change to a key must be made on both
                            // sides.
                            intent.putExtra("isStudnet", "1");
                            context.startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.classButton.setText(questions.get(questions.size() - 1 - position).getStudentName());
                    // This local userId shadows the fragment field of the same name. The listener
                    // sends the row's student id, not the signed-in user.
                    final String userId = questions.get(questions.size() - 1 - position).getStudentId();
                    viewHolder.classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
                            intent.putExtra("studentId", userId);
                            // The fragment's classId field is read when the button is tapped, not
                            // when the row is bound.
                            intent.putExtra("ClassId", ObjectiveQuestionsCorrectlyFragment.this.classId);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                // The natural-order branch uses the same formula and the same listeners as class
                // mode, with position as a direct index.
                double rateValue = ((double) questions.get(position).getCountTrue() / (double) questions.get(position).getAllAnswer()) * 100;
                viewHolder.classButton.setTypeface(typeface);
                viewHolder.progressBar.setText(String.valueOf((int) rateValue) + "%");
                viewHolder.progressBar.setProgress((int) rateValue);
                final String classId = questions.get(position).getClassId();
                final String className = questions.get(position).getClassName();
                if (showClassName) {
                    viewHolder.classButton.setText(questions.get(position).getClassName());
                    viewHolder.classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ObjectiveQuestionsCorrectlyActivity.class);
                            intent.putExtra("ClassId", classId);
                            intent.putExtra("ClassName", className);
                            intent.putExtra("isStudnet", "1");
                            context.startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.classButton.setText(questions.get(position).getStudentName());
                    final String userId = questions.get(position).getStudentId();
                    viewHolder.classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
                            intent.putExtra("studentId", userId);
                            intent.putExtra("ClassId", ObjectiveQuestionsCorrectlyFragment.this.classId);
                            context.startActivity(intent);
                        }
                    });
                }
            }
            return convertView;
        }
    }


    /**
     * Each inflated row stores one ViewHolder as its tag, so getView can rebind the button and
     * progress bar without searching the row again.
     */
    private class ViewHolder {
        Button classButton;
        MyProgressBar progressBar;
    }


}
