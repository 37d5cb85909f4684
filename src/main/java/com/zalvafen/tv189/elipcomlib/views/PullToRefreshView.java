/*
 * Watches vertical drags over its first child. It fires the header listener when pulling down at
 * the top, or the footer listener when pushing up at the bottom. Each trigger sets a refreshing
 * flag that blocks further triggers until the matching complete method is called; touch events
 * still pass on to the child unchanged.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 包住一个列表：在顶部下拉触发头部刷新，在底部上拉触发尾部（加载更多）刷新
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private final int touchSlop;
    private float downY;
    private boolean refreshing;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Four times the system slop, so only a clear drag starts a refresh.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The drag distance is measured from where the touch went down.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && getChildCount() > 0) {
            float dy = event.getY() - downY;
            View content = getChildAt(0);
            // canScrollVertically(-1) being false means the content is already at its top; with a
            // slop of 64 px, a drag 80 px down from touch-down fires once.
            if (dy > touchSlop && headerListener != null && !content.canScrollVertically(-1)) {
                refreshing = true;
                headerListener.onHeaderRefresh(this);
            } else if (dy < -touchSlop && footerListener != null && !content.canScrollVertically(1)) {
                refreshing = true;
                footerListener.onFooterRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
