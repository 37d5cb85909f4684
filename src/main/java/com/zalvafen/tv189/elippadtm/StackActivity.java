/*
 * Base activity that adds itself to ElipApp's activity list on create, when stacking is enabled,
 * and removes itself on destroy. This lets the application finish every such activity together.
 */
package com.zalvafen.tv189.elippadtm;

import android.app.Activity;
import android.os.Bundle;

/**
 * 入栈使用的Activity
 *
 */
public class StackActivity extends Activity {
    /**
     * Read only in onCreate, so disabling it works only when setStackEnabled(false) is called
     * before super.onCreate.
     */
    private boolean stackEnabled = true;
    private boolean exitRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (stackEnabled) {
            ElipApp.getInstance().addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        ElipApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void setStackEnabled(boolean stackEnabled) {
        this.stackEnabled = stackEnabled;
    }

    public boolean getExitRequested() {
        return exitRequested;
    }

    public void setExitRequested(boolean value) {
        this.exitRequested = value;
    }
}
