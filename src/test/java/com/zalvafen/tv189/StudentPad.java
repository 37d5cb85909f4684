package com.zalvafen.tv189;

import android.widget.GridView;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.activity.DefaultActivity;
import com.zalvafen.tv189.pearson.R;

/** The student's way in: student01 stored on the pad (as after an earlier login), the home screen, its treasure box. */
public final class StudentPad {

    private StudentPad() {
    }

    public static void home(AppHost host) {
        UserInfoBean stored = new UserInfoBean();
        stored.setAccountNo("student01");
        stored.setPasswd("s123456");
        ElipApp.getInstance().setUserInfo(stored);
        host.launch(DefaultActivity.class).run(8000);
    }

    /** Opens the treasure box tool at this position (0 books … 2 account, 3 upgrade, 4 about us) from the home screen. */
    public static void tool(AppHost host, int position) {
        host.top().findViewById(R.id.bt_mytreasurebox).performClick();
        host.run(1000);
        GridView tools = (GridView) host.top().findViewById(R.id.treasure_grid);
        tools.performItemClick(tools.getChildAt(position), position, position);
        host.run(1000);
    }
}
