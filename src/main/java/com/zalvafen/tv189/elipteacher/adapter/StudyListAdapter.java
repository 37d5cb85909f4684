/*
 * Shows one page of study records. Each row gives a serial number, the content, a formatted time
 * and a star count, all in the app typeface. updateData fills the list, creating it on the first
 * call and clearing and refilling it in place afterwards. setPage sets the page used for
 * numbering, which assumes five items per page. Because the list starts as null, updateData must
 * run before the list view asks for rows.
 */
package com.zalvafen.tv189.elipteacher.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.BookStudyInfoBean.StudyData;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

public class StudyListAdapter extends BaseAdapter {

    private Context context;
    private TextView numberView;
    private TextView contentView;
    private TextView timeView;
    private TextView starsView;
    private Typeface typeface;
    /** 学习内容的信息列表 */
    private List<StudyData> studyList;
    /** 所展示的列表属于原列表的第几页数据 */
    private int page;

    public List<StudyData> getStudyList() {

        return studyList;
    }

    public void updateData(List<StudyData> studyList) {
        // The first call creates the list, and later calls reuse it. A list returned earlier by
        // getStudyList therefore shows the new contents. A null argument makes addAll throw
        // NullPointerException.
        if (this.studyList == null) {
            this.studyList = new ArrayList<StudyData>();
        } else {
            this.studyList.clear();
        }
        this.studyList.addAll(studyList);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public StudyListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // This throws NullPointerException if updateData has not yet been called.
        return studyList.size();
    }

    @Override
    public Object getItem(int position) {
        return studyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudyData info = studyList.get(position);
        View view = convertView;
        if (view == null) {
            // A new row is inflated only when there is no view to recycle. Every field below is
            // then set again for each position.
            view = LayoutInflater.from(context).inflate(R.layout.totalstudy_list_item, null);
        }
        typeface = ElipApp.getInstance().getTypeface();
        numberView = (TextView) view.findViewById(R.id.tv_num);
        // 每页存放的项目数为5
        int ID = (page - 1) * 5 + position + 1;
        numberView.setText(ID + "");
        numberView.setTypeface(typeface);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setText(info.getContent());
        contentView.setTypeface(typeface);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        timeView.setText(info.getFormatTime());
        timeView.setTypeface(typeface);
        starsView = (TextView) view.findViewById(R.id.tv_starts);
        // Appending "" makes the star count text, so setText does not take an int as a string
        // resource id.
        starsView.setText(info.getStars() + "");
        starsView.setTypeface(typeface);
        return view;
    }

}
