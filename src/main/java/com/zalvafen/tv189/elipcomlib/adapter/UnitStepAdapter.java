/*
 * Adapter showing each StepBean as a cover image under sdPath plus a checkbox bound to the step's
 * check flag. The cover's tag is the step, so one shared click listener can tell which step was
 * tapped. The checkbox is visible only when KSInteractionParams.userType is "2", and its changes
 * write straight back into the StepBean.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalvafen.tv189.elipcomlib.beans.StepBean;
import com.zalvafen.tv189.elipcomlib.interaction.KSInteractionParams;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

/**
 * 小节里的步骤（封面）；点击的 View 的 tag 为 StepBean；教师可勾选步骤用于课堂控制
 */
public class UnitStepAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<StepBean> steps;
    private final String sdPath;
    private View.OnClickListener stepClickListener;

    public UnitStepAdapter(Context context, ArrayList<StepBean> steps, String sdPath) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount never meets null.
        this.steps = steps == null ? new ArrayList<StepBean>() : steps;
        this.sdPath = sdPath;
    }

    public void setStepClickListener(View.OnClickListener listener) {
        stepClickListener = listener;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.section_item, null);
        }
        final StepBean step = steps.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.img);
        cover.setImageBitmap(BitmapUtils.decodeFile(sdPath + "/" + step.getCoverName()));
        cover.setTag(step);
        cover.setOnClickListener(stepClickListener);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.section_checkbox);
        // The old listener is removed before setChecked; otherwise, on a recycled row, setChecked
        // would fire the previous step's listener and overwrite that step's flag with this step's
        // state.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility("2".equals(KSInteractionParams.userType) ? View.VISIBLE : View.GONE);
        // The box is set from the step even when hidden, so its state always matches the current
        // step.
        checkBox.setChecked(step.isCheck());
        // A fresh listener is bound on each call so that it captures this position's step.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                step.setCheck(isChecked);
            }
        });
        return convertView;
    }
}
