/*
 * Shows one user's class report page and switches between a line-chart fragment and a pie-chart
 * fragment with a radio group. The user's nickname, id and head image URL come from the intent,
 * and the id is handed to each fragment through setUserId. Each fragment is created on the first
 * check of its button and afterwards only shown or hidden, with currentFragment tracking the one
 * to hide next. Going back, by the hardware key or through the title views, resets the stored book
 * and unit positions to zero and closes the page.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.MyClassDetailReportLineFragment;
import com.zalvafen.tv189.elipcomlib.fragment.MyClassDetailReportPieFragment;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

/**
 * 我的班级子页面
 */

public class MyClassDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private  LinearLayout  titleLayout;
    private ImageView backButton;
    private ImageView helpButton;
    private ImageView headImage;
    private RadioGroup radioGroup;
    private String nickName;
    /**
     * currentFragment is the one hidden on the next switch; it is null until a fragment has been
     * shown or restored.
     */
    private BaseFragment lineFragment, pieFragment, currentFragment;
    private String userId, headUrl;
    private TextView titleName;
    private TextView titleClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclass_detail);
        nickName = getIntent().getStringExtra("NickName");
        userId = getIntent().getStringExtra("UserId");
        headUrl = getIntent().getStringExtra("HeadUrl");
        titleName = (TextView) findViewById(R.id.myclass_detail_title_name);
        titleClass = (TextView) findViewById(R.id.myclass_detail_title_class);
        backButton = (ImageView) findViewById(R.id.myclass_detail_title_back);
        helpButton = (ImageView) findViewById(R.id.myclass_detail_title_help);
        headImage = (ImageView) findViewById(R.id.myclass_detail_title_headimage);
        radioGroup = (RadioGroup) findViewById(R.id.myclass_detail_radiogroup);
        titleLayout = (LinearLayout)findViewById(R.id.myclass_detail_title_ll);
        // An empty or missing nickname falls back to a fixed placeholder name.
        titleName.setText(android.text.TextUtils.isEmpty(nickName) ? "某某某" : nickName);
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        titleName.setOnClickListener(this);
        titleClass.setOnClickListener(this);
        // After recreation the fragment manager has already restored the fragments under their
        // tags; the fields are rebound to them and the user id is set again, since here it is
        // passed only by setter.
        if (savedInstanceState != null) {
            lineFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("line");
            pieFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("pie");
            if (lineFragment != null) {
                ((MyClassDetailReportLineFragment) lineFragment).setUserId(userId);
            }
            if (pieFragment != null) {
                ((MyClassDetailReportPieFragment) pieFragment).setUserId(userId);
            }
            // The line fragment becomes current when it exists and is visible; otherwise the pie
            // fragment is taken as current, which is null if it was not restored.
            currentFragment = lineFragment != null && !lineFragment.isHidden() ? lineFragment : pieFragment;
        }
        // Runs after the listener is attached, so when this changes the selection it goes through
        // onCheckedChanged and puts the pie report up.
        radioGroup.check(R.id.myclass_detail_pie);
        loadHeadImage();
    }

    private void loadHeadImage() {
        // Skipped for an empty or null URL, so the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(headUrl)) {
            Netroid.displayImage(headUrl, headImage);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each switch hides the current fragment, then adds the chosen one on first use or shows
        // it again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (checkedId == R.id.myclass_detail_line) {
            // The first selection creates the fragment, sets its user id and adds it under the
            // "line" tag that onCreate looks up after recreation.
            if (lineFragment == null) {
                lineFragment = new MyClassDetailReportLineFragment();
                ((MyClassDetailReportLineFragment) lineFragment).setUserId(userId);
                transaction.add(R.id.myclass_detail_fragment, lineFragment, "line");
            } else {
                transaction.show(lineFragment);
            }
            currentFragment = lineFragment;

        } else if (checkedId == R.id.myclass_detail_pie) {
            if (pieFragment == null) {
                pieFragment = new MyClassDetailReportPieFragment();
                ((MyClassDetailReportPieFragment) pieFragment).setUserId(userId);
                transaction.add(R.id.myclass_detail_fragment, pieFragment, "pie");
            } else {
                transaction.show(pieFragment);
            }
            currentFragment = pieFragment;
        }

        // Allowing state loss lets the switch commit even after state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // All four title views act as a back button; any other click does nothing.
        switch (v.getId()) {
            case R.id.myclass_detail_title_back:
            case R.id.myclass_detail_title_class:
            case R.id.myclass_detail_title_name:
            case R.id.myclass_detail_title_ll:

                // Both positions are reset to 0 before finishing, the same as the hardware Back
                // path in onKeyDown.
                PreferenceUtils.getInstance(this).putInt("BookPosition",0);
                PreferenceUtils.getInstance(this).putInt("UnitPosition",0);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also run after
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PreferenceUtils.getInstance(this).putInt("BookPosition",0);
            PreferenceUtils.getInstance(this).putInt("UnitPosition",0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
