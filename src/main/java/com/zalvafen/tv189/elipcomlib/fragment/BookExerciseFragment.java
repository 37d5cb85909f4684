/*
 * Lists a book's units as a row of buttons and shows in a grid the exercise groups of the selected
 * unit that match a group type and, optionally, a usage type. setData must run before the view is
 * created, since onCreateView builds the buttons from the stored units, selects the first unit and
 * filters its groups. filterGroups walks the unit's sections and steps, sets each group's storage
 * path and refills the groups list. refreshAdapter creates the ExerciseAdapter once over that list
 * and afterwards only notifies it. Clicking a unit button repeats filtering, refresh and selection
 * for that unit's index.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalvafen.tv189.elipcomlib.adapter.ExerciseAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GroupBean;
import com.zalvafen.tv189.elipcomlib.beans.SectionBean;
import com.zalvafen.tv189.elipcomlib.beans.StepBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.elipcomlib.views.MyGridView;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

/**
 * 练习对应fragment
 */
public class BookExerciseFragment extends BaseFragment
{

    protected static String TAG = BookExerciseFragment.class.getSimpleName();

    private Context context;

    private HorizontalScrollView scrollView;

    private LinearLayout unitList;

    private MyGridView gridView;

    /**
     * groupClickListener reaches the adapter only when the adapter is created; unitClickListener
     * is shared by every unit button.
     */
    private View.OnClickListener groupClickListener, unitClickListener;

    private ExerciseAdapter adapter;

    private BookBean book;

    private int groupType;

    /**
     * Usage type filter set by setData; -1 turns off usage filtering in filterGroups.
     */
    private int usageType;

    /**
     * Copy of the book's unit list made in setData, or null when the book has none.
     */
    private ArrayList<UnitBean> units;

