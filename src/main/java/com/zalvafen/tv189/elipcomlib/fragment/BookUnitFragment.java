/*
 * Builds a ViewPager of unit pages. Each UnitModelBean becomes one page with three slots, filled
 * from the model's up to three UnitBeans, and the pages go to MyClassPageAdapter. The caller must
 * set the unit models and the book before the view is created, because onCreateView iterates the
 * models and reads the book's SD path for every cover. The click listener is attached to each
 * filled slot.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.adapter.MyClassPageAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitModelBean;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本的单元列表：每页三个单元（封面 + 名称），点击的 View 的 tag 为 UnitBean
 */
public class BookUnitFragment extends BaseFragment {
    /**
     * Slot, cover and name ids are parallel arrays indexed by slot position 0 to 2. They must stay
     * the same length as the three-element units array built for each page.
     */
    private static final int[] SLOTS = { R.id.ll_unit1, R.id.ll_unit2, R.id.ll_unit3 };
    private static final int[] COVERS = { R.id.iv_unit_cover1, R.id.iv_unit_cover2, R.id.iv_unit_cover3 };
    private static final int[] NAMES = { R.id.tv_unit_name1, R.id.tv_unit_name2, R.id.tv_unit_name3 };

    private ArrayList<UnitModelBean> unitModels;
    private BookBean book;
    private View.OnClickListener unitClickListener;

    public void setUnitModels(ArrayList<UnitModelBean> unitModels) {
        this.unitModels = unitModels;
    }

    public void setBook(BookBean book) {
        this.book = book;
    }

    public void setOnUnitClickListener(View.OnClickListener listener) {
        unitClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_unit, container, false);
        List<View> pages = new ArrayList<View>();
        for (UnitModelBean model : unitModels) {
            // Inflated with no parent, so the inflater does not apply the page root's layout
            // params.
            View page = inflater.inflate(R.layout.book_unit_gallery_item, null);
            UnitBean[] units = { model.getmUnitBean1(), model.getmUnitBean2(), model.getmUnitBean3() };
            for (int i = 0; i < units.length; i++) {
                View slot = page.findViewById(SLOTS[i]);
                if (units[i] == null) {
                    // INVISIBLE keeps the empty slot's space, so a page with two units still shows
                    // them in slots one and two at their usual positions.
                    slot.setVisibility(View.INVISIBLE);
                    continue;
                }
                ((ImageView) page.findViewById(COVERS[i])).setImageBitmap(
                        BitmapUtils.decodeFile(book.getSdPath() + "/" + units[i].getCoverName()));
                ((TextView) page.findViewById(NAMES[i])).setText(units[i].getUnitName());
                // One listener serves every slot, so the tag is what tells it which unit was
                // tapped. The cover above is loaded from book.getSdPath() + "/" + coverName, for
                // example "X" and "u1.png" give "X/u1.png".
                slot.setTag(units[i]);
                slot.setOnClickListener(unitClickListener);
            }
            // Pages are added in model order, so page index n shows the nth UnitModelBean.
            pages.add(page);
        }
        ((ViewPager) root.findViewById(R.id.vp_book_unit)).setAdapter(new MyClassPageAdapter(pages));
        return root;
    }
}
