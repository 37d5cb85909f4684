package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.tv189.edu.netroid.Netroid;
import com.zalvafen.tv189.elipcomlib.activity.MyClassDetailActivity;
import com.zalvafen.tv189.elipcomlib.beans.StuListBean.StudentBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.elipteacher.MyStudentActivity;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 班级学生的一页（6 人）。第一页传入全班名单，后面各页传 null 时沿用它；
 * mode 1 只显示，2/3 显示勾选框，勾选结果经 Callback.onResult(学生, 是否勾选) 返回；
 * 在线（局域网里能找到）的学生亮绿点。
 */
public class MyClassStudentListView extends GridView {
    /**
     * Six students per page, shown in PAGE_SIZE / 2 = 3 columns, so two rows.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * Static and shared by every instance. It is replaced whenever a constructor gets non-null
     * data, so a page built with null slices the last list any instance received.
     */
    private static List<StudentBean> classStudents = new ArrayList<StudentBean>();

    private final List<StudentBean> students = new ArrayList<StudentBean>();
    private final List<String> friendlyNames;
    private final Callback callback;
    private int mode;
    private boolean allChecked;
    private final Set<StudentBean> checkedStudents = new HashSet<StudentBean>();
    private final int[] tagDrawables = { R.drawable.tag1, R.drawable.tag2, R.drawable.tag3, R.drawable.tag4,
            R.drawable.tag5, R.drawable.tag6 };

    /**
     * Passes no class name, so taps open MyClassDetailActivity, and only in mode 1.
     */
    public MyClassStudentListView(Context context, List<StudentBean> data, int pageNo, int listType,
                                  List<String> friendlyNames, int mode, Callback callback, int flag, Object extra) {
        this(context, data, pageNo, listType, friendlyNames, mode, callback, flag, null, null, null);
    }

    /** 给出班级时，点学生打开其成绩（MyStudentActivity）；我的班级里（不给班级）只显示时，打开其详情报告（MyClassDetailActivity） */
    public MyClassStudentListView(Context context, List<StudentBean> data, int pageNo, int listType,
                                  List<String> friendlyNames, int mode, Callback callback, int flag,
                                  final String className, String gradeId, final String classId) {
        super(context);
        if (data != null) {
            // A copy, so later changes to the caller's list do not shift the pages.
            classStudents = new ArrayList<StudentBean>(data);
        }
        // pageNo is 1-based: page 1 takes indices 0–5 and page 2 takes 6–11. The last page may be
        // shorter, and a page past the end is empty.
        for (int i = (pageNo - 1) * PAGE_SIZE; i < classStudents.size() && i < pageNo * PAGE_SIZE; i++) {
            students.add(classStudents.get(i));
        }
        this.friendlyNames = friendlyNames;
        this.mode = mode;
        this.callback = callback;
        setNumColumns(PAGE_SIZE / 2);
        setAdapter(new StudentAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a class, taps do nothing in the checkbox modes; with a class, every mode
                // opens the student.
                if (className == null && MyClassStudentListView.this.mode != 1) {
                    return;
                }
                StudentBean student = students.get(position);
                Intent intent = new Intent(getContext(), className != null ? MyStudentActivity.class
                        : MyClassDetailActivity.class);
                intent.putExtra("NickName", student.getAccountNo());
                intent.putExtra("UserId", student.getUserId());
                intent.putExtra("HeadUrl", student.getHeadUrl());
                intent.putExtra("ClassName", className);
                intent.putExtra("ClassId", classId);
                getContext().startActivity(intent);
            }
        });
    }

    /** 全选/全不选 */
    public void updateOnlineState(boolean checked) {
        // Covers only this page's students. Rebinding detaches the checkbox listener first, so the
        // callback is not told about these changes.
        allChecked = checked;
        checkedStudents.clear();
        if (checked) {
            checkedStudents.addAll(students);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Changing mode drops all ticks without notifying the callback.
     */
    public void setSelectedIndex(int mode) {
        this.mode = mode;
        allChecked = false;
        checkedStudents.clear();
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Online when flagged as on the local network, or when some friendly-name JSON contains
     * exactly "uid":"<id>". The quotes mean uid "4" does not match a name carrying "42".
     */
    private boolean isOnline(StudentBean student) {
        if (student.isLocalNeting()) {
            return true;
        }
        if (friendlyNames != null && student.getUserId() != null) {
            for (String name : friendlyNames) {
                if (name != null && name.contains("\"uid\":\"" + student.getUserId() + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    private class StudentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.myclass_student_list_view_item, null);
            }
            final StudentBean student = students.get(position);
            final ImageView headImage = (ImageView) convertView.findViewById(R.id.myclass_item_headimage);
            ImageView connectFlag = (ImageView) convertView.findViewById(R.id.myclass_item_connectflag);
            TextView nameText = (TextView) convertView.findViewById(R.id.myclass_item_studentname);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            // Backgrounds cycle through six tags by position, so the up-to-six students of a page
            // each get a different one.
            convertView.findViewById(R.id.relativeLayout_bkg).setBackgroundResource(tagDrawables[position % 6]);
            nameText.setText(student.getAccountNo());
            connectFlag.setBackgroundResource(isOnline(student) ? R.drawable.icon_yuan_selected : R.drawable.icon_yuan);
            // A recycled view still carries a listener for its previous student; detaching it
            // stops setChecked from updating the wrong entry or calling the callback.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
            // Checked state comes from the set, not the view, because views are reused across
            // positions.
            checkBox.setChecked(checkedStudents.contains(student));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedStudents.add(student);
                    } else {
                        checkedStudents.remove(student);
                    }
                    if (callback != null) {
                        callback.onResult(student, isChecked);
                    }
                }
            });
            // A load error or an empty bitmap shows the default head; otherwise the picture is
            // framed by BitmapUtils.
            Netroid.displayImage(student.getHeadUrl(), headImage, new ImageLoader.ImageListener() {
                @Override
                public void onError(NetroidError error) {
                    headImage.setImageResource(R.drawable.noheadphoto);
                }

                @Override
                public void onSuccess(ImageLoader.ImageContainer container, boolean isImmediate) {
                    if (container.getBitmap() == null) {
                        headImage.setImageResource(R.drawable.noheadphoto);
                    } else {
                        headImage.setImageBitmap(BitmapUtils.addHeadImageFrame(getContext(), container.getBitmap()));
                    }
                }
            });
            return convertView;
        }
    }
}
