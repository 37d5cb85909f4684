/*
 * Lists the classes bound to the logged-in teacher in a grid and opens MyClassActivity for the
 * tapped class. onCreate gets the user from UserInfoManager, builds the views and requests the
 * class bindings for that user id. The success callback parses the relationships JSON into class
 * records, copies each into a GradeClassBean in gradeClasses, and sets a new adapter on the grid.
 * Both the adapter and the item click handler read gradeClasses by position, so the grid shows
 * items only after a successful load. The back button and the analysis label both finish the
 * activity.
 */
package com.zalvafen.tv189.elipteacher;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.beans.ClassBindInfo;
import com.zalvafen.tv189.elipcomlib.beans.GradeClassBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.e.classroom.ClassApi;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

public class MyStudentGrideViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Typeface typeface;

    private TextView analysisButton;

    private GridView gridView;

    /**
     * Filled only in the success callback. Its positions match the grid positions.
     */
    public ArrayList<GradeClassBean> gradeClasses ;

    private List<ClassBindInfo.ClassInfo> classInfos ;

    /**
     * Used by GradeClassAdapter to inflate grid cells.
     */
    private LayoutInflater inflater;
    
    private ClassApi requester;

    private UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_my_student_grideview_layout);

        requester = new ClassApi();
        userInfo = UserInfoManager.getInstance(this).getUserInfo();
        typeface = ElipApp.getInstance().getTypeface();

        initViews();
        loadClasses(userInfo.getUserId());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
    
    public void loadClasses(String userId){
        // responseError does nothing, so after a failure the grid stays empty.
        requester.getClassBindInfo(userId, new HttpRequest.OnResponseListener() {

            @Override
            public void responseSuccess(Object result) {
                // Assumes the request delivers a ClassBindInfo. The relationships field is a JSON
                // string parsed below.
                ClassBindInfo data = (ClassBindInfo) result;
                Gson gson = new Gson();
                classInfos = null;
                // A new list on each success, so a repeated load replaces the entries rather than
                // appending.
                gradeClasses = new ArrayList<GradeClassBean>();
                // The TypeToken gives Gson the generic list type, so each element becomes a
                // ClassInfo record.
                classInfos = gson.fromJson(data.relationships, new TypeToken<List<ClassBindInfo.ClassInfo>>(){}.getType());
                // Gson returns null for null or empty input. Swapping in an empty list keeps the
                // loop and adapter working with zero items.
                if (classInfos == null) {
                    classInfos = new ArrayList<ClassBindInfo.ClassInfo>();
                }
                for (int i = 0 ; i < classInfos.size(); i++) {
                    GradeClassBean bean = new GradeClassBean();
                    bean.setClassesName(classInfos.get(i).className);
                    bean.setGradesName(classInfos.get(i).gradeName);
                    // classNo and gradeNo are stored through these setters. onItemClick later
                    // sends them as the ClassId and GradeId extras.
                    bean.setClessesId(classInfos.get(i).classNo);
                    bean.setGradesId(classInfos.get(i).gradeNo);
                    gradeClasses.add(bean);
                }
                // A fresh adapter is set on each load, so the grid rebinds to the current
                // gradeClasses.
                GradeClassAdapter adapter = new GradeClassAdapter();
                gridView.setAdapter(adapter);
            }

            @Override
            public void responseError(Response error) {
            }
        });
    }

    private void initViews() {
        analysisButton = (TextView) findViewById(R.id.homework_analysis);
        analysisButton.setTypeface(typeface);
        gridView = (GridView) findViewById(R.id.my_class_grid);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.homework_analysis).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
        case R.id.homework_analysis:
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * Reads the outer gradeClasses directly, with one grid cell per entry.
     */
    private class GradeClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gradeClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return gradeClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates only when no recycled view is offered, and caches the TextView in the
            // view's tag so recycled cells skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.my_student_griditem, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.griditem_txt);
                convertView.setTag(holder);
            }  else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text style is applied on every bind, because a recycled cell may arrive from any
            // position.
            holder.nameView.setTypeface(typeface);
            holder.nameView.setText(gradeClasses.get(position).getClassesName());
            // getDimension already returns pixels, so the size is set with the pixel unit.
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_sixteen_sp));
            holder.nameView.setTextColor(getResources().getColor(R.color.treasure_box_text_color));
            return convertView;
        }    
    }
    
    private class ViewHolder {
        TextView nameView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The extra keys match the ones MyClassActivity reads in its onCreate.
        Intent intent = new Intent(this, MyClassActivity.class);
        intent.putExtra("ClassName", gradeClasses.get(position).getClassesName());
        intent.putExtra("GradeId", gradeClasses.get(position).getGradesId());
        intent.putExtra("ClassId", gradeClasses.get(position).getClessesId());
        startActivity(intent);
    }

}
