/*
 * Shows speech-topic average scores as a list of horizontal score bars, either one row per student
 * in a class or one row per class for the current user. A caller first lets the fragment be
 * created, then calls loadClassAverages or loadStudentAverages, which request data through
 * HomeworkApiImpl and pass the result to showResult. showResult stores the list in the shared
 * speechTopics field, which the inner adapter reads directly for counts and rows. Tapping a row's
 * name opens either a per-class screen or a per-student homework analysis.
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
import com.zalvafen.tv189.elipcomlib.beans.SpeechTopicBeans;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.MyProgressBar;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.SpeechTopicAverageActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class SpeechTopicAverageFragment extends BaseFragment {
    /**
     * Inflater taken from the activity in onCreate; the adapter uses this one, not the inflater
     * passed to onCreateView.
     */
    private LayoutInflater inflater;
    /**
     * Current result list, replaced on each successful load and read live by SpeechTopicAdapter,
     * so a new list changes what an existing adapter reports.
     */
    private List<SpeechTopicBeans> speechTopics = null;
    private ListView listView;
    private Context context;
    /**
     * Class of the last class-level load; student rows read it when tapped, not when bound.
     */
    private String classId;
    private Typeface typeface;
    private FrameLayout histogramLayout;
    private HomeworkApiImpl requester; //接口请求
    private ImageView backgroundImage;
    private TextView errorText;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = ElipApp.getInstance().getTypeface();
        requester = new HomeworkApiImpl();
        context = getActivity();
        // context is the host activity, so onCreate must run before the load methods or adapter
        // rows use context or inflater.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_listview, container, false);
        listView = (ListView) view.findViewById(R.id.analysis_listview);
        histogramLayout = (FrameLayout) view.findViewById(R.id.frameLayout_histogram);
        errorText = (TextView) view.findViewById(R.id.show_reeor_textview);
        backgroundImage = (ImageView) view.findViewById(R.id.iv_background);
        // The same layout serves other analysis screens; this background marks it as the
        // speech-topic view.
        backgroundImage.setImageResource(R.drawable.speech_topic_average);
        errorText.setTypeface(typeface);
        return view;
    }

    /**
     * Loads per-student averages for one class; showClassName is false, so rows show student names
     * and open AnalyseHomeworkActivity.
     */
    public void loadClassAverages(String classId_t, String eaxmId, String subjectId, final boolean reversed) {
        if (requester == null) {
            requester = new HomeworkApiImpl();
        }
        // Saved before the request so the student-row click handlers send this class id.
        classId = classId_t;

        requester.getSpeechTopicDetails(eaxmId, subjectId, classId_t, new ResponseCallback<DoHomeworkNumberBean<SpeechTopicBeans>>() {
            @Override
            public void onError(Response error) {
                if (error != null)
                    LogUtils.error(error.getCode() + ": " + error.getMsg());
                // Error and success both go through showResult with the same flags, so only
                // isSuccess decides which message appears.
                showResult(null, false, false, reversed);
            }

            @Override
            public void onSuccess(DoHomeworkNumberBean<SpeechTopicBeans> data) {
                showResult(data, true, false, reversed);
            }
        });
    }


    /**
     * Loads per-class averages for the logged-in user; showClassName is true, so rows show class
     * names and open SpeechTopicAverageActivity.
     */
    public void loadStudentAverages(String eaxmId, String subjectId, final boolean reversed) {
        if (requester == null) {
            requester = new HomeworkApiImpl();
        }
        UserInfoBean userInfoBean = UserInfoManager.getInstance(getActivity()).getUserInfo();
        // If the stored user has no id, userId keeps whatever value it already held, which may
        // still be null.
        if (userInfoBean.getUserId() != null) {
            userId = userInfoBean.getUserId();
        }
        requester.getSpeechTopics(eaxmId, subjectId, userId, new ResponseCallback<DoHomeworkNumberBean<SpeechTopicBeans>>() {
            @Override
            public void onError(Response error) {
                if (error != null)
                    LogUtils.error(error.getCode() + ": " + error.getMsg());
                showResult(null, false, true, reversed);
            }

            @Override
            public void onSuccess(DoHomeworkNumberBean<SpeechTopicBeans> data) {
                showResult(data, true, true, reversed);

            }
        });
    }

    /**
     * Callbacks can arrive after the fragment has left its activity; returning then avoids
     * getResources and view calls on a detached fragment.
     */
    private void showResult(DoHomeworkNumberBean<SpeechTopicBeans> data, boolean isSuccess, boolean showClassName, final boolean reversed) {
        if (!isAdded()) {
            return;
        }

        // A failed request hides the histogram and shows the network error text instead.
        if (!isSuccess) {
            errorText.setText(getResources().getString(R.string.net_error));
            histogramLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        } else {
            // A null data or a throwing getInfo is caught here; speechTopics then keeps its
            // previous value, so the empty check below sees the old list.
            try {
                speechTopics = data.getInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty or missing list shows the no-answer message rather than an empty histogram.
            if (speechTopics == null || speechTopics.size() <= 0) {
                errorText.setText(getResources().getString(R.string.student_answer_problem));
                histogramLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            } else {
                histogramLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                // A new adapter is built on each successful load; its flags are set right after
                // setAdapter, before the list's next layout pass builds rows with them.
                SpeechTopicAdapter adapter = new SpeechTopicAdapter();
                listView.setAdapter(adapter);
                adapter.setShowClassName(showClassName);
                adapter.setReversed(reversed);
            }
        }

    }

    /**
     * Adapter over the fragment's speechTopics field; reversed mirrors the index so the same list
     * can be shown in either order without copying it.
     */
    private class SpeechTopicAdapter extends BaseAdapter {
        private boolean showClassName;
        private boolean reversed;

        private void setShowClassName(boolean showClassName) {
            this.showClassName = showClassName;
        }

        private void setReversed(boolean reversed) {
            this.reversed = reversed;
        }

        @Override
        public int getCount() {
            // Reads the shared list on every call, so the count follows whatever list showResult
            // stored last.
            return speechTopics.size();
        }

        @Override
        public Object getItem(int position) {
            return speechTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_homework_number, parent, false);
                holder.nameButton = (Button) convertView.findViewById(R.id.class_button);
                holder.progressBar = (MyProgressBar) convertView.findViewById(R.id.myprogressbar);
                Drawable drawable = getResources().getDrawable(R.drawable.speech_topic_progress_background);

                // The new drawable takes the old one's bounds so it draws in the same area as the
                // default progress drawable.
                drawable.setBounds(holder.progressBar.getProgressDrawable().getBounds());
                holder.progressBar.setProgressDrawable(drawable);
                // With max 100 the bar length equals the score, e.g. a score of 87 fills 87
                // percent.
                holder.progressBar.setMax(100);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();


            // Reversed order maps position p to index size-1-p: with 5 items, row 0 shows item 4
            // and row 4 shows item 0.
            if (reversed) { //倒序
                holder.nameButton.setTypeface(typeface);

                // The cast truncates, so a score of 87.6 is shown as "87分" and also sets progress
                // 87.
                holder.progressBar.setText(String.valueOf((int) speechTopics.get(speechTopics.size() - 1 - position).getRealScore()) + "分");

                holder.progressBar.setProgress((int) speechTopics.get(speechTopics.size() - 1 - position).getRealScore());
                // Copied into finals so the click handler keeps this row's class even after the
                // row is recycled.
                final String classIdValue = speechTopics.get(speechTopics.size() - 1 - position).getClassId();
                final String classNameValue = speechTopics.get(speechTopics.size() - 1 - position).getClassName();

                if (showClassName) {
                    holder.nameButton.setText(speechTopics.get(speechTopics.size() - 1 - position).getClassName());
                    holder.nameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SpeechTopicAverageActivity.class);
                            intent.putExtra("ClassId", classIdValue);
                            intent.putExtra("ClassName", classNameValue);
                            // Marks the opened screen as the per-student view of the chosen class.
                            intent.putExtra("isStudnet", "1");
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.nameButton.setText(speechTopics.get(speechTopics.size() - 1 - position).getStudentName());
                    final String studentIdValue = speechTopics.get(speechTopics.size() - 1 - position).getStudentId();
                    holder.nameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
                            intent.putExtra("studentId", studentIdValue);
                            // classId is the field, read when tapped, so it is the class of the
                            // latest loadClassAverages call.
                            intent.putExtra("ClassId", classId);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {  //正序
                // Forward order uses position directly as the list index; otherwise the same as
                // the reversed branch.
                holder.nameButton.setTypeface(typeface);

                holder.progressBar.setText(String.valueOf((int) speechTopics.get(position).getRealScore()) + "分");

                holder.progressBar.setProgress((int) speechTopics.get(position).getRealScore());

                final String classIdValue = speechTopics.get(position).getClassId();
                final String classNameValue = speechTopics.get(position).getClassName();

                if (showClassName) {
                    holder.nameButton.setText(speechTopics.get(position).getClassName());

                    holder.nameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SpeechTopicAverageActivity.class);
                            intent.putExtra("ClassId", classIdValue);
                            intent.putExtra("ClassName", classNameValue);
                            intent.putExtra("isStudnet", "1");
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.nameButton.setText(speechTopics.get(position).getStudentName());

                    // Captured per row so each button opens the analysis of its own student.
                    final String studentIdValue = speechTopics.get(position).getStudentId();
                    holder.nameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
                            intent.putExtra("studentId", studentIdValue);
                            intent.putExtra("ClassId", classId);
                            context.startActivity(intent);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Per-row cache of the two views a row updates, stored as the row view's tag.
     */
    private class ViewHolder {
        Button nameButton;
        MyProgressBar progressBar;
    }
}
