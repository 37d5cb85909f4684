/*
 * Lays out every adapter item side by side in one horizontal LinearLayout inside the scroll view.
 * It rebuilds all of them whenever the adapter reports a change. Items are never recycled: each
 * fill discards the old views, asks the adapter for new ones and attaches the current click
 * listener.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：按 Adapter 依次横排各项，数据变化时重建
 */
public class HorizontalListView extends HorizontalScrollView {
    /**
     * The single direct child a HorizontalScrollView allows; all items go into it.
     */
    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaches from the old adapter so that its changes no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        // Rebuilds so the new listener is attached to the existing items.
        fill();
    }

    private void fill() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, container);
            if (itemClickListener != null) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No AdapterView exists here, so the parent argument is null.
                        itemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
                    }
                });
            }
            container.addView(item);
        }
    }
}
