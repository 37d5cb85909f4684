/*
 * Registers every activity that extends it with the shared ActivityStack on creation and hands it
 * to that stack's finishActivity on destruction, so subclasses must call through to super.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;

public class BaseActivity extends FragmentActivity
{

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().pushActivity(this);
    }

    protected void onDestroy()
    {
        super.onDestroy();

        ActivityStack.getInstance().finishActivity(this);
    }

}
