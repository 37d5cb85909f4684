/*
 * Shows one page of a student's answer records taken from the data array inside a
 * StuRecodeAnswerBean. setData stores the bean and caches the row count. Until setData is called,
 * the count stays 0 and the list requests no rows. For each row, getView shows a serial number
 * derived from the bean's page and size, the unit and topic, and an icon for the question type. It
 * also shows a right/wrong icon and a three-star rating, and private helpers map each code to its
 * drawable.
 */
package com.zalvafen.tv189.elipteacher.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.StuRecodeAnswerBean;
import com.zalvafen.tv189.elipcomlib.beans.StuRecodeAnswerBean.RecodeAnswerInfo;
import com.zalvafen.tv189.elipcomlib.beans.StuRecodeAnswerBean.RecodeData;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

public class RecodeAnswerAdapter extends BaseAdapter {
    private Context context;
    private StuRecodeAnswerBean<RecodeAnswerInfo> answerBean;
    /**
     * These view fields refer to the views of whichever row was bound last. They are reassigned on
     * every getView call and are not tied to any one row.
     */
    private TextView numberView;
    private TextView contentView;
    private ImageView usageView;
    private ImageView answerView;
    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private Typeface typeface;
    private int count;

    public StuRecodeAnswerBean<RecodeAnswerInfo> getData() {
        return answerBean;
    }

    public void setData(StuRecodeAnswerBean<RecodeAnswerInfo> answerBean) {
        this.answerBean = answerBean;
        if (answerBean != null) {
            // The count is cached from the data array's length. A non-null bean must therefore
            // carry info with a data array at the moment setData is called.
            count = answerBean.getInfo().getData().length;
        } else {
            count = 0;
        }
    }

    public RecodeAnswerAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {

        return count;
    }

    @Override
    public Object getItem(int position) {
        return answerBean.getInfo().getData()[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The record is read straight from the bean's array on each bind. The position must
        // therefore stay below the count cached by setData.
        RecodeData info = answerBean.getInfo().getData()[position];
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.recodequestion_list_item, null);
        }
        // The typeface comes from the app singleton on every bind. It is applied to the number and
        // content text.
        typeface = ElipApp.getInstance().getTypeface();
        numberView = (TextView) view.findViewById(R.id.tv_num);
        // 页码
        int page = answerBean.getInfo().getPage();
        // 每页存放的内容数量
        int size = answerBean.getInfo().getSize();
        // 最后显示的顺序号依赖于page和size这两个值
        int newPosition = size * (page - 1) + (position + 1);
        // Appending "" makes the number text, so setText does not take an int as a string resource
        // id.
        numberView.setText(newPosition + "");
        numberView.setTypeface(typeface);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        // The text shows the record's unit id and topic after the word "Unit".
        contentView.setText("Unit " + info.getUnitId() + " " + info.getTopic());
        contentView.setTypeface(typeface);
        usageView = (ImageView) view.findViewById(R.id.iv_usage);
        answerView = (ImageView) view.findViewById(R.id.iv_answer);
        // The usage type is passed as text, so 21 becomes "21". setUsageIcon writes answer icons
        // through the answerView field, so it must run after that field is set for the current
        // row.
        setUsageIcon(info.getUsageType() + "", usageView);
        boolean isNoAnswerType =
                info.getUsageType() == 21 | info.getUsageType() == 22 | info.getUsageType() == 23;
        // 类型为21、22、23时不显示答案对错图标
        if (!isNoAnswerType) {
            // An isRight of 1 shows the right icon and 2 shows the error icon. Any other value
            // leaves whatever image the view already has.
            setResultIcon(info.getIsRight(), answerView);
        }

        star1View = (ImageView) view.findViewById(R.id.iv_stra_1);
        star2View = (ImageView) view.findViewById(R.id.iv_stra_2);
        star3View = (ImageView) view.findViewById(R.id.iv_stra_3);
        // A star count from 0 to 3 lights that many stars from the left. Values outside 0 to 3
        // leave the three images unchanged.
        setStarIcons(info.getStarts(), star1View, star2View, star3View);
        return view;
    }

    private void setStarIcons(int stars, ImageView star1, ImageView star2, ImageView star3) {
        // For example, 2 stars turns on star1 and star2 and leaves star3 off.
        switch (stars) {
            case 0:
                star1.setImageResource(R.drawable.star_icon_off);
                star2.setImageResource(R.drawable.star_icon_off);
                star3.setImageResource(R.drawable.star_icon_off);
                break;
            case 1:
                star1.setImageResource(R.drawable.star_icon_on);
                star2.setImageResource(R.drawable.star_icon_off);
                star3.setImageResource(R.drawable.star_icon_off);
                break;
            case 2:
                star1.setImageResource(R.drawable.star_icon_on);
                star2.setImageResource(R.drawable.star_icon_on);
                star3.setImageResource(R.drawable.star_icon_off);
                break;
            case 3:
                star1.setImageResource(R.drawable.star_icon_on);
                star2.setImageResource(R.drawable.star_icon_on);
                star3.setImageResource(R.drawable.star_icon_on);
                break;
            default:
                break;
        }
    }

    private void setResultIcon(int isRight, ImageView answerView) {
        // Only codes 1 and 2 are mapped, so the default case draws nothing new.
        switch (isRight) {
            case 1:
                answerView.setImageResource(R.drawable.list_right);
                break;
            case 2:
                answerView.setImageResource(R.drawable.list_error);
                break;
            default:
                break;
        }
    }

    /**
     * Types not listed here, such as "1" or "14", leave the usage icon unchanged. Types "21", "22"
     * and "23" also set the answer icon through the answerView field, not through a parameter.
     * Types "6" and "13" share the same icon.
     */
    public void setUsageIcon(String usageType, ImageView usageView) {

        if ((usageType).equals("3")) // 单选
        {
            usageView.setImageResource(R.drawable.icon02);
        } else if (usageType.equals("4")) // 判断
        {
            usageView.setImageResource(R.drawable.icon04);
        } else if (usageType.equals("5")) // 多选
        {
            usageView.setImageResource(R.drawable.icon03);
        } else if (usageType.equals("6")) // 听力
        {
            usageView.setImageResource(R.drawable.icon01);
        } else if (usageType.equals("7")) // 填空
        {
            usageView.setImageResource(R.drawable.icon05);
        } else if (usageType.equals("8")) // 拖动
        {
            usageView.setImageResource(R.drawable.icon09);
        } else if (usageType.equals("9")) // 简答
        {
            usageView.setImageResource(R.drawable.icon07);
        } else if (usageType.equals("10")) // 配对
        {
            usageView.setImageResource(R.drawable.icon06);
        } else if (usageType.equals("11")) // 描述
        {
            usageView.setImageResource(R.drawable.icon10);
        } else if (usageType.equals("12")) // 写作
        {
            usageView.setImageResource(R.drawable.icon08);
        } else if (usageType.equals("13")) // 简单型听力（即听写）
        {
            usageView.setImageResource(R.drawable.icon01);
        } else if (usageType.equals("21")) // 模板朗读 21
        {
            usageView.setImageResource(R.drawable.icon21);
            answerView.setImageResource(R.drawable.ic_answer_pic);
        } else if (usageType.equals("22")) // 模板配音 22
        {
            usageView.setImageResource(R.drawable.icon22);
            answerView.setImageResource(R.drawable.ic_answer_voice);
        } else if (usageType.equals("23")) {// 视频演示 23
            usageView.setImageResource(R.drawable.icon23);

            answerView.setImageResource(R.drawable.ic_answer_video);
        }

    }

}
