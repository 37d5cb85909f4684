/*
 * Shows one student's performance screen, with name, class and avatar at the top and a
 * PerformanceFragment below. onCreate reads nickname, user id, avatar URL, class name and class id
 * from the intent before building the views, so initViews can put those values into the text
 * views. showPerformance then adds the fragment and hands it the student and class ids. The back
 * key, the back button, the name label and the class label each finish the activity.
 */
package com.zalvafen.tv189.elipteacher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.views.CircleImageView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipstudent.fragment.PerformanceFragment;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

public class MyStudentActivity extends BaseActivity implements android.view.View.OnClickListener {

    private PerformanceFragment performanceFragment ;

    private FragmentTransaction transaction;

    private Typeface typeface;

    private TextView nameView;

    private TextView classView;

    private ImageView avatarView;

    private String nickName;

    private String userId;

    private String headUrl;

    private String className;

    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nickName = getIntent().getStringExtra("NickName");
        userId = getIntent().getStringExtra("UserId");
        headUrl = getIntent().getStringExtra("HeadUrl");
        className = getIntent().getStringExtra("ClassName");
        classId = getIntent().getStringExtra("ClassId");
        setContentView(R.layout.activity_my_student);
        typeface = ElipApp.getInstance().getTypeface();
        initViews();
        // Runs after initViews, because the fragment is added to a container in the layout set
        // just above.
        showPerformance();
        loadAvatar();
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.user_name);
        nameView.setTypeface(typeface);
        classView = (TextView) findViewById(R.id.user_class);
        classView.setTypeface(typeface);
        avatarView = (CircleImageView) findViewById(R.id.iv_useravatar);
        nameView.setText(nickName);
        classView.setText(className);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.user_name).setOnClickListener(this);
        findViewById(R.id.user_class).setOnClickListener(this);
    }

    /**
     * When the URL is empty, the avatar keeps whatever the layout gives it.
     */
    private void loadAvatar() {
        if (!TextUtils.isEmpty(headUrl)) {
            Netroid.displayImage(headUrl, avatarView);
        }
    }

    private void showPerformance()
    {
        performanceFragment = new PerformanceFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.performance_student_content, performanceFragment,performanceFragment.getClass().getSimpleName());
        transaction.commit();
        // commit only schedules the transaction to run later on the main thread, so these ids are
        // set on the fragment object before its lifecycle starts.
        performanceFragment.setStudentId(userId);
        performanceFragment.setClassId(classId);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Finishes the activity, then still passes the key on to the superclass.
            finish();
            break;
        default:    
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back button, name label and class label share the same handling.
        case R.id.back_button:
        case R.id.user_name:
        case R.id.user_class:
            finish();
            break;

        default:
            break;
        }
    }
    
    
}
