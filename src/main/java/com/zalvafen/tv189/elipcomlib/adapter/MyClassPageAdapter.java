/*
 * Pager adapter whose pages are a caller-supplied list of views, added to and removed from the
 * pager container as pages come and go.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 View 为页的 PagerAdapter；setViews 后 notifyDataSetChanged 重建各页
 */
public class MyClassPageAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<View>();

    public MyClassPageAdapter(List<View> views) {
        setViews(views);
    }

    public void setViews(List<View> views) {
        // A null list becomes empty, so getCount never meets null.
        this.views = views == null ? new ArrayList<View>() : views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view may still be attached from an earlier pass, and a view that has a parent cannot
        // be added again, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
