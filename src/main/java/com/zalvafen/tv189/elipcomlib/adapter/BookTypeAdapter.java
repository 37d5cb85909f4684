/*
 * Adapter that shows a list of strings as centred white text rows built in code rather than from a
 * layout file. setData only swaps the list and does not notify the attached view, so the caller
 * must call notifyDataSetChanged afterwards for the change to show.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.ElipApp;

import java.util.List;

/**
 * 书籍类别下拉列表
 */
public class BookTypeAdapter extends BaseAdapter {
    private final Context context;
    private List<String> data;

    public BookTypeAdapter(Context context) {
        this.context = context;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget requests no rows and getItem and getView are
        // not reached before setData.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused as is; only when none is given is a new one created and
        // styled, so styling happens once per view.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Converts 10dp to pixels for the screen density, e.g. 10dp becomes 20px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setTypeface(ElipApp.getInstance().getTypeface());
        }
        textView.setText(data.get(position));
        return textView;
    }
}
