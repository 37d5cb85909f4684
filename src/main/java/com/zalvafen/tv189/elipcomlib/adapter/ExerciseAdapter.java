/*
 * Grid adapter mapping each GroupBean to an inflated item whose image shows the group's cover,
 * decoded from a file under the book's storage path. Each cover carries its group as tag and all
 * share one click listener, so the listener finds the tapped group from the view.
 * setGroupClickListener should be called before rows are built, since rows already bound keep the
 * listener they were given.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GroupBean;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

/**
 * 练习课件（Group）封面网格；点击的 View 的 tag 为 GroupBean
 */
public class ExerciseAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<GroupBean> groups;
    private final BookBean book;
    private View.OnClickListener groupClickListener;

    public ExerciseAdapter(Context context, ArrayList<GroupBean> groups, BookBean book) {
        this.context = context;
        this.groups = groups;
        this.book = book;
    }

    public void setGroupClickListener(View.OnClickListener listener) {
        groupClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null group list shows an empty grid.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout params of the item's root are not applied by
            // the inflater.
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_exercise_item, null);
        }
        GroupBean group = groups.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.img);
        // The path is the book's storage path, a slash, then the cover file name, e.g. "/sd/b1"
        // and "c.png" give "/sd/b1/c.png".
        cover.setImageBitmap(BitmapUtils.decodeFile(book.getSdPath() + "/" + group.getCoverName()));
        cover.setTag(group);
        cover.setOnClickListener(groupClickListener);
        return convertView;
    }
}
