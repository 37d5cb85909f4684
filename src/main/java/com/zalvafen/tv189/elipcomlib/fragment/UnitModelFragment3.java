/*
 * Shows one section's steps in a horizontal list and the section's cover image, both taken from
 * the book's storage path, and opens the class control screen for checked steps. setData and
 * setStepClickListener must be called before the view is created, because renderSection reads the
 * section, the book and the listener while the view is being built. openClassControl scans the
 * steps for checked ones and starts ClassControlActivity from the top activity of ActivityStack.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvafen.tv189.elipcomlib.activity.ClassControlActivity;
import com.zalvafen.tv189.elipcomlib.adapter.UnitStepAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GroupBean;
import com.zalvafen.tv189.elipcomlib.beans.SectionBean;
import com.zalvafen.tv189.elipcomlib.beans.StepBean;
import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.views.HorizontalListView;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

public class UnitModelFragment3 extends BaseFragment implements View.OnClickListener {
    private Context context;

    private HorizontalListView stepListView;
    private ImageView coverView;
    private UnitStepAdapter stepAdapter;
    private View.OnClickListener stepClickListener;

    private BookBean book;
    private String sdPath;
    private SectionBean section;
    private ArrayList<StepBean> steps;
    /**
     * Set to true when a checked step is found; nothing in this class sets it back to false.
     */
    private boolean hasCheckedStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.unitmodel_main3, container, false);
        context = getActivity();
        bindViews(v);
        renderSection();
        return v;
    }

    private void bindViews(View v) {
        stepListView = (HorizontalListView) v.findViewById(R.id.horizontal_listView);
        coverView = (ImageView) v.findViewById(R.id.section_iv);
    }

    public void setData(SectionBean section, String sdPath, BookBean book) {
        this.section = section;
        this.sdPath = sdPath;
        this.book = book;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * With 1 to 5 steps the list is 180 px per step wide, so 4 steps give 720; with 0 or more than
     * 5 steps it uses -1, which is LayoutParams.MATCH_PARENT.
     */
    private void renderSection() {
        int size = section.getStepList().size() != 0 && section.getStepList().size() <= 5
                ? section.getStepList().size() * 180 : -1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        stepListView.setLayoutParams(layoutParams);
        steps = section.getStepList();
        // The adapter takes the book's own storage path, not the sdPath passed to setData.
        stepAdapter = new UnitStepAdapter(context, steps, book.getSdPath());
        stepAdapter.setStepClickListener(stepClickListener);
        stepListView.setAdapter(stepAdapter);
        stepAdapter.notifyDataSetChanged();

        // The file name is joined onto the book path with "/"; if decoding gives null, the
        // background is cleared instead.
        Bitmap bmp = BitmapUtils.decodeFile(book.getSdPath() + "/" + section.getBaseCoverName());
        if (bmp == null) {
            coverView.setBackground(null);
        } else {
            coverView.setImageBitmap(bmp);
        }
    }

    public void setStepClickListener(View.OnClickListener stepClickListener) {
        this.stepClickListener = stepClickListener;
    }

    /**
     * 跳转至班级控制
     */
    public void openClassControl() {
        // For each checked step, starts ClassControlActivity unless that activity is already on
        // top, passing the step name, the storage path of the step's first group (cast to
        // GroupBean) and the book.
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).isCheck()) {

                hasCheckedStep = true;
                if(!ActivityStack.getInstance().getTopActivity().getClass().getSimpleName().equals("ClassControlActivity")){
                Intent intent = new Intent(ActivityStack.getInstance().getTopActivity(),
                        ClassControlActivity.class);
                intent.putExtra("class_control_subject_name", steps.get(i).getStepName());
                intent.putExtra("class_control_sd_path", ((GroupBean) steps.get(i).getGroupList().get(0)).getSdPath());
                intent.putExtra("my_book", book);
                ActivityStack.getInstance().getTopActivity().startActivity(intent);
                }
            }
        }
        if (!hasCheckedStep) {
            ToastUtils.showToast(context, "请先选中题目");
        }
    }
}
