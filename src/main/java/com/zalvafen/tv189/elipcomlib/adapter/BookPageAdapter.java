/*
 * Pager adapter with no behaviour beyond MyClassPageAdapter, whose constructor stores the given
 * page views.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.view.View;

import java.util.List;

/**
 * 书籍报告翻页（与 MyClassPageAdapter 同为以 View 为页）
 */
public class BookPageAdapter extends MyClassPageAdapter {

    public BookPageAdapter(List<View> views) {
        super(views);
    }
}