    /**
     * Filtered groups of the selected unit; the same list object is cleared and refilled, never
     * replaced after creation.
     */
    private ArrayList<GroupBean> groups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.book_exercise_layout, container, false);
        context = getActivity();
        // initViews adds the unit buttons first, so selectUnit(0) has children to mark.
        initViews(rootView);
        selectUnit(0);
        filterGroups(0, groupType, usageType);
        refreshAdapter();
        initUnitClickListener();

        return rootView;
    }

    private void initViews(View rootView)
    {
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_lay);
        unitList = (LinearLayout) rootView.findViewById(R.id.unitlist);
        gridView = (MyGridView) rootView.findViewById(R.id.unit_gridview);
        // Reset so that refreshAdapter creates an adapter for this view's grid.
        adapter = null;
        // The listener must exist before addUnitViews assigns it to each button.
        initUnitClickListener();
        addUnitViews(unitList);
    }

    private void refreshAdapter()
    {
        // setGroupClickListener must be called before this first creation, or the adapter never
        // receives the group listener.
        if (adapter == null)
        {
            adapter = new ExerciseAdapter(context, groups, book);
            gridView.setAdapter(adapter);
            adapter.setGroupClickListener(groupClickListener);
        }

        adapter.notifyDataSetChanged();
    }

    private void addUnitView(int i, LinearLayout unitview)
    {

        final UnitBean unit = units.get(i);
        // Null or unnamed units get no button, while the rest keep their index in units as the
        // tag.
        if (unit == null || TextUtils.isEmpty(unit.getUnitName()))
        {
            return;
        }
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.exercise_unit_item, null);
        UnitViewHolder holder = new UnitViewHolder();
        holder.button = (Button) rootview.findViewById(R.id.img);
        holder.button.setText(unit.getUnitName());
        holder.button.setTag(unit);
        holder.button.setOnClickListener(unitClickListener);
        // 标签最终为单元下标，供点击时取用
        holder.button.setTag(i);
        unitview.addView(rootview);
    }

    /**
     * Marks the child at position selected and all others unselected; an out-of-range position
     * leaves none selected.
     */
    private void selectUnit(int position)
    {
        for (int k = 0; k < unitList.getChildCount(); k++)
        {
            View view = unitList.getChildAt(k);

            if (position == k)
            {

                view.setSelected(true);

            }
            else
            {
                view.setSelected(false);

            }
        }
    }

    /**
     * 添加单元项
     */
    private void addUnitViews(LinearLayout unitview)
    {
        if (units != null && units.size() > 0)
        {
            for (int i = 0; i < units.size(); i++)
            {
                addUnitView(i, unitview);
            }
        }
    }

    /**
     * 设置分组点击监听
     * 
     * @param groupClickListener
     */
    public void setGroupClickListener(View.OnClickListener groupClickListener)
    {
        this.groupClickListener = groupClickListener;
    }

    public void initUnitClickListener()
    {
        unitClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The tag is the Integer index into units set in addUnitView.
                int index = (Integer) v.getTag();
                filterGroups(index, groupType, usageType);
                refreshAdapter();
                selectUnit(index);
            }
        };
    }

    /**
     * 按类型过滤单元下的分组
     * 
     * @param unitPosition
     * @param serviceType
     * @param category
     *            -1 表示不按使用类型过滤
     */
    public void filterGroups(int unitPosition, int serviceType, int category)
    {
        if (null == groups)
        {
            groups = new ArrayList<GroupBean>();

        }
        // Cleared in place rather than replaced, so the list handed to ExerciseAdapter at creation
        // is the one refilled before notifyDataSetChanged.
        groups.clear();
        // Missing units or an out-of-range index leave groups empty, so the grid shows nothing.
        if (units == null || unitPosition < 0 || unitPosition >= units.size())
        {
            return;
        }
        // 提取有用的Group
        UnitBean unitBean = units.get(unitPosition);
        for (int sectionPos = 0; sectionPos < unitBean.getSectionList().size(); sectionPos++)
        {
            SectionBean section = (SectionBean) unitBean.getSectionList().get(sectionPos);
            ArrayList<StepBean> steps = section.getStepList();
            for (int stepPos = 0; stepPos < steps.size(); stepPos++)
            {
                StepBean step = steps.get(stepPos);
                // This local list shadows the field, which is why matches are added through
                // this.groups.
                ArrayList<GroupBean> groups = step.getGroupList();
                for (int groupPos = 0; groupPos < groups.size(); groupPos++)
                {
                    GroupBean group = groups.get(groupPos);
                    // Path is the book's sd path, a slash, then book, unit, section, step and
                    // group ids joined by underscores, e.g. "/x" with ids b1, u2, s3, st4, g5
                    // gives "/x/b1_u2_s3_st4_g5"; it is set on every group, matched or not.
                    StringBuffer sdcardPath = new StringBuffer();
                    sdcardPath.append(book.getSdPath()).append("/");
                    sdcardPath.append(book.getBookId() + "_" + unitBean.getUnitId() + "_" + section.getSectionId() + "_" + step.getStepId() + "_" + group.getGroupId());
                    group.setSdPath(sdcardPath.toString());
                    if (-1 == category)
                    {
                        // Group and usage types are parsed as integers; a non-numeric value throws
                        // NumberFormatException.
                        if (serviceType == Integer.parseInt(group.getGroupType()))
                        {
                            this.groups.add(group);
                        }
                    }
                    else
                    {
                        if (serviceType == Integer.parseInt(group.getGroupType()) && category == Integer.parseInt(group.getUsageType()))
                        {
                            this.groups.add(group);
                        }
                    }

                }
            }
        }
    }

    /**
     * 设置数据
     * 
     * @param book
     * @param groupType
     * @param usageType
     */
    public void setData(BookBean book, int groupType, int usageType)
    {
        this.book = book;
        this.groupType = groupType;
        this.usageType = usageType;
        // Only the previous copy is cleared, since units never refers to the book's own list.
        if (units != null && units.size() > 0)
        {
            units.clear();
        }
        // A null unit list leaves units null, so no buttons are built and every filter yields an
        // empty grid.
        units = book.getUnitList() == null ? null : new ArrayList<UnitBean>(book.getUnitList());
    }

    class UnitViewHolder
    {
        public Button button;
    }
}
