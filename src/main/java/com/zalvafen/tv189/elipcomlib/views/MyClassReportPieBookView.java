/*
 * Shows a book name above a horizontal strip of the book's units and reports unit clicks to a
 * listener set by the caller. The constructor inflates the layout, binds an adapter over the
 * book's unit list, then sizes the strip from the adapter's count. setSelectedUnit marks a unit in
 * the adapter and redraws the list.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.adapter.UnitListAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.pearson.R;

/**
 * 自定义的包括书标示的View
 */
public class MyClassReportPieBookView extends LinearLayout implements
        AdapterView.OnItemClickListener {

    private Context context;

    private BookBean book;

    /**
     * 水平滑动的listview
     */
    private HorizontalListView unitListView;
    /**
     * 适配器
     */
    private UnitListAdapter adapter;
    /**
     * 当前选中的书 标示
     */
    private TextView titleText;

    private UnitClickListener unitClickListener;

    public MyClassReportPieBookView(Context context) {
        // Delegates with a null book, which the main constructor replaces with an empty BookBean,
        // so the title falls back to Book*.
        this(context, null);
    }

    public MyClassReportPieBookView(Context context, BookBean b) {
        super(context);
        this.context = context;
        book = b == null ? new BookBean() : b;
        // initView must run before initAdapter, because the adapter is set on the list view that
        // initView looks up.
        initView();
        initAdapter();

        // 更新布局参数 需要获取adapter中的size
        updateLayoutParams();

    }

    private void initView() {
        LayoutInflater.from(context).inflate(
                R.layout.myclass_detail_report_pie_book_view, this);
        titleText = (TextView)findViewById(R.id.myclass_detail_report_book);
        unitListView = (HorizontalListView)findViewById(R.id.myclass_detail_report_horizontallistview);

        // TextUtils.isEmpty also covers a null name, so either case shows the placeholder Book*.
        titleText.setText(TextUtils.isEmpty(book.getBookName()) ? "Book*"
                : book.getBookName());
    }

    private void initAdapter() {
        adapter = new UnitListAdapter(context, book.getUnitList());
        unitListView.setAdapter(adapter);
        unitListView.setOnItemClickListener(this);
    }

    /**
     * 更新listview 布局，宽度为单元数乘72，高度72，跟Item一致
     * 
     */
    private void updateLayoutParams() {
        // Width is 72 pixels per unit with a fixed height of 72 pixels, so 5 units give 360 by 72.
        // If the list view has no layout params yet, new LinearLayout params are created.
        ViewGroup.LayoutParams layoutParams = unitListView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(
                    adapter.getCount() * 72, 72);
        }
        else {
            layoutParams.width = adapter.getCount() * 72;
            layoutParams.height = 72;
        }
        unitListView.setLayoutParams(layoutParams);
    }

    /**
     * 设置要显示的 单元报告 并更新当前显示内容
     * 
     * @param position
     */
    public void setSelectedUnit(int position) {
        // notifyDataSetChanged makes the list view rebind its items, so the new selection is
        // drawn.
        adapter.setSelectedPosition(position);
        // 刷新
        adapter.notifyDataSetChanged();

    }

    public void setOnClickUnitListener(UnitClickListener unitl) {
        this.unitClickListener = unitl;
    }

    /**
     * 将单元点击事件暴露出去，由使用者自己处理
     */
    public interface UnitClickListener {
        public void onUnitSelected(BookBean b, int position);
    }

    /**
     * 点击Item时，调用自定义回调接口 将书和点击的位置传递出去
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clicks are ignored until a listener is set; the position is the adapter index and is
        // passed along with the whole book.
        if (unitClickListener != null) {
            unitClickListener.onUnitSelected(book, position);
        }
    }

}
