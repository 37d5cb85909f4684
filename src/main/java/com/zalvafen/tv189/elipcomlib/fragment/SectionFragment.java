/*
 * Builds a screen with two rows of course thumbnails, one for exercise courses and one for game
 * courses. setData and setItemClickListener must be called before onCreateView, because
 * onCreateView reads both fields once to build the rows, and later calls do not change rows
 * already built. Each thumbnail hands its click to the shared listener, and its checkbox can open
 * the class control screen. A null or empty list hides its row.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvafen.tv189.elipcomlib.activity.ClassControlActivity;
import com.zalvafen.tv189.elipcomlib.beans.CourseBean;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteractionParams;
import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

public class SectionFragment extends BaseFragment {

    protected static String TAG = SectionFragment.class.getSimpleName();
    private View.OnClickListener itemClickListener;
    private Context context;
    private ArrayList<CourseBean> exerciseCourses;
    private ArrayList<CourseBean> gameCourses;
    private LinearLayout exerciseTab;
    private LinearLayout gamesTab;
    /**
     * Read once when the fragment is constructed, so a later reassignment of
     * KSInteractionParams.userType is not seen by this instance.
     */
    private String userType = KSInteractionParams.userType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.section_main, container, false);
        context = getActivity();
        initViews(rootView);
        renderSections();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setData(ArrayList<CourseBean> exerciseCourses, ArrayList<CourseBean> gameCourses) {
        this.exerciseCourses = exerciseCourses;
        this.gameCourses = gameCourses;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initViews(View rootView) {
        exerciseTab = (LinearLayout) rootView.findViewById(R.id.tab_exciese);
        gamesTab = (LinearLayout) rootView.findViewById(R.id.tab_games);
    }

    /**
     * Both rows are emptied before they are filled, so calling this again does not stack duplicate
     * items.
     */
    private void renderSections() {
        clearLayout(exerciseTab);
        clearLayout(gamesTab);
        addSections(exerciseCourses, exerciseTab);
        addSections(gameCourses, gamesTab);
    }

    private void clearLayout(LinearLayout layout) {
        if (layout != null) {
            layout.destroyDrawingCache();
            layout.removeAllViews();
        }
    }

    /**
     * Inflates one item for list[position], adds it to fatherView and returns it. The cover path
     * joins the course's step path and cover name with a slash, so "/sd/step" and "cover.png" give
     * "/sd/step/cover.png".
     */
    private View createSectionItem(final int position, LinearLayout fatherView, final ArrayList<CourseBean> list) {
        ViewHolder vHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.section_item, null);
        vHolder.thumbnail = (ImageView) view.findViewById(R.id.img);
        vHolder.checkBox = (CheckBox) view.findViewById(R.id.section_checkbox);

        vHolder.thumbnail.setImageBitmap(BitmapUtils.decodeFile(list.get(position).getSdStepPath() + "/"
                + list.get(position).getCoverName()));

        // The tag carries the CourseBean, so the one shared itemClickListener can tell which
        // course was tapped.
        vHolder.thumbnail.setTag(list.get(position));
        vHolder.thumbnail.setOnClickListener(itemClickListener);

        LogUtils.debug("useType 2:" + userType);

        // Only user type "2" shows the checkbox. "1", any other value, null and empty all hide it.
        if (!TextUtils.isEmpty(userType)) {
            if (userType.equals("1")) {
                vHolder.checkBox.setVisibility(View.GONE);
            } else if (userType.equals("2")) {
                vHolder.checkBox.setVisibility(View.VISIBLE);
                vHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Compares the simple class name of the top activity, so the class
                            // control screen is not opened on top of itself. The intent passes the
                            // course name and SD path.
                            if (!ActivityStack.getInstance().getTopActivity().getClass().getSimpleName()
                                    .equals("ClassControlActivity")) {
                                Intent intent = new Intent(ActivityStack.getInstance().getTopActivity(),
                                        ClassControlActivity.class);
                                intent.putExtra("class_control_subject_name", list.get(position).getCourseName());
                                intent.putExtra("class_control_sd_path", list.get(position).getSdPath());

                                ActivityStack.getInstance().getTopActivity().startActivity(intent);
                            }
                            // Unchecks at once, so the box works as a one-shot button. This
                            // re-enters the listener with isChecked false, which does nothing.
                            vHolder.checkBox.setChecked(false);
                        }
                    }
                });

            } else {
                vHolder.checkBox.setVisibility(View.GONE);
            }
        } else {
            vHolder.checkBox.setVisibility(View.GONE);
        }

        // The item view is tagged with its index, while the thumbnail inside it carries the bean.
        view.setTag(position);
        fatherView.addView(view);
        return view;
    }

    private void addSections(ArrayList<CourseBean> courseList, LinearLayout layout) {
        // A null or empty list hides the whole row instead of leaving an empty strip.
        if (courseList != null && courseList.size() > 0) {
            for (int i = 0; i < courseList.size(); i++) {
                createSectionItem(i, layout, courseList);
            }
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the views of a single item while it is bound. A new holder is made for every item and
     * is never reused.
     */
    class ViewHolder {
        public ImageView thumbnail;
        public CheckBox checkBox;

    }

}
