/*
 * Shows one book's exercises in a single fragment, built from the Book, groupType and usageType
 * intent extras. Tapping a group item starts the engine on that group's SD path. onCreate runs
 * initViews before showFragment, because the fragment is handed the data and the group listener
 * when it is first created, and initViews sets both up. showFragment is also the way back from a
 * section fragment: it removes that fragment and shows the exercise fragment again.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.CourseBean;
import com.zalvafen.tv189.elipcomlib.beans.GroupBean;
import com.zalvafen.tv189.elipcomlib.beans.StepModelBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BookExerciseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.SectionFragment;
import com.zalvafen.tv189.elipcomlib.utils.EngineClient;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

import java.util.ArrayList;

public class BookExerciseActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout backLayout;

    private TextView bookNameView;

    private BookExerciseFragment exerciseFragment;

    private SectionFragment sectionFragment;

    private Bundle extras = null;

    private BookBean book;

    private int groupType;

    private int usageType;

    private ArrayList<StepModelBean> steps = new ArrayList<StepModelBean>();

    private ArrayList<CourseBean> courses = new ArrayList<CourseBean>();

    private ArrayList<CourseBean> selectedCourses = new ArrayList<CourseBean>();

    private View.OnClickListener itemClickListener;

    private View.OnClickListener noopListener;

    private ImageButton backButton;

    private ImageButton helpButton;

    private FrameLayout userButton;

    private void initViews()
    {
        // getExtras is used right away, so the activity must be started with extras holding the
        // Book parcelable; a missing groupType or usageType reads as 0.
        extras = this.getIntent().getExtras();
        book = extras.getParcelable("Book");
        groupType = extras.getInt("groupType");
        usageType = extras.getInt("usageType");
        backButton = (ImageButton)findViewById(R.id.back_bt);
        helpButton = (ImageButton)findViewById(R.id.help_bt);
        userButton = (FrameLayout)findViewById(R.id.user_bt);
        backLayout = (RelativeLayout)findViewById(R.id.lay_back);
        bookNameView = (TextView)findViewById(R.id.bookname);

        backLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Back first closes a visible section fragment and returns to the exercise list;
                // it finishes the activity only when no section fragment is showing.
                if (sectionFragment != null && sectionFragment.isVisible())
                {
                    showFragment();
                    return;
                }

                finish();
            }
        });

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        userButton.setOnClickListener(this);

        noopListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }
        };

        itemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each group item view must carry its GroupBean as its tag; a failed engine start
                // is only printed, and nothing is shown to the user.
                GroupBean groupBean = (GroupBean)v.getTag();
                try
                {
                    EngineClient.startEngine(BookExerciseActivity.this.getApplicationContext(),
                        groupBean.getSdPath());
                }
                catch (EngineClient.StartError e)
                {
                    e.printStackTrace();
                }
            }
        };

        loadUserHead();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_exercise_main);
        initViews();

        showFragment();
    }
    
    /**
     * Without stored user info, the head view is left as laid out. With user info, it loads the
     * head URL through Netroid, or falls back to the no-photo drawable when the URL is empty.
     */
    private void loadUserHead()
    {
        UserInfoBean userInfoBean = UserInfoManager.getInstance(this).getUserInfo();
        if (userInfoBean != null)
        {
            String userBeafHeadUrl = userInfoBean.getHeadUrl();
            ImageView userHeadView = (ImageView)findViewById(R.id.user_head_iv);
            if (!TextUtils.isEmpty(userBeafHeadUrl))
            {
                Netroid.displayImage(userBeafHeadUrl, userHeadView);
            }
            else
            {
                userHeadView.setImageResource(R.drawable.noheadphoto);
            }
        }
    }
    private void showFragment()
    {
        // The exercise fragment is created and added once and only shown afterwards, so it keeps
        // its state across returns from a section fragment. The section fragment, by contrast, is
        // removed and dropped rather than hidden.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        if (sectionFragment != null)
        {
            ft.remove(sectionFragment);
            sectionFragment = null;
        }

        if (exerciseFragment != null)
        {
            ft.show(exerciseFragment);
        }
        else
        {
            exerciseFragment = new BookExerciseFragment();
            exerciseFragment.setData(book, groupType, usageType);
            exerciseFragment.setGroupClickListener(itemClickListener);
            ft.add(R.id.rigth_area_lay, exerciseFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_bt:
                break;

            case R.id.help_bt:
                break;

            case R.id.user_bt:
                break;

            default:
                break;
        }
    }

}
