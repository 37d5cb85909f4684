/*
 * List adapter pairing each SectionBean with an inflated row showing its cover, decoded from a
 * file under sdPath, and its name. One row is highlighted according to selectedPosition;
 * setSelectedPosition only stores the index, so callers need notifyDataSetChanged to redraw.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.SectionBean;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

/**
 * 单元里的小节列表（封面 + 名称），选中项高亮
 */
public class SectionAdapter extends BaseAdapter {
    private final ArrayList<SectionBean> sections;
    private final Context context;
    private final String sdPath;
    /**
     * Index of the highlighted row; 0 by default, so the first row is highlighted until changed,
     * and an out-of-range index highlights none.
     */
    private int selectedPosition;

    public SectionAdapter(ArrayList<SectionBean> sections, Context context, String sdPath) {
        // A null list is replaced by an empty one, so getCount and getView need no null checks.
        this.sections = sections == null ? new ArrayList<SectionBean>() : sections;
        this.context = context;
        this.sdPath = sdPath;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.section_list_item, null);
        }
        SectionBean section = sections.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_section_cover))
                .setImageBitmap(BitmapUtils.decodeFile(sdPath + "/" + section.getCoverName()));
        ((TextView) convertView.findViewById(R.id.tv_section_name)).setText(section.getSectionName());
        // The background is set on every call, not only on inflation, because a recycled row would
        // otherwise keep the highlight of its previous position.
        convertView.setBackgroundResource(position == selectedPosition
                ? R.drawable.myclass_detail_unit_button_bg_pressed : R.drawable.myclass_detail_unit_button_bg_normal);
        return convertView;
    }
}
